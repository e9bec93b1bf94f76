/*
 * Fills one ranking row from a Rank: name, level, the Data value as plain digits, and a friend
 * badge chosen by row index.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.Rank;
import velvitix.onesixfun.app.APP;

public class CheckinCListView extends BaseView {
	private View content;
	private TextView level;
	private TextView name;
	private TextView value;
	private ImageView isFriend;
	private LayoutInflater inflater;

	public CheckinCListView(APP app, Activity activity) {
		super(app);
		inflater = LayoutInflater.from(activity);
		content = inflater.inflate(R.layout.view_checkinclist, null);
		initView();
	}

	@Override
	public View getView() {
		return content;
	}

	@Override
	public void initView() {
		// level and value are bound to the checkin_plevel and checkin_pmoney views of this layout.
		isFriend = (ImageView) content.findViewById(R.id.checkin_cfriend);
		name = (TextView) content.findViewById(R.id.checkin_cname);
		level = (TextView) content.findViewById(R.id.checkin_plevel);
		value = (TextView) content.findViewById(R.id.checkin_pmoney);
	}

	public void setData(Rank rank, int index) {
		setName(rank.UserName);
		setLevel(rank.UserLevel);
		setValue(rank.Data);
		setIsFriend(rank.IsFriend, index);
	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setLevel(int level) {
		this.level.setText(String.valueOf(level));
	}

	public void setValue(long points) {
		value.setText(String.valueOf(points));
	}

	/**
	 * Friends at index 0 get goodfriend and any other index goodfriend2; for non-friends the image
	 * is not touched and keeps what it already shows.
	 */
	public void setIsFriend(boolean isFriend, int index) {
		if (isFriend) {
			if (index == 0) {
				this.isFriend.setImageResource(R.drawable.goodfriend);
			} else {
				this.isFriend.setImageResource(R.drawable.goodfriend2);
			}
		}
	}
}
