/*
 * Shows the user's inventory as a list with two tabs, powerups and materials, each loaded from
 * ItemService through an AsyncJob that opens a loading dialog first and closes it when the job
 * ends. ItemMiddleView holds the tab buttons and three equip slots, and calls back into this
 * activity through OnItemMiddleListener. Tapping a row opens ItemEuipDialog, and the way it is
 * cancelled decides whether the item is used or sold. Each tab's list is cached once it loads;
 * both tabs share one ItemAdapter and swap its data.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import velvitix.onesixfun.adapter.ItemAdapter;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ItemCashoutResponse;
import velvitix.onesixfun.api.response.ItemRechargeResponse;
import velvitix.onesixfun.api.response.ItemSoldResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.ItemEuipDialog;
import velvitix.onesixfun.dialog.ItemUnEuipDialog;
import velvitix.onesixfun.dialog.ScratchCardDialog;
import velvitix.onesixfun.dialog.UserGuidDialog;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.AchievementAnimationView;
import velvitix.onesixfun.view.EmptyView;
import velvitix.onesixfun.view.ItemMiddleView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserUpgradeAnimationView;

public class ItemActivity extends BaseActivity implements
		ItemMiddleView.OnItemMiddleListener {

	// view
	private TopBarView m_view_topBar;
	private RelativeLayout m_layout_topbar;
	private RelativeLayout m_layout_middle;
	private ItemMiddleView m_view_middle;
	private UserUpgradeAnimationView mUpgradeAnimationView;
	private AchievementAnimationView mAnimationView;
	private RelativeLayout mAnimationContent;
	private RelativeLayout mUpgradeAnimationContent;

	private ListView listView;
	private EmptyView emptyView;

	// list
	private List<Item> mItems;
	/**
	 * Stays null until showMaterial returns a non-empty list, so a null value makes
	 * onMaterialListener fetch again.
	 */
	private List<Item> mMaterials;

	// other
	private ItemAdapter mAdapter;
	/**
	 * Swapped with listView by showTips: exactly one of the two is visible after each call.
	 */
	private RelativeLayout m_layout_tips;

	/**
	 * Both services are created in initView and used from the async jobs, so initView must run
	 * before any job starts.
	 */
	private ItemService mItemService;
	private UserService mUserService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_item);

		initView();
		// Runs after initView because the job's callbacks use mAdapter, listView and
		// m_layout_tips, which initView assigns.
		showPowerup();
	}

	private void initView() {

		ImageView imageView_coin = (ImageView) findViewById(R.id.item_image_coin);
		ImageView imageView_item = (ImageView) findViewById(R.id.item_image_item);

		m_layout_topbar = (RelativeLayout) findViewById(R.id.item_layout_topBar);
		m_view_topBar = new TopBarView(this);
		m_view_topBar.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.BACK);
						finish();
					}
				});
		m_view_topBar.setTitle("我的物品");
		m_view_topBar.setRightButton(R.drawable.topbar_shop, new RightListener());
		m_layout_topbar.addView(m_view_topBar);

		m_layout_middle = (RelativeLayout) findViewById(R.id.item_layout_middle);
		// The middle view gets the coin and item image views and this activity as its listener, so
		// tab and slot taps arrive at onPowerupListener, onMaterialListener and onImage1Listener
		// to onImage3Listener.
		m_view_middle = new ItemMiddleView(App, imageView_coin, imageView_item,
				this);
		m_layout_middle.addView(m_view_middle.getView());

		m_layout_tips = (RelativeLayout) findViewById(R.id.layout_tips);
		
		listView = (ListView) findViewById(R.id.item_listview);
		listView.setOnItemClickListener(lVClick);
		listView.setDividerHeight(0);

		// One adapter serves both tabs; setData replaces its contents instead of building a second
		// adapter.
		mAdapter = new ItemAdapter(App, this);

		mItemService = new ItemService(App);
		mUserService = new UserService(App);

		mAnimationView = new AchievementAnimationView(App, this);
		mAnimationContent = (RelativeLayout) findViewById(R.id.achievement_top);
		mAnimationContent.addView(mAnimationView.getView());

		mUpgradeAnimationContent = (RelativeLayout) findViewById(R.id.animationcontent);
		mUpgradeAnimationView = new UserUpgradeAnimationView(App, this);
		mUpgradeAnimationContent.addView(mUpgradeAnimationView.getView());
		
		// Starts in the powerup tab, matching the powerup fetch that onCreate starts next.
		m_view_middle.setPowerupState();
	}

	private void showPowerup() {
		AsyncJob<ListResponse<Item>> itemsJob = new AsyncJob<ListResponse<Item>>(
				true) {

			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemActivity.this, "获取物品中...");
				loading.show();
			}

			@Override
			public ListResponse<Item> start() {
				return mItemService.getPowerup();
			}

			@Override
			public void onError(ListResponse<Item> response) {
				loading.cancel();
				AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(ListResponse<Item> response) {
				loading.cancel();
				// The empty state needs both an empty server list and no equipped items, so a user
				// whose only items sit in slots still gets the list. In the empty case mItems
				// stays null, and the next powerup tab tap fetches again.
				if (response.List.size() == 0 && App.user.getEquip().size() == 0) {
					showTips(true);
				} else {
					mItems = response.List;
					mAdapter.setData(mItems);
					listView.setAdapter(mAdapter);
					showTips(false);
				}
				
				// When the guide check for this step is true, the guide dialog is shown and the
				// step is then stored as 1 through setUserGuid.
				if(App.userguid.getUserGuid(UserGuid.UserGuidStep.ENTER_ITEM))
				{
					UserGuidDialog mDialog = new UserGuidDialog(ItemActivity.this, App);
					mDialog.showUserGuid(UserGuid.UserGuidStep.ENTER_ITEM);
					App.userguid.setUserGuid(UserGuid.UserGuidStep.ENTER_ITEM, 1);
				}
			}

		};

		startAsyncJob(itemsJob);
	}

	private void showMaterial() {
		AsyncJob<ListResponse<Item>> itemsJob = new AsyncJob<ListResponse<Item>>(
				true) {

			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemActivity.this, "获取物品中...");
				loading.show();
			}

			@Override
			public ListResponse<Item> start() {
				return mItemService.getMaterial();
			}

			@Override
			public void onError(ListResponse<Item> response) {
				loading.cancel();
				AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(ListResponse<Item> response) {
				// Unlike the powerup tab, equipped items are not checked here: an empty material
				// list always shows the tips view and leaves mMaterials null.
				if (response.List.size() != 0) {
					mMaterials = response.List;
					mAdapter.setData(mMaterials);
					listView.setAdapter(mAdapter);
					showTips(false);
				} else {
					showTips(true);
				}

				// The loading dialog closes only after the view is updated, the reverse of the
				// order in showPowerup.
				loading.cancel();
			}

		};

		startAsyncJob(itemsJob);
	}

	/**
	 * When flag is true a new EmptyView is built on every call; removeAllViews first keeps
	 * repeated empty results from stacking several copies in the container.
	 */
	private void showTips(boolean flag) {
		if (flag) {
			m_layout_tips.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

			emptyView = new EmptyView(App, this);
			emptyView.setButton(new tipsButtonListener(), "去附近报道");
			emptyView.setText("您还没有物品，您可以在附近报道，就有几率掉落丰富的道具！");
			m_layout_tips.removeAllViews();
			m_layout_tips.addView(emptyView.getView());
		} else {
			listView.setVisibility(View.VISIBLE);
			m_layout_tips.setVisibility(View.GONE);

		}
	}

	/**
	 * Uses the cached powerup list when there is one and skips setAdapter, since the adapter was
	 * already attached when that list first loaded. The scroll back to the top is posted so it
	 * runs after the list has laid out the new data, and only when the list is not empty.
	 */
	public void onPowerupListener() {
		Sound.Play(App, Sound.Keys.CLICK);
		m_view_middle.setPowerupState();
		if (mItems != null) {
			listView.setVisibility(View.VISIBLE);
			m_layout_tips.setVisibility(View.GONE);
			mAdapter.setData(mItems);
			if(mItems.size() > 0)
			listView.post(new Runnable() { 
	                   @Override 
	                   public void run() { 
	                	   listView.setSelection(0); 
	                   } 
				}); 
		} else {
			showPowerup();
		}
	}

	public void onMaterialListener() {
		Sound.Play(App, Sound.Keys.CLICK);
		m_view_middle.setMaterialState();
		if (mMaterials != null) {
			listView.setVisibility(View.VISIBLE);
			m_layout_tips.setVisibility(View.GONE);
			// The posted Runnable runs later on the UI thread, so it takes effect after the
			// setData call below even though it is queued first.
			if(mMaterials.size() > 0)
			listView.post(new Runnable() { 
                   @Override 
                   public void run() { 
                	   listView.setSelection(0); 
                   } 
			}); 
			mAdapter.setData(mMaterials);
		} else
			showMaterial();
	}

	/**
	 * position is final because the cancel callback uses it later to update that adapter row after
	 * a sell or a use.
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Sound.Play(App, Sound.Keys.POPUP);
			final Item item = mAdapter.getLocationByIndex(position);
			final ItemEuipDialog euipDialog = new ItemEuipDialog(App, ItemActivity.this, item);
			euipDialog.show();
			euipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					// getIsUse is a Boolean with three states: null means the dialog closed
					// without a choice and nothing happens, true uses the item and false sells it.
					if(euipDialog.getIsUse() != null)
					{
						if(euipDialog.getIsUse())
							useItem(item, position);
						else
							sellItem(item, position);
					}
				}
			});
		}
	};

	// listener
	class tipsButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens NearbyActivity and finishes this screen, so going back does not return to the
			// empty inventory.
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			intent.setClass(ItemActivity.this, NearbyActivity.class);
			startActivity(intent);
			finish();
		}

	}

	class RightListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens ShopActivity and finishes this screen in the same way as the tips button.
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			intent.setClass(ItemActivity.this, ShopActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * The three checks on Act are separate ifs, so an item runs whichever branches its Act
	 * matches. Equipping is done on the client only and is refused with a toast when
	 * App.user.canEquip() returns false.
	 */
	private void useItem(final Item item, final int position) {
		if (item.Act == API.APIItemAction.RECHARGE.act) {
			useRecharge(item, position);
		}
		if (item.Act == API.APIItemAction.EQUIP.act) {
			if (App.user.canEquip()) {
				Sound.Play(App, Sound.Keys.EQUIP);
				useEquip(item, position);
			}
			else {
				Toast.makeText(ItemActivity.this, "最多只能同时装配3个物品", Toast.LENGTH_SHORT).show();
			}
		}
			
		if (item.Act == API.APIItemAction.CASHOUT.act) {
			final ScratchCardDialog scratchCardDialog = new ScratchCardDialog(item, this, App);
			scratchCardDialog.show();
			scratchCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cashout starts on every cancel of the scratch card, with the money and point
					// values read from the dialog at that moment.
					useCashout(item, scratchCardDialog.getMoney(), scratchCardDialog.getPoint(), position);
				}
			});
		}
	}
	
	private void sellItem(final Item item, final int position)
	{
		AsyncJob<ItemSoldResponse> itemsJob = new AsyncJob<ItemSoldResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemActivity.this, "出售中");
				loading.show();
			}

			@Override
			public ItemSoldResponse start() {
				return mItemService.sell(item.Iid);
			}

			@Override
			public void onError(ItemSoldResponse response) {
				loading.cancel();

				AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(ItemSoldResponse response) {
				loading.cancel();
				// ShowQty is lowered on the item object before UseItem(position) updates the
				// adapter row, and setCash then refreshes the cash shown in the middle view.
				item.ShowQty--;
				mAdapter.UseItem(position);
				m_view_middle.setCash();
			}
		};

		startAsyncJob(itemsJob);
		
	}
	
	/**
	 * Client-side only: the slot image is cleared, the item goes back into the adapter list, and
	 * the user model drops it from its equipped set.
	 */
	private void unequipItem(Item item)
	{
		m_view_middle.unEuipSlot(item);
		mAdapter.AddItem(item);
		App.user.unequip(item);
	}

	private void useRecharge(final Item item, final int position) {
		AsyncJob<ItemRechargeResponse> itemsJob = new AsyncJob<ItemRechargeResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemActivity.this, "");
				loading.show();
			}

			@Override
			public ItemRechargeResponse start() {
				return mItemService.recharge(item.Iid);
			}

			@Override
			public void onError(ItemRechargeResponse response) {
				loading.cancel();

				AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(ItemRechargeResponse response) {
				// On success the adapter row is updated, then the screen closes with result code
				// 1002 and the item's ItmNum under the extra "itemNum", so the caller gets the
				// recharge result in onActivityResult.
				loading.cancel();
				mAdapter.UseItem(position);
				
				Intent intent = new Intent();
				intent.putExtra("itemNum", item.ItmNum);
				setResult(1002, intent);
				finish();
			}
			
		};

		startAsyncJob(itemsJob);
	}

	private void useEquip(Item item, int position) {
		// The value returned by App.user.equip(item) is what the middle view places into a slot,
		// and the row is then updated through UseItem.
		m_view_middle.euipSlot(App.user.equip(item));
		mAdapter.UseItem(position);
	}

	private void useCashout(final Item item, final int cash, final int point, final int position) {
		AsyncJob<ItemCashoutResponse> itemsJob = new AsyncJob<ItemCashoutResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemActivity.this, "");
				loading.show();
			}

			@Override
			public ItemCashoutResponse start() {
				// Sends the cash and point values chosen in the scratch card dialog, which may be
				// lower than the item's own Cash and Point.
				return mItemService.cashout(item.Iid, cash, point);
			}

			@Override
			public void onError(ItemCashoutResponse response) {
				loading.cancel();

				AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(ItemCashoutResponse response) {
				loading.cancel();

				// When the response has Ding set, the upgrade animation plays with the text and
				// animation values from the server.
				if (response.Ding)
					mUpgradeAnimationView.playAnimation(response.DingText,
							response.DingAnimate);

				item.ShowQty--;
				mAdapter.UseItem(position);
			    m_view_middle.setCash();
			    // cashing out the full value unlocks achievement 2
			    if(!mUserService.isAchieved(2) && item.Cash == cash && item.Point == point)
			    {
			    	startAsyncJob(gainAchievementJob);
			    }
			}
			
		};

		startAsyncJob(itemsJob);
	}

	/**
	 * One job instance held in a field and started only from useCashout when achievement 2 is not
	 * yet achieved.
	 */
	private AsyncJob<BaseResponse> gainAchievementJob = new AsyncJob<BaseResponse>(
			true) {

		Dialog_Loading mLoading;

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(ItemActivity.this, "正在处理成就数据...");
			mLoading.show();
		}

		@Override
		public BaseResponse start() {
			return mUserService.achieve(2);
		}

		@Override
		public void onError(BaseResponse response) {
			mLoading.cancel();

			AlertDialog mDialog = new AlertDialog(ItemActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(BaseResponse response) {

			mLoading.cancel();

			// Reads achievement 2 back after the achieve call and plays the banner animation only
			// when its Success flag is set.
			Achievement achievement = mUserService.getSingleAchievement(2);
			if (achievement.Success)
				mAnimationView.playAnimation(achievement.AchId,
						achievement.Name);
		}
	};

	public void onImage1Listener() {
		Sound.Play(App, Sound.Keys.CLICK);
		// The slot image's tag holds the equipped Item, and a null tag means the slot is empty, so
		// a tip is shown instead of the unequip dialog.
		if(m_view_middle.getImage1().getTag() != null)
		{
			final Item item = (Item) m_view_middle.getImage1().getTag();
			final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(App, this, item);
			unEuipDialog.show();
			unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					// isUnEuip returns a Boolean that may be null, and the null check comes first
					// so that unboxing it cannot throw.
					if(unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip())
					{
						unequipItem(item);
					}
				}
			});
		}
		else
		{
			AlertDialog dialog = new AlertDialog(ItemActivity.this, App);
			dialog.showTip(AlertDialog.Tips.ITEMACTIVITY_ITEMGRIDTIP, 0);
		}
	}

	public void onImage2Listener() {
		Sound.Play(App, Sound.Keys.CLICK);
		// Same flow as onImage1Listener for the second equip slot.
		if(m_view_middle.getImage2().getTag() != null)
		{
			final Item item = (Item) m_view_middle.getImage2().getTag();
			final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(App, this, item);
			unEuipDialog.show();
			unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					if(unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip())
					{
						unequipItem(item);
					}
				}
			});
		}
		else
		{
			AlertDialog dialog = new AlertDialog(ItemActivity.this, App);
			dialog.showTip(AlertDialog.Tips.ITEMACTIVITY_ITEMGRIDTIP, 0);
		}
	}

	public void onImage3Listener() {
		Sound.Play(App, Sound.Keys.CLICK);
		// Same flow as onImage1Listener for the third equip slot.
		if(m_view_middle.getImage3().getTag() != null)
		{
			final Item item = (Item) m_view_middle.getImage3().getTag();
			final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(App, this, item);
			unEuipDialog.show();
			unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					if(unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip())
					{
						unequipItem(item);
					}
				}
			});
		}
		else
		{
			AlertDialog dialog = new AlertDialog(ItemActivity.this, App);
			dialog.showTip(AlertDialog.Tips.ITEMACTIVITY_ITEMGRIDTIP, 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the adapter's resources each time the activity stops.
		mAdapter.recycle();
	}
}
