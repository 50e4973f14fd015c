package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView. It renders no map: it keeps its settings, overlays,
 * centre and zoom.
 */
public class MapView extends FrameLayout {
	private final List<Overlay> mOverlays = new ArrayList<>();
	private final MapController mController = new MapController();
	private boolean mZoomControls;
	private boolean mDrawOverlayWhenZooming;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		mZoomControls = on;
	}

	public void setDrawOverlayWhenZooming(boolean on) {
		mDrawOverlayWhenZooming = on;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/**
	 * Gives null until setCenter is called, and getZoomLevel gives 0 until setZoom is called; the
	 * SDK's map always has a current centre and zoom to report.
	 */
	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public int getZoomLevel() {
		return mController.mZoom;
	}
}
