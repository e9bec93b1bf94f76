/*
 * Lets the user pick mail recipients from a friend list passed in the starting intent, with those
 * already chosen pre-checked. Pressing back returns the adapter's selection under "friends" with
 * RESULT_OK.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import velvitix.onesixfun.adapter.MailSelectFriendAdapter;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.view.TopBarView;

/**
 * @ClassName: MailSelectFriendActivity
 * 
 */
public class MailSelectFriendActivity extends BaseActivity {

	private TopBarView mTopBarView;

	private LinearLayout mTop_Content;

	private TextView mEmpty;

	private ListView mListView;

	private MailSelectFriendAdapter mAdapter;

	private List<Friend> mFriends;

	private List<Friend> mSelected;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.page_selectfriends);
		initView();
		initData();
	}

	private void initView() {
		mTop_Content = (LinearLayout) findViewById(R.id.top_content);
		mTopBarView = new TopBarView(MailSelectFriendActivity.this);
		mTop_Content.addView(mTopBarView);
		mTopBarView.setTitle("添加收信人");
		mTopBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.BACK);
						Intent intent = new Intent();
						// The returned list is the adapter's selection cast to Serializable so it
						// can travel in the intent.
						intent.putExtra("friends",
								(Serializable) mAdapter.getSelected());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		mListView = (ListView) findViewById(android.R.id.list);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mAdapter = new MailSelectFriendAdapter(MailSelectFriendActivity.this,
				App);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		mFriends = (List<Friend>) bundle.getSerializable("friends");
		// When friends exist, the extras must also carry a "selected" list, because its contents
		// are added to the adapter's selection without a null check.
		if (mFriends != null && mFriends.size() > 0) {
			mSelected = (List<Friend>) bundle.getSerializable("selected");
			mAdapter.getSelected().addAll(mSelected);
			if(mSelected.size() > 0)
			mAdapter.notifyDataSetChanged();
			// The "attach" flag goes to the adapter together with the friends; it defaults to
			// false when absent.
			boolean hasAttach = bundle.getBoolean("attach");
			mAdapter.setData(mFriends, hasAttach);
			mListView.setAdapter(mAdapter);
		} else {
			// The empty message is shown only when no friends were passed.
			mListView.setEmptyView(mEmpty);
			mEmpty.setText("没有好友数据");
		}
	}

	@Override
	protected void onStop() {
		// Adapter resources are released each time the screen stops.
		mAdapter.recycle();
		super.onStop();
	}
}
