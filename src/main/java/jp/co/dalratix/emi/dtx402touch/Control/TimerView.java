/*
 * Shows a timer as "mm min ss sec" text together with a progress bar counted in hundredths of a
 * second. initWithType() reads a timer index from SessionState, using the FastBlast index when
 * that gate type is active. It maps the index to seconds through one of two tables and hands the
 * result to setup(). setup() hides the view when the seconds are zero or less. Later
 * updateProgress() calls move the bar every time but rewrite the text only when the whole-second
 * value changes. setup() must run before the other methods, since they use the views it stores.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TimerView {

    public boolean isShown()
    {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Selects which of the two seconds tables getSecondsFor() uses.
     */
    public enum TimerType
    {
        TimerType1,
        TimerType2
    }

    private TextView timerText;
    private ProgressBar progressBar;
    private View view;
    /**
     * Holds the whole seconds last shown, so that repeated calls within the same second skip the
     * text update.
     */
    private int lastSeconds;

    public void setup(View v, int seconds)
    {
        timerText = (TextView)v.findViewById(R.id.timer_progress_text);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        view = v;

        // An index outside 1–9 yields 0 seconds from getSecondsFor(), which lands here, so the
        // timer is disabled and hidden.
        if (seconds <= 0) {
            v.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        }
        else {
            // The bar's maximum is the seconds times 100, so progress tracks hundredths: 90 s
            // gives a max of 9000, filled at the start.
            int s100 = seconds * 100;

            progressBar.setMax(s100);
            progressBar.setProgress(s100);
            // Since seconds is positive here, it differs from 0, so the setSeconds() call below
            // always writes the text.
            lastSeconds = 0;
            setSeconds(seconds);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void initWithType(View v, TimerType type)
    {
        int secs;
        if (SessionState.getInstance().getGateType() == SessionState.GateType.FastBlast)
        {
            secs = getSecondsFor(SessionState.getInstance().getFastBlastTimerIndex(), type);
        }
        else
        {
            secs = getSecondsFor(SessionState.getInstance().getTimerIndex(), type);
        }

        this.setup(v, secs);
    }

    public void updateProgress(double seconds)
    {
        // Tests the bar's own visibility; setup() changes the root view's visibility, not the
        // bar's.
        if (progressBar.getVisibility() == View.INVISIBLE)
        {
            return;
        }

        boolean updateText = true;
        // Truncates, so 59.99 gives 59. The text changes once per whole second, while the bar
        // below uses the fraction.
        int iSeconds = (int)seconds;
        if (iSeconds == lastSeconds) {
            updateText = false;
        }
        if (updateText) {
            int min = 0;
            int sec = 0;
            // For example, 125 gives 2 min 5 sec, and zero or negative input shows 00 and 00.
            if (iSeconds > 0) {
                min = iSeconds / 60;
                sec = iSeconds % 60;
            } else {
                min = 0;
                sec = 0;
            }
            String timerMsg = String.format("%02d  %s  %02d  %s", min, DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min), sec, DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_sec));
            timerText.setText(timerMsg);
        }
        // For example, 12.34 seconds sets progress to 1234 of the max set in setup().
        progressBar.setProgress((int)(seconds * 100.0));
        lastSeconds = iSeconds;
    }

    /**
     * An int argument picks this overload over setSeconds(double); both end in updateProgress().
     */
    public void setSeconds(int seconds)
    {
        updateProgress(seconds);
    }

    /**
     * Maps indexes 1–9 to seconds. TimerType1 runs from 30 to 600 and TimerType2 from 10 to 600;
     * the two tables differ in the low steps, such as index 1 giving 30 versus 10.
     */
    public int getSecondsFor(int trainingType, TimerType type)
    {
        if (type == TimerType.TimerType1)
        {
            switch (trainingType) {
                // （第1パターン）
                case 1:
                    return 30;

                case 2:
                    return 60;

                case 3:
                    return 90;

                case 4:
                    return 120;

                case 5:
                    return 150;

                case 6:
                    return 180;

                case 7:
                    return 300;

                case 8:
                    return 480;

                case 9:
                    return 600;
            }
        }
        else
        {
            switch (trainingType) {
                // 第２パターン
                case 1:
                    return 10;

                case 2:
                    return 30;

                case 3:
                    return 60;

                case 4:
                    return 90;

                case 5:
                    return 120;

                case 6:
                    return 180;

                case 7:
                    return 300;

                case 8:
                    return 480;

                case 9:
                    return 600;
            }
        }
        // Any index outside 1–9 falls through to 0, which setup() treats as "no timer".
        return 0;
    }

    // Names the screens call for the members above.
    public void attach(View v, TimerType type)
    {
        initWithType(v, type);
    }

    public void setUp(View v, TimerType type)
    {
        initWithType(v, type);
    }

    public void setTime(double seconds)
    {
        updateProgress(seconds);
    }

    public void setSeconds(double seconds)
    {
        updateProgress(seconds);
    }
}
