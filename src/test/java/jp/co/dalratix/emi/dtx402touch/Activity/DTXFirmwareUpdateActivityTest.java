package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.firmware.fragment.AlmostCompleteFragment;
import app.firmware.fragment.AvailableFragment;
import app.firmware.fragment.FalseFragment;
import app.firmware.fragment.ModelPollFragment;
import app.firmware.fragment.UpdateSuccessFragment;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402FirmwareUpdate;
import standin.Dtx402Rule;

/** The firmware update against the DTX402 stand-in: model check, update, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class DTXFirmwareUpdateActivityTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    /**
     * Kept so teardown can pause, stop and destroy the activity, which the activity field alone
     * cannot do.
     */
    private ActivityController<DTXFirmwareUpdateActivity> controller;
    private DTXFirmwareUpdateActivity activity;

    /** The device reports an old firmware; the screen opens as the main screen opens it. */
    @Before
    public void openForAnOldFirmware() {
        SessionState.getInstance().setPaused(false);
        SessionState.getInstance().setFirmwareUpdateShown(false);
        idle();
        Dtx402.unplug();
        Dtx402.setFirmwareVersion("105");
        Dtx402.plugIn();
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXFirmwareUpdateActivity.class);
        intent.putExtra("key_name", "OK");
        controller = Robolectric.buildActivity(DTXFirmwareUpdateActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Closes the screen as Android does after finish(), which stops a model poll still running. */
    @After
    public void closeAndResetTheModel() {
        controller.pause().stop().destroy();
        // The model name is set through a static call, so without this reset a test that changes
        // it would carry over into the next one.
        Dtx402FirmwareUpdate.setModelName("DTX-LL2");
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits (the model query goes out every 3 s on a timer) until the screen shows. */
    private Fragment waitFor(Class<? extends Fragment> screen) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about 10 s of real time. The loop stops early once the
        // screen shows, and it returns whatever is shown so the caller's instanceof check fails on
        // timeout.
        for (int i = 0; i < 100 && !screen.isInstance(shown()); i++) {
            Thread.sleep(100);
            idle();
        }
        return shown();
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void nextChecksTheModelAndUpdatesUntilTheDeviceIsBack() throws InterruptedException {
        assertTrue(shown() instanceof AvailableFragment);
        assertTrue(SessionState.getInstance().isFirmwareUpdateShown());
        int from = Dtx402.received().size();

        click(R.id.updateStartBtn);
        assertTrue(shown() instanceof ModelPollFragment);
        assertTrue(SessionState.getInstance().isPaused());

        assertTrue(waitFor(AlmostCompleteFragment.class) instanceof AlmostCompleteFragment);
        List<String> sent = received(from);
        assertEquals("F0 43 30 7F 1D 00 42 F7", sent.get(0));
        // the poll repeats the model query until a reply arrives; then update mode goes on
        int modeOn = sent.indexOf("F0 43 30 7F 1D 00 40 F7");
        // modeOn > 0 requires at least one query before update mode, and every message before it
        // must be that same query.
        assertTrue(modeOn > 0 && sent.subList(0, modeOn).stream().allMatch("F0 43 30 7F 1D 00 42 F7"::equals));
        assertEquals("F0 43 30 7F 1D 00 41 F7", sent.get(sent.size() - 1));
        assertEquals(4, Dtx402FirmwareUpdate.blocksWritten());   // 1024 bytes of the image asset, 256 a block
        assertFalse(SessionState.getInstance().isPaused());
        // Ready is false right after the write and becomes true again only after the reconnect
        // below.
        assertFalse(SessionState.getInstance().isReady());

        // the device restarts and comes back with the new firmware
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertTrue(shown() instanceof UpdateSuccessFragment);
        assertTrue(SessionState.getInstance().isReady());

        click(R.id.updateCloseBtn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherModelFailsAndRetryChecksAgain() throws InterruptedException {
        Dtx402FirmwareUpdate.setModelName("DTX-XX9");
        int from = Dtx402.received().size();

        click(R.id.updateStartBtn);
        // With another model name, the poll ends on the failure screen with paused cleared, and
        // update mode is never switched on.
        assertTrue(waitFor(FalseFragment.class) instanceof FalseFragment);
        assertFalse(SessionState.getInstance().isPaused());
        assertFalse(received(from).contains("F0 43 30 7F 1D 00 40 F7"));

        click(R.id.updateRetryBtn);
        assertTrue(shown() instanceof ModelPollFragment);
        // Retry starts a new poll, so paused is set again.
        assertTrue(SessionState.getInstance().isPaused());
    }

    @Test
    public void cancelLeavesUpdateModeAndCloses() {
        click(R.id.updateStartBtn);
        click(R.id.updateCancel);

        assertFalse(SessionState.getInstance().isPaused());
        assertTrue(activity.isFinishing());
    }
}
