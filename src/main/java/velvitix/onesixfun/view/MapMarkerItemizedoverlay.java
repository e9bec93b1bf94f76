/*
 * Map overlay that keeps its markers in its own list and reports taps by index to an optional
 * listener. Every change to the list is followed by populate() so the base class reads size() and
 * createItem() again. draw always passes false for shadow, so marker shadows are never drawn, and
 * it turns on bitmap filtering for the canvas.
 */
package velvitix.onesixfun.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;

import com.autonavi.mapapi.ItemizedOverlay;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerItemizedoverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private OnMarkerTabListener mMarkerTabListener;

    public MapMarkerItemizedoverlay(Drawable marker) {
        super(marker);
    }

    public void setMarkerTabListener(OnMarkerTabListener l) {
        this.mMarkerTabListener = l;
    }

    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
        // populate() must follow each change so the base class re-reads the items; addAllOverlay
        // calls it once for the whole batch.
        populate();
    }

    public void addAllOverlay(List<OverlayItem> overlayList) {
        mOverlays.addAll(overlayList);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }

    public OverlayItem getOverlayItem(int index) {
        return mOverlays.get(index);
    }

    public void clearOverlay() {
        mOverlays.clear();
        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The draw filter clears no paint flags and adds FILTER_BITMAP_FLAG, so scaled marker
        // bitmaps are drawn smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        super.draw(canvas, mapView, false);
    }

    @Override
    protected boolean onTap(int i) {
        // With no listener set, the tap goes straight to the base class handling.
        if (mMarkerTabListener != null)
            this.mMarkerTabListener.onMarkerTab(i);

        return super.onTap(i);
    }

    /**
     * Receives the index of the tapped marker, matching the index used by getOverlayItem.
     */
    public interface OnMarkerTabListener {
        public void onMarkerTab(int i);
    }
}
