/*
 * Timer task that keeps a reference to one fragment and calls its pollModelName on each run, on
 * the Timer's thread.
 */
package app.firmware.fragment;

import java.util.TimerTask;

class PollTask extends TimerTask {
    private final ModelPollFragment fragment;

    PollTask(ModelPollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pollModelName();
    }
}
