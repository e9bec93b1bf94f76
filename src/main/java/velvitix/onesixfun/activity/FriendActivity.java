/*
 * Shows the current user's friends and, when the user has pending requests, a second tab listing
 * friend requests. isFriendRequest chooses which list is fetched and drawn. getData picks the
 * first fetch, the tab buttons switch tabs, and onResume redraws the active tab. Friends gathered
 * by the request adapter are moved to the front of the friend list the next time it is shown.
 * Opening a friend records its row and scroll position, and an OK result removes that friend. Both
 * adapters are recycled when leaving for another screen or stopping.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.FriendAdapter;
import velvitix.onesixfun.adapter.FriendRequstAdapter;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.view.EmptyView;
import velvitix.onesixfun.view.TopBarView;

public class FriendActivity extends BaseActivity{

    private RelativeLayout layoutTopbar;
    private RelativeLayout layouttips;
    private RelativeLayout layoutmiddle;
    private ListView listView;
    private Dialog_Loading loading;
    private EmptyView emptyView;
    
    private FriendRequstAdapter requestAdapter;
	private Button buttonAllFriend;
    private Button buttonRequest;
    private FriendAdapter friendAdapter;
    private TopBarView viewTopBar;
	/**
	 * True while the request tab is active. initView sets it to true only when the request badge
	 * is above zero.
	 */
	private Boolean isFriendRequest = false;
	
	private List<Friend> friends = new ArrayList<Friend>();
	private List<Friend> requests = new ArrayList<Friend>();
    /**
     * position is the first visible row, saved before opening a detail page and restored by
     * showFriends. mPosition is the index of the opened friend, removed on an OK result.
     */
    private int position = 0;
    private int mPosition = 0;
    /**
     * Becomes true after a non-empty friend fetch. Until then, showFriends fetches instead of
     * drawing.
     */
    private boolean mInit = false;
    
	/*
	 * 列表点击
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		    Sound.Play(App, Sound.Keys.CLICK);
			
			// Taps on request rows are ignored here.
			if(!isFriendRequest){
		    	position = listView.getFirstVisiblePosition();
		    	
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				mPosition = arg2;
				bundle.putSerializable("friend", friendAdapter.getItemByIndex(arg2));
				intent.putExtras(bundle);
				
				intent.setClass(FriendActivity.this, UserDetailActivity.class);
				startActivityForResult(intent, 0);
				
				// The adapters are recycled on the way out. onResume sets their data again when
				// this screen returns.
				recycle();
			}
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_friend);
		initView();
		getData();
	}
	
	private void initView(){
		layoutTopbar = (RelativeLayout) findViewById(R.id.firend_layout_topBar);
		
		viewTopBar = new TopBarView(this);
		viewTopBar.setTitle("我的好友");
		
		viewTopBar.setLeftButton(R.drawable.topbar_back,new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		
		viewTopBar.setRightButton(R.drawable.topbar_addfriend, new addFriendListener());
		layoutTopbar.addView(viewTopBar);

		// One dialog is shared by both jobs, so each onSuccess or onError cancels the same
		// instance.
		loading = new Dialog_Loading(this, "获取数据中...");
		
		// The tab bar exists only with pending requests. Otherwise both tab buttons stay null,
		// which is why buttonState is called only inside this branch.
		if (App.user.getRequestBadge() > 0) {
			isFriendRequest = true;
			
			layoutmiddle = (RelativeLayout) findViewById(R.id.firend_middlelayout);
			layoutmiddle.setVisibility(View.VISIBLE);

			buttonAllFriend = (Button) findViewById(R.id.firend_middle_allfriend);
			buttonAllFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonState(false);
					isFriendRequest = false;
					
					showFriends();
				}
			});
			
			buttonRequest = (Button) findViewById(R.id.firend_middle_request);
			buttonRequest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonState(true);
					isFriendRequest = true;
					
					showFriendRequests();
				}
			});
			
			// Starts on the request tab, matching the request fetch that getData chooses when
			// isFriendRequest is true.
			buttonState(true);
		}
		
		listView = (ListView) findViewById(R.id.firend_listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(lVClick);
		
		layouttips=(RelativeLayout) findViewById(R.id.firend_layout_tips);
	}
		
	private void getData(){
		// Both adapters are created before any fetch, because showFriends and showFriendRequests
		// use them unconditionally.
		requestAdapter = new FriendRequstAdapter(App,this);
		friendAdapter = new FriendAdapter(this,App);
		
		if(isFriendRequest)
			getFriendRequests();
		else
			getFriends();
	}
	
	private void getFriends(){		
		AsyncJob<ListResponse<Friend>> friendsJob = new AsyncJob<ListResponse<Friend>>
			(true) {
			
			@Override 
			public void onError(ListResponse<Friend> response) {
				loading.cancel();
				Toast.makeText(FriendActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ListResponse<Friend> response) {
				loading.cancel();
				if(response.List.size() != 0){
					showTips(false);
					
					friends = response.List;
					mInit = true;
					showFriends();
				}else{
					// mInit stays false here, so the next showFriends call, for example from
					// onResume, fetches again.
					showTips(true);
				}
			}
			
			@Override
			public void preExecute() {
				loading.show();
			}

			@Override
			public ListResponse<Friend> start() {
				return new FriendService(App).all();
			}		
		};
		
		startAsyncJob(friendsJob);
	}
	
	private void showFriends(){
		if (friends == null)
			friends = new ArrayList<Friend>();
		// Example: with friends [A, B] loaded and the request adapter holding new friend C,
		// friends becomes [C, A, B]. The new friends are then cleared so C is not added twice.
		if (requestAdapter != null && mInit) {
			if (requestAdapter.getNewFriend().size() > 0) {
				friends.addAll(0, requestAdapter.getNewFriend());
				requestAdapter.clearNewFriends();
			}
		} else {
			// Before the first successful load, pending new friends are cleared instead of merged.
			requestAdapter.clearNewFriends();
		}
		if (!mInit) {
			// The fetch's onSuccess sets mInit and calls back into this method to draw the list.
			getFriends();
		}else{
			friendAdapter.setData(friends);
			listView.setAdapter(friendAdapter);
			// Restores the scroll position saved in the row click listener.
			listView.setSelection(position);
		}
	}
		
	private void getFriendRequests(){		
		AsyncJob<ListResponse<Friend>> friendsRequstJob = new AsyncJob<ListResponse<Friend>>
			(true) {
			
			@Override 
			public void onError(ListResponse<Friend> response) {
				loading.cancel();
				Toast.makeText(FriendActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ListResponse<Friend> response) {
				loading.cancel();
				showTips(false);
				requests = response.List;
				showFriendRequests();
			}
			
			@Override
			public void preExecute() {
				loading.show();
			}

			@Override
			public ListResponse<Friend> start() {
				return new FriendService(App).requests();
			}		
		};
		
		startAsyncJob(friendsRequstJob);
	}
	
	private void showFriendRequests(){
		requestAdapter.setData(requests);
		listView.setAdapter(requestAdapter);
	}
	
    /**
     * true marks the request tab active, false the all-friends tab. The active button gets the
     * pressed background and is disabled, and the other is restored.
     */
    private void buttonState(boolean isRequst){
    	if(isRequst){
    		buttonRequest.setBackgroundResource(R.drawable.button_orangedown);
    		buttonAllFriend.setBackgroundResource(R.drawable.button_orange);
    		
    		buttonRequest.setEnabled(false);
    		buttonAllFriend.setEnabled(true);
    	}else{
    		buttonRequest.setBackgroundResource(R.drawable.button_orange);
    		buttonAllFriend.setBackgroundResource(R.drawable.button_orangedown);
    		
    		buttonRequest.setEnabled(true);
    		buttonAllFriend.setEnabled(false);
    	}
    }
	
    /**
     * Each true call replaces any EmptyView in layouttips with a new one. A false call removes them.
     */
    private void showTips(boolean visibility){
    	if(visibility){
    		layouttips.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.GONE);
    		emptyView=new EmptyView(App,this);
    		
			Intent intent = new Intent();
			intent.setClass(FriendActivity.this, AddFriendActivity.class);
    		// The empty view's button opens AddFriendActivity.
    		emptyView.setButton(intent, "添加好友");
			
    		emptyView.setText("你没有好友，去添加新的好友享受16fun带给你的更多乐趣吧！");
    		layouttips.removeAllViews();
    		layouttips.addView(emptyView.getView());
    	}else{
    		layouttips.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    		layouttips.removeAllViews();
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			// This runs before onResume, so the index still matches the list the user tapped.
			// Example: tapping row 2 of [C, A, B] removes B, before onResume's showFriends merges
			// any new friends.
			friends.remove(mPosition);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// This also runs after onCreate. It re-sets the adapter data that recycle released when
		// this screen was left.
		if(isFriendRequest)
			showFriendRequests();
		else
			showFriends();
	}
	
	private void recycle(){
		// Null checks cover an onStop that may come before getData has created the adapters.
		if (friendAdapter != null)
			friendAdapter.recycle();	
		if (requestAdapter != null)
			requestAdapter.recycle();	
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		recycle();
	}
	
	/**
	 * Opens the add-friend screen and recycles both adapters, in the same way as opening a
	 * friend's detail page.
	 */
	class addFriendListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		    Sound.Play(App, Sound.Keys.CLICK);
			
			Intent intent = new Intent();
			intent.setClass(FriendActivity.this,AddFriendActivity.class);
			startActivity(intent);
			
			recycle();
		}
    }	
}
