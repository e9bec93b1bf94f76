/*
 * Hosts a location's check-in screen: a top bar with a back button and the location name, a bottom
 * tab bar, and two middle containers into which child activities are started through the
 * LocalActivityManager, always under the one id "checkin". The intent extras pick the first child:
 * with "property" true it is CheckinPActivity, otherwise CheckinActivity, which gets the location
 * under "mLocation". Tab listeners swap the hosted child and clear isCheckinActivity, and the back
 * listener reads that flag to either leave for NearbyActivity or go back to the default child.
 * Children read public fields such as topBar, location and rankResponse through getParent().
 */
package velvitix.onesixfun.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.LocationDetailsResponse;
import velvitix.onesixfun.api.response.LocationRanksResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.view.CheckinBottomBarView;
import velvitix.onesixfun.view.TopBarView;

public class CheckinActivityGroup extends ActivityGroup {
	private APP app;
	private RelativeLayout top;
	/**
	 * middle2 hosts only the dynamic tab, and middle1 hosts every other child; after a tab click
	 * exactly one of the two is visible.
	 */
	public RelativeLayout middle2;
	public ScrollView middle1;
	public RelativeLayout bottom;
	
	public TopBarView topBar;
	private CheckinBottomBarView bottomBar; 
	private Bundle locationBundle;
	private Boolean property;
	
	/**
	 * Cache filled by a child activity and reused when the user switches tabs, because this group
	 * outlives its children.
	 */
	public LocationRanksResponse rankResponse;
	public LocationRanksResponse otherRankResponse;

	public LocationDetailsResponse checkinPResponse;

	public Location location;
	/**
	 * True while the default CheckinActivity is hosted; each tab listener sets it false and the
	 * back handler sets it true again.
	 */
	public Boolean isCheckinActivity = true;

	/**
	 * Called by the back handler in both non-property branches; nothing in this class assigns it.
	 */
	public OnFinishListener finishListener;
	
	class topbarListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Sound.Play(app, Sound.Keys.BACK);
			// In property mode back just closes the whole group.
			if(property){
				finish();
			}else{
				// From the default child, back leaves for NearbyActivity; from any other tab it
				// returns to the default child and resets the tab icon to index 0.
				if(isCheckinActivity){
					Intent intent = new Intent();
					intent.setClass(CheckinActivityGroup.this, NearbyActivity.class);
					startActivity(intent);
					
					finishListener.onFinish();
					finish();
				}else{
					bottomBar.setIconLocation(0);
					middle2.removeAllViews();
					middle2.setVisibility(View.GONE);
					
					middle1.setVisibility(View.VISIBLE);
					middle1.removeAllViews();
					// Reusing the id "checkin" with FLAG_ACTIVITY_CLEAR_TOP makes the manager
					// replace the previously hosted child instead of stacking a new one.
					middle1.addView(getLocalActivityManager().startActivity("checkin", new Intent(CheckinActivityGroup.this, CheckinActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
				
					isCheckinActivity = true;
					finishListener.onFinish();
				}
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the volume keys control the music stream, which the Sound effects play on.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		app = (APP)getApplicationContext();
		setContentView(R.layout.page_checkin);
		
		// Must come before findView, which reads property and location.Name.
		getActivityData();
		findView();

	}

	public interface OnFinishListener{
		void onFinish();
	}
	
	private void getActivityData(){
		// Expects extras holding a Serializable "location"; "property" defaults to false when
		// absent.
		Bundle b = getIntent().getExtras();
		property = b.getBoolean("property",false);
		location = (Location)b.getSerializable("location");
	}
	
	private void findView(){
		top = (RelativeLayout)findViewById(R.id.checkin_topbar);
		topBar = new TopBarView(CheckinActivityGroup.this);			
		topBar.setLeftButton(R.drawable.topbar_back, new topbarListener());
		topBar.setTitle(location.Name);
		
		top.addView(topBar);
		
		bottomBar = new CheckinBottomBarView(CheckinActivityGroup.this);
		bottom = (RelativeLayout)findViewById(R.id.checkin_bottom);
		
		bottomBar = new CheckinBottomBarView(CheckinActivityGroup.this);
		bottomBar.setCListener(new cListener());
		bottomBar.setMListener(new mListener());
		bottomBar.setPListener(new pListener());
		
		bottom.addView(bottomBar.getView());
		
		middle1 = (ScrollView)findViewById(R.id.checkin_middle);
		middle1.removeAllViews();

		if(property){
			
			// Tab icon indexes used here: 0 default, 1 P tab, 2 M tab, 3 C tab.
			bottomBar.setIconLocation(1);
			middle1.addView(getLocalActivityManager().startActivity("checkin", new Intent(this,CheckinPActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());

		}else{

			locationBundle = new Bundle();
			locationBundle.putSerializable("mLocation", location);
			middle1.addView(getLocalActivityManager().startActivity("checkin", new Intent(this,CheckinActivity.class).putExtras(locationBundle).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			
			
		}
		
		middle2 = (RelativeLayout)findViewById(R.id.checkin_middle2);
	
	}
	
	/**
	 * Shows CheckinCActivity in the scroll container and marks tab 3.
	 */
	class cListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Sound.Play(app, Sound.Keys.CLICK);
					isCheckinActivity = false;
					bottomBar.setIconLocation(3);
					
					middle2.removeAllViews();
					middle2.setVisibility(View.GONE);
					
					middle1.setVisibility(View.VISIBLE);
					middle1.removeAllViews();
					middle1.addView(getLocalActivityManager().startActivity("checkin", new Intent(CheckinActivityGroup.this, CheckinCActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());			
		}
		
	}
	/**
	 * Hosts CheckinDynamicActivtity in middle2 instead of the scroll container and marks tab 2.
	 */
	class mListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Sound.Play(app, Sound.Keys.CLICK);
					isCheckinActivity = false;
					bottomBar.setIconLocation(2);
					
					// The container being hidden is emptied first so the old child's view is
					// detached before the shared id is restarted.
					middle1.removeAllViews();
					middle1.setVisibility(View.GONE);
					
					middle2.setVisibility(View.VISIBLE);
					middle2.removeAllViews();
					middle2.addView(getLocalActivityManager().startActivity("checkin", new Intent(CheckinActivityGroup.this, CheckinDynamicActivtity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());			

					
		}
		
	}
	
	class pListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Sound.Play(app, Sound.Keys.CLICK);
					
					isCheckinActivity = false;
					bottomBar.setIconLocation(1);
				
					middle2.removeAllViews();
					middle2.setVisibility(View.GONE);
					
					middle1.setVisibility(View.VISIBLE);
					middle1.removeAllViews();
					middle1.addView(getLocalActivityManager().startActivity("checkin", new Intent(CheckinActivityGroup.this, CheckinPActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());			
	
		}
		
	}
	
}
