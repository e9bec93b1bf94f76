/*
 * Lets the player write an in-game mail to one or more friends, optionally with item and cash
 * attachments, and send it. onCreate builds the views, services and empty lists, then initData
 * seeds a recipient from the launching intent and calls refreshData, which builds the grid model
 * mSelectedData from Friend entries, null placeholders and an Item marker. Grid taps remove a
 * recipient or open the friend or item picker; if nothing is cached yet, initFriendJob or
 * initItemJob loads it first. Picker results come back through onActivityResult, which replaces
 * the lists and refreshes the grid. The send button builds the request fields and then runs
 * sendMailJob.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.adapter.MailFriendSelectedAdapter;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.MailService;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.TopBarView;

public class SendMailActivity extends BaseActivity
{
	private MailFriendSelectedAdapter mAdapter;
	
	private RelativeLayout		 		mTop_Content;
	private TopBarView 					mTopBarView;	
	private GridView 					mGridView;
	private Button 						mSend;
	private EditText					mEdit;
	private FriendService				mService ;
	private ItemService					mItemService;
	private MailService					mMailService;
	/**
	 * Set when the screen is opened for a given Friend or to reply to a Mail; refreshData then
	 * shows no add-recipient button while there are fewer than two recipients.
	 */
	private boolean						mSendtoSingle = false;	//发送给单独一个人
    //橙色
	private RelativeLayout 				mOrageBarViewContent;	//用于显示orageBarView
	private OrangeBarView				mOrangeBarView;
	private List<Object>				mSelectedData;		//最后显示的数据
	/**
	 * Replaced wholesale by the item picker result or by initItemJob; an empty list is treated as
	 * "not loaded yet" when the attachment cell is tapped.
	 */
	private List<Item>					mItems;	//传过来的已选好的物品
	/**
	 * The full friend list passed to the picker; it stays empty until initFriendJob succeeds, so
	 * each tap on the add button reloads it until then.
	 */
	private List<Friend>				mFriends;			//传过来的好友
	private List<Friend> 				mFriendList;		//传过来的选中的好友
	
	/**
	 * Request codes that let onActivityResult tell the friend picker's result from the item
	 * picker's.
	 */
	final static public int 			SELECT_FRIENDCODE	= 100;
	final static public int 			SELECT_ITEMCODE 	= 101;
	
	/**
	 * Written by the send click handler and read by sendMailJob.start, so they must be filled
	 * before the job starts.
	 */
	private String toUser="";
	private String Attach = "";
	/**
	 * Copied from refreshData and handed to the friend picker as the "attach" extra.
	 */
	private boolean mHasAttach = false;
	private int Money = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_sendmail);
		
		initView();
		
        mService = new FriendService(App);
        mItemService = new ItemService(App);
        mMailService = new MailService(App);
        mAdapter = new MailFriendSelectedAdapter(this, App);
        mItems = new ArrayList<Item>();
        mFriends= new ArrayList<Friend>();
        mFriendList = new ArrayList<Friend>();
        mSelectedData= new ArrayList<Object>();
        
        initData();
	}
	
	private void initView()
	{
		mTop_Content = (RelativeLayout) findViewById(R.id.top_content);
		mTopBarView = new TopBarView(this);
		mTop_Content.addView(mTopBarView);
		mTopBarView.setLeftButton(R.drawable.topbar_back, new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});
		mTopBarView.setTitle("发送邮件");
		mTopBarView.setLeftButton();
		
		mGridView = (GridView) findViewById(R.id.friends);
		mGridView.setOnItemClickListener(onItemClickListener);
		mSend = (Button) findViewById(android.R.id.button3);
		mEdit = (EditText) findViewById(android.R.id.edit);
	    // 橙色
		
		mOrageBarViewContent = (RelativeLayout)findViewById(R.id.orangebarcontent);
		mOrangeBarView = new OrangeBarView(App, this);
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pa.addRule(RelativeLayout.CENTER_IN_PARENT);    		
		mOrageBarViewContent.addView(mOrangeBarView.getView(),pa);
    	mOrangeBarView.setIcon(R.drawable.tagline_mail);
    	mOrangeBarView.setTitle("收信人");
    	
    	mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				// Checks in this order: empty text, then recipients (after the attachment string
				// is built), then cash; the first failure shows a message and stops.
				if(mEdit.getText().length() == 0)
				{
					showMessage("提示","发信内容不能为空");
					return;
				}
				
				toUser="";
				// Joins recipient Fids with ';' and no trailing separator, e.g. Fids 5 and 9 give
				// "5;9".
				for (int i=0;i<mFriendList.size();i++) {
					toUser = toUser+mFriendList.get(i).Fid;
					if(i!=mFriendList.size()-1){
						toUser = toUser +";";
					}
				}
				
				Attach = "";
				int allmoney = 0;
				Money = 0;
				
				for (int i=0;i<mItems.size();i++) {
					Item item = mItems.get(i);
					
					// An entry with Iid > 0 is attached as "Iid|1;" and costs 200, but only when
					// both Qty and ShowQty are 0; other such entries add nothing. An entry with
					// Iid <= 0 is cash, written as "0|Value;".
					if(item.Iid > 0)
					{
						//自定义装备(属性装备)
						
						if((item.Qty == 0) && (item.ShowQty == 0))
						{
							Attach = Attach+item.Iid+"|"+1+";";
							allmoney = allmoney+200;
						}
					}
					else
					{
						//现金
						Attach = Attach + 0 +"|"+item.Value+";";
						// Cash costs its value plus 2.5%, and the cast truncates the running
						// total: Value 1000 on a total of 200 gives (int)(1000 + 200 + 25.0) =
						// 1225.
						allmoney = (int) (item.Value + allmoney + item.Value*0.025);
					}
				}
				
				// Drops the trailing ';', e.g. "12|1;0|1000;" becomes "12|1;0|1000"; an empty
				// string is left as it is.
				if(Attach.length() > 1)
					Attach = Attach.substring(0, Attach.length() -1);
				
				if(toUser.length()==0)
				{
					showMessage("提示","您没选择收件人！");
					return;
				}
				
				Money = allmoney;
				
				// The total is checked against the user's cash before sending, and Money carries
				// the same total to the server call.
				if((allmoney) > App.user.getCash())
				{
					showMessage("提示","现金不足");
					return;
				}
				
				startAsyncJob(sendMailJob);
			}
		});
	}
	
	/**
	 * Rebuilds mSelectedData in place, clearing and refilling the same list object that initData
	 * handed to the adapter, so it must never be reassigned. Nulls are empty cells, a Friend with
	 * Fid 0 is the add-recipient button and the final Item is the attachment button.
	 */
	private void refreshData()
	{
		mSelectedData.clear();
		
		if (mFriendList.size() > 0)
		{
			mSelectedData.addAll(mFriendList);
		}
		boolean isAttach = false;
		for (Item item:mItems)
		{
			// Attachment exists when any item has both Qty and ShowQty at 0, the same test the
			// send handler uses for non-cash items.
			if(item.Qty == 0 && item.ShowQty == 0)
			{
				isAttach = true;
				break;
			}
		}
		
		int size = mSelectedData.size();
		// With 2 to 9 recipients an add button follows them; with 10 or more only the recipients
		// are shown and no attachment cell is added.
		if (size > 1)
		{
			if (size < 10)
			{
				Friend aFriend = new Friend();
				aFriend.Fid = 0;
				mSelectedData.add(aFriend);
			}// -----------------增加＋按钮
		}
		else
		{
			if (mSendtoSingle)
			{
				mSelectedData.add(null);// 占位
			}
			else
			{
				// Examples for fewer than two recipients: none and no attachment gives [add, null,
				// null, null, Item(-1)]; one with an attachment gives [friend, null, null, null,
				// Item(0)]; one in single mode gives [friend, null, null, null, Item].
				if (size == 0 || !isAttach)// 没有人，或没有附件
				{
					Friend aFriend = new Friend();
					aFriend.Fid = 0;
					mSelectedData.add(aFriend);// -----------------增加＋按钮
					if (size == 0)
					{
						mSelectedData.add(null);// 占位
					}
				}
				else
				{
					if (size == 1)// 有一个人，且有附件
					{
						mSelectedData.add(null);// 占位
					}
				}
			}
			for (int i = 0; i < 2; i++)// 占位
			{
				mSelectedData.add(null);
			}
			Item aItem = new Item();
			// Iid 0 marks that an attachment is chosen and -1 that none is; onItemClick reacts to
			// any Item the same way.
			if (isAttach)
				aItem.Iid = 0;
			else
				aItem.Iid = -1;
			mSelectedData.add(aItem);//---------------增加附件按钮
		}
		
		mAdapter.notifyDataSetChanged();
		
		mHasAttach = isAttach;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		switch (requestCode)
		{
			case SELECT_FRIENDCODE:
	        	if(resultCode == RESULT_OK && data != null)
	        	{
	        		@SuppressWarnings("unchecked")
	        		Serializable o = data.getExtras().getSerializable("friends");
	        		if(o != null)
	        		{
	        			// The picker's list replaces the current recipients entirely rather than
	        			// merging with them.
	        			mFriendList = (List<Friend>) o;
	        			refreshData();
	        		}
	        	}
				break;
			case SELECT_ITEMCODE:
				if(data != null && resultCode == RESULT_OK)
				{
					@SuppressWarnings("unchecked")
					Serializable o = data.getSerializableExtra("item");
					if(o != null)
					{
						mItems = (List<Item>) o;
						refreshData();
					}
				}
				break;
		}
	}
	
	private void selectFriends()
    {

    	Intent showfriends = new Intent();
    	Bundle aBundle = new Bundle();
        // Sends the full list, the current selection and the attachment flag so the picker can
        // show the present state.
        aBundle.putSerializable("friends", (Serializable) mFriends);
        aBundle.putSerializable("selected", (Serializable) mFriendList);
        aBundle.putBoolean("attach", mHasAttach);
        showfriends.putExtras(aBundle);     
    	showfriends.setClass(SendMailActivity.this, MailSelectFriendActivity.class);
    	startActivityForResult(showfriends, SELECT_FRIENDCODE);
    }
    
    private void selectItem()
    {
    	Intent intent = new Intent();
    	intent.putExtra("items", (Serializable) mItems);
    	intent.setClass(this, MailSelectItemActivity.class);
    	startActivityForResult(intent, SELECT_ITEMCODE);
    }
	
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
			Sound.Play(App, Sound.Keys.CLICK);
			
			// Position maps straight into mSelectedData, so the grid and the list must stay in
			// step; null placeholder cells ignore taps.
			Object obj = mSelectedData.get(p);
			if (obj == null)
				return;
			if (obj instanceof Friend)
			{
				Friend aFriend = (Friend) obj;
				// A real recipient is removed by matching Fid, and only the first match is
				// removed.
				if (aFriend.Fid > 0)
				{
					int size = mFriendList.size();
					for (int i = 0; i < size; i++)
					{
						if (aFriend.Fid == mFriendList.get(i).Fid)
						{
							mFriendList.remove(i);
							refreshData();
							break;
						}
					}
				}
				else if (aFriend.Fid == 0)
				{
					if (mFriends.size() > 0)
						selectFriends();
					else
						startAsyncJob(initFriendJob);
				}
			}
			else if (obj instanceof Item)
			{
				if (mItems.size() > 0)
					selectItem();
				else
					startAsyncJob(initItemJob);
			}
		}
	};	
	
	
	
	private AsyncJob<ListResponse<Friend>> initFriendJob = new AsyncJob<ListResponse<Friend>>(true)
	{
		Dialog_Loading	mLoading;

		@Override
		public void preExecute()
		{
			mLoading = new Dialog_Loading(SendMailActivity.this, "正在加载好友列表...");
			mLoading.show();
		}

		@Override
		public ListResponse<Friend> start()
		{
			return mService.all();
		}

		@Override
		public void onError(ListResponse<Friend> result)
		{
			mLoading.cancel();

			AlertDialog mDialog = new AlertDialog(SendMailActivity.this, App);
			mDialog.showError("提示", result.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<Friend> result)
		{
			// When the load fails, mFriends keeps its old value but the picker still opens.
			if(result.Success)
			{
				mFriends=result.List;
			}
			
			mLoading.cancel();

			selectFriends();
		}
	};
	
	private AsyncJob<ListResponse<Item>> initItemJob = new AsyncJob<ListResponse<Item>>(true)
	{
		Dialog_Loading	mLoading;

		@Override
		public void preExecute()
		{
			mLoading = new Dialog_Loading(SendMailActivity.this, "正在加载物品列表...");
			mLoading.show();
		}

		@Override
		public ListResponse<Item> start()
		{
			return mItemService.getAll();
		}

		@Override
		public void onError(ListResponse<Item> result)
		{
			mLoading.cancel();

			AlertDialog mDialog = new AlertDialog(SendMailActivity.this, App);
			mDialog.showError("提示", result.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<Item> result)
		{
			if(result.Success)
			{
				mItems=result.List;
			}
			
			mLoading.cancel();

			selectItem();
		}
	};
	
	
	private AsyncJob<BaseResponse> sendMailJob = new AsyncJob<BaseResponse>(true)
	{
		Dialog_Loading mLoading;
		
		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(SendMailActivity.this, "正在发送邮件...");
			mLoading.show();
		}
		
		@Override
		public velvitix.onesixfun.api.response.BaseResponse start() {
			return mMailService.send(toUser, mEdit.getText().toString(), Attach,Money);
		}
		
		@Override
		public void onError(velvitix.onesixfun.api.response.BaseResponse result) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(SendMailActivity.this, App);
			mDialog.showError("提示", result.ErrMsg, 0);
		}
		
		@Override
		public void onSuccess(
				velvitix.onesixfun.api.response.BaseResponse result) {
			
			// The screen closes whether or not the send succeeded; the toast only appears on
			// success.
			if(result.Success)
			{
				Toast.makeText(SendMailActivity.this, "发送邮件成功！", Toast.LENGTH_SHORT).show();
			}
			
			SendMailActivity.this.finish();
				
			mLoading.cancel();
		}
	};
	
	private void initData()
	{
		if (getIntent().getExtras() != null)
		{
			Serializable data = getIntent().getExtras().getSerializable("data");
			if (data instanceof Friend)
			{
				// A Friend extra makes that friend the fixed single recipient.
				mFriendList.add((Friend) data);
				mSendtoSingle = true;
			}
			else if (data instanceof Mail)
			{
				// A Mail extra turns the screen into a reply: the sender becomes the recipient,
				// and the text box is pre-filled with two blank lines followed by the original
				// message.
				Mail mail = (Mail) data;

				Friend aFriend = new Friend();
				aFriend.Fid = mail.FromUid;
				aFriend.Name = mail.FromName;
				aFriend.Photo = mail.Photo;

				mFriendList.add(aFriend);
				mSendtoSingle = true;
				
				mEdit.setText("\n\n");
				mEdit.append(mail.Message);
				mSend.setText("回复");
			}
		}
		// The adapter must hold mSelectedData before refreshData fills it and notifies the
		// adapter.
		mAdapter.setData(mSelectedData);
        mGridView.setAdapter(mAdapter);
        refreshData();
	}
	
	

	private void showMessage(String title,String message)
	{
		AlertDialog mDialog = new AlertDialog(SendMailActivity.this, App);
		mDialog.show();
		mDialog.showError(title, message, 0);
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		if (mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	};
	@Override
	protected void onStop() {
		super.onStop();
		mAdapter.recycle();
	};
}
