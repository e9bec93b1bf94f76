/*
 * Builds the about page once, when the screen is created: it inflates the layout, adds a top bar
 * whose back button plays the back sound and closes the screen, and writes the client version into
 * its text view.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.view.TopBarView;

/**
 * The "about us" page with the client version.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or those lookups return
		// null.
		setContentView(R.layout.page_aboutus);

		TopBarView topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		topBarView.setTitle("关于我们");
		((RelativeLayout) findViewById(R.id.aboutus_layout_topBar)).addView(topBarView);
		((TextView) findViewById(R.id.aboutus_banben_num)).setText(String.valueOf(API.CLIENT_VERSION));
	}
}
