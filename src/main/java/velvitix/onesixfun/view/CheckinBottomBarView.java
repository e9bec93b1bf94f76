/*
 * Inflates a bottom bar of three buttons, lets the caller attach a click listener to each, and
 * swaps their backgrounds so that one shows its alternate image.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import velvitix.onesixfun.activity.R;

public class CheckinBottomBarView {
	private LayoutInflater inflater;
	private View content;
	private Button proButton;
	private Button snsButton;
	private Button dynButton;

	public CheckinBottomBarView(Activity activity) {
		inflater = LayoutInflater.from(activity);
		content = inflater.inflate(R.layout.view_checkinbottombar, null);
		findView();
	}

	private void findView() {
		proButton = (Button) content.findViewById(R.id.checkin_p);
		snsButton = (Button) content.findViewById(R.id.checkin_c);
		dynButton = (Button) content.findViewById(R.id.checkin_m);
	}

	/**
	 * The P, C and M setters attach to the checkin_p, checkin_c and checkin_m buttons in that
	 * order.
	 */
	public void setPListener(View.OnClickListener Listener) {
		proButton.setOnClickListener(Listener);
	}

	public void setCListener(View.OnClickListener Listener) {
		snsButton.setOnClickListener(Listener);
	}

	public void setMListener(View.OnClickListener Listener) {
		dynButton.setOnClickListener(Listener);
	}

	/**
	 * Picks the button that uses its alternate image: 0 none, 1 checkin_p, 2 checkin_m, 3
	 * checkin_c; any other value leaves all backgrounds as they are.
	 */
	public void setIconLocation(int iconLoction) {
		if (iconLoction == 0) {
			proButton.setBackgroundResource(R.drawable.checkpro);
			snsButton.setBackgroundResource(R.drawable.checksns);
			dynButton.setBackgroundResource(R.drawable.checkdyn);
		}
		if (iconLoction == 1) {
			proButton.setBackgroundResource(R.drawable.checkpro2);
			snsButton.setBackgroundResource(R.drawable.checksns);
			dynButton.setBackgroundResource(R.drawable.checkdyn);
		}
		if (iconLoction == 2) {
			proButton.setBackgroundResource(R.drawable.checkpro);
			snsButton.setBackgroundResource(R.drawable.checksns);
			dynButton.setBackgroundResource(R.drawable.checkdyn2);
		}
		if (iconLoction == 3) {
			proButton.setBackgroundResource(R.drawable.checkpro);
			snsButton.setBackgroundResource(R.drawable.checksns2);
			dynButton.setBackgroundResource(R.drawable.checkdyn);
		}
	}

	/**
	 * content is assigned in the constructor, so this returns the inflated bar.
	 */
	public View getView() {
		return content != null ? content : null;
	}
}
