/*
 * Runs the screen that puts one of the user's items up for trade: choosing an item, a quantity, a
 * price and a listing time of 12, 24 or 48, and paying a fee taken from that price. Tapping the
 * empty item area loads the item list once through ItemService, then opens
 * TradeSelectItemActivity. The list comes back through onActivityResult, and refreshData fills the
 * form from the entry whose Iid is -1. The price box, the duration buttons and the text watcher
 * all feed the shared shouxufei field. The confirm button checks the item, the cash and the price
 * before addNewAuction sends the sale through TradeService.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.api.response.AuctionResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.TradeService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

public class AddTradeActivity extends BaseActivity {
	private TextView mItemName;
	private TextView mItemlevel;
	private TextView item_qty;
	private ImageView icon;
	private EditText mMoneyEdit;

	private Button auction_incButton;		//增加
	private Button auction_decButton;		//减少
	private Button priceButton;				//定价钮

	private RadioGroup radioGroup;
	private RadioButton radio12;
	private RadioButton radio24;
	private TextView dPrice;

	private TextView auctionQty;		//交易数量
	private RelativeLayout container1;

	private Button comfirmButton;

	private TextView textInfo;

	private ItemService mItemService;
	private ImageService mService;
	/**
	 * Item list that goes to the picker and comes back from it. It is empty until the first load,
	 * and the entry with Iid -1 marks the chosen item.
	 */
	private List<Item> mItems;

	/**
	 * True only after refreshData has found a marked item; the confirm button refuses to sell
	 * while it is false.
	 */
	private boolean hasItem = false;
	/**
	 * Id sent to TradeService.sell. setData takes it from App.getCachedItemid(), not from the
	 * chosen Item.
	 */
	private int mIid = 0;
	/**
	 * Owned quantity of the chosen item; incListener never raises the trade count above it.
	 */
	private int mQty = 0;
	/**
	 * Listing duration: 12, 24 or 48. It stays 0 until an item is chosen, and the watcher treats 0
	 * like 48 (10% fee).
	 */
	private int mDuration = 0;
	/**
	 * Fee in whole units, cut down by the int cast, e.g. price 39 at 2.5% gives 0.975, which
	 * becomes 0.
	 */
	private int shouxufei = 0;
	/**
	 * Chosen item's Value; a lower asking price triggers a warning before the sale.
	 */
	private int realPrice=0;

	/**
	 * True while the price box is open for typing; priceListener flips it on each tap.
	 */
	private boolean isPrice = false;

	private RelativeLayout clickRelativeLayout;
	private TextView itemDetail;
	private RelativeLayout itemRelativeLayout;
	private TextView itemQtyLayout;

	private RelativeLayout layoutTopbar;		//顶部栏
	private TopBarView topBarView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_addauction);

		/********************** 创建服务 **********************/
		this.mItemService = new ItemService(this.App);
		this.mService = new ImageService(this.App);
		this.mItems = new ArrayList<Item>();
		/********************** 初始化组件 **********************/
		this.initView();
	}

	public void initView() {
		//顶部栏
		layoutTopbar = (RelativeLayout)findViewById(R.id.addauction_topbar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back,new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		topBarView.setTitle("添加新交易");
		layoutTopbar.addView(topBarView);

		this.icon = (ImageView)findViewById(R.id.addauction_icon);
		this.comfirmButton = (Button)findViewById(R.id.auction_submit);
		this.comfirmButton.setOnClickListener(new comfirmListener());
		this.mItemName = (TextView)findViewById(R.id.auction_name);
		this.mItemlevel = (TextView)findViewById(R.id.auction_lev);
		this.container1 = (RelativeLayout)findViewById(R.id.addauction_layout1_1);
		this.auctionQty = (TextView)findViewById(R.id.addauction_qty);
		this.itemQtyLayout = (TextView)findViewById(R.id.addacution_itemqty);
		this.auction_incButton = (Button)findViewById(R.id.addauction_item_inc);
		this.auction_incButton.setOnClickListener(new incListener());
		this.auction_decButton = (Button)findViewById(R.id.addauction_item_dec);
		this.auction_decButton.setOnClickListener(new decListener());
		this.item_qty = (TextView)findViewById(R.id.addacution_item_count);
		this.priceButton = (Button)findViewById(R.id.addauction_ding);
		this.priceButton.setOnClickListener(new priceListener());
		// Starts disabled with TYPE_NULL, so no keyboard opens until priceListener enables it.
		this.mMoneyEdit = (EditText)findViewById(android.R.id.edit);
		this.mMoneyEdit.addTextChangedListener(watcher);
		this.mMoneyEdit.setEnabled(false);
		this.mMoneyEdit.setInputType(InputType.TYPE_NULL);
		this.radioGroup = (RadioGroup)findViewById(R.id.addauction_dgroup);
		this.radio12 = (RadioButton)findViewById(R.id.addauction_d12);
		this.radio24 = (RadioButton)findViewById(R.id.addauction_d24);
		this.radioGroup.setOnCheckedChangeListener(radioGroupListener);
		this.dPrice = (TextView)findViewById(R.id.addauction_finalprice);
		this.clickRelativeLayout = (RelativeLayout)findViewById(R.id.addauction_click);
		this.clickRelativeLayout.setOnClickListener(new chooseItemListener());
		this.itemDetail = (TextView)findViewById(R.id.auction_item_detail);
		this.itemRelativeLayout = (RelativeLayout)findViewById(R.id.addauction_layout1);
		this.itemRelativeLayout.setOnClickListener(new chooseItemListener());
		this.textInfo = (TextView)findViewById(R.id.text_info);
	}

	/**
	 * Fetches all items on a background thread behind a loading dialog, then opens the picker.
	 */
	private BaseActivity.AsyncJob<ListResponse<Item>> initItemJob = new AsyncJob<ListResponse<Item>>(true) {
		Dialog_Loading mLoading;
		@Override
		public ListResponse<Item> start() {
			return mItemService.getAll();
		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(AddTradeActivity.this, "正在加载物品列表...");
			mLoading.show();
		}

		@Override
		public void onSuccess(ListResponse<Item> response) {
			// mItems is replaced only on a successful response; otherwise the old list is kept.
			if(response.Success){
				mItems = response.List;
			}
			mLoading.cancel();

			// Opens the picker even if the loaded list is empty.
			selectItem();
		}

		@Override
		public void onError(ListResponse<Item> response) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(AddTradeActivity.this,App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}
	};

	private void selectItem(){
		Intent intent = new Intent();
		intent.putExtra("items", (Serializable)mItems);
		intent.setClass(AddTradeActivity.this, TradeSelectItemActivity.class);
		// Request code 28 must match the check in onActivityResult.
		startActivityForResult(intent, 28);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker, a missing Intent or any other request leaves the form as it is.
		if(requestCode==28&&data!=null&&resultCode==RESULT_OK){
			Serializable seri = data.getSerializableExtra("item");
			if(seri!=null){
				// Replacing mItems means later taps on the item area reopen the picker with this
				// list, without loading again.
				mItems = (List<Item>) seri;
				refreshData();
			}
		}
	}

	class comfirmListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Sound.Play(App, Sound.Keys.CLICK);

			// Checks run in this order: an item is chosen, the fee is within App.user's cash, then
			// the price against realPrice.
			if(hasItem){
				if(shouxufei>App.user.getCash()){
					new AlertDialog(AddTradeActivity.this,App).showError("提示", "现金不足扣除手续费", 0);
				}else{
					// Example: realPrice 500 and price 300 ask for confirmation first; a price of
					// 500 or more sells at once.
					if(Integer.parseInt(mMoneyEdit.getText().toString())<realPrice){
						final ConfirmDialog deleteDialog = new ConfirmDialog(AddTradeActivity.this, App);
						deleteDialog.showMessage("提示？", "定价小于物品原来的价格，点击确定将其交易");
						deleteDialog.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {

								// The sale goes ahead only if the dialog closes with getSuccess()
								// true; any other close drops it.
								if(deleteDialog.getSuccess()){
									addNewAuction();
								}
							}
						});
					}else{
						addNewAuction();
					}
				}
			}else{
				new AlertDialog(AddTradeActivity.this,App).showError("提示", "请选择交易物品", 0);
			}
		}
	}

	class chooseItemListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			Sound.Play(App, Sound.Keys.CLICK);

			// The item list is fetched only while mItems is empty; after that the picker opens
			// straight away.
			if(mItems.size()!=0){
				selectItem();
			}else{
				startAsyncJob(initItemJob);
			}

		}
	}

	class incListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);

			int tempQty = Integer.parseInt(item_qty.getText().toString());
			// The count is capped at the smaller of the owned quantity and 10, e.g. with mQty 3 it
			// stops at 3 and with mQty 20 at 10.
			if(tempQty<mQty&&tempQty<10){
				tempQty++;
				// Both the counter and the summary quantity are set; addNewAuction reads the
				// summary one.
				item_qty.setText(""+tempQty);
				auctionQty.setText(""+tempQty);
			}
		}
	}

	class decListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Sound.Play(App, Sound.Keys.CLICK);

			int tempQty = Integer.parseInt(item_qty.getText().toString());
			// The count never drops below 1.
			if(tempQty>1){
				tempQty--;
				item_qty.setText(""+tempQty);
				auctionQty.setText(""+tempQty);
			}
		}

	}

	class priceListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Sound.Play(App, Sound.Keys.CLICK);

			// The first tap opens the price box with a number keyboard; the next tap closes it and
			// restores TYPE_NULL.
			if(!isPrice){
				mMoneyEdit.setEnabled(true);
				mMoneyEdit.requestFocus();
				mMoneyEdit.selectAll();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null){
					imm.showSoftInput(mMoneyEdit, 0);
				}
				isPrice = true;
				priceButton.setText("确定");
				mMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null){
					imm.hideSoftInputFromWindow(mMoneyEdit.getWindowToken(), 0);
				}
				// An empty box becomes "0" so later parseInt calls on this text have a number.
				if(mMoneyEdit.getText().toString().length()==0){
					mMoneyEdit.setText("0");
				}
				isPrice = false;
				priceButton.setText("定价");
				mMoneyEdit.setEnabled(false);
				mMoneyEdit.setInputType(InputType.TYPE_NULL);
			}
		}

	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Setting "0" here fires the watcher again with "0", and that pass computes a fee of
			// 0.
			if(mMoneyEdit.getText().toString().length()==0){
				mMoneyEdit.setText("0");
			}else{
				// Example: a price of 1000 gives a fee of 25 at 12, 50 at 24 and 100 otherwise.
				if(mDuration==12){
					shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.025);
				}else if(mDuration==24){
					shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.05);
				}else{
					shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.1);
				}
				dPrice.setText(""+shouxufei);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Changing the duration recomputes the fee from the current price text, with the same
			// rates as the watcher.
			if(checkedId==radio12.getId()){
				mDuration = 12;
				textInfo.setText("交易所将收取保管费（售价2.5%）");
				shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.025);
				dPrice.setText(""+shouxufei);
			}else if(checkedId==radio24.getId()){
				mDuration = 24;
				textInfo.setText("交易所将收取保管费（售价5%）");
				shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.05);
				dPrice.setText(""+shouxufei);
			}else{
				mDuration = 48;
				textInfo.setText("交易所将收取保管费（售价10%）");
				shouxufei = (int)(Integer.parseInt(mMoneyEdit.getText().toString())*0.1);
				dPrice.setText(""+shouxufei);
			}
		}
	};



	private void addNewAuction(){
		//AsyncJob
		BaseActivity.AsyncJob<AuctionResponse> newsJob = new AsyncJob<AuctionResponse>(true) {
			@Override
			public void preExecute() {
			}

			@Override
			public AuctionResponse start() {
				TradeService service = new TradeService(App);
				// Quantity and price are read from the views when the background job runs,
				// together with the current duration and fee.
				AuctionResponse response =  service.sell(mIid, Integer.parseInt(auctionQty.getText().toString()), Integer.parseInt(mMoneyEdit.getText().toString()), mDuration, shouxufei);
				return response;
			}

			@Override
			public void onSuccess(AuctionResponse response) {
				Toast.makeText(AddTradeActivity.this, "交易成功",Toast.LENGTH_LONG).show();
				// Result code 1012 tells the calling screen that a trade was added.
				setResult(1012);
				finish();
			}

			@Override
			public void onError(AuctionResponse response) {
				// On failure the screen stays open, so the user can change the form and submit
				// again.
				Toast.makeText(AddTradeActivity.this, response.ErrMsg,Toast.LENGTH_LONG).show();
			}
		};
		startAsyncJob(newsJob);
	}


	private void refreshData(){
		hasItem = false;
		// Every entry with Iid -1 is passed to setData, so the last one in the list sets the form.
		for(Item item : mItems){
			if(item.Iid==-1){
				hasItem = true;
				setData(item);
			}
		}
		if(!hasItem){
			initData();
		}
	}

	private void setData(final Item item){
		icon.setTag("item"+item.ItmNum);
		mService.getItemIcon("item"+item.ItmNum,icon);
		// The sell id comes from the App cache, so it must already hold the picked item's id.
		mIid = App.getCachedItemid();
		mQty = item.ShowQty;
		this.mItemName.setText(""+item.Name);
		this.mItemlevel.setText("Lvl:"+item.RqrLvl);
		this.container1.setVisibility(View.VISIBLE);
		this.auctionQty.setVisibility(View.VISIBLE);
		// Duration is reset to 12 on each selection, with its radio button.
		this.radio12.setChecked(true);
		this.mDuration = 12;
		this.itemQtyLayout.setText(""+item.ShowQty);
		this.auctionQty.setText("1");
		this.item_qty.setText("1");
		mMoneyEdit.setEnabled(false);
		mMoneyEdit.setInputType(InputType.TYPE_NULL);
		// This clears any fee set by that listener, so the fee stays 0 until the price text or the
		// duration changes again.
		shouxufei = 0;
		this.clickRelativeLayout.setVisibility(View.GONE);
		this.itemRelativeLayout.setVisibility(View.VISIBLE);
		this.itemDetail.setText(""+item.Desc);

		// Kept only for the lower-price warning in comfirmListener.
		realPrice=item.Value;
	}

	private void initData(){
		// Puts the form back to its empty state and shows the tap-to-choose area in place of the
		// item panel.
		this.item_qty.setText("0");
		this.itemQtyLayout.setText("0");
		this.radio12.setChecked(true);
		mMoneyEdit.setText("0");
		mMoneyEdit.setEnabled(false);
		mMoneyEdit.setInputType(InputType.TYPE_NULL);
		shouxufei = 0;
		textInfo.setText("交易所将收取保管费（售价2.5%）");
		this.clickRelativeLayout.setVisibility(View.VISIBLE);
		this.itemRelativeLayout.setVisibility(View.GONE);
	}

	@Override
    public void onResume() {
        super.onResume();

    }

	@Override
	protected void onStop() {
		super.onStop();

		// The icon view is passed to Utility.recycle each time the screen stops.
		if(icon!=null){
			Utility.recycle(icon);
		}
	}

}
