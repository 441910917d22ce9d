/*
 * Shows the outcome of a drum training run: each instrument's percentage as an animated gauge and
 * a number, a total percentage with a rank title, and OK and Retry buttons that send sub-mode
 * messages to the connected device. The figures arrive as a chain of broadcasts handled by
 * ScoreReceiver. Each instrument reply is decoded into count fields, and its handler sends the
 * request that brings the next reply. The pad reply turns the counts into percentages and asks for
 * the total, and the total reply calls updateScoreDisplay. The receiver is registered in onResume
 * and removed in onPause. Training-type and sub-mode broadcasts move to other fragments through
 * the parent fragment manager.
 */
package app.training;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.math.BigDecimal;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.data.catalog.TempoSysex;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Holds the whole score state in plain int and boolean fields. The receiver writes them and
 * updateScoreDisplay reads them. A receiver registered without a handler runs on the main thread,
 * so both sides run there.
 */
public class TrainingScoreFragment extends Fragment {

    private android.widget.ImageButton okButton = null;
    private android.widget.ImageButton retButton = null;
    /**
     * Read once in onCreateView to choose which gauge groups are visible; every other gate-type
     * decision reads SessionState again at the time it is needed.
     */
    private SessionState.GateType gateType = null;

    // Texts
    private android.widget.TextView titleText = null;
    /**
     * The total percentage; updateScoreDisplay writes it 2500 ms after the gauges start moving.
     */
    private android.widget.TextView totalRatioText = null;
    private android.widget.TextView hihatRatioText = null;
    private android.widget.TextView snareRatioText = null;
    private android.widget.TextView kickRatioText = null;
    private android.widget.TextView tomRatioText = null;
    private android.widget.TextView rideRatioText = null;
    private android.widget.TextView crashRatioText = null;
    private android.widget.TextView cymbalRatioText = null;

    // Gauges
    private ProgressBar hihatBar = null;
    private ProgressBar snareBar = null;
    private ProgressBar kickBar = null;
    private ProgressBar tomBar = null;
    private ProgressBar cymbalBar = null;
    private ProgressBar rideBar = null;
    private ProgressBar crashBar = null;

    /**
     * Per-instrument percentages start at 1, the value updateScoreDisplay prints as "-", so the
     * first display built in onCreateView shows dashes until real replies arrive.
     */
    private int hihatScore = 1;
    private int snareScore = 1;
    private int kickScore = 1;
    private int tom1Score = 1;
    private int tom2Score = 1;
    private int tom3Score = 1;
    private int rideScore = 1;
    private int padScore = 1;
    private int crashScore = 1;
    /**
     * Filled from the total-score reply; starting at 0 means the first display prints "0" and
     * picks title index 0.
     */
    private int totalScore = 0;
    /**
     * Rounded average of the active toms from computeTomRatio; 1 means no tom was played.
     */
    private int tomRatio = 1;
    /**
     * Rounded average of crash and pad from computeCrashRatio, with 1 meaning neither was played.
     */
    private int crashRatio = 1;
    /**
     * Rounded average of ride, crash and pad from computeCymbalRatio, with 1 meaning none was
     * played.
     */
    private int cymbalRatio = 1;
    /**
     * Hi-hat and snare counts are added to (+=) on every reply of that instrument, so they sum
     * several replies; the other instruments' level fields are overwritten by each reply.
     */
    private int hihatCountA = 0;
    private int snareCountA = 0;
    /**
     * Each plain *Level field holds the first decoded value (bytes 11–14) of that instrument's
     * latest reply. It sets the instrument's active flag when above zero and is the denominator
     * passed to updateDeviceScore.
     */
    private int kickLevel = 0;
    private int tom1Level = 0;
    private int tom2Level = 0;
    private int tom3Level = 0;
    private int rideLevel = 0;
    private int padLevel = 0;
    private int crashLevel = 0;
    private int hihatCountB = 0;
    private int snareCountB = 0;
    /**
     * The A to E suffixes hold the next five decoded values of the same reply, from bytes 15–18,
     * 19–22, 23–26, 27–30 and 31–34 in that order.
     */
    private int kickLevelA = 0;
    private int tom1LevelA = 0;
    private int tom2LevelA = 0;
    private int tom3LevelA = 0;
    private int rideLevelA = 0;
    private int padLevelA = 0;
    private int crashLevelA = 0;
    /**
     * For hi-hat and snare, letters A to F cover bytes 11–14 through 31–34, one letter earlier
     * than the toms. So CountB lines up with a tom's LevelA, and CountD lines up with a tom's
     * LevelC.
     */
    private int hihatCountC = 0;
    private int snareCountC = 0;
    private int hihatCountD = 0;
    private int snareCountD = 0;
    private int kickLevelC = 0;
    private int tom1LevelC = 0;
    private int tom2LevelC = 0;
    private int tom3LevelC = 0;
    private int rideLevelC = 0;
    private int padLevelC = 0;
    private int crashLevelC = 0;
    private int hihatCountE = 0;
    private int snareCountE = 0;
    private int hihatCountF = 0;
    private int snareCountF = 0;
    private int tom1LevelE = 0;
    private int tom1LevelB = 0;
    private int tom1LevelD = 0;
    private int tom2LevelE = 0;
    private int tom2LevelB = 0;
    private int tom2LevelD = 0;
    private int tom3LevelE = 0;
    private int tom3LevelB = 0;
    private int tom3LevelD = 0;
    private int rideLevelE = 0;
    private int rideLevelB = 0;
    private int rideLevelD = 0;
    private int padLevelE = 0;
    private int padLevelB = 0;
    private int padLevelD = 0;
    private int crashLevelE = 0;
    private int crashLevelB = 0;
    private int crashLevelD = 0;
    private int kickLevelE = 0;
    private int kickLevelB = 0;
    private int kickLevelD = 0;


    /**
     * Set on each reply of that instrument from whether its first value is above zero. Only the
     * compute*Ratio methods read them. Kick, hi-hat and snare have no flag and so are never
     * averaged.
     */
    private boolean tom1Active = false;
    private boolean tom2Active = false;
    private boolean tom3Active = false;
    private boolean crashActive = false;
    private boolean rideActive = false;
    private boolean padActive = false;

    /**
     * How many replies of that instrument have been handled since the last reset. The count picks
     * the byte 7 value of the next request and stops counting at the final step.
     */
    private int hihatStep = 0;
    private int snareStep = 0;

    /**
     * Gauge animations last animDurationBase / 100 = 10 ms per percent, so a full 100% gauge takes
     * 1000 ms.
     */
    private int animDurationBase = 1000;

    /**
     * Set by the connect broadcast while the session is ready. Read and then cleared by the next
     * sub-mode broadcast, which finishes the activity if its byte 9 is 0.
     */
    private boolean finishPending = false;

    /**
     * A single receiver instance registered under every filter below. onCreateView creates it, and
     * it must exist before onResume registers it.
     */
    private ScoreReceiver scoreReceiver = null;
    /**
     * Each filter matches exactly one action string set in onCreateView. That string is also the
     * extra key the receiver reads the reply bytes from.
     */
    private IntentFilter hihatFilter = null;
    private IntentFilter snareFilter = null;
    private IntentFilter kickFilter = null;
    private IntentFilter tom1Filter = null;
    private IntentFilter tom2Filter = null;
    private IntentFilter tom3Filter = null;
    private IntentFilter rideFilter = null;
    private IntentFilter cymbalFilter = null;
    private IntentFilter crashFilter = null;
    private IntentFilter padFilter = null;
    private IntentFilter totalFilter = null;
    private IntentFilter subModeFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter hihatAfterFilter = null;
    private IntentFilter snareAfterFilter = null;
    private IntentFilter kickAfterFilter = null;
    private IntentFilter tom1AfterFilter = null;
    private IntentFilter tom2AfterFilter = null;
    private IntentFilter tom3AfterFilter = null;
    private IntentFilter cymbalAfterFilter = null;
    private IntentFilter rideAfterFilter = null;
    private IntentFilter crashAfterFilter = null;
    private IntentFilter padAfterFilter = null;
    private IntentFilter trainingTypeFilter = null;


    /**
     * Pops every back-stack entry (a null name with POP_BACK_STACK_INCLUSIVE) and then replaces
     * the container's content. Both the pop and the commit are queued, pop first. Only the
     * training-type handler uses this; showTrainingScreen and showResultScreen leave the back
     * stack as it is.
     */
    private void replaceFragment(Fragment fragment) {

        FragmentManager fm = getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(jp.co.dalratix.emi.dtx402touch.R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Picks the start fragment for the session's gate type. Gate types without a case here, such
     * as SongPartGate or MeasureBreak, keep the TrainingStartFragment2 created as the default.
     * Called from the OK button when the session is not ready, and on a sub-mode broadcast whose
     * byte 9 is 1.
     */
    private void showTrainingScreen() {

        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new TrainingStartFragment2();

        switch (SessionState.getInstance().getGateType()) {

            case RhythmGate:
                fragment = new TrainingStartFragment2();
                break;
            case RhythmGateTriplet:
                fragment = new TrainingStartFragment2();
                break;
            case DynamicGate:
                fragment = new DynamicGateFragment();
                break;
            case SongScoreGate:
                fragment = new SongScoreStartFragment();
                break;
            case ChangeUp:
                fragment = new TrainingChangeUpFragment();
                break;
        }

        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Picks the fragment shown after a result for the current gate type, using
     * TrainingStopFragment3 for any type without a case. Called from Retry when the session is not
     * ready, and on a sub-mode broadcast whose byte 9 is 2.
     */
    private void showResultScreen() {

        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new TrainingStopFragment3();

        switch (SessionState.getInstance().getGateType()) {

            case RhythmGate:
                fragment = new TrainingStopFragment3();
                break;
            case RhythmGateTriplet:
                fragment = new TrainingStopFragment3();
                break;
            case DynamicGate:
                fragment = new DynamicGateFragment2();
                break;
            case SongScoreGate:
                fragment = new TrainingStopFragment2();
                break;
            case ChangeUp:
                fragment = new ChangeUpTrainingFragment();
                break;
        }

        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Averages only the toms whose active flag is set and rounds half up to a whole percent. For
     * example, tom1 80, tom2 inactive and tom3 71 give (80 + 71) / 2 = 75.5, which becomes 76.
     * Needs the tom replies to have set the flags and updateDeviceScore to have set the scores
     * first.
     */
    private void computeTomRatio() {

        if (tom1Active && tom2Active && tom3Active) {

            double s = (tom1Score + tom2Score + tom3Score) / 3.0;
            // The double goes through String.valueOf, so BigDecimal starts from its shortest
            // decimal text. For three toms at 80, 70 and 71 that is "73.66666666666667", which
            // rounds to 74.
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            tomRatio = bd.intValue();

        } else if (!tom1Active && tom2Active && tom3Active) {

            double s = (tom2Score + tom3Score) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            tomRatio = bd.intValue();

        } else if (tom1Active && !tom2Active && tom3Active) {

            double s = (tom1Score + tom3Score) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            tomRatio = bd.intValue();

        } else if (tom1Active && tom2Active && !tom3Active) {

            double s = (tom1Score + tom2Score) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            tomRatio = bd.intValue();

        } else if (tom1Active){

            // A single active tom is used as it is, without rounding.
            tomRatio = tom1Score;

        } else if (tom2Active){

            tomRatio = tom2Score;

        } else if (tom3Active){

            tomRatio = tom3Score;

        } else {

            // Nothing was played

            tomRatio = 1;
        }
    }

    /**
     * Zeros every percentage, the hi-hat and snare counts, the step counters and the active flags,
     * and empties the gauges at once. Needs the gauges from onCreateView. Values become 0 rather
     * than the starting 1, so a display before new replies prints "0" instead of "-". The B, D and
     * E level fields of toms, ride, pad, crash and kick are not touched here; the next reply of
     * each instrument overwrites them.
     */
    private void resetScores() {

        hihatScore = 0;
        snareScore = 0;
        kickScore = 0;
        tom1Score = 0;
        tom2Score = 0;
        tom3Score = 0;
        rideScore = 0;
        padScore = 0;
        crashScore = 0;
        totalScore = 0;
        tomRatio = 0;
        crashRatio = 0;
        cymbalRatio = 0;
        hihatCountA = 0;
        snareCountA = 0;
        kickLevel = 0;
        tom1Level = 0;
        tom2Level = 0;
        tom3Level = 0;
        rideLevel = 0;
        padLevel = 0;
        crashLevel = 0;
        hihatCountB = 0;
        snareCountB = 0;
        kickLevelA = 0;
        tom1LevelA = 0;
        tom2LevelA = 0;
        tom3LevelA = 0;
        rideLevelA = 0;
        padLevelA = 0;
        crashLevelA = 0;
        hihatCountC = 0;
        snareCountC = 0;
        hihatCountD = 0;
        snareCountD = 0;
        kickLevelC = 0;
        tom1LevelC = 0;
        tom2LevelC = 0;
        tom3LevelC = 0;
        rideLevelC = 0;
        padLevelC = 0;
        crashLevelC = 0;
        hihatCountE = 0;
        snareCountE = 0;
        hihatCountF = 0;
        snareCountF = 0;

        tom1Active = false;
        tom2Active = false;
        tom3Active = false;
        crashActive = false;
        rideActive = false;
        padActive = false;

        // Zeroing the step counters makes the next hi-hat and snare replies walk their request
        // sequences from the first value again.
        hihatStep = 0;
        snareStep = 0;

        // Gauges
        hihatBar.setProgress(0);
        snareBar.setProgress(0);
        kickBar.setProgress(0);
        tomBar.setProgress(0);
        crashBar.setProgress(0);
        cymbalBar.setProgress(0);
        rideBar.setProgress(0);
    }

    /**
     * Starts the reply chain by sending the score request with byte 7 set to 0. Every later
     * request in ScoreReceiver uses the same template with a different byte 7 value. Does nothing
     * without an active connection.
     */
    private void sendScoreReset() {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        // The template sequence is converted to primitive bytes before its single byte is
        // overwritten.
        byte [] scoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
        scoreData[7] = 0;
        DTXHandleMidiPortMidi.getInstance().sendData(0, scoreData);
    }

    /**
     * Sent when a training-type broadcast repeats the current type, just before sendScoreReset.
     * Skipped without an active connection.
     */
    private void sendTrainingStart() {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        byte [] startMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingStartMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, startMessage);
    }

    /**
     * Sent from onResume each time the fragment comes back to the foreground. Skipped without an
     * active connection.
     */
    private void sendTrainingStop() {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        byte [] stopMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingStopMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, stopMessage);
    }

    /**
     * Animates every gauge to its percentage, then 2500 ms later writes the numbers and the rank
     * title and enables Retry. Runs once from onCreateView with the starting field values and
     * again on every total-score reply. The gauges use copies of the fields, so the zeroing below
     * does not affect the numbers written later.
     */
    private void updateScoreDisplay() {

        int hihatRatio = hihatScore;
        int snareRatio = snareScore;
        int tomAverage = tomRatio;
        int kickRatio = kickScore;
        int cymbalAverage = cymbalRatio;
        int rideRatio = rideScore;
        int crashAverage = crashRatio;

        // We do not show 1%
        if (hihatRatio <= 1) hihatRatio = 0;
        if (snareRatio <= 1) snareRatio = 0;
        if (kickRatio <= 1) kickRatio = 0;
        if (tomAverage <= 1) tomAverage = 0;
        if (cymbalAverage <= 1) cymbalAverage = 0;
        if (rideRatio <= 1) rideRatio = 0;
        if (crashAverage <= 1) crashAverage = 0;

        // Duration scales with the percentage: 75 gives (1000 / 100) * 75 = 750 ms. A value
        // clamped to 0 gives a 0 ms animation that jumps straight to empty.
        int hihatDuration = (animDurationBase / 100) * hihatRatio;
        int snareDuration = (animDurationBase / 100) * snareRatio;
        int kickDuration = (animDurationBase / 100) * kickRatio;
        int tomDuration = (animDurationBase / 100) * tomAverage;
        int cymbalDuration = (animDurationBase / 100) * cymbalAverage;
        int rideDuration = (animDurationBase / 100) * rideRatio;
        int crashDuration = (animDurationBase / 100) * crashAverage;

        // ObjectAnimator.ofInt with a single value animates from the bar's current progress to the
        // target through setProgress, so a repeated display starts from wherever the bar stands.
        ObjectAnimator hihatAnimation = ObjectAnimator.ofInt(hihatBar, "progress", hihatRatio);
        hihatAnimation.setDuration(hihatDuration);
        hihatAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator snareAnimation = ObjectAnimator.ofInt(snareBar, "progress", snareRatio);
        snareAnimation.setDuration(snareDuration);
        snareAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator kickAnimation = ObjectAnimator.ofInt(kickBar, "progress", kickRatio);
        kickAnimation.setDuration(kickDuration);
        kickAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator tomAnimation = ObjectAnimator.ofInt(tomBar, "progress", tomAverage);
        tomAnimation.setDuration(tomDuration);
        tomAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator cymbalAnimation = ObjectAnimator.ofInt(cymbalBar, "progress", cymbalAverage);
        cymbalAnimation.setDuration(cymbalDuration);
        cymbalAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator rideAnimation = ObjectAnimator.ofInt(rideBar, "progress", rideRatio);
        rideAnimation.setDuration(rideDuration);
        rideAnimation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator crashAnimation = ObjectAnimator.ofInt(crashBar, "progress", crashAverage);
        crashAnimation.setDuration(crashDuration);
        crashAnimation.setInterpolator(new DecelerateInterpolator());

        hihatAnimation.start();
        snareAnimation.start();
        kickAnimation.start();
        tomAnimation.start();
        cymbalAnimation.start();
        rideAnimation.start();
        crashAnimation.start();

        // The delay of 2500 ms is longer than the longest gauge animation (100% at 1000 ms), so
        // the numbers appear after every gauge has stopped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                // Exactly 1 means "not played" and prints "-". Any other value, including the 0
                // left by resetScores, prints as a number.
                if (snareScore == 1) {
                    snareRatioText.setText("-");
                } else {
                    snareRatioText.setText(String.valueOf(snareScore));
                }

                if (kickScore == 1) {
                    kickRatioText.setText("-");
                } else {
                    kickRatioText.setText(String.valueOf(kickScore));
                }

                if (tomRatio == 1) {
                    tomRatioText.setText("-");
                } else {
                    tomRatioText.setText(String.valueOf(tomRatio));
                }

                if (cymbalRatio == 1) {
                    cymbalRatioText.setText("-");
                } else {
                    cymbalRatioText.setText(String.valueOf(cymbalRatio));
                }

                if (rideScore == 1) {
                    rideRatioText.setText("-");
                } else {
                    rideRatioText.setText(String.valueOf(rideScore));
                }

                if (hihatScore == 1) {
                    hihatRatioText.setText("-");
                } else {
                    hihatRatioText.setText(String.valueOf(hihatScore));
                }

                if (crashRatio == 1) {
                    crashRatioText.setText("-");
                } else {
                    crashRatioText.setText(String.valueOf(crashRatio));
                }

                // For the total, 1 prints "0" rather than a dash.
                if (totalScore == 1) {
                    totalRatioText.setText(String.valueOf(0));
                } else {
                    totalRatioText.setText(String.valueOf(totalScore));
                }

                // Rank tiers: up to 39 (negatives included) uses title 0, 40–69 title 1, 70–89
                // title 2, 90–99 title 3 and exactly 100 title 4. A total above 100 matches no
                // branch and leaves the previous title.
                if (totalScore <= 39) {
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(0));
                } else if (totalScore > 39 && totalScore <= 69) {
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(1));
                } else if (totalScore > 69 && totalScore <= 89) {
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(2));
                } else if (totalScore > 89 && totalScore <= 99) {
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(3));
                } else if (totalScore == 100) {
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(4));
                }

                // Retry becomes usable only here, after the numbers are written; onCreateView
                // disables it.
                retButton.setEnabled(true);
            }
        }, 2500);

        // Runs right away when the animations start, not after the delay, and stores ten true
        // ignore flags in the session.
        SessionState.getInstance().setIgnoredFlags(new boolean[]{true, true, true, true, true, true, true, true, true, true});
    }

    /**
     * Turns matchCount out of totalCount into a whole percent and stores it in the field named by
     * device. 1000 * matchCount / totalCount is integer division, which truncates to tenths of a
     * percent before rounding. For example, 2 of 3 gives 2000 / 3 = 666, then 66.6, which rounds
     * half up to 67. A zero totalCount returns early and keeps the earlier score, such as the 1
     * set by the reply handler. Device names not listed leave every score unchanged.
     */
    private void updateDeviceScore(int totalCount, int matchCount, String device) {

        if (totalCount == 0) return;

        // 1000 * matchCount is int arithmetic, so matchCount must stay at or below 2,147,483 or
        // the product wraps around.
        double hr = (1000 * matchCount / totalCount) / 10.0;
        BigDecimal bd = new BigDecimal(String.valueOf(hr));
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        int devScr = bd.intValue();

        if (device.equals("SnareScoreDevice")) {
            snareScore = devScr;
        } else if (device.equals("HihatScoreDevice")) {
            hihatScore = devScr;
        } else if (device.equals("KickScoreDevice")) {
            kickScore = devScr;
        } else if (device.equals("RideScoreDevice")) {
            rideScore = devScr;
        } else if (device.equals("Tom1ScoreDevice")) {
            tom1Score = devScr;
        } else if (device.equals("Tom2ScoreDevice")) {
            tom2Score = devScr;
        } else if (device.equals("Tom3ScoreDevice")) {
            tom3Score = devScr;
        } else if (device.equals("CrashScoreDevice")) {
            crashScore = devScr;
        } else if (device.equals("PadScoreDevice")) {
            padScore = devScr;
        }
    }

    /**
     * Averages crash and pad, counting only the ones marked active, and rounds half up. For
     * example, crash 90 and pad 85 give 87.5, which becomes 88. With neither active it stores the
     * "not played" value 1.
     */
    private void computeCrashRatio() {

        if (crashActive && padActive) {

            double s = (crashScore + padScore) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            crashRatio = bd.intValue();

        } else if (crashActive){

            crashRatio = crashScore;

        } else if (padActive){

            crashRatio = padScore;

        } else {

            // Nothing was played

            crashRatio = 1;
        }
    }

    /**
     * Averages ride, crash and pad, counting only the ones marked active, and rounds half up. For
     * example, ride 60, crash 70 and pad 81 give 211 / 3 = 70.33, which becomes 70. With none
     * active it stores 1, shown as "-".
     */
    private void computeCymbalRatio() {

        if (rideActive && crashActive && padActive) {

            double s = (rideScore + crashScore + padScore) / 3.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            cymbalRatio = bd.intValue();

        } else if (!rideActive && crashActive && padActive) {

            double s = (crashScore + padScore) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            cymbalRatio = bd.intValue();

        } else if (rideActive && !crashActive && padActive) {

            double s = (rideScore + padScore) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            cymbalRatio = bd.intValue();

        } else if (rideActive && crashActive && !padActive) {

            double s = (rideScore + crashScore) / 2.0;
            BigDecimal bd = new BigDecimal(String.valueOf(s));
            bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
            cymbalRatio = bd.intValue();

        } else if (rideActive){

            cymbalRatio = rideScore;

        } else if (crashActive){

            cymbalRatio = crashScore;

        } else if (padActive){

            cymbalRatio = padScore;

        } else {

            // Nothing was played

            cymbalRatio = 1;
        }


    }

    /**
     * One unregisterReceiver call removes all 25 registrations of scoreReceiver made in onResume.
     * Replies that arrive while paused are therefore not handled by this fragment.
     */
    @Override
    public void onPause () {

        // 페이지를 이탈할 때 UI에서 MIDI정보를 받는 리시버를 해제한다.
        getActivity().unregisterReceiver(scoreReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // scoreReceiver and the filters are created in onCreateView, which runs before onResume,
        // so none of them are null here.
        super.onResume();


        // 페이지로 들어오면  UI에서 MIDI정보를 받는 리시버 등록한다.
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, hihatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, snareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom1Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom2Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom3Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, kickFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, rideFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, cymbalFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, crashFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, padFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, hihatAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, snareAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom1AfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom2AfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom3AfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, kickAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, rideAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, cymbalAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, crashAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, padAfterFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, totalFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The stop message is sent after every filter is registered, so any broadcast it triggers
        // from now on reaches scoreReceiver.
        sendTrainingStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain every id looked up below; a missing id gives a null view and a
        // crash on first use.
        View view = inflater.inflate(R.layout.fragment_dtx_training_score, container, false);

        titleText = (android.widget.TextView) view.findViewById(R.id.titleTxt);
        totalRatioText = (android.widget.TextView) view.findViewById(R.id.ratioTxt);
        hihatRatioText = (android.widget.TextView) view.findViewById(R.id.hihatRatio);
        snareRatioText = (android.widget.TextView) view.findViewById(R.id.SnareRatio);
        kickRatioText = (android.widget.TextView) view.findViewById(R.id.kickRatio);
        tomRatioText = (android.widget.TextView) view.findViewById(R.id.tomRatio);
        rideRatioText = (android.widget.TextView) view.findViewById(R.id.rideRatio);
        crashRatioText = (android.widget.TextView) view.findViewById(R.id.crashRatio);
        cymbalRatioText = (android.widget.TextView) view.findViewById(R.id.cymRatio);

        // Each gauge group includes a ProgressBar with the shared id progressBar, so the bar is
        // found inside its own group rather than in the whole view.
        hihatBar = view.findViewById(R.id.hihatProgress).findViewById(R.id.progressBar);
        snareBar = view.findViewById(R.id.snareProgress).findViewById(R.id.progressBar);
        kickBar = view.findViewById(R.id.kickProgress).findViewById(R.id.progressBar);
        tomBar = view.findViewById(R.id.tomProgress).findViewById(R.id.progressBar);
        rideBar = view.findViewById(R.id.rideProgress).findViewById(R.id.progressBar);
        cymbalBar = view.findViewById(R.id.cymProgress).findViewById(R.id.progressBar);
        crashBar = view.findViewById(R.id.crashProgress).findViewById(R.id.progressBar);

        gateType = SessionState.getInstance().getGateType();

        // The dynamic gate hides the combined cymbal group and shows ride and crash separately.
        // Every other gate type shows the combined cymbal group and hides ride and crash.
        if (gateType == SessionState.GateType.DynamicGate) {

            view.findViewById(R.id.cym).setVisibility(View.GONE);
        } else {

            view.findViewById(R.id.Ride).setVisibility(View.GONE);
            view.findViewById(R.id.crash).setVisibility(View.GONE);
        }

        // OK button

        okButton = (android.widget.ImageButton) view.findViewById(R.id.okBtn);
        // OK sends the sub-mode message with byte 9 set to 0. The training screen opens here only
        // while the session is not ready; otherwise this fragment waits for a sub-mode broadcast
        // to move on.
        okButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                byte [] openMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                                                openMessage[9] = 0;
                                                DTXHandleMidiPortMidi.getInstance().sendData(0, openMessage);

                                                if (!SessionState.getInstance().isReady()) {

                                                    showTrainingScreen();
                                                }
                                            }
                                        }
        ); // end of okButton.setOnClickListener

        // Retry button

        retButton = (android.widget.ImageButton) view.findViewById(R.id.retBtn);
        // Retry sends the sub-mode message with byte 9 set to 2. It then sends one
        // press-and-release pair, the same template with byte 10 set to 1 and then to 0. Finally
        // it opens the result screen if the session is not ready.
        retButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {

                                                 byte [] repeatMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                                                 repeatMessage[9] = 2;
                                                 DTXHandleMidiPortMidi.getInstance().sendData(0, repeatMessage);


                                                 // The rhythm gate without rhythm-gate click play, or
                                                 // the triplet gate without click play, uses
                                                 // retryMessage.
                                                 if ((SessionState.GateType.RhythmGate == SessionState.getInstance().getGateType() && !SessionState.getInstance().isRhythmGateClickPlay()) || (SessionState.GateType.RhythmGateTriplet == SessionState.getInstance().getGateType() && !SessionState.getInstance().isClickPlay())) {

                                                     byte [] countOff = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryMessage.toArray());
                                                     countOff[10] = 1;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, countOff);
                                                     byte [] countOffRelease = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryMessage.toArray());
                                                     countOffRelease[10] = 0;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, countOffRelease);

                                                 } else if ((SessionState.GateType.RhythmGate != SessionState.getInstance().getGateType()) && (SessionState.GateType.RhythmGateTriplet != SessionState.getInstance().getGateType()) && SessionState.getInstance().getLabel() == "Song") {

                                                     // The same retryMessage pair serves other gate types
                                                     // whose getLabel() result is == "Song".
                                                     byte [] countOn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryMessage.toArray());
                                                     countOn[10] = 1;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, countOn);
                                                     byte [] countOnRelease = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryMessage.toArray());
                                                     countOnRelease[10] = 0;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, countOnRelease);

                                                 } else {

                                                     // Every remaining case, including rhythm gates with
                                                     // click play on, uses retryAlternateMessage for the
                                                     // pair.
                                                     byte [] stopMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryAlternateMessage.toArray());
                                                     stopMessage[10] = 1;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, stopMessage);
                                                     byte [] stopRelease = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.retryAlternateMessage.toArray());
                                                     stopRelease[10] = 0;
                                                     DTXHandleMidiPortMidi.getInstance().sendData(0, stopRelease);
                                                 }

                                                 if (!SessionState.getInstance().isReady()) {

                                                     showResultScreen();

                                                 }

                                             }
                                         }
        ); // end of retButton.setOnClickListener

        // Disabled until the delayed part of updateScoreDisplay enables it, so Retry cannot be
        // pressed before the numbers are shown.
        retButton.setEnabled(false);

        // Each action string here must match a case label in ScoreReceiver and the extra key that
        // case reads; if they differ, a reply is silently not decoded.
        scoreReceiver = new ScoreReceiver();
        hihatFilter = new IntentFilter("HihatScoreDevice");
        snareFilter = new IntentFilter("SnareScoreDevice");
        tom1Filter = new IntentFilter("Tom1ScoreDevice");
        tom2Filter = new IntentFilter("Tom2ScoreDevice");
        tom3Filter = new IntentFilter("Tom3ScoreDevice");
        kickFilter = new IntentFilter("KickScoreDevice");
        rideFilter = new IntentFilter("RideScoreDevice");
        cymbalFilter = new IntentFilter("CymScoreDevice");
        crashFilter = new IntentFilter("CrashScoreDevice");
        padFilter = new IntentFilter("PadScoreDevice");
        hihatAfterFilter = new IntentFilter("HihatScoreAfterDevice");
        snareAfterFilter = new IntentFilter("SnareScoreAfterDevice");
        tom1AfterFilter = new IntentFilter("Tom1ScoreAfterDevice");
        tom2AfterFilter = new IntentFilter("Tom2ScoreAfterDevice");
        tom3AfterFilter = new IntentFilter("Tom3ScoreAfterDevice");
        kickAfterFilter = new IntentFilter("KickScoreAfterDevice");
        rideAfterFilter = new IntentFilter("RideScoreAfterDevice");
        cymbalAfterFilter = new IntentFilter("CymScoreAfterDevice");
        crashAfterFilter = new IntentFilter("CrashScoreAfterDevice");
        padAfterFilter = new IntentFilter("PadScoreAfterDevice");
        totalFilter = new IntentFilter("TotalScoreDevice");
        subModeFilter = new IntentFilter("SUBMODEDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");


        // First display from the starting field values: dashes for every instrument, a total of 0
        // and title index 0.
        updateScoreDisplay();

        return view;
    }

    // 1) 점수 합계 정보를 받는 리시버
    public class ScoreReceiver extends BroadcastReceiver {

        /**
         * A null action skips everything. Each reply case reads its byte-array extra under the
         * same name as the action, and the array must be at least 35 bytes long for the decodes
         * below.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();

            // 장치별로 정보 수신
            if (intentAction != null) {
                switch (intentAction) {


                    case "HihatScoreDevice":
                        final byte [] hihatScoreData = intent.getByteArrayExtra("HihatScoreDevice");

                            // Each value is four bytes, high first, joined as 7-bit groups. For
                            // example, bytes 0, 0, 1, 5 give (1 << 7) + 5 = 133. Bytes must be
                            // 0–127; a byte with its top bit set is sign-extended and makes the
                            // sum negative.
                            hihatCountA += (hihatScoreData[11] << 21) + (hihatScoreData[12] << 14) + (hihatScoreData[13] << 7) + (hihatScoreData[14]);
                            hihatCountB += (hihatScoreData[15] << 21) + (hihatScoreData[16] << 14) + (hihatScoreData[17] << 7) + (hihatScoreData[18]);
                            hihatCountC += (hihatScoreData[19] << 21) + (hihatScoreData[20] << 14) + (hihatScoreData[21] << 7) + (hihatScoreData[22]);
                            hihatCountD += (hihatScoreData[23] << 21) + (hihatScoreData[24] << 14) + (hihatScoreData[25] << 7) + (hihatScoreData[26]);
                            hihatCountE += (hihatScoreData[27] << 21) + (hihatScoreData[28] << 14) + (hihatScoreData[29] << 7) + (hihatScoreData[30]);
                            hihatCountF += (hihatScoreData[31] << 21) + (hihatScoreData[32] << 14) + (hihatScoreData[33] << 7) + (hihatScoreData[34]);

                            final byte [] nextHihatScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            // Hi-hat replies request byte 7 values 9, 10 and 11 on the first three
                            // replies and 12 on every later one, and the counts keep adding up on
                            // each reply.
                            if (hihatStep == 0) {

                                hihatStep++;
                                nextHihatScoreData[7] = 9;
                            } else if (hihatStep == 1) {

                                hihatStep++;
                                nextHihatScoreData[7] = 10;
                            } else if (hihatStep == 2) {

                                hihatStep++;
                                nextHihatScoreData[7] = 11;
                            } else {

                                // Only once the step counter is past 2 is a zero first count
                                // turned into the "not played" value 1.
                                if (hihatCountA == 0) {

                                    hihatScore = 1;
                                }

                                nextHihatScoreData[7] = 12;
                            }

                            DTXHandleMidiPortMidi.getInstance().sendData(0, nextHihatScoreData);

                        break;

                    case "SnareScoreDevice":
                        final byte [] snareScoreData = intent.getByteArrayExtra("SnareScoreDevice");

                            snareCountA += (snareScoreData[11] << 21) + (snareScoreData[12] << 14) + (snareScoreData[13] << 7) + (snareScoreData[14]);
                            snareCountB += (snareScoreData[15] << 21) + (snareScoreData[16] << 14) + (snareScoreData[17] << 7) + (snareScoreData[18]);
                            snareCountC += (snareScoreData[19] << 21) + (snareScoreData[20] << 14) + (snareScoreData[21] << 7) + (snareScoreData[22]);
                            snareCountD += (snareScoreData[23] << 21) + (snareScoreData[24] << 14) + (snareScoreData[25] << 7) + (snareScoreData[26]);
                            snareCountE += (snareScoreData[27] << 21) + (snareScoreData[28] << 14) + (snareScoreData[29] << 7) + (snareScoreData[30]);
                            snareCountF += (snareScoreData[31] << 21) + (snareScoreData[32] << 14) + (snareScoreData[33] << 7) + (snareScoreData[34]);

                            final byte [] nextSnareScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            // Snare replies request byte 7 values 1 and 2 on the first two replies
                            // and 3 on every later one, adding to the snare counts each time.
                            if (snareStep == 0) {

                                snareStep++;
                                nextSnareScoreData[7] = 1;
                            } else if (snareStep == 1) {

                                snareStep++;
                                nextSnareScoreData[7] = 2;
                            } else {

                                // Only once the step counter is past 1 does a zero first count set
                                // the snare to "not played".
                                if (snareCountA == 0) {

                                    snareScore = 1;
                                }

                                nextSnareScoreData[7] = 3;
                            }

                            DTXHandleMidiPortMidi.getInstance().sendData(0, nextSnareScoreData);

                        break;

                    case "Tom1ScoreDevice":
                        final byte [] tom1ScoreData = intent.getByteArrayExtra("Tom1ScoreDevice");

                        // Overwritten, not added to: only the latest tom1 reply counts.
                        tom1Level = (tom1ScoreData[11] << 21) + (tom1ScoreData[12] << 14) + (tom1ScoreData[13] << 7) + (tom1ScoreData[14]);

                        if (tom1Level > 0) {

                            tom1Active = true;
                        } else {

                            tom1Active = false;
                        }

                        // A silent tom gets the "not played" value 1 here; a played tom keeps its
                        // old score until the pad handler recomputes it.
                        if (tom1Level == 0) tom1Score = 1;

                        tom1LevelA = (tom1ScoreData[15] << 21) + (tom1ScoreData[16] << 14) + (tom1ScoreData[17] << 7) + (tom1ScoreData[18]);
                        tom1LevelB = (tom1ScoreData[19] << 21) + (tom1ScoreData[20] << 14) + (tom1ScoreData[21] << 7) + (tom1ScoreData[22]);
                        tom1LevelC = (tom1ScoreData[23] << 21) + (tom1ScoreData[24] << 14) + (tom1ScoreData[25] << 7) + (tom1ScoreData[26]);
                        tom1LevelD = (tom1ScoreData[27] << 21) + (tom1ScoreData[28] << 14) + (tom1ScoreData[29] << 7) + (tom1ScoreData[30]);
                        tom1LevelE = (tom1ScoreData[31] << 21) + (tom1ScoreData[32] << 14) + (tom1ScoreData[33] << 7) + (tom1ScoreData[34]);

                        // Each of these single-reply handlers requests a fixed next byte 7 value:
                        // tom1 4, tom2 5, tom3 6, ride 7, crash 8 and kick 13. The pad handler
                        // ends the chain with the total-score request.
                        final byte [] nextTom1ScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        nextTom1ScoreData[7] = 4;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, nextTom1ScoreData);

                        break;

                    case "Tom2ScoreDevice":
                        final byte [] tom2ScoreData = intent.getByteArrayExtra("Tom2ScoreDevice");

                        tom2Level = (tom2ScoreData[11] << 21) + (tom2ScoreData[12] << 14) + (tom2ScoreData[13] << 7) + (tom2ScoreData[14]);

                        if (tom2Level > 0) {

                            tom2Active = true;
                        } else {

                            tom2Active = false;
                        }

                        if (tom2Level == 0) tom2Score = 1;

                        tom2LevelA = (tom2ScoreData[15] << 21) + (tom2ScoreData[16] << 14) + (tom2ScoreData[17] << 7) + (tom2ScoreData[18]);
                        tom2LevelB = (tom2ScoreData[19] << 21) + (tom2ScoreData[20] << 14) + (tom2ScoreData[21] << 7) + (tom2ScoreData[22]);
                        tom2LevelC = (tom2ScoreData[23] << 21) + (tom2ScoreData[24] << 14) + (tom2ScoreData[25] << 7) + (tom2ScoreData[26]);
                        tom2LevelD = (tom2ScoreData[27] << 21) + (tom2ScoreData[28] << 14) + (tom2ScoreData[29] << 7) + (tom2ScoreData[30]);
                        tom2LevelE = (tom2ScoreData[31] << 21) + (tom2ScoreData[32] << 14) + (tom2ScoreData[33] << 7) + (tom2ScoreData[34]);

                        final byte [] nextTom2ScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        nextTom2ScoreData[7] = 5;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, nextTom2ScoreData);

                        break;

                    case "Tom3ScoreDevice":
                        final byte [] tom3ScoreData = intent.getByteArrayExtra("Tom3ScoreDevice");

                        tom3Level = (tom3ScoreData[11] << 21) + (tom3ScoreData[12] << 14) + (tom3ScoreData[13] << 7) + (tom3ScoreData[14]);

                        if (tom3Level > 0) {

                            tom3Active = true;
                        } else {

                            tom3Active = false;
                        }

                        if (tom3Level == 0) tom3Score = 1;

                        tom3LevelA = (tom3ScoreData[15] << 21) + (tom3ScoreData[16] << 14) + (tom3ScoreData[17] << 7) + (tom3ScoreData[18]);
                        tom3LevelB = (tom3ScoreData[19] << 21) + (tom3ScoreData[20] << 14) + (tom3ScoreData[21] << 7) + (tom3ScoreData[22]);
                        tom3LevelC = (tom3ScoreData[23] << 21) + (tom3ScoreData[24] << 14) + (tom3ScoreData[25] << 7) + (tom3ScoreData[26]);
                        tom3LevelD = (tom3ScoreData[27] << 21) + (tom3ScoreData[28] << 14) + (tom3ScoreData[29] << 7) + (tom3ScoreData[30]);
                        tom3LevelE = (tom3ScoreData[31] << 21) + (tom3ScoreData[32] << 14) + (tom3ScoreData[33] << 7) + (tom3ScoreData[34]);

                        final byte [] nextTom3ScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        nextTom3ScoreData[7] = 6;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, nextTom3ScoreData);

                        break;

                    case "RideScoreDevice":
                        final byte [] rideScoreData = intent.getByteArrayExtra("RideScoreDevice");

                        rideLevel = (rideScoreData[11] << 21) + (rideScoreData[12] << 14) + (rideScoreData[13] << 7) + (rideScoreData[14]);

                        if (rideLevel > 0) {

                            rideActive = true;
                        } else {

                            rideActive = false;
                        }

                        if (rideLevel == 0) rideScore = 1;

                        rideLevelA = (rideScoreData[15] << 21) + (rideScoreData[16] << 14) + (rideScoreData[17] << 7) + (rideScoreData[18]);
                        rideLevelB = (rideScoreData[19] << 21) + (rideScoreData[20] << 14) + (rideScoreData[21] << 7) + (rideScoreData[22]);
                        rideLevelC = (rideScoreData[23] << 21) + (rideScoreData[24] << 14) + (rideScoreData[25] << 7) + (rideScoreData[26]);
                        rideLevelD = (rideScoreData[27] << 21) + (rideScoreData[28] << 14) + (rideScoreData[29] << 7) + (rideScoreData[30]);
                        rideLevelE = (rideScoreData[31] << 21) + (rideScoreData[32] << 14) + (rideScoreData[33] << 7) + (rideScoreData[34]);

                        final byte [] nextRideScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        nextRideScoreData[7] = 7;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, nextRideScoreData);

                        break;


                    case "CrashScoreDevice":
                        final byte [] crashScoreData = intent.getByteArrayExtra("CrashScoreDevice");

                        crashLevel = (crashScoreData[11] << 21) + (crashScoreData[12] << 14) + (crashScoreData[13] << 7) + (crashScoreData[14]);

                        if (crashLevel > 0) {

                            crashActive = true;
                        } else {

                            crashActive = false;
                        }

                        if (crashLevel == 0) crashScore = 1;

                        crashLevelA = (crashScoreData[15] << 21) + (crashScoreData[16] << 14) + (crashScoreData[17] << 7) + (crashScoreData[18]);
                        crashLevelB = (crashScoreData[19] << 21) + (crashScoreData[20] << 14) + (crashScoreData[21] << 7) + (crashScoreData[22]);
                        crashLevelC = (crashScoreData[23] << 21) + (crashScoreData[24] << 14) + (crashScoreData[25] << 7) + (crashScoreData[26]);
                        crashLevelD = (crashScoreData[27] << 21) + (crashScoreData[28] << 14) + (crashScoreData[29] << 7) + (crashScoreData[30]);
                        crashLevelE = (crashScoreData[31] << 21) + (crashScoreData[32] << 14) + (crashScoreData[33] << 7) + (crashScoreData[34]);

                        final byte [] nextCrashScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        nextCrashScoreData[7] = 8;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, nextCrashScoreData);

                        break;

                    // Kick has no active flag, so it feeds only its own gauge and never an
                    // average.
                    case "KickScoreDevice":
                        final byte [] kickScoreData = intent.getByteArrayExtra("KickScoreDevice");

                            kickLevel = (kickScoreData[11] << 21) + (kickScoreData[12] << 14) + (kickScoreData[13] << 7) + (kickScoreData[14]);

                            if (kickLevel == 0) kickScore = 1;

                            kickLevelA = (kickScoreData[15] << 21) + (kickScoreData[16] << 14) + (kickScoreData[17] << 7) + (kickScoreData[18]);
                            kickLevelB = (kickScoreData[19] << 21) + (kickScoreData[20] << 14) + (kickScoreData[21] << 7) + (kickScoreData[22]);
                            kickLevelC = (kickScoreData[23] << 21) + (kickScoreData[24] << 14) + (kickScoreData[25] << 7) + (kickScoreData[26]);
                            kickLevelD = (kickScoreData[27] << 21) + (kickScoreData[28] << 14) + (kickScoreData[29] << 7) + (kickScoreData[30]);
                            kickLevelE = (kickScoreData[31] << 21) + (kickScoreData[32] << 14) + (kickScoreData[33] << 7) + (kickScoreData[34]);

                            final byte [] nextKickScoreData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                            nextKickScoreData[7] = 13;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, nextKickScoreData);

                        break;

                    // The pad reply is where percentages are computed. Every instrument value it
                    // uses must already have arrived through the chain, or stale or starting
                    // values are used.
                    case "PadScoreDevice":
                        final byte [] padScoreData = intent.getByteArrayExtra("PadScoreDevice");

                        padLevel = (padScoreData[11] << 21) + (padScoreData[12] << 14) + (padScoreData[13] << 7) + (padScoreData[14]);

                        if (padLevel > 0) {

                            padActive = true;
                        } else {

                            padActive = false;
                        }

                        if (padLevel == 0) padScore = 1;

                        padLevelA = (padScoreData[15] << 21) + (padScoreData[16] << 14) + (padScoreData[17] << 7) + (padScoreData[18]);
                        padLevelB = (padScoreData[19] << 21) + (padScoreData[20] << 14) + (padScoreData[21] << 7) + (padScoreData[22]);
                        padLevelC = (padScoreData[23] << 21) + (padScoreData[24] << 14) + (padScoreData[25] << 7) + (padScoreData[26]);
                        padLevelD = (padScoreData[27] << 21) + (padScoreData[28] << 14) + (padScoreData[29] << 7) + (padScoreData[30]);
                        padLevelE = (padScoreData[31] << 21) + (padScoreData[32] << 14) + (padScoreData[33] << 7) + (padScoreData[34]);

                        // Gate types other than the rhythm and dynamic gates take the first
                        // branch. Within it, only song score and change up compute anything; any
                        // other type keeps the old scores but still requests the total.
                        if (SessionState.getInstance().getGateType() != SessionState.GateType.RhythmGate && SessionState.getInstance().getGateType() != SessionState.GateType.RhythmGateTriplet && SessionState.getInstance().getGateType() != SessionState.GateType.DynamicGate) {

                            if (SessionState.getInstance().getGateType() == SessionState.GateType.SongScoreGate || SessionState.GateType.ChangeUp == SessionState.getInstance().getGateType()) {
                                // Song score and change up use the fourth value of each reply as
                                // the numerator (bytes 23–26: snare and hi-hat CountD, the others
                                // LevelC).
                                updateDeviceScore(snareCountA, snareCountD, "SnareScoreDevice");
                                updateDeviceScore(tom1Level, tom1LevelC, "Tom1ScoreDevice");
                                updateDeviceScore(tom2Level, tom2LevelC, "Tom2ScoreDevice");
                                updateDeviceScore(tom3Level, tom3LevelC, "Tom3ScoreDevice");
                                updateDeviceScore(hihatCountA, hihatCountD, "HihatScoreDevice");
                                updateDeviceScore(rideLevel, rideLevelC, "RideScoreDevice");
                                updateDeviceScore(kickLevel, kickLevelC, "KickScoreDevice");
                                updateDeviceScore(crashLevel, crashLevelC, "CrashScoreDevice");
                                updateDeviceScore(padLevel, padLevelC, "PadScoreDevice");

                                // The ratios run after all nine scores are set because they read
                                // those scores; each ratio is independent, so their order among
                                // themselves does not matter.
                                computeTomRatio();
                                computeCrashRatio();
                                computeCymbalRatio();
                            }

                        } else {

                            // Rhythm and dynamic gates use the second value of each reply as the
                            // numerator (bytes 15–18: snare and hi-hat CountB, the others LevelA).
                            updateDeviceScore(snareCountA, snareCountB, "SnareScoreDevice");
                            updateDeviceScore(tom1Level, tom1LevelA, "Tom1ScoreDevice");
                            updateDeviceScore(tom2Level, tom2LevelA, "Tom2ScoreDevice");
                            updateDeviceScore(tom3Level, tom3LevelA, "Tom3ScoreDevice");
                            updateDeviceScore(hihatCountA, hihatCountB, "HihatScoreDevice");
                            updateDeviceScore(rideLevel, rideLevelA, "RideScoreDevice");
                            updateDeviceScore(kickLevel, kickLevelA, "KickScoreDevice");
                            updateDeviceScore(crashLevel, crashLevelA, "CrashScoreDevice");
                            updateDeviceScore(padLevel, padLevelA, "PadScoreDevice");

                            computeTomRatio();
                            computeCymbalRatio();
                            computeCrashRatio();

                        }

                        // Requests the total score for every gate type, whatever happened above,
                        // and so triggers the TotalScoreDevice case.
                        final byte [] dtxSetVolumeMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.totalScoreRequest.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, dtxSetVolumeMessage);


                        break;


                    case "TotalScoreDevice":

                        final byte [] status = intent.getByteArrayExtra("TotalScoreDevice");
                        // Decoded the same way as the instrument values and overwritten on every
                        // reply. The display that follows restarts the gauge animations and the
                        // 2500 ms timer.
                        totalScore = (status[11] << 21) + (status[12] << 14) + (status[13] << 7) + (status[14]);

                       updateScoreDisplay();


                        break;
                    case "SUBMODEDevice":

                        final byte [] sMode = intent.getByteArrayExtra("SUBMODEDevice");

                        // Byte 9 of the sub-mode reply selects the screen: 2 shows the result
                        // screen and 1 shows the training screen. Any other value except 0 only
                        // clears finishPending.
                        if (sMode[9] == 2) {

                            showResultScreen();

                        } else if (sMode[9] == 1) {

                            showTrainingScreen();
                        } else if (sMode[9] == 0){

                            // With finishPending set by an earlier connect broadcast, a 0 closes
                            // the whole activity with the close animations. Otherwise the device
                            // is asked to switch to sub-mode value 1.
                            if (finishPending) {

                                getActivity().finish();
                                getActivity().overridePendingTransition(jp.co.dalratix.emi.dtx402touch.R.anim.close_enter, jp.co.dalratix.emi.dtx402touch.R.anim.close_exit);
                            } else {

                                byte [] openMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                                openMessage[9] = 1;
                                DTXHandleMidiPortMidi.getInstance().sendData(0, openMessage);
                            }
                        }

                        // Cleared after every sub-mode broadcast, so a pending finish applies only
                        // to the very next one.
                        finishPending = false;

                        break;

                    case "ConnectDTX402":

                        // Only while the session is ready does a connect broadcast clear the
                        // scores and arm the finish for the next sub-mode 0.
                        if (SessionState.getInstance().isReady()) {

                            finishPending = true;

                            resetScores();
                        }

                        break;

                    case "DisconnectDTX402":


                        break;

                    case "TrainingTypeDevice":

                        final byte [] newType = intent.getByteArrayExtra("TrainingTypeDevice");
                        Fragment newFragment = null;
                        boolean wasTypeChanged = false;

                        // Byte 9 picks one of ten gate types, 0 through 9. When it differs from
                        // the session's current type, the type is stored and the matching fragment
                        // replaces this one on an emptied back stack.
                        switch (newType[9]) {

                            case 0: // RhythmGate

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.RhythmGate) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                    newFragment = new TrainingStartFragment2();
                                    wasTypeChanged = true;
                                    // Replacing this fragment leads to onPause, which unregisters
                                    // scoreReceiver, so later replies go to whatever the new
                                    // fragment registers.
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 1: // Rhythm Gate Triplet

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.RhythmGateTriplet) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                    newFragment = new TrainingStartFragment2();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 2: // Dynamic Gate

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.DynamicGate) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                    newFragment = new DynamicGateFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 3: // Song Part Gate

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.SongPartGate) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                    newFragment = new TrainingSongPartFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 4: // Song Score Gate

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.SongScoreGate) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                    newFragment = new SongScoreStartFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 5: // Measure Break

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.MeasureBreak) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                    newFragment = new MeasureBreakFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 6: // Change Up

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.ChangeUp) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                    newFragment = new TrainingChangeUpFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 7: // Part Mute

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.PartMute) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                    newFragment = new PartMuteFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 8: // Fast Blast

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.FastBlast) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                    newFragment = new FastBlastEndFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                            case 9: // Rhythm Recorder

                                if (SessionState.getInstance().getGateType() != SessionState.GateType.Recorder) {
                                    SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                    newFragment = new TrainingStartFragment();
                                    wasTypeChanged = true;
                                    replaceFragment(newFragment);
                                }

                                break;

                        }

                        // Reached when byte 9 names the type already set, or a value outside 0–9.
                        // Scores are cleared, the training start is sent, and the chain restarts
                        // with the byte-7-zero request, all in this fragment.
                        if (!wasTypeChanged) {

                            // Same training type: request the scores again
                            resetScores();
                            sendTrainingStart();
                            sendScoreReset();
                        }

                        break;

                    default:



                        break;
                } // end of switch

            } // End of if

        } // end of OnReceive()

    } // end of scoreReceiver class


} // end of TrainingScoreFragment class
