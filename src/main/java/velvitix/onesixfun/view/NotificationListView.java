/*
 * Builds one row of a notification list in code: an icon box on the left, the notification text to
 * its right, and a right-aligned age line below. setValue rebuilds the text each time it is
 * called. The text comes from Utility.getNotificationText as two parallel lists of highlighted and
 * plain fragments, with each highlighted fragment coloured orange. The age comes from the minutes
 * elapsed since CreateTime.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.NotificationResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.utils.Utility;

/**
 * 通知列表中每条通知的View<br> 
 * 支持回收<br> 
 * @see RecyclableView
 */
public class NotificationListView extends RelativeLayout implements RecyclableView {
	private Activity mActivity;

	private RelativeLayout notificationRelativeLayout;
	private RelativeLayout iconRelativeLayout;
	private TextView tName1TextView;
	private TextView timeView;

	/**
	 * Sibling ids used by RelativeLayout rules: the text is placed RIGHT_OF icon_id and the time
	 * BELOW tName1TextView_id.
	 */
	private int tName1TextView_id = 1;
	private int icon_id = 2;

	private ImageView iconImageView;

	public NotificationListView(Activity activity, APP app) {
		super(activity);
		mActivity = activity;
		// Builds the layout once; setValue only rewrites the text, so the row can be rebound to
		// another notification.
		initNewsView();
	}

	/**
	 * 初始化通知列表每一条通知View
	 */
	private void initNewsView() {

		notificationRelativeLayout = new RelativeLayout(mActivity);
		int relativeLayoutW = Utility.scalePixel(mActivity, 320);
		int relativeLayoutH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams newsRelativeLayoutParams = new RelativeLayout.LayoutParams(relativeLayoutW,
				relativeLayoutH);
		// The 10-unit bottom margin on the inner layout puts a gap between consecutive
		// notifications.
		newsRelativeLayoutParams.bottomMargin = Utility.scalePixel(mActivity, 10);
		notificationRelativeLayout.setBackgroundResource(R.drawable.list_bg);
		notificationRelativeLayout.setLayoutParams(newsRelativeLayoutParams);

		// ICON ------------------------
		iconRelativeLayout = new RelativeLayout(mActivity);
		// A 43x40 box centres the 23x20 icon; with the 267-wide text next to it, the row fills 310
		// of the 320 design units.
		int iconRelativeLayoutW = Utility.scalePixel(mActivity, 43);
		int iconRelativeLayoutH = Utility.scalePixel(mActivity, 40);
		RelativeLayout.LayoutParams iconRelativeLayoutParams = new RelativeLayout.LayoutParams(iconRelativeLayoutW,
				iconRelativeLayoutH);
		iconRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconRelativeLayout.setLayoutParams(iconRelativeLayoutParams);
		iconRelativeLayout.setId(icon_id);
		// ICON ------------------------
		iconImageView = new ImageView(mActivity);
		int iconImageViewW = Utility.scalePixel(mActivity, 23);
		int iconImageViewH = Utility.scalePixel(mActivity, 20);
		RelativeLayout.LayoutParams iconImageViewParams = new RelativeLayout.LayoutParams(iconImageViewW,
				iconImageViewH);
		iconImageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconImageView.setLayoutParams(iconImageViewParams);
		iconImageView.setBackgroundResource(R.drawable.notification);

		// 添加ICON
		iconRelativeLayout.addView(iconImageView);

		//通知内容------------------------
		tName1TextView = new TextView(mActivity);
		int t1Name1W = Utility.scalePixel(mActivity, 267);
		int t1Name1H = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams t1Name1Params = new RelativeLayout.LayoutParams(t1Name1W, t1Name1H);
		t1Name1Params.addRule(RelativeLayout.RIGHT_OF, icon_id);
		t1Name1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		t1Name1Params.topMargin = Utility.scalePixel(mActivity, 6);
		tName1TextView.setLayoutParams(t1Name1Params);
		tName1TextView.setTextColor(mActivity.getResources().getColor(R.color.black));
		tName1TextView.setId(tName1TextView_id);
		tName1TextView.setTextSize(14.0f);

		//通知时间---------------------
		timeView = new TextView(mActivity);
		int timeViewW = Utility.scalePixel(mActivity, 200);
		int timeViewH = Utility.scalePixel(mActivity, 25);
		RelativeLayout.LayoutParams timeViewParams = new RelativeLayout.LayoutParams(timeViewW, timeViewH);
		// Placed under the text and pinned right, 10 units in from the edge, with right gravity so
		// the age ends flush right.
		timeViewParams.addRule(RelativeLayout.BELOW, tName1TextView_id);
		timeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeViewParams.topMargin = Utility.scalePixel(mActivity, 6);
		timeViewParams.rightMargin = Utility.scalePixel(mActivity, 10);
		timeView.setLayoutParams(timeViewParams);
		timeView.setTextColor(mActivity.getResources().getColor(R.color.gray));
		timeView.setTextSize(12.0f);

		timeView.setGravity(Gravity.RIGHT);

		//加载到列表
		notificationRelativeLayout.addView(iconRelativeLayout);
		notificationRelativeLayout.addView(tName1TextView);
		notificationRelativeLayout.addView(timeView);

		this.addView(notificationRelativeLayout);
	}

	/**
	 * 更新通知信息
	 * @param n 需要显示的通知
	 */
	public void setValue(NotificationResponse n) {
		// 第一组为高亮片段，第二组为其后的普通文字
		List<List<String>> list = new ArrayList<List<String>>();
		// The second list must have at least as many entries as the first; if the first list is
		// empty the loop is skipped and the text stays blank.
		list = Utility.getNotificationText(n.Detail);
		int l = list.get(0).size();
		// Clearing first stops a reused row from adding to the previous notification's text.
		tName1TextView.setText("");
		int begin = 0;
		for (int i = 0; i < l; i++) {
			// begin and end track character offsets in the text built so far. For example, with
			// fragments "A" + " liked" and "B" + " replied": pass one colours [0,1) and moves
			// begin to 7, and pass two colours [7,8).
			String string = list.get(0).get(i) + list.get(1).get(i);
			int end = begin + list.get(0).get(i).length();
			tName1TextView.append(string);
			// After append, the TextView keeps its text as an editable buffer, so the cast to
			// Spannable holds and spans can be added in place.
			Spannable str = (Spannable) tName1TextView.getText();
			str.setSpan(new ForegroundColorSpan(Color.rgb(255, 146, 16)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			begin = end + list.get(1).get(i).length();
		}
		SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Whole minutes since the epoch for now and for CreateTime; their difference is the age,
		// which stays 0 if CreateTime cannot be parsed.
		int minutes = (int) (Calendar.getInstance().getTimeInMillis() / (1000 * 60));
		int oddMinutes = 0;
		try {
			int createMinutes = (int) (mFormate.parse(n.CreateTime).getTime() / (1000 * 60));
			oddMinutes = minutes - createMinutes;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		timeView.setText(Utility.getDateFormatString(oddMinutes));
	}

	/*
	 * @see velvitix.onesixfun.view.RecyclableView#recycle()
	 */
	@Override
	public void recycle() {
		// Only the icon view is handed to Utility.recycle; the text views are left as they are.
		Utility.recycle(iconImageView);
	}
}
