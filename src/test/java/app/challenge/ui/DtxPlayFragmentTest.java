/*
 * Drives the main screen's first tab under Robolectric and checks both directions of its link with
 * the device. Taps and carousel scrolls must add exact hex messages to Dtx402's received log, and
 * parameters pushed with Dtx402.sendParameter must change the views and the SessionState
 * singleton. Each test notes the log size first and compares only received(from), so messages sent
 * during launch are ignored. settle must run after any scroll or device message so that posted
 * work and scroll animations finish before the asserts; the training tab's test reuses it and
 * centreItem.
 */
package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXKitEditActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMainActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMetronomeSettingsActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.MainScreen;
import jp.co.dalratix.emi.dtx402touch.Activity.RealTabHost;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** The PLAY tab: kit carousel, click, drum mute, song play, tempo and song select from the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DtxPlayFragmentTest {

    // JUnit requires a @Rule field to be public and non-static; the rule's static idle and
    // received helpers are imported above and used throughout.
    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private DTXMainActivity activity;
    private RecyclerView carousel;

    @Before
    public void start() {
        // Score, mute and play flags are reset before launch so that the mute and play asserts
        // start from false and cannot pass on values an earlier test left in the singleton.
        SessionState.getInstance().setScore(0);
        SessionState.getInstance().setMuted(false);
        SessionState.getInstance().setPlaying(false);
        activity = MainScreen.launch(true).get();
        // The carousel is looked up through the launched activity, since findViewById only finds
        // views of a layout that has been inflated.
        carousel = activity.findViewById(R.id.carousel_horizontal);
    }

    // Advances the main looper's clock by three seconds and runs every message due in that span;
    // this is what completes smoothScrollToPosition and any delayed handlers before a test
    // asserts.
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    // Finds the attached child whose layout position equals the layout manager's centre position;
    // only attached children are searched, so the carousel must have settled with its centre item
    // on screen, or the AssertionError fails the test.
    static View centreItem(RecyclerView carousel) {
        int centre = ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildLayoutPosition(carousel.getChildAt(i)) == centre) {
                return carousel.getChildAt(i);
            }
        }
        throw new AssertionError("no centre item");
    }

    @Test
    public void centreKitIsSelectedAndATapOnItOpensKitEdit() {
        // Log index before the scroll; received(from) returns only the messages that came after
        // it.
        int from = Dtx402.received().size();
        carousel.smoothScrollToPosition(3);
        settle();

        assertEquals(3, ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition());
        // A scroll to position 3 sends a single message for the whole scroll, not one per item
        // passed, and its last two data bytes are 00 03; the centre position is also kept in
        // SessionState.
        assertEquals(Collections.singletonList("F0 43 10 7F 1D 01 6E 00 02 00 03 F7"), received(from));
        assertEquals(3, SessionState.getInstance().getSavedCenterPosition());

        from = Dtx402.received().size();
        carousel.smoothScrollToPosition(0);   // back to the kit the tab started on
        settle();
        // Scrolling back sends the same message ending 00 00 for position 0.
        assertEquals(Collections.singletonList("F0 43 10 7F 1D 01 6E 00 02 00 00 F7"), received(from));

        // getNextStartedActivity takes the intent from Robolectric's record of started activities
        // without launching the activity.
        centreItem(carousel).performClick();
        assertEquals(DTXKitEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsSendClickDrumMuteAndSongPlay() {
        int from = Dtx402.received().size();
        // The four taps give the four expected messages in the same order; the second click tap
        // toggles click back off, so the first and last messages differ only in their final byte,
        // 01 then 00, while drum mute and song play each switch on once.
        activity.findViewById(R.id.clickBtn).performClick();
        activity.findViewById(R.id.button_dram).performClick();
        activity.findViewById(R.id.button_song).performClick();
        activity.findViewById(R.id.clickBtn).performClick();

        assertEquals(java.util.Arrays.asList("F0 43 10 7F 1D 01 65 00 02 01 F7", "F0 43 10 7F 1D 01 78 00 10 01 F7",
                "F0 43 10 7F 1D 01 65 00 03 01 F7", "F0 43 10 7F 1D 01 65 00 02 00 F7"), received(from));
        // The mute and play flags and the song button's stop image are checked with no settle, so
        // these updates happen within the taps themselves.
        assertTrue(SessionState.getInstance().isMuted());
        assertTrue(SessionState.getInstance().isPlaying());
        assertEquals(R.drawable.dtx_songbutton_stop, resId(R.id.button_song));

        // Each getNextStartedActivity call removes the intent it returns, so the second check sees
        // only the metronome settings start.
        activity.findViewById(R.id.button_editkit).performClick();
        assertEquals(DTXKitEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.go_metrosettings_button).performClick();
        assertEquals(DTXMetronomeSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceChangesShowOnTheTab() {
        int from = Dtx402.received().size();
        Dtx402.sendParameter(0x6E, 0x00, 0x08, 0x01, 0x00);   // tempo 128
        Dtx402.sendParameter(0x6E, 0x00, 0x02, 0x00, 0x05);   // song (kit) 5
        Dtx402.sendParameter(0x78, 0x00, 0x10, 0x01);         // drum mute on
        Dtx402.sendParameter(0x65, 0x00, 0x02, 0x01);         // click on
        Dtx402.sendParameter(0x65, 0x00, 0x03, 0x01);         // song playing
        // Both idle and settle run before the asserts: the tab must have taken in all five device
        // messages and finished scrolling the carousel to position 5.
        idle();
        settle();

        assertEquals("128", ((TextView) activity.findViewById(R.id.mainActivity_tempo_val)).getText().toString());
        // The kit value 00 05 centres position 5, the same two-byte form the first test saw going
        // the other way.
        assertEquals(5, ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition());
        assertTrue(SessionState.getInstance().isMuted());
        assertTrue(SessionState.getInstance().isPlaying());
        assertEquals(R.drawable.dtx_clickbutton_on, resId(R.id.clickBtn));
        // the kit the device selected is not sent back to it
        assertFalse(received(from).contains("F0 43 10 7F 1D 01 6E 00 02 00 05 F7"));
    }

    // Reads the resource id an ImageView's current drawable was created from, via Robolectric's
    // drawable shadow, so image state can be compared with R.drawable ids; the view must be an
    // ImageView whose drawable came from a resource.
    private int resId(int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }
}
