package jp.co.dalratix.emi.dtx402touch.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * WordImageButton
 * The button images are stand-in art (one solid shape each), so the button writes its word over
 * them: the word of its image (string "art_" + the drawable's name), else its content description.
 * A bitmap (a system icon, a photo, the clear image) shows alone.
 */
public class WordImageButton extends AppCompatImageButton {
    /**
     * Namespace of the android: attributes, used to read android:src from the layout XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String imageWord = null;

    // -----------------------------------------------------------------------------
    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Used only by the outline pass: 3dp, for example 9px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        // 0 when the layout gives no src resource, and the word is then null.
        imageWord = wordOf(attrs.getAttributeResourceValue(ANDROID, "src", 0));
    }

    // -----------------------------------------------------------------------------
    private String wordOf(int resId) {
        if (resId == 0) return null;
        // A drawable named x looks up the string art_x. When there is none, getIdentifier gives 0
        // and the content description is used.
        int word = getResources().getIdentifier("art_" + getResources().getResourceEntryName(resId),
                "string", getContext().getPackageName());
        return word == 0 ? null : getResources().getString(word);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Set after super: if super passes through setImageDrawable, which clears the word, the
        // word is restored here.
        imageWord = wordOf(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A bare drawable has no resource name, so the content description is used.
        imageWord = null;
    }

    // -----------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() instanceof BitmapDrawable) return;
        CharSequence word = imageWord != null ? imageWord : getContentDescription();
        if (word == null || word.length() == 0) return;
        // 14sp, smaller where the word is wider than the button
        float size = 14 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(size);
        float room = getWidth() - 4 * getResources().getDisplayMetrics().density;
        float width = paint.measureText(word, 0, word.length());
        // Scales by room / width: a 200px word with 100px of room is drawn at half size.
        if (width > room) paint.setTextSize(size * room / width);
        // Ascent is negative, so this shifts the baseline to centre the glyphs vertically.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // white on a dark outline: readable on light and dark faces
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        // Outline first, fill second. In the reverse order, the black stroke would cover the
        // white.
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, baseline, paint);
    }
}
