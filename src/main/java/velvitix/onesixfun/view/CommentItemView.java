/*
 * Builds one comment row entirely in code: a top box with the poster's photo, name and comment
 * text plus a hidden reply button on the right, and a bottom strip with a relative time. Callers
 * fill it through setValue, which colours the poster name orange, rewrites a braced name in the
 * comment into that name followed by "说" and highlights it, and turns the creation time into
 * elapsed minutes. Tapping the photo opens the user detail screen for anyone except the current
 * user. The reply button's visibility and click handler are set separately by the caller.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class CommentItemView extends RelativeLayout implements RecyclableView {

	/**
	 * Non-greedy, so in "{A} and {B}" the first match is "{A}" with group 1 "A".
	 */
	private final static String reg = "\\{(.*?)\\}";
	/**
	 * These ids let RelativeLayout rules such as LEFT_OF, RIGHT_OF and BELOW refer to sibling
	 * views inside the same parent.
	 */
	private final static int REPLYBUTTON_ID = 101;
	private final static int USERPHOTO_ID = 102;
	private final static int USERNAME_ID = 103;
	private final static int UPCONTENT_ID = 104;

	private UserPhotoView userPhotoView;

	private TextView mUserName;
	private TextView mDescription;
	private TextView mDate;
	private Button replyButton;

	private APP App;
	private Activity mActivity;

	public CommentItemView(Activity activity, APP app) {
		super(activity);
		App = app;
		mActivity = activity;
		initNewsDetailListView();
	}
	
	private void initNewsDetailListView() {
		setBackgroundResource(R.drawable.list_commonbg);

		int margin = Utility.scalePixel(mActivity, 10);

		// big box
		RelativeLayout mUpBox = new RelativeLayout(mActivity);
		mUpBox.setId(UPCONTENT_ID);
		LayoutParams upBoxLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		upBoxLp.addRule(ALIGN_PARENT_TOP);
		upBoxLp.addRule(CENTER_HORIZONTAL);
		addView(mUpBox, upBoxLp);
		
		// leftcontent
		RelativeLayout mLeftContent = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams lcLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lcLp.addRule(ALIGN_PARENT_TOP);
		lcLp.addRule(ALIGN_PARENT_LEFT);
		// Keeps the photo and text column from running under the reply button at the right edge.
		lcLp.addRule(LEFT_OF,REPLYBUTTON_ID);
		lcLp.topMargin = margin;
		mUpBox.addView(mLeftContent, lcLp);

		// press to reply
		replyButton = new Button(mActivity);
		replyButton.setTextColor(Color.WHITE);
		replyButton.setTextSize(14);
		replyButton.setBackgroundResource(R.drawable.button_orange);
		replyButton.setText("回复");
		replyButton.setId(REPLYBUTTON_ID);
		// Hidden and taking no space until showReplyButton(true).
		replyButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rbLp = new RelativeLayout.LayoutParams(
				Utility.scalePixel(mActivity, 80), Utility.scalePixel(
						mActivity, 30));
		rbLp.addRule(ALIGN_PARENT_TOP);
		rbLp.addRule(ALIGN_PARENT_RIGHT);
		rbLp.topMargin = margin;
		rbLp.rightMargin = margin;
		mUpBox.addView(replyButton, rbLp);

		// user head
		userPhotoView = new UserPhotoView(UserPhotoView.Size.Small, mActivity);
		userPhotoView.setId(USERPHOTO_ID);
		RelativeLayout.LayoutParams photoLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		photoLp.addRule(ALIGN_PARENT_TOP);
		photoLp.addRule(ALIGN_PARENT_LEFT);
		photoLp.leftMargin = margin;
		photoLp.rightMargin = margin;
		mLeftContent.addView(userPhotoView, photoLp);

		// rightContent
		RelativeLayout mDetailContent = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams dcLp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dcLp.addRule(ALIGN_PARENT_TOP);
		dcLp.addRule(ALIGN_PARENT_RIGHT);
		// The text column sits to the right of the photo and stretches to the right edge.
		dcLp.addRule(RIGHT_OF, USERPHOTO_ID);
		dcLp.rightMargin = margin;
		mLeftContent.addView(mDetailContent, dcLp);

		mUserName = new TextView(mActivity);
		mUserName.setTextColor(Color.BLACK);
		mUserName.setTextSize(14);
		mUserName.setId(USERNAME_ID);
		RelativeLayout.LayoutParams nameLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameLp.addRule(ALIGN_PARENT_LEFT);
		nameLp.addRule(ALIGN_PARENT_TOP);
		mDetailContent.addView(mUserName, nameLp);

		mDescription = new TextView(mActivity);
		mDescription.setTextColor(mActivity.getResources().getColor(
				R.color.black));
		mDescription.setTextSize(14);
		RelativeLayout.LayoutParams descriptionLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		descriptionLp.addRule(ALIGN_PARENT_LEFT);
		descriptionLp.addRule(BELOW, USERNAME_ID);
		mDetailContent.addView(mDescription, descriptionLp);


		RelativeLayout mBottom = new RelativeLayout(mActivity);
		mBottom.setPadding(0, margin, margin, margin);
		LayoutParams bLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bLp.addRule(ALIGN_PARENT_RIGHT);
		bLp.addRule(ALIGN_PARENT_BOTTOM);
		// The date strip sits under the top box and is pushed to the right.
		bLp.addRule(BELOW, UPCONTENT_ID);
		addView(mBottom, bLp);

		mDate = new TextView(mActivity);
		mDate.setTextSize(12);
		mDate.setTextColor(mActivity.getResources().getColor(R.color.textgray));
		RelativeLayout.LayoutParams dateLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateLp.addRule(ALIGN_PARENT_RIGHT);
		dateLp.addRule(ALIGN_PARENT_BOTTOM);
		mBottom.addView(mDate, dateLp);
	}

	public void setValue(int userId, int userPhoto,String userName,String comment,String createTime) {
		userPhotoView.setValue(userId,userPhoto,0);
		userPhotoView.setOnClickListener(new GotoHandler(userId, userPhoto, userName));

		Pattern p = Pattern.compile(reg);
		Matcher mat = p.matcher(comment);
		// A braced name is present. For example, comment "{Tom}hi" gives innerText "Tom", result
		// "Tom说hi", index 0, and characters 0 to 3 are coloured. In this case the poster name gets
		// no "说：" suffix.
		if (mat.find()) {
			mUserName.append(userName);
			// append switches the TextView to editable text, so this cast holds; only the first
			// userName.length() characters are coloured.
			Spannable userNameText = (Spannable) mUserName.getText();
			userNameText.setSpan(new ForegroundColorSpan(Color.rgb(255, 146, 16)),
					0, userName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String fullMatch = mat.group(0);
			String innerText = mat.group(1);
			// String.replace swaps every occurrence of the exact matched text, not only the first.
			String result = comment.replace(fullMatch, new StringBuilder()
					.append(innerText).append("说").toString());
			mDescription.append(result);
			// indexOf finds the first occurrence of the inner text, which can lie before the
			// replaced spot if the same text appears earlier.
			int index = result.indexOf(innerText);
			Spannable descriptionText = (Spannable) mDescription.getText();
			descriptionText.setSpan(new ForegroundColorSpan(Color.rgb(255, 146,
					16)), index, innerText.length() + index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// With no braces, the name is followed by "说：", only the name part is coloured, and
			// the comment is shown as given.
			mUserName.append(new StringBuilder().append(userName).append("说：").toString());
			Spannable userNameText = (Spannable) mUserName.getText();
			userNameText.setSpan(new ForegroundColorSpan(Color.rgb(255, 146, 16)),
					0, userName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mDescription.setText(comment);
		}

		SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Both times are reduced to whole minutes since the epoch. For example, current minute
		// 1000 minus created minute 940 gives 60 for getDateFormatString.
		int curDate = (int) (Calendar.getInstance().getTimeInMillis() / (60 * 1000));
		int oddMinutes = 0;
		try {
			oddMinutes = curDate
					- (int) (mFormate.parse(createTime).getTime() / (60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mDate.setText(Utility.getDateFormatString(oddMinutes));
	}

	public void setButtonClickListener(OnClickListener clickListener) {
		replyButton.setOnClickListener(clickListener);
	}
	
	public void showReplyButton(boolean show) {
		if(show) {
			replyButton.setVisibility(View.VISIBLE);
		}else {
			replyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void recycle() {
		userPhotoView.recycle();
	}

	/**
	 * for change to user information
	 */
	class GotoHandler implements OnClickListener {

		int Uid;
		int Photo;
		String Name;

		GotoHandler(int uid, int photo, String name) {
			this.Uid = uid;
			this.Photo = photo;
			this.Name = name;
		}

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The click sound plays every time, but tapping the current user's own photo opens
			// nothing.
			if (this.Uid != App.user.getUid()) {
				Friend friend = new Friend();
				friend.Fid = this.Uid;
				friend.Name = this.Name;
				friend.Photo = this.Photo;
				// The poster is passed under the "friend" key as a serialized Friend.
				bundle.putSerializable("friend", friend);
				intent.putExtras(bundle);
				intent.setClass(mActivity, UserDetailActivity.class);
				mActivity.startActivity(intent);
			}
		}
	}
}
