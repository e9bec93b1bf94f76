/*
 * Shows friend-search results with a name, level and photo, each with a button that sends a friend
 * request. Rows are inflated once and reused through a ViewHolder. The photo is a UserPhotoView
 * built in code and added to a layout placeholder, and each one is kept in imgs for recycle.
 * Tapping a button starts a Request task that shows a toast, calls FriendService.add in the
 * background and, on success, removes that entry from mItems and refreshes the list.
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
import velvitix.onesixfun.api.request.FriendSearchRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.view.UserPhotoView;

public class SearchFriendAdapter extends BaseAdapter{
	/**
	 * Held per instance. Each constructor sets it from its own activity.
	 */
	private LayoutInflater inflater = null;
	private ImageService imageService;
	private APP mApp;
	private Activity act;
	private List<FriendSearchRequest> mItems;
	private List<UserPhotoView> imgs;
	
	public SearchFriendAdapter(APP app, Activity activity){
		inflater = LayoutInflater.from(activity);
		imageService = new ImageService(app);
		mApp = app;
		act = activity;
		imgs=new ArrayList<UserPhotoView>();
	}
	
	public void setData(List<FriendSearchRequest> items) {
		this.mItems = items;
	}
	
	public FriendSearchRequest getLocationByIndex(int index){
		if(index >= 0 && index < mItems.size())
			return this.mItems.get(index);
		return null;
	}
	
	@Override
	public int getCount() {
		if (mItems == null) {
			return 0;
		}
		return this.mItems.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.listview_searchfriend,null);

			holder = new ViewHolder();
			holder.textView_itemTitle = (TextView) convertView.findViewById(R.id.searchfriend_TextView_requstName);
			holder.textView_level = (TextView) convertView.findViewById(R.id.friend_TextView_level);
			holder.button_request = (Button) convertView.findViewById(R.id.searchfriend_button_request);
			// Every row uses the Small size; the view is built once per inflated row and reused
			// along with that row.
			holder.image_photo = new UserPhotoView(UserPhotoView.Size.Small, act);
			imgs.add(holder.image_photo);
			RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.friend_ImageView_photo);
			imageLayout.addView(holder.image_photo);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is replaced on every bind so that the position it captures matches the
		// entry the recycled row now shows.
		holder.button_request.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.CLICK);
				Request request = new Request(position);
				request.execute();
			}
		});
		
		// bind
		FriendSearchRequest item = mItems.get(position);
		holder.textView_itemTitle.setText(item.Name);
		// Level is shown with the "级" suffix, so 12 becomes "12级".
		holder.textView_level.setText(String.valueOf(item.Level) + "级");
		holder.image_photo.setValue(item.Uid, item.Photo, 0);
		
		return convertView;
	}
	
	/**
	 * Stops the image service thread, calls recycle on every UserPhotoView built for a row, then
	 * asks the runtime to collect garbage.
	 */
	public void recycle(){
		imageService.stopThread();
        for(UserPhotoView m: imgs){
        	m.recycle();               	
        }
        System.gc(); 
	}

	/**
	 * Sends one friend request per tap. The entry is read in the constructor on the UI thread when
	 * the button is tapped, so later changes to the list do not change which user the request is
	 * for.
	 */
	class Request extends AsyncTask<Void, Void, BaseResponse>{
        public int mPosition;
                                                                                                       
        public Request(int position){
        	mPosition = position;
        	mItem = mItems.get(position);
        }
        
        /**
         * The entry is kept as an object, not an index, so the later removal finds it even if
         * earlier removals have shifted positions.
         */
        private final FriendSearchRequest mItem;
        
        @Override
        protected void onPreExecute() {
       	    Toast.makeText(mApp, "发送请求中！", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        protected BaseResponse doInBackground(Void... params) {
        	// Runs on a background thread and uses the entry captured when the button was tapped.
        	return new FriendService(mApp).add(mItem.Uid);
        }

        @Override
        protected void onPostExecute(BaseResponse result) {	
        	// On success the captured entry is removed and the list redrawn. On failure
        	// the list is left unchanged.
        	if(result.Success){
    			Toast.makeText(mApp, "操作成功！", Toast.LENGTH_SHORT).show();
    			mItems.remove(mItem);
    			notifyDataSetChanged();
    		}else{
    			Toast.makeText(mApp, "操作失败！", Toast.LENGTH_SHORT).show();
    		}
        }
	}
	
	public static class ViewHolder {
		public TextView textView_itemTitle;
		public TextView textView_level;
		public Button button_request;
		public UserPhotoView image_photo;
	}
}
