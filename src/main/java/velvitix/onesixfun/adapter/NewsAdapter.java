/*
 * Supplies NewsView rows to a ListView from a list of News given through setData. A new NewsView
 * is built only when no recycled view is offered; a reused one is cast back and given the new
 * item. Every NewsView that is built is kept in newsViewList so recycle can call recycle on each.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.view.NewsView;

public class NewsAdapter extends BaseAdapter{
	private NewsView newsView;
	/**
	 * Holds every NewsView this adapter has built, including rows that are off screen.
	 */
	private List<NewsView> newsViewList = new ArrayList<NewsView>();
	private List<News> mItems;
	
	private APP App;
	private Activity act;
	
	public NewsAdapter(Activity activity, APP app){
		App = app;
		act = activity;
	}
	
	public void setData(List<News> items){
		this.mItems = items;
	}
	
	/**
	 * Returns null for an index outside the list; setData must have been called first.
	 */
	public News getItemByIndex(int index){
		if(index >= 0 && index < mItems.size()){
			return this.mItems.get(index);
		}
		return null;
	}

	@Override
	public int getCount() {
		if(mItems == null)
			return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			newsView = new NewsView(act, App);
			newsView.setValue(mItems.get(position));
			convertView = newsView;
			newsViewList.add(newsView); 
		}else{
			((NewsView)convertView).setValue(mItems.get(position));
		}		
		return convertView;
	}
	
	public void recycle(){
		for(NewsView n : newsViewList){
			n.recycle();
		}
	}
}
