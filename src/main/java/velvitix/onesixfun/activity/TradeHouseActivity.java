/*
 * Shows the trade house list and pages through it, using the last row of auctionList as a
 * sentinel: Tid -2 is a tappable "more" row, Tid -1 is a page being loaded, and positive Tid
 * values are real trades. The list is in one of three modes (all trades, a search by seller and
 * item name, or the user's own trades), and the mode flags pick which loader a "more" tap calls.
 * Each loader either inserts a page in front of the sentinel or replaces the list and appends a
 * new sentinel. showAuctions then compares sizes to rebind the adapter, refresh it, or drop the
 * "more" row.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.TradeAdapter;
import velvitix.onesixfun.api.response.AuctionResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.TradeService;
import velvitix.onesixfun.view.LoadingView;
import velvitix.onesixfun.view.TopBarView;

public class TradeHouseActivity extends BaseActivity {

	private RelativeLayout search;
	private RelativeLayout layoutTopbar;
	private ListView listView;
	private TradeAdapter auctionAdapter;
	private List<AuctionResponse> auctionList;
	private RelativeLayout trade,relativeLayout,searchLayout;
	
	private Button sClose,sComfirmButton,sItemsButton;
	private EditText itemEText,sellerEText;
	private LoadingView loadingView;
	private TopBarView topBarView;
	private AuctionResponse auction;
	/**
	 * 0 means the next showAuctions rebinds the adapter from scratch; 1 means a page was appended,
	 * so it only notifies and hides "more" beyond 200 rows.
	 */
	private int CLICKMORE = 0;
	/**
	 * List size at the last showAuctions; -1 forces the next call to treat the list as changed.
	 */
	private int auctionSize = -1;
	/**
	 * Paging cursor sent to the service: the Tid of the last real row before the tapped "more"
	 * row, or 0 for the first page.
	 */
	private int auctionId = 0;
	/**
	 * Position of the trade last opened in the detail screen, removed from the list when that
	 * screen returns RESULT_OK.
	 */
	private int index = -1;
	/**
	 * Set by each successful load, so a later "more" tap knows whether to call getAuctions or
	 * searchMoreTrade.
	 */
	private boolean allPage = false,searchPage = false,ownPage = false;
	/**
	 * Type values for searchTrade and searchMoreTrade: own trades searched by user name, or the
	 * search form's fields.
	 */
	private int OWN_PAGE = 0;
	private int SEARCH_PAGE = 1;
	/**
	 * Query of the current search, kept so searchMoreTrade can repeat it for later pages.
	 */
	private String itemNameString = "",sellerString = "";
	/**
	 * Label reads "搜索" in all-trades mode and "查看全部" after a search, matching what searchListener
	 * does on the next tap.
	 */
	private TextView textChange;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_auction);
		
		// initView must run first because the load callbacks use auctionList, the adapter and
		// textChange.
		initView();
		getAuctions();
	}

	public void initView() {
		layoutTopbar = (RelativeLayout) findViewById(R.id.auction_topbar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					public void onClick(View arg0) {
						Sound.Play(App,Sound.Keys.BACK);
						TradeHouseActivity.this.finish();
					}
				});
		topBarView.setRightButton(R.drawable.topbar_refresh,
				new refreshListener());
		topBarView.setTitle("交易所");
		
		layoutTopbar.addView(topBarView);
		loadingView = new LoadingView(this);
		loadingView.setValue(true, null);
		
		listView = (ListView) findViewById(R.id.auction_listview);
		listView.setDividerHeight(0);
		listView.setScrollingCacheEnabled(false);
		auctionList = new ArrayList<AuctionResponse>();
		auctionAdapter = new TradeAdapter(this,App);
		// The list starts with one placeholder row with Tid -1, so a loading row shows until the
		// first page arrives and getAuctions turns it into the "more" row.
		auction = new AuctionResponse();
		auction.Tid = -1;
		auctionList.add(auction);
		auctionAdapter.setData(auctionList);
		listView.setAdapter(auctionAdapter);
		listView.setOnItemClickListener(lVClick);
		
		trade = (RelativeLayout)findViewById(R.id.auction_trade);
		trade.setOnClickListener(new tradeListener());
		search = (RelativeLayout)findViewById(R.id.auction_search);
		search.setOnClickListener(new searchListener());
		
		relativeLayout = (RelativeLayout)findViewById(R.id.auction_loading);
		relativeLayout.addView(loadingView);
		
		searchLayout = (RelativeLayout)findViewById(R.id.auction_search_content);
		sClose = (Button)findViewById(R.id.auction_button_close);
		sClose.setOnClickListener(new closeListener());
		itemEText = (EditText)findViewById(R.id.auction_itemname);
		itemEText.addTextChangedListener(watcher);
		sellerEText = (EditText)findViewById(R.id.auction_sname);
		sellerEText.addTextChangedListener(watcher);
		sItemsButton = (Button)findViewById(R.id.auction_self);
		sItemsButton.setOnClickListener(new ownTradeListener());
		sComfirmButton = (Button)findViewById(R.id.auction_ok);
		sComfirmButton.setOnClickListener(new searchOkListener());
		
		textChange = (TextView)findViewById(R.id.text1);
	}

	/**
	 * 获取交易列表数据
	 */
	private void getAuctions() {
		AsyncJob<ListResponse<AuctionResponse>> newsJob = new AsyncJob<ListResponse<AuctionResponse>>(
				true) {

			@Override
			public void preExecute() {
			}

			@Override
			public ListResponse<AuctionResponse> start() {
				// auctionId is 0 on the first load and the cursor from lVClick on later pages.
				return new TradeService(App).getALl(auctionId);
			}

			@Override
			public void onSuccess(ListResponse<AuctionResponse> result) {

				// Example: the list is [placeholder -1] and a page of 10 arrives; the last row
				// becomes -2, the 10 trades are inserted before it, and the size is 11. Inserting
				// at size-1 keeps the sentinel last.
				AuctionResponse auc = auctionList.get(auctionList.size()-1);
				auc.Tid = -2;
				auctionList.set(auctionList.size()-1,auc);
				auctionList.addAll(auctionList.size()-1, result.List);
				
				allPage = true;searchPage = false;ownPage = false;
				textChange.setText("搜索");
				showAuctions();
			}

			@Override
			public void onError(ListResponse<AuctionResponse> result) {
				// The list keeps its rows; only the loading row turns back into "more".
				showMoreAgain();
				Toast.makeText(TradeHouseActivity.this, result.ErrMsg,
						Toast.LENGTH_LONG).show();
			}
		};

		startAsyncJob(newsJob);
	}

	/**
	 * 获取交易列表数据
	 */
	private void refreshTrade() {
		AsyncJob<ListResponse<AuctionResponse>> newsJob = new AsyncJob<ListResponse<AuctionResponse>>(
				true) {

			@Override
			public void preExecute() {
				relativeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public ListResponse<AuctionResponse> start() {
				// Always starts from the first page and replaces the list, so callers set
				// CLICKMORE to 0 and auctionSize to -1 to make showAuctions reattach the adapter.
				return new TradeService(App).getALl(0);
			}

			@Override
			public void onSuccess(ListResponse<AuctionResponse> result) {

				// auctionList now refers to a new list; the adapter keeps the old one until
				// showAuctions calls setData.
				auctionList = result.List;
				relativeLayout.setVisibility(View.GONE);
				
				AuctionResponse auc = new AuctionResponse();
				auc.Tid = -2;auctionList.add(auc);
				
				allPage = true;searchPage = false;ownPage = false;
				textChange.setText("搜索");
				showAuctions();
			}

			@Override
			public void onError(ListResponse<AuctionResponse> result) {
				relativeLayout.setVisibility(View.GONE);
				Toast.makeText(TradeHouseActivity.this, result.ErrMsg,
						Toast.LENGTH_LONG).show();
			}
		};

		startAsyncJob(newsJob);
	}
	
	/**
	 * 获取交易列表数据
	 */
	private void searchTrade(final int type) {
		AsyncJob<ListResponse<AuctionResponse>> newsJob = new AsyncJob<ListResponse<AuctionResponse>>(
				true) {

			@Override
			public void preExecute() {
				// The query is read here, before start runs; own-trades mode searches by the
				// user's name with an empty item name.
				if(type == SEARCH_PAGE){
					sellerString = sellerEText.getText().toString();
					itemNameString = itemEText.getText().toString();
				}
				else{
					sellerString = App.user.getName();
					itemNameString = "";
				}

				relativeLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}

			@Override
			public ListResponse<AuctionResponse> start() {
				// Cursor 0 because a new search always starts at its first page.
				return new TradeService(App).search(0,sellerString,itemNameString);
			}

			@Override
			public void onSuccess(ListResponse<AuctionResponse> result) {

				auctionList = result.List;
				relativeLayout.setVisibility(View.GONE);
				
				AuctionResponse auction = new AuctionResponse();
				auction.Tid = -2;auctionList.add(auction);
				
				// Clearing the fields fires the watcher, which greys out and disables the confirm
				// button again.
				itemEText.setText("");
				sellerEText.setText("");
				
				if(type == SEARCH_PAGE){
					allPage = false;searchPage = true;ownPage = false;
				}
				else{
					allPage = false;searchPage = false;ownPage = true;
				}
				textChange.setText("查看全部");
				showAuctions();
			}

			@Override
			public void onError(ListResponse<AuctionResponse> result) {
				relativeLayout.setVisibility(View.GONE);
				Toast.makeText(TradeHouseActivity.this, result.ErrMsg,
						Toast.LENGTH_LONG).show();
			}
		};

		startAsyncJob(newsJob);
	}
	
	/**
	 * 获取交易列表数据
	 */
	private void searchMoreTrade(final int type) {
		AsyncJob<ListResponse<AuctionResponse>> newsJob = new AsyncJob<ListResponse<AuctionResponse>>(
				true) {

			@Override
			public void preExecute() {
				searchLayout.setVisibility(View.GONE);
			}

			@Override
			public ListResponse<AuctionResponse> start() {
				// Repeats the saved query from searchTrade; auctionId comes from the tapped "more"
				// row.
				return new TradeService(App).search(auctionId,sellerString,itemNameString);
			}

			@Override
			public void onSuccess(ListResponse<AuctionResponse> result) {

				AuctionResponse auc = auctionList.get(auctionList.size()-1);
				auc.Tid = -2;
				auctionList.set(auctionList.size()-1,auc);
				auctionList.addAll(auctionList.size()-1, result.List);
				
				itemEText.setText("");
				sellerEText.setText("");
				
				allPage = false;searchPage = true;ownPage = false;
				textChange.setText("查看全部");
				showAuctions();
			}

			@Override
			public void onError(ListResponse<AuctionResponse> result) {
				// The loaded rows stay and the loading row becomes "more" again, so the page can
				// be retried.
				showMoreAgain();
				Toast.makeText(TradeHouseActivity.this, result.ErrMsg,
						Toast.LENGTH_LONG).show();
			}
		};

		startAsyncJob(newsJob);
	}
	
	/**
	 * A failed page turns the loading row (Tid -1) back into the "more" row, so it can be tapped
	 * again.
	 */
	private void showMoreAgain() {
		AuctionResponse auc = auctionList.get(auctionList.size()-1);
		if (auc.Tid == -1) {
			auc.Tid = -2;
			auctionAdapter.notifyDataSetChanged();
		}
	}

	private void showAuctions() {
		// Example: after the first page the size is 11 and auctionSize is -1, so the adapter is
		// rebound and auctionSize becomes 11. If a later "more" tap returns an empty page, the
		// size stays 11 and the else branch calls hideMore.
		if (auctionSize != auctionList.size()) {
			if (auctionList.size() > 0) {
				if (CLICKMORE == 0) {
					auctionAdapter.setData(auctionList);
					listView.setAdapter(auctionAdapter);
				} else if (CLICKMORE == 1) {
					auctionAdapter.setData(auctionList);
					auctionAdapter.notifyDataSetChanged();
					// Past 200 rows no further pages are offered.
					if (auctionList.size() > 200) {
						hideMore();
					}
				}
			}
			auctionSize = auctionList.size();
		} else {
			hideMore();
		}
	}

	/**
	 * 如果数据已近到底部就隐藏"更多"
	 */
	private void hideMore() {
		auctionAdapter.setData(auctionList);
		auctionAdapter.notifyDataSetChanged();
		int intSize = auctionList.size();
		// Takes out the -2 sentinel so no further page can be requested from this list.
		for (int i = 0; i < intSize; i++) {
			if (auctionList.get(i).Tid == -2) {
				auctionList.remove(auctionList.get(i));
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 定向到交易详情
		if (requestCode == 22 && resultCode == RESULT_OK) {
			if (auctionList != null && index >= 0) {
				auctionList.remove(index);
				auctionAdapter.notifyDataSetChanged();
			}
		}
		// 定向到添加交易
		if (requestCode == 29 && resultCode == 1012) {
			CLICKMORE = 0;
			auctionSize = -1;
			refreshTrade();
		}
	}


	@Override
	protected void onStop() {

		super.onStop();
		auctionAdapter.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting auctionSize makes showAuctions treat the list as changed, so the list is
		// redrawn each time the screen returns.
		auctionSize = -1;
		showAuctions();
	}
	
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {	
			Sound.Play(App,Sound.Keys.CLICK);
			// Only real trades have a positive Tid. A tap on the -1 loading row matches neither
			// branch, so a page already loading can't be requested twice.
			if (auctionAdapter.getItemByIndex(position).Tid > 0) {
				index = position;
				AuctionResponse auction = auctionAdapter.getItemByIndex(position);
				
				Bundle bundle = new Bundle();
				bundle.putInt("tid", auction.Tid);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(TradeHouseActivity.this, TradeDetailActivity.class);
				
				startActivityForResult(intent, 22);
				
			} else if (auctionAdapter.getItemByIndex(position).Tid == -2) {
				// The sentinel turns into the loading row, and CLICKMORE 1 makes showAuctions
				// append instead of rebinding.
				CLICKMORE = 1;
				AuctionResponse auc = auctionList.get(auctionList.size()-1);
				auc.Tid = -1;
				auctionList.set(auctionList.size()-1,auc);
				auctionAdapter.setData(auctionList);
				auctionAdapter.notifyDataSetChanged();
				// The row above "more" is the last real trade. For example, trades with Tid 30
				// down to 21 at positions 0 to 9 and "more" at position 10 give auctionId 21.
				// Position 0 means no trades are shown, so paging starts at 0.
				if(position == 0){
					auctionId = 0;
				}
				else{
					auctionId = auctionList.get(position - 1).Tid;
				}
				if(allPage){
					getAuctions();
				}
				else if(searchPage){
					searchMoreTrade(SEARCH_PAGE);
				}
				else if(ownPage){
					searchMoreTrade(OWN_PAGE);
				}
			}
		}
	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Confirm stays disabled while both the item and seller fields are empty.
			if(0 == itemEText.getText().toString().length() && 0 == sellerEText.getText().toString().length()){
				sComfirmButton.setBackgroundResource(R.drawable.button_grey);
				sComfirmButton.setClickable(false);
			}
			else{
				sComfirmButton.setBackgroundResource(R.drawable.button_green);
				sComfirmButton.setClickable(true);
			}
		}
	};

	
	class refreshListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Sound.Play(App,Sound.Keys.CLICK);
			// Same reset as after adding a trade: reload from the first page and rebind the
			// adapter.
			CLICKMORE = 0;
			auctionSize = -1;
			refreshTrade();
		}
	}
	
	class closeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			searchLayout.setVisibility(View.GONE);
		}
	}
	
	class searchOkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Sound.Play(App,Sound.Keys.CLICK);
			searchTrade(SEARCH_PAGE);
		}
	}
	
	class ownTradeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Sound.Play(App,Sound.Keys.CLICK);
			searchTrade(OWN_PAGE);
		}
	}
	
	class tradeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Sound.Play(App,Sound.Keys.CLICK);
			Intent intent = new Intent();
			intent.setClass(TradeHouseActivity.this, AddTradeActivity.class);
			startActivityForResult(intent, 29);
		}
	}
	
	class searchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Resets paging. In all-trades mode it opens an empty search form with confirm
			// disabled; after a search or own-trades view it goes back to the full list.
			CLICKMORE = 0;
			auctionSize = -1;
			auctionId = 0;
			
			if(allPage){
				searchLayout.setVisibility(View.VISIBLE);
				itemEText.setText("");
				sellerEText.setText("");
				itemEText.setHint("物品名");
				sellerEText.setHint("卖家名");
				
				sComfirmButton.setBackgroundResource(R.drawable.button_grey);
				sComfirmButton.setClickable(false);
			}
			else{
				refreshTrade();
			}
		}
	}
}
