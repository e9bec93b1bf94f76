/*
 * Searches for friends by the text typed into a box and lists the matches. The search button
 * rejects blank input; otherwise showFriends runs an AsyncJob. Its start chooses the
 * FriendService.search argument by whether the trimmed text is an email, and onSuccess fills the
 * SearchFriendAdapter and attaches it to the list. The back button recycles the adapter before
 * closing the screen.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.adapter.SearchFriendAdapter;
import velvitix.onesixfun.api.request.FriendSearchRequest;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

public class SearchFriendActivity extends BaseActivity {

	private EditText editTextSearch;
	private Button buttonSearch;
	private ListView listView;
	private SearchFriendAdapter adapter;

	/**
	 * 顶部标题栏
	 */
	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_searchfriend);
		initView();
	}

	private void initView() {
		// 标题栏
		layoutTopBar = (RelativeLayout) findViewById(R.id.searchfirend_layout_topBar);

		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				// adapter is created at the end of initView, so it exists before this button can
				// be clicked.
				adapter.recycle();
				finish();
			}
		});

		topBarView.setTitle("添加好友");
		layoutTopBar.addView(topBarView);

		editTextSearch = (EditText) findViewById(R.id.editText_search);
		editTextSearch.setHint("邮件地址或用户名");

		buttonSearch = (Button) findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// Empty or whitespace-only text is rejected before a search is started.
				if (!editTextSearch.getText().toString().trim().equals(""))
					showFriends();
				else
					Toast.makeText(SearchFriendActivity.this, "请输入用户名或者用户邮件进行搜索!",
							Toast.LENGTH_SHORT).show();
			}
		});

		listView = (ListView) findViewById(R.id.searchfirend_listview);
		listView.setDividerHeight(0);
		// The adapter is attached to the list only after the first successful search.
		adapter = new SearchFriendAdapter(App, this);
	}

	private void showFriends() {
		AsyncJob<ListResponse<FriendSearchRequest>> friendsJob = new AsyncJob<ListResponse<FriendSearchRequest>>(
				true) {
			Dialog_Loading loading;

			@Override
			public void onError(ListResponse<FriendSearchRequest> result) {
				loading.cancel();
				Toast.makeText(SearchFriendActivity.this, result.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ListResponse<FriendSearchRequest> result) {
				loading.cancel();
				// A null List leaves the previous results on screen.
				if (result.List != null) {
					adapter.setData(result.List);
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SearchFriendActivity.this,
						"搜索好友中...");
				loading.show();
			}

			@Override
			public ListResponse<FriendSearchRequest> start() {
				// The text is read again when start runs, not captured at click time. If
				// Utility.isEmail accepts it, it goes as the second search argument with the first
				// null; otherwise it goes as the first with the second null. Example: "  tom " is
				// trimmed to "tom" before either check or call.
				if (Utility.isEmail(editTextSearch.getText().toString().trim()))
					return new FriendService(App).search(null, editTextSearch
							.getText().toString().trim());
				else
					return new FriendService(App).search(
							editTextSearch.getText().toString().trim(), null);
			}
		};

		this.startAsyncJob(friendsJob);
	}
}
