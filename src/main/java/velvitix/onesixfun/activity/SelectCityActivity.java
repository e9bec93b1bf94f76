/*
 * Shows a list of cities from LocationService, lets the user narrow it with a text search, and
 * saves a tapped city through UserService. It then finishes with result code 1008 and the server's
 * city name. A user who already has a manually set city also gets a row that clears it and
 * finishes with result code 1007. The search button switches roles: each successful full-list load
 * makes it start a search, and each finished search makes it a cancel that reloads the full list.
 * Search results are put into the adapter that the full-list load created.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velvitix.onesixfun.adapter.NearByCityAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.ListResponse.City;
import velvitix.onesixfun.api.response.UserSetCityResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.TopBarView;

public class SelectCityActivity extends BaseActivity {

	private ListView listView;
	private NearByCityAdapter cityAdapter;
	private LocationService service;
	/**
	 * Set by the list click just before setCity runs; the set-city job reads its CityId, CityName
	 * and Price on the worker side.
	 */
	private City selected;

	private LinearLayout gohomebox;
	private RelativeLayout top;
	private TopBarView topBarView;
	private EditText editSerach;
	private Button buttonSearch;

	private OnItemClickListener click = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Sound.Play(App, Keys.CLICK);
			// The position is resolved through the adapter's current data, so it picks from
			// whichever list is on screen, the full one or the search results.
			selected = cityAdapter.getItemByIndex(position);
			setCity();
		}
	};

	private View.OnClickListener home = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaving the manual city clears it on the user and nulls both cached location results
			// before returning result code 1007 to the caller.
			Sound.Play(App, Keys.BACK);
			App.user.removeManualCity();
			App.cachedLocationSearch = null;
			App.cachedNearby = null;
			setResult(1007);
			finish();
		}
	};
	
	private View.OnClickListener search = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Sound.Play(App, Keys.CLICK);
			showCitySearchData();
		} 
	};
	
	private View.OnClickListener cancel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloading the full list also empties the search box and puts the search listener
			// back on the button.
			Sound.Play(App, Keys.BACK);
			showCityData();
		} 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cities);
		service = new LocationService(App);
		initView();
		// The search button has no listener until this first load succeeds, so tapping it earlier
		// does nothing.
		showCityData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.cityList);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(click);

		// 头部
		top = (RelativeLayout) findViewById(R.id.topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("选择城市");
		top.addView(topBarView);

		// Only a user with a manually set city gets the leave row; otherwise gohomebox stays null
		// and the layout's own visibility applies.
		if (App.user.getSetCity()) {
			gohomebox = (LinearLayout) findViewById(R.id.gohome_box);
			gohomebox.setVisibility(View.VISIBLE);
			TextView home_name = (TextView) findViewById(R.id.home_cityname);
			home_name.setText("离开" + App.user.getManualCityName());

			RelativeLayout gohome_item = (RelativeLayout) findViewById(R.id.gohome_item);
			gohome_item.setOnClickListener(home);
		}

		editSerach = (EditText) findViewById(R.id.nearby_EditText_Search);
		buttonSearch = (Button) findViewById(R.id.nearby_button_search);
	}
	
	private void showCitySearchData(){
		AsyncJob<ListResponse<City>> searchCityJob = new AsyncJob<ListResponse<City>>(true) {
			
			Dialog_Loading loading;

			@Override
			public ListResponse<City> start() {
				return service.searchCities(editSerach.getText().toString().trim());
			}

			@Override
			public void onSuccess(ListResponse<City> response) {
				loading.cancel();
				// An empty result shows a toast and reloads the full list instead of showing an
				// empty page.
				if(response.List.size() == 0){
					Toast.makeText(SelectCityActivity.this, "没有找到该城市", Toast.LENGTH_LONG).show();
					showCityData();
				}else {
				// This reuses the adapter built by showCityData, so setData replaces the full list
				// in place until cancel reloads it.
				cityAdapter.setData(response.List);
				listView.setAdapter(cityAdapter);
				}
				buttonSearch.setText("取消");
				buttonSearch.setOnClickListener(cancel);
			}

			@Override
			public void onError(ListResponse<City> response) {
				loading.cancel();
				new AlertDialog(SelectCityActivity.this, App).showError("出错了。",
						response.ErrMsg, 0);
			}
			
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SelectCityActivity.this, "搜索中...");
				loading.show();
			}
		};
		
		startAsyncJob(searchCityJob);
	}

	private void showCityData() {

		AsyncJob<ListResponse<City>> cityJob = new AsyncJob<ListResponse<City>>(
				true) {

			Dialog_Loading loading;

			@Override
			public ListResponse<City> start() {
				return service.cities();
			}

			@Override
			public void onSuccess(ListResponse<City> response) {
				loading.cancel();
				// With a null list the dialog is closed but the adapter, search text and button
				// listener are left as they were.
				if (response.List != null) {
					if (App.user.getManualCityName() != null) {
						// A City holding only the manual CityId is passed to remove, so whether
						// the current city is hidden depends on City's equality.
						City setCity = new City();
						setCity.CityId = App.user.getManualCity();
						response.List.remove(setCity);
					}
					// Each full load builds a new adapter, which discards any search results held
					// by the old one.
					cityAdapter = new NearByCityAdapter(SelectCityActivity.this);
					cityAdapter.setData(response.List);
					listView.setAdapter(cityAdapter);
					
					editSerach.setText("");
					buttonSearch.setText("搜索");
					buttonSearch.setOnClickListener(search);
				}
			}

			@Override
			public void onError(ListResponse<City> response) {
				loading.cancel();
				new AlertDialog(SelectCityActivity.this, App).showError("出错了。",
						response.ErrMsg, 0);
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SelectCityActivity.this, "获取城市列表中...");
				loading.show();
			}
		};
		startAsyncJob(cityJob);
	}

	private void setCity() {

		AsyncJob<UserSetCityResponse> cityJob = new AsyncJob<UserSetCityResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public UserSetCityResponse start() {
				return new UserService(App).setCity(selected.CityId,
						selected.CityName, selected.Price);
			}

			@Override
			public void onSuccess(UserSetCityResponse response) {
				loading.cancel();
				Intent data = new Intent();
				// The caller receives the server-confirmed name under "name", not the name from
				// the tapped row.
				data.putExtra("name", response.Name);
				setResult(1008, data);
				finish();
			}

			@Override
			public void onError(UserSetCityResponse response) {
				loading.cancel();
				// On failure the page stays open with the same list, so the user can pick again.
				new AlertDialog(SelectCityActivity.this, App).showError("出错了。",
						response.ErrMsg, 0);
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SelectCityActivity.this, "转换城市中...");
				loading.show();
			}
		};

		startAsyncJob(cityJob);
	}

}
