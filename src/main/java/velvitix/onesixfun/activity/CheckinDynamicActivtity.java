/*
 * Shows the recent activities posted at the check-in location held by the parent
 * CheckinActivityGroup, grouped into four age sections, with a label above the list naming the
 * section currently at the top. showData fetches the list through ActivityService in an AsyncJob,
 * fillDate sorts each item into one of the four lists of mNearByActivity, and
 * refreshFrendActivityView hands those lists to the adapter. MFriendData keeps a flat copy so
 * results returned from UpdateDetailActivity can patch one item's counts in place. The refresh
 * button on the top bar reruns the same fetch.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.adapter.ActivityAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.service.ActivityService;
import velvitix.onesixfun.view.ActivityList;

public class CheckinDynamicActivtity extends BaseActivity {
	private CheckinActivityGroup father;
	private ActivityAdapter mAdapter;
	private ActivityList mNearByActivity;
	/**
	 * Flat copy of every fetched activity, searched by updateList and refilled together with the
	 * sectioned lists in mNearByActivity.
	 */
	private List<GameActivity> MFriendData;
	private TextView mLablename;
	private ListView mList;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_checkin_dynamic);
		father = (CheckinActivityGroup)getParent();
		mNearByActivity = new ActivityList();
		mAdapter = new ActivityAdapter(App, this);
		showData();
		initView();
	}
	
	private void initView(){
		mList = (ListView)findViewById(R.id.list);
		mList.setDividerHeight(0);
		mLablename = (TextView)findViewById(R.id.lablename);	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position goes straight to the adapter, which resolves it against its
				// own section layout.
				GameActivity data = mAdapter.getSingleItem(arg2);
				Sound.Play(App, Sound.Keys.CLICK);
				Bundle bundle = new Bundle();
				bundle.putInt("activityid", data.ActivityId);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(CheckinDynamicActivtity.this, UpdateDetailActivity.class); 
				// Request code 27 is the one onActivityResult checks for.
				CheckinDynamicActivtity.this.startActivityForResult(intent, 27);
			}
		});
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			// Show the label of the section at the top of the list
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// i counts the non-empty sections seen so far and is added to every bound, so each
				// earlier section moves later ranges down by one row. Example: list1 has 2 items
				// and list2 has 3, so rows 0–2 show the first label and the list2 bounds become
				// 4..7. Row 3 matches neither check and keeps the previous label. A later matching
				// check overwrites an earlier one, and list4 has no upper bound.
				int i = 0;
				if(mNearByActivity.list1.size()>0){
					i++;
					if(firstVisibleItem >=0 && firstVisibleItem < mNearByActivity.list1.size()+1){
						mLablename.setText("最近");		
					}
				}
				if(mNearByActivity.list2.size()>0){
					i++;
					if(firstVisibleItem>=mNearByActivity.list1.size()+i&& 
							firstVisibleItem <= mNearByActivity.list1.size()+mNearByActivity.list2.size() + i){
						mLablename.setText("今天");				
					}
				}
				if(mNearByActivity.list3.size()>0){
					i++;
					if(firstVisibleItem >=mNearByActivity.list1.size()+mNearByActivity.list2.size()+i &&
						firstVisibleItem <= mNearByActivity.list1.size()+mNearByActivity.list2.size()+mNearByActivity.list3.size() + i){
						mLablename.setText("昨天");				
					}
				}
				if(mNearByActivity.list4.size()>0){
					i++;
					if(firstVisibleItem >=mNearByActivity.list1.size()+mNearByActivity.list2.size()+mNearByActivity.list3.size() + i ){
						mLablename.setText("更早");				
					}
				}
				
			}
		});
		// The top bar belongs to the parent group and is shared with sibling screens;
		// CheckinPActivity clears this same right button.
		father.topBar.setRightButton(R.drawable.topbar_refresh, new topbarListener());
	}
	
	class topbarListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			showData();
		}
	}
	
	private void showData() {
	
		// Fresh, non-null lists are built before the job starts, so the scroll listener and
		// adapter read empty lists while the request is running.
		mNearByActivity = new ActivityList();
		mNearByActivity.list1 = new ArrayList<GameActivity>();
		mNearByActivity.list2 = new ArrayList<GameActivity>();
		mNearByActivity.list3 = new ArrayList<GameActivity>();
		mNearByActivity.list4 = new ArrayList<GameActivity>();
		MFriendData = new ArrayList<GameActivity>();
		
		AsyncJob<ListResponse<GameActivity>> activityJob = new AsyncJob<ListResponse<GameActivity>>(true) {			
			@Override
			public void preExecute() {	
			}
			@Override
			public ListResponse<GameActivity> start() {
				ActivityService sActivity = new ActivityService(App);		
				return sActivity.location(father.location.Lid);	
			}
			@Override
			public void onSuccess(ListResponse<GameActivity> response) {
				// The lists are cleared again, so after this point they hold only this response's
				// items.
				mNearByActivity.list1.clear();
				mNearByActivity.list2.clear();
				mNearByActivity.list3.clear();
				mNearByActivity.list4.clear();
				MFriendData.clear();
				if(response.List.size()>0){
					fillDate(response.List);
					MFriendData.addAll(response.List);
					refreshFrendActivityView();
				}
				else{
					refreshFrendActivityView();
				}
				// init is set only on success; onError just shows the server's message.
				mNearByActivity.init = true;
				
				
			}
			@Override
			public void onError(ListResponse<GameActivity> response) {
				Toast.makeText(CheckinDynamicActivtity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}
		};
		startAsyncJob(activityJob);
	}
	
	// Group activities by age: recent, today, yesterday, earlier
	private void fillDate(List<GameActivity> data){
		// Times are parsed to the hour only, so any minutes in CreateTime are ignored. Each item
		// also gets the parent location's name and coordinates copied onto it.
		SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH");
		int nowhour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		// Both now and the parsed time are whole minutes since the epoch, so date is the item's
		// age in minutes. A parse failure leaves date at 0.
		int now = (int)(Calendar.getInstance().getTimeInMillis()/(60*1000));
		for(GameActivity temp : data){
			int date = 0;
			try {
				date = now - (int)(mFormate.parse(temp.CreateTime+"").getTime()/(60*1000));				
			} catch (ParseException e) {				
				e.printStackTrace();
			}
			temp.Minutes = date;
			temp.LocationName = father.location.Name;
			temp.Lat = father.location.Lat;
			temp.Lng = father.location.Lng;
			// With nowhour at 15: an item 2 hours old is recent. One 5 hours old gives 15-5=10 > 3
			// and goes to today. One 20 hours old gives -5 and goes to yesterday. One 50 hours old
			// gives -35 and goes to earlier. An unparsable time (date 0) lands in recent.
			if(date/60<=3&& date >=0)mNearByActivity.list1.add(temp);
			else if((nowhour - date/60) > 3)mNearByActivity.list2.add(temp);
			else if((nowhour - date/60) < 0 && (nowhour - date/60) > -24)mNearByActivity.list3.add(temp);
			else mNearByActivity.list4.add(temp);
		}
	}
		
	/**
	 * The label shows the first non-empty section in display order. When every list is empty, the
	 * whole label bar is hidden.
	 */
	private void refreshFrendActivityView(){
			String lable = null;
			if(mNearByActivity.list1.size()>0) lable = "最近";
			if(mNearByActivity.list2.size()>0&&lable==null) lable = "今天";
			if(mNearByActivity.list3.size()>0&&lable==null) lable = "昨天";
			if(mNearByActivity.list4.size()>0&&lable==null) lable = "更早";
			RelativeLayout lablecontent = (RelativeLayout)mLablename.getParent();
			if(lable != null){
				mLablename.setText(lable);	
				lablecontent.setVisibility(View.VISIBLE);
			}
			else{
				lablecontent.setVisibility(View.GONE);				
			}					
			mAdapter.setData(mNearByActivity);
			mList.setAdapter(mAdapter);	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results that come back from the detail screen opened by an item click (code 27),
		// with result code 1011 and data attached, update the list.
		if(requestCode == 27 && resultCode == 1011 && data != null){
			Bundle bundle = data.getExtras();
			updateList(bundle);	
		}
	}
	
	/**
	 * The probe carries only the id, so indexOf finds the stored item through GameActivity's
	 * equality. If it is found, that stored object takes the new iGeili, Geili and Comment values.
	 * mNearByActivity.updateList gets the object either way, and then the adapter is told to
	 * redraw.
	 */
	private void updateList(Bundle bundle){
		GameActivity data = new GameActivity();
		boolean iGeili = bundle.getBoolean("iGeili");
		int geili = bundle.getInt("Geili");
		int comment = bundle.getInt("Comment");
		if(bundle.getInt("activityid") > 0 ){
			data.ActivityId = bundle.getInt("activityid");
			int i = MFriendData.indexOf(data);
			if(i >= 0 ){
				data = MFriendData.get(i);
				data.iGeili = iGeili;
				data.Geili = geili;
				data.Comment = comment;
				MFriendData.set(i, data);
			}
			mNearByActivity.updateList(data);
		}
		mAdapter.notifyDataSetChanged();
	}
	
}
