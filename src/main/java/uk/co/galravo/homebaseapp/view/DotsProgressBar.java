/*
 * DotsProgressBar runs its own timer through the view's message queue: step moves the highlight
 * and re-posts itself every STEP_MS. Attaching and visibility changes restart the chain through
 * schedule, and detaching ends it, so no callback stays queued for a view that is not shown.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a row of dots in which one dot, moving left to right, is highlighted. It
 * animates only while shown.
 */
public class DotsProgressBar extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles the highlight 0, 1, 2, 0, … across the three dots.
            current = (current + 1) % DOTS;
            invalidate();
            schedule();
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void schedule() {
        // Removing the pending step before posting means there is never more than one queued. If
        // the view is not shown, the chain stops until a visibility change calls schedule again.
        removeCallbacks(step);
        if (isShown())
            postDelayed(step, STEP_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending step so no callback outlives the window.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        schedule();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot slot is 8 dp. At density 2 that is 16 px, so the wanted size is 16 × 5 = 80 px
        // wide (three dots and two gaps) by 16 px high, and resolveSize lets the parent's spec
        // override it.
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * (2 * DOTS - 1), widthMeasureSpec),
                resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot sits centred in a third of the width, and its radius is at most a quarter of
        // that third. At 80×16 the slot is 26.67 px wide and the radius is min(8, 6.67) = 6.67.
        float radius = Math.min(getHeight() / 2f, getWidth() / (4f * DOTS));
        float gap = getWidth() / (float) DOTS;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(gap * i + gap / 2, getHeight() / 2f, radius, paint);
        }
    }
}
