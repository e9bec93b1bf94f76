package velvitix.onesixfun.activity;

import android.os.Bundle;

/**
 * The activity feed: what friends and players nearby have been doing.
 */
public class UpdateActivity extends BaseMapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_update);
	}
}
