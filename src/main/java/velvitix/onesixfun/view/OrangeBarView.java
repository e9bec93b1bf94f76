/*
 * Wraps the inflated view_orangebar layout: getView returns that inflated tree rather than this
 * object, and setters write the icon, title and subtitle and attach a click listener to the
 * subtitle. initView must run before any setter, because it looks up the three child views.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.utils.Utility;

public class OrangeBarView extends BaseView implements RecyclableView {
	private View content;
	private LayoutInflater inflater;
	private ImageView icon;
	private TextView title;
	private TextView subtitle;

	private Context context;

	public OrangeBarView(APP app, Context c) {
		super(app);
		context = c;
		inflater = LayoutInflater.from(c);
		// Inflating without a parent returns the layout's own root, which getView hands to callers
		// to place in their hierarchy.
		content = inflater.inflate(R.layout.view_orangebar, null);
		initView();
	}

	/* 
	 * @see velvitix.onesixfun.view.BaseView#getView()
	 */
	@Override
	public View getView() {
		return content;
	}

	/* 
	 * @see velvitix.onesixfun.view.BaseView#initView()
	 */
	@Override
	public void initView() {
		icon = (ImageView) content.findViewById(R.id.orangebar_icon);
		title = (TextView) content.findViewById(R.id.orangebar_title);
		subtitle = (TextView) content.findViewById(R.id.orangebar_subtitle);
	}
	
	public void setIcon(int res){
		 // The icon is decoded into a bitmap through Utility using the stored context; recycle
		 // later hands this ImageView to Utility.recycle.
		 icon.setImageBitmap(Utility.getBitmapFromResource(context, res));
	}
	
	public void setTitle(String t){
		title.setText(t);
	}
	
	public void setSubtitle(String t){
		subtitle.setText(t);
	}
	
	public void setSubtitleListener(View.OnClickListener listener){
		 subtitle.setOnClickListener(listener);
	}

	@Override
	public void recycle() {
		Utility.recycle(icon);
	}

}
