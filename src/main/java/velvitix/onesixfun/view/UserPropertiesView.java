/*
 * Fills an inflated footer layout with up to four property entries, each an icon and a "count 个
 * name" label. initView inflates the layout, setData fills it from a list, and getView hands the
 * inflated layout to whoever shows it. recycle releases the four icon views.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.FriendDetailResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class UserPropertiesView extends BaseView implements RecyclableView{
	private Activity activity;
	private List<FriendDetailResponse.Property> mItems;
	private ImageService mImageService;
	private LayoutInflater mInflater;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	
	private View mContent; 
	
	public UserPropertiesView(Activity act, APP app) {
		super(app);
		activity = act;
		mInflater = LayoutInflater.from(activity);
		this.mImageService = new ImageService(app);
		this.initView();
	}

	@Override
	public void initView() {
		// The layout is inflated with no parent. It is reached only through getView and is not
		// attached to this view.
		mContent = mInflater.inflate(R.layout.view_foot, null);
	}
	

	
	/**
	 * Only the first four list entries are used. A null list or a null entry leaves its slot
	 * unchanged, and a slot not reached by a shorter list keeps whatever an earlier call put
	 * there. Each slot's hidden views are made visible only when filled.
	 */
	public void setData(List<FriendDetailResponse.Property> friendCheckin) {
		this.mItems = friendCheckin;
		if (mItems != null) {
			if(mItems.size()>0&&mItems.get(0)!=null){
				imageView1 = (ImageView) this.mContent
						.findViewById(R.id.userdetail_foot1);
				imageView1.setVisibility(View.VISIBLE);
				// Only the first slot sets a bitmap from the local drawable named "buildingicon"
				// plus Cid before the service request. The other slots rely on getLocationCategory
				// alone.
				imageView1.setImageBitmap(Utility.getBitmapFromResource(activity,Utility.getResourceIdentifier(activity,
						":drawable/buildingicon"
								+ String.valueOf(mItems.get(0).Cid))));
				// The tag equals the key passed to getLocationCategory, for example
				// "buildingicon5" for Cid 5.
				imageView1.setTag("buildingicon"+ String.valueOf(mItems.get(0).Cid));
				mImageService.getLocationCategory("buildingicon"+ String.valueOf(mItems.get(0).Cid),imageView1);
				textView1 = (TextView) this.mContent
						.findViewById(R.id.userdetail_textview_addr1);
				// The label reads count, 个, then name: Count 3 and Name "Shop" give "3个Shop".
				textView1.setText(mItems.get(0).Count
							+ "个" + mItems.get(0).Name);
			}if(mItems.size()>1&&mItems.get(1)!=null){
				imageView2 = (ImageView) this.mContent
						.findViewById(R.id.userdetail_foot2);
				imageView2.setVisibility(View.VISIBLE);
				imageView2.setTag("buildingicon"+ String.valueOf(mItems.get(1).Cid));
				mImageService.getLocationCategory("buildingicon"+ String.valueOf(mItems.get(1).Cid),imageView2);
				textView2 = (TextView) this.mContent
						.findViewById(R.id.userdetail_textview_addr2);
				textView2.setText(mItems.get(1).Count
						+ "个" + mItems.get(1).Name);
			}if(mItems.size()>2&&mItems.get(2)!=null){
				imageView3 = (ImageView) this.mContent
						.findViewById(R.id.userdetail_foot3);
				imageView3.setVisibility(View.VISIBLE);
				imageView3.setTag("buildingicon"+ String.valueOf(mItems.get(2).Cid));
				mImageService.getLocationCategory("buildingicon"+ String.valueOf(mItems.get(2).Cid),imageView3);
				textView3 = (TextView) mContent
						.findViewById(R.id.userdetail_textview_addr3);
				textView3.setText(mItems.get(2).Count
						+ "个" + mItems.get(2).Name);
			}if(mItems.size()>3&&mItems.get(3)!=null){
				imageView4 = (ImageView) this.mContent
						.findViewById(R.id.userdetail_foot4);
				imageView4.setVisibility(View.VISIBLE);
				imageView4.setTag("buildingicon"+ String.valueOf(mItems.get(3).Cid));
				mImageService.getLocationCategory("buildingicon"+ String.valueOf(mItems.get(3).Cid),imageView4);
				textView4  = (TextView) this.mContent
						.findViewById(R.id.userdetail_textview_addr4);
				textView4.setText(mItems.get(3).Count
						+ "个" + mItems.get(3).Name);
			}
		}
	}

	@Override
	public View getView() {
		return this.mContent;
	}
	
	@Override
	public void recycle(){ 
		// All four icon fields are passed, including slots that setData never filled and so are
		// still unset.
		Utility.recycle(imageView1);
		Utility.recycle(imageView2);
		Utility.recycle(imageView3);
		Utility.recycle(imageView4);
	}
}
