/*
 * Loads the properties the user can buy and lists them; tapping one opens BuyPropertyActivity as
 * type 106 with that Property. onCreate creates the adapter before starting initJob. initJob's
 * onSuccess either fills the list or, for a null or empty list, shows an EmptyView whose button
 * ends this screen with result 1010. Any result from the purchase screen is passed straight back
 * to this screen's caller and this screen closes, and onStop recycles the adapter.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import velvitix.onesixfun.adapter.BuyPropertyListAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.view.EmptyView;
import velvitix.onesixfun.view.TopBarView;

/**
 * 可购买房产列表
 * 
 */
public class BuyPropertyListActivity extends BaseActivity {
	private RelativeLayout mLayouttips;
	private ListView mListView;
	
	private RelativeLayout mTop_Content;
	private TopBarView mTopBarView;
	
	private List<Property> mData;
	private BuyPropertyListAdapter mAdapter;
	private EmptyView mEmptyView;
	/**
	 * Created inside initJob's start rather than in onCreate, so it stays null until the load
	 * runs.
	 */
	private PropertyService mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_buypropertylist);
		initView();

		// The adapter must exist before initJob starts, since onSuccess and onStop use it without
		// a null check.
		mAdapter = new BuyPropertyListAdapter(this, App);
		
		startAsyncJob(initJob);
	}

	private void initView() {
		mTop_Content = (RelativeLayout) findViewById(R.id.top_content);
		mTopBarView = new TopBarView(this);
		mTopBarView.setLeftButton(R.drawable.topbar_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				//btnsound
				Sound.Play(App, Keys.BACK);
				
				finish();
			}
		});
		mTop_Content.addView(mTopBarView);
		
		mListView = (ListView) findViewById(android.R.id.list);
		mLayouttips = (RelativeLayout) findViewById(R.id.property_layout_null);
		
	}
	
	/**
	 * Built as a field initializer along with the activity; the loading dialog made in preExecute
	 * is cancelled on both success and error.
	 */
	private AsyncJob<ListResponse<Property>> initJob = new AsyncJob<ListResponse<Property>>(
			true) {
		Dialog_Loading mLoading;

		@Override
		public ListResponse<Property> start() {
			mService = new PropertyService(App);
			
			return mService.purchasable();
		}

		@Override
		public void onSuccess(ListResponse<Property> res) {
			mData = res.List;
			mLoading.cancel();
			// A null list and an empty list both take the empty path. The adapter and item
			// listener are attached only when rows exist, so item taps can only reach real rows.
			if (mData == null || mData.size() == 0) {
				
				mLayouttips.setVisibility(View.VISIBLE);
				mEmptyView = new EmptyView(App, BuyPropertyListActivity.this);
				mEmptyView.setButton(clickListener, "去签到");
				mEmptyView.setText("没有房产！");
				mLayouttips.addView(mEmptyView.getView());
				
			} else {

				mAdapter.setData(mData);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(listener);
				mListView.setDividerHeight(0);
				
				mLayouttips.setVisibility(View.GONE);

			}

		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(BuyPropertyListActivity.this, "正在加载数据...");
			mLoading.show();

		}

		@Override
		public void onError(ListResponse<Property> res) {
			// Shows the response's ErrMsg briefly; neither the list nor the empty tips are set up
			// on this path.
			Toast.makeText(BuyPropertyListActivity.this, res.ErrMsg,
					Toast.LENGTH_SHORT).show();
			mLoading.cancel();
		}
	};

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//btnsound
			Sound.Play(App, Keys.CLICK);
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// getLocationItem(position) supplies the Property that BuyPropertyActivity reads in
			// showDataFromList; request code 23 is not checked when the result returns.
			bundle.putSerializable("property",mAdapter.getLocationItem(position));
			bundle.putInt("type", 106);
			intent.putExtras(bundle);
			intent.setClass(BuyPropertyListActivity.this, BuyPropertyActivity.class);
			startActivityForResult(intent, 23);

		}

	};
	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ends with result code 1010 and no data when the empty-state button is tapped.
			setResult(1010);
			finish();
		}
	};

	@Override
	protected void onActivityResult(int RequestCode, int resultCode, Intent data) {
		super.onActivityResult(RequestCode, resultCode, data);

		// Every returning result is forwarded with its data, whatever its request code and whether
		// OK or cancelled, and this screen then finishes, so backing out of the purchase screen
		// also closes the list.
		setResult(resultCode, data);
		finish();
	}

	@Override
	protected void onStop() {
		// The adapter's recycle runs before super.onStop each time the screen stops.
		mAdapter.recycle();
		super.onStop();
	}

}
