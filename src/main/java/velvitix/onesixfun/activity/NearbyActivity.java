/*
 * Shows places near the user as a list, with a keyword search, a refresh/cancel button, and a
 * teaser panel when nothing is nearby. onResume() picks the load: a cached search in
 * App.cachedLocationSearch reruns the search with App.cachedSearchString, otherwise
 * showNearbyData() runs. showNearbyData() first registers a manually chosen city when the user is
 * not yet flagged as set. Tapping a place passes it as a serialized "location" extra to
 * CheckinActivityGroup and closes this screen. Request codes 12 (AddAddrActivity) and 11
 * (SelectCityActivity) return through onActivityResult(), which clears the search cache and then
 * either opens check-in for the added place or reloads the list.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.adapter.NearbyAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.UserSetCityResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.TopBarView;

public class NearbyActivity extends BaseActivity {

	private RelativeLayout topBar;
	private RelativeLayout teaserLayout;
	private EditText editSerach;
	private Button buttonSerach;
	private ListView listView;
	private Button buttonRefresh;
	private Button addLoc;
	private Button changeCity;
	private LocationService service;
	private TopBarView topBarView;
	private NearbyAdapter nearbyAdapter;
	/**
	 * The tapped position indexes straight into nearbyAdapter. FLAG_ACTIVITY_CLEAR_TOP removes
	 * screens above an existing CheckinActivityGroup in the task, and finish() drops this one.
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            Sound.Play(App, Sound.Keys.CLICK);
			Location loc = nearbyAdapter.getLocationByIndex(position);
			Bundle bunde = new Bundle();
			bunde.putSerializable("location", loc);
			Intent intent = new Intent();
			intent.putExtras(bunde);
			intent.setClass(NearbyActivity.this,
					CheckinActivityGroup.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			NearbyActivity.this.startActivity(intent);
			NearbyActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_nearby);	
		
		// No data is loaded here; onResume(), which follows onCreate(), starts the first load.
		initView();

		
	}
	
	private void initView() {
		listView = (ListView) this.findViewById(R.id.nearbyList);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(lVClick);

		topBar = (RelativeLayout) this.findViewById(R.id.topBar);
		topBarView = new TopBarView(this);		
		topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {
            public void onClick(View v) {
                Sound.Play(App, Sound.Keys.BACK);
                NearbyActivity.this.finish();
            }
        });
		// With a manual city name, the title includes the city and the right button opens the city
		// picker. Without one, the right button opens AddAddrActivity.
		if (App.user.getManualCityName()!=null) {
			topBarView.setTitle("我的附近(" + App.user.getManualCityName() + ")");
			topBarView.setRightButton(R.drawable.topbar_home, new goHomeListener());
		}else{
			topBarView.setTitle("我的附近");
			topBarView.setRightButton(R.drawable.topbar_create, new addLocationListener());
		}
		
		topBar.addView(topBarView);

		// service and nearbyAdapter are used by every later load, search and onStop(), so
		// initView() must run before any of them.
		service = new LocationService(App);
		nearbyAdapter = new NearbyAdapter(App, this);

		editSerach = (EditText) this.findViewById(R.id.nearby_EditText_Search);
		buttonSerach = (Button) this.findViewById(R.id.nearby_button_search);
		buttonRefresh = (Button) this.findViewById(R.id.nearby_button_refresh);

		teaserLayout = (RelativeLayout) this.findViewById(R.id.nearby_teaser);

		
		buttonSerach.setOnClickListener(new searchListener());
		buttonRefresh.setOnClickListener(new cancelOrRefreshListener());
	}
	
	class searchListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
            Sound.Play(App, Sound.Keys.CLICK);
			// Input made only of whitespace counts as empty: an error dialog shows and no search
			// starts.
			if (editSerach.getText().toString().trim().equals(""))
			{
				new AlertDialog(NearbyActivity.this,App).showError("没有搜索条件",
						"请填写搜索条件", R.drawable.exclamation);
				return;
			}
			showNearbySearchData();
		}
		
	}
class addLocationListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
            Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			intent.setClass(NearbyActivity.this, AddAddrActivity.class);
			// Request code 12 makes onActivityResult() open check-in for the newly added place.
			startActivityForResult(intent,
					12);
		}
		
	}
class goHomeListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		Sound.Play(App, Sound.Keys.CLICK);
		Intent intent = new Intent();
		intent.setClass(NearbyActivity.this, SelectCityActivity.class);
		// Request code 11 makes onActivityResult() read result code 1008 or 1007 and reload the
		// list.
		startActivityForResult(intent,
				11);							
		
	}
	
}

class cancelOrRefreshListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
        Sound.Play(App, Sound.Keys.CLICK);
		// Acts only while the teaser is hidden. It clears the cached search and reloads the nearby
		// list; while the teaser shows, the click does nothing.
		if (teaserLayout.getVisibility() == View.GONE) {
			App.cachedLocationSearch = null;
			showNearbyData();
		}

		
	}
	
}
	private void showNearbyData() {
		// nearbyJob is final so that setCityjob's callbacks can start it after the city call ends.
		final AsyncJob<ListResponse<Location>> nearbyJob = new AsyncJob<ListResponse<Location>>(
				false) {
			Dialog_Loading loading;

			@Override
			public void onError(ListResponse<Location> result) {
				loading.cancel();
				new AlertDialog(NearbyActivity.this, App).showError("出错了",
						result.ErrMsg, R.drawable.exclamation);
			}

			@Override
			public void onSuccess(ListResponse<Location> result) {
				loading.cancel();
				Intent intent =getIntent();
				// The toast appears once, on the first load, when the launching intent carried a "name" extra.
				if (getIntent().getStringExtra("name")!=null) {
					Toast.makeText(NearbyActivity.this, "你在 " + App.user.getManualCityName() + " 的临时位置是"+intent.getStringExtra("name"), Toast.LENGTH_SHORT).show();
					intent.removeExtra("name");
				}
				if (result.List != null) {
					// A non-null list means nearby results replace any search, so the box is
					// cleared and the button label goes back to refresh.
					editSerach.setText("");
					buttonRefresh.setText("刷新");

					if (result.List.isEmpty()) // 如果没有数据,显示早宣言
					{
						tease();
					} else {
						if ((nearbyAdapter != null) & (listView != null)) {// if object not be null
							// A count of -1 takes the branch that attaches the adapter to
							// listView; any other count only swaps the data and notifies the list.
							if (nearbyAdapter.getCount() != -1) {// if object not
																	// first be
																	// create
								nearbyAdapter.setData(result.List);
								nearbyAdapter.notifyDataSetChanged();
							} else {
								nearbyAdapter.setData(result.List);
								listView.setAdapter(nearbyAdapter);
							}

						}

					}
				}
			}
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(NearbyActivity.this, "加载中...");
				// Each load shows the list and hides the teaser first, so an empty result must
				// call tease() to bring the teaser back.
				listView.setVisibility(View.VISIBLE);
				teaserLayout.setVisibility(View.GONE);
				loading.show();
			}

			@Override
			public ListResponse<Location> start() {
				return service.nearby();

			}
		};
		
		AsyncJob<UserSetCityResponse> setCityjob = new AsyncJob<UserSetCityResponse>(
				false) {
			Dialog_Loading loading;

			@Override
			public void onError(UserSetCityResponse result) {
				loading.cancel();
				new AlertDialog(NearbyActivity.this, App).showError("出错了",
						result.ErrMsg, R.drawable.exclamation);
				// A failed city call still goes on to load the nearby list.
				startAsyncJob(nearbyJob);
			}

			@Override
			public void onSuccess(UserSetCityResponse result) {
				// The nearby list is loaded by nearbyJob, which starts once the city is set.
				loading.cancel();
				// The toast takes the temporary location name from result.Name, while a first load
				// with a launch "name" extra takes it from the intent.
				Toast.makeText(NearbyActivity.this, "你在 " + App.user.getManualCityName() + " 的临时位置是"+result.Name, Toast.LENGTH_SHORT).show();
				startAsyncJob(nearbyJob);
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(NearbyActivity.this, "加载中...");
				loading.show();
			}

			@Override
			public UserSetCityResponse start() {
				return new UserService(App).setCity(
						App.user.getManualCity(),
						App.user.getManualCityName(), 0);
			}
		};
		// setCityjob runs only when a manual city exists and the user is not yet flagged as set.
		// nearbyJob starts in both cases, after setCityjob finishes when that runs.
		if(App.user.getManualCityName()!=null && !App.user.getSetCity()){
			Log.i("setCityjob", "setCityjob");
			startAsyncJob(setCityjob);
		}else{
			Log.i("nearbyJob", "nearbyJob");
			startAsyncJob(nearbyJob);
		}
	}
	

	private void showNearbySearchData() {
		
		
		AsyncJob<ListResponse<Location>> searchJob = new AsyncJob<ListResponse<Location>>(
				true) {
			Dialog_Loading loading;

			@Override
			public void onError(ListResponse<Location> result) {
				loading.cancel();
				new AlertDialog(NearbyActivity.this, App).showError("出错了。",
						result.ErrMsg, R.drawable.exclamation);
			}

			@Override
			public void onSuccess(ListResponse<Location> result) {
				loading.cancel();
				// A null list and an empty list give the same dialog, and the current list or
				// teaser stays as it was.
				if (result.List == null)// 如果没有搜索到结果
				{
					new AlertDialog(NearbyActivity.this, App).showError(
							"没找到相关地点",
							"没有搜索到相关信息，请尝试其他关键字进行搜索",
							R.drawable.question);
				} else if (result.List.isEmpty()) // 如果搜索到的结果为空
				{
					new AlertDialog(NearbyActivity.this, App).showError(
							"没找到相关地点",
							"没有搜索到相关信息，请尝试其他关键字进行搜索",
							R.drawable.question);
				} else {
					// If an empty nearby load left the teaser showing, it is swapped for the list
					// so the results can be seen.
					if (teaserLayout.getVisibility() == View.VISIBLE) {
						teaserLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					nearbyAdapter.setData(result.List);
					listView.setAdapter(nearbyAdapter);
					// The new label marks that cancelOrRefreshListener will now leave the search
					// and reload the nearby list.
					buttonRefresh.setText("取消");
				}
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(NearbyActivity.this, "搜索中...");
				loading.show();
			}

			@Override
			public ListResponse<Location> start() {
				// The box is read when the job runs; onResume() fills it from
				// App.cachedSearchString before starting a cached search.
				return service.search(editSerach.getText().toString()
						.trim());
			}
		};
		startAsyncJob(searchJob);
	}

	/**
	 * 当没有结果时候显示的早宣言
	 */
	private void tease() {
		// Each call sets new listeners on both buttons, replacing the old ones. They use the same
		// request codes 12 and 11 as the top-bar buttons, so onActivityResult() handles both paths
		// alike.
		listView.setVisibility(View.GONE);
		teaserLayout.setVisibility(View.VISIBLE);
		addLoc = (Button) this.findViewById(R.id.nearby_button_addloc);
		addLoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(NearbyActivity.this,
						AddAddrActivity.class);
				NearbyActivity.this.startActivityForResult(intent,
						12);
			}
		});
		
		changeCity = (Button) this.findViewById(R.id.nearby_button_changecity);
		changeCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(NearbyActivity.this,
						SelectCityActivity.class);
				NearbyActivity.this.startActivityForResult(intent,
						11);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);		
		// 如果是添加地点返回的
		if (requestCode == 12) {
			if (resultCode == RESULT_OK)
			{
				// Both caches are cleared so that a later onResume() does not rerun an old search.
				App.cachedLocationSearch = null;
				App.cachedSearchString=null;

				Bundle bunde = new Bundle();

				// Whatever App.getCachedLocation() returns is passed on as the "location" extra,
				// without the CLEAR_TOP flag used for list taps.
				bunde.putSerializable("location", App
						.getCachedLocation());
				Intent intent1 = new Intent();
				intent1.putExtras(bunde);

				intent1.setClass(NearbyActivity.this,
						CheckinActivityGroup.class);

				NearbyActivity.this.startActivity(intent1);
				NearbyActivity.this.finish();
			}
		} else if (requestCode == 11) {
					// 1008 shows the "name" extra from the result intent and switches the top bar
					// to the city-picker button. 1007 restores the plain title and the
					// add-location button. Any other code keeps the top bar but still reloads.
					if (resultCode == 1008) {
						Toast.makeText(NearbyActivity.this, "你在 " + App.user.getManualCityName() + " 的临时位置是"+ intent.getStringExtra("name"), Toast.LENGTH_SHORT).show();
						topBarView.setTitle("我的附近(" + App.user.getManualCityName() + ")");
						topBarView.setRightButton(R.drawable.topbar_home, new goHomeListener());
						
					}else if (resultCode == 1007) {
						topBarView.setTitle("我的附近");
						topBarView.setRightButton(R.drawable.topbar_create, new addLocationListener());
					}
					App.cachedLocationSearch = null;
					App.cachedSearchString=null;

					showNearbyData();
				
			}
		
	}

	@Override
	protected void onStop() {
		// The adapter is recycled before super.onStop(). onResume() later reloads data through
		// setData() in either load path.
		nearbyAdapter.recycle();
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		
		// A cached search takes priority over the nearby list when the screen returns.
		if (App.cachedLocationSearch != null) {
			editSerach.setText(App.cachedSearchString);
			showNearbySearchData();
		}else{
			showNearbyData();
		}

	}
}
