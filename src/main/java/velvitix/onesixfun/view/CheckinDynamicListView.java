/*
 * Inflates one activity feed row and fills its name, detail and time text from an ORM
 * NearbyActivity entity. The photo and the checkin_dynlistisfriend image are set apart from this,
 * through setPhoto and setImage.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.orm.entity.NearbyActivity;

public class CheckinDynamicListView {
	private View content;
	private ImageView sort;
	private TextView name;
	private TextView affect;
	private TextView time;
	private ImageView photo;

	public CheckinDynamicListView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		content = inflater.inflate(R.layout.view_checkin_dynlist, null);

		photo = (ImageView) content.findViewById(R.id.checkin_dynlistphoto);
		name = (TextView) content.findViewById(R.id.checkin_dynlistname);
		affect = (TextView) content.findViewById(R.id.checkin_dynlistaffect);
		time = (TextView) content.findViewById(R.id.checkin_dynlisttime);
		sort = (ImageView) content.findViewById(R.id.checkin_dynlistisfriend);
	}

	public View getView() {
		return this.content;
	}

	public void setData(NearbyActivity act, int index) {
		setName(act.UserName);
		setAffect(act.Detail);
		// CreateTime is parsed as an int and shown as plain digits; a value that is not an integer
		// string makes parseInt throw NumberFormatException.
		setTime(Integer.parseInt(act.CreateTime));
	}

	/**
	 * Takes a drawable resource id; setData never calls it.
	 */
	public void setPhoto(int res) {
		photo.setImageResource(res);
	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setAffect(String affect) {
		this.affect.setText(affect);
	}

	public void setTime(int time) {
		this.time.setText(String.valueOf(time));
	}

	public void setImage(int res) {
		sort.setImageResource(res);
	}
}
