/*
 * A FrameLayout that paints its own bar. onDraw fills a grey pill across the full size, then an
 * orange pill whose right edge follows progress out of MAX, and a centred child TextView shows the
 * label on top. setProgress clamps the value and redraws; setProgressText only changes the label.
 */
package com.Valrerel.Library.RoundProgressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Horizontal bar with round ends filled to progress out of MAX, with a text centred on it.
 */
public class TextRoundCornerProgressBar extends FrameLayout {

    private static final float MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final TextView textView;
    private float progress;

    public TextRoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the bar would never paint.
        setWillNotDraw(false);
        textView = new TextView(context);
        // The size is in sp, the unit setTextSize uses.
        textView.setTextSize(12);
        textView.setTextColor(0xFF333333);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setProgress(float progress) {
        // Clamped to the range 0 to MAX; for example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressText(String text) {
        textView.setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        bar.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(bar, radius, radius, paint);
        // Only the right edge moves, so the fill keeps the bar's height and its left end. For
        // example, width 300 at progress 40 ends the fill at 120.
        bar.right = getWidth() * progress / MAX;
        paint.setColor(0xFFFFA726);
        canvas.drawRoundRect(bar, radius, radius, paint);
    }
}
