/*
 * Presents a fixed array of strings as a scroll wheel and reports each selection to an
 * OnValueSelectedListener, passing this picker as the sender. setItems sets the range 0..length-1,
 * hides the selection divider through reflection, and keeps focus off the inner EditText. It also
 * attaches a value-change listener and, optionally, a scroll listener. Together these decide
 * whether the listener hears every change or only the value left when scrolling stops. Every child
 * passed to either addView overload is checked, and an EditText child gets its text size from a
 * dimension resource.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import jp.co.dalratix.emi.dtx402touch.R;

public class DTXPicker extends NumberPicker {
    /**
     * Lets the anonymous listeners pass the picker itself as the sender.
     */
    private DTXPicker self = this;
    private OnValueSelectedListener listener = null;

    /**
     * Holds the last state from the scroll listener. It stays 0 (SCROLL_STATE_IDLE) when setItems
     * is called with listenScroll false, so in that case every change counts as idle.
     */
    private int scrollState = 0;

    public DTXPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Searches NumberPicker's declared fields for one with this name and replaces its drawable
     * with a plain colour. If no field has that name, nothing changes. Exceptions from the set
     * call are printed and otherwise ignored.
     */
    private void setSelectionDividerColor(int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // NumberPickerのselectionDividerが入ったフィールド
            // を取得し、透明色を設定する
            if (pf.getName().equals("mSelectionDivider")) {
                // The field is private in NumberPicker, so it must be made accessible before it
                // can be written.
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Only EditText children are changed. getDimension already returns pixels, so the size is
     * applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    private void applyTextSize(View child) {

        if (child instanceof EditText) {
            // 文字サイズを設定する
            float tmpTextSize = getRootView().getResources().getDimension(R.dimen.dtx_medium_S_text_size);
            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpTextSize);
        }
    }

    // Listenerのクリア
    public void clearListener(){
        listener = null;
    }

    // -----------------------------------------------------------------------------
    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        // フォントサイズの設定
        super.addView(child, index, params);
        // The child is added first and sized afterwards; children that are not an EditText are
        // left as they were.
        applyTextSize(child);
    }

    // -----------------------------------------------------------------------------
    @Override
    public void addView(final View child, ViewGroup.LayoutParams params) {
        // フォントサイズの設定
        super.addView(child, params);
        applyTextSize(child);
    }

    // -----------------------------------------------------------------------------
    // Listenerのセッター
    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    // -----------------------------------------------------------------------------
    // 表示内容・スクロール感度等の設定
    public void setItems(final String[] items, final boolean notifyAlways, boolean listenScroll) {
        // The parent's save pass skips this picker, but saving remains enabled on the view itself.
        this.setSaveFromParentEnabled(false);
        this.setSaveEnabled(true);
        // The old labels are cleared before the range is changed so that the previous array is not
        // matched against the new min and max.
        this.setDisplayedValues(null);

        this.setMinValue(0);
        // The maximum is the last index: 3 items give the range 0..2. An empty array would give
        // -1, which NumberPicker does not accept as a maximum, so items must hold at least one
        // entry.
        this.setMaxValue(items.length - 1);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        //viewがタッチされた際に、子へのfocus委譲を行わないようにする
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // Without wrapping, the wheel stops at the first and last items instead of cycling around.
        this.setWrapSelectorWheel(false);
        this.setDisplayedValues(items);

        // 枠無し
        this.setSelectionDividerColor(Color.argb(0, 255, 255, 255));

        // The divider above is made fully transparent (alpha 0). This listener then reports value
        // changes to the selection listener.
        this.setOnValueChangedListener(
                new NumberPicker.OnValueChangeListener() {
                    // With notifyAlways, every value change is reported. Otherwise a change is
                    // reported only when scrollState is 0. For example, during a fling from 2 to 7
                    // the steps 3 to 6 are skipped, and the idle callback below reports 7.
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        // スクロール停止時まで値送信を待たせること
                        if ((notifyAlways) ? listener != null : listener != null && scrollState == 0) {
                            listener.onValueSelected(self);
                        }
                    }
                });

        // スクロールモード変更時のリスナを追加
        if (listenScroll) {
            this.setOnScrollListener(
                    new NumberPicker.OnScrollListener() {
                        @Override
                        public void onScrollStateChange(NumberPicker view, int scrollState) {
                            // The state is stored before the switch so that the value-change check
                            // above sees the current scroll state.
                            DTXPicker.this.scrollState = scrollState;
                            switch (scrollState) {
                                // Moving to idle reports the current value once, even when the
                                // scroll left the value unchanged.
                                case SCROLL_STATE_IDLE: {
                                    if (listener != null) {
                                        listener.onValueSelected(self);
                                    }
                                }
                                break;
                            }
                        }
                    });
        }
    }

    // ----------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // ----------------------------------------------------------------------------
    // scrollByの感度を調整
    @Override
    public void scrollBy(int x, int y) {

        // yの値を少なくすることで、少ない操作量でScrollが行われる。
        float sensitivity = 1.0f;
        // A sensitivity of 1.0 passes y through unchanged. The int cast truncates toward zero.
        super.scrollBy(x, (int) ((float)y * sensitivity));
    }
};
