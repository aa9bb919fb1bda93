package com.baidu.platform.comapi.wnplatform.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.baidu.mapapi.map.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteOverlaysTest {

    /**
     * The activity is fully set up because the overlays are expected to draw nothing when given
     * only the application context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void assertMarker(MarkerOptions marker, double latitude, double longitude) {
        // With zero tolerance, the ints passed in must arrive as exact degrees, latitude from the
        // second array and longitude from the first.
        assertEquals(latitude, marker.getPosition().latitude, 0);
        assertEquals(longitude, marker.getPosition().longitude, 0);
        Bitmap icon = marker.getIcon().getBitmap();
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
    }

    @Test
    public void guideMarkersStandAtKnownKindsAndReplaceTheLastOnes() {
        // Kind 99 lies outside the four RouteGuideKind values, so only the points of kinds 0 and 3
        // are expected to get markers.
        a.b().a(activity, new int[]{116, 117, 118}, new int[]{39, 40, 41}, new int[]{0, 99, 3});

        List<MarkerOptions> markers = a.b().getItems();
        assertEquals(2, markers.size());
        assertMarker(markers.get(0), 39, 116);
        assertMarker(markers.get(1), 41, 118);
        Bitmap icon = markers.get(0).getIcon().getBitmap();
        assertEquals("both 24 px icons side by side", 48, icon.getWidth());
        assertEquals(24, icon.getHeight());

        // A second call with one point must leave one marker, not three.
        a.b().a(activity, new int[]{120}, new int[]{30}, new int[]{1});
        assertEquals(1, a.b().getItems().size());
        assertMarker(a.b().getItems().get(0), 30, 120);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routeMarkersShowTheirNumberInRouteModeTwo() {
        // Mode 2 is the route state in which points are shown numbered.
        com.baidu.platform.comapi.wnplatform.a.a().a(2);
        b.b().a(activity, new int[]{116, 117}, new int[]{39, 40}, new int[]{5, 6});

        List<MarkerOptions> markers = b.b().getItems();
        assertEquals(2, markers.size());
        assertMarker(markers.get(0), 39, 116);
        assertMarker(markers.get(1), 40, 117);
        // The text view holds the number of the last point, 6.
        assertEquals("6", shownText());
        Bitmap icon = markers.get(1).getIcon().getBitmap();
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        // Pixels of exactly this colour are counted as the disc, and they must be more than half
        // of the icon.
        long disc = Arrays.stream(pixels).filter(pixel -> pixel == 0xFFC62828).count();
        assertTrue("the disc shows behind the number", disc > pixels.length / 2);

        // Back in mode 0, the same call is expected to show fixed text in place of the number.
        com.baidu.platform.comapi.wnplatform.a.a().a(0);
        b.b().a(activity, new int[]{116}, new int[]{39}, new int[]{5});
        assertEquals(1, b.b().getItems().size());
        assertEquals("途", shownText());
    }

    @Test
    public void noMarkerWithoutAnActivity() {
        // An application context is not an activity, and both overlays are expected to add no
        // marker.
        b.b().a(RuntimeEnvironment.getApplication(), new int[]{116}, new int[]{39}, new int[]{5});
        a.b().a(RuntimeEnvironment.getApplication(), new int[]{116}, new int[]{39}, new int[]{0});

        assertEquals(0, b.b().getItems().size());
        assertEquals(0, a.b().getItems().size());
    }

    /** The text of the last marker view that the route overlay drew. */
    private static String shownText() {
        // The field indexTextView is read by reflection; it holds the view of the marker drawn
        // last.
        TextView index = ReflectionHelpers.getField(b.b(), "indexTextView");
        return index.getText().toString();
    }
}
