/*
 * Lists mails with sender, time and an icon that tells parcel from plain mail and read from
 * unread. Each row has a select button: a tap plays a click sound and adds or removes that mail in
 * a selection set. While delete mode is off the button's images are cleared. getDelete turns the
 * selection into a string of mail ids for removal.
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
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Mail;

public class MailAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Mail> mData;
	/**
	 * Off until setShowDelete turns it on; while off the select button shows no tick or
	 * background.
	 */
	private boolean mShowDeleteIcon = false;
	private List<Mail> mSelected;
	private APP app;
	/**
	 * Leaves app unset; that field is later passed to Sound.Play when a row's button is tapped.
	 */
	public MailAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mSelected = new ArrayList<Mail>();
	}

	public MailAdapter(Activity activity, APP app) {
			mInflater = LayoutInflater.from(activity);
			mSelected = new ArrayList<Mail>();
			this.app=app;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_maillist, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(android.R.id.title);
			holder.detail = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.image = (ImageView) convertView
					.findViewById(android.R.id.icon);
			holder.button=(ImageView) convertView
					.findViewById(android.R.id.icon1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Mail mail = mData.get(position);
		holder.text.setText(mail.FromName);
		holder.detail.setText(mail.CreateTime);
		// A mail with attachments gets a parcel icon, open or closed by Status; one without gets
		// the read or unread icon, where Status 1 means read.
		if (mail.Attaches != null && mail.Attaches.size() > 0) {
			if(mail.Status==1){
				holder.image.setImageResource(R.drawable.mailparcelopen);
			}else{
				holder.image.setImageResource(R.drawable.mailparcel);
			}
		}else if(mail.Status==1){
			holder.image.setImageResource(R.drawable.mailiconread);
		}else {
			holder.image.setImageResource(R.drawable.mailiconunread);
		}
		
		if(mSelected.contains(mail)){
			holder.button.setImageResource(R.drawable.tick);
		}else{
			holder.button.setImageDrawable(null);
		}
		// When delete mode is off, this clears the tick set just above, but the selection itself
		// is kept.
		if (mShowDeleteIcon) {
			holder.button.setBackgroundResource(R.drawable.cycle);
		} else {
			holder.button.setBackgroundDrawable(null);
			holder.button.setImageDrawable(null);
		}
		// A fresh listener per bind ties the button to this row's current mail.
		holder.button.setOnClickListener(new SelectClickListener(mail));
		return convertView;
	}

	public static class ViewHolder {
		public TextView text;
		public TextView detail;
		public ImageView image;
		public ImageView button;
	}

	public void setData(List<Mail> data) {
		mData = data;
	}

	/**
	 * Joins the selected ids with a trailing ";" after each, e.g. mails 5 and 9 give "5;9;"; no
	 * selection gives an empty string.
	 */
	public String getDelete() {
		String mails="";
		for (Mail mail : mSelected) {
			mails+=mail.Mid+";";

		}
		return mails;
	}

	public void setShowDelete(boolean show) {
		mShowDeleteIcon = show;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live selection list, not a copy.
	 */
	public List<Mail> getSelectData() {
		return mSelected;
	}

	/**
	 * Does not redraw; ticks already shown stay until the next notifyDataSetChanged.
	 */
	public void clearSelect() {
		mSelected.clear();
	}

	class SelectClickListener implements View.OnClickListener {
		Mail mMail;

		public SelectClickListener(Mail mail) {
			mMail = mail;
		}

		@Override
		public void onClick(View v) {
			Sound.Play(app,Sound.Keys.CLICK);
			// Selection is matched with contains and remove, so it relies on Mail equality; the
			// redraw then updates the tick.
			if (mSelected.contains(mMail)) {
				mSelected.remove(mMail);
			} else {
				mSelected.add(mMail);
			}
			notifyDataSetChanged();
		}
	}
}
