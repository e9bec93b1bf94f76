/*
 * Runs a three-slot equipment bar with a cash counter and powerup/material tabs. Each slot
 * ImageView's tag holds the Item it shows, and a null tag marks it empty. prepareImages fills
 * slots from the user's equipped items, euipSlot takes the first empty slot and flies an item
 * image into it, and unEuipSlot empties the slot holding a given item. Clicks on slots and tabs go
 * to OnItemMiddleListener, while setCash rolls the cash display and, after the first call, flies
 * the coin image. The item and coin ImageViews come from the caller, not from the inflated layout.
 */
package velvitix.onesixfun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

public class ItemMiddleView extends BaseView {

	private View mContent;
	private View buttonPowerup;
	private View buttonMaterial;
	private ImageView m_imageView_image1;
	private ImageView m_imageView_image2;
	private ImageView m_imageView_image3;
	private ImageView m_imageView_item;
	private ImageView m_imageView_coin;
	/**
	 * The item flight now running, or null; the end listener compares against it so that
	 * superseded flights are ignored.
	 */
	private Animation mItemAnimation;
	/**
	 * Drawable and slot of that flight, kept so that a superseded flight can still fill its slot.
	 */
	private int mItemRes;
	private int mItemSlot;
	private TextView m_textView_cash;
	private RollNumberAnimator cashAnimation;
	private OnItemMiddleListener mListener;
	private APP mApp;
	private final LayoutInflater mInflater;

	/**
	 * True only until initView's first setCash, so the initial cash display plays no coin flight.
	 */
	private Boolean mIsfrist = true;

	public ItemMiddleView(APP app, ImageView coin, ImageView item,
			OnItemMiddleListener listener) {
		super(app);
		mApp = app;
		mInflater = LayoutInflater.from(app);
		mListener = listener;
		m_imageView_coin = coin;
		m_imageView_item = item;
		m_imageView_item.bringToFront();
		initView();
		prepareImages();
	}

	@Override
	public View getView() {
		return mContent == null ? null : mContent;
	}

	@Override
	public void initView() {
		mContent = mInflater.inflate(R.layout.view_itemslot, null);
		m_imageView_image1 = (ImageView) mContent
				.findViewById(R.id.item_ImageView01);
		m_imageView_image1.bringToFront();
		m_imageView_image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onImage1Listener();
			}
		});
		m_imageView_image2 = (ImageView) mContent
				.findViewById(R.id.item_ImageView02);
		m_imageView_image2.bringToFront();
		m_imageView_image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onImage2Listener();
			}
		});
		m_imageView_image3 = (ImageView) mContent
				.findViewById(R.id.item_ImageView03);
		m_imageView_image3.bringToFront();
		m_imageView_image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onImage3Listener();
			}
		});
		buttonMaterial = (View) mContent.findViewById(R.id.button_material);
		buttonPowerup = (View) mContent.findViewById(R.id.button_powerup);
		buttonPowerup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onPowerupListener();
			}
		});
		buttonMaterial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onMaterialListener();
			}
		});
		m_textView_cash = (TextView) mContent
				.findViewById(R.id.item_textview_cash);
		// Runs while mIsfrist is still true, so creating the view shows the cash without a coin
		// flight.
		setCash();

		mIsfrist = false;

		prepareImages();
	}

	/**
	 * Fills slots 1 to 3 in the order getEquip returns items; items past the third are ignored.
	 * The drawable name is "item" plus ItmNum, so ItmNum 7 resolves ":drawable/item7".
	 */
	private void prepareImages() {
		int count = 1;
		for (Item item : mApp.user.getEquip()) {
			if (count == 1) {
				m_imageView_image1.setImageResource(Utility
						.getResourceIdentifier(mApp, ":drawable/item"
								+ String.valueOf(item.ItmNum)));
				m_imageView_image1.setTag(item);
				count += 1;
			} else if (count == 2) {
				m_imageView_image2.setImageResource(Utility
						.getResourceIdentifier(mApp, ":drawable/item"
								+ String.valueOf(item.ItmNum)));
				m_imageView_image2.setTag(item);
				count += 1;
			} else if (count == 3) {
				m_imageView_image3.setImageResource(Utility
						.getResourceIdentifier(mApp, ":drawable/item"
								+ String.valueOf(item.ItmNum)));
				m_imageView_image3.setTag(item);
				count += 1;
			}
		}
	}

	/**
	 * Checks slots 1, 2, then 3 and takes the first with a null tag; with all three full nothing
	 * happens. The tag is set at once, so a second call during the flight picks the next slot,
	 * while the image shows only when the flight ends.
	 */
	public void euipSlot(Item item) {
		if (m_imageView_image1.getTag() == null) {
			int res = Utility.getResourceIdentifier(mApp, ":drawable/item"
					+ String.valueOf(item.ItmNum));
			animateItem(res, 1);
			m_imageView_image1.setTag(item);
		} else if (m_imageView_image2.getTag() == null) {
			int res = Utility.getResourceIdentifier(mApp, ":drawable/item"
					+ String.valueOf(item.ItmNum));
			animateItem(res, 2);
			m_imageView_image2.setTag(item);
		} else if (m_imageView_image3.getTag() == null) {
			int res = Utility.getResourceIdentifier(mApp, ":drawable/item"
					+ String.valueOf(item.ItmNum));
			animateItem(res, 3);
			m_imageView_image3.setTag(item);
		}
	}

	/**
	 * Clears the first slot whose tag equals the item by Item.equals; an item held in no slot
	 * changes nothing.
	 */
	public void unEuipSlot(Item item) {
		if (m_imageView_image1.getTag() != null
				&& m_imageView_image1.getTag().equals(item)) {
			m_imageView_image1.setImageDrawable(null);
			m_imageView_image1.setTag(null);
		} else if (m_imageView_image2.getTag() != null
				&& m_imageView_image2.getTag().equals(item)) {
			m_imageView_image2.setImageDrawable(null);
			m_imageView_image2.setTag(null);
		} else if (m_imageView_image3.getTag() != null
				&& m_imageView_image3.getTag().equals(item)) {
			m_imageView_image3.setImageDrawable(null);
			m_imageView_image3.setTag(null);
		}
	}

	public ImageView getImage1() {
		return m_imageView_image1;
	}

	public ImageView getImage2() {
		return m_imageView_image2;
	}

	public ImageView getImage3() {
		return m_imageView_image3;
	}

	/**
	 * Makes a new RollNumberAnimator on each call and rolls the text to the user's current cash.
	 */
	public void setCash() {
		cashAnimation = new RollNumberAnimator(m_textView_cash, true, false);
		cashAnimation.roll(mApp.user.getCash(),
				String.valueOf(mApp.user.getCash()));

		if (!mIsfrist) {
			animateCoin();
		}
	}

	/**
	 * The chosen tab gets the "down" background and the other the normal one; setMaterialState
	 * does the mirror image.
	 */
	public void setPowerupState() {
		this.buttonMaterial.setBackgroundResource(R.drawable.button_orange);
		this.buttonPowerup.setBackgroundResource(R.drawable.button_orangedown);
	}

	public void setMaterialState() {
		this.buttonMaterial.setBackgroundResource(R.drawable.button_orangedown);
		this.buttonPowerup.setBackgroundResource(R.drawable.button_orange);
	}

	/**
	 * Flies the shared item image from offsets 200dp,200dp to 100dp,130dp of its layout position
	 * while it shrinks to half size and fades out over 1500 ms. At the end it hides the image and
	 * shows res in slotNo.
	 */
	private void animateItem(final int res, final int slotNo) {
		if (mItemAnimation != null) {
			// The flight still running is replaced below; fill its slot now.
			showInSlot(mItemRes, mItemSlot);
		}
		m_imageView_item.setImageResource(res);

		float density = mApp.getApplicationContext().getResources()
				.getDisplayMetrics().density;

		// Offsets are dp scaled to pixels; with density 2.0 the image moves from 400,400 to
		// 200,260 pixels.
		float fromX = 200 * density;
		float toX = 100 * density;
		float fromY = 200 * density;
		float toY = 130 * density;

		AnimationSet animationSet = new AnimationSet(true); // 声明AnimationSet实例.
		// 必须声明参数为true，
		// 这样才表示所有的动作都使用同一个插补器
		TranslateAnimation transformation;
		transformation = new TranslateAnimation(fromX, toX, fromY, toY);
		transformation.setDuration(1500);
		transformation.setRepeatCount(0);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1500);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f);
		scaleAnimation.setDuration(1500);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(transformation);
		animationSet.addAnimation(alphaAnimation);

		// Recorded before start so that a newer call can see this flight is running and take over
		// its slot.
		mItemAnimation = animationSet;
		mItemRes = res;
		mItemSlot = slotNo;
		m_imageView_item.setAnimation(animationSet);
		m_imageView_item.setVisibility(View.VISIBLE);
		animationSet.start();

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// A flight replaced by a newer call has already filled its slot, so its late end
				// callback must do nothing.
				if (animation != mItemAnimation) {
					return;
				}
				mItemAnimation = null;
				m_imageView_item.setVisibility(View.GONE);
				showInSlot(res, slotNo);

			}
		});
	}

	private void showInSlot(int res, int slotNo) {
		// Any slot number other than 1 or 2 maps to slot 3.
		ImageView slot = slotNo == 1 ? m_imageView_image1
				: slotNo == 2 ? m_imageView_image2 : m_imageView_image3;
		// A slot cleared by unEuipSlot during the flight stays empty.
		if (slot.getTag() != null) {
			slot.setImageResource(res);
		}
	}

	/**
	 * Unlike the item flight, the coin offsets are raw pixels not scaled by density, and the coin
	 * fades only to 0.1 before it is hidden at the end.
	 */
	private void animateCoin() {
		AnimationSet animationSet = new AnimationSet(true); // 声明AnimationSet实例.
		// 必须声明参数为true，
		// 这样才表示所有的动作都使用同一个插补器
		TranslateAnimation transformation;
		transformation = new TranslateAnimation(100, 260, 330, 100);
		transformation.setDuration(1500);
		transformation.setRepeatCount(0);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(1500);

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f);
		scaleAnimation.setDuration(1500);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(transformation);
		animationSet.addAnimation(alphaAnimation);

		m_imageView_coin.setAnimation(animationSet);
		m_imageView_coin.setVisibility(View.VISIBLE);
		animationSet.start();

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				m_imageView_coin.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Receives clicks on the three slot images and the two tab buttons; the view changes no state
	 * on these clicks, so callers update tabs themselves, for example through setPowerupState.
	 */
	public interface OnItemMiddleListener {

		public void onImage1Listener();

		public void onImage2Listener();

		public void onImage3Listener();

		public void onPowerupListener();

		public void onMaterialListener();

	}
}
