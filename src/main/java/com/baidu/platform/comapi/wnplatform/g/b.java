package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.wnplatform.a;
import com.i1334519433.wux.R;

/**
 * Overlay of numbered route points with one shared instance; each call to the array method refills
 * it from scratch.
 */
public class b extends ItemizedOverlay {
	private View view;
	private TextView indexTextView;
	private ImageView backgroundImageView;
	private Context context;

	/**
	 * The holder class creates the instance once, on the first call.
	 */
	public static b b() {
		return Holder.INSTANCE;
	}

	private b() {
		super(null, com.baidu.platform.comapi.walknavi.b.a().B().a());
	}

	/**
	 * serials gives the label for each point at the same index, so ys and serials must be at least
	 * as long as xs.
	 */
	public void a(Context context, int[] xs, int[] ys, int[] serials) {
		this.context = context;
		Bundle bundle = new Bundle();
		removeAll();
		for (int i = 0; i < xs.length; i++) {
			bundle.putDouble("x", xs[i]);
			bundle.putDouble("y", ys[i]);
			bundle.putInt("index", serials[i]);
			
			addMarker(context, bundle);
		}
	}


	/**
	 * y is passed as latitude and x as longitude. A null icon means no marker is added.
	 */
	private void addMarker(Context context, Bundle bundle) {
		double x = bundle.getDouble("x");
		double y = bundle.getDouble("y");
		int index = bundle.getInt("index");
		com.baidu.platform.comapi.wnplatform.c.a.a("tag", "addItem:lng:"+x+"lat:"+y+"index:"+index);
		LatLng latLng = new LatLng(y, x);
		MarkerOptions m = new MarkerOptions();
		BitmapDescriptor buildIcon = buildIcon(context, index);
		if (buildIcon != null) {
			m.icon(buildIcon);
			m.position(latLng);
			addItem(m);
		}
	}

	private static class Holder {
		static final b INSTANCE = new b();
	}

	/**
	 * The number is shown only when the route mode, wnplatform.a.a().c(), is 2; any other value shows
	 * the fixed text.
	 * Any exception, such as a non-Activity context, yields null.
	 */
	private BitmapDescriptor buildIcon(Context context, int index) {
		BitmapDescriptor bitmapDescriptor = null;
		try {
			view =
					((Activity) context).getLayoutInflater().inflate(R.layout.mis_preview_layout, null);
			indexTextView = view.findViewById(R.id.route_index_tv);
			backgroundImageView = view.findViewById(R.id.route_bg_iv);

			if (a.a().c() == 2) {
				indexTextView.setText(index + "");
			} else {
				indexTextView.setText("\u9014");
			}

			// Render the inflated view offscreen and use the bitmap as the marker icon
			view.setDrawingCacheEnabled(true);
			// Measure and layout must run before the drawing cache is built, or the bitmap has no
			// size.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			view.layout(0, 0, width, height);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapDescriptor;
	}
	
	

	

}
