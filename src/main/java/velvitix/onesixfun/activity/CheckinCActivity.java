/*
 * Shows a location's weekly ranking, its creator and its recent visitors inside
 * CheckinActivityGroup. onCreate takes the parent group, builds the section headers and views,
 * then starts rankJob. rankJob reuses or fills the group's cached rankResponse, draws the creator
 * and ranking sections, and then starts moreVisitorsJob. moreVisitorsJob loads visitors one page
 * at a time using mPage and mPageSize, and the "more" button runs it again for the next page.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.LocationRanksResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.CheckinCGridView;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.RankView;

public class CheckinCActivity extends BaseActivity{

	private ImageView imageViewPhoto;
	private TextView textViewName;
	private TextView textViewCreateMSG;
	private TextView textViewCreateLevel;
	private TextView textViewValue;
	private LocationService mLocationService;
	
	private View cteatePersonLayout;
	private RelativeLayout onragebar1Layout,onragebar2Layout,onragebarCreateLayout;
	private OrangeBarView rankbarView;
	private LinearLayout gridView;
	private CheckinCGridView rankView;
	
	private ImageService imageService;
	/**
	 * onSuccess of moreVisitorsJob compares against the literal 50, so that value and this one
	 * must change together.
	 */
	private final int mPageSize = 50;
	private LinearLayout rankLayout; 
	private RelativeLayout mVisitorContainer;
	private CheckinActivityGroup father;
	private RankView mRankView;
	private Button mMore;
	
	/**
	 * 1-based visitor page, advanced only after a full page comes back.
	 */
	private int mPage = 1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_checkin_c);
		
		// The parent must be a CheckinActivityGroup, or this cast throws; its topBar, location and
		// rankResponse are used below.
		father = (CheckinActivityGroup)getParent();
		
		
		initView();
		showData();

		
		mLocationService = new LocationService(App);
	
	}
	
	
	private void initView(){
		// Removes any right button that an earlier child left on the shared top bar.
		father.topBar.clearRightButton();
		

		onragebar1Layout= (RelativeLayout)findViewById(R.id.checkin_conrangebar1);
		rankbarView = new OrangeBarView(App,getApplicationContext());
		rankbarView.setIcon(R.drawable.tagline_medals);
		rankbarView.setTitle("本周排名");
		onragebar1Layout.addView(rankbarView.getView());
		
		onragebar2Layout = (RelativeLayout)findViewById(R.id.checkin_conrangebar2);
		OrangeBarView barView2 = new OrangeBarView(App, getApplicationContext());
		barView2.setIcon(R.drawable.tagline_users);
		barView2.setTitle("最近访客");
		onragebar2Layout.addView(barView2.getView());
		
		mVisitorContainer = (RelativeLayout) findViewById(R.id.checkin_Layout2);		
		rankLayout = (LinearLayout) findViewById(R.id.checkin_crank);				
		gridView = (LinearLayout)findViewById(R.id.checkin_cgridview);
		rankView = new CheckinCGridView(App,this);
		gridView.addView(rankView.getView());
		
		imageViewPhoto = (ImageView)findViewById(R.id.checkinpphoto);
		textViewName = (TextView)findViewById(R.id.checkin_pname);
		textViewCreateMSG = (TextView)findViewById(R.id.checkin_pcreatemsg);
		textViewValue = (TextView)findViewById(R.id.checkin_pmoney);
		textViewCreateLevel = (TextView)findViewById(R.id.checkin_plevel);

		mMore = (Button)findViewById(R.id.more);
		mMore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				startAsyncJob(moreVisitorsJob);
					
			}
			
		});
	}
	
	/**
	 * Runs only when the rank response carries a UserName; makes the creator section visible and
	 * fills it from the same response.
	 */
	private void showCreatePersonData(LocationRanksResponse res){
		imageService = new ImageService(App);
		cteatePersonLayout = (View)findViewById(R.id.checkin_layoutCreat);
		cteatePersonLayout.setVisibility(View.VISIBLE);	
		
		onragebarCreateLayout = (RelativeLayout)findViewById(R.id.checkin_conrangebarCreat);
		onragebarCreateLayout.setVisibility(View.VISIBLE);		
		OrangeBarView barViewCreate = new OrangeBarView(App,getApplicationContext());
		barViewCreate.setIcon(R.drawable.tagline_create);
		barViewCreate.setTitle("创建人");
		onragebarCreateLayout.addView(barViewCreate.getView());
	
		// Tag format is UserId + "49_" + Photo, e.g. UserId 12 and Photo "a.jpg" give
		// "1249_a.jpg"; it is set before the image request starts.
		imageViewPhoto.setTag(res.UserId + "49_"+res.Photo);
		imageService.getUser49(res.UserId, res.Photo, imageViewPhoto);
		textViewCreateLevel.setText(String.valueOf(res.UserLevel));
		textViewValue.setText(Utility.getStringOfMoney(res.Asset));
		textViewName.setText(res.UserName);		
		// With no Desc, the message view keeps its layout text.
		if(res.Desc != null){
			textViewCreateMSG.setText(res.Desc);
		}
	
	}
	
	private void showData(){

		AsyncJob<LocationRanksResponse> rankJob = new AsyncJob<LocationRanksResponse>(true) {

			@Override
			public void onError(LocationRanksResponse result) {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(CheckinCActivity.this, result.ErrMsg, 0).show();
			}

			@Override
			public void onSuccess(LocationRanksResponse result) {
				// Clears the ranking area before a new RankView is added.
				rankLayout.removeAllViews();
//				拿到创建人的信息
				if(result.UserName != null){
					showCreatePersonData(result);
				}
				if(result.Ladder != null){
					mRankView = new RankView(CheckinCActivity.this,App,API.APIRank.CHECKIN);
					mRankView.setData(result.Ladder);
					rankLayout.addView(mRankView.getView());
				}
				
				Log.i("oneone","checkintime===="+result.AwardTime);
				// With a null or empty AwardTime, a fallback subtitle is shown and tapping it
				// opens the ranking tip dialog.
				if(result.AwardTime !=null &&result.AwardTime.length()>0){
					rankbarView.setSubtitle(result.AwardTime);
				}else{
					rankbarView.setSubtitle("签到人数不足");
					rankbarView.setSubtitleListener(new rankBarSubListener());
				}
				// Visitors load only after the rank request succeeds, so the two requests run one
				// after the other, never in parallel.
				startAsyncJob(moreVisitorsJob);
			}

			@Override
			public void preExecute() {
			}

			@Override
			public LocationRanksResponse start() {
				// A cached response is reused unless it is null or unsuccessful, so tab switches
				// avoid refetching.
				if(father.rankResponse == null || father.rankResponse.Success == false){
					father.rankResponse = new LocationService(App).locationRank(father.location.Lid);
				}
				return father.rankResponse;
			}
		};

		startAsyncJob(rankJob);		
	
	}
	
	/**
	 * A single field job used for both the first visitor page and every "more" click.
	 */
	AsyncJob<LocationRanksResponse> moreVisitorsJob = new AsyncJob<LocationRanksResponse>(true) {

		@Override
		public void onError(LocationRanksResponse result) {
			Toast.makeText(CheckinCActivity.this, result.ErrMsg, 0).show();						
		}

		@Override
		public void onSuccess(LocationRanksResponse result) {
			rankView.setData(result.Ladder);
			// The visitor container is revealed only on page 1 and only if that page has entries.
			if(mPage == 1 && result.Ladder.size() > 0)
				mVisitorContainer.setVisibility(View.VISIBLE);
			// A full page of 50 moves mPage to 2 and shows "more"; a page of 37 hides the button
			// and leaves mPage unchanged.
			if(result.Ladder.size() < 50){
				mMore.setVisibility(View.GONE);
			}else{
				mPage ++;
				mMore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void preExecute() {
			
		}

		@Override
		public LocationRanksResponse start() {
			// mPage is read when the job runs, so each click asks for the page set by the previous
			// success.
			return mLocationService.locationVisitors(father.location.Lid, mPage, mPageSize);
		}
		
	};


	/**
	 * Opens the ranking-achievement tip when the fallback subtitle is tapped.
	 */
	class rankBarSubListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			AlertDialog alertDialog=new AlertDialog(CheckinCActivity.this,App);
			alertDialog.showTip(AlertDialog.Tips.LOCATION_RANK_ACHIEVEMENT, R.drawable.exclamation);
		}
		
	}

}
