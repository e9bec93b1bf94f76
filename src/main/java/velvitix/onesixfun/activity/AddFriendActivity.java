/*
 * Offers four tappable rows for adding a friend: three open search screens and one shares an
 * invitation as text. Each row plays the click sound first, then starts its target without asking
 * for a result, so this screen stays underneath and nothing is returned to it.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.view.TopBarView;

public class AddFriendActivity extends BaseActivity {

	private View layoutGame;
	private View layoutPhone;
	private View layoutEmail;
	private View layoutGTalk;

	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_addfriend);
		initView();
	}

	private void initView() {

		// The shared top bar gets a back button and a title before it is added to the layout.
		layoutTopBar = (RelativeLayout) findViewById(R.id.topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("添加好友");
		layoutTopBar.addView(topBarView);

		layoutGame = findViewById(R.id.addfriend_layoutgame);
		// Opens the in-game player search.
		layoutGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(AddFriendActivity.this,
						SearchFriendActivity.class);
				startActivity(intent);
			}
		});

		layoutPhone = findViewById(R.id.addfriend_layoutphone);
		// The remaining search rows follow the same pattern, each opening its own search activity.
		layoutPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(AddFriendActivity.this,
						SearchFriendByContactActivity.class);
				startActivity(intent);
			}
		});

		layoutEmail = findViewById(R.id.addfriend_layoutemail);
		layoutEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// Builds a plain-text send intent with an empty subject and a fixed invitation
				// body.
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				final String msg = "Hey,   来加入我们，大家一起来炒房吧! \r \r 这是一款专门为智能手机上开发的一款基于现实地点的，游戏性很强的社区交互软件。 它很新概念，很好玩。 在那里面你能发现你身边，你常去的实际商家，店铺；把他们买下来；当包租公/婆，收钱；买更多的房产，建设，管理你的房产！最终成为周边，城市的大亨！除此之外在这里能跟朋友有很强的互动。\r 来 www.game-portal.example, 加入我们吧 （免费）";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				// The chooser lets the player pick any app that accepts the text each time,
				// instead of going straight to a default.
				startActivity(Intent.createChooser(emailIntent, "Sending mail..."));
			}
		});

		layoutGTalk = findViewById(R.id.addfriend_layoutgtalk);
		// Fourth row, handled like the other search rows.
		layoutGTalk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent intent = new Intent();
				intent.setClass(AddFriendActivity.this,
						SearchFriendByGtalkActivity.class);
				startActivity(intent);
			}
		});

	}
}
