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
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

/**
 * Lists items that can be attached to a mail. A row with ShowQty and Qty both 0 is an attached
 * unit and shows a tick.
 */
public class MailSelectItemAdapter extends BaseAdapter{

	private final LayoutInflater mInflater;
	
	private List<ImageView> imgs;
    private ImageService mService;
    private List<Item> mItems;
    
    public MailSelectItemAdapter(APP app, Activity activity){
		imgs=new ArrayList<ImageView>();
        mService = new ImageService(app);
		mInflater = LayoutInflater.from(activity);
	}
    
    public void setData(List<Item> data){
    	this.mItems = data;
    }
    
    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ViewHolder holder;
    
        // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
        // We only inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {                                
            convertView = mInflater.inflate(R.layout.listview_itemselect, null);
    
            // Creates a ViewHolder and store references to the children views we want to bind data to.
            holder = new ViewHolder();                       
           
            holder.title    = (TextView)  convertView.findViewById(android.R.id.title);
    		holder.info     = (TextView)  convertView.findViewById(android.R.id.text1);
    		holder.effect   = (TextView)  convertView.findViewById(android.R.id.text2);    		
    		holder.icon     = (ImageView) convertView.findViewById(android.R.id.icon);
    		holder.qty      = (TextView) convertView.findViewById(R.id.item_qty);
    		holder.tick     = (ImageView) convertView.findViewById(android.R.id.icon1);
            
            imgs.add(holder.icon);        
            
            // Bind the data efficiently with the holder.
    		convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView and the ImageView.
            holder = (ViewHolder)convertView.getTag();
        }
    
        Item mItem = mItems.get(position);
        holder.title.setText(mItem.Name);    
        holder.info.setText(mItem.Desc);
        holder.effect.setText(mItem.getEff());
            
        // Load the item icon asynchronously.
        Utility.recycle(holder.icon);
        // The tag is set to the same key that is requested, before the asynchronous load starts.
        holder.icon.setTag("item" + mItem.ItmNum);
        mService.getItemIcon("item" + mItem.ItmNum, holder.icon);

        // Quantity is shown only when more than one
        if(mItem.ShowQty > 1){
        	holder.qty.setVisibility(View.VISIBLE);
        	holder.qty.setText(String.valueOf(mItem.ShowQty));
        }else{
        	holder.qty.setVisibility(View.GONE);
        }
        
        if(mItem.ShowQty == 0 && mItem.Qty == 0){
        	holder.tick.setImageResource(R.drawable.tick);
    	}
    	else holder.tick.setImageDrawable(null);
   
        return convertView;
    }

    /**
     * Toggles attachment for the row at position. Returns 1 if a unit was attached, -1 if one was
     * detached, 0 if nothing changed. When canAdd is false, attaching is refused, but detaching
     * still works.
     */
    public int addAttach(int position, boolean isTypeLimited,boolean canAdd){
    	int result = 0;
    	Item mItem = mItems.get(position);
    	// Splits one unit off a stack. For example, a 3/3 row becomes 2/2, and an attached 0/0
    	// copy is inserted at position, which pushes the stack down one row.
    	if((mItem.Qty > 1) && (mItem.ShowQty > 1) && (canAdd)){
    		mItem.Qty--;
    		mItem.ShowQty--;
    		mItems.set(position, mItem);
    		// The clone is taken after the decrement and then zeroed, so only the counts differ
    		// from the stack.
    		Item i = mItem.clone();   		
            i.ShowQty=0;
            i.Qty=0;
    		mItems.add(position,i);
    		result = 1;
    	}else if((mItem.Qty == 1) && (mItem.ShowQty == 1) && canAdd){
    		mItem.Qty = 0;
    		mItem.ShowQty = 0;
    		mItems.set(position, mItem);
    		result = 1;
    	}else if((mItem.Qty == 0) && (mItem.ShowQty == 0)){
    		mItem.ShowQty = 1;
    		mItems.set(position, mItem);	
    		result = -1;
    	}else if((mItem.Qty == 0) && (mItem.ShowQty == 1) && canAdd){
    		mItem.ShowQty = 0;
    		mItems.set(position, mItem);
    		result = 1;
    	}
    	return result;
    }
    
    /**
     * Returns the live list, including attachment rows that addAttach inserted.
     */
    public List<Item> getItems(){
    	return mItems;
    }
    
    public void recycle(){
    	mService.stopThread(); 
        for(ImageView m: imgs){
            	Utility.recycle(m);               	
        }
        System.gc(); 
    }
    
    // The ViewHolder stores view references, this way, there is no need to call findViewById()
    // on each getView().
	public static class ViewHolder {
		public TextView title;
		public TextView info;
		public TextView effect;
		public ImageView icon;
		public TextView  qty;
		public ImageView tick;
	}  
}
