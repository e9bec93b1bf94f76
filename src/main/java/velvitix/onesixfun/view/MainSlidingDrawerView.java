/*
 * Builds the content panel of the main screen's sliding drawer, showing the user's cash, assets,
 * last check-in place, photo and three equipped-item slots. The constructor runs initView first,
 * because the handle, content and cash views it finds are then handed to SlidingDrawerBase and
 * RollNumberAnimator. Callers push data in through the setters and refreshEquip. refreshEquip
 * stores each equipped Item as the tag of its slot ImageView, and the slot click handlers read
 * that tag back to choose between an unequip dialog and a guide message.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.BuyPropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.ZoneActivity;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.ItemUnEuipDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class MainSlidingDrawerView extends BaseView {

    /**
     * Concatenated with an item's ItmNum to form the name looked up by
     * Utility.getResourceIdentifier; for example ItmNum 12 gives ":drawable/item12".
     */
    private final String DRAWABLE_PATH = ":drawable/item";
    private final Activity mActivity;
    private LayoutInflater mInflater;    //解析xml成view对象
    private View mContent;
    private Button mBuy;
    private TextView mCash, mASSET;
    private TextView mLastcheckin;
    private ImageView mImageView1, mImageView2, mImageView3;
    private Button mHandle;
    private APP mApp;
    private ImageView mPhoto;
    private RollNumberAnimator mAnimation;
    private ImageService mImageLoader;

    public MainSlidingDrawerView(Activity act, APP app) {
        super(app);
        this.mActivity = act;
        this.mApp = app;
        mInflater = LayoutInflater.from(act);
        mImageLoader = new ImageService(App);
        // Must run before the next three statements, which use mContent, mHandle and mCash and
        // would otherwise receive null views.
        initView();
        // The integer array resource is passed unchanged to SlidingDrawerBase together with the
        // handle button and the inflated content.
        int[] orig = App.getResources().getIntArray(R.array.maindrawer);
        new SlidingDrawerBase(mActivity, mHandle, mContent, orig, App);
        mAnimation = new RollNumberAnimator(mCash, true, false);
    }

    @Override
    public void initView() {
        mContent = mInflater.inflate(R.layout.view_maindrawer, null);

        mCash = (TextView) mContent.findViewById(R.id.textview_totalcash);
        mASSET = (TextView) mContent.findViewById(R.id.textview_ASSET);
        mLastcheckin = (TextView) mContent.findViewById(R.id.textview_lastcheckin);
        mBuy = (Button) mContent.findViewById(R.id.button_buy);

        mImageView1 = (ImageView) mContent.findViewById(R.id.main_ImageView01);
        // A null tag marks an empty slot; refreshEquip and the unequip path below are the only
        // places in this class that set or clear it.
        mImageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageView1.getTag() != null) {
                    final Item item = (Item) mImageView1.getTag();
                    final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(mApp, mActivity, item);
                    Sound.Play(mApp, Sound.Keys.POPUP);
                    unEuipDialog.show();
                    // The choice is read only when the dialog is cancelled; isUnEuip() yields a
                    // Boolean that may be null, so it is null-checked before being unboxed.
                    unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip()) {
                                // Clearing both tag and image after unequipping turns the slot
                                // empty, so the next tap shows the guide dialog instead.
                                App.user.unequip(item);
                                mImageView1.setTag(null);
                                mImageView1.setImageDrawable(null);
                            }
                        }
                    });
                } else {
                    showEmpteyDialog();
                }
            }

        });

        mImageView2 = (ImageView) mContent.findViewById(R.id.main_ImageView02);
        // Same flow as the first slot, for the second equipped item.
        mImageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageView2.getTag() != null) {
                    final Item item = (Item) mImageView2.getTag();
                    final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(mApp, mActivity, item);
                    Sound.Play(mApp, Sound.Keys.POPUP);
                    unEuipDialog.show();
                    unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip()) {
                                App.user.unequip(item);
                                mImageView2.setTag(null);
                                mImageView2.setImageDrawable(null);
                            }
                        }
                    });
                } else {
                    showEmpteyDialog();
                }
            }
        });

        mImageView3 = (ImageView) mContent.findViewById(R.id.main_ImageView03);
        // Same flow as the first slot, for the third equipped item.
        mImageView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageView3.getTag() != null) {
                    final Item item = (Item) mImageView3.getTag();
                    final ItemUnEuipDialog unEuipDialog = new ItemUnEuipDialog(mApp, mActivity, item);
                    Sound.Play(mApp, Sound.Keys.POPUP);
                    unEuipDialog.show();
                    unEuipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (unEuipDialog.isUnEuip() != null && unEuipDialog.isUnEuip()) {
                                App.user.unequip(item);
                                mImageView3.setTag(null);
                                mImageView3.setImageDrawable(null);
                            }
                        }
                    });
                } else {
                    showEmpteyDialog();
                }
            }
        });
        mPhoto = (ImageView) mContent.findViewById(R.id.imageView_ImgBigPhoto);
        // Tapping the large photo opens ZoneActivity from the host activity.
        mPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Sound.Play(App, Sound.Keys.CLICK);
                Intent intent = new Intent();
                intent.setClass(mActivity, ZoneActivity.class);
                mActivity.startActivity(intent);
            }
        });
        mHandle = (Button) mContent.findViewById(R.id.handle);
    }

    /**
     * Shown when an empty slot is tapped; show() is called before showError() fills in the title
     * and message.
     */
    private void showEmpteyDialog() {
        AlertDialog dialog = new AlertDialog(mActivity, mApp);
        dialog.show();
        dialog.showError("16fun游戏指南", "这些是装备物品的格子。去物品栏,把可以装备的物品装备起来。在下一次踩点后物品产生特殊的威力", 0);
    }

    @Override
    public View getView() {
        return mContent;
    }

    /**
     * The tag is set to uid + "69_" + version before loading, e.g. uid 42 and version 3 give
     * "4269_3"; getUser69 then loads the image into mPhoto.
     */
    public void setPhoto(int uid, int version) {
        mPhoto.setTag(uid + "69_" + version);
        mImageLoader.getUser69(uid, version, mPhoto);
    }

    /**
     * The raw cash value is kept as the view's tag alongside the formatted money text.
     */
    public void setCash(long cash) {
        mCash.setText(Utility.getStringOfMoney(cash));
        mCash.setTag(cash);
    }

    public void setAsset(long asset) {
        mASSET.setText(Utility.getStringOfMoney(asset));
    }

    /**
     * A null or empty title is ignored, leaving the previous text and buy-button state unchanged.
     */
    public void setLastCheckinLocation(String locationTitle) {
        if (locationTitle != null && locationTitle.length() > 0) {
            mLastcheckin.setText(locationTitle);
            setBuyButton(App.user.getLastLocationOwner());
        }
    }

    private void setBuyButton(boolean isLastLocationOwner) {
        // A user status of exactly 10 hides the buy button; any other status shows it in one of
        // two states.
        if (App.user.getStatus() == 10) {
            mBuy.setVisibility(View.GONE);
        } else {
            // When the user already owns the last location the button reads "已买", uses the
            // disabled background and cannot be tapped.
            if (isLastLocationOwner) {
                mBuy.setText("已买");
                mBuy.setVisibility(View.VISIBLE);
                mBuy.setBackgroundResource(R.drawable.button_disable);
                mBuy.setEnabled(false);
            } else {
                mBuy.setText("购买");
                mBuy.setVisibility(View.VISIBLE);
                mBuy.setBackgroundResource(R.drawable.button_orange);
                mBuy.setEnabled(true);
                // A new listener is attached on each call, replacing any earlier one.
                mBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When getUserGuid reports the buy-property guide step, that step is set
                        // to 1 before the buy screen opens.
                        if (App.userguid.getUserGuid(UserGuid.UserGuidStep.BUY_PROPERTY)) {
                            App.userguid.setUserGuid(UserGuid.UserGuidStep.BUY_PROPERTY, 1);
                        }
                        Sound.Play(App, Sound.Keys.POPUP);
                        Bundle bundle = new Bundle();
                        // BuyPropertyActivity receives the extra "type" with the value 105.
                        bundle.putInt("type", 105);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, BuyPropertyActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Maps the first three entries of the equip list to the three slots in order and clears any
     * slot without an entry; with two items, slots 1 and 2 are filled and slot 3 is emptied.
     * Entries after the third are not shown.
     */
    public void refreshEquip() {
        List<Item> equipList = App.user.getEquip();
        int equipNumber = equipList.size();
        if (equipNumber > 0) {
            mImageView1.setImageResource(Utility.getResourceIdentifier(App, DRAWABLE_PATH + equipList.get(0).ItmNum));
            // Resets the new drawable to full opacity (255).
            mImageView1.getDrawable().setAlpha(255);
            mImageView1.setTag(equipList.get(0));
        } else {
            mImageView1.setImageDrawable(null);
            mImageView1.setTag(null);
        }

        if (equipNumber > 1) {
            mImageView2.setImageResource(Utility.getResourceIdentifier(App, DRAWABLE_PATH + equipList.get(1).ItmNum));
            mImageView2.getDrawable().setAlpha(255);
            mImageView2.setTag(equipList.get(1));
        } else {
            mImageView2.setImageDrawable(null);
            mImageView2.setTag(null);
        }

        if (equipNumber > 2) {
            mImageView3.setImageResource(Utility.getResourceIdentifier(App, DRAWABLE_PATH + equipList.get(2).ItmNum));
            mImageView3.getDrawable().setAlpha(255);
            mImageView3.setTag(equipList.get(2));
        } else {
            mImageView3.setImageDrawable(null);
            mImageView3.setTag(null);
        }
    }

    /**
     * Passes the amount both as a number and as its decimal string to the roll animation on the
     * cash view.
     */
    public void playCashAnimation(long currentCash) {
        mAnimation.roll(currentCash, String.valueOf(currentCash));
    }
}
