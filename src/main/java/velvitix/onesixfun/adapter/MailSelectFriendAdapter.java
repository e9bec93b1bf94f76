package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

/**
 * Lets the user pick mail recipients from the friend list. Picks are kept in mSelected, not in the
 * row views, so they survive row reuse and scrolling.
 */
public class MailSelectFriendAdapter extends BaseAdapter{

	private final LayoutInflater mInflater;
	
	private List<ImageView> imgs;
	private List<Friend> mFriends;
	private List<Friend> mSelected;
    private ImageService mService;
    private APP mApp;
    private Activity mActivity;
    private boolean mHasAttach = false;
    
    public MailSelectFriendAdapter(Activity activity,APP app){
		imgs=new ArrayList<ImageView>();
		mInflater = LayoutInflater.from(activity);
		mSelected = new ArrayList<Friend>();
        mService = new ImageService(app);
        mActivity = activity;
        mApp = app;
	}
    
    public int getCount() {
        return mFriends.size();
    }

    public Object getItem(int position) {
        return mFriends.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ViewHolder holder;
    
        // When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only inflate a new View when the
        // convertView supplied by ListView is null.
        if (convertView == null) {                                
            convertView = mInflater.inflate(R.layout.listview_selectfriend, null);
    
            // Creates a ViewHolder and store references to the children views we want to bind data to.
            holder = new ViewHolder();                        
            holder.text        = (TextView) convertView.findViewById(android.R.id.text1);
            holder.detail      = (TextView) convertView.findViewById(android.R.id.text2);
            holder.image       = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.button      = (ImageView) convertView.findViewById(android.R.id.icon1);
            
            // Only newly inflated rows are added, so imgs holds one entry per created row view,
            // not per position. recycle() walks this list.
            imgs.add(holder.image);       
            
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }
    
        // Bind
    	Friend mFriend = (Friend) mFriends.get(position);
        // A reused row still holds the previous friend's image. It is recycled and re-tagged with
        // this friend's key before the new photo is requested.
        Utility.recycle(holder.image);
        holder.image.setTag(mFriend.Fid + "49_" + mFriend.Photo);
        mService.getUser49(mFriend.Fid, mFriend.Photo, holder.image);
        
        holder.text.setText(mFriend.Name);
        holder.detail.setText(mFriend.Level + "级");
        
        // Both branches set the tick, because a reused row may come from a selected friend.
        if(mSelected.contains(mFriend))
        	holder.button.setImageResource(R.drawable.tick);
        
        else holder.button.setImageDrawable(null);
        // The listener is replaced on every bind so it refers to the friend now shown in this row.
        holder.button.setOnClickListener(new SelectClickListener(mFriend,holder.button));
        
        return convertView;
    }
    
    /**
     * Must be called before the list is displayed, because getCount and getView read mFriends
     * directly. hasAttach controls the single-recipient rule in the click listener.
     */
    public void setData(List<Friend> friends, boolean hasAttach){
    	mFriends = friends;
    	mHasAttach = hasAttach;
    }
    
    /**
     * Returns the adapter's own list, so changes made by the caller change the selection.
     */
    public List<Friend> getSelected(){
    	return mSelected;
    }
    
    /**
     * Stops the image loading thread first, then recycles every row image ever created. Call this
     * once the list is no longer shown.
     */
    public void recycle(){
    	mService.stopThread();  
        for(ImageView m: imgs){
            Utility.recycle(m);               	
        }
        System.gc(); 
    }
    
    class SelectClickListener implements View.OnClickListener{
    	Friend mFriend;
    	ImageView tick;
    	
    	public SelectClickListener(Friend friend, ImageView tickView){
    		this.mFriend = friend;
    		this.tick = tickView;
    	}
    	
		/**
		 * Selection rules, checked in this order. Tapping a selected friend always deselects.
		 * Otherwise no more than ten may be picked. When the mail has an attachment, only one may
		 * be picked.
		 */
		public void onClick(View v) {
			Sound.Play(mApp, Sound.Keys.CLICK);
			if(mSelected.contains(mFriend)){
				mSelected.remove(mFriend);
				tick.setImageDrawable(null);
			}else if(mSelected.size() >= 10){
				AlertDialog mDialog = new AlertDialog(mActivity, mApp);
				mDialog.show();
				mDialog.showError("友情提示", "一次最多可以给十个好友发邮件！", 0);
				return;
			}else if(mHasAttach == true){
				if(mSelected.size() >= 1){
					AlertDialog mDialog = new AlertDialog(mActivity, mApp);
					mDialog.show();
					mDialog.showError("友情提示", "只能给单一用户发送带附件的邮件！", 0);
				}else{
					mSelected.add(mFriend);
					tick.setImageResource(R.drawable.tick);
				}
			}else{
				mSelected.add(mFriend);
				tick.setImageResource(R.drawable.tick);
			}	
		}
    }
  
    // The ViewHolder stores view references, this way, there is no need to call findViewById()
    // on each getView()
    public static class ViewHolder {
        public TextView text;
		public TextView detail;
		public ImageView image;
		public ImageView button;
    }
}
