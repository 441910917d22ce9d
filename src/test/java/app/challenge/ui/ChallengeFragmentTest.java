/*
 * Robolectric tests of the main screen's tab at index 2, with RealTabHost shadows. Each test first
 * writes ChallengeScore.bin in the layout the challenge screens use. Then it opens DTXMainActivity
 * through MainScreen.launch and checks score texts, medal and lesson images, the total and
 * certificate visibility. Other tests cover the SysEx sent when a lesson is picked and the
 * activity started once the device answers. The last two open the certificate screen from the
 * tab's intent, check its share intent, and check that a name containing a comma survives the
 * comma-separated file.
 */
package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.challenge.certificate.ChallengeCertificateFragment;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXChallengeModeActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMainActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.MainScreen;
import jp.co.dalratix.emi.dtx402touch.Activity.RealTabHost;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** The CHALLENGE tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChallengeFragmentTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    /** ChallengeScore.bin as the challenge screens write it: cleared lessons, unlocked, lesson scores, scores, name, date. */
    static void writeScores(Context context, int... scores) throws IOException {
        // Field order: 80 cleared-lesson flags with only the first set, 10 unlocked flags all set,
        // 80 lesson scores all 0, the given scores, then name, year, month and day.
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            line.append(i == 0 ? "1," : "0,");
        }
        for (int i = 0; i < 10; i++) {
            line.append("1,");
        }
        for (int i = 0; i < 80; i++) {
            line.append("0,");
        }
        for (int score : scores) {
            line.append(score).append(',');
        }
        // The month field 3 is shown as the fourth month in the certificate tests, so it is stored
        // counting from 0.
        line.append("Taro,2024,3,15,");
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier file.
        try (FileOutputStream out = context.openFileOutput("ChallengeScore.bin", 0)) {
            out.write(line.toString().getBytes());
        }
    }

    private static ActivityController<DTXMainActivity> tab(int... scores) throws IOException {
        idle();
        // The file is written before the tab opens, so the tab reads these scores when it is
        // created.
        writeScores(RuntimeEnvironment.getApplication(), scores);
        return openTab();
    }

    private static ActivityController<DTXMainActivity> openTab() {
        ActivityController<DTXMainActivity> main = MainScreen.launch(true);
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        return main;
    }

    private static int imageOf(View root, int id) {
        // Reads through Robolectric's shadow which resource id the ImageView's drawable was
        // created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabShowsStoredScoresMedalsAndTotal() throws IOException {
        // Scores 75, 92 and 98 give bronze, silver and gold, and the fourth score, 69, gives the
        // clear image.
        ActivityController<DTXMainActivity> host = tab(75, 92, 98, 69, 70, 70, 70, 70, 70, 1);
        View root = host.get().findViewById(android.R.id.content);

        assertEquals("75 / 100", ((TextView) root.findViewById(R.id.scorevalPop1)).getText().toString());
        assertEquals("0 / 100", ((TextView) root.findViewById(R.id.scorevalLatin)).getText().toString());
        assertEquals(R.drawable.challengemedalbronze, imageOf(root, R.id.medalpop1));
        assertEquals(R.drawable.challengemedalsilver, imageOf(root, R.id.medalpop2));
        assertEquals(R.drawable.challengemedalgold, imageOf(root, R.id.medalRock1));
        assertEquals(R.drawable.clear, imageOf(root, R.id.medalRock2));
        // Only the first cleared flag is set, so POP1's first lesson circle is white and its
        // second is gray.
        assertEquals(R.drawable.circlewhite, imageOf(root, R.id.lesson1pop1));
        assertEquals(R.drawable.circlegray, imageOf(root, R.id.lesson2pop1));
        assertEquals("684 / 1000", ((TextView) root.findViewById(R.id.totalScoreVal)).getText().toString());
        // ROCK2 has 69 and LATIN none: no certificate yet
        assertEquals(View.GONE, root.findViewById(R.id.certifaceImage).getVisibility());

        // With every score at least 70 the certificate shows, and the total is the plain sum 75 +
        // 92 + 98 + 7 × 70 = 755.
        writeScores(host.get(), 75, 92, 98, 70, 70, 70, 70, 70, 70, 70);
        // Pausing and resuming makes the tab read the rewritten file again.
        host.pause().resume();
        idle();

        assertEquals(View.VISIBLE, root.findViewById(R.id.certifaceImage).getVisibility());
        assertEquals("755 / 1000", ((TextView) root.findViewById(R.id.totalScoreVal)).getText().toString());
    }

    @Test
    public void pickingALessonSetsTheDeviceUpAndOpensTheChallenge() throws IOException {
        ActivityController<DTXMainActivity> host = tab(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        View rock1 = host.get().findViewById(R.id.challenge3Image);
        assertTrue(rock1.isEnabled());
        // Counts the messages received before the click, so only the ones the click sends are
        // compared.
        int from = Dtx402.received().size();

        rock1.performClick();
        idle();

        List<String> sent = received(from);
        // The click sends four parameter changes in this order: training type, song, the song's
        // part choice, and a second training type value.
        assertEquals("F0 43 10 7F 1D 01 32 00 09 03 F7", sent.get(0));      // training type: Song Part Gate
        assertEquals("F0 43 10 7F 1D 01 6E 00 02 00 02 F7", sent.get(1));   // song: ROCK1
        assertEquals("F0 43 10 7F 1D 01 35 02 00 00 F7", sent.get(2));      // song part choice of ROCK1
        assertEquals("F0 43 10 7F 1D 01 32 00 00 00 F7", sent.get(3));
        assertEquals(SessionState.GateType.SongPartGate, SessionState.getInstance().getGateType());
        // the device answers with the lesson it is on: the challenge opens on it
        assertEquals(null, shadowOf(host.get()).getNextStartedActivity());

        // The device reports lesson value 1, which the tab maps to Lesson2 and score 2 before
        // starting the challenge activity.
        Dtx402.sendParameter(0x35, 0x02, 0x00, 0x01);
        idle();

        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(DTXChallengeModeActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("certificate"));
        assertEquals(2, SessionState.getInstance().getScore());
        assertEquals(SessionState.LessonStage.Lesson2, SessionState.getInstance().getLesson());
    }

    @Test
    public void certificateOpensFromTheTabAndIsShared() throws IOException {
        // 9 × 80 + 99 = 819, the total the certificate shows.
        ActivityController<DTXMainActivity> host = tab(80, 80, 80, 80, 80, 80, 80, 80, 80, 99);
        host.get().findViewById(R.id.certifaceImage).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("certificate", false));

        DTXChallengeModeActivity challenge = Robolectric.buildActivity(DTXChallengeModeActivity.class, started).setup().get();
        idle();

        assertTrue(challenge.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChallengeCertificateFragment);
        assertEquals("99", ((TextView) challenge.findViewById(R.id.latinScore)).getText().toString());
        assertEquals("Total Score  819", ((TextView) challenge.findViewById(R.id.totalScore)).getText().toString());
        assertEquals("Taro", ((TextView) challenge.findViewById(R.id.userNameTxt)).getText().toString());
        // The completion text comes from the name and date fields of the file written above.
        assertEquals("Completed April 15, 2024", ((TextView) challenge.findViewById(R.id.compdateTxt)).getText().toString());

        // Sharing sends the captured certificate picture as a content URI from the app's file
        // provider.
        challenge.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(challenge).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://jp.co.dalratix.emi.dtx402touch.fileprovider/certificate/capture.jpg", picture.toString());
    }

    @Test
    public void aNameWithACommaIsStoredAndReadBack() throws IOException {
        ActivityController<DTXMainActivity> host = tab(80, 80, 80, 80, 80, 80, 80, 80, 80, 99);
        host.get().findViewById(R.id.certifaceImage).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        DTXChallengeModeActivity challenge = Robolectric.buildActivity(DTXChallengeModeActivity.class, started).setup().get();
        idle();
        EditText name = challenge.findViewById(R.id.userNameEdit);
        // The file is comma-separated, so a comma in the name is the case that could shift every
        // later field.
        name.setText("Yamada, Taro");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // Clearing the session's name forces the rebuilt screen to read the name back from the
        // file.
        SessionState.getInstance().setUsername("");
        challenge = Robolectric.buildActivity(DTXChallengeModeActivity.class, started).setup().get();
        idle();
        assertEquals("Yamada, Taro", ((TextView) challenge.findViewById(R.id.userNameTxt)).getText().toString());
        assertEquals("Completed April 15, 2024", ((TextView) challenge.findViewById(R.id.compdateTxt)).getText().toString());
        host.pause().stop().destroy();
        host = openTab();
        // The tab, reopened, still sums to 819, so the comma in the name moved no score field.
        assertEquals("819 / 1000", ((TextView) host.get().findViewById(R.id.totalScoreVal)).getText().toString());
    }
}
