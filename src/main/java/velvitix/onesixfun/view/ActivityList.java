/*
 * Holds activities split into four time buckets and flattens them for display. For each non-empty
 * bucket, in order, getList adds a header entry with ActivityId -3 and the section title in
 * UserName, then that bucket sorted newest first; ActivityItemView shows these headers as banners.
 * updateList replaces a matching entry in place.
 */
package velvitix.onesixfun.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import velvitix.onesixfun.orm.entity.GameActivity;

public class ActivityList{

	public boolean init;
	
	public List<GameActivity> list;
	public List<GameActivity> list1;
	public List<GameActivity> list2;
	public List<GameActivity> list3;
	public List<GameActivity> list4;
	
	public boolean getInit(){
		return init;
	}
	
	/**
	 * All four bucket lists must already be assigned. Returns true if any of them holds an item,
	 * and the list field is never checked.
	 */
	public boolean notNull(){
		return list1.size()>0||list2.size()>0||list3.size()>0||list4.size()>0;
	}
	
	public List<GameActivity> getList(){
		List<GameActivity> list = new ArrayList<GameActivity>();
		if(list1.size()>0){
			GameActivity t = new GameActivity();
			t.ActivityId = -3;
			t.UserName = "最近";
			list.add(t);
			// Sorts the bucket in place, so the caller's own list changes order as well.
			sort(list1);
			list.addAll(list1);
		}
		if(list2.size()>0){
			GameActivity t = new GameActivity();
			t.ActivityId = -3;
			t.UserName = "今天";
			list.add(t);
			sort(list2);
			list.addAll(list2);
		}
		if(list3.size()>0){
			GameActivity t = new GameActivity();
			t.ActivityId = -3;
			t.UserName = "昨天";
			list.add(t);
			sort(list3);
			list.addAll(list3);
		}
		if(list4.size()>0){
			GameActivity t = new GameActivity();
			t.ActivityId = -3;
			t.UserName = "更早";
			list.add(t);
			sort(list4);
			list.addAll(list4);
		}
		return list;
	}

	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	//根据创建时间从最新到最久排序
	public void sort(List<GameActivity> _list){
		Collections.sort(_list, new Comparator<GameActivity>() {
			  
		    @Override
		    public int compare(GameActivity object1, GameActivity object2) {
		    	Date date1 = null;
		    	try
				{
					date1 = mFormat.parse(object1.CreateTime);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
		    	Date date2 = null;
		    	try
				{
					date2 = mFormat.parse(object2.CreateTime);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
		        if (date1 == null || date2 == null) {
		        	// Activities whose creation time cannot be read go after the others.
		        	return date1 == null ? (date2 == null ? 0 : 1) : -1;
		        }
		        // Comparing date2 to date1 reverses the natural order, which puts the later
		        // creation time first.
		        return date2.compareTo(date1);
		    }

		});
		
	}

	/**
	 * Entries are matched with indexOf, which uses equals, bucket by bucket, and only the first
	 * hit is replaced. Once index is found, every later check fails its index<0 test, so the
	 * remaining buckets are skipped.
	 */
	public void updateList(GameActivity au){
		int index = list1.indexOf(au);
		if(index>=0){
			list1.set(index, au);
		}
		if(index<0){
			index = list2.indexOf(au);
			if(index>=0){
				list2.set(index, au);
			}
		}
		if(index<0){
			index = list3.indexOf(au);
			if(index>=0){
				list3.set(index, au);
			}
		}
		if(index<0){
			index = list4.indexOf(au);
			if(index>=0){
				list4.set(index, au);
			}
		}
	}
}
