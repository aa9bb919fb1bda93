/*
 * Singleton map overlay that places one marker per route guidance point, each icon rendered from
 * an inflated layout holding an up and a down image. The array method clears the overlay, then for
 * each point writes the coordinates and the two resource ids from c.a into one reused Bundle and
 * passes it to the Bundle method, which builds the icon and adds the marker.
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.walknavi.b;
import com.baidu.platform.comapi.walknavi.f.a.c;
import com.i1334519433.wux.R;

public class a extends ItemizedOverlay {
	private View view;
	private ImageView downImageView;
	private ImageView upImageView;
	private Context context;

	/**
	 * The Holder class creates the instance on first call.
	 */
	public static a b() {
		return Holder.INSTANCE;
	}

	private a() {
		super(null, b.a().B().a());
	}

	/**
	 * x is longitude and y latitude, hence LatLng(y, x); no marker is added when the icon could
	 * not be built.
	 */
	public void a(Context context, Bundle bundle) {
		double x = bundle.getDouble("x");
		double y = bundle.getDouble("y");
		int upResId = bundle.getInt("upResId");
		int downResId = bundle.getInt("downResId");
		LatLng latLng = new LatLng(y, x);
		MarkerOptions m = new MarkerOptions();
		BitmapDescriptor buildIcon = buildIcon(context, upResId, downResId);
		if (buildIcon != null) {
			m.icon(buildIcon);
			m.position(latLng);
			addItem(m);
		}
	}

	/**
	 * ys and type must be at least as long as xs; integer coordinates are stored as doubles.
	 */
	public void a(Context context, int[] xs, int[] ys, int[] type) {
		this.context = context;
		Bundle bundle = new Bundle();
		removeAll();
		for (int i = 0; i < xs.length; i++) {
			bundle.putDouble("x", xs[i]);
			bundle.putDouble("y", ys[i]);

			// Types outside the known guide kinds get no marker
			if (type[i] < RouteGuideKind.values().length) {
				// Index 0 is the up image and index 1 the down image.
				int[] resId = c.a(RouteGuideKind.values()[type[i]]);

				bundle.putInt("upResId", resId[0]);
				bundle.putInt("downResId", resId[1]);
				a(context, bundle);
			}
		}
	}


	private static class Holder {
		static final a INSTANCE = new a();
	}

	/**
	 * context must be an Activity; anything else throws, is caught, and yields null. The view
	 * fields are replaced on each call.
	 */
	private BitmapDescriptor buildIcon(Context context, int res1, int res2) {
		BitmapDescriptor bitmapDescriptor = null;
		try {
			view =
					((Activity) context).getLayoutInflater().inflate(R.layout.mis_preview_pager_layout, null);
			upImageView = view.findViewById(R.id.mis_map_poi_page_iv1);
			upImageView.setImageResource(res1);

			downImageView = view.findViewById(R.id.mis_map_poi_page_iv2);
			downImageView.setImageResource(res2);

			// Render the inflated view offscreen and use the bitmap as the marker icon
			view.setDrawingCacheEnabled(true);
			// UNSPECIFIED lets the view take its natural size, which layout then applies before
			// the drawing cache is built.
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
