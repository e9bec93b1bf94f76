/*
 * Shows a set of property slots one at a time, either for the signed-in user or for a friend
 * passed in the intent. onCreate picks the mode and starting slot, then an async job loads the
 * data: the user's own list, or the friend's properties, background and usable action items.
 * initData pads the list and initView builds the whole layout in code, then calls onResume to draw
 * the current slot. The list pList and the cursor pidx are shared by everything: the prev/next
 * buttons move pidx, and collect, act, fix, upgrade and sell each read or replace the entry at
 * pidx. Results from the upgrade and sell screens return through onActivityResult, which rewrites
 * that entry and refreshes the bars.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.FriendPropertyResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.PropertyAction;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.ActionSuccessDialog;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.UserGuidDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.AchievementAnimationView;
import velvitix.onesixfun.view.PropertyActionView;
import velvitix.onesixfun.view.PropertyBottomView;
import velvitix.onesixfun.view.PropertySlidingDrawer;
import velvitix.onesixfun.view.PropertyTopBarView;
import velvitix.onesixfun.view.PropertyView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPropertyBottomView;

/**
 * Receives callbacks from the bottom bars (own and friend versions) and from PropertyView, so all
 * user operations and slot changes come back here.
 */
public class PropertyActivity extends BaseActivity implements
		PropertyBottomView.MyPropertyOperationListener,
		UserPropertyBottomView.FriendPropertyOperationListener,
		PropertyView.PropertyChangeHandler {
	private RelativeLayout base;
	private RelativeLayout topbarWrapper;
	private RelativeLayout bottombarWrapper;
	private LinearLayout drawerWrapper;
	private RelativeLayout achievementWrapper;
	private ImageView cashCoin;

	private PropertyTopBarView topbarView;
	private TopBarView ftopbarView;
	private UserPropertyBottomView fbottombarView;
	private PropertyBottomView bottombarView;
	private PropertySlidingDrawer drawerView;
	private PropertyView propView;
	private AchievementAnimationView achievementView;

	/**
	 * In self mode this holds the real properties, then Pid 0 entries for empty slots, or a single
	 * trailing Pid -1 locked entry. In friend mode it holds only the friend's properties.
	 */
	private List<Property> pList;
	private List<Item> iList;

	private PropertyService pService;
	private ItemService iService;
	private FriendService fService;

	/**
	 * Guards onResume, which the system calls before the async load has created any view or filled
	 * pList.
	 */
	private boolean initialized = false;
	/**
	 * Chooses which pair of bar fields is built (topbarView/bottombarView or
	 * ftopbarView/fbottombarView); the other pair stays null.
	 */
	private boolean viewSelf;
	private Friend friend;
	/**
	 * The friend's background as text, or an empty string when the response carries 0.
	 */
	private String fbg;

	/**
	 * Index into pList of the slot on screen. It stays 0 unless newProp sets it.
	 */
	private int pidx = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pService = new PropertyService(App);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getBoolean("newProp")) {
				// Starts on the slot counted by getCProp, so a count of 3 gives pidx 2, the third
				// entry.
				pidx = App.user.getCProp() - 1;
				viewSelf = true;
			} else {
				friend = (Friend) bundle.getSerializable("friend");
				// A bundle without a friend extra falls back to showing the user's own properties.
				viewSelf = friend == null;
			}
		} else {
			viewSelf = true;
		}
		startInitJob();
	}

	private void startInitJob() {
		// The response type depends on the mode: ListResponse for self, FriendPropertyResponse for
		// a friend. onSuccess casts to match viewSelf.
		AsyncJob<? extends BaseResponse> initJob = new AsyncJob<BaseResponse>(
				true) {
			Dialog_Loading mLoading;

			@Override
			public void onError(BaseResponse response) {
				mLoading.cancel();
				AlertDialog mDialog = new AlertDialog(PropertyActivity.this,
						App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(BaseResponse response) {
				mLoading.cancel();
				if (viewSelf)
					initData(((ListResponse) response).List);
				else {
					// A background of 0 becomes "", and any other number becomes its decimal text;
					// 5 gives "5".
					fbg = ((FriendPropertyResponse) response).Background == 0 ? ""
							: ((FriendPropertyResponse) response).Background
									+ "";
					initData(((FriendPropertyResponse) response).Properties);
				}
				// initView must run after initData, because it ends by drawing pList.get(pidx)
				// through onResume.
				initView();
				if (viewSelf) {
					List<Property> list = (((ListResponse) response).List);
					// An empty property list disables both arrows, even though initData still adds
					// placeholder slots.
					if (list == null || list.size() == 0) {
						bottombarView.enableNext(false);
						bottombarView.enablePrev(false);
					}
				}
				if (viewSelf) {
					if (pService.hasSameProperty())
						startAsyncJob(gainAchievementJob);
					// The guide is shown once: the step is marked with 1 right after the dialog
					// opens.
					if (App.userguid
							.getUserGuid(UserGuid.UserGuidStep.ENTER_PROPERTY)) {
						UserGuidDialog mDialog = new UserGuidDialog(
								PropertyActivity.this, App);
						mDialog.showUserGuid(UserGuid.UserGuidStep.ENTER_PROPERTY);
						App.userguid.setUserGuid(
								UserGuid.UserGuidStep.ENTER_PROPERTY, 1);
					}
				}
			}

			@Override
			public void preExecute() {
				mLoading = new Dialog_Loading(PropertyActivity.this,
						"正在加载数据...");
				mLoading.show();
			}

			@Override
			public BaseResponse start() {
				if (viewSelf)
					return pService.getAll();
				else {
					// The services and the action item list are created on the worker, before the
					// friend request. This way iList is ready when initView fills the friend
					// bottom bar.
					fService = new FriendService(App);
					iService = new ItemService(App);
					iList = iService
							.getFilteredItems(API.APIItemAction.ACTION, null).List;
					return fService.property(friend.Fid);
				}
			}
		};
		startAsyncJob(initJob);
	}

	/**
	 * Copies the loaded list, then in self mode pads it against getMP. With MP 5 and 3 properties
	 * it adds 2 Pid 0 slots, giving 5. With MP 3 and 3 properties it adds one Pid -1 locked slot,
	 * giving 4. In friend mode the copy is left unchanged.
	 */
	private void initData(List<Property> list) {
		pList = new ArrayList<Property>();
		int mp = App.user.getMP();
		pList.addAll(list);
		if (mp - list.size() > 0 && viewSelf) {
			for (int i = 0; i < mp - list.size(); i++) {
				Property p = new Property();
				p.Pid = 0;
				pList.add(p);
			}
		} else {
			if (viewSelf) {
				Property p = new Property();
				p.Pid = -1;
				pList.add(p);
			}
		}
	}

	/**
	 * Builds the screen without XML. The order of the addView calls below sets the stacking, from
	 * back to front: property view, drawer, top bar, bottom bar, then the achievement view and
	 * coin in self mode.
	 */
	private void initView() {
		base = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		base.setLayoutParams(params);

		topbarWrapper = new RelativeLayout(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				Utility.scalePixel(this, 40));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topbarWrapper.setLayoutParams(params);
		if (viewSelf) {
			topbarView = new PropertyTopBarView(App,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Sound.Play(App, Sound.Keys.BACK);
							finish();
						}
					});
			topbarWrapper.addView(topbarView.getView());
			topbarView.playCashAnimation(App.user.getCash());
		} else {
			ftopbarView = new TopBarView(this);
			ftopbarView.setTitle(friend.Name + "的房产");
			ftopbarView.setLeftButton(R.drawable.topbar_back,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Sound.Play(App, Sound.Keys.BACK);
							finish();
						}
					});
			topbarWrapper.addView(ftopbarView);
		}

		bottombarWrapper = new RelativeLayout(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottombarWrapper.setLayoutParams(params);
		if (viewSelf) {
			bottombarView = new PropertyBottomView(this, App, this);
			bottombarWrapper.addView(bottombarView.getView());
		} else {
			fbottombarView = new UserPropertyBottomView(App, this, this);
			fbottombarView.setActionItemData(iList);
			bottombarWrapper.addView(fbottombarView.getView());
		}

		// pidx is only non-zero here when onCreate set it from newProp, so the previous arrow must
		// start enabled.
		if (pidx > 0)
			bottombarView.enablePrev(true);

		drawerWrapper = new LinearLayout(this);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		drawerWrapper.setLayoutParams(params);
		drawerWrapper.setFocusable(false);
		drawerWrapper.setClickable(true);
		// The drawer gets viewSelf so it can vary its panel for the owner or a visitor.
		drawerView = new PropertySlidingDrawer(this, App, this, viewSelf);
		drawerWrapper.addView(drawerView.getView());

		if (viewSelf) {
			achievementWrapper = new RelativeLayout(this);
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, Utility.scalePixel(
						  this, 180));
			achievementWrapper.setLayoutParams(params);
			achievementView = new AchievementAnimationView(App, this);
			achievementWrapper.addView(achievementView.getView());

			cashCoin = new ImageView(this);
			params = new RelativeLayout.LayoutParams(Utility.scalePixel(
					this, 35), Utility.scalePixel(this, 35));
			cashCoin.setLayoutParams(params);
		}

		// Own properties use the saved background setting; a friend's use fbg.
		if (viewSelf)
			propView = new PropertyView(this, App, this,
					App.setting.getPropertyBG());
		else
			propView = new PropertyView(this, App, this, fbg);

		base.addView(propView);
		base.addView(drawerWrapper);
		base.addView(topbarWrapper);
		base.addView(bottombarWrapper);

		if (viewSelf) {
			base.addView(achievementWrapper);
			base.addView(cashCoin);
		}

		setContentView(base);
		initialized = true;

		// Called directly because the system's onResume ran before initialized became true, so it
		// drew nothing.
		onResume();
	}

	/**
	 * Pushes the entry at pidx into the drawer and the bar. In self mode the bar label is
	 * "position / MP": pidx 1 with MP 5 gives "2 / 5", and the locked entry shows "5 / 5". In
	 * friend mode the bar only checks which items can be used on it.
	 */
	private void setProperty() {
		Property property = pList.get(pidx);
		drawerView.setValue(property);
		if (viewSelf) {
			if (pList.get(pidx).Pid == -1)
				bottombarView.setProperty(property,
						App.user.getMP() + " / " + App.user.getMP());
			else
				bottombarView.setProperty(property, (pidx + 1) + " / "
						+ App.user.getMP());
		} else
			fbottombarView.checkUseable(property);
	}

	/**
	 * True when any entry has Pid 0, meaning an empty slot still exists.
	 */
	private boolean hasEmptySlot() {
		for (Property p : pList)
			if (p.Pid == 0)
				return true;
		return false;
	}

	/**
	 * Loads the coin bitmap, then over 1500 ms moves it between the four coordinates in the
	 * cashcoin array, scales it to half and fades it to 0.1. When it ends, the bitmap is recycled
	 * and the image cleared, so each call loads a new bitmap.
	 */
	private void playCashAnimation() {
		cashCoin.setImageBitmap(Utility.getBitmapFromResource(this,
				R.drawable.coin));
		int[] cashcoinpos = getResources().getIntArray(R.array.cashcoin);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation transformation = new TranslateAnimation(
				cashcoinpos[0], cashcoinpos[1], cashcoinpos[2], cashcoinpos[3]);
		transformation.setDuration(1500);
		transformation.setRepeatCount(0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
		alphaAnimation.setDuration(1500);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f);
		scaleAnimation.setDuration(1500);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(transformation);
		animationSet.addAnimation(alphaAnimation);
		cashCoin.setAnimation(animationSet);
		animationSet.start();

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				((BitmapDrawable) cashCoin.getDrawable()).getBitmap().recycle();
				cashCoin.setImageDrawable(null);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * A single field shared by the initial load and the upgrade result. It posts achievement 301
	 * and, on success, plays the animation with the same id.
	 */
	private AsyncJob<BaseResponse> gainAchievementJob = new AsyncJob<BaseResponse>(
			true) {
		Dialog_Loading mLoading;

		@Override
		public void onError(BaseResponse response) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(PropertyActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(BaseResponse response) {
			mLoading.cancel();
			achievementView.playAnimation(301, "清一色");
		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(PropertyActivity.this, "正在处理成就数据...");
			mLoading.show();
		}

		@Override
		public BaseResponse start() {
			return new UserService(App).achieve(301);
		}
	};

	/**
	 * Disables the collect button for the request and re-enables it only on error. On success the
	 * returned Property replaces the slot, the label is rebuilt the same way as in setProperty,
	 * and the coin and cash animations play. The property view is redrawn only when Action is
	 * above 0.
	 */
	@Override
	public void collect() {
		AsyncJob<Property> collectRentJob = new AsyncJob<Property>(true) {
			@Override
			public void onError(Property p) {
				bottombarView.enableCollect(true);
				AlertDialog mDialog = new AlertDialog(PropertyActivity.this,
						App);
				mDialog.showError("提示", p.ErrMsg, 0);
			}

			@Override
			public void onSuccess(Property p) {
				pList.set(pidx, p);
				if (pList.get(pidx).Pid == -1)
					bottombarView.setProperty(pList.get(pidx), App.user.getMP()
							+ " / " + App.user.getMP());
				else
					bottombarView.setProperty(pList.get(pidx), (pidx + 1)
							+ " / " + App.user.getMP());
				playCashAnimation();
				if (p.Action > 0)
					propView.changeProperty(pList.get(pidx));
				topbarView.playCashAnimation(App.user.getCash());
			}

			@Override
			public void preExecute() {
				bottombarView.enableCollect(false);
			}

			@Override
			public Property start() {
				return pService.collect(pList.get(pidx).Pid);
			}
		};
		startAsyncJob(collectRentJob);
	}

	/**
	 * Sends the current entry to the upgrade screen. Request code 24 routes the result in
	 * onActivityResult.
	 */
	@Override
	public void upgrade() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("property", pList.get(pidx));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, UpgradePropertyActivity.class);
		startActivityForResult(intent, 24);
	}

	/**
	 * Sends the current entry to the sell screen. Request code 25 routes the result.
	 */
	@Override
	public void sell() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("property", pList.get(pidx));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, SellPropertyActivity.class);
		startActivityForResult(intent, 25);
	}

	/**
	 * Friend mode action: the worker sends the friend id, property id, message, item id and item
	 * stamina cost. On success the drawer closes, the entry records the action, the used item
	 * leaves the bar and the action animation plays. After that a success dialog opens, and
	 * closing it redraws the slot.
	 */
	@Override
	public void act(final String msg, final Item item) {
		AsyncJob<PropertyAction> actionJob = new AsyncJob<PropertyAction>(true) {
			Dialog_Loading mLoading;

			@Override
			public void onError(PropertyAction response) {
				mLoading.cancel();
				AlertDialog mDialog = new AlertDialog(PropertyActivity.this,
						App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void preExecute() {
				mLoading = new Dialog_Loading(PropertyActivity.this, "正在处理数据...");
				mLoading.show();
			}

			@Override
			public PropertyAction start() {
				return pService.act(friend.Fid, pList.get(pidx).Pid, msg,
						item.Iid, item.StaminaCost);
			}

			@Override
			public void onSuccess(PropertyAction response) {
				drawerView.openPanel(false);
				// Stamps the sync time in whole seconds since the epoch, cast to int.
				pList.get(pidx).SynTime = (int) (Calendar.getInstance()
						.getTimeInMillis() / 1000);
				pList.get(pidx).setAction(response);
				// Actions is kept on the entry so that next, prev and onResume can reapply it with
				// setAction when this slot is shown again.
				pList.get(pidx).Actions = response;
				fbottombarView.removeItem();
				mLoading.cancel();
				PropertyActionView action = new PropertyActionView(
						PropertyActivity.this, App,
						pList.get(pidx));
				propView.playAction(action, new PropertyActionView.PropertyActionListener() {
					@Override
					public void actionPlayed() {
						ActionSuccessDialog mDialog = new ActionSuccessDialog(
								PropertyActivity.this, App);
						mDialog.showActionSuccess(pList.get(pidx).Actions,
								item, friend.Name);
						mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								setProperty();
							}
						});
					}

					@Override
					public void actionFixed() {
					}
				});
			}
		};
		startAsyncJob(actionJob);
	}

	/**
	 * With end true the repair request is sent at once. Otherwise the drawer (and the own bar)
	 * enter repair mode, the drawer closes, and the property view's repair interaction calls
	 * actionFixed, which sends the request.
	 */
	@Override
	public void fix(boolean end) {
		if (end)
			fixProperty();
		else {
			drawerView.setRepair(true);
			if (viewSelf)
				bottombarView.setRepair(true);
			drawerView.openPanel(false);
			propView.fixAction(new PropertyActionView.PropertyActionListener() {
				@Override
				public void actionPlayed() {
				}

				@Override
				public void actionFixed() {
					fixProperty();
				}
			});
		}
	}

	/**
	 * On success it clears the action and resets LastCollectTime to the current time in seconds.
	 * It then redraws the slot, leaves repair mode in the drawer and bar, shows a tip and turns
	 * off the view's repair state.
	 */
	private void fixProperty() {
		AsyncJob<BaseResponse> repairActionJob = new AsyncJob<BaseResponse>(
				true) {
			Dialog_Loading mLoading;

			@Override
			public void onError(BaseResponse response) {
				mLoading.cancel();
				AlertDialog mDialog = new AlertDialog(PropertyActivity.this,
						App);
				mDialog.showError("提示", response.ErrMsg, 0);
			}

			@Override
			public void onSuccess(BaseResponse response) {
				mLoading.cancel();
				pList.get(pidx).clearAction();
				pList.get(pidx).LastCollectTime = Calendar.getInstance()
						.getTimeInMillis() / 1000;
				setProperty();
				drawerView.setRepair(false);
				if (viewSelf)
					bottombarView.setRepair(false);
				AlertDialog mDialog = new AlertDialog(PropertyActivity.this,
						App);
				mDialog.showTip(
						AlertDialog.Tips.PROPERTYACTIVITY_ACT_CLEARSUCCESS,
						R.drawable.exclamation);
				propView.setRepairState(false);
			}

			@Override
			public void preExecute() {
				mLoading = new Dialog_Loading(PropertyActivity.this,
						"正在处理数据....");
				mLoading.show();
			}

			@Override
			public BaseResponse start() {
				return pService.fix(pList.get(pidx).Pid);
			}
		};
		startAsyncJob(repairActionJob);
	}

	/**
	 * Ignored while the property view is animating, so pidx cannot move during a transition.
	 * Reaching the last index disables next: with 4 entries, moving to index 3 disables it. Saved
	 * Actions are reapplied before the view changes. The bar and drawer refresh later through
	 * postPropertyChange.
	 */
	@Override
	public void next(Button next, Button prev) {
		if (!propView.isAnimating()) {
			pidx++;
			if (pidx == pList.size() - 1) {
				next.setEnabled(false);
				next.setBackgroundResource(R.drawable.parrowr_over);
			}
			prev.setEnabled(true);
			prev.setBackgroundResource(R.drawable.parrowleft);
			if (pList.get(pidx).Actions != null)
				pList.get(pidx).setAction(pList.get(pidx).Actions);
			propView.changeProperty(pList.get(pidx));
		}
	}

	@Override
	public void prev(Button next, Button prev) {
		// Mirrors next: stepping to index 0 disables prev, and next is always enabled again.
		if (!propView.isAnimating()) {
			pidx--;
			if (pidx == 0) {
				prev.setEnabled(false);
				prev.setBackgroundResource(R.drawable.parrowl_over);
			}
			next.setEnabled(true);
			next.setBackgroundResource(R.drawable.parrowright);
			if (pList.get(pidx).Actions != null)
				pList.get(pidx).setAction(pList.get(pidx).Actions);
			propView.changeProperty(pList.get(pidx));
		}
	}

	@Override
	public void postPropertyChange() {
		setProperty();
	}

	/**
	 * Any RESULT_OK sets App.updateProperty, and the request-code checks below follow it. For code
	 * 23, an OK result stores the returned property at pidx. Any other result for 23 is passed up
	 * with setResult, and this activity closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			App.updateProperty = true;
			if (requestCode == 23) {
				if (resultCode == RESULT_OK) {
					Property property = (Property) data.getExtras()
							.getSerializable("property");
					pList.set(pidx, property);
					Sound.Play(App, Sound.Keys.BUILDING_UPGRADE);
					setProperty();
					bottombarView.setProperty(property,
							(pidx + 1) + " / " + App.user.getMP());
					// When the list length equals MP and no empty slot remains, a locked entry is
					// appended and next is enabled, matching what initData builds.
					if (pList.size() == App.user.getMP() && !hasEmptySlot()) {
						bottombarView.enableNext(true);
						Property locked = new Property();
						locked.Pid = -1;
						pList.add(locked);
					}
					topbarView.playCashAnimation(App.user.getCash());
				} else {
					setResult(resultCode);
					finish();
				}
			} else if (requestCode == 24) {// upgrade
				if (resultCode == RESULT_OK) {
					Property property = (Property) data.getExtras()
							.getSerializable("property");
					pList.set(pidx, property);
					setProperty();
					Sound.Play(App, Sound.Keys.BUILDING_UPGRADE);
					bottombarView.setProperty(property,
							(pidx + 1) + " / " + App.user.getMP());
					// An upgrade can complete a matching set, so the achievement check from the
					// initial load runs again here.
					if (pService.hasSameProperty())
						startAsyncJob(gainAchievementJob);
					topbarView.playCashAnimation(App.user.getCash());
				}
			} else if (requestCode == 25) {// sell
				if (resultCode == RESULT_OK) {
					// A sell result with extras replaces the slot with the returned property and
					// redraws it; data without extras changes only the cash display. With no data
					// the slot becomes an empty Pid 0 entry. If the list is then longer than MP,
					// the trailing locked entry is removed and next disabled: with MP 3, a list of
					// 4 goes back to 3.
					if (data != null) {
						if (data.getExtras() != null) {
							pList.set(pidx, (Property) data.getExtras()
									.getSerializable("property"));
							setProperty();
							propView.changeProperty(pList.get(pidx));
						}
					} else {
						Property property = new Property();
						property.Pid = 0;
						pList.set(pidx, property);
						Sound.Play(App, Sound.Keys.BUILDING_UPGRADE);
						setProperty();
						bottombarView.setProperty(property,
								(pidx + 1) + " / " + App.user.getMP());
						if (pList.size() > App.user.getMP()) {
							bottombarView.enableNext(false);
							pList.remove(pList.size() - 1);
						}
					}
					topbarView.playCashAnimation(App.user.getCash());
				}
			}
	}

	/**
	 * Does nothing until initialized. After that it redraws the background and the entry at pidx,
	 * reapplying any stored Actions first.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (initialized) {
			propView.setupBG();
			if (pList.size() > 0) {
				if (pList.get(pidx).Actions != null)
					pList.get(pidx).setAction(pList.get(pidx).Actions);
				propView.setProperty(pList.get(pidx));
			}
		}
	}

	/**
	 * propView is still null when the activity stops before the first load completes, hence the
	 * check before recycling its resources.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (propView != null)
			propView.recycle();
	}
}
