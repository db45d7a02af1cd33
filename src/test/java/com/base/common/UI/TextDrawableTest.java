package com.base.common.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import com.galaxys.camera4k.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableTest {
    @Test
    public void drawablesFromTheLayoutAreShownAtTheirGivenOrDefaultSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftDrawable, "@drawable/ic_compare_btn")
                .addAttribute(R.attr.leftDrawableWidth, "30px")
                .addAttribute(R.attr.topDrawable, "@drawable/ic_compare_btn_selected")
                .build();
        TextDrawable text = new TextDrawable(activity, attrs);
        text.setText("Compare");
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        int twentyDp = text.dpToPx(activity, 20);
        Drawable[] shown = text.getCompoundDrawables();
        assertEquals(new Rect(0, 0, 30, twentyDp), shown[0].getBounds());
        assertEquals(new Rect(0, 0, twentyDp, twentyDp), shown[1].getBounds());
        assertNull(shown[2]);
        assertNull(shown[3]);
    }
}
