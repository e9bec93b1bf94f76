/*
 * Builds a leaderboard as a vertical LinearLayout of inflated rows, one per Rank item. Each row
 * shows a photo, rank number, name, level, a value labelled according to the board type, and a
 * trend arrow with a signed delta. The current user's row is tinted orange. Tapping another user's
 * row opens their detail screen. setData fills the first page and leaves mIndex at the next rank
 * number. setMoreRank continues numbering from mIndex for later pages and inserts each row before
 * the ladder's last child. getView exposes the container for the caller to place.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.Rank;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

/**
 * 类名称：RankView
 * 类描述：排行榜view封装类
 */
public class RankView extends BaseView{

	/**
	 * Chooses the label and formatting of each row's value and enables the check-in numbering
	 * rule.
	 */
	private API.APIRank rankType; 
	private LinearLayout ladder;
	private Activity act;
	private LayoutInflater inflater;
	/**
	 * Next rank number used by setMoreRank; it starts at 1 and advances once per numbered row.
	 */
	private int mIndex = 1;
	
	
	/**
	 * @param act
	 * @param app
	 * @param type : RankType
	 */
	public RankView(Activity act, APP app, API.APIRank type) {	
		super(app);	
		this.act = act;
		rankType = type;
		inflater = LayoutInflater.from(act);
		initView();
	}
	
	
	/**
	 * Appends one row per item; an empty list adds nothing and leaves mIndex unchanged.
	 */
	public void setData(List<Rank> datas) {
		View row;
		TextView rankNum;
		TextView rankName;
		TextView rankLvl;
		TextView rankData;
		TextView trendData;
		ImageView trend;
		RelativeLayout photo;
		RelativeLayout bg;
		for (int i = 0; i < datas.size(); i++) {
			Rank item = datas.get(i);
			row = (View)inflater.inflate(R.layout.listview_rank, null);
			rankNum = (TextView) row.findViewById(R.id.ranknumber);
			rankName = (TextView) row.findViewById(R.id.rank_name);
			rankLvl = (TextView) row.findViewById(R.id.rank_lvl);
			rankData = (TextView) row.findViewById(R.id.rank_data);					
			trendData = (TextView) row.findViewById(R.id.trenddata);					
			trend = (ImageView) row.findViewById(R.id.trend);
			photo = (RelativeLayout)row.findViewById(R.id.rank_photo);
			UserPhotoView upw = new UserPhotoView(UserPhotoView.Size.Small, act);
			upw.setValue(item.UserId, item.Photo, item.IsFriend ? 2 : 0);
			photo.addView(upw);
			bg = (RelativeLayout) row.findViewById(R.id.list_background);
			// The first row gets the rounded head background and the last row the tail; a one-item
			// list gets only the head, because i == 0 is checked first.
			if(i == 0) bg.setBackgroundResource(R.drawable.roundlist_head);
			else if(i == datas.size() - 1) bg.setBackgroundResource(R.drawable.roundlist_tail);
			else bg.setBackgroundResource(R.drawable.roundlist_body);			
			
			// On the check-in board only the top three rows get numbers and the rest show "#".
			// mIndex advances only for numbered rows, so ten check-in rows leave it at 4, while
			// ten rows on another board leave it at 11.
			if (rankType == API.APIRank.CHECKIN && i > 2) {				
				rankNum.setText("#");
			} else {
				rankNum.setText(String.valueOf(i + 1));
				mIndex ++;
			}		
			// Rows belonging to the logged-in user are tinted in the highlight colour.
			if (item.UserId == App.user.getUid()) {
				rankNum.setTextColor(act.getResources().getColor(R.color.funorange));
				rankName.setTextColor(act.getResources().getColor(R.color.funorange));
				rankLvl.setTextColor(act.getResources().getColor(R.color.funorange));
				rankData.setTextColor(act.getResources().getColor(R.color.funorange));
			}
			rankName.setText(item.UserName);
			rankLvl.setText("Lvl:" + item.UserLevel);
			// Investor and landlord values go through money formatting; other boards show the raw
			// value with their own label.
			if (rankType == API.APIRank.TRAVELLER) {
				rankData.setText("地点：" + item.Data);
			} else if (rankType == API.APIRank.INVESTOR) {
				rankData.setText("升值：" + Utility.getStringOfMoney(item.Data));
			} else if (rankType == API.APIRank.LANDLORD) {
				rankData.setText("房租：" + Utility.getStringOfMoney(item.Data));
			} else if (rankType == API.APIRank.CHECKIN) {
				rankData.setText("点数：" + item.Data);
			}		
			// Each row gets its own listener holding its Rank item.
			bg.setOnClickListener(new RankOnClickListener(item));
			
			if (item.Trend > 0 ) {
				trend.setImageResource(R.drawable.trend1);
			} else if (item.Trend < 0) {
				trend.setImageResource(R.drawable.trend2);
			} else {
				trend.setImageResource(R.drawable.trend0);
			}
			// Only positive trends get an explicit "+": 3 shows "+3", -2 shows "-2" and 0 shows
			// "0".
			String temp = (item.Trend > 0 ? "+" : "") + String.valueOf(item.Trend);
			trendData.setText(temp);		
			ladder.addView(row);			
		}// end for loop
	}
	
	
	/**
	 * 描述：为刷新加载而使用 <br>
	 * 参数：Ranks
	 */
	public void setMoreRank(List<Rank> items){
		// Later pages always use the body background and numbering from mIndex, including on the
		// check-in board, where "#" is not used.
		for(Rank item : items) {
			View row = (View)inflater.inflate(R.layout.listview_rank, null);
			final TextView rankNum = (TextView) row.findViewById(R.id.ranknumber);
			final TextView rankName = (TextView) row.findViewById(R.id.rank_name);
			final TextView rankLvl = (TextView) row.findViewById(R.id.rank_lvl);
			final TextView rankData = (TextView) row.findViewById(R.id.rank_data);
			final TextView trendData = (TextView) row.findViewById(R.id.trenddata);								
			final ImageView trend = (ImageView) row.findViewById(R.id.trend);
			final RelativeLayout rankphoto = (RelativeLayout)row.findViewById(R.id.rank_photo);
			UserPhotoView upw = new UserPhotoView(UserPhotoView.Size.Small, act);
			upw.setValue(item.UserId, item.Photo, item.IsFriend ? 2 : 0);			
			rankphoto.addView(upw);
			RelativeLayout bg = (RelativeLayout)row.findViewById(R.id.list_background);
			bg.setBackgroundResource(R.drawable.roundlist_body);		
			rankNum.setText(String.valueOf(mIndex));
			if (item.UserId == App.user.getUid()) {
				rankNum.setTextColor(act.getResources().getColor(R.color.funorange));
				rankName.setTextColor(act.getResources().getColor(R.color.funorange));
				rankLvl.setTextColor(act.getResources().getColor(R.color.funorange));
				rankData.setTextColor(act.getResources().getColor(R.color.funorange));
			}
			rankName.setText(item.UserName);
			rankLvl.setText("Lvl:" + item.UserLevel);
			if (rankType == API.APIRank.TRAVELLER) {
				rankData.setText("地点：" + item.Data);
			} else if (rankType == API.APIRank.INVESTOR) {
				rankData.setText("升值：" + Utility.getStringOfMoney(item.Data));
			} else if (rankType == API.APIRank.LANDLORD) {
				rankData.setText("房租：" + Utility.getStringOfMoney(item.Data));
			} else if (rankType == API.APIRank.CHECKIN) {
				rankData.setText("点数：" + item.Data);
			}		
			bg.setOnClickListener(new RankOnClickListener(item));		
			if (item.Trend > 0 ) {
				trend.setImageResource(R.drawable.trend1);
			} else if (item.Trend < 0) {
				trend.setImageResource(R.drawable.trend2);
			} else {
				trend.setImageResource(R.drawable.trend0);
			}
			String temp = (item.Trend > 0 ? "+" : "") + String.valueOf(item.Trend);
			trendData.setText(temp);		
			// Inserting at childCount − 1 keeps the ladder's current last child at the bottom; on
			// an empty ladder the index is -1, which ViewGroup treats as appending.
			ladder.addView(row, ladder.getChildCount() - 1);
			// index + 1
			mIndex++;
		}// end for loop
		
	}

	/**
	 * Opens a detail screen for other users; tapping your own row only plays the click sound.
	 */
	class RankOnClickListener implements View.OnClickListener{

		private Rank rank;

		public RankOnClickListener(Rank item) {
			rank = item;
		}

		@Override
		public void onClick(View v) {
			//play key press sound
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			if (rank.UserId != App.user.getUid()) {
				// The detail screen receives a Friend built from the row's id, name, photo and
				// level.
				Friend friend = new Friend();
				friend.Fid = rank.UserId;
				friend.Name = rank.UserName;
				friend.Photo = rank.Photo;
				friend.Level = rank.UserLevel;
				Bundle bundle = new Bundle();
				bundle.putSerializable("friend", friend);
				intent.putExtras(bundle);
				intent.setClass(act, UserDetailActivity.class);
				act.startActivity(intent);
			}
		}		
	}

	
	
	public class LadderHolder {
		public TextView rankNum;
		public TextView name;
		public ImageView photo;
	}


	/**
	 * Called from the constructor; setData and setMoreRank depend on the ladder it creates.
	 */
	@Override
	public void initView() {
		ladder = new LinearLayout(act);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ladder.setOrientation(LinearLayout.VERTICAL);
		ladder.setLayoutParams(params);
		
	}


	@Override
	public View getView() {
		return ladder;
	}

}
