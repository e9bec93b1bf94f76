/*
 * Lets the user mark one item from the list passed in the "items" extra and hands the whole list
 * back as the "item" extra. The marked item has Iid -1 while its real id sits in the app cache, so
 * at most one item is marked at a time. A tap moves or clears that mark and finishes with
 * RESULT_OK. The back button also returns the list, and both set a result only when the list is
 * non-empty.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.AuctionSelectItemAdapter;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.view.TopBarView;

public class TradeSelectItemActivity extends BaseActivity {

	private TopBarView mTopBarView;
	private List<Item> mItems;
	private LinearLayout mTop_Content;
	private ListView mListView;
	private TextView mEmpty;
	private Item item;
	private AuctionSelectItemAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_auctionselectitem);
		mAdapter = new AuctionSelectItemAdapter(App,this);
		item = new Item();
		initView();
		initData();
	}

	private void initView() {
		mTop_Content = (LinearLayout) findViewById(R.id.top_content);
		mTopBarView = new TopBarView(this);
		mTop_Content.addView(mTopBarView);
		mTopBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						Sound.Play(App,Sound.Keys.BACK);
						Intent intent = new Intent();
						// The list is read back from the adapter so the caller sees the rows as
						// they are shown.
						mItems = mAdapter.getItems();
						if (mItems.size() > 0) {
							intent.putExtra("item", (Serializable) mItems);
							setResult(RESULT_OK, intent);
						}
						TradeSelectItemActivity.this.finish();
					}
				});
		mTopBarView.setTitle("选择物品");
		mListView = (ListView) findViewById(android.R.id.list);
		mEmpty = (TextView) findViewById(android.R.id.empty);

		mListView.setOnItemClickListener(clickListener);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// With a missing or empty extra the adapter is never attached; an empty list and the
		// empty-view text are used instead.
		mItems = (List<Item>)getIntent().getSerializableExtra("items");
		if(mItems != null && mItems.size()>0){
			mAdapter.setData(mItems);
			mListView.setAdapter(mAdapter);
		}else{
			mItems = new ArrayList<Item>();
			mListView.setEmptyView(mEmpty);
			mEmpty.setText("没有物品数据");
		}
	}
	
	@Override
	protected void onStop(){
		// The adapter is recycled before super.onStop.
		mAdapter.recycle();
		super.onStop();
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Sound.Play(App,Sound.Keys.CLICK);
			boolean haveOtherSelected = false;
			boolean selfSeleted = false;
			item = mItems.get(position);
			int size = mItems.size();
			// The selected item is marked with Iid -1; its real id is kept in the app cache
			for (int i=0;i<size;i++) {
				if (mItems.get(i).Iid == -1) {
					mItems.get(i).Iid = App.getCachedItemid();
					if (item == mItems.get(i)) {
						selfSeleted = true;
					} else {
						haveOtherSelected = true;
					}
					break;
				}
			}
			// Example: items A(5) and B(7) with A marked (Iid -1, cache 5). Tapping B restores A
			// to 5, then marks B and caches 7. Tapping A instead restores it and leaves nothing
			// marked. With no mark, the tapped item is marked.
			if(haveOtherSelected){
				App.setCachedItemid(item.Iid);
				item.Iid = -1;
			}else if(!selfSeleted){
				App.setCachedItemid(item.Iid);
				item.Iid = -1;
			}
			mAdapter.notifyDataSetChanged();
			Intent intent = new Intent();
			// Whatever the tap did, the screen closes at once with the updated list.
			mItems = mAdapter.getItems();
			if (mItems.size() > 0) {
				intent.putExtra("item", (Serializable) mItems);
				setResult(RESULT_OK, intent);
			}
			TradeSelectItemActivity.this.finish();
		}
	};

}
