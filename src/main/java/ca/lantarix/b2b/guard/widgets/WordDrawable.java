package ca.lantarix.b2b.guard.widgets;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Plain placeholder art for a button that shows by its image alone: one rounded shape in one colour
 * with a short word on it. Inflated from res/drawable-v24 (Android 7 and later), e.g.
 * {@code <drawable class="ca.lantarix.b2b.guard.widgets.WordDrawable" android:color="#FFE53935"
 * android:textColor="#FFFFFFFF" android:text="SOS" android:width="48dp" android:height="48dp"/>}.
 */
public class WordDrawable extends Drawable {
    // android.R.attr ids in ascending order, as obtainAttributes needs them
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.text,
            android.R.attr.height, android.R.attr.width, android.R.attr.color};

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();
    private String word = "";
    private float radius;
    private float baseline;
    /**
     * -1 (unset) reports no intrinsic size, so the drawable takes whatever bounds it is given.
     */
    private int width = -1;
    private int height = -1;

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) {
        // Indices 0 to 4 follow the order of ATTRS. Reordering that array means renumbering every
        // read below.
        TypedArray a = r.obtainAttributes(attrs, ATTRS);
        // Defaults: white text on a grey shape.
        textPaint.setColor(a.getColor(0, 0xFFFFFFFF));
        String text = a.getString(1);
        // A missing text attribute draws an empty word, which never needs shrinking.
        word = text == null ? "" : text;
        height = a.getDimensionPixelSize(2, -1);
        width = a.getDimensionPixelSize(3, -1);
        shapePaint.setColor(a.getColor(4, 0xFF9E9E9E));
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Fits the word to the new bounds once, so that drawing only draws. */
    @Override
    protected void onBoundsChange(Rect newBounds) {
        shape.set(newBounds);
        // Worked case, 48×48 px bounds: the radius is 9.6 and the text size 16. A word measuring
        // 50 px exceeds 85% of 48 (40.8), so the size drops to 16 × 40.8 / 50 ≈ 13.06.
        radius = Math.min(shape.width(), shape.height()) / 5f;
        textPaint.setTextSize(shape.height() / 3f);
        float textWidth = textPaint.measureText(word);
        if (textWidth > shape.width() * 0.85f) {
            textPaint.setTextSize(textPaint.getTextSize() * shape.width() * 0.85f / textWidth);
        }
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically on the shape.
        baseline = shape.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(shape, radius, radius, shapePaint);
        canvas.drawText(word, shape.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    /** The art keeps its own colours: a tint (a floating action button's, say) would hide the word. */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels and the alpha can be lowered, so the
        // drawable is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
