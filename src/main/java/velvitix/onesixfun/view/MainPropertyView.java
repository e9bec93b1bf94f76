/*
 * Renders the main horizontally scrolling scene. initView collects 23 property image slots in a
 * fixed order of layout ids, then creates 12 background tiles in code and spreads them three per
 * layer over four layers. setProperties only stores the list. refreshProperties lays it onto the
 * slots in order and clears App.updateProperty. refreshBG picks the sky and tile drawables from
 * the theme setting and the current hour. cleanup recycles the bitmaps in both sets of views,
 * after which a refresh is needed to show anything again.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class MainPropertyView extends BaseView {

	private LayoutInflater mInflater;
	private Activity mActivity;
	private ImageService imgService;
	private View mContentView;
	private HorizontalScrollView mainscroll;
	private List<Property> mProps;
	private List<ImageView> propView, mainBg;
	private HashMap<Integer, Integer> pMap;

	public MainPropertyView(APP ap, Activity activity) {
		super(ap);
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		imgService = new ImageService(App);
		initView();
	}

	@Override
	public void initView() {
		mContentView = mInflater.inflate(R.layout.view_mainscroll, null);
		propView = new ArrayList<ImageView>();
		mainBg = new ArrayList<ImageView>();
		pMap = new HashMap<Integer, Integer>();
		mainscroll = (HorizontalScrollView) mContentView
				.findViewById(R.id.mainscroll);
		// The order of this list, not the number in each id, decides which slot each property
		// fills. The first property goes to p3, the second to p15, and so on.
		propView.add((ImageView) mContentView.findViewById(R.id.p3));
		propView.add((ImageView) mContentView.findViewById(R.id.p15));
		propView.add((ImageView) mContentView.findViewById(R.id.p1));
		propView.add((ImageView) mContentView.findViewById(R.id.p16));
		propView.add((ImageView) mContentView.findViewById(R.id.p4));
		propView.add((ImageView) mContentView.findViewById(R.id.p21));
		propView.add((ImageView) mContentView.findViewById(R.id.p7));
		propView.add((ImageView) mContentView.findViewById(R.id.p12));
		propView.add((ImageView) mContentView.findViewById(R.id.p22));
		propView.add((ImageView) mContentView.findViewById(R.id.p14));
		propView.add((ImageView) mContentView.findViewById(R.id.p11));
		propView.add((ImageView) mContentView.findViewById(R.id.p8));
		propView.add((ImageView) mContentView.findViewById(R.id.p13));
		propView.add((ImageView) mContentView.findViewById(R.id.p10));
		propView.add((ImageView) mContentView.findViewById(R.id.p18));
		propView.add((ImageView) mContentView.findViewById(R.id.p5));
		propView.add((ImageView) mContentView.findViewById(R.id.p17));
		propView.add((ImageView) mContentView.findViewById(R.id.p2));
		propView.add((ImageView) mContentView.findViewById(R.id.p19));
		propView.add((ImageView) mContentView.findViewById(R.id.p23));
		propView.add((ImageView) mContentView.findViewById(R.id.p6));
		propView.add((ImageView) mContentView.findViewById(R.id.p9));
		propView.add((ImageView) mContentView.findViewById(R.id.p20));
		View v;
		RelativeLayout layer = ((RelativeLayout) mContentView
				.findViewById(R.id.layer01));
		for (int i = 0; i < 12; i++) {
			v = new ImageView(mActivity);
			mainBg.add((ImageView) v);
			// The layer switches before addView, so tiles 0 to 2 go to layer01, 3 to 5 to layer02,
			// 6 to 8 to layer03, and 9 to 11 to layer04.
			switch (i) {
			case 3:
				layer = ((RelativeLayout) mContentView.findViewById(R.id.layer02));
				break;
			case 6:
				layer = ((RelativeLayout) mContentView.findViewById(R.id.layer03));
				break;
			case 9:
				layer = ((RelativeLayout) mContentView.findViewById(R.id.layer04));
				break;
			}
			((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
			layer.addView((ImageView) v);
		}
	}

	public void setProperties(List<Property> props) {
		mProps = props;
	}

	/**
	 * Requires setProperties to have been called first. The list must also hold no more than 23
	 * entries, or propView.get fails on the extra ones.
	 */
	private void drawProperties() {
		int index = 0;
		for (Property p : mProps) {
			ImageView prop = propView.get(index);
			prop.setTag("sbuilding" + p.Cid + "_" + p.CLevel);
			// pMap stores the 0-based slot under each Pid, and a repeated Pid keeps the later
			// slot. Because index is incremented here, the scale checks below test the 1-based
			// position. For example, the third property (slot p1) has index 3 at the check and is
			// scaled by 0.75.
			pMap.put(p.Pid, index++);

			// Positions 3, 7, 13 and 16 load at 0.75 and positions 5, 9, 14, 17, 18 and 21 load at
			// 0.5. Every other position loads at full scale.
			if (index == 3 || index == 7 || index == 13 || index == 16) {
				imgService.getPropertyLandScale(prop.getResources(), "sbuilding"
						+ p.Cid + "_" + p.CLevel, prop, 0.75);
				continue;
			}
			if (index == 5 || index == 9 || index == 14 || index == 17 || index == 18 || index == 21) {
				imgService.getPropertyLandScale(prop.getResources(), "sbuilding"
                        + p.Cid + "_" + p.CLevel, prop, 0.5);
				continue;
            }
			imgService.getPropertyLandScale(prop.getResources(), "sbuilding"
					+ p.Cid + "_" + p.CLevel, prop, 1.0);
		}
	}

	public void scrollTo(int xpos) {
		// Only the horizontal offset moves. xpos is passed through scalePixel first, and the
		// vertical offset stays 0.
		mainscroll.scrollTo(Utility.scalePixel(mActivity, xpos), 0);
		mainscroll.computeScroll();
	}

	public int getScrollX() {
		return mainscroll.getScrollX();
	}

	private void drawBG() {
		String theme = App.setting.getMainBG(), night = "";
		 
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); //0~23
		// Night covers hours 18 through 6. For example, hour 6 gives "n", while hours 7 and 17 do
		// not.
		if (hour > 17 || hour < 7)
			night += "n";

		mainscroll.setBackgroundDrawable(mActivity.getResources().getDrawable(Utility.getResourceIdentifier(mActivity,":drawable/sky" +theme+night)));

		// These options go to every tile load and ask for 32-bit pixels, scaled to the default
		// density.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inScaled = true;

		String path;
		for (int i = 0; i < 12; i++) {
			// With a theme, all 12 tiles use the theme name without a night suffix. Without one,
			// tiles 3-11 are always reloaded, while tiles 0-2 are reloaded only at night and
			// otherwise are cleared.
			if (theme.length() != 0) {
				// i / 3 gives the row (0 to 3) and i % 3 + 1 gives the column (1 to 3). For
				// example, a theme "x" with i = 7 gives mainbgx2_2.
				path = ":drawable/mainbg" + theme + i / 3 + "_" + (i % 3 + 1);
				ImageView v = mainBg.get(i);
				BitmapDrawable bd = new BitmapDrawable(Utility.getBitmapFromPath(mActivity, path, options));

				v.setImageDrawable(bd);
				int w = Utility.scalePixel(mActivity, 320);
				// The float cast keeps the width ratio from truncating to zero. For example, if w
				// is 640 for a 320 by 200 bitmap, h = 640 / 320.0 * 200 = 400, so each tile keeps
				// its aspect ratio.
				int h = (int) (w / (float) bd.getBitmap().getWidth() * bd
						.getBitmap().getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						w, h);
				// The column picks left, center or right alignment. Row 0 in this branch gets no
				// vertical rule, so it sits at the layer's top by default.
				switch (i % 3) {
				case 0:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case 1:
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case 2:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				}
				// Rows 1 and 3 hug the bottom of their layer and row 2 hugs the top.
				switch (i) {
				case 3:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 4:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 5:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 6:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 7:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 8:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 9:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 10:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 11:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				}
				v.setLayoutParams(params);

			} else if (night.length() != 0 && i < 3) {
				path = ":drawable/mainbg" + theme + night + i / 3 + "_"
						+ (i % 3 + 1);
				ImageView v = mainBg.get(i);
				BitmapDrawable bd = new BitmapDrawable(
						Utility.getBitmapFromPath(mActivity, path, options));
				v.setImageDrawable(bd);
				int w = Utility.scalePixel(mActivity, 320);
				int h = (int) (w / (float) bd.getBitmap().getWidth() * bd
						.getBitmap().getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						w, h);
				// Only tiles 0 to 2 reach this branch, and each one is pinned to the top with its
				// own horizontal alignment.
				switch (i) {
				case 0:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 1:
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 2:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;

				}
				v.setLayoutParams(params);
			} else if (i > 2) {
				path = ":drawable/mainbg" + theme + night + i / 3 + "_"
						+ (i % 3 + 1);
				ImageView v = mainBg.get(i);
				BitmapDrawable bd = new BitmapDrawable(
						Utility.getBitmapFromPath(mActivity, path, options));
				v.setImageDrawable(bd);
				int w = Utility.scalePixel(mActivity, 320);
				int h = (int) (w / (float) bd.getBitmap().getWidth() * bd
						.getBitmap().getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						w, h);
				switch (i % 3) {
				case 0:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case 1:
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case 2:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				}
				switch (i) {
				case 3:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 4:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 5:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 6:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 7:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 8:
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
				case 9:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 10:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				case 11:
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					break;
				}
				v.setLayoutParams(params);

			} else {
				mainBg.get(i).setImageDrawable(null);
			}
		}
	}

	public void refreshProperties() {
		drawProperties();
		// The flag is cleared only after drawing, once all slots have been handed to imgService.
		App.updateProperty = false;
	}

    public void refreshBG() {
        drawBG();
    }
    
	@Override
	public View getView() {
		return mContentView;
	}

	/**
	 * Each tile's bitmap is recycled and then its drawable is cleared, so the view never tries to
	 * draw a recycled bitmap. The cast assumes BitmapDrawable, which is what drawBG sets. The sky
	 * is replaced with plain black.
	 */
	private void cleanBG(){
        Drawable dw;
        Bitmap btm;
        for(ImageView view : mainBg){
            dw = view.getDrawable();
            if(dw!=null){
                btm = ((BitmapDrawable)view.getDrawable()).getBitmap();
                if(!btm.isRecycled())
                    btm.recycle();
                view.setImageDrawable(null);
            }
        }
        mainscroll.setBackgroundColor(Color.BLACK);
        System.gc();
    }
	
    /**
     * This clears the property slots the same way, but leaves the scroll background alone.
     */
    private void cleanProp(){
        Drawable dw;
        Bitmap btm;
        for(ImageView view : propView){
            dw = view.getDrawable();
            if(dw!=null){
                btm = ((BitmapDrawable)view.getDrawable()).getBitmap();
                if(!btm.isRecycled())
                    btm.recycle();
                view.setImageDrawable(null);
            }
        }
        System.gc();
    }
	
	/**
	 * Backgrounds are released before properties. Afterwards both refreshBG and refreshProperties
	 * have to run again before anything shows.
	 */
	public void cleanup(){
	    cleanBG();
	    cleanProp();
	    System.gc();
	}

}
