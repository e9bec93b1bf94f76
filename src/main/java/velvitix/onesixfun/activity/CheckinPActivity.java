/*
 * Shows details of the parent group's current location: its value, check-in total and popularity,
 * the user's own property there, and rows for the other owners. showData loads a
 * LocationDetailsResponse and caches it in the parent's checkinPResponse, so a later load with a
 * successful cached response skips both the request and the loading dialog. onSuccess fills the
 * header through showBaseInfo, copies Cid into the shared location, and splits Properties between
 * showMyPropertyView and CheckinPListView rows. Tapping the content block opens PropertyActivity
 * for the current user and closes this screen.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.LocationDetailsResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.CheckinPListView;
import velvitix.onesixfun.view.OrangeBarView;

public class CheckinPActivity extends BaseActivity {
	private CheckinActivityGroup father;
	private TextView name,value,pValue,checkIns,poprate,time,growth,level,lname;
	private ImageView userPhoto;
	private ImageView checkinIcon;
	private LinearLayout propertys;
	private View pBackground,myProperty;
	private RelativeLayout pContentView,onrangeLayout1,onrangeLayout2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_checkinp);
		father = (CheckinActivityGroup)getParent();
		// The shared top bar is left with no right button here, such as the refresh button
		// CheckinDynamicActivtity installs; initView clears it again.
		father.topBar.setRightButton(0, null);
		initView();
		showData();
	}
	

	private void initView(){
		checkinIcon = (ImageView)findViewById(R.id.checkin_picon);
		value = (TextView)findViewById(R.id.location_value);
		checkIns = (TextView)findViewById(R.id.location_checkins);
		poprate = (TextView)findViewById(R.id.location_poprate);
		lname = (TextView)findViewById(R.id.location_Name);
		myProperty = findViewById(R.id.checkin_pmylayout);
		pBackground = findViewById(R.id.checkin_ppropertybackground);
		propertys = (LinearLayout)findViewById(R.id.checkin_pproperty);
		onrangeLayout2 = (RelativeLayout)findViewById(R.id.checkin_ponarangebar2);
		// This section bar is always added. The bar for the user's own property is built only in
		// showMyPropertyView.
		OrangeBarView orangeBarView2 = new OrangeBarView(App ,getApplicationContext());
		orangeBarView2.setTitle("其他房产");
		orangeBarView2.setIcon(R.drawable.tagline_properties);
		onrangeLayout2.addView(orangeBarView2.getView());
		pContentView = (RelativeLayout)findViewById(R.id.checkin_pcontent1);
		pContentView.setOnClickListener(new cListener());
		father.topBar.clearRightButton();
	}
	
	private void showBaseInfo(LocationDetailsResponse data){
	// A zero or null value skips setText and leaves the layout's default text. TotalCheckin is the
	// only field compared with null, so it is a reference type.
	if(data.CValue!= 0)value.setText(Utility.getStringOfMoney(data.CValue));
	if(data.TotalCheckin!= null)checkIns.setText(Utility.getStringOfMoney(data.TotalCheckin));
	if(data.PopRate!=0) poprate.setText(String.valueOf(Math.round(data.PopRate)));
	if(father.location.Name.length()!=0) lname.setText(father.location.Name);
}
	
	/**
	 * Unhides and fills the user's own property block. It runs once for each property whose UserId
	 * matches the user, and each run adds another section bar to onrangeLayout1.
	 */
	private void showMyPropertyView(String date, double growthd, long pvalue, int levelc){
		myProperty.setVisibility(View.VISIBLE);
		onrangeLayout1 = (RelativeLayout)findViewById(R.id.checkin_ponarangebar1);
		OrangeBarView orangeBarView1 = new OrangeBarView(App ,getApplicationContext());
		orangeBarView1.setTitle("我的房产");
		orangeBarView1.setIcon(R.drawable.tagline_property);
		onrangeLayout1.addView(orangeBarView1.getView());
		userPhoto = (ImageView) findViewById(R.id.checkin_pphoto);
		ImageService imageService = new ImageService(App);
		userPhoto.setTag(App.user.getUid()+"69_"+App.user.getPhoto());
		imageService.getUser69(App.user.getUid(), App.user.getPhoto(), (ImageView)userPhoto);
		name = (TextView)findViewById(R.id.property_name);
		name.setText(App.user.getName());
		pValue = (TextView)findViewById(R.id.property_buyprice);
		pValue.setText(Utility.getStringOfMoney(pvalue));
		time = (TextView)findViewById(R.id.property_buytime);
		time.setText(date);
		growth = (TextView)findViewById(R.id.property_growth);
		// Growth is printed as the raw double followed by a percent sign, e.g. 12.5 shows as
		// 12.5%.
		growth.setText(String.valueOf(growthd)+"%");
		level = (TextView)findViewById(R.id.property_level);
		level.setText(String.valueOf(levelc));
		
	}
	
	private void showData() {
		AsyncJob<LocationDetailsResponse> activitysJob = new AsyncJob<LocationDetailsResponse>(true) {			
			Dialog_Loading loading;
			@Override
			public void preExecute() {	
				// The dialog is always created so that onSuccess and onError can cancel it. It is
				// shown only when no successful response is cached.
				loading = new Dialog_Loading(CheckinPActivity.this,"获取数据中...");
				if(father.checkinPResponse == null || !father.checkinPResponse.Success){
					loading.show();
				}
			}
			@Override
			public LocationDetailsResponse start() {
				// This repeats the preExecute check. A cached successful response is returned as
				// is. A missing or failed one triggers a new locationDetails request, and its
				// result replaces the cache.
				if(father.checkinPResponse == null || !father.checkinPResponse.Success){
					LocationService sActivity = new LocationService(App);
					father.checkinPResponse = sActivity.locationDetails(father.location.Lid);
				}
				return father.checkinPResponse;
			}
			@Override
			public void onSuccess(LocationDetailsResponse response) {
				showBaseInfo(response);
				pBackground.setVisibility(View.VISIBLE);
				((CheckinActivityGroup)getParent()).location.Cid = response.Cid;
				// Cid is stored in the shared location before the icon name is built from it; e.g.
				// Cid 3 selects the drawable buildingicon3.
				father.location.Cid = response.Cid;
				checkinIcon.setImageResource(Utility.getResourceIdentifier(getApplicationContext()
						, ":drawable/buildingicon"+String.valueOf(father.location.Cid)));
				// count is the insert position among the other owners' rows only, while
				// propertysCount also includes the user's own property. Both are passed to each
				// row.
				int count = 0;
				final int propertysCount =  response.Properties.size() ;
				for(LocationDetailsResponse.LocationProperty temp : response.Properties){
					if(temp.UserId == App.user.getUid()){
						showMyPropertyView(temp.PDate,temp.Growth,temp.BuyPrice,temp.PropertyLevel);
					}
					else{
						CheckinPListView mClass = new CheckinPListView(App,CheckinPActivity.this);
						mClass.setData(temp,count,propertysCount);
						propertys.addView(mClass.getView(),count);	
						count ++ ;	
					}
				}
				loading.cancel();
			}
			@Override
			public void onError(LocationDetailsResponse response) {
				loading.cancel();
				Toast.makeText(CheckinPActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}
		};
		startAsyncJob(activitysJob);
	}
	
	/**
	 * Opens the property screen with a Friend built from the current user's own id and name. It
	 * then finishes this screen, so going back does not return here.
	 */
	class cListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			Friend temp = new Friend();
			temp.Fid = App.user.getUid();
			temp.Name = App.user.getName();
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend", temp);
			Intent intent = new Intent();
			intent.putExtras(bundle);									
			intent.setClass(CheckinPActivity.this, PropertyActivity.class);
			CheckinPActivity.this.startActivity(intent);
			CheckinPActivity.this.finish();
		}
		
	}
	
	
}
