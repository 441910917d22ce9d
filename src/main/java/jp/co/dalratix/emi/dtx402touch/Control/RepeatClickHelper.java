/*
 * Makes a view repeat its click while it is held. A long press sets a shared holding flag and
 * posts a runnable that calls performClick every interval ms. A touch-up or cancel clears the flag
 * and ends the loop. Each attach call creates its own handler, flag and runnable and replaces that
 * view's long-click and touch listeners. All the single-argument variants use the 100 ms default.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * RepeatClickHelper
 */
public class RepeatClickHelper {
    public static void attach(int rate, View button) {
        final int interval = rate;
        // Handler() binds to the calling thread's looper, so attach must run on a thread that has
        // one, normally the UI thread.
        final Handler handler = new Handler();
        final HoldState state = new HoldState(false);
        final View target = button;
        final Runnable holdRunnable = new Runnable() {
            @Override
            public void run() {
                // Checking the flag first lets a post already queued after release do nothing,
                // which ends the chain.
                if (!state.holding) {
                    return;
                }
                target.performClick();
                handler.postDelayed(this, interval);
            }
        };

        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                state.holding = true;
                handler.post(holdRunnable);
                // Returning true consumes the long click, so the normal click is not also fired
                // when the press ends.
                return true;
            }
        });

        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // タッチ終了
                    if (state.holding) {
                        state.holding = false;
                    }
                }
                // Returning false leaves the view's own press, click and long-click detection
                // running.
                return false;
            }
        });
    }

    /**
     * Repeats every 100 ms.
     */
    public static void attach(View button) {
        attach(100, button);
    }

    private static class HoldState {
        public boolean holding;

        public HoldState(boolean holding) {
            this.holding = holding;
        }
    }

    // Names the screens call for attach(View).
    public static void attachRepeat(View button) {
        attach(button);
    }

    public static void setRepeatClick(View button) {
        attach(button);
    }

    public static void setRepeatable(View button) {
        attach(button);
    }

    public static void enableRepeat(View button) {
        attach(button);
    }
}
