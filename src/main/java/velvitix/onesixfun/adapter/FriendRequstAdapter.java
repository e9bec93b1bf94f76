/*
 * Drives a friend-request list: each row shows a requester's name, level and photo, with accept
 * and reject buttons. setData hands in the list, and getView binds rows from it and wires each
 * button to start a confirm or reject AsyncTask. Each task calls FriendService in the background.
 * On success it drops the friend from the shared list, lowers the user's request badge by one and
 * redraws. Accepted friends are also gathered in a second list for the caller to read and clear,
 * and every photo view that gets created is kept so recycle can free them together.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.view.UserPhotoView;

public class FriendRequstAdapter extends BaseAdapter {
/**
 * Held per instance. Each constructor sets it from its own Activity.
 */
private LayoutInflater inflater = null;
	
	private APP mApp;
	private ImageService imageService;
	private List<Friend> mItems;
	/**
	 * Every UserPhotoView created in getView, so recycle can reach the rows the list is still
	 * reusing.
	 */
	private List<UserPhotoView> imgs;
	private Activity act;
	/**
	 * Friends accepted through this adapter, filled by confirm only; rejected friends never land
	 * here.
	 */
	private List<Friend> mNewFriends;
	
	public FriendRequstAdapter(APP app ,Activity context) {
		inflater = LayoutInflater.from(context);
		imageService = new ImageService(app);
		mApp = app;
		act = context;
		imgs=new ArrayList<UserPhotoView>();
		mNewFriends = new ArrayList<Friend>();
	}
	public void CancelImageLoader(){
		imageService.stopThread();
	}
	/**
	 * Keeps the caller's list itself, not a copy, and does not call notifyDataSetChanged, so the
	 * caller triggers the redraw.
	 */
	public void setData(List<Friend> items) {
		mItems = items;
	}

	
	/**
	 * Out-of-range indexes return null, e.g. -1 or an index equal to the size.
	 */
	public Friend getLocationByIndex(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		return mItems.get(index);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the Friend.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_friendrequst, null);

			holder = new ViewHolder();
			holder.textView_ItemTitle = (TextView) convertView
					.findViewById(R.id.friend_TextView_requstName);
			holder.textView_level = (TextView) convertView
					.findViewById(R.id.friend_TextView_requstlevel);
			// The photo view is built in code and placed into the RelativeLayout container, not
			// inflated from the layout.
			holder.image_photo = new UserPhotoView(UserPhotoView.Size.Small, act);
			holder.button_accept = (Button) convertView
					.findViewById(R.id.friend_button_accept);
			holder.button_reject = (Button) convertView
					.findViewById(R.id.friend_button_refuse);
			RelativeLayout imageLayout = (RelativeLayout)convertView.findViewById(R.id.friend_ImageView_photo);
			imageLayout.addView(holder.image_photo);
			convertView.setTag(holder);
			imgs.add(holder.image_photo);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind, not only on creation, because a reused row must act on
		// its new position.
		holder.button_accept.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new confirm(position).execute();
			}
		});
		holder.button_reject.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				new reject(position).execute();
			}
		});
		Friend item = mItems.get(position);
		holder.textView_ItemTitle.setText(item.Name);
		// Level 12 shows as "12级".
		holder.textView_level.setText(String.valueOf(item.Level)+"级");

		holder.image_photo.setValue(item.Fid,item.Photo,0);
		return convertView;
	}
	
	/**
	 * Stops image loading first, then recycles every photo view ever created and asks the VM to
	 * collect garbage.
	 */
	public void recycle() {//recycle imageviews
		imageService.stopThread();
		for (UserPhotoView v : imgs) {
			v.recycle();
		}
		System.gc();
	}
	/**
	 * Returns the live list, so a later clearNewFriends empties what the caller holds too.
	 */
	public List<Friend> getNewFriend(){
		return mNewFriends;
	}
	public void clearNewFriends(){
		mNewFriends.clear();
	}
	public static class ViewHolder {//wrap items
		public TextView textView_ItemTitle;
		public TextView textView_level;
		public UserPhotoView image_photo;
		public Button button_accept;
		public Button button_reject;
	}
	class confirm extends AsyncTask<Void, Void, BaseResponse>{ 
		int mPosition;
		Friend mFriend;
		public confirm(int position){
			mPosition=position;
			mFriend=mItems.get(position);
		}
		@Override
		protected void onPreExecute() { 
			Toast.makeText(mApp,"发送请求中！", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected BaseResponse doInBackground(Void... params) { 
			FriendService service=new FriendService(mApp);
			// Runs off the UI thread and uses the friend captured when the button was clicked.
			return service.confirm(mFriend.Fid);
		}
		@Override
		protected void onPostExecute(BaseResponse result) {
			if(result.Success){
				Toast.makeText(mApp,"操作成功！", Toast.LENGTH_SHORT).show();
				// Only a successful reply lowers the badge; a failure leaves the badge and the
				// list as they were.
				mApp.user.setRequestBadge(mApp.user.getRequestBadge()-1);
				// The friend is captured when the task is created because removing a row shifts
				// every later row down one index.
				if(mItems.remove(mFriend)){
					mNewFriends.add(mFriend);
				}
				notifyDataSetChanged();
			}else{
				Toast.makeText(mApp,"操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Works like confirm, but a rejected friend is only dropped from the list and is not recorded.
	 */
	class reject extends AsyncTask<Void, Void, BaseResponse>{ 
		int mPosition;
		Friend mFriend;
		public reject(int position){
			mPosition=position;
			mFriend=mItems.get(position);
		}
		@Override
		protected void onPreExecute() { 
			Toast.makeText(mApp,"发送请求中！", Toast.LENGTH_SHORT).show();
		}
		@Override
		protected BaseResponse doInBackground(Void... params) { 
			FriendService service=new FriendService(mApp);
			return service.reject(mFriend.Fid);
		}
		@Override
		protected void onPostExecute(BaseResponse result) {
			if(result.Success){
				Toast.makeText(mApp,"操作成功！", Toast.LENGTH_SHORT).show();
				mApp.user.setRequestBadge(mApp.user.getRequestBadge()-1);
				mItems.remove(mFriend);
				notifyDataSetChanged();
			}else{
				Toast.makeText(mApp,"操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
