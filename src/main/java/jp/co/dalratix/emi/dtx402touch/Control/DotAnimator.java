/*
 * Moves a highlight across three image views on a repeating timer. init() looks up the views and
 * stores the interval and activity. start() schedules a TimerTask that posts advance() to the UI
 * thread, and stop() cancels the task and the timer so that start() can run again. init() must
 * come before start(), because each tick uses the stored activity and the dots array.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.dalratix.emi.dtx402touch.R;

public class DotAnimator {
    private ImageView[] dots;
    private int dotCount = 3;
    private int currentDot = 0;
    /**
     * Starts at 3, one past the last index, so the first advance() marks no dot as medium.
     */
    private int previousDot = 3;
    private int interval;
    private TimerTask task;
    private Timer timer;
    private Activity activity;

    public DotAnimator()
    {

    }

    public void init(View view, Activity act, int animationInterval)
    {
        dots = new ImageView[dotCount];
        dots[0] = (ImageView)view.findViewById(R.id.animationImage1);
        dots[1] = (ImageView)view.findViewById(R.id.animationImage2);
        dots[2] = (ImageView)view.findViewById(R.id.animationImage3);
        interval = animationInterval;
        currentDot = 0;
        activity = act;
    }

    public void advance()
    {
        // Wraps 2 back to 0. From a fresh init, the first call makes dot 1 large and dots 0 and 2
        // small. The second makes dot 2 large, dot 1 medium and dot 0 small.
        currentDot += 1;
        if(currentDot>=dotCount){
            currentDot = 0;
        }

        for(int i = 0; i<dotCount; i++) {
            if (i == currentDot) {
                dots[i].setImageResource(R.drawable.dtx_workoutdotl);
            } else if (i == previousDot) {
                dots[i].setImageResource(R.drawable.dtx_workoutdotm);
            } else {
                dots[i].setImageResource(R.drawable.dtx_workoutdots);
            }
        }

        previousDot = currentDot;
    }

    public void stop()
    {
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public void start()
    {
        // While a task exists, further start() calls do nothing, so a second timer is never
        // created. stop() nulls the task, which allows a restart.
        if (task != null)
        {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs the task on its own background thread, and views may only be
                // changed on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        advance();
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, interval, interval);
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            super.finalize();
        }
        finally
        {
            stop();
            stop();
        }
    }

    // Names the screens call for init() and start().
    public void setup(View view, Activity act, int animationInterval)
    {
        init(view, act, animationInterval);
    }

    public void reset()
    {
        // Only calls start(): the dot positions are not restored, and while the animation is
        // running this does nothing.
        start();
    }
}
