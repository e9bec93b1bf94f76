/*
 * Shows the items a user may pick from and lets a tap equip or unequip one. The list is filtered
 * on the server by the action and equip-to codes the caller passes, then filtered again locally by
 * the user's level. onCreate reads the two codes, builds the views and starts the load. The load's
 * success handler fills the shared items list and only then attaches the adapter, so taps can only
 * reach rows that have loaded.
 */
package velvitix.onesixfun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.ItemSelectAdapter;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.view.TopBarView;

public class ItemSelectActivity extends BaseActivity {
	private RelativeLayout m_layout_topbar;// 顶部导航
	private TopBarView m_view_topBar;
	private ListView listView;
	private List<Item> items = new ArrayList<Item>();
	private int act;
	private int eqto;
	private ItemSelectAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle data = this.getIntent().getExtras();
		
		setContentView(R.layout.page_itemsselect);

		// The extras bundle must be present, since a null bundle fails here. A missing key only
		// yields 0 from getInt.
		act = data.getInt("act");
		eqto = data.getInt("eqto");
		
		// initView must run before showItems, because the load handlers use mAdapter and listView.
		initView();
		
		showItems();
	}
	
	private void initView(){
		// 标题栏
		m_layout_topbar = (RelativeLayout) findViewById(R.id.itemselect_layout_topBar);
		m_view_topBar = new TopBarView(this);
		m_view_topBar.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.BACK);
						// Back always reports RESULT_OK, whether or not any equipment changed.
						ItemSelectActivity.this.setResult(RESULT_OK);
						ItemSelectActivity.this.finish();
					}
				});
		m_view_topBar.setTitle("选择物品");
		m_layout_topbar.addView(m_view_topBar);	
		
		listView = (ListView) findViewById(R.id.itemselect_listview);
		listView.setDividerHeight(0);
		
		listView.setOnItemClickListener(listviewClick);
		
		mAdapter = new ItemSelectAdapter(App, this);
	}
	
	private void showItems(){
		AsyncJob<ListResponse<Item>> itemsJob = new AsyncJob<ListResponse<Item>>(true){
			Dialog_Loading loading;
			@Override
			public void onError(ListResponse<Item> object) {
				loading.cancel();
				AlertDialog mDialog = new AlertDialog(ItemSelectActivity.this, App);
				mDialog.showError("提示", object.ErrMsg, 0);
			}
			@Override
			public void onSuccess(ListResponse<Item> object) {
				loading.cancel();
				// The list is cleared first so that a repeated load replaces the rows rather than
				// appending to them.
				items.clear();
				
				for(int i = 0; i < object.List.size(); i++)
				{
					// Keeps items whose required level is at or below the user's level. At level
					// 5, an item needing 5 stays and one needing 6 is dropped.
					if(object.List.get(i).RqrLvl <= App.user.getLvl())
					{
						items.add(object.List.get(i));
					}
				}
				
				mAdapter.setData(items);
				listView.setAdapter(mAdapter);
			}
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ItemSelectActivity.this, "获取物品中...");
				loading.show();
			}
			@Override
			public ListResponse<Item> start() {
				return new ItemService(App).getFilteredItems(
						API.APIItemAction.get(act), API.APIItemEquipTo.get(eqto));
			}
		};
		
		startAsyncJob(itemsJob);
	}
	
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Sound.Play(App, Sound.Keys.CLICK);
			
			// The position is mapped through the adapter, which holds the level-filtered list
			// rather than the server's full list.
			Item item = mAdapter.getLocationByIndex(position);
			/*
			 * 数量为0的物品点击后脱下装备，其他穿戴装备
			 */
			if(item.Qty == 0 && item.ShowQty == 0)
			{
				// 脱下
				App.user.unequip(item);
			}
			else
			{
				// 装备到user
				if(App.user.canEquip())
				{
					// The equip result is stored on the adapter row so that row can redraw. The
					// unequip branch makes no adapter call besides the refresh below.
					mAdapter.setEquiped(position,App.user.equip(item));
				}
				else
				{
					Toast.makeText(ItemSelectActivity.this, "最多同时装配3个物品", Toast.LENGTH_SHORT).show();
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onStop() {
		// Adapter resources are released before the base stop handling runs.
		mAdapter.recycle();
		super.onStop();
	}
}
