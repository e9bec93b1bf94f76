/*
 * Shows a paged list of news items with a trailing placeholder row that serves as both loading
 * indicator and load-more button. onCreate builds the views with a -1 placeholder and calls
 * getNews, which fetches the page after NEWSID in a background job and inserts the rows ahead of
 * the placeholder; tapping the placeholder once it reads -2 requests the next page. The refresh
 * button calls refreshNews instead, which replaces the whole list with the first page. Both paths
 * end in showNews, which uses newsSize and the CLICKMORE mode to decide whether to rebind the
 * adapter, notify it, or drop the load-more row through hideMore.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.NewsAdapter;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.NewsService;
import velvitix.onesixfun.view.LoadingView;
import velvitix.onesixfun.view.TopBarView;

public class NewsActivity extends BaseActivity {
	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;
	/**
	 * Holds the fetched rows plus one trailing placeholder whose NewsId gives its state: -1 while
	 * a page is loading, -2 when tapping it loads more; real items have NewsId above 0.
	 */
	private List<News> news = new ArrayList<News>();
	private ListView listView;
	private NewsAdapter newsAdapter;
	private RelativeLayout relativeLayout;
	private LoadingView loadingView;
	/**
	 * 1 after the user asks for another page, 0 after a full refresh; showNews uses it to choose
	 * between rebinding the adapter and notifying it.
	 */
	private int CLICKMORE = 0;
	/**
	 * Cursor passed to NewsService.getNews: 0 for the first page, otherwise the NewsId of the last
	 * real row before the placeholder.
	 */
	private int NEWSID = 0;
	/**
	 * List size at the last showNews call; -1 makes the next call treat the list as changed.
	 */
	private int newsSize = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_news);
		initView();
		getNews();
	}

	public void initView() {
		layoutTopBar = (RelativeLayout) findViewById(R.id.news_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Sound.Play(App, Sound.Keys.BACK);
						// The adapter is recycled before the screen closes.
						newsAdapter.recycle();
						finish();
					}
				});
		topBarView.setRightButton(R.drawable.topbar_refresh,
				new refreshListener());
		topBarView.setTitle("最新消息");
		layoutTopBar.addView(topBarView);
		
		listView = (ListView) findViewById(R.id.news_listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(lVClick);
		listView.setDividerHeight(0);
		listView.setScrollingCacheEnabled(false);
		
		relativeLayout = (RelativeLayout) findViewById(R.id.news_loading);
		loadingView = new LoadingView(this);
		relativeLayout.addView(loadingView);
		newsAdapter = new NewsAdapter(this, App);
		// Seeds the list with the -1 placeholder so that the first getNews has a row to flip and
		// appends its results ahead of it.
		News morenews = new News();
		morenews.NewsId = -1;
		news.add(morenews);
		newsAdapter.setData(news);
		listView.setAdapter(newsAdapter);
	}

	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unused")
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			Sound.Play(App, Sound.Keys.CLICK);

			if (newsAdapter.getItemByIndex(arg2).NewsId > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", newsAdapter.getItemByIndex(arg2));
				intent.putExtras(bundle);
				intent.setClass(NewsActivity.this, NewsDetailsActivity.class);
				startActivity(intent);
			} else if(newsAdapter.getItemByIndex(arg2).NewsId == -2){
				CLICKMORE  = 1;
				News morenews = news.get(news.size() - 1);
				morenews.NewsId = -1;
				news.set(news.size() - 1,morenews);
					newsAdapter.setData(news);
				newsAdapter.notifyDataSetChanged();
				if(arg2 == 0){
					NEWSID = 0;
				}else {
					NEWSID = news.get(arg2 - 1).NewsId;
				}
				getNews();
			}
		}
	};

	private void getNews() {
		AsyncJob<ListResponse<News>> newsJob = new AsyncJob<ListResponse<News>>(
				true) {
			@Override
			public void onError(ListResponse<News> response) {
				News morenews = news.get(news.size() - 1);
				// Only a -1 row is flipped to -2, so the user can retry by tapping it.
				if (morenews.NewsId == -1) {
					morenews.NewsId = -2;
					newsAdapter.notifyDataSetChanged();
				}
				Toast.makeText(NewsActivity.this, response.ErrMsg,
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ListResponse<News> response) {
				News morenews = news.get(news.size() - 1);
				morenews.NewsId = -2;
				news.set(news.size() - 1,morenews);
				// Inserting at size() - 1 keeps the placeholder last, after the new rows.
				news.addAll(news.size() - 1,response.List);
				showNews();

			}

			@Override
			public void preExecute() {
			}

			@Override
			public ListResponse<News> start() {
				return new NewsService(App).getNews(NEWSID);
			}
		};
		this.startAsyncJob(newsJob);
	}
	private void refreshNews(){
		AsyncJob<ListResponse<News>> newsJob = new AsyncJob<ListResponse<News>>(
				true) {
			@Override
			public void onError(ListResponse<News> response) {
				Toast.makeText(NewsActivity.this, response.ErrMsg,
						Toast.LENGTH_LONG).show();
				relativeLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ListResponse<News> response) {
				// The whole list is replaced, so the placeholder is rebuilt as a new -2 row.
				news = response.List;
				relativeLayout.setVisibility(View.GONE);
				News morenews = new News();
				morenews.NewsId = -2;
				news.add(morenews);
				showNews();

			}

			@Override
			public void preExecute() {
				loadingView.setValue(true, "");
				relativeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public ListResponse<News> start() {
				return new NewsService(App).getNews(0);
			}
		};
		this.startAsyncJob(newsJob);
	}

	private void showNews() {
		// An unchanged size means the last page returned no rows, for example 41 rows before and
		// after, so the load-more row is removed.
		if(newsSize != news.size()){
			if (news.size() > 0) {
				if (CLICKMORE == 0) {
					newsAdapter.setData(news);
					listView.setAdapter(newsAdapter);
				} else if (CLICKMORE == 1) {
					newsAdapter.setData(news);
					newsAdapter.notifyDataSetChanged();
					// Paging stops past 50 rows: a page taking the list from 41 to 61 rows removes
					// the load-more row.
					if (news.size() > 50) {
						hideMore();
					}
				}
			}
			newsSize = news.size();
		} else {
			hideMore();
		}
	}
	/**
	 * Removes the -2 placeholder so that no further page can be requested, then redraws the list.
	 */
	private void hideMore(){
		int l = news.size() ;
		for(int i = 0;i < l;i++){
			if(news.get(i).NewsId == -2){
				news.remove(news.get(i));
			}
		}
		newsAdapter.setData(news);
		newsAdapter.notifyDataSetChanged();
	}
	class refreshListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			// Both are reset so that showNews rebinds the adapter and cannot mistake the refreshed
			// list for an empty page.
			CLICKMORE = 0;
			newsSize = -1;
			refreshNews();
		}

	}
}
