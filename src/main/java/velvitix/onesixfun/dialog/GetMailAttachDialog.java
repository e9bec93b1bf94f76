/*
 * Builds a mail-attachment dialog entirely in code and reports whether the user chose to take the
 * attachments. The constructor only stores the activity and app. The layout is built in initView
 * from onCreate, which Dialog runs on the first show() call. showAttachs depends on that: it calls
 * show() first and only then fills mList, which exists only after initView. Both the close label
 * and the confirm button end the dialog with cancel(), but only confirm sets mSuccess first. So a
 * caller that checks getResult after the dialog is cancelled can tell the two apart.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.adapter.AttachAdapter;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.utils.Utility;

public class GetMailAttachDialog extends Dialog {

	/**
	 * View id given to the header so the list container can be placed with a BELOW rule against
	 * it.
	 */
	private static final int HEADER_ID = 101;
	private static final int LIST_CONTAINER_ID = 102;

	private APP 			mApp;
	private Activity 		mActivity;
	private AttachAdapter 	mAdapter;
	private ListView 		mList;
	/**
	 * Stays false unless the confirm button is pressed; nothing in the shown code resets it, so
	 * reusing one instance keeps a true result.
	 */
	private boolean 		mSuccess = false;
	
	public GetMailAttachDialog(Activity activity, APP app) {
        super(activity, R.style.dialog);
        mActivity 	= activity;
        mApp		= app;
    }
	
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        initView();
    }

    private void initView()
    {
    	// One scaled spacing value reused for the container offset, close-label right margin, list
    	// container margins and confirm button margins.
    	int margin 			= Utility.scalePixel(mActivity, 10);
    	
    	RelativeLayout body 		= new RelativeLayout(mActivity);
    	RelativeLayout container 	= new RelativeLayout(mActivity);
    	// The container is a fixed 300 by 350 scaled box pushed down by the margin from the top of
    	// body. This leaves the icon added later free to overlap its top-left corner.
    	RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(Utility.scalePixel(mActivity, 300), Utility.scalePixel(mActivity, 350));
    	paramsContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	paramsContainer.topMargin 	= margin;
    	container.setBackgroundResource(R.drawable.dialog_base);
    	body.addView(container, paramsContainer);
    	
    	// Header is the first child of container and spans its full width at 50 scaled units tall;
    	// later rules position the list against it.
    	RelativeLayout header 		= new RelativeLayout(mActivity);
    	RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.scalePixel(mActivity, 50));
    	paramsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	paramsHeader.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	header.setId(HEADER_ID);
    	header.setBackgroundResource(R.drawable.dialog_header);
    	container.addView(header, paramsHeader);
    	
    	TextView textview 			= new TextView(mActivity);
    	RelativeLayout.LayoutParams paramsTextTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
    	textview.setTextColor(Color.WHITE);
    	textview.setTypeface(null, Typeface.BOLD);
    	textview.setTextSize(20);
    	textview.setText("提取附件");
    	header.addView(textview, paramsTextTitle);
    	
        // A TextView styled as a button serves as the close control; it is pinned to the header's
        // right edge and vertically centred.
        TextView buttonClose 			= new TextView(mActivity);
        RelativeLayout.LayoutParams paramsButtonClose = new RelativeLayout.LayoutParams(Utility.scalePixel(mActivity, 35), Utility.scalePixel(mActivity, 35));
        paramsButtonClose.rightMargin = margin;
        paramsButtonClose.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsButtonClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonClose.setBackgroundResource(R.drawable.dialog_button);
        // Top gravity with zero padding keeps the large bold X inside the 35-unit square.
        buttonClose.setGravity(Gravity.TOP | Gravity.CENTER);
        buttonClose.setPadding(0, 0, 0, 0);
        buttonClose.setTextColor(Color.rgb(255, 146, 16));
        buttonClose.setTypeface(null, Typeface.BOLD);
        buttonClose.setTextSize(25);
        buttonClose.setText("X");
        buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
    	header.addView(buttonClose, paramsButtonClose);
    	
    	RelativeLayout list_container	= new RelativeLayout(mActivity);
    	RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.scalePixel(mActivity, 220));
    	// BELOW resolves only because header was given HEADER_ID and both views share container as
    	// parent.
    	paramsContent.addRule(RelativeLayout.BELOW, HEADER_ID);
    	paramsContent.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	paramsContent.setMargins(margin, margin, margin, margin);
    	list_container.setId(LIST_CONTAINER_ID);
    	list_container.setBackgroundResource(R.drawable.dialog_field);
    	container.addView(list_container, paramsContent);
    	
    	mList 	   = new ListView(mActivity);
    	mList.setDividerHeight(0);
    	mList.setVerticalScrollBarEnabled(false);
    	int padding = Utility.scalePixel(mActivity, 3);
    	mList.setPadding(padding,padding,padding,padding);
    	// The list wraps its content inside a container fixed at 220 scaled units, so the
    	// container height bounds the visible rows.
    	RelativeLayout.LayoutParams paramsList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsList.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsList.addRule(RelativeLayout.CENTER_HORIZONTAL);
        list_container.addView(mList, paramsList);
    	
    	Button buttonComfire 	= new Button(mActivity);
    	RelativeLayout.LayoutParams paramsButtonGet = new RelativeLayout.LayoutParams(Utility.scalePixel(mActivity, 100), Utility.scalePixel(mActivity, 40));
    	paramsButtonGet.topMargin  =  margin;
    	paramsButtonGet.bottomMargin	=	margin;
    	paramsButtonGet.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	paramsButtonGet.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	buttonComfire.setBackgroundResource(R.drawable.dialog_button);
    	buttonComfire.setGravity(Gravity.CENTER);
    	buttonComfire.setTextColor(Color.rgb(255, 146, 16));
        buttonComfire.setTextSize(20);
        buttonComfire.setText("提取");
        buttonComfire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before cancel() so anything reacting to the cancel already sees
				// true.
				mSuccess = true;
				cancel();
			}
		});
    	
    	container.addView(buttonComfire, paramsButtonGet);
    	
    	// Added to body after container, so RelativeLayout draws it on top of the container at
    	// body's top-left.
    	ImageView iconImage	= new ImageView(mActivity);
    	iconImage.setImageResource(R.drawable.mailparcel);
    	RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(Utility.scalePixel(mActivity, 80), Utility.scalePixel(mActivity, 80));
    	paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	body.addView(iconImage, paramsIcon);
    	
    	this.setContentView(body);
    }
    
    public void showAttachs(List<Attach> attachs)
    {
    	// show() must come first, since it triggers onCreate and creates mList; setting the
    	// adapter before that would reach a null list.
    	show();
    	// A new adapter is built on every call, so each call replaces the rows shown rather than
    	// appending to them.
    	mAdapter 	= new AttachAdapter(mApp, mActivity);
    	mAdapter.setData(attachs);
    	mList.setAdapter(mAdapter);
    }
    
    public boolean getResult()
    {
    	return mSuccess;
    }
}
