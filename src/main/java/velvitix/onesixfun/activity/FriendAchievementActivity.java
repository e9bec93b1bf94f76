/*
 * Shows a grid of the achievements of the friend passed in the "friend" Intent extra. initView
 * reads that friend, sets the title and creates the adapter. showData then runs an AsyncJob that
 * fetches the achievements by the friend's Fid and attaches the adapter only when the result is
 * non-empty. Tapping a grid cell opens an AlertDialog describing that achievement. onCreate calls
 * these steps in this order because start reads mFriend.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.adapter.AchievementImagesAdapter;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.view.TopBarView;

public class FriendAchievementActivity extends BaseActivity{

	private RelativeLayout layoutTopBar;
	private GridView gridView;
	
	private TopBarView topBarView;
	private AchievementImagesAdapter adapter;	
	private Friend mFriend;

	private AdapterView.OnItemClickListener lVClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the tapped grid position. Cells exist only after onSuccess has attached the
			// adapter.
			Achievement ach=adapter.getLocationByIndex(arg2);
			AlertDialog dia = new AlertDialog(FriendAchievementActivity.this,App);	
			dia.showAchievement(ach);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_friendachievement);
		
		initView();
		showData();
	}
	
	/*
	 * 初始化空间
	 */
	private void initView(){
		layoutTopBar=(RelativeLayout)findViewById(R.id.firenach_layout_topBar);
		gridView=(GridView)findViewById(R.id.firenach_gridview);
		
		topBarView=new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		
		// Must be set before showData runs, because the job's start reads mFriend.Fid.
		mFriend=(Friend) getIntent().getExtras().getSerializable("friend");
		topBarView.setTitle(mFriend.Name+"的成就");
		
		layoutTopBar.addView(topBarView);
		gridView.setOnItemClickListener(lVClick);
		
		// Created here but attached to the grid only in onSuccess, so an empty result leaves the
		// grid with no adapter.
		adapter=new AchievementImagesAdapter(App, this);
		
	}
	
	/*
	 * 异步获取成就
	 */
	private void showData(){
		
		AsyncJob<ListResponse<Achievement>> friendsJob = new AsyncJob<ListResponse<Achievement>>
			(true) {
				
			Dialog_Loading loading;
			
			@Override 
			public void onError(ListResponse<Achievement> response) {
				loading.cancel();
				Toast.makeText(FriendAchievementActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ListResponse<Achievement> response) {
				loading.cancel();
				// On a null or empty list only the loading dialog closes and the grid stays blank.
				if (response.List != null && response.List.size() > 0) {
					/* 显示加载全部数据 */
					adapter.setData(response.List);
					gridView.setAdapter(adapter);
				}
			}
			
			@Override
			public void preExecute() {
				loading=new Dialog_Loading(FriendAchievementActivity.this,"获取数据中...");
				loading.show();
			}

			@Override
			public ListResponse<Achievement> start() {
				return new FriendService(App).achievement(mFriend.Fid);
			}		
		};
		
		startAsyncJob(friendsJob);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// No null check is needed: the adapter is always created in onCreate, even if the fetch
		// fails.
		adapter.recycle();
	}
	
	
}
