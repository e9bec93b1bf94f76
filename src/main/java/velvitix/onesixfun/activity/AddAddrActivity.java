/*
 * Lets the player create a new place on the map. It centres a map and a marker on the current
 * coordinates, fills in the city by reverse geocoding, and shows how many of three building
 * materials the player holds. The category and the extra details come back from two child screens
 * through onActivityResult, keyed by request codes 13 and 14, and are kept in fields. Confirm
 * checks category, materials, name and city in that order, then build() sends everything through
 * LocationService in an async job. On success the new place is cached on the app object and this
 * screen finishes with RESULT_OK.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.LocationBuildResponse;
import velvitix.onesixfun.app.Loc;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.MapMarkerItemizedoverlay;
import velvitix.onesixfun.view.TopBarView;

/**
 * Fields filled by the child screens stay null or zero until the player confirms there, and
 * build() sends whatever they hold at that moment.
 */
public class AddAddrActivity extends BaseMapActivity {
	private TextView category;
	private TextView textViewSolt1;
	private TextView textViewSolt2;
	private TextView textViewSolt3;

	private MapView map = null;
	private EditText editTextAddr;

	private String mName;
	private String mDesc;
	private String mAddr;
	private String mPhone;
	private String mCode;
	/**
	 * Category id from the category screen; a value below 1 means no category is chosen and blocks
	 * confirm.
	 */
	private int mCid;
	private EditText mCity;
	/**
	 * Set to true only by showMaterialText, and only when enough material entries come back.
	 */
	private boolean mMaterial;

	private MapController mapCon;
	private View layoutSort;
	private View layoutEditer;
	private Button buttonCofirm;
	private Button buttonCancel;
	private TopBarView topBarView;
	private RelativeLayout topBarlayout;
	private TextView tipTextView;
	private Location location;
	/**
	 * Material items from the last fetch, which build() sends with the request; build() is
	 * reachable only when mMaterial is true, and that needs this fetch to have succeeded.
	 */
	private ListResponse<Item> items;
	private ImageService imgService;

	private ImageView imageIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_addaddr);
		// initView must run before showMap, because showMap writes the geocoded city into mCity,
		// which initView looks up.
		initView();
		showMap();
		// Created last, because it is first used when a category comes back in onActivityResult.
		imgService = new ImageService(App);
	}

	private void initView() {
		map = (MapView) findViewById(R.id.map);
		textViewSolt1 = (TextView) findViewById(R.id.addaddr_textview_solt1);
		textViewSolt2 = (TextView) findViewById(R.id.addaddr_textview_solt2);
		textViewSolt3 = (TextView) findViewById(R.id.addaddr_textview_solt3);
		tipTextView = (TextView) findViewById(R.id.tiptext);
		editTextAddr = (EditText) findViewById(R.id.addr_edittext_name);

		buttonCancel = (Button) findViewById(R.id.cancel_button);
		mCity = (EditText) findViewById(R.id.addr_edittext_city);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				Utility.hideSoftKeyboard(getApplicationContext(),editTextAddr);
				finish();
			}
		});

		buttonCofirm = (Button) findViewById(R.id.comfirm_button);
		buttonCofirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// The checks run in this order and stop at the first failure, each showing its own
				// error dialog; build() starts only when all of them pass.
				if (mCid < 1) {
					new AlertDialog(AddAddrActivity.this, App).showError("选择分类", "请选择一个地点分类。",
							R.drawable.exclamation);
				} else if (!mMaterial) {
					new AlertDialog(AddAddrActivity.this, App).showError("材料不足", "你没有收集到足够的材料。",
							R.drawable.exclamation);
				} else if (editTextAddr.getText().toString().equals("")) {
					new AlertDialog(AddAddrActivity.this, App).showError("缺少名称", "请输入正确的地址名称。",
							R.drawable.exclamation);
				} else if (mCity.getText().length()==0) {
					new AlertDialog(AddAddrActivity.this, App).showError("缺少城市", "请输入正确的城市。",
							R.drawable.exclamation);
				} else {
					build();
				}
			}
		});

		layoutEditer = findViewById(R.id.addr_layout_info);
		layoutEditer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddAddrActivity.this, AddAddrInfoActivity.class);
				// Request code 13 is matched in onActivityResult, which reads the description,
				// street address, code and phone from the result.
				startActivityForResult(intent,13);
			}
		});

		layoutSort = findViewById(R.id.addaddr_layout_sort);
		layoutSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(AddAddrActivity.this, CategoriesActivity.class);
				// Request code 14 brings back the category id and its display name.
				startActivityForResult(intent,14);
			}
		});

		topBarlayout = (RelativeLayout) findViewById(R.id.layout_topBar);
		topBarView = new TopBarView(this);
		topBarView.setTitle("创建地点");
		topBarView.setLeftButton();
		topBarlayout.addView(topBarView);
		imageIcon = (ImageView) findViewById(R.id.addaddr_images_sort);
		category = (TextView) findViewById(R.id.category_name);
		// Empty Location that build() fills and caches on success.
		location = new Location();
		showMaterialText();
	}

	private void showMaterialText() {
		ItemService itemService = new ItemService(App);

		items = itemService.getAddAdrMaterial();

		// A failed fetch leaves mMaterial false, so confirm keeps rejecting with the
		// not-enough-materials error.
		if (items.Success) {
			// Only the number of returned entries is checked: three or more entries count as
			// enough, whatever their quantities.
			if (items.List.size() > 2) {
				mMaterial = true;
			}
			for (Item item : items.List) {
				// Each of the three item numbers maps to one slot label showing quantity over one,
				// e.g. 2/1; any other item number is ignored.
				if (item.ItmNum == 40001) {
					textViewSolt1.setText(item.Qty+"/1");
				} else if (item.ItmNum == 40002) {
					textViewSolt2.setText(item.Qty+"/1");
				} else if (item.ItmNum == 40003) {
					textViewSolt3.setText(item.Qty+"/1");
				}
			}
		} else {
			Toast.makeText(this, "获取物品失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void showMap() {

		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> listaddr = null;
		try {
			// Asks for one address at the current coordinates; if the lookup throws IOException or
			// finds nothing, the city field stays empty for the player to type in.
			listaddr = gc.getFromLocation(Loc.getLat(), Loc.getLng(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (listaddr != null && listaddr.size() > 0) {
			mCity.setText(listaddr.get(0).getLocality());
		}

		map.setTraffic(true);
		map.setSatellite(false);
		map.setStreetView(true);
		map.setBuiltInZoomControls(false); // 隐藏缩放控件
		// Coordinates are scaled to whole millionths of a degree, e.g. latitude 39.9 becomes
		// 39900000.
		GeoPoint geoBeijing = new GeoPoint((int) (Loc.getLat() * 1e6),
				(int) (Loc.getLng() * 1e6));

		mapCon = map.getController();
		mapCon.setCenter(geoBeijing);
		mapCon.setZoom(16);

		Drawable marker = getResources().getDrawable(R.drawable.mappoint);
		// A drawable has empty bounds until they are set, so the marker is sized to its intrinsic
		// width and height.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		MapMarkerItemizedoverlay itemizedoverlay = new MapMarkerItemizedoverlay(
				marker);
		// One marker, placed on the same point as the map centre.
		OverlayItem overlayitem = new OverlayItem(geoBeijing, "", "");
		itemizedoverlay.addOverlay(overlayitem);
		map.getOverlays().add(itemizedoverlay);
	}

	private void build() {

		// preExecute shows the loading dialog, start() reads the name and sends the request, and
		// onSuccess and onError each close the dialog.
		AsyncJob<LocationBuildResponse> buildJob = new AsyncJob<LocationBuildResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public void onError(LocationBuildResponse result) {
				loading.cancel();
				Toast.makeText(AddAddrActivity.this, result.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(LocationBuildResponse result) {
				loading.cancel();
				// The cached place takes the player's manual coordinates from App.user rather than
				// the map centre from Loc, with distance 0.
				location.Address = mAddr;
				location.Cid = mCid;
				location.Code = result.Code;
				location.Distance = 0;
				location.Lat = App.user.getManualLat();
				location.Lid = result.Lid;
				location.Lng = App.user.getManualLng();
				location.Name = mName;
				location.RequiredCheckin = result.RequireCheckin;
				location.Status = 10;
				App.setCachedLocation(location);
				// RESULT_OK tells the calling screen that a place was created; the place itself is
				// reached through the app's cached location.
				setResult(Activity.RESULT_OK);
				finish();
				
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(AddAddrActivity.this, "创建中...");
				loading.show();
			}

			@Override
			public LocationBuildResponse start() {
				// The name is trimmed and stored here so that onSuccess can copy it into the
				// cached Location.
				mName = editTextAddr.getText().toString().trim();
				return new LocationService(App).build(mName, mDesc, mAddr,
						mPhone, mCode, mCid,items.List);
			}
		};

		startAsyncJob(buildJob);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result other than RESULT_OK for either code changes nothing, so earlier choices stay.
		if (requestCode == 13&& resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			mDesc = bundle.getString("desc");
			mAddr = bundle.getString("addr");
			mCode = bundle.getString("code");
			mPhone = bundle.getString("phone");
		} else if (requestCode == 14&& resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			mCid = bundle.getInt("cid");
			category.setText(bundle.getString("name"));
			// The view is tagged with the same key passed to getLocationCategory, built from the
			// category id, e.g. id 5 gives buildingicon5.
			imageIcon.setTag("buildingicon" + String.valueOf(mCid));
			imgService.getLocationCategory(
					"buildingicon" + String.valueOf(mCid), imageIcon);
			// Hides the tip once a category has been picked.
			tipTextView.setVisibility(View.GONE);
		}
	}
}
