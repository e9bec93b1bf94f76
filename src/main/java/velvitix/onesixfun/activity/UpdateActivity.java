package velvitix.onesixfun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.adapter.ActivityAdapter;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.UserGuidDialog;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.service.ActivityService;
import velvitix.onesixfun.view.ActivityList;
import velvitix.onesixfun.view.ActivityMapView;
import velvitix.onesixfun.view.EmptyView;
import velvitix.onesixfun.view.TopBarView;

/**
 * The activity feed: what friends and players nearby have been doing, as a list split into four
 * time sections with a floating section label, or as markers on a map. It also sends a broadcast to
 * players nearby and leads to the notifications. The feed type chosen last is kept in the settings.
 */
public class UpdateActivity extends BaseMapActivity {

	private ActivityService mService;

	private TopBarView mTopbar;
	private RadioGroup mButtonGroup;
	private TextView mCount;
	private ListView mListView;
	private RelativeLayout mLableContent;
	private TextView mLablename;
	private RelativeLayout mMapContent;
	private RelativeLayout mLayoutTips;
	private View mCover;
	private View mBroadcast;
	private EditText mBroadcastText;
	private Button mButtonBroadcast;

	private ActivityMapView mMapView;
	private EmptyView mEmptyView;
	private ActivityAdapter mAdapter;
	/**
	 * The loaded activities of the shown feed, newest first: refresh pages go in front, older
	 * pages at the end.
	 */
	private List<GameActivity> mList;
	private ActivityList mData;
	private SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * true shows the friends feed, false the nearby feed.
	 */
	private boolean mFriend = false;
	private boolean mMore = true;
	private boolean mMapMode = false;
	private boolean mSending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_update);
		mService = new ActivityService(App);
		mAdapter = new ActivityAdapter(App, this);
		// The list's scroll listener reads the sections as soon as it is set.
		initData();
		initView();
		// The setting holds "friend" or "nearby"; with none stored the nearby feed is shown.
		mFriend = "friend".equals(App.setting.getActivityType());
		mButtonGroup.check(mFriend ? R.id.friend : R.id.neaby);
		mButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Sound.Play(App, Sound.Keys.CLICK);
				mFriend = checkedId == R.id.friend;
				App.setting.setActivityType(mFriend ? "friend" : "nearby");
				loadData();
			}
		});
		loadData();
	}

	private void initView() {
		mTopbar = new TopBarView(this);
		mTopbar.setTitle("动态");
		mTopbar.setLeftButton();
		mTopbar.setRightButton(R.drawable.topbar_refresh, new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				startAsyncJob(refreshJob(mData));
			}
		});
		((RelativeLayout) findViewById(R.id.tip_container)).addView(mTopbar);

		mButtonGroup = (RadioGroup) findViewById(R.id.buttongroup);
		mCount = (TextView) findViewById(R.id.count);
		findViewById(R.id.box).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(UpdateActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setAdapter(mAdapter);
		mLableContent = (RelativeLayout) findViewById(R.id.lable_content_null);
		mLablename = (TextView) findViewById(R.id.lablename);
		mLayoutTips = (RelativeLayout) findViewById(R.id.friendsactivity_layout_tips);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				GameActivity ga = mAdapter.getSingleItem(position);
				// Positive ids open the detail page and -2 is the load-more row; section banners
				// (-3) and the loading row (-1) ignore taps.
				if (ga.ActivityId > 0) {
					Sound.Play(App, Sound.Keys.CLICK);
					Bundle bundle = new Bundle();
					bundle.putInt("activityid", ga.ActivityId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(UpdateActivity.this, UpdateDetailActivity.class);
					startActivityForResult(intent, 27);
				} else if (ga.ActivityId == -2) {
					Sound.Play(App, Sound.Keys.CLICK);
					mAdapter.showLoading();
					startAsyncJob(moreJob(mData));
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Each non-empty section adds one header row, so the label follows the section of the
			// first visible row.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int count = 0;
				if (mData.list1.size() > 0) {
					count++;
					if (firstVisibleItem >= 0 && firstVisibleItem < mData.list1.size() + 1) {
						mLablename.setText("最近");
					}
				}
				if (mData.list2.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size()
							&& firstVisibleItem <= mData.list1.size() + mData.list2.size() + count) {
						mLablename.setText("今天");
					}
				}
				if (mData.list3.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size() + mData.list2.size()
							&& firstVisibleItem <= mData.list1.size() + mData.list2.size()
									+ mData.list3.size() + count) {
						mLablename.setText("昨天");
					}
				}
				if (mData.list4.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size() + mData.list2.size()
							+ mData.list3.size()) {
						mLablename.setText("更早");
					}
				}
			}
		});

		mMapContent = (RelativeLayout) findViewById(R.id.map_mapcontent);
		mMapView = new ActivityMapView(App, this);
		mMapContent.addView(mMapView.getView(), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		findViewById(R.id.button_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				showMap(true);
			}
		});
		findViewById(R.id.button_activity).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				showMap(false);
			}
		});

		mCover = findViewById(R.id.cover);
		mBroadcast = findViewById(R.id.broadcast);
		mBroadcastText = (EditText) findViewById(R.id.b_des);
		mButtonBroadcast = (Button) findViewById(R.id.button_broadcast);
		// The first tap opens the broadcast box and the second one sends it; the cover closes it.
		mButtonBroadcast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				if (mBroadcast.getVisibility() != View.VISIBLE) {
					mCover.setVisibility(View.VISIBLE);
					mBroadcast.setVisibility(View.VISIBLE);
					mButtonBroadcast.setText("发送");
				} else if (mSending) {
					new AlertDialog(UpdateActivity.this, App).showError("提示", "正在发送广播,请耐心等待", 0);
				} else if (mBroadcastText.getText().toString().trim().length() <= 0) {
					new AlertDialog(UpdateActivity.this, App).showError("提示", "请填写广播内容", 0);
				} else {
					mSending = true;
					closeBroadcast();
					startAsyncJob(shoutJob(mBroadcastText.getText().toString()));
				}
			}
		});
		mCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeBroadcast();
			}
		});
	}

	private void closeBroadcast() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mBroadcastText.getWindowToken(), 0);
		}
		mCover.setVisibility(View.GONE);
		mBroadcast.setVisibility(View.GONE);
		mButtonBroadcast.setText("广播");
	}

	private void initData() {
		mList = new ArrayList<GameActivity>();
		mData = new ActivityList();
		mData.list1 = new ArrayList<GameActivity>();
		mData.list2 = new ArrayList<GameActivity>();
		mData.list3 = new ArrayList<GameActivity>();
		mData.list4 = new ArrayList<GameActivity>();
	}

	/**
	 * Starts the shown feed over: empty sections with the loading row, then the feed from the
	 * cache or, the first time, from the server.
	 */
	private void loadData() {
		initData();
		mMore = true;
		showTips(false);
		mAdapter.setData(mData, mFriend, false);
		if (mMapMode) {
			mMapView.setData(null);
		}
		startAsyncJob(initJob(mData));
	}

	/**
	 * Each job holds the ActivityList it was started for; once the feed type changed, its result
	 * no longer belongs to the shown list and is dropped.
	 */
	private AsyncJob<ListResponse<? extends GameActivity>> initJob(final ActivityList data) {
		final boolean friend = mFriend;
		return new AsyncJob<ListResponse<? extends GameActivity>>(true) {

			public void preExecute() {
			}

			public ListResponse<? extends GameActivity> start() {
				return friend ? mService.friend() : mService.neaby();
			}

			public void onError(ListResponse<? extends GameActivity> response) {
				AlertDialog mDialog = new AlertDialog(UpdateActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			public void onSuccess(ListResponse<? extends GameActivity> response) {
				if (data != mData) {
					return;
				}
				mList.addAll(response.List);
				fillDate(response.List);
				mData.init = true;
				mMore = mList.size() >= 30 && mList.size() < 100;
				mAdapter.setData(mData, mFriend, mMore);
				showData();

				if (App.userguid.getUserGuid(UserGuid.UserGuidStep.ENTER_ACTIVITY)) {
					UserGuidDialog mDialog = new UserGuidDialog(UpdateActivity.this, App);
					mDialog.showUserGuid(UserGuid.UserGuidStep.ENTER_ACTIVITY);
					App.userguid.setUserGuid(UserGuid.UserGuidStep.ENTER_ACTIVITY, 1);
				}
			}
		};
	}

	private AsyncJob<ListResponse<? extends GameActivity>> refreshJob(final ActivityList data) {
		final boolean friend = mFriend;
		// Anchored at the newest loaded id for newer entries; 0 fetches the first page.
		final int activityid = mList.size() > 0 ? mList.get(0).ActivityId : 0;
		return new AsyncJob<ListResponse<? extends GameActivity>>(true) {

			public void preExecute() {
			}

			public ListResponse<? extends GameActivity> start() {
				return friend ? mService.refreshFriend(true, activityid) : mService
						.refreshNearby(true, activityid);
			}

			public void onError(ListResponse<? extends GameActivity> response) {
				AlertDialog mDialog = new AlertDialog(UpdateActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			public void onSuccess(ListResponse<? extends GameActivity> response) {
				if (data != mData) {
					return;
				}
				mList.addAll(0, response.List);
				fillDate(response.List);
				mAdapter.refreshData(mMore && mList.size() < 100);
				showData();
			}
		};
	}

	private AsyncJob<ListResponse<? extends GameActivity>> moreJob(final ActivityList data) {
		final boolean friend = mFriend;
		// Anchored at the oldest loaded id for the next older page.
		final int activityid = mList.get(mList.size() - 1).ActivityId;
		return new AsyncJob<ListResponse<? extends GameActivity>>(true) {

			public void preExecute() {
			}

			public ListResponse<? extends GameActivity> start() {
				return friend ? mService.refreshFriend(false, activityid) : mService
						.refreshNearby(false, activityid);
			}

			public void onError(ListResponse<? extends GameActivity> response) {
				if (data == mData) {
					mAdapter.refreshData(mMore);
				}
				AlertDialog mDialog = new AlertDialog(UpdateActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			public void onSuccess(ListResponse<? extends GameActivity> response) {
				if (data != mData) {
					return;
				}
				mList.addAll(response.List);
				fillDate(response.List);
				// A full page of 30 suggests more exist; paging stops at 100 items.
				mMore = response.List.size() == 30 && mList.size() < 100;
				mAdapter.refreshData(mMore);
				if (mMapMode) {
					mMapView.setData(mList);
				}
			}
		};
	}

	private AsyncJob<BaseResponse> shoutJob(final String msg) {
		return new AsyncJob<BaseResponse>(true) {

			public void preExecute() {
			}

			public BaseResponse start() {
				return mService.shout(msg);
			}

			public void onError(BaseResponse response) {
				mSending = false;
				AlertDialog mDialog = new AlertDialog(UpdateActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			public void onSuccess(BaseResponse response) {
				mSending = false;
				mBroadcastText.setText("");
				Toast.makeText(UpdateActivity.this, "广播成功", Toast.LENGTH_SHORT).show();
				// The broadcast is an activity nearby, so the nearby feed fetches it.
				if (!mFriend) {
					startAsyncJob(refreshJob(mData));
				}
			}
		};
	}

	/**
	 * Shows the loaded feed: the tips when it is empty, else the list with the label of its first
	 * section, and the markers while the map is shown.
	 */
	private void showData() {
		if (mList.size() <= 0) {
			showTips(true);
			return;
		}
		showTips(false);
		String lable = null;
		if (mData.list1.size() > 0) lable = "最近";
		if (mData.list2.size() > 0 && lable == null) lable = "今天";
		if (mData.list3.size() > 0 && lable == null) lable = "昨天";
		if (mData.list4.size() > 0 && lable == null) lable = "更早";
		mLablename.setText(lable);
		if (mMapMode) {
			mMapView.setData(mList);
		}
	}

	/**
	 * An empty nearby feed offers a check-in and an empty friends feed offers adding friends; both
	 * close this screen and leave the step to MainActivity.
	 */
	private void showTips(boolean show) {
		mLayoutTips.removeAllViews();
		if (show) {
			mEmptyView = new EmptyView(App, this);
			if (mFriend) {
				mEmptyView.setText("你的好友最近还没有动态，去添加新的好友吧！");
				mEmptyView.setButton(new View.OnClickListener() {
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.CLICK);
						setResult(App.GOTO_ADDFRIEND_RESULTCODE);
						finish();
					}
				}, "添加好友");
			} else {
				mEmptyView.setText("附近还没有动态，去签到吧！");
				mEmptyView.setButton(new View.OnClickListener() {
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.CLICK);
						setResult(App.GOTO_CHECKIN_RESULTCODE);
						finish();
					}
				}, "去签到");
			}
			mLayoutTips.addView(mEmptyView.getView());
		}
		mLayoutTips.setVisibility(show && !mMapMode ? View.VISIBLE : View.GONE);
		mListView.setVisibility(show || mMapMode ? View.GONE : View.VISIBLE);
		mLableContent.setVisibility(show || mMapMode || mList.size() <= 0 ? View.GONE : View.VISIBLE);
	}

	private void showMap(boolean show) {
		mMapMode = show;
		mMapContent.setVisibility(show ? View.VISIBLE : View.GONE);
		mMapView.setMapVisible(show);
		mMapView.setData(show ? mList : null);
		showTips(!show && mData.init && mList.size() <= 0);
	}

	// sorts activities into recent (last 3 hours), today, yesterday and earlier
	private void fillDate(List<? extends GameActivity> arr) {
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int dayMinutes = hours * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		int minutes = (int) (Calendar.getInstance().getTimeInMillis() / (1000 * 60));
		for (GameActivity gameActivity : arr) {
			int iminutes = 0;
			try {
				iminutes = minutes
						- (int) (mFormate.parse(gameActivity.CreateTime).getTime() / (1000 * 60));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			gameActivity.Minutes = iminutes;
			if (iminutes <= 180 && iminutes >= 0) {
				mData.list1.add(gameActivity);
			} else if (dayMinutes - iminutes >= 0) {
				mData.list2.add(gameActivity);
			} else if (dayMinutes - iminutes >= -24 * 60) {
				mData.list3.add(gameActivity);
			} else {
				mData.list4.add(gameActivity);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen (request 27, from a row or a map bubble) hands back the counts it
		// changed.
		if (requestCode == 27 && resultCode == App.ACTIVITY_DETAIL_RESULTCODE && data != null) {
			Bundle bundle = data.getExtras();
			GameActivity item = new GameActivity();
			item.ActivityId = bundle.getInt("activityid");
			int i = mList.indexOf(item);
			if (item.ActivityId > 0 && i >= 0) {
				item = mList.get(i);
				item.iGeili = bundle.getBoolean("iGeili");
				item.Geili = bundle.getInt("Geili");
				item.Comment = bundle.getInt("Comment");
				mData.updateList(item);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mCount.setText(App.user.getNotification() + "");
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAdapter != null) {
			mAdapter.recycle();
		}
	}
}
