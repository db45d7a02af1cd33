/*
 * Draws a press-and-hold record button and turns touches into tap, record-start and record-stop
 * callbacks. A touch down stores the press time and starts a repeating ticker. After 500 ms of
 * holding, the ticker's callback moves recordState from 0 to 1 and reports onRecordStart. It then
 * animates a progress arc that fills over the next 10 s, while the ring and fill grow during the
 * first second. Releasing before 500 ms reports a tap, and releasing while recording reports a
 * stop. State 2 marks a recording ended by the 10 s limit, so the later finger lift resets to 0
 * without another callback.
 */
package com.camera.function.main.ui.module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.tiltshift.MathUtils;
import com.galaxys.camera4k.R;

public class RecordButton extends View {
    private Paint progressPaint, ringPaint, fillPaint, pressFillPaint, outerRingPaint, innerRingPaint;

    private int strokeGrowWidth, maxGrowRadius;
    /**
     * Geometry in pixels, centered in a sizePx square; the ticker changes the radii, arcBounds and
     * sweepAngle while recording, and onPressUp restores their rest values.
     */
    private float centerX, centerY, fillRadius, maxFillRadius, sweepAngle, startAngle, innerRadius, outerRadius, innerRingRadius, outerRingRadius;
    private RectF arcBounds;
    private Context context;
    private int sizePx, strokeWidth;
    /**
     * Wall-clock time of the last touch down; each tick measures the hold from it.
     */
    private long pressStartTime;
    private int pressFillRadius = 0;
    /**
     * touchable gates onTouchEvent; recordable gates the progress animation and the automatic
     * stop, but not the start callback.
     */
    private boolean touchable, recordable;
    private RecordListener listener;

    private int ringColor;

    private int innerRingColor;
    private int outerRingColor;
    private int idleFillColor;
    private int progressColor;
    private int pressFillColor;

    private RepeatHandler recordTicker;
    
    /**
     * 0 is idle, 1 is recording, and 2 is a recording stopped by the time limit while the finger
     * is still down; it is written only inside blocks synchronized on this view.
     */
    private int recordState;
    
    private RepeatHandler.TickListener tickCallback = new RepeatHandler.TickListener() {
        @Override
        public void onTick() {
            long now = System.currentTimeMillis();
            long duration = now - pressStartTime;
            // progress counts from the 500 ms hold threshold over 10 000 ms: a 3000 ms hold gives
            // (3000 - 500) / 10000 = 0.25, a quarter arc of 90 degrees.
            float progress = (float) (duration - 500L) / (float) 10000;

            if (duration >= 500L) {
                // Uses the same monitor as onPressUp and onPressDown, so the start is reported at
                // most once per press.
                synchronized (RecordButton.this) {
                    if (recordState == 0) {
                        recordState = 1;
                        
                        if (listener != null)
                            listener.onRecordStart();
                    }
                }
                // With recording disabled, the start is still reported, but no progress is drawn
                // and the 10 s stop never fires.
                if (!recordable)
                    return;
            } else {
                return;
            }

            // Switches the fill to the progress color for the whole recording; onPressUp puts back
            // the idle color.
            fillPaint.setColor(progressColor);
            ringPaint.setColor(ringColor);
            sweepAngle = 360 * progress;

            // Past progress 1.0, a hold longer than 10 500 ms, the ticker ends the recording
            // itself through onPressUp.
            if (progress <= 1.0f) {
                // the ring grows during the first tenth of the recording
                if (progress <= 0.1F) {
                    // percentToTenth runs from 0 to 1 over the first second of recording. Example:
                    // at progress 0.05 it is 0.5, so the ring moves out by half of maxGrowRadius
                    // and its stroke is strokeWidth plus half of strokeGrowWidth. The fill circle,
                    // which restarts from 0, is then at half of maxFillRadius. After 0.1 these
                    // keep the last tick's values, and only sweepAngle keeps changing.
                    float percentToTenth = progress / 0.1F;
                    float currentRingRadius = maxGrowRadius * percentToTenth;
                    float currentRingWidth = strokeWidth + (strokeGrowWidth * percentToTenth);
                    progressPaint.setStrokeWidth(currentRingWidth);
                    ringPaint.setStrokeWidth(currentRingWidth);
                    // The two thin edge circles follow the inner and outer sides of the widened
                    // stroke.
                    innerRingRadius = innerRadius + currentRingRadius - currentRingWidth / 2;
                    outerRingRadius = innerRadius + currentRingRadius + currentRingWidth / 2;
                    arcBounds = new RectF(centerX - innerRadius - currentRingRadius, centerY - innerRadius - currentRingRadius, centerX + innerRadius + currentRingRadius, centerY + innerRadius + currentRingRadius);
                    pressFillRadius = (int) (currentRingRadius + innerRadius);
                    fillRadius = (percentToTenth * maxFillRadius) + 0;
                }
                invalidate();
            } else
                onPressUp();
        }
    };

    /**
     * Called by every constructor; it sets sizes from dp, colors from resources, and the rest
     * geometry. At full growth the ring's outer edge is about 37 + 7 + (2.3 + 4.3) / 2 = 47.3 dp
     * from the center, inside the 50 dp half of the 100 dp view.
     */
    void initialize() {
        recordable = true;
        touchable = true;

        sizePx = MathUtils.dpToPx(context, 100.0F);
        strokeWidth = MathUtils.dpToPx(context, 2.3f);
        strokeGrowWidth = MathUtils.dpToPx(context, 4.3f);
        outerRadius = MathUtils.dpToPx(context, 32.0f);

        progressColor = getResources().getColor(R.color.record_progress);
        ringColor = getResources().getColor(com.galaxys.camera4k.R.color.white);
        idleFillColor = getResources().getColor(com.galaxys.camera4k.R.color.white_sixty_percent);

        outerRingColor = getResources().getColor(R.color.record_outer_ring);
        innerRingColor = getResources().getColor(R.color.record_inner_ring);
        pressFillColor = getResources().getColor(R.color.record_press_fill);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(idleFillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        outerRingPaint = new Paint();
        outerRingPaint.setColor(outerRingColor);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setStrokeWidth(1.0F);

        innerRingPaint = new Paint();
        innerRingPaint.setColor(innerRingColor);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setStrokeWidth(1.0F);

        pressFillPaint = new Paint();
        pressFillPaint.setColor(pressFillColor);
        pressFillPaint.setAntiAlias(true);
        pressFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // sizePx is halved with integer division before widening to float.
        centerX = sizePx / 2;
        centerY = sizePx / 2;

        innerRadius = MathUtils.dpToPx(context, 37.0F);
        maxGrowRadius = MathUtils.dpToPx(context, 7.0F);
        maxFillRadius = MathUtils.dpToPx(context, 35.0F);

        // At rest the fill is a 32 dp disc inside the 37 dp ring.
        fillRadius = outerRadius;
        innerRingRadius = innerRadius - strokeWidth / 2.0f;
        outerRingRadius = innerRadius + strokeWidth / 2.0f;
        // 270 degrees is the top of the circle, so the arc starts at twelve o'clock and sweeps
        // clockwise.
        startAngle = 270;
        sweepAngle = 0;

        arcBounds = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        // Ticker that calls tickCallback; onPressDown starts it, and onPressUp and onTouchEvent
        // stop it.
        recordTicker = new RepeatHandler(Looper.getMainLooper(), tickCallback);
    }

    public RecordButton(Context context) {
        super(context);
        this.context = context;

        initialize();
    }

    public RecordButton(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;

        initialize();
    }

    public RecordButton(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.context = context;

        initialize();
    }

    /**
     * Chooses the callback by state: 1 reports a stop and moves to 2; 2, already stopped by the
     * limit, returns to 0 silently; 0 reports a tap. It then stops the ticker and restores every
     * animated value to its rest state, which is why the ticker also calls it at the 10 s limit.
     */
    public void onPressUp() {
        synchronized (this) {
            if (recordState == 1) {
                if (listener != null)
                    listener.onRecordStop();

                recordState = 2;
            } else if (recordState == 2) {
                recordState = 0;
            } else {
                if (listener != null)
                    listener.onTap();
            }
        }
        recordTicker.stop();
        sweepAngle = 0;
        fillPaint.setColor(idleFillColor);
        ringPaint.setColor(ringColor);
        fillRadius = outerRadius;
        arcBounds = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        pressFillRadius = 0;
        progressPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeWidth(strokeWidth);
        innerRingRadius = innerRadius - strokeWidth / 2.0f;
        outerRingRadius = innerRadius + strokeWidth / 2.0f;

        invalidate();
    }

    /**
     * Forces state 0 so each press starts fresh, then starts the ticker with arguments of 0 ms and
     * 16 ms.
     */
    public void onPressDown() {
        synchronized (this) {
            if (recordState != 0) {
                recordState = 0;
            }
        }
        pressStartTime = System.currentTimeMillis();
        recordTicker.start(0L, 16L);
    }

    /**
     * Layers from back to front: press disc, fill disc, full ring, progress arc over the ring,
     * then the two 1 px edge circles.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, pressFillRadius, pressFillPaint);
        canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);
        canvas.drawArc(arcBounds, startAngle, 360, false, ringPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        canvas.drawCircle(centerX, centerY, innerRingRadius, outerRingPaint);
        canvas.drawCircle(centerX, centerY, outerRingRadius, innerRingPaint);
    }

    /**
     * Always measures as a sizePx square, whatever the parent asks, which keeps centerX and
     * centerY in the middle.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(sizePx, sizePx);
    }

    /**
     * Action codes 0 and 1 are ACTION_DOWN and ACTION_UP. While touchable, other actions such as
     * moves are consumed with no effect; returning false when not touchable lets the touch pass
     * on.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (touchable) {
            switch (motionEvent.getAction()) {
                case 1:
                    onPressUp();
                    break;

                // 3 is ACTION_CANCEL: end a recording without reporting a tap.
                case 3:
                    if (recordState != 0)
                        onPressUp();
                    else
                        recordTicker.stop();
                    break;

                case 0:
                    onPressDown();
                    break;
            }

            return true;
        }

        return false;
    }

    public void setClickListener(RecordListener recordlistener) {
        listener = recordlistener;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Callbacks come from onPressUp and the tick callback; onTap comes only from onPressUp with
     * state 0.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordStop();

        void onTap();
    }
}
