/*
 * Shows the phone's contacts, loaded in the background through UserService, in a list where rows
 * can be ticked, and sends invitations to the ticked ones through FriendService. onCreate builds
 * the views first and then starts the contact load. The list only gets its adapter once that load
 * succeeds. Row taps tick single contacts and the select-all button toggles every row. The send
 * button passes the adapter's collected email string to sendEmail, which shows the returned counts
 * in a dialog.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.adapter.SearchFriedByContactAdapter;
import velvitix.onesixfun.api.response.FriendInviteResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.TopBarView;

/**
 * 显示所有的通讯录好友，只能选择邮箱
 */
public class SearchFriendByContactActivity extends BaseActivity {

	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;
	private ListView listView;
	private Button buttonSent;
	private Button buttonAll;
	/**
	 * Holds the contact rows and their tick state. It is created at the end of initView, after the
	 * click listeners that use it; this works because those listeners read the field only when a
	 * click happens.
	 */
	private SearchFriedByContactAdapter adapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_searchfriendbycontact);

		initView();
		
		showData();
	}
	
	
	private void initView(){
		layoutTopBar = (RelativeLayout) findViewById(R.id.searchfirendcontact_layout_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("添加好友");
		layoutTopBar.addView(topBarView);
		
		listView = (ListView) findViewById(R.id.searchfirendcontact_listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener( lVClick );
		
		buttonSent = (Button) findViewById(R.id.button_sent);
		buttonSent.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Sound.Play(App, Sound.Keys.CLICK);
				
				// An empty string from getEmail means no contact is ticked, so an alert is shown
				// and no request is started.
				if(adapter.getEmail().equals("")){
					new AlertDialog(SearchFriendByContactActivity.this, App)
					.showError("提示", "请选择要发送邮件的联系人", R.drawable.exclamation);
				}else {
					sendEmail( adapter.getEmail() );
				}
			}
		});
		
		buttonAll = (Button) findViewById(R.id.button_all);
		buttonAll.setOnClickListener(  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// The label names the action the next press will do: after ticking every row it
				// reads 取消 (cancel), and after clearing them it reads 全选 (select all).
				if( adapter.isSelectAll() ){
					adapter.setAllTick(false);
					buttonAll.setText("全选");
					adapter.notifyDataSetChanged();
				}else {
					adapter.setAllTick(true);
					buttonAll.setText("取消");
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		adapter = new SearchFriedByContactAdapter(App);
	}

	/**
	 * Passes the tapped position to the adapter's tick state, then redraws the list so the tick
	 * shows.
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Sound.Play(App, Sound.Keys.CLICK);
			adapter.setTick(position);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Loads the contacts through AsyncJob. preExecute shows a loading dialog, start fetches the
	 * contacts, and onSuccess or onError closes the dialog. loading is assigned only in
	 * preExecute, so both callbacks depend on it having run first.
	 */
	private void showData() {
		AsyncJob<ListResponse<ListResponse.UserContact>> getContactsJob = new AsyncJob<ListResponse<ListResponse.UserContact>>(
				true) {
			Dialog_Loading loading;

			@Override
			public void onError(ListResponse<ListResponse.UserContact> result) {
				loading.cancel();
				new AlertDialog(SearchFriendByContactActivity.this, App)
						.showError("出错了!", "获取手机联系人失败",
								R.drawable.exclamation);
			}

			@Override
			public void onSuccess(ListResponse<ListResponse.UserContact> result) {
				loading.cancel();
				// The adapter is attached only here, so the list stays empty until contacts load,
				// and it is never attached if the load fails.
				adapter.setData( result.List );
				listView.setAdapter( adapter );
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SearchFriendByContactActivity.this, "获取通讯录联系人...");
				loading.show();
			}

			@Override
			public ListResponse<ListResponse.UserContact> start() {
				return new UserService(App)
						.getContacts();
			}
		};
		startAsyncJob(getContactsJob);
	}

	/**
	 * emails is the single string built by the adapter from the ticked rows; it goes out as one
	 * invite request.
	 */
	private void sendEmail( final String emails ){
		AsyncJob<FriendInviteResponse> sentEmailJob = new AsyncJob<FriendInviteResponse>(true) {
			Dialog_Loading loading;
			
			@Override
			public void onSuccess(FriendInviteResponse result) {

				loading.cancel();
				// The first number is FriendRequest plus EmailInvite. For example, 3 and 2 give a
				// message of 5 mails, of which 3 went to 16FUN users and 2 went out as email
				// invitations.
				String message = "发送成功邮件" + 
						String.valueOf(result.FriendRequest + result.EmailInvite) + 
						"封，其中有" + String.valueOf(result.FriendRequest) +
						"个为16FUN用户（用16fun邮箱进行发送）。" + String.valueOf(result.EmailInvite) +
						"个用户通过email发送邀请";
				new AlertDialog(SearchFriendByContactActivity.this, App)
						.showError("提示", message, R.drawable.exclamation);
			}
			
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SearchFriendByContactActivity.this, "发送邀请中...");
				loading.show();
			}
			
			@Override
			public void onError(FriendInviteResponse result) {
				loading.cancel();
				new AlertDialog(SearchFriendByContactActivity.this, App)
						.showError("出错了!", result.ErrMsg ,
								R.drawable.exclamation);
			}
			
			@Override
			public FriendInviteResponse start() {
				return new FriendService(App).invite( emails );
			}
		};
		startAsyncJob(sentEmailJob);
	}
}
