/*
 * Shows the shop's item list and handles purchases. onCreate builds the top bar and list, then
 * showItems fetches the shop items through ShopService on an AsyncJob and hands the list to
 * ShopAdapter. Tapping a row opens ShopItemDialog. When that dialog closes with a confirmed
 * choice, the item goes to buy with the chosen count or to buyUse, depending on whether its ItmNum
 * has an entry in ShopService.Featured. Each job creates a Dialog_Loading in preExecute and
 * cancels it in onSuccess or onError, so those callbacks need preExecute to have run first.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.adapter.ShopAdapter;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.ShopItem;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.ShopItemDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ShopService;
import velvitix.onesixfun.view.TopBarView;

public class ShopActivity extends BaseActivity {
	private ListView listView;
	private ShopService mService;
	private ShopAdapter mAdapter;

	private RelativeLayout m_layout_topbar;
	private TopBarView m_view_topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_shop);
		// findView must run before showItems because the job's callbacks use mAdapter and
		// listView, which findView assigns.
		findView();
		showItems();
	}

	private void findView() {
		m_layout_topbar = (RelativeLayout) findViewById(R.id.shop_layout_topBar);
		m_view_topBar = new TopBarView(this);
		m_view_topBar.setLeftButton(R.drawable.topbar_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		m_view_topBar.setTitle("商店");
		m_layout_topbar.addView(m_view_topBar);

		listView = (ListView) findViewById(R.id.shop_listview);
		// lVClick is set by a field initializer, so it already exists when onCreate reaches this
		// line.
		listView.setOnItemClickListener(lVClick);

		mService = new ShopService(App);
		mAdapter = new ShopAdapter(App, this);
	}

	private void showItems() {
		// loading is assigned only in preExecute; onError and onSuccess call cancel on it, so they
		// rely on preExecute having run before them.
		AsyncJob<ListResponse<ShopItem>> itemsJob = new AsyncJob<ListResponse<ShopItem>>(true) {
			Dialog_Loading loading;

			@Override
			public ListResponse<ShopItem> start() {
				ListResponse<ShopItem> ret = mService.getAll();
				return ret;
			}

			@Override
			public void onError(ListResponse<ShopItem> data) {
				loading.cancel();
				Toast.makeText(ShopActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
				Log.i("code", String.valueOf(data.Code));
			}

			@Override
			public void onSuccess(ListResponse<ShopItem> data) {
				loading.cancel();
				// When List is null the adapter is never attached, and the list view stays empty
				// with no message.
				if (data.List != null) {
					mAdapter.setData(data.List);
					listView.setAdapter(mAdapter);
				}
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ShopActivity.this, "获取物品中...");
				loading.show();
			}
		};
		startAsyncJob(itemsJob);
	}

	private void buy(final ShopItem item, final int counts) {
		AsyncJob<Item> itemsJob = new AsyncJob<Item>(true) {
			Dialog_Loading loading;

			@Override
			public Item start() {
				// Sends the item number, the count picked in the dialog and the item's Value; here
				// the returned Item only decides between onSuccess and onError.
				return new ShopService(App).buy(item.ItmNum, counts, item.Value);
			}

			@Override
			public void onError(Item data) {
				loading.cancel();
				Toast.makeText(ShopActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Item data) {
				loading.cancel();
				// Redraws the rows from the adapter's current data; the list is not fetched again.
				mAdapter.notifyDataSetChanged();
				Toast.makeText(ShopActivity.this, "购买成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ShopActivity.this, "");
				loading.show();
			}
		};
		startAsyncJob(itemsJob);
	}

	private void buyUse(final ShopItem item) {
		AsyncJob<BaseResponse> buyUseJob = new AsyncJob<BaseResponse>(true) {
			Dialog_Loading loading;

			@Override
			public BaseResponse start() {
				// Unlike buy, no count is passed: featured items take this path with only their
				// number and Value.
				return new ShopService(App).buyUse(item.ItmNum, item.Value);
			}

			@Override
			public void onError(BaseResponse data) {
				loading.cancel();
				Toast.makeText(ShopActivity.this, data.ErrMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseResponse data) {
				loading.cancel();
				Toast.makeText(ShopActivity.this, "购买成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(ShopActivity.this, "");
				loading.show();
			}
		};
		startAsyncJob(buyUseJob);
	}

	@Override
	protected void onStop() {
		// Releases the adapter's resources before the superclass stop handling runs.
		mAdapter.recycle();
		super.onStop();
	}

	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final ShopItem item = mAdapter.getItemByIndex(position);
			// The dialog receives the user's current cash, converted to a Long.
			final ShopItemDialog itemDialog = new ShopItemDialog(ShopActivity.this, item, Long.valueOf(App.user.getCash()), App);			
			// A row with Qty 0 shows a toast instead of the dialog, so no purchase can start from
			// it.
			if (item.Qty == 0) {
				Toast.makeText(ShopActivity.this, "没有物品可以售出", Toast.LENGTH_LONG).show();
			} else {
				Sound.Play(App,Sound.Keys.POPUP);
				itemDialog.show();
				itemDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// isComfirm returns a Boolean. Null (closed without answering) and false
						// both end here without sending a request.
						if(itemDialog.isComfirm() == null || !itemDialog.isComfirm()){
							return;
						}
						// featured items are bought and used at once
						if(ShopService.Featured.get(item.ItmNum) == null){
							// A null lookup means the item is not featured, so it is bought in the
							// quantity chosen in the dialog.
							buy(item, itemDialog.getItemCounts());
						} else {
							buyUse(item);
						}
					}
				});
			}
		}
	};
}
