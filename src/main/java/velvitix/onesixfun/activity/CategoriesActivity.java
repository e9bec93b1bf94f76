/*
 * Lets the user pick a location category and returns it to the caller. onCreate builds the views
 * and an empty adapter, then showData loads categories from LocationService on a background job
 * and attaches the adapter only once they arrive. Tapping a row returns RESULT_OK with the
 * category's Cid under "cid" and its Name under "name"; the back button finishes with no result
 * set.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.adapter.CagetgoryAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.ListResponse.Category;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.view.TopBarView;

public class CategoriesActivity extends BaseActivity {
	private RelativeLayout topBarlayout;
	private TopBarView topBarView;
	private ListView listView;
	private CagetgoryAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_categories);
		initView();
		showData();
	}

	private void initView() {
		topBarlayout = (RelativeLayout) findViewById(R.id.layout_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				//btnsound
				Sound.Play(App, Keys.BACK);
				
				finish();
			}
		});
		topBarView.setTitle("地点分类");
		topBarlayout.addView(topBarView);
		listView = (ListView) findViewById(R.id.cagegories_listview);
		// The listener is set before the list has an adapter; rows, and so clicks, appear only
		// after onSuccess attaches it.
		listView.setOnItemClickListener(lVClick);
		listView.setDividerHeight(0);
		// Created here, before the load, so both the job and onStop can reach it.
		adapter = new CagetgoryAdapter(this, App);
	}

	private OnItemClickListener lVClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//btnsound
			Sound.Play(App, Keys.CLICK);
			
			Category item = adapter.getItemByIndex(position);
			// 返回分类
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("cid", item.Cid);
			b.putString("name", item.Name);
			intent.putExtras(b);
			// This is the only place a result is set; leaving by the back button keeps the default
			// result.
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	};

	private void showData() {
		// loading is created in preExecute and cancelled on both success and error. On error an
		// AlertDialog gets the ErrMsg and the exclamation icon, and the list keeps no adapter.
		AsyncJob<ListResponse<Category>> nearbyJob = new AsyncJob<ListResponse<Category>>(
				true) {
			Dialog_Loading loading;

			@Override
			public ListResponse<Category> start() {
				LocationService lService = new LocationService(App);
				return lService.categories();
			}

			@Override
			public void onSuccess(ListResponse<Category> result) {
				loading.cancel();
				// setData runs before setAdapter so the list draws the loaded rows on first
				// layout; result.List is handed over as it arrives.
				adapter.setData(result.List);
				listView.setAdapter(adapter);
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(CategoriesActivity.this, "加载中...");
				loading.show();
			}

			@Override
			public void onError(ListResponse<Category> response) {
				loading.cancel();
				AlertDialog mAlert = new AlertDialog(CategoriesActivity.this,
						App);
				mAlert.showError("出错了!", response.ErrMsg,
						R.drawable.exclamation);
			}
		};
		startAsyncJob(nearbyJob);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Guards the recycle call so it runs only once the adapter exists.
		if (adapter != null) {
			adapter.recycle();
		}
	}
}
