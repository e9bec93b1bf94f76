/*
 * Shows Attach entries in rows inflated from listview_attach, caching the row's views in a
 * ViewHolder stored as the row's tag. Entries with AttachNumber 0 are shown as a cash amount with
 * the bundled cash icon and the quantity button hidden. All other entries show a level and request
 * their icon from ImageService under the key "item" plus the attach number.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class AttachAdapter extends BaseAdapter {
	private ImageService imageService;
	/**
	 * Per instance, so each adapter uses an inflater from its own Activity.
	 */
	private LayoutInflater mInflater = null;
	/**
	 * Null until setData; getCount and getItem treat null as empty, but getView assumes the list
	 * is set.
	 */
	private List<Attach> mData;
	/**
	 * Collects the icon of each newly inflated row.
	 */
	private List<ImageView> imgs=new ArrayList<ImageView>();
	private Activity mActivity;
	
	public static class ViewHolder {
		public TextView title;
		public TextView des;
		public ImageView icon;
		public TextView level;
		public Button qty;
	}
	
	public AttachAdapter(APP App,Activity act) {
		mInflater = LayoutInflater.from(act);
		imageService=new ImageService(App);
		mActivity=act;
	}
	
	public void setData(List<Attach> list)
	{
		mData=list;
	}
	
	@Override
	public int getCount() {
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData==null?null:mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Attach item=mData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the layout params come from the list
			// without adding the row to it.
			convertView = mInflater.inflate(R.layout.listview_attach, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(android.R.id.title);
			holder.des = (TextView) convertView.findViewById(android.R.id.text1);
			holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
			imgs.add(holder.icon);
			holder.level=(TextView)convertView.findViewById(R.id.level);
			holder.qty=(Button)convertView.findViewById(R.id.item_qty);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a cash entry the title is a fixed label and the description is Qty as text, e.g. Qty
		// 500 shows "500".
		holder.title.setText(item.AttachNumber==0?"现金数":item.AttachName);
		holder.des.setText(item.AttachNumber==0?item.Qty+"":item.Description);
		if (item.AttachNumber==0)
		{
			// The old bitmap is released before the reused icon shows something new.
			Utility.recycle(holder.icon);
			// Cash rows set an empty tag, while the other branch sets the same key it passes to
			// getItemIcon, so the tag never keeps a previous row's key.
			holder.icon.setTag("");
			holder.icon.setImageBitmap(Utility.getBitmapFromResource(mActivity, R.drawable.icon_cash));
			holder.level.setText("");
			holder.qty.setVisibility(View.GONE);
		}
		else
		{
			Utility.recycle(holder.icon);
			// For example, AttachNumber 12 gives the key "item12" for both the tag and the icon
			// request.
			holder.icon.setTag("item"+item.AttachNumber);
			imageService.getItemIcon("item"+item.AttachNumber,holder.icon);
			holder.level.setText("lv."+item.ReqquireUserLevel);
			holder.qty.setVisibility(View.VISIBLE);
		}
		// Set in both branches, so cash rows also get their Qty on the hidden button.
		holder.qty.setText(item.Qty+"");
		return convertView;
	}

}
