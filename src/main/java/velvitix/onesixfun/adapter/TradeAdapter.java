/*
 * Feeds a list view of auctions, building one TradesView per new row and refilling it with
 * setValue when the list hands back a reused row. setData stores the auction list; getCount
 * reports zero until a list is set. Every TradesView created is kept in a list so recycle can call
 * recycle on each of them.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.api.response.AuctionResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.view.TradesView;

public class TradeAdapter extends BaseAdapter {
	private List<AuctionResponse> auctionsList;
	/**
	 * Holds the most recently created row view; getView overwrites it each time it builds a new
	 * row.
	 */
	private TradesView auctionsView;
	private APP App;
	private Activity act;
	private List<TradesView> auctionsPhotoList = new ArrayList<TradesView>();

	
	public TradeAdapter(Activity _activity,APP _app) {
		App = _app;
		act = _activity;
	};
	
	public void setData(List<AuctionResponse> auctions){
		auctionsList = auctions;
	}
	
	/**
	 * Returns null for an index outside the list, whereas getSigleItem returns null only when no
	 * list is set.
	 */
	public AuctionResponse getItemByIndex(int i){
		return i >= 0 && i < auctionsList.size() ? auctionsList.get(i) : null;
	}

	@Override
	public int getCount() {
		return auctionsList == null ? 0: auctionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	public AuctionResponse getSigleItem(int position)
	{
		if(auctionsList!= null)
			return auctionsList.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new TradesView is created only when no row is offered for reuse, and it is recorded
		// for recycle.
		if (convertView == null) {
			auctionsView = new TradesView(act,App);
			auctionsView.setValue(auctionsList.get(position));
			convertView = auctionsView;
			auctionsPhotoList.add(auctionsView);
		}
		else
		{
			// A reused row is assumed to be a TradesView, since this adapter creates no other kind
			// of row.
			TradesView nf = (TradesView)convertView 	;
			nf.setValue(auctionsList.get(position));
		}
		
		return convertView;	
	}
	
	public void recycle(){
		for(TradesView n:auctionsPhotoList)
			n.recycle();
	}
	
}
