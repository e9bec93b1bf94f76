/*
 * Shows three weekly ladders, switched by three buttons, each loaded in an AsyncJob and drawn into
 * shared views. Every showX method first marks its own button as selected and unclickable and the
 * other two as normal and clickable. It then fetches its ladder or reuses the copy cached in a
 * field. On success it rebuilds the rank list, achievement icon, description text and orange
 * tagline bar for that ladder. The three methods differ only in the service call, cache field,
 * API.APIRank value and text, and onCreate opens the traveller ladder first.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.LadderResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.LadderService;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.RankView;
import velvitix.onesixfun.view.TopBarView;

public class RankActivity extends BaseActivity {

	private RelativeLayout layout_topbar;
	private TopBarView topbar;
	private RelativeLayout layout_tagline;
	private OrangeBarView orangeBar;
	private RelativeLayout rank_view;

	private ImageService imgService;
	private ImageView achievementIcon;
	private TextView rank_details;
	private Button traveller;
	private Button investor;
	private Button landlord;

	private RankView rankView;
	private LadderService ladderService;

	/**
	 * Per-ladder caches kept for the life of the activity; null means not fetched yet or cleared
	 * after an error, so a later visit to a tab skips the service call.
	 */
	private LadderResponse travellers;
	private LadderResponse investors;
	private LadderResponse landlords;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_rank);
		initView();
		// Must follow initView, which creates the buttons, views and ladderService that
		// showTraveller uses.
		showTraveller();
	}

	private void initView() {
		layout_topbar = (RelativeLayout) findViewById(R.id.topBar);
		layout_tagline = (RelativeLayout) findViewById(R.id.rank_tagline);
		rank_view = (RelativeLayout) findViewById(R.id.rank_view);
		achievementIcon = (ImageView) findViewById(R.id.rank_achievement_icon);

		traveller = (Button) findViewById(R.id.button_traveller);
		traveller.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				showTraveller();
			}
		});
		investor = (Button) findViewById(R.id.button_investor);
		investor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				showInvestor();
			}
		});
		landlord = (Button) findViewById(R.id.button_landlord);
		landlord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				showLandlord();
			}
		});

		rank_details = (TextView) findViewById(R.id.rank_achievement_details);
		topbar = new TopBarView(this);
		// With no manual city the title has no suffix; otherwise the city name is appended in
		// parentheses.
		if (App.user.getManualCityName() == null)
			topbar.setTitle("光荣榜");
		else
			topbar.setTitle("光荣榜(" + App.user.getManualCityName() + ")");
		topbar.setLeftButton();
		layout_topbar.addView(topbar);

		orangeBar = new OrangeBarView(App, this);
		orangeBar.setTitle("本周排名");
		orangeBar.setIcon(R.drawable.tagline_medals);
		layout_tagline.addView(orangeBar.getView());

		// The one service instance is shared by all three jobs.
		ladderService = new LadderService(App);
	}

	private void showTraveller() {
		traveller.setBackgroundResource(R.drawable.button_orangedown);
		// Making the current tab unclickable stops a second tap from starting the same job again
		// until another tab is chosen.
		traveller.setClickable(false);
		investor.setBackgroundResource(R.drawable.button_orange);
		investor.setClickable(true);
		landlord.setBackgroundResource(R.drawable.button_orange);
		landlord.setClickable(true);
		AsyncJob<LadderResponse> ladderJob = new AsyncJob<LadderResponse>(true) {
			Dialog_Loading loading;

			@Override
			public void onError(LadderResponse result) {
				loading.cancel();
				// Clearing the cache makes the next selection of this tab call the service again.
				travellers = null;
			}

			@Override
			public void onSuccess(LadderResponse result) {
				loading.cancel();
				traveller.setPressed(true);
				investor.setPressed(false);
				landlord.setPressed(false);
				// A fresh RankView and ImageService are created on every success and replace the
				// previous ones held in the fields.
				rankView = new RankView(RankActivity.this, App,
						API.APIRank.TRAVELLER);
				imgService = new ImageService(App);
				// The tag and the getAchievement call use the same key, "achievement" followed by
				// the ladder's achid.
				achievementIcon.setTag("achievement" + API.APIRank.TRAVELLER.achid);
				imgService.getAchievement("achievement"
						+ API.APIRank.TRAVELLER.achid, achievementIcon);
				rank_details
						.setText("每周到过最多不同地点签到的人。获得过一次旅行家的称号就可以开启这个成就。");
				orangeBar.setTitle("本周排名");
				// The subtitle carries the AwardTime of the loaded response, so it is set again on
				// each tab switch.
				orangeBar.setSubtitle("（颁奖时间:" + result.AwardTime + "）");
				orangeBar.setIcon(R.drawable.tagline_medals);
				// The container is cleared before adding, so it holds a single bar even though
				// initView already added one.
				layout_tagline.removeAllViews();
				layout_tagline.addView(orangeBar.getView());
				rankView.setData(result.Ladder);
				// Old rows are removed so only the selected ladder's list is visible.
				rank_view.removeAllViews();
				rank_view.addView(rankView.getView());
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(RankActivity.this, "正在获取排名...");
				loading.show();
			}

			@Override
			public LadderResponse start() {
				// Cache check: the service is called only when no traveller ladder is stored; the
				// loading dialog still shows on a cached visit.
				if (travellers == null)
					travellers = ladderService.traveller();
				return travellers;
			}
		};
		this.startAsyncJob(ladderJob);
	}

	/**
	 * Same flow as showTraveller, for the investor ladder with its own cache field and
	 * API.APIRank.INVESTOR.
	 */
	private void showInvestor() {
		investor.setBackgroundResource(R.drawable.button_orangedown);
		investor.setClickable(false);
		traveller.setBackgroundResource(R.drawable.button_orange);
		traveller.setClickable(true);
		landlord.setBackgroundResource(R.drawable.button_orange);
		landlord.setClickable(true);
		AsyncJob<LadderResponse> ladderJob = new AsyncJob<LadderResponse>(true) {
			Dialog_Loading loading;

			@Override
			public void onError(LadderResponse result) {
				loading.cancel();
				// As in showTraveller, a failed load clears only this tab's cache; the other two
				// are kept.
				investors = null;
			}

			@Override
			public void onSuccess(LadderResponse result) {
				loading.cancel();
				traveller.setPressed(false);
				investor.setPressed(true);
				landlord.setPressed(false);
				rankView = new RankView(RankActivity.this, App,
						API.APIRank.INVESTOR);
				imgService = new ImageService(App);
				achievementIcon.setTag("achievement" + API.APIRank.INVESTOR.achid);
				imgService.getAchievement(
						"achievement" + API.APIRank.INVESTOR.achid, achievementIcon);
				rank_details
						.setText("每周累计房产投资升值最多的人。获得过一次投资家的称号就可以开启这个成就。");
				orangeBar.setTitle("本周排名");
				orangeBar.setSubtitle("（颁奖时间:" + result.AwardTime + "）");
				orangeBar.setIcon(R.drawable.tagline_medals);
				layout_tagline.removeAllViews();
				layout_tagline.addView(orangeBar.getView());
				rankView.setData(result.Ladder);
				rank_view.removeAllViews();
				rank_view.addView(rankView.getView());
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(RankActivity.this, "正在获取排名...");
				loading.show();
			}

			@Override
			public LadderResponse start() {
				if (investors == null)
					investors = ladderService.investor();
				return investors;
			}
		};
		this.startAsyncJob(ladderJob);
	}

	/**
	 * Same flow as showTraveller, for the landlord ladder with its own cache field and
	 * API.APIRank.LANDLORD.
	 */
	private void showLandlord() {
		landlord.setBackgroundResource(R.drawable.button_orangedown);
		landlord.setClickable(false);
		traveller.setBackgroundResource(R.drawable.button_orange);
		traveller.setClickable(true);
		investor.setBackgroundResource(R.drawable.button_orange);
		investor.setClickable(true);
		AsyncJob<LadderResponse> ladderJob = new AsyncJob<LadderResponse>(true) {
			Dialog_Loading loading;

			@Override
			public void onError(LadderResponse result) {
				loading.cancel();
				landlords = null;
			}

			@Override
			public void onSuccess(LadderResponse result) {
				loading.cancel();
				traveller.setPressed(false);
				investor.setPressed(false);
				landlord.setPressed(true);
				rankView = new RankView(RankActivity.this, App,
						API.APIRank.LANDLORD);
				imgService = new ImageService(App);
				achievementIcon.setTag("achievement" + API.APIRank.LANDLORD.achid);
				imgService.getAchievement(
						"achievement" + API.APIRank.LANDLORD.achid, achievementIcon);

				rank_details
						.setText("每周累计收取房租最多的人。获得过一次大房东的称号就可以开启这个成就。");
				orangeBar.setTitle("本周排名");
				orangeBar.setSubtitle("（颁奖时间:" + result.AwardTime + "）");
				orangeBar.setIcon(R.drawable.tagline_medals);
				layout_tagline.removeAllViews();
				layout_tagline.addView(orangeBar.getView());
				rankView.setData(result.Ladder);
				rank_view.removeAllViews();
				rank_view.addView(rankView.getView());
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(RankActivity.this, "正在获取排名...");
				loading.show();
			}

			@Override
			public LadderResponse start() {
				if (landlords == null)
					landlords = ladderService.landlord();
				return landlords;
			}
		};
		this.startAsyncJob(ladderJob);
	}
}
