/*
 * Checks the tilt-shift overlays. Turning tilt-shift on from the more menu shows the round frame,
 * and a drag moves its centre along with the renderer's tiltX. A second tap on the tilt-shift
 * button swaps to the line band, and a drag past its edge widens it. alphaAt samples an overlay's
 * bitmap to see where a frame is drawn. tiltX converts the renderer's fraction into preview
 * pixels.
 */
package com.camera.function.main.ui.module;

import static com.camera.function.main.ui.CameraTestSupport.overPreview;
import static com.camera.function.main.ui.CameraTestSupport.startCamera;
import static com.camera.function.main.ui.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.camera.function.main.glessential.GLRender;
import com.camera.function.main.ui.CameraPreviewActivity;
import com.camera.function.main.util.LineTouchController;
import com.camera.function.main.util.RoundTouchController;
import com.galaxys.camera4k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TiltShiftFramesTest {

    /**
     * The view's drawable must be a BitmapDrawable. Coordinates are rounded to the nearest pixel,
     * and an alpha above 0 means something is drawn there.
     */
    static int alphaAt(ImageView view, float x, float y) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Color.alpha(shown.getPixel(Math.round(x), Math.round(y)));
    }

    static float tiltX(CameraPreviewActivity activity) {
        GLRender renderer = activity.getCameraSession().getRenderer();
        // The renderer keeps tiltX as a fraction of the width; 0.25 on a 1080 px preview gives
        // 270.
        return ReflectionHelpers.<Float>getField(renderer, "tiltX") * activity.findViewById(R.id.gl_root_view).getWidth();
    }

    @Test
    public void roundFrameShowsItsRingAndFollowsADragThenTheLineBandReplacesIt() throws Exception {
        CameraPreviewActivity activity = startCamera();
        View preview = activity.findViewById(R.id.gl_root_view);
        activity.findViewById(R.id.ib_more).performClick();
        activity.findViewById(R.id.ib_tilt_shift).performClick();
        assertTrue(activity.isTiltShiftOn());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        RoundView round = overPreview(activity, RoundView.class);
        RoundTouchController circle = activity.getCameraSession().getRoundTouchController();
        assertEquals(View.VISIBLE, round.getVisibility());
        float cx = circle.getCenterX();
        float cy = circle.getCenterY();
        float r = circle.getRadius();
        // The ring is drawn one radius to the right of the centre.
        assertTrue(alphaAt(round, cx + r, cy) > 0);

        touch(preview, MotionEvent.ACTION_DOWN, cx, cy);
        Thread.sleep(120);
        touch(preview, MotionEvent.ACTION_MOVE, cx - 30, cy + 40);
        touch(preview, MotionEvent.ACTION_UP, cx - 30, cy + 40);
        // The centre moves by the drag's offset of (-30, +40) within half a pixel, and the
        // renderer's tiltX follows.
        assertEquals(cx - 30, circle.getCenterX(), 0.5);
        assertEquals(cy + 40, circle.getCenterY(), 0.5);
        assertEquals(cx - 30, tiltX(activity), 0.5);
        assertTrue(alphaAt(round, cx - 30 + r, cy + 40) > 0);

        // A second tap on the tilt-shift button switches from the round frame to the line band.
        activity.findViewById(R.id.ib_tilt_shift).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        LineView line = overPreview(activity, LineView.class);
        LineTouchController band = activity.getCameraSession().getLineTouchController();
        assertEquals(View.GONE, round.getVisibility());
        assertEquals(View.VISIBLE, line.getVisibility());
        float y = band.getCenterY();
        float size = band.getRadius();
        // The band's top edge is at centerY minus half of getRadius, so getRadius is its full
        // height; with radius 200 and centre 500 the edge is at 400.
        assertTrue(alphaAt(line, 10, y - size / 2) > 0);

        // dragging just above the band's top edge widens it
        touch(preview, MotionEvent.ACTION_DOWN, 10, y - size / 2 - 10);
        touch(preview, MotionEvent.ACTION_MOVE, 10, y - size / 2 - 30);
        touch(preview, MotionEvent.ACTION_UP, 10, y - size / 2 - 30);
        // A drag from 10 px to 30 px above the edge adds 20, so 200 becomes 220. With the centre
        // unchanged, the new edge sits 10 px above the old one.
        assertEquals(size + 20, band.getRadius(), 0.5);
        assertTrue(alphaAt(line, 10, y - size / 2 - 10) > 0);
    }
}
