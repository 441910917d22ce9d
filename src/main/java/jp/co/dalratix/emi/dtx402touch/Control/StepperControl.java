/*
 * Steps an integer value within minValue..maxValue using a minus and a plus button. After each
 * step it refreshes the label and icon views, chosen by value-min, and notifies the listener. init
 * must run first: it finds the buttons under the root, binds click, long-click and touch
 * listeners, and sets the enabled states. A long press starts HoldRunnable, which steps every 100
 * ms until the touch ends or the limit is reached. At either end the matching button is disabled
 * and tinted gray. setValue clamps the value and refreshes the views without notifying the
 * listener.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.R;

/**
 * StepperControl
 */
// ボタンを押すと、パラメータ説明部の表示が変化する。
public class StepperControl {
    /**
     * Passed as the sender so the anonymous listeners can report this control.
     */
    private StepperControl self = this;

    private int minValue = 0;
    private int value = 0;
    private int maxValue = 0;

    private View rootView = null;

    private ImageButton minusButton = null;
    private ImageButton plusButton = null;

    private ImageView minusButtonImg = null;
    private ImageView plusButtonImg = null;

    /**
     * Set to minValue by init, so label and icon lists are indexed from 0 at the minimum.
     */
    private int offset = 0;

    /**
     * Parallel lists: entry i of valueLabels belongs to valueViews entry i, and the same holds for
     * the icon lists; each add method appends one pair.
     */
    private ArrayList<TextView> valueViews = null;
    private ArrayList<List<String>> valueLabels = null;
    private ArrayList<ImageView> iconViews = null;
    private ArrayList<List<Integer>> iconResources = null;

    // 長押しの繰り返し処理用
    private Handler handler = null;
    /**
     * Set by a long press; cleared by touch-up, cancel, or reaching the limit.
     */
    private boolean plusHolding = false;
    private boolean minusHolding = false;

    private OnValueSelectedListener listener = null;

    // -----------------------------------------------------------------------------
    public StepperControl() {
        valueViews = new ArrayList<>();
        valueLabels = new ArrayList<>();
        iconViews = new ArrayList<>();
        iconResources = new ArrayList<>();

        handler = new Handler();
    }

    // -----------------------------------------------------------------------------
    private void updateButtonStates() {
        // ボタン状態の更新
        if (value == minValue) {
            // minValue is tested first, so when min equals max the minus button is disabled and
            // the plus button stays enabled.
            disableButton(minusButton, minusButtonImg);
            enableButton(plusButton, plusButtonImg);
        } else if (value == maxValue) {
            enableButton(minusButton, minusButtonImg);
            disableButton(plusButton, plusButtonImg);
        } else {
            enableButton(minusButton, minusButtonImg);
            enableButton(plusButton, plusButtonImg);
        }
    }

    // ----------------------------------------------------------------------------
    private void stepDown() {
        // There is no lower-bound check here. The minus button is disabled at minValue, and the
        // hold flag is cleared there, which is what keeps value from going below the minimum.
        if (value == maxValue) enableButton(plusButton, plusButtonImg);
        value--;
        if (value == minValue) {
            disableButton(minusButton, minusButtonImg);
            // Clearing the flag here ends a hold: the next HoldRunnable run finds both flags false
            // and posts nothing further.
            minusHolding = false;
        }
        updateIcons();
        updateLabels();
    }

    // ----------------------------------------------------------------------------
    private void stepUp() {
        if (value == minValue) {
            enableButton(minusButton, minusButtonImg);
        }

        value++;
        if (value == maxValue) {
            disableButton(plusButton, plusButtonImg);
            plusHolding = false;
        }
        updateIcons();
        updateLabels();
    }

    // ------------------------------------------------------------
    private class HoldRunnable implements Runnable {
        /**
         * Each run steps, notifies, and posts a new instance 100 ms later; plus is checked before
         * minus. Example: value 8, max 10, holding plus gives 9, then 10, where the flag clears,
         * and the third run does nothing.
         */
        @Override
        public void run() {
            if (plusHolding) {
                stepUp();
                if (listener != null) {
                    listener.onValueSelected(self);
                }
                handler.postDelayed(new HoldRunnable(), 100);
            } else if (minusHolding) {
                stepDown();
                if (listener != null) {
                    listener.onValueSelected(self);
                }
                handler.postDelayed(new HoldRunnable(), 100);
            }
        }
    }

    /**
     * Each call adds a new set of listeners to the current buttons, replacing the ones they had.
     */
    private void bindListeners() {
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepDown();
                if (listener != null) {
                    listener.onValueSelected(self);
                }
            }
        });

        minusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hold loop starts at once through post. Returning true means the release does
                // not also fire onClick.
                minusHolding = true;
                handler.post(new HoldRunnable());
                return true;
            }
        });

        // タッチ終了を検出
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // タッチ終了
                    if (minusHolding) {
                        minusHolding = false;
                    }
                }
                // Returning false keeps the button's normal press, click and long-click handling
                // working.
                return false;
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepUp();
                if (listener != null) {
                    listener.onValueSelected(self);
                }
            }
        });

        plusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                plusHolding = true;
                handler.post(new HoldRunnable());
                return true;
            }
        });

        // タッチ終了を検出
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // タッチ終了
                    if (plusHolding) {
                        plusHolding = false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The gray tint comes from the DTXGray colour resource; enableButton removes it.
     */
    private void disableButton(ImageButton button, ImageView buttonImg) {

        button.setEnabled(false);
        buttonImg.setColorFilter(ContextCompat.getColor(buttonImg.getContext(), R.color.DTXGray));

    }

    /**
     * An index outside a list leaves that icon unchanged. A null view or list stops the loop, so
     * entries after it are not updated. Example: min 1, value 3 gives index 2.
     */
    private void updateIcons() {
        for (int i = 0; i < iconViews.size(); i++) {
            if (iconViews.get(i) == null) break;
            if (iconResources.get(i) == null) break;

            int index = value - offset;
            if (0 <= index && index <= iconResources.get(i).size() - 1) {
                // rootView provides the context, so init must run before an icon index can fall in
                // range.
                Drawable drawable = ContextCompat.getDrawable(rootView.getContext(), iconResources.get(i).get(index));
                iconViews.get(i).setImageDrawable(drawable);
            }
        }
    }

    private void updateLabels() {
        for (int i = 0; i < valueViews.size(); i++) {
            if (valueViews.get(i) == null) break;
            if (valueLabels.get(i) == null) break;

            int index = value - offset;
            if (0 <= index && index <= valueLabels.get(i).size() - 1) {
                valueViews.get(i).setText(String.valueOf(valueLabels.get(i).get(index)));
            }
        }
    }

    private void enableButton(ImageButton button, ImageView buttonImg) {
        button.setEnabled(true);
        // A null filter removes the gray tint applied by disableButton.
        buttonImg.setColorFilter(null);

    }

    // -----------------------------------------------------------------------------
    public int getValue() {
        return value;
    }

    // ----------------------------------------------------------------------------
    public void clearListener() {
        listener = null;
    }

    // -----------------------------------------------------------------------------
    public void init(int minVal, int val, int maxVal, View root) {
        // val is stored as given, without clamping; only setValue limits a value to the range.
        minValue = minVal;
        value = val;
        maxValue = maxVal;

        // Labels and icons are indexed from the minimum, so value minValue uses entry 0.
        offset = minValue + 0;

        minusButton = (ImageButton) root.findViewById(R.id.minusButton);
        plusButton = (ImageButton) root.findViewById(R.id.plusButton);
        minusButtonImg = (ImageView) root.findViewById(R.id.minusButtonImg);
        plusButtonImg = (ImageView) root.findViewById(R.id.plusButtonImg);

        rootView = root;

        bindListeners();
        updateButtonStates();
    }

    // ----------------------------------------------------------------------------
    public void addIconView(ImageView view, List<Integer> resource) {
        iconViews.add(view);
        iconResources.add(resource);
        updateIcons();
    }

    // ----------------------------------------------------------------------------
    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    // ----------------------------------------------------------------------------
    public void setValue(int val) {
        // 範囲制限
        if (val < minValue) val = minValue;
        // Example: with range 0..10, setValue(12) stores 10 and setValue(-3) stores 0.
        if (val > maxValue) val = maxValue;

        // Refreshes the buttons and views but does not call the listener.
        value = val;
        updateButtonStates();
        updateIcons();
        updateLabels();
    }

    // ----------------------------------------------------------------------------
    public void addValueView(TextView view, List<String> labels) {
        valueViews.add(view);
        valueLabels.add(labels);
        updateLabels();
    }

    // Names the screens call for the members above.
    public void setGraph(ImageView view, List<Integer> resource) {
        // setGraph, setValueView, register, unregister, getSelectedIndex and setVelocityCurve each
        // pass straight through to the member above. getSelectedIndex returns the value itself,
        // not value-min.
        addIconView(view, resource);
    }

    public void setValueView(TextView view, List<String> labels) {
        addValueView(view, labels);
    }

    public void register(OnValueSelectedListener listener) {
        setListener(listener);
    }

    public void unregister() {
        clearListener();
    }

    public int getSelectedIndex() {
        return getValue();
    }

    public void setVelocityCurve(int val) {
        setValue(val);
    }
}
