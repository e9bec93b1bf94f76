/*
 * Builds one row of a news list in code and fills it from a News object, with a loading
 * placeholder in the same slot. The constructor creates two children of this layout once: the news
 * tree (avatar, title, author, two-line body, and a bottom bar with counts and age) and a
 * LoadingView. setValue then rebinds the row to any item by swapping which child is visible and
 * rewriting the texts and icon, so one instance can be reused for many list positions. Sizes come
 * from Utility.scalePixel in a 320-unit wide design space, and sibling placement relies on the
 * small integer ids set below.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.utils.Utility;

/**
 * 新闻列表中每条新闻的View<br> 
 * 支持回收<br>
 * @see RecyclableView
 */
public class NewsView extends RelativeLayout implements RecyclableView {
	/**
	 * Context for every child view and the source of resource colours; it is set before
	 * initNewsView runs, which needs it.
	 */
	private Activity mActivity;

	/**
	 * Holds the whole news layout; setValue hides it whenever the row stands for a placeholder
	 * rather than a real news item.
	 */
	private RelativeLayout newsRelativeLayout;
	private RelativeLayout userPhotoRelativeLayout;

	private TextView titletTextView;
	private TextView nameTextView;
	private TextView contentTextView;
	private TextView geiliTextView;
	private TextView commentTextView;
	private TextView datatTextView;

	private RelativeLayout bottoRelativeLayout;
	private ImageView geiliImageView;
	private ImageView commentImageView;
	private RelativeLayout bottomRelativeLayout;
	private UserPhotoView userPhotoView;
	/**
	 * Placeholder child shown instead of newsRelativeLayout when NewsId is zero or negative.
	 */
	private LoadingView loadingMoreView;

	/**
	 * Ids that let RelativeLayout rules such as BELOW and RIGHT_OF point at sibling views; 2, 3, 8
	 * and 9 are siblings in newsRelativeLayout, while 4 to 7 live inside the bottom bar, and each
	 * must stay unique within its own parent.
	 */
	private int NEWS_TITLE = 2;
	private int NEWS_CONTENT = 3;
	private int NEWS_GEILI_ICON = 4;
	private int NEWS_GEILI_NUMBER = 5;
	private int NEWS_COMMENT_ICON = 6;
	private int NEWS_COMMENT_NUMBER = 7;
	private int NEWS_NAME = 8;
	private int BOTTOM = 9;

	/**
	 * Builds both child trees once; the news tree is added first and the loading view second, so
	 * the loading view draws on top until setValue hides one of them.
	 */
	public NewsView(Activity activity, APP app) {
		super(activity);
		mActivity = activity;
		initNewsView();
		initLoadingMoreView();
	}

	/**
	 * 初始化新闻列表每一条新闻View
	 */
	private void initNewsView() {

		// 背景
		newsRelativeLayout = new RelativeLayout(mActivity);
		// The row spans the full 320-unit design width; the avatar column takes 80 and the text
		// column 230, leaving 10.
		int relativeLayoutW = Utility.scalePixel(mActivity, 320);
		int relativeLayoutH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams newsRelativeLayoutParams = new RelativeLayout.LayoutParams(relativeLayoutW, relativeLayoutH);
		newsRelativeLayout.setLayoutParams(newsRelativeLayoutParams);

		// 用户头像背景
		userPhotoRelativeLayout = new RelativeLayout(mActivity);
		int userPhotoRelativeLayoutW = Utility.scalePixel(mActivity, 80);
		int userPhotoRelativeLayoutH = Utility.scalePixel(mActivity, 80);
		RelativeLayout.LayoutParams userPhotoRelativeLayoutParams = new RelativeLayout.LayoutParams(userPhotoRelativeLayoutW,
				userPhotoRelativeLayoutH);
		// Pinned to the top-left corner, this 80x80 box centres a 60x60 photo, leaving a 10-unit
		// border around it.
		userPhotoRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		userPhotoRelativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
		userPhotoRelativeLayout.setLayoutParams(userPhotoRelativeLayoutParams);

		// 显示用户头像
		userPhotoView = new UserPhotoView(UserPhotoView.Size.Small, mActivity);
		int userPhotoW = Utility.scalePixel(mActivity, 60);
		int userPhotoH = Utility.scalePixel(mActivity, 60);
		RelativeLayout.LayoutParams userPhotoParams = new RelativeLayout.LayoutParams(userPhotoW, userPhotoH);
		userPhotoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		userPhotoView.setLayoutParams(userPhotoParams);

		// 添加头像到头像背景
		userPhotoRelativeLayout.addView(userPhotoView);

		// 新闻标题
		int titleRelativeLayoutW = Utility.scalePixel(mActivity, 230);
		int titleRelativeLayoutH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams titleRelativeLayoutParams = new RelativeLayout.LayoutParams(titleRelativeLayoutW, titleRelativeLayoutH);
		titleRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleRelativeLayoutParams.topMargin = Utility.scalePixel(mActivity, 7);
		// The 80-unit left margin moves the title clear of the avatar column; the name and content
		// views use the same margin so all text lines up.
		titleRelativeLayoutParams.leftMargin = Utility.scalePixel(mActivity, 80);

		titletTextView = new TextView(mActivity);
		titletTextView.setTextSize(15.0f);
		// The id must be set because the name view is placed BELOW it.
		titletTextView.setId(NEWS_TITLE);
		titletTextView.setTextColor(mActivity.getResources().getColor(R.color.funorange));
		titletTextView.setLayoutParams(titleRelativeLayoutParams);
		titletTextView.setGravity(Gravity.BOTTOM);

		// 用户名称
		int nameRelativeLayoutW = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		int nameRelativeLayoutH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams nameRelativeLayoutParams = new RelativeLayout.LayoutParams(nameRelativeLayoutW, nameRelativeLayoutH);
		// Vertical chain: title, then name BELOW the title, content BELOW the name, and the bottom
		// bar BELOW the content.
		nameRelativeLayoutParams.addRule(RelativeLayout.BELOW, NEWS_TITLE);
		nameRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		nameRelativeLayoutParams.leftMargin = Utility.scalePixel(mActivity, 80);
		nameRelativeLayoutParams.topMargin = Utility.scalePixel(mActivity, 1);
		nameTextView = new TextView(mActivity);
		nameTextView.setTextSize(11);
		nameTextView.setId(NEWS_NAME);
		nameTextView.setGravity(Gravity.TOP);
		nameTextView.setTextColor(mActivity.getResources().getColor(R.color.gray));
		nameTextView.setLayoutParams(nameRelativeLayoutParams);

		// 新闻内容
		int contentTextViewW = Utility.scalePixel(mActivity, 230);
		int contentTextViewH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams contentTextViewParams = new RelativeLayout.LayoutParams(contentTextViewW, contentTextViewH);
		contentTextViewParams.addRule(RelativeLayout.BELOW, NEWS_NAME);
		contentTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contentTextViewParams.leftMargin = Utility.scalePixel(mActivity, 80);
		contentTextViewParams.topMargin = Utility.scalePixel(mActivity, 10);
		contentTextView = new TextView(mActivity);
		contentTextView.setTextColor(mActivity.getResources().getColor(R.color.black));
		contentTextView.setLayoutParams(contentTextViewParams);
		contentTextView.setId(NEWS_CONTENT);
		// A fixed two-line body with a trailing ellipsis keeps every row the same height, however
		// long the news text is.
		contentTextView.setLines(2);
		contentTextView.setEllipsize(TextUtils.TruncateAt.END);

		// 底部信息
		bottoRelativeLayout = new RelativeLayout(mActivity);
		int bottoRelativeLayoutW = Utility.scalePixel(mActivity, 230);
		int bottoRelativeLayoutH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams bottoRelativeLayoutParams = new RelativeLayout.LayoutParams(bottoRelativeLayoutW, bottoRelativeLayoutH);

		// Right-aligned with a 13-unit right margin so the counts and the date end just short of
		// the row edge.
		bottoRelativeLayoutParams.addRule(RelativeLayout.BELOW, NEWS_CONTENT);
		bottoRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottoRelativeLayoutParams.topMargin = Utility.scalePixel(mActivity, 7);
		bottoRelativeLayoutParams.rightMargin = Utility.scalePixel(mActivity, 13);
		bottoRelativeLayout.setLayoutParams(bottoRelativeLayoutParams);
		bottoRelativeLayout.setId(BOTTOM);

		// 给力图标
		geiliImageView = new ImageView(mActivity);
		int geiliImageViewW = Utility.scalePixel(mActivity, 20);
		int geiliImageViewH = Utility.scalePixel(mActivity, 20);
		RelativeLayout.LayoutParams geiliImageViewParams = new RelativeLayout.LayoutParams(geiliImageViewW, geiliImageViewH);
		geiliImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		geiliImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		geiliImageView.setLayoutParams(geiliImageViewParams);
		geiliImageView.setId(NEWS_GEILI_ICON);

		// 给力数量
		geiliTextView = new TextView(mActivity);
		int geiliTextViewW = Utility.scalePixel(mActivity, 25);
		int geiliTextViewH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams geiliTextViewParams = new RelativeLayout.LayoutParams(geiliTextViewW, geiliTextViewH);
		// Left-to-right chain inside the bar: give-strength icon, its count, comment icon, its
		// count, each 5 units after the one before.
		geiliTextViewParams.addRule(RelativeLayout.RIGHT_OF, NEWS_GEILI_ICON);
		geiliTextViewParams.leftMargin = Utility.scalePixel(mActivity, 5);
		geiliTextView.setLayoutParams(geiliTextViewParams);
		// setValue replaces this text with news.Geili for every real news item; the comment count
		// below is handled the same way.
		geiliTextView.setText("16");
		geiliTextView.setTextColor(mActivity.getResources().getColor(R.color.gray));
		geiliTextView.setId(NEWS_GEILI_NUMBER);
		geiliTextView.setTextSize(11.0f);

		// 评论图标
		commentImageView = new ImageView(mActivity);
		int CommentImageViewW = Utility.scalePixel(mActivity, 20);
		int CommentImageViewH = Utility.scalePixel(mActivity, 20);
		RelativeLayout.LayoutParams CommentImageViewParams = new RelativeLayout.LayoutParams(CommentImageViewW, CommentImageViewH);
		CommentImageViewParams.addRule(RelativeLayout.RIGHT_OF, NEWS_GEILI_NUMBER);
		CommentImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		CommentImageViewParams.leftMargin = Utility.scalePixel(mActivity, 5);
		commentImageView.setLayoutParams(CommentImageViewParams);
		commentImageView.setImageResource(R.drawable.comment);
		commentImageView.setId(NEWS_COMMENT_ICON);

		// 评论数量
		commentTextView = new TextView(mActivity);
		int commentTextViewW = Utility.scalePixel(mActivity, 25);
		int commentTextViewH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams commentTextViewParams = new RelativeLayout.LayoutParams(commentTextViewW, commentTextViewH);
		commentTextViewParams.addRule(RelativeLayout.RIGHT_OF, NEWS_COMMENT_ICON);
		commentTextViewParams.leftMargin = Utility.scalePixel(mActivity, 5);
		commentTextView.setLayoutParams(commentTextViewParams);
		commentTextView.setText("15");
		commentTextView.setTextColor(mActivity.getResources().getColor(R.color.gray));
		commentTextView.setId(NEWS_COMMENT_NUMBER);
		commentTextView.setTextSize(11.0f);

		// 新闻时间
		datatTextView = new TextView(mActivity);
		int datatTextViewW = Utility.scalePixel(mActivity, 80);
		int datatTextViewH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams datatTextViewParams = new RelativeLayout.LayoutParams(datatTextViewW, datatTextViewH);
		// Has no id and is anchored to the bar's right edge, separate from the left-hand chain;
		// right gravity keeps short age strings flush right within its 80 units.
		datatTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		datatTextView.setLayoutParams(datatTextViewParams);
		datatTextView.setGravity(Gravity.RIGHT);
		datatTextView.setTextColor(mActivity.getResources().getColor(R.color.gray));
		datatTextView.setTextSize(11f);

		// 底部区域
		bottomRelativeLayout = new RelativeLayout(mActivity);
		int bottomRelativeLayoutW = Utility.scalePixel(mActivity, 80);
		int bottomRelativeLayoutH = Utility.scalePixel(mActivity, 10);
		RelativeLayout.LayoutParams bottomRelativeLayoutParams = new RelativeLayout.LayoutParams(bottomRelativeLayoutW, bottomRelativeLayoutH);
		bottomRelativeLayoutParams.addRule(RelativeLayout.BELOW, BOTTOM);
		bottomRelativeLayout.setLayoutParams(bottomRelativeLayoutParams);

		// 底部的View加载到底部区域
		bottoRelativeLayout.addView(geiliImageView);
		bottoRelativeLayout.addView(geiliTextView);
		bottoRelativeLayout.addView(commentImageView);
		bottoRelativeLayout.addView(commentTextView);
		bottoRelativeLayout.addView(datatTextView);

		// 中间的View加载到中间区域
		newsRelativeLayout.addView(userPhotoRelativeLayout);
		newsRelativeLayout.addView(titletTextView);
		newsRelativeLayout.addView(nameTextView);
		newsRelativeLayout.addView(contentTextView);
		newsRelativeLayout.addView(bottoRelativeLayout);
		newsRelativeLayout.addView(bottomRelativeLayout);

		// 输出背景
		this.setBackgroundResource(R.drawable.list_bg);
		this.addView(newsRelativeLayout);
	}

	private void initLoadingMoreView() {
		loadingMoreView = new LoadingView(mActivity);
		this.addView(loadingMoreView);
	}

	/**
	 * 更新新闻信息
	 * @param news
	 */
	public void setValue(News news) {
		// A positive NewsId marks a real item; zero or negative ids turn the row into a
		// placeholder, handled in the else branch.
		if (news.NewsId > 0) {
			loadingMoreView.setVisibility(View.GONE);
			newsRelativeLayout.setVisibility(View.VISIBLE);
			// Only the avatar is delegated to a child view's own setValue; everything else is set
			// directly on the TextViews.
			userPhotoView.setValue(news.UserId, news.Photo, 0);
			titletTextView.setText(news.Title);
			nameTextView.setText(news.UserName);
			contentTextView.setText(news.News);
			geiliTextView.setText("" + news.Geili);
			commentTextView.setText("" + news.Comment);
			// The age is the difference of two whole-minute counts since the epoch; for example,
			// created at 10:05 and shown at 10:50 gives 45, which Utility.getDateFormatString
			// turns into the displayed text. If CreateTime cannot be parsed, oddMinutes stays 0.
			SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			int minutes = (int) (Calendar.getInstance().getTimeInMillis() / (1000 * 60));
			int oddMinutes = 0;
			try {
				int createMinutes = (int) (mFormate.parse(news.CreateTime).getTime() / (1000 * 60));
				oddMinutes = minutes - createMinutes;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			datatTextView.setText(Utility.getDateFormatString(oddMinutes));

			// 根据当前用户是否已给力切换图标
			if (news.iGeili) {
				geiliImageView.setImageResource(R.drawable.geilied);
			} else {
				geiliImageView.setImageResource(R.drawable.geili);
			}
		} else {
			loadingMoreView.setVisibility(View.VISIBLE);
			newsRelativeLayout.setVisibility(View.GONE);
			// NewsId of -1 shows the news_loading background with setValue(true, ""); any other
			// non-positive id uses the normal list background and setValue(false, "新闻").
			if (news.NewsId == -1) {
				loadingMoreView.setBackgroundResource(R.drawable.news_loading);
				loadingMoreView.setValue(true, "");
			} else {
				loadingMoreView.setBackgroundResource(R.drawable.list_bg);
				loadingMoreView.setValue(false, "新闻");
			}
		}
	}

	/*
	 * @see velvitix.onesixfun.view.RecyclableView#recycle()
	 */
	@Override
	public void recycle() {
		// Only the avatar view is passed on for recycling; the text and icon views are left
		// untouched.
		userPhotoView.recycle();
	}
}
