/*
 * Shows an equipped item, with the point and cash bonuses it gives, from the dialog_itemuneuip
 * layout. Only the unequip button sets mIsUnEuip to true, and it ends the dialog with cancel().
 * The close and confirm buttons both call dismiss() and leave the flag null.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

public class ItemUnEuipDialog extends Dialog {

	private APP 			mApp;
	private Item 			mItem;
	private TextView textViewTitle;
	private ImageView imageIcon;
	private TextView textViewInfo;
	private Button buttonClose;
	private Button buttonPoint;
	private Button buttonCash;
	private Button buttonUnEuip;
	private Button buttonComfire;
	/**
	 * Null until unequip is pressed; it is never set to false.
	 */
	private Boolean mIsUnEuip;
	public ItemUnEuipDialog(APP app, Activity activity, Item item) {
        super(activity, R.style.dialog);
        mItem = item;
        mApp = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.dialog_itemuneuip);
        initView();
    }

    private void initView()
    {	
    	imageIcon = (ImageView) this.findViewById(R.id.itemeunquipdialog_image_icon);
    	// The icon is looked up by resource name built from the item number, rather than loaded
    	// through an image service.
    	imageIcon.setImageResource(Utility.getResourceIdentifier(mApp, ":drawable/item" + String.valueOf(mItem.ItmNum)));
         
        textViewTitle = (TextView) this.findViewById(R.id.itemeunquipdialog_TextView_title);
        textViewTitle.setText(mItem.Name);
        
        textViewInfo = (TextView) this.findViewById(R.id.itemeunquipdialog_TextView_info);
        textViewInfo.setText(mItem.Desc);

        buttonClose = (Button) this.findViewById(R.id.checkindialog_button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.BACK);
				dismiss();
			}
		});
        
        buttonPoint = (Button) this.findViewById(R.id.itemeunquipdialog_button_point);
        // The button labels show the item's equip bonuses; their click behavior, if any, comes
        // from the layout.
        buttonPoint.setText("+ " + String.valueOf(mItem.EquipPoint));
        
        buttonCash = (Button) this.findViewById(R.id.itemeunquipdialog_button_cash);
        buttonCash.setText("+ " + String.valueOf(mItem.EquipCash));
        
        buttonUnEuip = (Button) this.findViewById(R.id.itemunequip_button_unequip);
        buttonUnEuip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsUnEuip = true;
				Sound.Play(mApp, Sound.Keys.CLICK);
				// cancel() rather than dismiss() here lets a cancel listener tell unequip apart
				// from the other two buttons.
				cancel();
			}
		});
        
        buttonComfire = (Button) this.findViewById(R.id.itemunequip_button_comfire);
        buttonComfire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.CLICK);
				dismiss();
			}
		});
    }
    
    /**
     * Returns a boxed value that is null unless unequip was chosen, so unboxing it directly can
     * throw.
     */
    public Boolean isUnEuip()
    {
    	return mIsUnEuip;
    }
}
