package com.quaranix.valvivel.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon with a read point: a red dot in its top right corner, holding a short text (an unread
 * count) when it has one.
 */
public class SimpleMenuItem extends AppCompatImageView {

    /**
     * What the read point shows: nothing when show is false, a plain dot when text is empty.
     */
    public static class ReadPoint {
        final boolean show;
        final String text;

        public ReadPoint(boolean show, String text) {
            this.show = show;
            this.text = text;
        }
    }

    private ReadPoint readPoint = new ReadPoint(false, null);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleMenuItem(Context context) {
        this(context, null);
    }

    public SimpleMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pointPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setReadPoint(ReadPoint readPoint) {
        this.readPoint = readPoint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!readPoint.show) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        boolean hasText = !TextUtils.isEmpty(readPoint.text);
        float radius = hasText
                ? Math.max(7 * density, textPaint.measureText(readPoint.text) / 2 + 3 * density)
                : 4 * density;
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, pointPaint);
        if (hasText) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(readPoint.text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
