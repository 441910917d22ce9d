/*
 * Maps an external range min..max onto progress 0..(max-min), with offset holding min. When the
 * range is enabled, setRange widens the bar by 2*margin around the starting value. Every progress
 * inside target±margin then reads as that starting value, and progress above the band is shifted
 * back by 2*margin. getValue converts progress to a value, and setProgressInternal converts a
 * value to progress.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.network.ConnectionChecker;

import jp.co.dalratix.emi.dtx402touch.R;

public class DTXSeekBar extends AppCompatSeekBar {
    /**
     * offset is the external minimum. target is the progress position of the starting value,
     * inside the widened bar.
     */
    private int				offset;
    private int				target;

    private boolean			rangeEnabled;
    /**
     * margin is the half-width, in progress steps, of the band that all reads as the starting
     * value.
     */
    private int 			margin;

    private SeekRange range = null;

    private class SeekRange {
        int lower = 0;
        int upper = 0;

        SeekRange(int lo, int up){
            lower = lo;
            upper = up;
        }

        /**
         * Compares the raw progress with the band, while val already includes the offset. Example:
         * min 0, val 50, max 100 gives max 110 and band 50..60. Progress 40 returns 40, progress
         * 53 returns 55-5 = 50, and progress 70 returns 70-10 = 60.
         */
        int resolve(int val){
            if (getProgress() < lower) {
                return val;
            }
            if (lower <= getProgress() && getProgress() <= upper){
                return (target + offset) - margin;
            }
            if (getProgress() > upper) {
                return (val - margin * 2);
            }
            return 9999;
        }

        /**
         * The inverse of resolve. With lower at 50, the value 50 maps to progress 60 and the value
         * 40 stays at 40, and resolve reads either one back unchanged.
         */
        int expand(int val){
            if (lower <= val) {
                return val + (margin * 2);
            } else {
                return val;
            }
        }
    }

    // -----------------------------------------------------------------------
    public DTXSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        offset = 0;
        target = 0;
        rangeEnabled = false;
        margin = 5;
    }

    // -----------------------------------------------------------------------
    private int addOffset(int val){
        return val + offset; };

    private int removeOffset(int val){
        return val - offset;
    };

    // -----------------------------------------------------------------------
    public int getValue(){
        // Removes the zero base first, then, if the range is enabled, folds the band back into the
        // starting value.
        int value = addOffset(getProgress());
        if (rangeEnabled){
            value = range.resolve(value);
        }
        return value;
    }

    // -----------------------------------------------------------------------
    public void setProgressInternal(int val){
        // setRangeEnabled(true) must be called before setRange, because range is built only inside
        // setRange when the flag is already set.
        val = removeOffset(val);
        if (rangeEnabled){
            val = range.expand(val);
        }
        super.setProgress(val);
    }

    // -----------------------------------------------------------------------
    public void reset(){}
    /**
     * If the secondary progress is outside the band while the thumb is inside it, the thumb is
     * snapped to the band centre. setProgress here takes raw progress units.
     */
    public void clampToRange(){
        if (rangeEnabled){
            if (getSecondaryProgress() < range.lower || range.upper < getSecondaryProgress()){
                if (range.lower <= getProgress() && getProgress() <= range.upper){
                    setProgress(target);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    public void setRange(int min, int val, int max){
        // Example: min 20, val 30, max 40 with the range enabled gives max 30, progress 15, target
        // 15 and band 10..20.
        offset = min;
        if (rangeEnabled) {
            setMax(max - min + (margin * 2));
            setProgress(val - min + margin);
            target = (val - min) + margin;
            range = new SeekRange(target - margin, target + margin);
        }
        else {
            setMax(max - min);
            setProgress(val - min);
        }

        // Side padding is the thumb offset minus the fader-cap width (divided by 33 and converted
        // from dp to px) plus 10. The same padding is used on the left and the right.
        float pd = getResources().getDimension(R.dimen.dtx_fadercap_width);
        float tf = 33.0f;
        int capPad = ConnectionChecker.dpToPx(pd / tf, getContext());
        int tPad = getThumbOffset();
        int fw = tPad - capPad + 10;
        setPadding(fw , 0, fw, 0);
    }

    // -----------------------------------------------------------------------
    public void setRangeEnabled(boolean enabled){ rangeEnabled = enabled; }
};
