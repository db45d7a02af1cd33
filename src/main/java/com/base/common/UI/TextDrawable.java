package com.base.common.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.galaxys.camera4k.R;

/**
 * Text view whose left, top and right drawables come from custom attributes and are drawn at fixed
 * sizes instead of their intrinsic sizes.
 */
public class TextDrawable extends AppCompatTextView {

    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private Drawable topDrawable;

    private int leftDrawableWidth;
    private int rightDrawableWidth;
    private int topDrawableWidth;
    private int leftDrawableHeight;
    private int rightDrawableHeight;
    private int topDrawableHeight;

    /**
     * True until the first draw has pushed the attribute drawables into the compound slots.
     */
    private boolean needsCompoundUpdate = true;

    private Context context;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TextDrawable(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TextDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        readAttributes(context, attrs);
    }

    /**
     * Helper method to read/obtain the values of custom attributes (defined in
     * attrs.xml) for this view.
     *
     * @param context The Context.
     * @param attrs   The AttributeSet.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Obtained from the custom styleable, so all six size attributes and three drawables are
        // read from one array.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TextDrawable);

        leftDrawable = a.getDrawable(R.styleable.TextDrawable_leftDrawable);
        rightDrawable = a.getDrawable(R.styleable.TextDrawable_rightDrawable);
        topDrawable = a.getDrawable(R.styleable.TextDrawable_topDrawable);

        // Sizes are read for every side, so a drawable set later in code also gets a size.
        // The default is 20dp, rounded to pixels by dpToPx, e.g. 60 px at density 3.0.
        leftDrawableWidth = a.getDimensionPixelOffset(R.styleable.TextDrawable_leftDrawableWidth, dpToPx(context, 20.f));
        leftDrawableHeight = a.getDimensionPixelOffset(R.styleable.TextDrawable_leftDrawableHeight, dpToPx(context, 20.f));

        rightDrawableWidth = a.getDimensionPixelOffset(R.styleable.TextDrawable_rightDrawableWidth, dpToPx(context, 20.f));
        rightDrawableHeight = a.getDimensionPixelOffset(R.styleable.TextDrawable_rightDrawableHeight, dpToPx(context, 20.f));

        topDrawableWidth = a.getDimensionPixelOffset(R.styleable.TextDrawable_topDrawableWidth, dpToPx(context, 20.f));
        topDrawableHeight = a.getDimensionPixelOffset(R.styleable.TextDrawable_topDrawableHeight, dpToPx(context, 20.f));

        if (a != null) {
            a.recycle();
        }
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 1.5 is 30.0
        // gives 30, at 1.33 is 26.6 gives 27.
        return (int) ((dp) * density + 0.5f);
    }

    /**
     * Applies the compound drawables once, on the first draw.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (needsCompoundUpdate) {
            // setCompoundDrawables uses the bounds already set in onMeasure, which runs before the
            // first draw; the bottom slot is always left empty.
            setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
            needsCompoundUpdate = false;
        }

    }

    /**
     * Measures the view and applies the configured sizes to the compound drawables.
     *
     * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec Vertical space requirements as imposed by the
     *            parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds are set after super measures, so drawables swapped in later get their configured
        // size on the next measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        }

        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
        }

        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
    }

    /**
     * Replaces the top drawable and sizes it to the configured top width and height before it is
     * applied.
     */
    public void setDrawable(Drawable drawable) {
        topDrawable = drawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
        setCompoundDrawables(leftDrawable, drawable, rightDrawable, null);
        invalidate();
    }

    /**
     * Resources.getDrawable(int) without a theme is used here; width and height still come from
     * the XML attributes.
     */
    public void setDrawableLeft(int drawId) {
        leftDrawable = context.getResources().getDrawable(drawId);
        leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }

    public void setDrawableLeft(Drawable drawable) {
        leftDrawable = drawable;
        if (drawable != null) drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        setCompoundDrawables(drawable, topDrawable, rightDrawable, null);
        invalidate();
    }

    public void setDrawableRight(int drawId) {
        rightDrawable = context.getResources().getDrawable(drawId);
        rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        rightDrawable = drawable;
        if (drawable != null) drawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
        setCompoundDrawables(leftDrawable, topDrawable, drawable, null);
        invalidate();
    }

    public void setDrawableTop(int drawId) {
        topDrawable = context.getResources().getDrawable(drawId);
        topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
        invalidate();
    }
}
