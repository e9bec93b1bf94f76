/*
 * Shows one inventory item from the dialog_itemequip layout and records whether the user chose to
 * use or sell it. initView fills the icon, name, description and price. It hides or disables the
 * use button by item action, player level and equip capacity. It then shows one stat row chosen by
 * the item's action type. Use sets mIsUse to true and sell sets it to false, and both then call
 * cancel(). The close button calls dismiss() without touching mIsUse, so it stays null and cancel
 * listeners are not triggered.
 */
package velvitix.onesixfun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.API.APIItemAction;
import velvitix.onesixfun.api.API.APIItemEquipTo;
import velvitix.onesixfun.api.API.APIPropertyAction;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class ItemEuipDialog extends Dialog {

	private APP 			mApp;
	private Item 			mItem;
	private TextView 		textViewTitle;
	private ImageView 		imageIcon;
	private TextView 		textViewInfo;
	private Button 			buttonClose;
	private RelativeLayout     layoutSell;
	private Button 			buttonUse;
	/**
	 * Boxed so three outcomes are possible: true for use, false for sell, null when the dialog is
	 * closed or left some other way.
	 */
	private Boolean 		mIsUse;
	private TextView 		textViewDialogInfo;
	private TextView 		textPrice;
	/**
	 * Read only in the ACTION branch of initView; the shown code never assigns it.
	 */
	private boolean			mAction = false;
	private ImageService 	mImageService;
	/**
	 * Source of the color resources used when the use button is disabled.
	 */
	private Context			context;
	
	private View 			double_layout;
	private TextView 		double_text1;
	private TextView 		double_text2;
	private ImageView 		double_icon1;
	private ImageView 		double_icon2;
	
	private View 			single_layout;
	private TextView 		single_text;
	private ImageView 		single_icon;
	
	/**
	 * This form takes a separate context for the dialog window; the other form below passes the
	 * app itself as both the window context and the resource context.
	 */
	public ItemEuipDialog(APP app, Context context, Item item) {
        super(context, R.style.dialog);
        mItem = item;
        mApp = app;
        this.context=context;
        mImageService = new ImageService(app);
    }
	
	public ItemEuipDialog(APP app, Item item) {
        super(app, R.style.dialog);
        mItem = item;
        mApp  = app;
        this.context = app;
        mImageService = new ImageService(app);
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.dialog_itemequip);
        initView();
    }

    private void initView()
    {	
    	imageIcon 	= (ImageView) this.findViewById(R.id.itemequipdialog_image_icon);
    	// The same key string serves as the view's tag and as the icon key given to ImageService.
    	imageIcon.setTag("item" + mItem.ItmNum);
		mImageService.getItemIcon("item" + mItem.ItmNum, imageIcon);
         
        textViewTitle = (TextView) this.findViewById(R.id.itemequipdialog_TextView_title);
        textViewTitle.setText(mItem.Name);
        
        textViewInfo = (TextView) this.findViewById(R.id.itemequipdialog_TextView_info);
        textViewInfo.setText(mItem.Desc);

        buttonClose = (Button) this.findViewById(R.id.checkindialog_button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.BACK);
				dismiss();
			}
		});
        
        layoutSell = (RelativeLayout) this.findViewById(R.id.itemequip_button_sell);
        layoutSell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsUse = false;
				Sound.Play(mApp, Sound.Keys.CASHOUT);
				cancel();
			}
		});
        
        /**
         * 设置售价
         */
        textPrice = (TextView) this.findViewById(R.id.item_price);
        // Price text comes from the item's Value, formatted by Utility.getStringOfMoney.
        textPrice.setText(Utility.getStringOfMoney(mItem.Value));
        
        
        /**
         * 出售
         */
        layoutSell = (RelativeLayout) this.findViewById(R.id.itemequip_button_sell);
        layoutSell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsUse = false;
				Sound.Play(mApp, Sound.Keys.CASHOUT);
				cancel();
			}
		});
        
        buttonUse = (Button) this.findViewById(R.id.itemequip_button_use);
        
        // Build materials and action items get no use button, and no listener is attached to it.
        // The level and capacity checks below still run on the hidden button.
        if(mItem.Act == APIItemAction.BUILD.act || mItem.Act == APIItemAction.ACTION.act)
        	buttonUse.setVisibility(View.GONE);
        else
        {
        	buttonUse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mIsUse = true;
					Sound.Play(mApp, Sound.Keys.CLICK);
					cancel();
				}
			});
        }
        
        textViewDialogInfo = (TextView) this.findViewById(R.id.itemequipdialog_text_info);
        
        // The level check comes before the capacity check, so an under-level item shows the level
        // message even if equipment is also full. The two disabled states use different text
        // colors, black and gray01.
        if(mItem.RqrLvl > mApp.user.getLvl())
 	   {
 		   textViewDialogInfo.setVisibility(View.VISIBLE);
 		   textViewDialogInfo.setText("等级不足，不能装备");
 		   buttonUse.setClickable(false);
 		   buttonUse.setTextColor(context.getResources().getColor(R.color.black));
 	   }
 	   else
 	   {
 		   if(!mApp.user.canEquip())
 		   {
 			   textViewDialogInfo.setVisibility(View.VISIBLE);
 			   textViewDialogInfo.setText("装备已满，不能装备");
 			   buttonUse.setClickable(false);
 			   buttonUse.setTextColor(context.getResources().getColor(R.color.gray01));
 		   }
 		   else
 		   {
 			   textViewDialogInfo.setVisibility(View.GONE);
 			   buttonUse.setClickable(true);
 		   }
 	   }
        
        double_layout = findViewById(R.id.item_doubleval);
        double_text1 = (TextView) findViewById(R.id.item_double_text1);
        double_text2 = (TextView) findViewById(R.id.item_double_text2);
        double_icon1 = (ImageView) findViewById(R.id.item_double_icon1);
        double_icon2 = (ImageView) findViewById(R.id.item_double_icon2);
        
        single_layout = findViewById(R.id.item_singleval);
        single_text = (TextView) findViewById(R.id.item_single_text);
        single_icon = (ImageView) findViewById(R.id.item_single_icon);
                
        // Picks the stat row from the item's action, and for equips also from its target. For
        // example, an equip item that targets property upgrades with UpDis 0.5 shows a 50 percent
        // fee discount. Only one of the two row layouts is made visible per branch.
        if(mItem.Act == APIItemAction.EQUIP.act && mItem.EqTo==APIItemEquipTo.CHECKIN.eqTo)
        {
        	double_layout.setVisibility(View.VISIBLE);
        	double_text1.setText("+" + String.valueOf(mItem.EquipPoint));
        	double_text2.setText("+" + String.valueOf(mItem.EquipCash));
        	double_icon1.setImageResource(R.drawable.icon_point);
        	double_icon2.setImageResource(R.drawable.icon_cash);
        }
        else if(mItem.Act == APIItemAction.EQUIP.act && mItem.EqTo==APIItemEquipTo.PROPERTY_UPGRADE.eqTo)
        {
        	single_layout.setVisibility(View.VISIBLE);
        	single_text.setText("房产升级费用 -" + (int)(mItem.UpDis * 100.0) + "%");
        	single_icon.setImageResource(R.drawable.icon_discount);
        }
        else if(mItem.Act == APIItemAction.CASHOUT.act)
        {
        	double_layout.setVisibility(View.VISIBLE);
        	// For cash-out items the point and cash values carry a max suffix, so they are upper
        	// bounds rather than fixed amounts.
        	double_text1.setText("+" + String.valueOf(mItem.Point) + "(max)");
        	double_text2.setText("+" + String.valueOf(mItem.Cash) + "(max)");
        	double_icon1.setImageResource(R.drawable.icon_point);
        	double_icon2.setImageResource(R.drawable.icon_cash);
        }
        else if(mItem.Act == APIItemAction.RECHARGE.act)
        {
        	single_layout.setVisibility(View.VISIBLE);
        	single_text.setText("体力 +" + mItem.Stamina);
        	single_icon.setImageResource(R.drawable.icon_stamina);
        }
        else if(mItem.Act == APIItemAction.ACTION.act)
        {
        	// Flower actions show Consequence as a duration in hours. Any other property action
        	// treats Consequence as a fraction of rent, so 0.25 shows 25 percent.
        	if(mItem.PropAct == APIPropertyAction.FLOWER.action)
        	{
        		double_layout.setVisibility(View.VISIBLE);
            	double_text1.setText("可持续 " + mItem.Consequence + " 小时");
            	double_text2.setText("体力 -" + mItem.StaminaCost);
            	double_icon1.setImageResource(R.drawable.icon_time);
            	double_icon2.setImageResource(R.drawable.icon_stamina);
        	}
        	else
        	{
        		double_layout.setVisibility(View.VISIBLE);
            	double_text1.setText("偷取 " + (int)(mItem.Consequence*100.0) + "% 租金");
            	double_text2.setText("体力 -" + mItem.StaminaCost);
            	double_icon1.setImageResource(R.drawable.icon_loot);
            	double_icon2.setImageResource(R.drawable.icon_stamina);
        	}
        	
        	if(mAction)
        	{
        		buttonUse.setVisibility(View.VISIBLE);
        		layoutSell.setVisibility(View.GONE);
        	}
        }
        else if(mItem.Act == APIItemAction.BUILD.act)
        {
        	// Build items are only described as upgrade materials; no numeric value is shown.
        	single_layout.setVisibility(View.VISIBLE);
        	single_text.setText("房产升级必备建筑材料");
        	single_icon.setImageResource(R.drawable.icon_material);
        }
    }
    
    /**
     * Callers must check for null before unboxing, since closing through the close button leaves
     * this unset.
     */
    public Boolean getIsUse()
    {
    	return mIsUse;
    }
    
    public Item getItem()
    {
    	return mItem;
    }
}
