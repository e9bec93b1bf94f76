/*
 * Lists the user's notifications and opens the screen each one refers to. Every onResume runs
 * getNotification, which replaces notificationList with the server's list and then either closes
 * the screen when the list is empty or rebinds the adapter through showView. Tapping a row sends a
 * read request for its Nid, and only when that succeeds does readNotification route on the
 * notification's Type to an update, user, check-in, news or trade screen keyed by ToId. The top
 * bar's delete button asks for confirmation and then runs clearNotification, which deletes all
 * notifications and closes the screen. All server calls run as AsyncJob instances whose onSuccess
 * and onError callbacks update the views.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.NotificationAdapter;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.api.response.NotificationResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.service.NotificationService;
import velvitix.onesixfun.view.LoadingView;
import velvitix.onesixfun.view.TopBarView;

public class NotificationActivity extends BaseActivity {
	private ListView notificationlListView;
	private List<NotificationResponse> notificationList = new ArrayList<NotificationResponse>();
	private NotificationAdapter notificationAdapter;
	private RelativeLayout loadingRelativeLayout;
	private LoadingView loadingView;
	private RelativeLayout clearRelativeLayout;
	private RelativeLayout layoutTopBar;
	/**
	 * Row tapped last. It is captured with the current list when the read request starts, so the
	 * reply opens the notification that was tapped.
	 */
	private int position;
	private TopBarView topBarView;
	/**
	 * First visible row, saved on each tap and restored by showView after the list is fetched
	 * again when this screen resumes.
	 */
	private int firstPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_notification);

		initView();

	}

	public void initView() {
		layoutTopBar = (RelativeLayout) findViewById(R.id.notification_topbar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Sound.Play(App, Sound.Keys.BACK);
						finish();
					}
				});
		topBarView.setRightButton(R.drawable.topbar_delete, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.BACK);
				final ConfirmDialog deleteDialog = new ConfirmDialog(
						NotificationActivity.this, App);
				deleteDialog.showMessage("删除通知？", "点击确定删除所有通知");
				// The list is cleared only if the dialog, once cancelled or closed, reports
				// getSuccess().
				deleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (deleteDialog.getSuccess()) {
							clearNotification();
						}
					}
				});
			}
		});
		topBarView.setTitle("通知");
		layoutTopBar.addView(topBarView);
		
		notificationlListView = (ListView) findViewById(R.id.notification_listview);
		notificationAdapter = new NotificationAdapter(this, App);
		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.notification_loading);
		loadingView = new LoadingView(this);
		loadingRelativeLayout.addView(loadingView);
		notificationlListView.setOnItemClickListener(lVClick);
		notificationlListView.setDividerHeight(0);
		clearRelativeLayout = (RelativeLayout) findViewById(R.id.notification_clear);

	}

	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			firstPosition = notificationlListView.getFirstVisiblePosition();
			// The unread count is lowered locally at tap time, before the server confirms the
			// read.
			App.user.setNotification(App.user.getNotification() - 1);
			position = arg2;
			readNotification(notificationList.get(arg2).Nid);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getNotification();
	}

	private void getNotification() {
		AsyncJob<ListResponse<NotificationResponse>> newsJob = new AsyncJob<ListResponse<NotificationResponse>>(
				true) {
			@Override
			public void onError(ListResponse<NotificationResponse> response) {
				loadingRelativeLayout.setVisibility(View.GONE);
				Toast.makeText(NotificationActivity.this, response.ErrMsg,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ListResponse<NotificationResponse> response) {
				loadingRelativeLayout.setVisibility(View.GONE);
				notificationList = response.List;

				// With nothing left to show, the screen closes itself.
				if (notificationList.size() == 0) {
					finish();
				} else {
					showView();
				}
			}

			@Override
			public void preExecute() {
				loadingView.setValue(true, "");
			}

			@Override
			public ListResponse<NotificationResponse> start() {
				return new NotificationService(App).getNotification();
			}
		};
		this.startAsyncJob(newsJob);
	}

	private void readNotification(final int nid) {
		// A fetch from onResume assigns a new list to notificationList, while this local keeps the
		// list that the tapped index refers to.
		final List<NotificationResponse> tappedList = notificationList;
		final int tappedPosition = position;
		AsyncJob<BaseResponse> newsJob = new AsyncJob<BaseResponse>(true) {
			@Override
			public void onError(BaseResponse response) {
				Toast.makeText(NotificationActivity.this, response.ErrMsg,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				Sound.Play(App, Sound.Keys.CLICK);
				List<NotificationResponse> notificationList = tappedList;
				int position = tappedPosition;

				// Open the screen matching the notification type; types 3, 4, 6 and 8 open nothing
				if (notificationList.get(position).Type == 1) {
					// Types 1 and 2 pass ToId as a serialized extra under activityid; type 10
					// below passes the same key with putInt.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("activityid",
							notificationList.get(position).ToId);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							UpdateDetailActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 2) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("activityid",
							notificationList.get(position).ToId);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							UpdateDetailActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 3
						|| notificationList.get(position).Type == 4) {

				} else if (notificationList.get(position).Type == 5) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Only Fid is filled in; the user screen gets a Friend with no other fields
					// set.
					Friend friend = new Friend();
					friend.Fid = notificationList.get(position).ToId;
					bundle.putSerializable("friend", friend);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							UserDetailActivity.class);
					startActivity(intent);

				} else if (notificationList.get(position).Type == 6) {

				} else if (notificationList.get(position).Type == 7) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The notification's own Location object is passed on with its Lid overwritten
					// by ToId, and FLAG_ACTIVITY_CLEAR_TOP closes the activities above
					// CheckinActivityGroup if it is already running in the task.
					Location location = notificationList.get(position).Location;
					location.Lid = notificationList.get(position).ToId;
					bundle.putSerializable("location", location);
					bundle.putBoolean("property", true);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							CheckinActivityGroup.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				} else if (notificationList.get(position).Type == 8) {

				} else if (notificationList.get(position).Type == 9) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// A News carrying only NewsId, sent under the same news key that NewsActivity
					// uses for full items.
					News news = new News();
					news.NewsId = notificationList.get(position).ToId;
					bundle.putSerializable("news", news);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							NewsDetailsActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 10) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					int aid = notificationList.get(position).ToId;
					bundle.putInt("activityid", aid);
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							UpdateDetailActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 11) {
					// Types 11, 12, 13 and any type not listed all open TradeDetailActivity with
					// ToId under tid.
					Bundle bundle = new Bundle();
					bundle.putInt("tid", notificationList.get(position).ToId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							TradeDetailActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 12) {
					Bundle bundle = new Bundle();
					bundle.putInt("tid", notificationList.get(position).ToId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							TradeDetailActivity.class);
					startActivity(intent);
				} else if (notificationList.get(position).Type == 13) {
					Bundle bundle = new Bundle();
					bundle.putInt("tid", notificationList.get(position).ToId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							TradeDetailActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("tid", notificationList.get(position).ToId);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(NotificationActivity.this,
							TradeDetailActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void preExecute() {

			}

			@Override
			public BaseResponse start() {
				return new NotificationService(App)
						.readNotification(nid);
			}
		};
		this.startAsyncJob(newsJob);

	}

	private void clearNotification() {
		AsyncJob<BaseResponse> newsJob = new AsyncJob<BaseResponse>(true) {
			@Override
			public void onError(BaseResponse response) {
				clearRelativeLayout.setVisibility(View.GONE);
				Toast.makeText(NotificationActivity.this, response.ErrMsg,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				// Success zeroes the local unread count and closes the screen instead of redrawing
				// an empty list.
				App.user.setNotification(0);
				finish();
			}

			@Override
			public void preExecute() {
				// clearRelativeLayout is the busy overlay while deleting; it is hidden only on
				// error, and on success it stays up as the screen closes.
				clearRelativeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public BaseResponse start() {
				return new NotificationService(App)
						.clearNotification();
			}
		};
		this.startAsyncJob(newsJob);
	}

	private void showView() {
		// The adapter is set again on every fetch, which also rebinds it after onStop has recycled
		// it.
		notificationAdapter.setData(notificationList);
		notificationlListView.setAdapter(notificationAdapter);
		if (notificationList.size() != 0) {
			// Restores the row that was first visible at the last tap, so returning from a detail
			// screen keeps the scroll place.
			notificationlListView.setSelection(firstPosition);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is recycled on every stop, and the fetch in onResume rebinds it through
		// showView when the user comes back.
		notificationAdapter.recycle();
	}
}
