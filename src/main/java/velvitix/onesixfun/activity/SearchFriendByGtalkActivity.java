/*
 * Invites friends found through an IM account login. The activity first shows a login dialog, and
 * only a successful login calls FriendService.inviteIM. That result fills two adapters: one for
 * contacts who are already 16FUN users and one for contacts to invite by email. The is16FUNbutton
 * flag picks which adapter the list shows and which one row taps, select-all and send act on;
 * refreshState flips the flag and swaps the two tab buttons. Sending passes the current adapter's
 * email string to FriendService.invite and reports the counts, while a failed or abandoned login
 * closes the activity.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.adapter.SearchFriedByContactAdapter;
import velvitix.onesixfun.api.response.FriendIMResponse;
import velvitix.onesixfun.api.response.FriendInviteResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.SnsLoginDialog;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.view.TopBarView;

public class SearchFriendByGtalkActivity extends BaseActivity {
	
	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;
	private ListView listView;
	
	private Button button16fun;
	private Button buttonEmail;
	private Button buttonAll;
	private Button buttonSent;
	private TextView textViewType;
	
	/**
	 * Rows taken from the FriendRequest part of the inviteIM result.
	 */
	private SearchFriedByContactAdapter friendAdapter;
	/**
	 * Rows taken from the EmailInvite part of the inviteIM result.
	 */
	private SearchFriedByContactAdapter emailAdapter;
	
	/**
	 * True while the 16FUN tab is shown. It starts true to match initView, which draws button16fun
	 * pressed and disabled.
	 */
	private boolean is16FUNbutton = true;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_searchfriendbygtalk);

		initView();
		
		preper();
	}
	
	private void preper(){
		APP app = App;
		final SnsLoginDialog loginDialog = new SnsLoginDialog(SearchFriendByGtalkActivity.this, 103, app);
		loginDialog.show();
		// Cancelling the dialog after a successful login starts the list fetch with the name and
		// password that were entered.
		loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
	        
	        @Override  
	        public void onCancel(DialogInterface dialog) {  
	            // isSucesss returns a Boolean object that can be null, so it is checked for null
	            // before being unboxed; null counts as not logged in.
	            if(loginDialog.isSucesss() != null && loginDialog.isSucesss()){  
	                getEmails( loginDialog.getName(), loginDialog.getPassword());
	            }  
	        }  
	    });  
	    // Android dismisses a dialog after cancelling it, so this listener runs on every close.
	    // Unless the login succeeded, it ends the activity.
	    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {  
	        
	        @Override  
	        public void onDismiss(DialogInterface dialog) {  
	            if(loginDialog.isSucesss() == null || !loginDialog.isSucesss()){  
	                finish();  
	            }  
	        }  
	    });  
	}
	
	private void initView(){
		layoutTopBar = (RelativeLayout) findViewById(R.id.searchfirend_layout_topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setTitle("添加好友");
		layoutTopBar.addView(topBarView);	
		
		listView = (ListView) findViewById(R.id.searchfirend_listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener( lVClick );
		
				
		friendAdapter = new SearchFriedByContactAdapter( App );
		emailAdapter = new SearchFriedByContactAdapter( App );
		
		button16fun = (Button) findViewById(R.id.button_16fun);
		button16fun.setOnClickListener(typeButton);
		buttonEmail = (Button) findViewById(R.id.button_gtalk);
		buttonEmail.setOnClickListener(typeButton);
		buttonAll = (Button) findViewById(R.id.button_all);
		buttonAll.setOnClickListener(selectButton);
		buttonSent = (Button) findViewById(R.id.button_sent);
		buttonSent.setOnClickListener(sentButton);
		textViewType = (TextView) findViewById(R.id.textView_type);
		// The active tab's button is drawn pressed and disabled so it cannot be tapped again;
		// refreshState keeps this rule for whichever tab is active.
		button16fun.setBackgroundResource( R.drawable.button_orangedown );
		button16fun.setEnabled(false);
	}
	
	private void getEmails( final String email, final String password){
		
		AsyncJob<FriendIMResponse> getEmailJob = new AsyncJob<FriendIMResponse>(true) {
			Dialog_Loading loading;
			
			@Override
			public void onSuccess(FriendIMResponse result) {

				loading.cancel();
				// Both lists are filled at once. Only the friend list is checked for emptiness
				// here, because it is displayed first; the email list is checked by
				// refreshSelectButton when its tab is opened.
				friendAdapter.setData( result.FriendRequest );
				emailAdapter.setData( result.EmailInvite );
				if( friendAdapter.getCount() == 0 ){
					setSectetButtonEnable(false);
				}
				listView.setAdapter( friendAdapter );
			}
			
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SearchFriendByGtalkActivity.this, "获取好友列表...");
				loading.show();
			}
			
			@Override
			public void onError(FriendIMResponse result) {
				loading.cancel();
				AlertDialog alertDialog = new AlertDialog(SearchFriendByGtalkActivity.this, App);
				alertDialog.showError("出错了!", result.ErrMsg , R.drawable.exclamation);
				// A failed fetch leaves nothing to show, so closing the alert also closes the
				// activity.
				alertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						SearchFriendByGtalkActivity.this.finish();
					}
				});
			}
			
			@Override
			public FriendIMResponse start() {
				return new FriendService(App).inviteIM(email, password, 2);
			}
		};
		startAsyncJob(getEmailJob);
	}
	
	/**
	 * The tick goes to the adapter of the visible tab, because the position indexes into that
	 * list.
	 */
	private AdapterView.OnItemClickListener lVClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Sound.Play(App, Sound.Keys.CLICK);
			if( is16FUNbutton ){
				friendAdapter.setTick(position);
				friendAdapter.notifyDataSetChanged();
			}else {
				emailAdapter.setTick(position);
				emailAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Passing false makes refreshSelectButton toggle select-all on the visible list instead of
	 * only matching the label to it.
	 */
	View.OnClickListener selectButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			refreshSelectButton(false);
		}
	};
	
	View.OnClickListener sentButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			if( is16FUNbutton ){
				sendEmail( friendAdapter.getEmail() );
			}else {
				sendEmail( emailAdapter.getEmail() );
			}
		}
	};
	
	/**
	 * Both tab buttons share this listener. Because the active tab's button is disabled, a click
	 * can only come from the other tab, so flipping the state switches to it.
	 */
	View.OnClickListener typeButton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			
			refreshState();
		}
	};
	
	private void refreshState(){
		if( is16FUNbutton ){
			is16FUNbutton = false;
			button16fun.setBackgroundResource( R.drawable.button_orange );
			button16fun.setEnabled(true);
			buttonEmail.setBackgroundResource( R.drawable.button_orangedown );
			buttonEmail.setEnabled(false);
			listView.setAdapter( emailAdapter );
			textViewType.setText("发送邮件给gtlak好友");
			
			// Passing true only matches the select-all label and the enabled state to the newly
			// shown list and keeps its ticks. For example, if every email row was ticked earlier,
			// the label becomes 取消.
			refreshSelectButton(true);
		}else {
			is16FUNbutton = true;
			button16fun.setBackgroundResource( R.drawable.button_orangedown );
			button16fun.setEnabled(false);
			buttonEmail.setBackgroundResource( R.drawable.button_orange );
			buttonEmail.setEnabled(true);
			listView.setAdapter( friendAdapter );
			textViewType.setText("发送邮件给16fun好友");
			
			refreshSelectButton(true);
		}
	}
	
	/**
	 * Uses the same invite request and result message as SearchFriendByContactActivity.sendEmail.
	 * The string comes from whichever adapter was visible when send was pressed.
	 */
	private void sendEmail( final String emails ){
		AsyncJob<FriendInviteResponse> sentEmailJob = new AsyncJob<FriendInviteResponse>(true) {
			Dialog_Loading loading;
			
			@Override
			public void onSuccess(FriendInviteResponse result) {

				loading.cancel();
				
				String message = "发送成功邮件" + 
						String.valueOf(result.FriendRequest + result.EmailInvite) + 
						"封，其中有" + String.valueOf(result.FriendRequest) +
						"个为16FUN用户（用16fun邮箱进行发送）。" + String.valueOf(result.EmailInvite) +
						"个用户通过email发送邀请";
				new AlertDialog(SearchFriendByGtalkActivity.this, App)
						.showError("提示", message, R.drawable.exclamation);
				
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SearchFriendByGtalkActivity.this, "发送邀请中...");
				loading.show();
			}
			
			@Override
			public void onError(FriendInviteResponse result) {
				loading.cancel();
				new AlertDialog(SearchFriendByGtalkActivity.this, App)
				.showError("出错了!", result.ErrMsg ,
						R.drawable.exclamation);
			}
			
			@Override
			public FriendInviteResponse start() {
				return new FriendService(App).invite( emails );
			}
		};
		startAsyncJob(sentEmailJob);
	}
	
	/**
	 * With isChangeState true, only the label is matched to the adapter's current select-all
	 * state; with false, the state is toggled and the label follows. An empty list disables both
	 * send and select-all, so neither can act on no rows.
	 */
	private void refreshSelectButton( boolean isChangeState){
		if( is16FUNbutton ){
			if( friendAdapter.getCount() == 0 ){
				setSectetButtonEnable(false);
			}else {
				setSectetButtonEnable(true);
				if( isChangeState ){
					if(friendAdapter.isSelectAll() ){
						buttonAll.setText("取消");
					}else {
						buttonAll.setText("全选");
					}
				}else {
					if( friendAdapter.isSelectAll() ){
						friendAdapter.setAllTick(false);
						buttonAll.setText("全选");
					}else {
						friendAdapter.setAllTick(true);
						buttonAll.setText("取消");
					}
				}
				
			}
			friendAdapter.notifyDataSetChanged();
		}else {
			if( emailAdapter.getCount() == 0 ){
				setSectetButtonEnable(false);
			}else {
				setSectetButtonEnable(true);
				
				if( isChangeState ){
					if(emailAdapter.isSelectAll() ){
						buttonAll.setText("取消");
					}else {
						buttonAll.setText("全选");
					}
				}else {
					if( emailAdapter.isSelectAll() ){
						emailAdapter.setAllTick(false);
						buttonAll.setText("全选");
					}else {
						emailAdapter.setAllTick(true);
						buttonAll.setText("取消");
					}
				}
				emailAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Send and select-all are always enabled or disabled together, drawn orange when enabled and
	 * grey when disabled.
	 */
	private void setSectetButtonEnable( boolean able ){
		if( able ){
			buttonSent.setBackgroundResource(R.drawable.button_orange);
			buttonSent.setEnabled(true);
			buttonAll.setBackgroundResource(R.drawable.button_orange);
			buttonAll.setEnabled(true);
		}else {
			buttonSent.setBackgroundResource(R.drawable.button_grey);
			buttonSent.setEnabled(false);
			buttonAll.setBackgroundResource(R.drawable.button_grey);
			buttonAll.setEnabled(false);
		}
	}
}
