/*
 * Shows the friend list of the user passed in the "friend" Intent extra, with two buttons that
 * switch between the friends marked Common and the full list. getData starts an AsyncJob. Its
 * preExecute shows a loading dialog, reads the friend and sets the title, and its start fetches
 * that friend's list through FriendService. onSuccess keeps the full list, copies the Common
 * entries into mCommonFriend and calls showData, which builds a new adapter and prefers the common
 * list. The button handlers swap the adapter between the two shared lists. Tapping a row opens
 * UserDetailActivity for anyone other than the logged-in user.
 */
package velvitix.onesixfun.activity;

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
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.view.TopBarView;

public class CommonFriendActivity extends BaseActivity{

	private RelativeLayout layoutTopBar;
	private ListView listView;
	private TopBarView topBarView;
	
	private Button buttonCommon;
	private Button buttonAll;
	private FriendAdapter mAdapter;
    
    /**
     * The user whose friends are shown. It is set in preExecute and read in start, so start relies
     * on preExecute having run first.
     */
    private Friend mFriend;

	/**
	 * Replaced by the response list on success, so it can become null. mCommonFriend starts empty
	 * and is only ever appended to, never cleared.
	 */
	private List<Friend> mAllFriend=new ArrayList<Friend>();
    private List<Friend> mCommonFriend=new ArrayList<Friend>();

	/*
	 * 列表点击
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
	        Sound.Play(App, Sound.Keys.CLICK);
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
		    // arg2 is the tapped row, resolved against whichever list the adapter currently holds,
		    // common or all.
		    Friend friend = mAdapter.getItemByIndex(arg2);
			
			bundle.putSerializable("friend",friend);
			intent.putExtras(bundle);
			
			// Tapping the row of the logged-in user does nothing, so no detail page opens for
			// yourself.
			if(friend.Fid != App.user.getUid()){
				intent.setClass(CommonFriendActivity.this, UserDetailActivity.class);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_commonfriend);
		
		initView();
		getData();
	}
	
	private void initView(){
		layoutTopBar   = (RelativeLayout)findViewById(R.id.common_layout_topBar);
		
		topBarView = new TopBarView(this);
		
		topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				    Sound.Play(App, Sound.Keys.BACK);
					finish();
				}	
		});
		
		layoutTopBar.addView(topBarView);
		
		//两个button
		buttonCommon=(Button)findViewById(R.id.common_middle_common);
		buttonCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				// The active tab gets the pressed background and stops being clickable, while the
				// other tab is restored, so tapping the current tab again cannot re-run this
				// handler.
				buttonCommon.setBackgroundResource(R.drawable.button_orangedown);
		    	buttonCommon.setClickable(false);

				buttonAll.setBackgroundResource(R.drawable.button_orange);
		    	buttonAll.setClickable(true);
		    	
		    	// With no common friends, the buttons still switch but the list keeps showing its
		    	// current data.
		    	if(mCommonFriend.size()>0){
					mAdapter.setData(mCommonFriend);
					mAdapter.notifyDataSetChanged();
		    	}
			}
		});
		
		buttonAll=(Button)findViewById(R.id.common_middle_allfriend);
		buttonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				buttonCommon.setBackgroundResource(R.drawable.button_orange);
		    	buttonCommon.setClickable(true);

				buttonAll.setBackgroundResource(R.drawable.button_orangedown);
		    	buttonAll.setClickable(false);
		    	buttonAll.setPressed(true);
		    	
		    	// Needs a null check because onSuccess assigns response.List directly.
		    	if(mAllFriend!=null && mAllFriend.size()>0){
					mAdapter.setData(mAllFriend);
					mAdapter.notifyDataSetChanged();
		    	}
			}
		});
		
		//list
		listView=(ListView)findViewById(R.id.common_listview);
		listView.setOnItemClickListener(lVClick);
		listView.setDividerHeight(0);

	}
		
	private void getData(){		
		AsyncJob<ListResponse<Friend>> friendsJob = new AsyncJob<ListResponse<Friend>>
			(true) {
				
			Dialog_Loading loading;
			
			@Override 
			public void onError(ListResponse<Friend> response) {
				loading.cancel();
				
				Toast.makeText(CommonFriendActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ListResponse<Friend> response) {
				loading.cancel();
				
				mAllFriend=response.List;
				
				// Example: three friends flagged Common true, false, true leave two entries in
				// mCommonFriend, so showData opens on the common tab with those two.
				if(mAllFriend!=null){
					for(Friend fd : mAllFriend){
						if(fd.Common){
							mCommonFriend.add(fd);
						}
					}
				}
				
    			showData();
			}
			
			@Override
			public void preExecute() {
				loading=new Dialog_Loading(CommonFriendActivity.this,"获取数据中...");
				loading.show();
				
				// Requires the caller to put a "friend" extra. getExtras is used without a null
				// check.
				mFriend=(Friend)getIntent().getExtras().getSerializable("friend");
				topBarView.setTitle(mFriend.Name + "的好友");
			}

			@Override
			public ListResponse<Friend> start() {
				return new FriendService(App).all(mFriend.Fid);
			}		
		};
		
		startAsyncJob(friendsJob);
	}
	
	public void showData(){
		// A new adapter is built on every call, including from onResume, so the adapter held after
		// onStop is always replaced.
		mAdapter=new FriendAdapter(this, App);
		buttonCommon.setClickable(true);
		buttonAll.setClickable(true);
    	
		if(mCommonFriend.size()>0){
			mAdapter.setData(mCommonFriend);
			
			buttonCommon.setBackgroundResource(R.drawable.button_orangedown);
	    	buttonAll.setBackgroundResource(R.drawable.button_orange);
		}else{
			// If no friend is common, the full list is shown and the all-friends button gets the
			// pressed look.
			mAdapter.setData(mAllFriend);
			
			buttonCommon.setBackgroundResource(R.drawable.button_orange);
	    	buttonAll.setBackgroundResource(R.drawable.button_orangedown);
		}
		
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// On first launch this runs right after onCreate, before the job returns, so the list
		// starts empty until onSuccess calls showData again.
		showData();
	}
	
	@Override
	protected void onStop(){
		// mAdapter exists here because onResume's showData has always run before onStop.
		mAdapter.recycle();
		super.onStop();
	}

}
