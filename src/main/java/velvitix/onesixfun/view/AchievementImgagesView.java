/*
 * Shows up to four achievements in a footer layout. setData takes a list and handles only indices
 * 0 to 3. For each non-null entry it reveals the matching image slot, loads its icon under the key
 * "achievement" plus AchId, and sets the matching text to the name. Slots and texts are only ever
 * made visible or filled here, never hidden or cleared. A later call with fewer items therefore
 * leaves earlier slots as they were. A null list changes nothing.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.ImageService;

public class AchievementImgagesView extends BaseView {

	private View mContent;
	private final LayoutInflater mInflater;
	/**
	 * Holds the last list passed to setData; it is read only during that call.
	 */
	private List<Achievement> mItems;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;

	private ImageService imageService;

	public AchievementImgagesView(APP app, Activity activity) {
		super(app);
		mInflater = LayoutInflater.from(activity);
		imageService = new ImageService(app);
		initView();
	}

	@Override
	public View getView() {
		return mContent;
	}

	@Override
	public void initView() {
		mContent = mInflater.inflate(R.layout.view_foot, null);
	}

	public void setData(List<Achievement> friendCheckin) {
		mItems = friendCheckin;
		if (friendCheckin != null) {
			// The size check comes before get, so a list of 2 fills slots 1 and 2 and skips the
			// rest without an index error; a null entry skips only its own slot.
			if (mItems.size() > 0 && mItems.get(0) != null) {
				imageView1 = (ImageView) mContent
						.findViewById(R.id.userdetail_foot1);
				imageView1.setVisibility(View.VISIBLE);
				// The tag matches the key given to the image service, e.g. AchId 12 gives
				// "achievement12".
				imageView1.setTag("achievement" + mItems.get(0).AchId);
				imageService.getAchievement("achievement" + mItems.get(0).AchId,
						imageView1);
				textView1 = (TextView) mContent
						.findViewById(R.id.userdetail_textview_addr1);
				textView1.setText(mItems.get(0).Name);

			}
			if (mItems.size() > 1 && mItems.get(1) != null) {
				imageView2 = (ImageView) mContent
						.findViewById(R.id.userdetail_foot2);
				imageView2.setVisibility(View.VISIBLE);
				imageView2.setTag("achievement" + mItems.get(1).AchId);
				imageService.getAchievement("achievement" + mItems.get(1).AchId,
						imageView2);
				textView2 = (TextView) mContent
						.findViewById(R.id.userdetail_textview_addr2);
				textView2.setText(mItems.get(1).Name);
			}
			if (mItems.size() > 2 && mItems.get(2) != null) {
				imageView3 = (ImageView) mContent
						.findViewById(R.id.userdetail_foot3);
				imageView3.setVisibility(View.VISIBLE);
				imageView3.setTag("achievement" + mItems.get(2).AchId);
				imageService.getAchievement("achievement" + mItems.get(2).AchId,
						imageView3);
				textView3 = (TextView) mContent
						.findViewById(R.id.userdetail_textview_addr3);
				textView3.setText(mItems.get(2).Name);

			}
			// Entries past index 3 have no slot in the layout and are ignored.
			if (mItems.size() > 3 && mItems.get(3) != null) {
				imageView4 = (ImageView) mContent
						.findViewById(R.id.userdetail_foot4);
				imageView4.setVisibility(View.VISIBLE);
				imageView4.setTag("achievement" + mItems.get(3).AchId);
				imageService.getAchievement("achievement" + mItems.get(3).AchId,
						imageView4);
				textView4 = (TextView) mContent
						.findViewById(R.id.userdetail_textview_addr4);
				textView4.setText(mItems.get(3).Name);

			}
		}
	}
}
