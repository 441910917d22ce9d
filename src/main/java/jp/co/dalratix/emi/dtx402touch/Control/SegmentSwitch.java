/*
 * Drives a two-option radio group whose labels are separate TextViews: the checked side's label is
 * black and the other is white. bind() looks up the views, sizes and fills the labels, installs
 * the listeners and checks the left option, so it must run before any other call. Every check
 * change, whether from a touch or from setSelectedIndex(), recolors the labels through the
 * checked-change listener. Only a finger lifted on a button notifies the OnValueSelectedListener,
 * so a selection made in code stays silent.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.dalratix.emi.dtx402touch.R;

public class SegmentSwitch {
    /**
     * Anonymous listeners pass this field to the value listener, because inside them "this" would
     * be the listener object.
     */
    private SegmentSwitch self = this;
    private RadioGroup group = null;
    private RadioButton leftButton = null;
    private RadioButton rightButton = null;
    private TextView leftText = null;
    private TextView rightText = null;
    private OnValueSelectedListener listener = null;

    private void selectRight()
    {
        leftText.setTextColor(Color.WHITE);
        rightText.setTextColor(Color.BLACK);
        group.check(R.id.segment_right);
    }

    private void selectLeft()
    {
        rightText.setTextColor(Color.WHITE);
        leftText.setTextColor(Color.BLACK);
        group.check(R.id.segment_left);
    }

    private void setupListeners()
    {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Matches the checked button to a side by object identity. Any other id leaves the
                // label colors unchanged.
                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                if (btn == leftButton) {
                    selectLeft();
                } else if (btn == rightButton) {
                    selectRight();
                }
            }
        });

        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting only on ACTION_UP fires the listener once per tap, not for the down or
                // move events.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    selectLeft();
                    if (listener != null)
                    {
                        listener.onValueSelected(self);
                    }
                }
                // Returning false leaves the event unconsumed, so the RadioButton's own touch
                // handling still runs.
                return false;
            }
        });

        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    selectRight();
                    if (listener != null)
                    {
                        listener.onValueSelected(self);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns 0 for left and 1 for right. It returns 9999 when neither button is checked.
     */
    public int getSelectedIndex()
    {
        if (leftButton.isChecked()) return 0;
        if (rightButton.isChecked()) return 1;
        return 9999;
    }

    public void clearListener()
    {
        listener = null;
    }

    public void bind(View view, String leftLabel, String rightLabel)
    {
        group = (RadioGroup) view.findViewById(R.id.segment_radiogroup);
        leftButton = (RadioButton) view.findViewById(R.id.segment_left);
        rightButton = (RadioButton) view.findViewById(R.id.segment_right);
        leftText = (TextView) view.findViewById(R.id.segment_leftText);
        rightText = (TextView) view.findViewById(R.id.segment_rightText);

        // getDimension already returns density-scaled pixels, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.dtx_small_L_text_size));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.dtx_small_L_text_size));

        leftText.setText(leftLabel);
        rightText.setText(rightLabel);
        // Listeners are installed before the initial check, so that check's change callback can
        // color the labels.
        setupListeners();
        group.check(R.id.segment_left);
    }

    public void setListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only 0 and 1 have an effect; any other value leaves the selection as it is. The labels
     * recolor through the change listener, but the value listener is not called.
     */
    public void setSelectedIndex(int idx)
    {
        if (idx == 0)
        {
            group.check(R.id.segment_left);
        }
        else if (idx == 1)
        {
            group.check(R.id.segment_right);
        }
    }

    // Names the screens call for the members above.
    public void setup(View view, String leftLabel, String rightLabel)
    {
        bind(view, leftLabel, rightLabel);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener)
    {
        setListener(listener);
    }

    public void removeListener()
    {
        clearListener();
    }
}
