/*
 * Builds one row of an activity feed in code and fills it from a GameActivity, so the same row can
 * be reused for item after item. initView creates the view tree once: a content area and, beside
 * it, a loading view and a section banner. The content area holds the user photo on the left, the
 * description and a type icon to its right, and a bottom bar with like and comment icons and
 * counts and the elapsed time. setValue uses ActivityId to pick which of the three areas is
 * visible, writes the text with colored name spans and fills the counters, and recycle releases
 * the photo.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.utils.Utility;

public class ActivityItemView extends RelativeLayout implements RecyclableView{

private Activity mActivity;

private UserPhotoView mUserPhoto;
private TextView mDescription;
private RelativeLayout mInfoCatainer;
private RelativeLayout mPhotoContainer;
private RelativeLayout mBottomContainer;

private TextView mDate;
private BannerView mBannerView;
private LoadingView mLoadingView;
     
/**
 * RelativeLayout rules resolve these ids among the sibling views of one parent, so an id only has
 * to be unique within the container it is used in.
 */
private final int PHOTO_CONTAINER_ID = 11; 
private final int RIGHT_CONTAINER_ID = 12; 
private final int DETAIL_CONTAINER_ID = 13; 
private final int GEILI_ICON_ID = 14; 
private final int GEILI_TEXT_ID = 15; 
private final int COMMENT_ICON_ID = 16; 
private final int ICON_ID = 14; 

private TextView mGeili;
private ImageView geili;
private TextView mComment;
private ImageView comment;

private ImageView mIcon;

/**
 * Highlight color for user, location and target names inside the description, set once in
 * initView.
 */
private int mOrangeColor;

public ActivityItemView(APP app, Activity activity){
	super(activity);
	// The activity must be stored before initView runs, because initView uses mActivity for the
	// photo view and for some pixel scaling.
	mActivity = activity;
    initView(activity,app);
}

@SuppressWarnings("deprecation")
private void initView(Activity context, APP app)
{
	//外围背景
	this.setBackgroundResource(R.drawable.list_bg);
	//设置橙色
	mOrangeColor = Color.rgb(255, 146, 16);
    //消息条目信息界面
	mInfoCatainer = new RelativeLayout(context);
	// The loading view and banner are direct children of this row, next to the content area;
	// setValue keeps at most one of the three visible.
	mLoadingView = new LoadingView(context);
	mBannerView = new BannerView(context);
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
			                                                         LayoutParams.WRAP_CONTENT);
	// Base spacing p is ten units scaled by Utility.scalePixel. The content area gets no top
	// padding because its columns add p as a top margin instead.
	int p = Utility.scalePixel(context, 10);
	mInfoCatainer.setPadding(p, 0, p, p);
	this.addView(mInfoCatainer, lp);
	this.addView(mLoadingView);
	this.addView(mBannerView, new LayoutParams(LayoutParams.FILL_PARENT, Utility.scalePixel(context, 34)));
	//用户头像
	mPhotoContainer = new RelativeLayout(context);
	mPhotoContainer.setId(PHOTO_CONTAINER_ID);
	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			                             LayoutParams.WRAP_CONTENT);
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	lp.topMargin = p;
	mInfoCatainer.addView(mPhotoContainer, lp);

	mUserPhoto = new UserPhotoView(UserPhotoView.Size.Small,mActivity);
	mPhotoContainer.addView(mUserPhoto);
	//右容器:包含信息、类型图标
	RelativeLayout rightContainer = new RelativeLayout(context);
	rightContainer.setId(RIGHT_CONTAINER_ID);
	lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                         LayoutParams.WRAP_CONTENT);
	// The right column fills the width left over by the photo, so the description and the type
	// icon share that space.
	lp.addRule(RelativeLayout.RIGHT_OF, PHOTO_CONTAINER_ID);
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	lp.leftMargin = p;
	mInfoCatainer.addView(rightContainer, lp);
	//信息容器
	RelativeLayout infoCatainer = new RelativeLayout(context);
	infoCatainer.setId(DETAIL_CONTAINER_ID);
	lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                         LayoutParams.WRAP_CONTENT);
	// The text block ends left of the type icon, so long descriptions wrap instead of running
	// under it; the icon can be added afterwards because the rules are resolved at layout time.
	lp.addRule(RelativeLayout.LEFT_OF, ICON_ID);
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	lp.topMargin = p;
	rightContainer.addView(infoCatainer, lp);
	//消息类型
	mIcon = new ImageView(context);
	mIcon.setId(ICON_ID);
	// The type icon sits in a fixed 25 by 40 scaled box pinned to the top right of the right
	// column.
	lp = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 25),
            Utility.scalePixel(context, 40));
	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	rightContainer.addView(mIcon, lp);
	
	//信息描述
	mDescription = new TextView(context);
	mDescription.setLineSpacing(Utility.scalePixel(context, 5), 1);
	mDescription.setTextSize(14);
	mDescription.setTextColor(Color.BLACK);
	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	lp.rightMargin = Utility.scalePixel(context, 10);
	infoCatainer.addView(mDescription, lp);

	mBottomContainer = new RelativeLayout(context);
	lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT);
	lp.topMargin = p;
	// The bottom bar sits below the right column and is indented 67 scaled units from the left.
	lp.leftMargin = Utility.scalePixel(context, 67);
	lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	lp.addRule(RelativeLayout.BELOW, RIGHT_CONTAINER_ID);
	mInfoCatainer.addView(mBottomContainer, lp);
	//赞图标
	geili = new ImageView(context);
	lp = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 20), Utility.scalePixel(context, 20));
	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	mBottomContainer.addView(geili, lp);
	geili.setBackgroundResource(R.drawable.geili);
	geili.setId(GEILI_ICON_ID);
	//赞文字
	mGeili = new TextView(context);
	mGeili.setTextColor(Color.rgb(77, 74, 75));
	mGeili.setTextSize(12);
	mGeili.setId(GEILI_TEXT_ID);
	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	// The bottom bar is chained left to right with RIGHT_OF: like icon, like count, comment icon,
	// comment count. The date is pinned separately to the right edge.
	lp.addRule(RelativeLayout.RIGHT_OF, GEILI_ICON_ID);
	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	lp.leftMargin = Utility.scalePixel(mActivity, 5);
	mBottomContainer.addView(mGeili, lp);
	//评论图标
	comment = new ImageView(context);
	comment.setId(COMMENT_ICON_ID);
	lp = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 20), Utility.scalePixel(context, 20));
	lp.addRule(RelativeLayout.RIGHT_OF, GEILI_TEXT_ID);
	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	lp.leftMargin = Utility.scalePixel(context, 20);
	mBottomContainer.addView(comment, lp);
	comment.setBackgroundResource(R.drawable.comment);
	//评论数
	mComment = new TextView(context);
	mComment.setTextColor(Color.rgb(77, 74, 75));
	mComment.setTextSize(12);
	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	lp.addRule(RelativeLayout.RIGHT_OF, COMMENT_ICON_ID);
	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	lp.leftMargin = Utility.scalePixel(mActivity, 5);
	mBottomContainer.addView(mComment, lp);
	//时间
	mDate = new TextView(context);
	mDate.setTextColor(Color.rgb(77, 74, 75));
	mDate.setTextSize(12);
	mDate.setGravity(Gravity.RIGHT);
	lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	mBottomContainer.addView(mDate, lp);
}

/**
 * Fills the row for one item. Negative ids are placeholders: -1 and -2 show the loading view, and
 * -3 shows a banner titled with UserName. Zero is a broadcast, and positive ids are activities
 * whose wording depends on ActType. isZoneFriend forces photo mode 0.
 */
public void setValue(GameActivity au, boolean isZoneFriend){
    // Clears text left over from the previous item, because every branch below appends to the
    // description rather than setting it.
    mDescription.setText("");
    // Releases the photo of the previous item before this one's photo is set further down.
    mUserPhoto.recycle();
    System.gc();
    boolean show = true;
    //如果是消息状态消息则显示载入框
    if(au.ActivityId < 0){
    	//显示刷新
    	if(au.ActivityId > -3){
    	// -1 passes true with an empty label, and -2 passes false with a label; how each one looks
    	// is decided by LoadingView.
    	mLoadingView.setValue(au.ActivityId == -1, au.ActivityId == -1?"":"动态");
    	mLoadingView.setVisibility(View.VISIBLE);
    	mInfoCatainer.setVisibility(View.GONE);
    	mBannerView.setVisibility(View.GONE);
    	}else if(au.ActivityId == -3){
    		mLoadingView.setVisibility(View.GONE);
        	mInfoCatainer.setVisibility(View.GONE);
        	mBannerView.setVisibility(View.VISIBLE);
        	mBannerView.setTitle(au.UserName);
    	}
    	// Placeholders skip the photo, date and counters. Ids below -3 match neither branch, so
    	// the row keeps whatever areas it last showed.
    	show = false;
    }else if(au.ActivityId == 0){
    	mLoadingView.setVisibility(View.GONE);
    	mBannerView.setVisibility(View.GONE);
    	mInfoCatainer.setVisibility(View.VISIBLE);
    	mDescription.append(au.UserName + "广播说:" +au.Detail);
    	// append switches the TextView to an editable buffer, which is why getText() can be cast
    	// to Spannable here and in every case below.
    	Spannable sp = (Spannable)mDescription.getText();
        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mIcon.setImageResource(R.drawable.activity_icon_shout);
    }else if(au.ActivityId > 0){
    	mLoadingView.setVisibility(View.GONE);
    	mBannerView.setVisibility(View.GONE);
    	mInfoCatainer.setVisibility(View.VISIBLE);
    	Spannable sp;
	    // Each case appends a sentence built around fixed connecting words and colors the names by
	    // offsets counted past those words.
	    switch(au.ActType){
	    case 1:
		    mDescription.append(au.UserName + "在" +au.LocationName + "收取了房产的房租");
		    sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The connector before the location is one character, so the location starts at
	        // UserName.length()+1. For a 3-character name and a 4-character location, the span
	        // runs from 4 to 8.
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    mIcon.setImageResource(R.drawable.activity_icon_rent);
	    	break;
	    case 2:
	    	mDescription.append(au.UserName + "在" +au.LocationName + "升级了他的房产");
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_upgradep);
	    	break;
	    case 3:
	    	mDescription.append(au.UserName + "在" +au.LocationName + "卖掉了自己的房产");
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_sellp);
	        break;
	    case 4:
	    	mDescription.append(au.UserName + "在" +au.LocationName + "签到" + (au.Detail!=null&&au.Detail.length()>0?"时留言说:"+au.Detail:""));
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_checkin);
	        break;
	    case 5:
	    	// from ends with a comma, so its full length is where the action text begins.
	    	String from = au.UserName + "在" +au.LocationName + ",";
	    	mDescription.append(from);
	    	String action = "";
	    	// Detail must hold at least three dash-separated fields: an item name, an action code
	    	// from 1 to 3, and an amount or a number of hours. Fewer fields or a non-numeric code
	    	// throw here, and a dash inside the item name shifts every field.
	    	String[] arrAction = au.Detail.split("-");
	    	switch(Integer.parseInt(arrAction[1])){
	    	//1为打劫，2为装饰，3为涂鸦
	    	case 1:
	    		action = "用"+arrAction[0]+"打劫了";
	    		mDescription.append(action);
	    		mDescription.append(au.ToUserName+"的房产，打劫了" + arrAction[2]+"元");
	    		mIcon.setImageResource(R.drawable.activity_icon_rob);
	    		break;
	    	case 2:
	    		action = "用"+arrAction[0]+"装饰了";
	    		mDescription.append(action);
	    		mDescription.append(au.ToUserName+"的房产，效果可持续"+ arrAction[2]+"小时");
	    		mIcon.setImageResource(R.drawable.activity_icon_flower);
	    		break;
	    	case 3:
	    		action = "用"+arrAction[0]+"涂鸦了";
	    		mDescription.append(action);
	    		mDescription.append(au.ToUserName+"的房产，抢劫了" + arrAction[2] +"元");
	    		mIcon.setImageResource(R.drawable.activity_icon_rob);
	    		break;
	    	}
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The target name starts right after from plus action, so the offset is their combined
	        // length.
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), from.length()+action.length(), from.length()+action.length()+au.ToUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    break;
	    case 6:
	    	mDescription.append(au.UserName + "买下了" +au.LocationName);
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The connector after the name is three characters here, so the location span starts
	        // at UserName.length()+3. For a 2-character name it starts at 5.
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+3, au.UserName.length()+3+au.LocationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_buyp);
	        break;
	    case 7:
	    	mDescription.append(au.UserName + "和" +au.ToUserName + "成为好友");
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The connector between the two names is one character, so the second name starts at
	        // UserName.length()+1.
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+1, au.UserName.length()+1+au.ToUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_friendship);
	        break;
	    case 8:
	    	mDescription.append(au.UserName + "广播说：" +au.Detail);
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_shout);
	        break;
	    case 9:
	    	mDescription.append(au.UserName + "获得成就：" +au.Detail);
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_achievement);
	        break;
	    case 10:
	    	mDescription.append(au.UserName + "创建了地点：" +au.LocationName);
	    	sp = (Spannable)mDescription.getText();
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), 0, au.UserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        // The location span starts at UserName.length()+6, past the six-character connector,
	        // and runs to the end of the text. For a 4-character name it starts at 10.
	        sp.setSpan(new ForegroundColorSpan(mOrangeColor), au.UserName.length()+6, mDescription.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mIcon.setImageResource(R.drawable.activity_icon_addloc);
	        break;
	    }
	    //赞图标
	    geili.setBackgroundResource(R.drawable.geili);
	    // The unliked icon was set just above because rows are reused. A null iGeili keeps that
	    // icon, and true swaps in the liked one.
	    if(au.iGeili!=null){
			if(au.iGeili){
				geili.setBackgroundResource(R.drawable.geilied);
			}else{
				geili.setBackgroundResource(R.drawable.geili);
			}
		}
    }
    
    // show stays true only for zero and positive ids. Photo mode is 0 in zone-friend lists or for
    // non-friends, and 2 for friends.
    if(show){
    	//显示信息
        mUserPhoto.setValue(au.UserId, au.Photo, isZoneFriend?0:((au.IsFriend != null && au.IsFriend)?2:0));
        
        SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try
	    { 
	      // Both times are cut to whole minutes before subtracting, so an item created at 10:00
	      // and shown at 12:30 gives 150.
	      long cur = Calendar.getInstance().getTimeInMillis()/(1000*60);
	      long past = mFormate.parse(au.CreateTime).getTime()/(1000*60); 
	      au.Minutes = (int)(cur - past);
	    }
	    catch (ParseException e)
	    { 
	      // On a parse failure au.Minutes keeps its earlier value, and that value is what gets
	      // displayed.
	      e.printStackTrace(); 
	    }
        // Utility.getDateFormatString turns the minute count into the text shown at the right of
        // the bottom bar.
        String datetime = Utility.getDateFormatString(au.Minutes);
        mDate.setText(datetime);
        
        mGeili.setText(au.Geili+"");
        mComment.setText(au.Comment+"");
        
        
    } 
}


/**
 * Delegates to the photo view. setValue also calls this before it fills the row for a new item.
 */
public void recycle() {
	mUserPhoto.recycle();
}
}
