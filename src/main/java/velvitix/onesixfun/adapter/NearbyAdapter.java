/*
 * Feeds a list of nearby places into ListView rows that show a name, address, distance, category
 * icon and status marker. Callers set the backing list with setData, may insert into it with
 * addLocation, and read entries with getLocationByIndex. A row is inflated only when ListView
 * offers none to reuse, and every inflated icon is kept in imgs so recycle can release them
 * together.
 */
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
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class NearbyAdapter extends BaseAdapter {
	/**
	 * Held per instance. Each constructor sets it from its own activity.
	 */
	private LayoutInflater inflater = null;
	private ImageService imgService;
	/**
	 * Holds one entry per inflated row, not per position, because recycled rows keep their
	 * ImageView.
	 */
	private List<ImageView> imgs;
	
	private APP App;
	private List<Location> locations;
	
	public NearbyAdapter(APP app, Activity act){
		App = app;
		inflater = LayoutInflater.from(act);
        imgService = new ImageService(app);
        imgs=new ArrayList<ImageView>();
	}

	public void setData(List<Location> locations){
		this.locations = locations;
	}
	
	/**
	 * Inserts into the list given to setData, so that list must be set and accept inserts, and
	 * listLocation must be between 0 and the current size.
	 */
	public void addLocation(Location location, int listLocation){
		this.locations.add(listLocation, location);
	}
	
	public Location getLocationByIndex(int index){
		if(index >= 0 && index < locations.size())
			return this.locations.get(index);
		return null;
	}
	
	@Override
	public int getCount() {
		if(locations == null)
			return -1;
		return this.locations.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_nearby, null);
			
			holder = new ViewHolder();			
			holder.title    = (TextView) convertView.findViewById(R.id.nearby_name);
			holder.address  = (TextView) convertView.findViewById(R.id.nearby_address);			
			holder.distance = (TextView) convertView.findViewById(R.id.nearby_distance);			
			holder.icon     = (ImageView)convertView.findViewById(R.id.nearby_image);
			holder.iconr    = (ImageView)convertView.findViewById(R.id.nearby_uc);
			convertView.setTag(holder);
			
			imgs.add(holder.icon);        
		}else{
			holder = (ViewHolder)convertView.getTag();
		}		
		
		Location location = locations.get(position);
		holder.title.setText(location.Name);
		// Distance is written only when the user has not set a city; the else belongs to the inner
		// if. Below 1.0 it is shown in whole metres, so 0.4567 gives "456 m". Otherwise it is
		// rounded to one decimal, so 2.345 gives Math.round(23.45) = 23, shown as "2.3 km".
		if(!App.user.getSetCity())
			if(location.Distance < 1.0)
				holder.distance.setText((int)(location.Distance * 1000) + " m");
			else 
				holder.distance.setText(Math.round(location.Distance * 10) / 10.0F + " km");
		holder.address.setText(location.Address);

		Utility.recycle(holder.icon);
        // The tag holds the same key that is passed to getLocationCategory, built from the
        // category id, for example "buildingicon7".
        holder.icon.setTag("buildingicon" + String.valueOf(location.Cid));
        imgService.getLocationCategory("buildingicon" + String.valueOf(location.Cid), holder.icon);
        
        // Both branches set visibility because a recycled row may still show the marker from the
        // place it showed before.
        if(location.Status == API.APILocationStatus.AUDIT.status)
        	holder.iconr.setVisibility(View.VISIBLE);
        else
        	holder.iconr.setVisibility(View.GONE);
        
		return convertView;
	}
	
	public void recycle(){
    	imgService.stopThread();  
        for(ImageView m: imgs){
        	Utility.recycle(m);           	
        }
        System.gc(); 
    }
	
	public static class ViewHolder{
		public TextView title;
		public TextView address;
		public TextView distance;
		public ImageView icon;
		public ImageView iconr;
	}
}
