/*
 * Lets the user pick up to five mail attachments: items from a list, plus an optional amount of
 * money that counts as one attachment. The caller passes the current selection in the "items"
 * extra, and initData rebuilds the count and money state from it. The item list, the money toggle
 * button and the amount field all change mAttachSize, and each change refreshes the remaining-slot
 * tip and the fee shown. The back button returns the combined selection to the caller in the
 * "item" extra, with the money entry first.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.MailSelectItemAdapter;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

public class MailSelectItemActivity extends BaseActivity {

	
	private LinearLayout mTop_Content;
	private TopBarView mTopBarView;
	//第一个选项
	private EditText mMoneyEdit;
	private TextView mMoneyShow;
	private ImageView mButton;	
	/**
	 * True while money is attached; it takes one of the five attachment slots.
	 */
	private boolean mMoney = false;
	private TextView mAttachSizeTip;
	//附件大小
	private static final int mMaxAttachSize = 5;
	/**
	 * Slots in use, counting money and items together; showAttachSize displays five minus this
	 * value.
	 */
	private int mAttachSize = 0;
	
	private ListView mListView;
	private TextView mEmpty;
	
	private MailSelectItemAdapter mAdapter;
	private List<Item> mItems;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.page_mailselectitem);
		 mAdapter = new MailSelectItemAdapter(App,this);
		 initView();
		 initData();
	 }
	
	private void initView(){
		 mTop_Content = (LinearLayout) findViewById(R.id.top_content);
		 mTopBarView = new TopBarView(this);
		 mTop_Content.addView(mTopBarView);
		 mTopBarView.setTitle("添加附件");
		 mTopBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				Intent intent = new Intent();
				// The money entry is inserted into the adapter's own list at index 0 with Iid 0
				// and Qty 0. initData looks for exactly this shape when the screen is opened
				// again.
				mItems = mAdapter.getItems();
				String money = mMoneyEdit.getText().toString();
				if(mMoney && money.length() > 0 && Integer.parseInt(money) > 0){
					Item moneyItem = new Item();
					moneyItem.Qty = 0;
					moneyItem.ShowQty = 0;
					moneyItem.Iid = 0;
					moneyItem.Value = Integer.parseInt(money);
					mItems.add(0, moneyItem);//添加到第一位
				}
				// With nothing selected, no result is set, so the caller receives the default
				// cancelled result.
				if(mItems.size() >0){
					intent.putExtra("item",(Serializable) mItems);
					setResult(Activity.RESULT_OK,intent);
				}
				MailSelectItemActivity.this.finish();
			}});
		 mListView = ((ListView)findViewById(android.R.id.list));
		 mAttachSizeTip = ((TextView)findViewById(R.id.tips));
		 mMoneyShow = ((TextView)findViewById(R.id.money));
		 mEmpty = ((TextView)findViewById(android.R.id.empty));		 
		 
		 mListView.setOnItemClickListener(clickListener);
		 
		 mMoneyEdit = ((EditText)findViewById(android.R.id.edit));	
		 mMoneyEdit.addTextChangedListener(watcher);
		 mButton = ((ImageView)findViewById(android.R.id.icon2));	
		 mButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// The amount is reset to "0" in both directions, and this goes through the
				// TextWatcher.
				mMoneyEdit.setText("0");
				if(mMoney){
					mButton.setImageDrawable(null);
					mMoney = false;
					mAttachSize --;
					hideInputMethod();
					mMoneyEdit.clearFocus();
				}else{
					if(mAttachSize < mMaxAttachSize){
						mButton.setImageResource(R.drawable.tick);
						mMoneyEdit.requestFocus();
						mMoneyEdit.selectAll();
						mAttachSize ++;
						mMoney = true;
						showInputMethodForMoney();
					}
				}	
				// The alert only fires when every slot is full and money is still off, meaning the
				// attempt to turn money on was refused.
				if(mAttachSize>= mMaxAttachSize && !mMoney){
					new AlertDialog(MailSelectItemActivity.this,App).showError("提示","一封邮件最多发送5个附件", 0);
				}
				showAttachSize();
			}});
	}
	
	private void initData(){
		mItems = (List<Item>)getIntent().getSerializableExtra("items");
		if (mItems != null && mItems.size() > 0) {
			Item first = mItems.get(0);
			// A leading entry with Iid 0 is the money entry written by the back button. It is
			// removed from the item list, and it restores the money state only when its Value is
			// positive.
			if(first.Iid == 0){
				mItems.remove(0);
				if(first.Value > 0){
					mButton.setImageResource(R.drawable.tick);
					mMoneyEdit.setText(first.Value+"");
					mMoney = true;
					mAttachSize++;
				}
			}
			// Entries with both ShowQty and Qty at zero each take one slot.
			for (Item data : mItems) {
				//筛选自己已选择的物品
				if(data.ShowQty ==0 && data.Qty ==0){
					mAttachSize++;
				}
			}
			mAdapter.setData(mItems);
			mListView.setAdapter(mAdapter);
		} else {
			mItems = new ArrayList<Item>();
			mListView.setEmptyView(mEmpty);
			mEmpty.setText("没有物品数据");
		}
		
		//附件大小
		showAttachSize();
		showMoneyTip();
	}
	
	@Override
	protected void onStop() {
		mAdapter.recycle();
		super.onStop();
	}
	
	//显示数量
	private void showAttachSize(){
		mAttachSizeTip.setText("");
		mAttachSizeTip.append("您还可以添加"+(mMaxAttachSize-mAttachSize)+"个附件，");
		Spannable span = (Spannable)mAttachSizeTip.getText();
		// Colours only the character at index 6, which is the digit right after the six-character
		// prefix. This works because the remaining count is a single digit (0 to 5).
		span.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x92, 0x10)), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	//显示币
	private void showMoneyTip(){
		// The fee is 2.5% of the money, truncated, plus 200 for each item attachment. For example,
		// 1000 money with two items gives 25 + 400 = 425. allcost then adds the 1000 itself,
		// giving 1425, which is checked against the user's cash.
		int money = 0;
		if(mMoney && mMoneyEdit.getText().length() >0){
		   int merge = Integer.parseInt(mMoneyEdit.getText().toString());
		   money += (int) (merge * 0.025);		
		}
		int itemMergeSize = mAttachSize - (mMoney? 1 : 0);
		for (int i = 0; i < itemMergeSize; i++){
			money += 200;
		}
		 mMoneyShow.setText(Utility.getStringOfMoney(money));
		 int allcost = money;
		 if(mMoney && mMoneyEdit.getText().length() >0){
			 allcost += Integer.parseInt(mMoneyEdit.getText().toString());
		 }
		 if(allcost > App.user.getCash())
		 {
			 hideInputMethod();
			 new AlertDialog(MailSelectItemActivity.this,App).showError("提示","现金不足", 0);
		 }
	}
	
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Sound.Play(App, Sound.Keys.CLICK);			
			mMoneyEdit.clearFocus();
			
			// addAttach is told whether money is attached and whether a slot is free, and it
			// returns the change in slot count, which is added to mAttachSize.
			int added = mAdapter.addAttach(position, mMoney, mAttachSize < mMaxAttachSize);
			mAttachSize = mAttachSize + added;
			mAdapter.notifyDataSetChanged();
			// The limit alert appears only when the click added nothing and the slots are full.
			if(mAttachSize >= mMaxAttachSize && added == 0){
				new AlertDialog(MailSelectItemActivity.this,App).showError("提示","一封邮件最多发送5个附件", 0);
			}
			showAttachSize();
			showMoneyTip();
		}};
		
	TextWatcher watcher = new TextWatcher(){		
		
			@Override
			public void afterTextChanged(Editable s) {		 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//重新计算
				int money = 0;
				if(mMoneyEdit.getText().length() >0){
				   money = Integer.parseInt(mMoneyEdit.getText().toString());
				}
				// Amounts above 1000000 are reset to 1000000. This setText fires onTextChanged
				// again with the capped value.
				if(money >1000000)
				{
					//集币上限
					mMoneyEdit.setText("1000000");
				}
				if(mMoney){
					showMoneyTip();	
				}
			}};	
	
	protected void hideInputMethod(){
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		if(im!=null)
		{
			im.hideSoftInputFromWindow(mMoneyEdit.getWindowToken(), 0);  
		}		
	}
	
	protected void showInputMethodForMoney(){
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		if(im!=null)
		{
			im.showSoftInput(mMoneyEdit,0);
		}		
	}
}
