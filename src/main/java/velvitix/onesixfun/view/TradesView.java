/*
 * Builds one trade row in code: a photo column with a quantity badge, three info rows stacked to
 * its right for name and level, seller, and price with time left, plus a loading view that stands
 * in for the row. The constructor builds all child views once. setValue then either fills the row
 * from an AuctionResponse or hides it and shows the loading view, based on Tid. recycle releases
 * the photo image.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.AuctionResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class TradesView extends RelativeLayout implements RecyclableView {

	private Activity mActivity;

	// 子布局
	private RelativeLayout bodylLayout;
	private RelativeLayout photoLayout;
	private ImageView photoImageView;
	private TextView name;
	private TextView level;
	private TextView seller;
	private SilverIconView cashIconView;
	private SilverIconView timeIconView;

	private RelativeLayout topRelativeLayout1;
	private RelativeLayout topRelativeLayout2;
	private RelativeLayout topRelativeLayout3;

	private Button qtyButton;
	private ImageService mService;

	private LoadingView loadingMoreView;

	/**
	 * Layout ids for the child containers. PHOTO is the anchor that all three info rows reference
	 * through RIGHT_OF. TOP1 and TOP2 are set on rows one and two, but no rule in this class
	 * refers to them.
	 */
	private int PHOTO = 2;
	private int TOP1 = 3;
	private int TOP2 = 4;

	/**
	 * Order matters: the row body is added first and the loading view second, so the loading view
	 * is the later child. setValue toggles the visibility of the two so that only one of them
	 * shows at a time.
	 */
	public TradesView(Activity activity, APP app) {
		super(activity);
		mActivity = activity;
		initNewsView();
		mService = new ImageService(app);

		initLoadingMoreView();
	}

	/**
	 * Widths add up to the scaled 320 row: an 80-wide photo column plus 240-wide info rows placed
	 * right of it. Every size passes through Utility.scalePixel so the row keeps these proportions
	 * across screens.
	 */
	private void initNewsView() {
		/** 背景 */
		this.setBackgroundResource(R.drawable.list_bg);

		/** 主布局 */
		bodylLayout = new RelativeLayout(mActivity);
		int relativeLayoutW = Utility.scalePixel(mActivity, 320);
		int relativeLayoutH = Utility.scalePixel(mActivity,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams newsRelativeLayoutParams = new RelativeLayout.LayoutParams(
				relativeLayoutW, relativeLayoutH);
		bodylLayout.setLayoutParams(newsRelativeLayoutParams);

		/** 图片 */
		photoLayout = new RelativeLayout(mActivity);
		int photoLayoutW = Utility.scalePixel(mActivity, 80);
		int photoLayoutH = Utility.scalePixel(mActivity,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(
				photoLayoutW, photoLayoutH);

		photoLayout.setLayoutParams(photoLayoutParams);
		photoLayout.setId(PHOTO);
		photoImageView = new ImageView(mActivity);
		int photoImageViewW = Utility.scalePixel(mActivity, 50);
		int photoImageViewH = Utility.scalePixel(mActivity, 50);
		RelativeLayout.LayoutParams photoImageViewParams = new RelativeLayout.LayoutParams(
				photoImageViewW, photoImageViewH);
		// The 50x50 photo sits 10 in from the top and left of its column, so it spans 10 to 60 on
		// both axes.
		photoImageViewParams.topMargin = Utility.scalePixel(mActivity, 10);
		photoImageViewParams.leftMargin = Utility.scalePixel(mActivity, 10);
		photoImageView.setLayoutParams(photoImageViewParams);
		photoImageView.setBackgroundResource(R.drawable.itembg);

		/** 数量 */
		qtyButton = new Button(mActivity);
		int qtyButtonW = Utility.scalePixel(mActivity, 25);
		int qtyButtonH = Utility.scalePixel(mActivity, 25);
		RelativeLayout.LayoutParams qtyButtonParams = new RelativeLayout.LayoutParams(
				qtyButtonW, qtyButtonH);
		// With a top margin of 40 and a left margin of 48, the 25x25 badge covers 48 to 73 across
		// and 40 to 65 down. It therefore overlaps the lower-right corner of the photo (10 to 60).
		// It is made non-clickable and non-focusable so it does not take touches or focus from the
		// row.
		qtyButtonParams.topMargin = Utility.scalePixel(mActivity, 40);
		qtyButtonParams.leftMargin = Utility.scalePixel(mActivity, 48);
		qtyButton.setLayoutParams(qtyButtonParams);
		qtyButton.setBackgroundResource(R.drawable.badge01);
		qtyButton.setTextColor(mActivity.getResources().getColor(R.color.white));
		qtyButton.setClickable(false);
		qtyButton.setFocusable(false);
		photoLayout.addView(photoImageView);
		photoLayout.addView(qtyButton);

		/** 信息 */
		topRelativeLayout1 = new RelativeLayout(mActivity);
		int topRelativeLayout1W = Utility.scalePixel(mActivity, 240);
		int topRelativeLayout1H = Utility.scalePixel(mActivity,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams topRelativeLayout1Params = new RelativeLayout.LayoutParams(
				topRelativeLayout1W, topRelativeLayout1H);
		// The three info rows are all right of PHOTO and are separated only by their top margins
		// of 0, 35 and 60. Changing one margin can make rows overlap.
		topRelativeLayout1Params.addRule(RIGHT_OF, PHOTO);

		topRelativeLayout1.setLayoutParams(topRelativeLayout1Params);

		topRelativeLayout1.setId(TOP1);
		name = new TextView(mActivity);
		int nameW = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		int nameH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				nameW, nameH);
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		nameParams.topMargin = Utility.scalePixel(mActivity, 10);
		name.setLayoutParams(nameParams);
		name.setTextSize(16);
		name.setTextColor(mActivity.getResources()
				.getColor(R.color.funorange));

		level = new TextView(mActivity);
		int levelW = Utility.scalePixel(mActivity, 30);
		int levelH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams leveParams = new RelativeLayout.LayoutParams(
				levelW, levelH);
		leveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leveParams.rightMargin = Utility.scalePixel(mActivity, 10);
		leveParams.topMargin = Utility.scalePixel(mActivity, 10);
		level.setLayoutParams(leveParams);
		level.setTextSize(10);
		level.setTextColor(mActivity.getResources().getColor(R.color.gray));

		topRelativeLayout1.addView(name);
		topRelativeLayout1.addView(level);

		/** 信息 */
		topRelativeLayout2 = new RelativeLayout(mActivity);
		int topRelativeLayout2W = Utility.scalePixel(mActivity, 240);
		int topRelativeLayout2H = Utility.scalePixel(mActivity,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams topRelativeLayout2Params = new RelativeLayout.LayoutParams(
				topRelativeLayout2W, topRelativeLayout2H);
		topRelativeLayout2Params.addRule(RIGHT_OF, PHOTO);
		topRelativeLayout2Params.topMargin = Utility.scalePixel(mActivity, 35);
		topRelativeLayout2.setLayoutParams(topRelativeLayout2Params);

		topRelativeLayout2.setId(TOP2);

		seller = new TextView(mActivity);
		int sellerW = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		int sellerH = Utility.scalePixel(mActivity, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams sellerParams = new RelativeLayout.LayoutParams(
				sellerW, sellerH);
		sellerParams.topMargin = Utility.scalePixel(mActivity, 10);
		seller.setTextColor(mActivity.getResources().getColor(R.color.black));
		topRelativeLayout2.addView(seller);
		/** 信息 */
		topRelativeLayout3 = new RelativeLayout(mActivity);
		int topRelativeLayout3W = Utility.scalePixel(mActivity, 240);
		int topRelativeLayout3H = Utility.scalePixel(mActivity, 52);
		RelativeLayout.LayoutParams topRelativeLayout3Params = new RelativeLayout.LayoutParams(
				topRelativeLayout3W, topRelativeLayout3H);
		topRelativeLayout3Params.addRule(RIGHT_OF, PHOTO);
		// The third row is 52 high and holds the price view pinned left and the time view pinned
		// right.
		topRelativeLayout3Params.topMargin = Utility.scalePixel(mActivity, 60);
		topRelativeLayout3.setLayoutParams(topRelativeLayout3Params);

		/** 信息 */
		int cashRelativeLayoutW = Utility.scalePixel(mActivity, 130);
		int cashRelativeLayoutH = Utility.scalePixel(mActivity, 38);
		RelativeLayout.LayoutParams cashRelativeLayoutParams = new RelativeLayout.LayoutParams(
				cashRelativeLayoutW, cashRelativeLayoutH);
		cashRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The "200" values are only initial text. setValue replaces both with the real price and
		// time left.
		if (cashIconView == null) {
			cashIconView = new SilverIconView(mActivity,
					R.drawable.icon_silver_cash, "价格", String.valueOf("200"));
		}

		int timeRelativeLayoutW = Utility.scalePixel(mActivity, 90);
		int timeRelativeLayoutH = Utility.scalePixel(mActivity, 38);
		RelativeLayout.LayoutParams timeRelativeLayoutParams = new RelativeLayout.LayoutParams(
				timeRelativeLayoutW, timeRelativeLayoutH);
		timeRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeRelativeLayoutParams.rightMargin = Utility.scalePixel(mActivity, 10);
		if (timeIconView == null) {
			timeIconView = new SilverIconView(mActivity,
					R.drawable.icon_silver_time, "剩余时间", String.valueOf("200"));
		}
		topRelativeLayout3.addView(cashIconView, cashRelativeLayoutParams);
		topRelativeLayout3.addView(timeIconView, timeRelativeLayoutParams);
		bodylLayout.addView(photoLayout);
		bodylLayout.addView(topRelativeLayout1);
		bodylLayout.addView(topRelativeLayout2);
		bodylLayout.addView(topRelativeLayout3);
		this.addView(bodylLayout);
	}

	/**
	 * 初始化LoadingMoreView
	 */
	private void initLoadingMoreView() {
		loadingMoreView = new LoadingView(mActivity);
		this.addView(loadingMoreView);
	}

	/**
	 * 设置交易显示的内容
	 */
	public void setValue(AuctionResponse auctionResponse) {
		// Tid selects the display. A positive Tid shows the filled row. -1 shows the loading view
		// with the news_loading background and setValue(true, ""). Any other value shows it with
		// the list background and setValue(false, "交易").
		if (auctionResponse.Tid > 0) {
			loadingMoreView.setVisibility(View.GONE);
			bodylLayout.setVisibility(View.VISIBLE);
			/**
			 * 设置名字
			 */
			name.setText(auctionResponse.Item.Name + "");

			/**
			 * 设置级别
			 */
			level.setText("lv." + auctionResponse.Item.RqrLvl);
			String string = "卖家:" + auctionResponse.Name;
			seller.append(string);
			seller.setText("卖家：" + auctionResponse.Name);
			Spannable str = (Spannable) seller.getText();
			// The span starts at 3 to skip the three-character prefix "卖家：" and colors only the
			// seller name. For the name "Bob", the text is "卖家：Bob" and the span covers characters
			// 3 to 6.
			str.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x92, 0x10)),
					3, auctionResponse.Name.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String price = Utility.getStringOfMoney(auctionResponse.Price);
			cashIconView.setText(price);

			// 时间差
			SimpleDateFormat mFormate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			// Both timestamps are turned into whole minutes since the epoch, so the difference
			// comes out in minutes.
			int minutes = (int) (Calendar.getInstance().getTimeInMillis() / (60 * 1000));
			int oddMinutes = 0;
			try {
				// EndTime is parsed as "yyyy-MM-dd HH:mm" in the default time zone. For example,
				// if it is now 10:00 and EndTime is 12:30 the same day, oddMinutes is 150. If
				// EndTime cannot be parsed, the exception is only printed and oddMinutes stays 0.
				oddMinutes = (int) (mFormate.parse(auctionResponse.EndTime)
						.getTime() / (60 * 1000))
						- minutes;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			timeIconView.setText(Utility.getLeftTimeString(oddMinutes));
			/**
			 * 设置图片
			 */
			photoImageView.setTag("item" + auctionResponse.Item.ItmNum);
			mService.getItemIcon("item" + auctionResponse.Item.ItmNum,
					photoImageView);
			qtyButton.setText(auctionResponse.Qty + "");

		} else {
			loadingMoreView.setVisibility(View.VISIBLE);
			bodylLayout.setVisibility(View.GONE);
			if (auctionResponse.Tid == -1) {
				loadingMoreView.setBackgroundResource(R.drawable.news_loading);
				loadingMoreView.setValue(true, "");
			} else {
				loadingMoreView.setBackgroundResource(R.drawable.list_bg);
				loadingMoreView.setValue(false, "交易");
			}
		}

	}

	@Override
	public void recycle() {
		// Only the photo is released. The text views and badge hold no bitmaps that this class
		// loads.
		Utility.recycle(photoImageView);
	}
}
