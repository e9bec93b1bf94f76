/*
 * Shows the achievement list. onCreate adds the list view to the layout and starts one background
 * job that reads every achievement through UserService. A loading popup covers the screen until
 * the job reports success or error. The list view is created before showData runs because both
 * callbacks write into it, and onStop releases what it holds.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.view.AchievementListView;

/**
 * Lists the user's own achievements from the local store; the ones not completed show locked.
 */
public class AchievementActivity extends BaseActivity {

	private AchievementListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_achievement);

		((Button) findViewById(R.id.achievement_button_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		// Must exist before showData starts the job, since onSuccess fills it and onStop recycles
		// it.
		mListView = new AchievementListView(App, this);
		((LinearLayout) findViewById(R.id.achievementcontent)).addView(mListView.getView());
		showData();
	}

	private void showData() {
		startAsyncJob(new AsyncJob<ListResponse<Achievement>>(true) {
			Dialog_Loading loading;

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(AchievementActivity.this, "获取数据中...");
				loading.show();
			}

			@Override
			public ListResponse<Achievement> start() {
				return new UserService(App).getAllAchievement();
			}

			@Override
			public void onSuccess(ListResponse<Achievement> response) {
				// Both outcomes close the popup opened in preExecute before they show their
				// result.
				loading.cancel();
				mListView.setData(response.List);
			}

			@Override
			public void onError(ListResponse<Achievement> response) {
				loading.cancel();
				// The error text comes from the response, and a failed load leaves the list as it
				// was.
				Toast.makeText(AchievementActivity.this, response.ErrMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the list's resources each time the screen leaves view.
		mListView.recycle();
	}
}
