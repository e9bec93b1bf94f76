/*
 * Builds a bottom bar with a horizontally scrolling row of item buttons and next/prev buttons, for
 * acting on a property. The constructor inflates the layout through initView, and
 * setActionItemData then fills the row. Tapping an item records it as the current item and opens
 * an ActionDialog. When that dialog is cancelled and reports use, its review message and item go
 * to the listener. removeItem then uses up the recorded item, so it relies on an earlier tap,
 * while scroll callbacks and checkUseable switch arrow images and a cover layer.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.ActionDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;

public class UserPropertyBottomView extends BaseView implements
		ControlScrollView.onScrollChangeListener {
	

	private Button next;
	private Button prev;
	private LayoutInflater mInflater;
	private LinearLayout mActionListContent;
	private ControlHorizonatalScrollView mScrollView;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	/**
	 * Index 0 and 1 are the enabled and disabled left arrow, 2 and 3 the enabled and disabled
	 * right arrow; initActionItems and onScrollChanged choose images by these positions.
	 */
	private int[] mIconList = new int[] { R.drawable.licon_enable,
			R.drawable.licon_disable, R.drawable.ricon_enable,
			R.drawable.ricon_disable };
	private View mContent;
	private FriendPropertyOperationListener mListener;
	private List<Item> mList;
	/**
	 * Set by each item tap and read by removeItem; it stays null until the first tap, so
	 * removeItem must not run before one.
	 */
	private Item mCurrentItem;
	private View mCurrentView;
	private RelativeLayout mConverLayer;
	private TextView mDisableMsg;
	private ImageService mImageService;
	private Activity mActivity;

	public UserPropertyBottomView(APP app, Activity activity,
			FriendPropertyOperationListener listener) {
		super(app);
		mInflater = LayoutInflater.from(activity);
		mActivity=activity;
		mListener = listener;

		mImageService = new ImageService(app);
		initView();
	}

	public void setActionItemData(List<Item> list) {
		mList = list;
		initActionItems();
	}

	/**
	 * Each call appends views to the existing row without removing any; an empty list only
	 * switches both arrows to their disabled images.
	 */
	private void initActionItems() {
		if (mList.size() > 0) {

			for (int i = 0; i < mList.size(); i++) {
				Item item = mList.get(i);
				View actionView = mInflater
						.inflate(R.layout.item_action, null);
				actionView.setTag(i);
				ImageView icon=(ImageView)actionView.findViewById(R.id.icon_action);
				// The "qty"+ItmNum tag is the key removeItem passes to findViewWithTag to find
				// this badge again; the badge is shown only above one, e.g. Qty 3 shows "3", Qty 1
				// leaves the layout's own visibility.
				Button qty=(Button)actionView.findViewById(R.id.item_qty);
					qty.setTag("qty"+item.ItmNum);
				if(item.Qty>1){
					qty.setVisibility(View.VISIBLE);
					qty.setText(""+item.Qty);
				}
				
				icon.setTag("item"+item.ItmNum);
				
				mImageService.getItemIcon("item"+item.ItmNum, icon);
				// This replaces the index tag set earlier, so the row view ends up tagged with its
				// item number.
				actionView.setTag(item.ItmNum);
				actionView.setOnClickListener(new ActionItemOnClickListener(
						actionView, item));
				mActionListContent.addView(actionView);
			}
			// With five or fewer items the right arrow starts disabled; with more it keeps the
			// layout image until a scroll updates it.
			if (mList.size() <= 5) {
				mRightIcon.setImageResource(mIconList[3]);
			}
		} else {
			mLeftIcon.setImageResource(mIconList[1]);
			mRightIcon.setImageResource(mIconList[3]);
		}
	}

	class ActionItemOnClickListener implements View.OnClickListener {

		Item mItem;
		View mView;

		public ActionItemOnClickListener(View view, Item item) {
			mItem = item;
			mView = view;
		}

		@Override
		public void onClick(View v) {
			// Recorded before the dialog opens so a later removeItem acts on the tapped entry and
			// its row view.
			mCurrentItem = mItem;
			mCurrentView = mView;
			ActionDialog mDialog = new ActionDialog(App, mActivity, mItem);
			mDialog.show();
			mDialog.setOnCancelListener(new dialogCacelListener(mDialog, mItem));
		}

	}

	class dialogCacelListener implements DialogInterface.OnCancelListener {

		ActionDialog mDialog;
		Item mItem;

		public dialogCacelListener(ActionDialog dialog, Item item) {
			mDialog = dialog;
			mItem = item;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// A dialog that does not report use passes nothing on, so a plain dismissal has no
			// effect.
			if (mDialog.getIsUse()) {

				mListener.act(mDialog.getReviewMsg(), mDialog.getItem());

			}
		}
	}

	@Override
	public View getView() {
		return mContent;
	}

	public interface FriendPropertyOperationListener {
		public void next(Button nextBtn, Button prevBtn);

		public void prev(Button nextBtn, Button prevBtn);

		public void act(String reviewMsg, Item item);
	}

	@Override
	public void initView() {
		mContent = mInflater
				.inflate(R.layout.view_userpropertybottom, null);
		next = (Button) mContent.findViewById(R.id.next);
		prev = (Button) mContent.findViewById(R.id.prev);
		mActionListContent = (LinearLayout) mContent
				.findViewById(R.id.list);
		mScrollView = (ControlHorizonatalScrollView) mContent
				.findViewById(R.id.scrollview);
		mScrollView.setListener(this);
		mLeftIcon = (ImageView) mContent.findViewById(R.id.lefticon);
		mRightIcon = (ImageView) mContent.findViewById(R.id.righticon);
		mConverLayer = (RelativeLayout) mContent
				.findViewById(R.id.conver_layer);
		mDisableMsg = (TextView) mContent
				.findViewById(R.id.disable_msg);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				mListener.next(next, prev);
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				mListener.prev(next, prev);
			}
		});
		// Prev starts disabled with its greyed image; only enablePrev turns it back on.
		prev.setEnabled(false);
		prev.setBackgroundResource(R.drawable.parrowl_over);
	}

	/**
	 * Keeps prev's background image and enabled state matched; enableNext does the same for next.
	 */
	public void enablePrev(boolean canAvtive) {
		if (canAvtive) {
			prev.setBackgroundResource(R.drawable.parrowleft);
		} else {
			prev.setBackgroundResource(R.drawable.parrowl_over);
		}
		prev.setEnabled(canAvtive);
	}

	public void enableNext(boolean canAvtive) {
		if (canAvtive) {
			next.setBackgroundResource(R.drawable.parrowright);
		} else {
			next.setBackgroundResource(R.drawable.parrowr_over);
		}
		next.setEnabled(canAvtive);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (l > 0) {
			mLeftIcon.setImageResource(mIconList[0]);
		} else {
			mLeftIcon.setImageResource(mIconList[1]);
		}

		if (l < mActionListContent.getWidth() - mScrollView.getWidth()) {
			mRightIcon.setImageResource(mIconList[2]);
		} else {
			mRightIcon.setImageResource(mIconList[3]);
		}
	}

        /**
         * Shows the cover with a message when the item list is null or empty, or when
         * property.Actions holds a positive Action; property.Action equal to 2 selects the second
         * message, otherwise the cover is hidden.
         */
        public void checkUseable(Property property){
           
            if(mList==null||mList.size()==0){
                mConverLayer.setVisibility(View.VISIBLE);
                mDisableMsg.setText("没有可用的道具了。");
                return;
            }
            if(property.Actions!=null&&property.Actions.Action>0){
              String showText="房子已经被抢了。";
              if(property.Action==2){
                 showText="房子已经被装饰过了。";
              }
              mConverLayer.setVisibility(View.VISIBLE);
              mDisableMsg.setText(showText);
            }
            else{
              mConverLayer.setVisibility(View.GONE);
            }
            
        }
        
        /**
         * Uses one unit of the tapped item: at Qty 1 or less its row view and list entry are
         * removed; otherwise the count drops, e.g. 3 becomes 2 with the badge showing "2", and 2
         * becomes 1 with the badge hidden.
         */
        public void removeItem(){
            Button qty=(Button)mActionListContent.findViewWithTag("qty"+mCurrentItem.ItmNum);
            if(mCurrentItem.Qty-1<=0){
                mActionListContent.removeView(mCurrentView);
                mList.remove(mCurrentItem);
            }
            else{
        	mCurrentItem.Qty=mCurrentItem.Qty-1;
        	if(mCurrentItem.Qty>1)
        		qty.setText(""+mCurrentItem.Qty);
        	else qty.setVisibility(View.GONE);
                // Writes the new count back to the list entry that indexOf finds for the current
                // item.
                int index=mList.indexOf(mCurrentItem);
                Item item=mList.get(index);
                item.Qty=mCurrentItem.Qty;
                mList.set(index, item);
                
            }
        }
}
