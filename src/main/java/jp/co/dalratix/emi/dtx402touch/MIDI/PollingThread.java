/*
 * Runs a background loop that calls its listener's onTick every 300 ms until stopped, passing
 * itself so one listener can serve several pollers.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

class PollingThread extends Thread {
    private boolean running = true;
    private PollingThread tickSource = this;
    private TickListener listener = null;

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(TickListener tickListener) {
        this.listener = tickListener;
    }

    public void startPolling() {
        // Runs this object's run on a new wrapper thread instead of calling start on itself.
        new Thread(this).start();
    }

    public void stopPolling() {
        this.running = false;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        TickListener tickListener;
        while (this.running) {
            try {
                sleep(300);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop continues and still checks running.
                e.printStackTrace();
            }
            // Checked again after the sleep so a poller stopped or cleared during it does not
            // fire.
            if (this.running && (tickListener = this.listener) != null) {
                tickListener.onTick(this.tickSource);
            }
        }
    }
}
