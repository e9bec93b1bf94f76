/*
 * Asks the player to confirm buying a shop item in a chosen quantity, and shows the total with a
 * rolling-number animation. onCreate builds the view, the plus and minus buttons keep the quantity
 * between 1 and the item's Qty, and the confirm button is wired only when the cash covers one
 * unit. After the dialog closes, the caller reads isComfirm and getItemCounts.
 */
package velvitix.onesixfun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.ShopItem;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.RollNumberAnimator;

public class ShopItemDialog extends Dialog{

    private TextView textViewInfo;
    private TextView textViewTitle;
    private TextView textViewItemValue;
    private TextView textViewItemCount;
    private Button buttonCancel;
    private Button buttonComfirm;
    
    private Button buttonDialogMCountInc;
    private Button buttonDialogMCountDec;
    /**
     * Chosen quantity; it starts at 1 and stays within 1 to mItem.Qty.
     */
    private int dialog_mCount_default = 1;
    private RollNumberAnimator rollNumberAnimator; 
    private Long mCash;
    private ShopItem mItem;
    private ImageView imageIcon;
    /**
     * Becomes true only on a confirm the cash covers; closing through the cancel button leaves it
     * false.
     */
    private Boolean iscomfirm = false;
    private Context mContext;
    private APP dApp;
	
	/**
	 * This constructor leaves dApp null, and the Sound.Play calls then receive that null app.
	 */
	public ShopItemDialog(Context context, ShopItem shopItem,Long cash) {
		super(context, R.style.dialog);
		this.mItem = shopItem;
		this.mCash = cash;
        this.mContext = context;
	}

	public ShopItemDialog(Context context, ShopItem shopItem,Long cash,APP app) {
		super(context, R.style.dialog);
		this.mItem = shopItem;
		this.mCash = cash;
        this.mContext = context;
        this.dApp =app;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shop);
		initView();
	}
	
	
	private void initView(){
		
		this.textViewTitle= (TextView)findViewById(android.R.id.title);
		this.textViewTitle.setText(""+ mItem.Name);
		
		this.textViewInfo = (TextView)findViewById(android.R.id.text1);

		this.textViewItemValue = (TextView)findViewById(R.id.dialog_item_value);
		this.rollNumberAnimator = new RollNumberAnimator(this.textViewItemValue, true, false);
		// The value display starts at the price of one unit.
		this.rollNumberAnimator.roll(this.mItem.Value, "" + this.mItem.Value);
		this.textViewItemCount = (TextView)findViewById(R.id.dialog_item_count);
	
        this.buttonDialogMCountInc = (Button)findViewById(R.id.dialog_item_inc);
        this.buttonDialogMCountDec = (Button)findViewById(R.id.dialog_item_dec);
        this.imageIcon = (ImageView)findViewById(android.R.id.icon);
        this.imageIcon.setImageResource(Utility.getResourceIdentifier(mContext, ":drawable/item"+ mItem.ItmNum));
        this.buttonCancel = (Button)findViewById(android.R.id.button2);
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(dApp, Sound.Keys.BACK);
				dismiss();
			}
		});
        this.buttonComfirm = (Button)findViewById(android.R.id.button1);
        buttonDialogMCountInc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog_mCount_default < mItem.Qty){
	            	Sound.Play(dApp, Sound.Keys.CHECKIN);
					dialog_mCount_default++;
					textViewItemCount.setText(""+dialog_mCount_default);
					// Rolls to the total for the new quantity; for example, a count of 3 at Value
					// 200 shows 600.
					rollNumberAnimator.roll(dialog_mCount_default*mItem.Value, ""+dialog_mCount_default*mItem.Value, buttonDialogMCountDec);
				}
			}
		});

        buttonDialogMCountDec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog_mCount_default > 1) {
	            	Sound.Play(dApp, Sound.Keys.CHECKIN);
					dialog_mCount_default--;
					textViewItemCount.setText(""+dialog_mCount_default);
					rollNumberAnimator.roll(dialog_mCount_default*mItem.Value, ""+dialog_mCount_default*mItem.Value, buttonDialogMCountInc);
				}
			}
		});
        
		// The comparison is strict, so cash equal to the price counts as not enough. When it
		// fails, no listener is set and confirm does nothing.
		if (this.mCash > this.mItem.Value ) {
			this.textViewInfo.setText("确定购买价格为"+String.valueOf(this.mItem.Value)+" 的\" "+this.mItem.Name+"\"吗？ ");
			
			buttonComfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Sound.Play(dApp, Sound.Keys.CASHOUT);
					// Checks again against the full total. With cash 500 and Value 200, a count of
					// 2 (400) confirms, but a count of 3 (600) shows the shortfall text and greys
					// the button.
					if (mCash > (mItem.Value * dialog_mCount_default)) {
						iscomfirm = true;
						// cancel() rather than dismiss(), so an OnCancelListener also fires when a
						// purchase is confirmed.
						cancel();
					}
					else {
						textViewInfo.setText("您的钱不足够购买价格为"+String.valueOf(mItem.Value)+" 的\" "+mItem.Name+"\"！ ");
						buttonComfirm.setTextColor(mContext.getResources().getColor(R.color.graybutton));
						buttonComfirm.setPressed(true);
					}
				}
			});
		} 
		else { 
			
			this.textViewInfo.setText("您的钱不足够购买价格为"+String.valueOf(this.mItem.Value)+" 的\" "+this.mItem.Name+"\"！ ");
			buttonComfirm.setTextColor(mContext.getResources().getColor(R.color.graybutton));
			buttonComfirm.setPressed(true);
		}
	
	}
	
	/**
	 * Read after the dialog closes to decide whether to buy getItemCounts() units.
	 */
	public Boolean isComfirm(){
		return this.iscomfirm;
	}
	
	public int getItemCounts(){
		return this.dialog_mCount_default;
	}
	

}
