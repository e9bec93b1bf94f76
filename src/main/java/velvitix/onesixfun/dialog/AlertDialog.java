/*
 * Single-button popup used for error messages, unlocked achievements and help tips. Each show
 * method displays the dialog before setting text, because the title, description and icon views
 * are only looked up in initView during onCreate. The same instance can be shown repeatedly: every
 * show plays the popup sound and overwrites the title and description, while the icon only changes
 * when a resource id above zero or an achievement image is supplied. The confirm button just
 * cancels.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class AlertDialog extends Dialog {

	private TextView mTitle;
	private TextView mDescription;
	private Button mConfirm;
	private ImageView mIcon;
	private APP mApp;
	private Activity mActivity;
	private ImageService mImageService;

	public AlertDialog(Activity activity, APP app) {
		super(activity, R.style.dialog);
		mApp = app;
		mActivity = activity;
		mImageService = new ImageService(app);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		initView();
	}

	private void initView() {
		mTitle = (TextView) this.findViewById(R.id.dialog_title);
		mDescription = (TextView) this.findViewById(R.id.dialog_description);
		mConfirm = (Button) this.findViewById(R.id.dialog_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		mIcon = (ImageView) findViewById(R.id.alert_icon);
	}

	public void showError(String title, String desc, int res) {
		this.show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mTitle.setText(title);
		mDescription.setText(desc);
		// A res of 0 or below leaves the icon as it currently is, so the layout's default or the
		// previously set icon stays.
		if (res > 0)
			mIcon.setImageResource(res);
	}

	public void showAchievement(Achievement achievement) {
		this.show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mTitle.setText(achievement.Name);
		mDescription.setText(achievement.Description);

		// Achievement art is sized to 60 passed through Utility.scalePixel for this activity, then
		// loaded via ImageService under the same key used as the view's tag.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIcon
				.getLayoutParams();
		params.width = Utility.scalePixel(mActivity, 60);
		params.height = Utility.scalePixel(mActivity, 60);
		mIcon.setLayoutParams(params);
		mIcon.setTag("achievement" + achievement.AchId);
		mImageService.getAchievement("achievement" + achievement.AchId, mIcon);
	}

	/**
	 * Title and description come from the Tips constant, and res is handled the same way as in
	 * showError.
	 */
	public void showTip(Tips type, int res) {
		this.show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mTitle.setText(type.Title);
		mDescription.setText(type.Description);
		if (res > 0) {
			mIcon.setImageResource(res);
		}
	}

	/**
	 * Fixed title and description pairs for the help tips shown through showTip, named after the
	 * screen or dialog they belong to.
	 */
	public enum Tips {

		MAINACTIVITY_CASH("总钱数", "这是您的总钱数"),
		MAINACTIVITY_PROPERTY_ASSET("房产价值", "这是您房产总价值"),
		MAINACTIVITY_LASTCHECHINLOCATION("", "通过这里您可以看到最后一次报道的地点名称"),
		PROPERTYACTIVITY_PROPERTY_LEVEL("房产等级", "房产等级"),
		PROPERTYACTIVITY_PROPERTY_VISITOR("报道数量", "地点的报道数量"),
		PROPERTYACTIVITY_PROPERTY_VALUE("房产价值", "房产的总价值"),
		PROPERTYACTIVITY_PROPERTY_CATEGORY("房产分类", "房产分类"),
		PROPERTYACTIVITY_PROPERTY_TREND("房产走势", "房产走势"),
		PROPERTYACTIVITY_PROPERTY_GROWTH("房产增值", "房产增值代表您的房产增值多少"),
		PROPERTYACTIVITY_PROPERTY_CITY("所属城市", "房产所属城市"),
		PROPERTYACTIVITY_PROPERTY_RENT("房产租金", "房产租金"),
		PROPERTYACTIVITY_ACT_USERNAME("房产效果", "在房产施加效果的人"),
		PROPERTYACTIVITY_ACT_CASH("丢失租金", "房产被破坏丢失的租金"),
		PROPERTYACTIVITY_ACT_DATE("房产效果", "房产效果施加时间"), PROPERTYACTIVITY_ACT_CLEARSUCCESS(
				"清除完成", "清理已完成"), ITEMACTIVITY_ITEMGRIDTIP("16fun游戏指南",
				"这些是装备物品的格子。去物品栏,把可以装备的物品装备起来。在下一次踩点后物品产生特殊的威力"),

		LOCATION_RANK_ACHIEVEMENT("提示","此地的签到人数不足,排名还不会产生情有独钟成就。"),
		SCRATCHCARDDIALOG_NOTUSE("未被使用","您的刮刮卡尚未使用，不能取消操作，请刮取！");
		
		public String Title;
		public String Description;

		private Tips(String title, String des) {
			this.Title = title;
			this.Description = des;
		}
	}
}
