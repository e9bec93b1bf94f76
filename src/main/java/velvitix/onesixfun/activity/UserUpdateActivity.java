/*
 * Shows one user's activity feed as a list split into four time sections, with a banner over the
 * top of the list whose title follows scrolling. onCreate builds the views, then the empty section
 * lists, then reads the fid and name extras and starts initJob. initJob, refreshJob (top-bar
 * button) and moreJob (load-more row) each call FriendService.getActivities, add the results to
 * mList and pass them to fillDate, which stamps each item's Minutes and appends it to one of
 * mData's four lists. The adapter renders mData, while mList keeps fetch order and supplies the
 * anchor ids for refresh and paging.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.adapter.ActivityAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.ActivityList;
import velvitix.onesixfun.view.BannerView;
import velvitix.onesixfun.view.TopBarView;

public class UserUpdateActivity extends BaseActivity {

	private FriendService mService;

	private BannerView mBanner;
	private TopBarView mTopbar;
	private ListView mListView;
	private RelativeLayout mBannerContainer;
	/**
	 * Every loaded item in fetch order, with refresh results put at the front and pages at the
	 * end; its first and last ActivityId anchor the next requests, and its size caps paging at
	 * 100.
	 */
	private List<GameActivity> mList;
	private ActivityAdapter mAdapter;
	/**
	 * The four section lists the adapter renders and onScroll measures; fillDate only appends to
	 * them.
	 */
	private ActivityList mData;
	/**
	 * Parses each item's CreateTime in fillDate; a string not in this pattern leaves that item's
	 * Minutes at 0.
	 */
	private SimpleDateFormat mFormate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Set on the top bar so the list and banner can be laid out BELOW it.
	 */
	private final int TOPBAR_ID = 11;

	/**
	 * Stays 0 when the intent has no extras.
	 */
	private int mFid = 0;

	/**
	 * Set true when the load-more row is tapped and recomputed by moreJob; refreshJob keeps
	 * offering more only while it is true.
	 */
	private boolean mMore = true;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Order matters: loadData uses mTopbar from initView and the adapter and section lists
		// from initData.
		initView();
		initData();
		loadData();
	}

	private void initView() {
		// create the layout view
		RelativeLayout layoutBody = new RelativeLayout(this);
		layoutBody.setBackgroundResource(R.drawable.yellowb);
		// create the top bar
		mTopbar = new TopBarView(this);
		mTopbar.setId(TOPBAR_ID);
		// set topbar left button
		mTopbar.setLeftButton();
		mTopbar.setRightButton(R.drawable.topbar_refresh,
				new View.OnClickListener() {

					public void onClick(View v) {
						startAsyncJob(refreshJob);
					}
				});
		// add topbar view to layout_body
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utility.scalePixel(
						this, 40));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutBody.addView(mTopbar, lp);

		mListView = new ListView(this);
		mListView.setDividerHeight(0);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp2.addRule(RelativeLayout.BELOW, TOPBAR_ID);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutBody.addView(mListView, lp2);

		mBannerContainer = new RelativeLayout(this);
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, Utility.scalePixel(
						this, 34));
		// The banner sits BELOW the top bar like the list and is added after it, so it is drawn
		// over the list's first rows.
		lp.addRule(RelativeLayout.BELOW, TOPBAR_ID);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutBody.addView(mBannerContainer, lp);
		mBanner = new BannerView(this);
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBannerContainer.addView(mBanner, lp);

		// Stays hidden until a load returns at least one item.
		mBannerContainer.setVisibility(View.GONE);
		setContentView(layoutBody);
	}

	private void initData() {
		mService = new FriendService(App);
		mAdapter = new ActivityAdapter(App, this);
		mList = new ArrayList<GameActivity>();
		mData = new ActivityList();
		// All four lists must exist before the first onScroll or fillDate call, which read and
		// append to them.
		mData.list1 = new ArrayList<GameActivity>();
		mData.list2 = new ArrayList<GameActivity>();
		mData.list3 = new ArrayList<GameActivity>();
		mData.list4 = new ArrayList<GameActivity>();
	}

	private void loadData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFid = extras.getInt("fid");
			mTopbar.setTitle(extras.getString("name") + "的动态");
		}
		mAdapter.setData(mData, true, false);
		mListView.setAdapter(mAdapter);
		startAsyncJob(initJob);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positive ids open the detail screen, -2 marks the load-more row, and any other
				// id is ignored.
				GameActivity ga = mAdapter.getSingleItem(position);
				if (ga.ActivityId > 0) {
					Sound.Play(App, Sound.Keys.CLICK);
					Bundle bundle = new Bundle();
					bundle.putInt("activityid", ga.ActivityId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(UserUpdateActivity.this,
							UpdateDetailActivity.class);
					startActivityForResult(intent, 27);
				} else if (ga.ActivityId == -2) {
					// the "load more" row
					Sound.Play(App, Sound.Keys.CLICK);
					mMore = true;
					mAdapter.showLoading();
					startAsyncJob(moreJob);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// each non-empty section adds one header row to the list
				int count = 0;
				if (mData.list1.size() > 0) {
					count++;
					if (firstVisibleItem >= 0 && firstVisibleItem < mData.list1.size() + 1) {
						mBanner.setTitle("最近");
					}
				}
				if (mData.list2.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size()
							&& firstVisibleItem <= mData.list1.size() + mData.list2.size()
									+ count) {
						mBanner.setTitle("今天");
					}
				}
				if (mData.list3.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size() + mData.list2.size()
							&& firstVisibleItem <= mData.list1.size() + mData.list2.size()
									+ mData.list3.size() + count) {
						mBanner.setTitle("昨天");
					}
				}
				if (mData.list4.size() > 0) {
					count++;
					if (firstVisibleItem >= count + mData.list1.size() + mData.list2.size()
							+ mData.list3.size()) {
						mBanner.setTitle("更早");
					}
				}
			}
		});
		mListView.setVerticalScrollBarEnabled(false);
	}

	private AsyncJob<ListResponse<GameActivity>> initJob = new AsyncJob<ListResponse<GameActivity>>(
			true) {

		public void preExecute() {

		}

		public ListResponse<GameActivity> start() {
			// Anchor id 0 requests the first page.
			ListResponse<GameActivity> response = mService.getActivities(mFid, 0, true);
			return response;

		}

		public void onError(ListResponse<GameActivity> response) {
			AlertDialog mDialog = new AlertDialog(UserUpdateActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		public void onSuccess(ListResponse<GameActivity> response) {
			// On this first load mList is empty, so inserting at 0 just fills it.
			mList.addAll(0, response.List);
			fillDate(response.List);
			mData.init = true;
			// This local list comes from mData.getList() and shadows the field, so the banner
			// title is the UserName of that list's first entry.
			List<GameActivity> mList = mData.getList();
			if (mList.size() > 0) {
				mBannerContainer.setVisibility(View.VISIBLE);
				mBanner.setTitle(mList.get(0).UserName);
			} else {
				mBannerContainer.setVisibility(View.GONE);
			}
			mAdapter.setData(mData, true, true);
		}

	};

	private AsyncJob<ListResponse<GameActivity>> refreshJob = new AsyncJob<ListResponse<GameActivity>>(
			true) {

		@Override
		public void preExecute() {
		}

		@Override
		public ListResponse<GameActivity> start() {
			// Anchored at the newest loaded id; with an empty mList, anchor id 0 fetches the
			// first page.
			ListResponse<GameActivity> response = mService.getActivities(mFid,
					mList.isEmpty() ? 0 : mList.get(0).ActivityId, true);
			return response;
		}

		@Override
		public void onError(ListResponse<GameActivity> response) {
			AlertDialog mDialog = new AlertDialog(UserUpdateActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<GameActivity> response) {
			mList.addAll(0, response.List);
			fillDate(response.List);
			// The banner is only turned on here when it is hidden, so an existing title is not
			// reset by a refresh.
			if (mList.size() > 0 && mBannerContainer.getVisibility() == View.GONE) {
				mBannerContainer.setVisibility(View.VISIBLE);
				mBanner.setTitle(mData.getList().get(0).UserName);
			}
			// More stays offered only while the last paging left mMore true and fewer than 100
			// items are loaded.
			mAdapter.refreshData(mMore && mList.size() < 100);
		}
	};

	private AsyncJob<ListResponse<GameActivity>> moreJob = new AsyncJob<ListResponse<GameActivity>>(
			true) {

		@Override
		public void preExecute() {

		}

		@Override
		public ListResponse<GameActivity> start() {
			// Needs a non-empty mList, because it anchors at the oldest loaded ActivityId; this
			// job is only reachable from the load-more row.
			ListResponse<GameActivity> response = mService.getActivities(mFid,
					mList.get(mList.size() - 1).ActivityId, false);
			return response;

		}

		@Override
		public void onError(ListResponse<GameActivity> response) {
			AlertDialog mDialog = new AlertDialog(UserUpdateActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<GameActivity> response) {
			mList.addAll(mList.size(), response.List);
			// Older pages are sorted into sections and their Minutes computed like newer ones.
			fillDate(response.List);
			// Paging continues only when a reply holds exactly 30 items and the total stays under
			// 100; for example, 70 loaded plus 30 more gives 100, which ends paging.
			mMore = response.List.size() == 30 && mList.size() < 100;
			mAdapter.refreshData(mMore);
		}

	};

	// sorts activities into recent (last 3 hours), today, yesterday and earlier
	private void fillDate(List<GameActivity> arr) {
		// Minutes since midnight include the current minutes: at 14:45 the today window is 885
		// minutes.
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Current time in whole minutes since the epoch, compared below with each item's parsed
		// time.
		int dayMinutes = hours * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		int minutes = (int) (Calendar.getInstance().getTimeInMillis() / (1000 * 60));
		for (GameActivity gameActivity : arr) {
			int iminutes = 0;
			try {
				// Age of the item in minutes; it stays 0 if parsing fails, which puts the item in
				// the recent section.
				iminutes = minutes
						- (int) (mFormate.parse(gameActivity.CreateTime)
								.getTime() / (1000 * 60));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			gameActivity.Minutes = iminutes;
			// Ages from 0 to 180 minutes are recent; at 14:45, a 10:00 item is 285 minutes old, so
			// it falls to the next test, and 885 - 285 = 600 makes it today.
			if (iminutes <= 180 && iminutes >= 0) {
				mData.list1.add(gameActivity);

			} else if (dayMinutes - iminutes >= 0) {
				mData.list2.add(gameActivity);

			} else if (dayMinutes - iminutes < 0
					&& dayMinutes - iminutes >= -24 * 60) {
				mData.list3.add(gameActivity);

			} else if (dayMinutes - iminutes < -24 * 60) {
				mData.list4.add(gameActivity);
			} else {
				mData.list1.add(gameActivity);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return to the screen, after onStop has called recycle on the
		// adapter.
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
