/*
 * Shows the result of a drum challenge: it asks a device over MIDI for per-pad scores, turns them
 * into percentages and an overall score, records that score and animates it on screen. onResume
 * registers ScoreReceiver for the score, mode and connection broadcasts and, when the session is
 * finished, sends the first request. Each per-pad reply is decoded into fields and answered with
 * another request. The pad reply computes the per-pad and group percentages and requests the
 * total. The total reply updates SessionState, writes the save file and calls showResults. All of
 * this state lives in the fragment's fields and the SessionState singleton and is touched on the
 * main thread, while the OK and retry buttons send their own MIDI messages and navigate back or to
 * the challenge menu.
 */
package app.challenge.certificate;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.data.catalog.TempoSysex;
import app.session.SessionState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Each result screen is a new instance, so every ratio starts at 1 and every count at 0. Between
 * broadcasts, values are only reset by the receiver's own handlers.
 */
public class ChallengeScoreFragment extends Fragment {

//Object
    private ImageButton okButton=null;
    private ImageButton retButton=null;

    private TextView titleText=null;

    /**
     * Text views for the overall score and the five per-group percentages, filled by the delayed
     * runnable in showResults.
     */
    private TextView ratioText=null;
    private TextView hihatRatioText=null;
    private TextView snareRatioText=null;
    private TextView kickRatioText=null;
    private TextView tomRatioText=null;
    private TextView cymbalRatioText=null;

    /**
     * Each bar is looked up inside an included layout that holds a view with id progressBar;
     * showResults animates its progress to the matching percentage.
     */
    private ProgressBar hihatProgress=null;
    private ProgressBar snareProgress=null;
    private ProgressBar kickProgress=null;
    private ProgressBar tomProgress=null;
    private ProgressBar cymbalProgress=null;

    /**
     * Shown after results only when isNewBest is set; otherwise unbestSetLayout is shown instead.
     */
    private LinearLayout bestSetLayout=null;
    private ImageView medalImage=null;
    /**
     * Set by the total handler when the stored rank for the current index is at most the new
     * total, so a tie also counts as a new best.
     */
    private boolean isNewBest=false;
    private ImageView backgroundImage=null;

    private LinearLayout unbestSetLayout=null;
    private TextView bestScoreText=null;


//Parameter
    private int hihatRatio=1;
    /**
     * Per-pad percentages written by setDeviceScore. The value 1 is the starting and reset value,
     * and showResults treats 1 or less as no result: a dash in the text and an empty bar.
     */
    private int snareRatio=1;
    private int kickRatio=1;

    private int tom1Ratio=1;
    private int tom2Ratio=1;
    private int tom3Ratio=1;

    private int rideRatio=1;
    private int padRatio=1;
    private int crashRatio=1;

    /**
     * Overall score decoded from the total reply; showResults picks the title and medal from it.
     */
    private int totalScore=0;
    /**
     * Rounded averages over the toms that were hit and over the ride, crash and pad that were hit,
     * set by computeTomRatio and computeCymbalRatio. Each is 1 when no pad of its group was hit.
     */
    private int tomGroupRatio=1;
    private int cymbalGroupRatio=1;


    /**
     * Six decoded values per pad, numbered by their place in the reply, from bytes 11 to 14 for
     * the first up to bytes 31 to 34 for the sixth. Snare and hihat add each reply to a running
     * value, while the other pads overwrite it with the latest reply. setDeviceScore divides the
     * fourth value by the first.
     */
    private int hihatHitCount=0;
    private int snareHitCount=0;
    private int kickStat1=0;
    private int tom1Stat1=0;
    private int tom2Stat1=0;
    private int tom3Stat1=0;
    private int rideStat1=0;
    private int padStat1=0;
    private int crashStat1=0;

    private int hihatStat2=0;
    private int snareStat2=0;
    private int kickStat2;
    private int tom1Stat2;
    private int tom2Stat2;
    private int tom3Stat2;
    private int rideStat2;
    private int padStat2;
    private int crashStat2;

    private int hihatStat3=0;
    private int snareStat3=0;
    private int kickStat3;
    private int tom1Stat3;
    private int tom2Stat3;
    private int tom3Stat3;
    private int rideStat3;
    private int padStat3;
    private int crashStat3;

    private int hihatStat4=0;
    private int snareStat4=0;
    private int kickStat4=0;
    private int tom1Stat4=0;
    private int tom2Stat4=0;
    private int tom3Stat4=0;
    private int rideStat4=0;
    private int padStat4=0;
    private int crashStat4=0;

    private int hihatStat5=0;
    private int snareStat5=0;
    private int kickStat5;
    private int tom1Stat5;
    private int tom2Stat5;
    private int tom3Stat5;
    private int rideStat5;
    private int padStat5;
    private int crashStat5;

    private int hihatStat6=0;
    private int snareStat6=0;
    private int kickStat6;
    private int tom1Stat6;
    private int tom2Stat6;
    private int tom3Stat6;
    private int rideStat6;
    private int padStat6;
    private int crashStat6;

    /**
     * True when the first decoded value of that pad's latest reply is above zero. The group
     * averages include only pads with this flag set, and kick, snare and hihat have no flag.
     */
    private boolean tom1Hit=false;
    private boolean tom2Hit=false;
    private boolean tom3Hit=false;
    private boolean crashHit=false;
    private boolean rideHit=false;
    private boolean padHit=false;

    /**
     * Count the snare and hihat replies already answered, so each follow-up request carries a
     * different byte 7. Snare sends 1, 2, then 3 from its third reply on; hihat sends 9, 10, 11,
     * then 12.
     */
    private int hihatHitStep=0;
    private int snareHitStep=0;
    /**
     * Sets the animation length: showResults uses scoreScale / 100 = 10 ms per percentage point,
     * so a ratio of 85 animates for 850 ms.
     */
    private int scoreScale=1000;
    /**
     * Created with the filters in onCreateView, registered in onResume and unregistered in
     * onPause. onCreateView must therefore run before the first onResume, which the fragment
     * lifecycle ensures.
     */
    private ScoreReceiver scoreReceiver= null;
    /**
     * One filter per broadcast action; onResume registers each one separately against the same
     * receiver.
     */
    private IntentFilter hihatFilter =null;
    private IntentFilter snareFilter =null;
    private IntentFilter tom1Filter=null;
    private IntentFilter tom2Filter=null;
    private IntentFilter tom3Filter=null;
    private IntentFilter kickFilter =null;
    private IntentFilter rideFilter =null;
    private IntentFilter cymbalFilter =null;
    private IntentFilter crashFilter =null;
    private IntentFilter padFilter =null;
    private IntentFilter totalFilter =null;
    private IntentFilter submodeFilter =null;
    private IntentFilter connectFilter =null;
    private IntentFilter disconnectFilter =null;


    /**
     * Runs on the main thread, as do showResults and the button handlers, so the fields it writes
     * need no locking. Per-pad replies store values and send the next request, the pad reply
     * finishes the per-pad stage, and the total reply updates the session and shows the results.
     */
    public  class ScoreReceiver extends BroadcastReceiver{

        /**
         * A broadcast with a null action is ignored, and an action with no matching case falls
         * through the switch and does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action!=null){
                switch (action) {
                    // Snare reply: adds its six values to the running snare totals rather than
                    // replacing them, so several snare replies build one combined total before
                    // setDeviceScore reads it.
                    case "SnareScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("SnareScoreDevice");
                            // Each value is four bytes of seven bits, most significant first. For
                            // example, bytes 0, 0, 1, 5 give (1 << 7) + 5 = 133.
                            snareHitCount = snareHitCount + ((byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14]);

                            // setDeviceScore returns early on a zero count, so this reset is what
                            // keeps the ratio at 1, which displays as a dash.
                            if (snareHitCount == 0) {
                                snareRatio = 1;
                            }

                            snareStat2 = snareStat2 + ((byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18]);

                            snareStat3 = snareStat3 + ((byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22]);

                            snareStat4 = snareStat4 + ((byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26]);

                            snareStat5 = snareStat5 + ((byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30]);

                            snareStat6 = snareStat6 + ((byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34]);

                            // Builds the next request from the shared template, sets its byte 7
                            // from the step counter and sends it.
                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            // The first two snare replies advance snareHitStep; from the third on,
                            // the counter stays at 2 and every reply sends 3.
                            if (snareHitStep == 0) {
                                snareHitStep = snareHitStep + 1;
                                panByteData[7] = (byte) (1);
                            } else if (snareHitStep == 1) {
                                snareHitStep = snareHitStep + 1;
                                panByteData[7] = (byte) (2);
                            } else {
                                panByteData[7] = (byte) (3);
                            }

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    // Tom replies overwrite the stored values with the latest reply and set the
                    // hit flag from the first value. A tom whose latest reply has a zero first
                    // value is left out of the tom average.
                    case "Tom1ScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("Tom1ScoreDevice");

                            tom1Stat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (tom1Stat1 > 0) {
                                tom1Hit = true;
                            } else {
                                tom1Hit = false;
                            }


                            // With a zero first value, setDeviceScore skips this tom, so this
                            // reset decides the ratio it keeps.
                            if (tom1Stat1 == 0) {
                                tom1Ratio = 1;
                            }

                            tom1Stat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            tom1Stat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            tom1Stat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            tom1Stat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            tom1Stat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];

                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            // Tom1 always follows up with 4, and tom2, tom3, ride and crash send
                            // 5, 6, 7 and 8 the same way. For these pads the follow-up value
                            // depends only on which pad answered.
                            panByteData[7] = (byte) (4);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);

                        }
                        break;
                    case "Tom2ScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("Tom2ScoreDevice");

                            tom2Stat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (tom2Stat1 > 0) {
                                tom2Hit = true;
                            } else {
                                tom2Hit = false;
                            }

                            if (tom2Stat1 == 0) {
                                tom2Ratio = 1;
                            }

                            tom2Stat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            tom2Stat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            tom2Stat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            tom2Stat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            tom2Stat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            panByteData[7] = (byte) (5);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    case "Tom3ScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("Tom3ScoreDevice");

                            tom3Stat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (tom3Stat1 > 0) {
                                tom3Hit = true;
                            } else {
                                tom3Hit = false;
                            }

                            if (tom3Stat1 == 0) {
                                tom3Ratio = 1;
                            }

                            tom3Stat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            tom3Stat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            tom3Stat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            tom3Stat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            tom3Stat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            panByteData[7] = (byte) (6);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    // Ride and crash follow the tom pattern: overwrite the values, set the hit
                    // flag used by computeCymbalRatio, then send a request with a fixed byte 7.
                    case "RideScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("RideScoreDevice");

                            rideStat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (rideStat1 > 0) {
                                rideHit = true;
                            } else {
                                rideHit = false;
                            }

                            if (rideStat1 == 0) {
                                rideRatio = 1;
                            }

                            rideStat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            rideStat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            rideStat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            rideStat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            rideStat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            panByteData[7] = (byte) (7);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    case "CrashScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("CrashScoreDevice");

                            crashStat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (crashStat1 > 0) {
                                crashHit = true;
                            } else {
                                crashHit = false;
                            }

                            if (crashStat1 == 0) {
                                crashRatio = 1;
                            }

                            crashStat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            crashStat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            crashStat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            crashStat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            crashStat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            panByteData[7] = (byte) (8);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;

                    // Hihat works like snare: its values accumulate across replies, and its step
                    // counter gives four distinct follow-up values before repeating the last.
                    case "HihatScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("HihatScoreDevice");
                            hihatHitCount = hihatHitCount + ((byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14]);

                            if (hihatHitCount == 0) {
                                hihatRatio = 1;
                            }

                            hihatStat2 = hihatStat2 + ((byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18]);

                            hihatStat3 = hihatStat3 + ((byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22]);

                            hihatStat4 = hihatStat4 + ((byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26]);

                            hihatStat5 = hihatStat5 + ((byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30]);

                            hihatStat6 = hihatStat6 + ((byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34]);


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            // Steps 0, 1 and 2 each send one value and advance; once hihatHitStep
                            // reaches 3, every further reply sends 12.
                            if (hihatHitStep == 0) {
                                hihatHitStep = hihatHitStep + 1;
                                panByteData[7] = (byte) (9);
                            } else if (hihatHitStep == 1) {
                                hihatHitStep = hihatHitStep + 1;
                                panByteData[7] = (byte) (10);
                            } else if (hihatHitStep == 2) {
                                hihatHitStep = hihatHitStep + 1;
                                panByteData[7] = (byte) (11);
                            } else {
                                panByteData[7] = (byte) (12);
                            }

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    // Kick overwrites its values like the toms but keeps no hit flag, because it
                    // is shown on its own rather than in a group average.
                    case "KickScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("KickScoreDevice");

                            kickStat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (kickStat1 == 0) {
                                kickRatio = 1;
                            }

                            kickStat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            kickStat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            kickStat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            kickStat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            kickStat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];


                            byte[] panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

                            panByteData[7] = (byte) (13);

                            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);
                        }
                        break;
                    // Pad reply ends the per-pad stage. After storing its own values, it turns
                    // every pad's fourth and first values into percentages and then builds the
                    // group averages from them.
                    case "PadScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("PadScoreDevice");

                            padStat1 = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            if (padStat1 > 0) {
                                padHit = true;
                            } else {
                                padHit = false;
                            }

                            if (padStat1 == 0) {
                                padRatio = 1;
                            }

                            padStat2 = (byteData[15] << 21) + (byteData[16] << 14) + (byteData[17] << 7) + byteData[18];

                            padStat3 = (byteData[19] << 21) + (byteData[20] << 14) + (byteData[21] << 7) + byteData[22];

                            padStat4 = (byteData[23] << 21) + (byteData[24] << 14) + (byteData[25] << 7) + byteData[26];

                            padStat5 = (byteData[27] << 21) + (byteData[28] << 14) + (byteData[29] << 7) + byteData[30];

                            padStat6 = (byteData[31] << 21) + (byteData[32] << 14) + (byteData[33] << 7) + byteData[34];

                            // Snare and hihat pass their running totals; the other pads pass their
                            // latest reply. Any call whose first value is 0 leaves that ratio
                            // untouched.
                            setDeviceScore(snareHitCount, snareStat4, "SnareScoreDevice");

                            setDeviceScore(tom1Stat1, tom1Stat4, "Tom1ScoreDevice");

                            setDeviceScore(tom2Stat1, tom2Stat4, "Tom2ScoreDevice");

                            setDeviceScore(tom3Stat1, tom3Stat4, "Tom3ScoreDevice");

                            setDeviceScore(hihatHitCount, hihatStat4, "HihatScoreDevice");

                            setDeviceScore(rideStat1, rideStat4, "RideScoreDevice");

                            setDeviceScore(kickStat1, kickStat4, "KickScoreDevice");

                            setDeviceScore(crashStat1, crashStat4, "CrashScoreDevice");

                            setDeviceScore(padStat1, padStat4, "PadScoreDevice");

                            // The group averages read the per-pad ratios and hit flags just set
                            // above, so they must come after the setDeviceScore calls or they
                            // would average old values.
                            computeTomRatio();

                            computeCrashPadRatio();

                            computeCymbalRatio();

                            // Sends the total request from its own template; the TotalScoreDevice
                            // case below is the handler for a total reply.
                            byte[] volumeByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.totalScoreRequest.toArray());

                            DTXHandleMidiPortMidi.getInstance().sendData(0, volumeByteData);
                        }
                        break;

                    // Total reply: decodes the overall score, marks the current challenge as
                    // selected, may record today's date and raises the stored best. It then saves
                    // and shows the results in that order, so the file and the screen both see the
                    // updated rank.
                    case "TotalScoreDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("TotalScoreDevice");

                            totalScore = (byteData[11] << 21) + (byteData[12] << 14) + (byteData[13] << 7) + byteData[14];

                            int ranks[] = SessionState.getInstance().getRanks();

                            int emptyCount = 0;

                            // Starts at 10 and is cleared to 0 if any challenge stays below 70
                            // after the current one is counted at its new score; it serves only as
                            // a flag.
                            int selectedCount = 10;

                            SessionState.getInstance().getSelected()[SessionState.getInstance().getCurrentIndex()] = true;

                            // A rank below 70 stops the check unless it belongs to the current
                            // index and the new total is at least 70. Example: all ranks 80 except
                            // the current one at 60, new total 75; no index stops the loop, so the
                            // date step runs.
                            for (emptyCount = 0; emptyCount < 10; emptyCount++) {
                                if (ranks[emptyCount] < 70 && !(emptyCount == SessionState.getInstance().getCurrentIndex() && totalScore >= 70)) {
                                    selectedCount = 0;
                                    break;
                                }
                            }

                            // emptyCount is reused here as the sum of the stored ranks, and
                            // midTotal as the same sum with the current index replaced by the new
                            // total. The date is recorded only when the new sum is higher; for
                            // example, a stored 60 replaced by 75 raises the sum by 15.
                            if (selectedCount != 0) {
                                emptyCount = 0;

                                int midTotal = 0;

                                for (int index = 0; index < 10; index++) {
                                    emptyCount += ranks[index];

                                    midTotal += SessionState.getInstance().getCurrentIndex() == index ? totalScore : ranks[index];
                                }

                                if (midTotal > emptyCount) {
                                    Calendar now = Calendar.getInstance();

                                    // Holds the year, the zero-based month as Calendar returns it
                                    // and the day of month, stored through setColors and written
                                    // by saveScore as the last three fields.
                                    int[] rotIndex = {now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)};

                                    SessionState.getInstance().setColors(rotIndex);
                                }
                            }

                            // Uses <=, so matching the stored best also marks a new best;
                            // saveScore repeats the raise only for a strictly higher total.
                            if (ranks[SessionState.getInstance().getCurrentIndex()] <= totalScore) {
                                ranks[SessionState.getInstance().getCurrentIndex()] = totalScore;

                                isNewBest = true;
                            }

                            // Must run after the rank update so that the written ranks include
                            // this run.
                            saveScore();

                            showResults();
                        }
                        break;

                    // Mode broadcast: byte 9 equal to 2 returns to the previous screen, and 0
                    // clears the whole back stack and opens the challenge menu as the OK button
                    // does. Any other value is ignored.
                    case "SUBMODEDevice":
                        {
                            byte[] byteData = intent.getByteArrayExtra("SUBMODEDevice");

                            if (byteData[9] == 2) {

                                getParentFragmentManager().popBackStack();

                            } else if (byteData[9] == 0) {

                                FragmentManager fm = getParentFragmentManager();
                                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null
                                // name it pops every back stack entry before the menu replaces the
                                // container.
                                fm.popBackStack(null,1);
                                FragmentTransaction ft=fm.beginTransaction();
                                ChallengeMenuFragment landingFragment=new ChallengeMenuFragment();
                                ft.setCustomAnimations(R.anim.close_enter,R.anim.close_exit);
                                ft.replace(R.id.container,landingFragment);
                                ft.commit();
                            }
                        }

                        break;

                    // Connect broadcast: only when the session reports ready does it clear the
                    // finished flag and close the activity with the close animation.
                    case "ConnectDTX402":

                        if(SessionState.getInstance().isReady()){

                            SessionState.getInstance().setFinished(false);

                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.close_enter,R.anim.close_exit);


                        }

                        break;

                    // Disconnect only clears the finished flag, and the screen stays open. The
                    // next onResume will find the flag cleared and close the activity.
                    case "DisconnectDTX402":

                        SessionState.getInstance().setFinished(false);


                }

            }

        }
    }

    /**
     * Overwrites ChallengeScore.bin in app-private storage with 184 comma-terminated text fields:
     * 80 matrix flags as 0 or 1, 10 selected flags, 80 integers, 10 ranks, the username and 3 date
     * values. Every field, the last included, is followed by a comma.
     */
    private void saveScore() {

        try{

            // MODE_PRIVATE truncates any existing file, so a failure partway through leaves a
            // shortened file.
            FileOutputStream fos = getContext().openFileOutput("ChallengeScore.bin", Context.MODE_PRIVATE);

            try{

                boolean[][] matrix = SessionState.getInstance().getMatrix();

                int[][] intmatrix = SessionState.getInstance().getIntMatrix();


                boolean[] selectedArray = SessionState.getInstance().getSelected();

                // Both matrices are read as 10 rows of 8 and the other arrays as 10 or 3 entries;
                // smaller arrays would throw after the file was already truncated.
                for (int outerIndex = 0; outerIndex < 10; outerIndex++) {

                    for (int innerIndex = 0; innerIndex < 8; innerIndex++) {

                        fos.write(Integer.toString(matrix[outerIndex][innerIndex] ? 1 : 0).getBytes());

                        fos.write(",".getBytes());

                    }

                }


                for (int outerIndex = 0; outerIndex < 10; outerIndex++) {

                    boolean selected=selectedArray[outerIndex];

                    // The current index is always written as selected, matching what the total
                    // handler sets in the session array.
                    if(SessionState.getInstance().getCurrentIndex()==outerIndex){
                        selected=true;
                    }


                    fos.write(Integer.toString(selected?1:0).getBytes());

                    fos.write(",".getBytes());

                }

                for (int outerIndex = 0; outerIndex < 10; outerIndex++) {

                    for (int innerIndex = 0; innerIndex < 8; innerIndex++) {

                        fos.write(Integer.toString(intmatrix[outerIndex][innerIndex]).getBytes());

                        fos.write(",".getBytes());

                    }

                }



                int index=SessionState.getInstance().getCurrentIndex();

                int archiveRank[]=SessionState.getInstance().getRanks();

                // Raises the rank only for a strictly higher total; the total handler has already
                // raised equal or higher scores, so normally nothing changes here.
                if(totalScore>archiveRank[index]){

                    SessionState.getInstance().getRanks()[index] = totalScore;

                }


                for(int scoreIndex=0;scoreIndex<10;scoreIndex++) {

                    fos.write(Integer.toString(SessionState.getInstance().getRanks()[scoreIndex]).getBytes());

                    fos.write(",".getBytes());


                }

                // The username is written as it is, so a comma in it would shift every later field
                // when the line is split on commas.
                fos.write(SessionState.getInstance().getUsername().getBytes());

                fos.write(",".getBytes());

                for(int colorIndex=0;colorIndex<3;colorIndex++) {

                    fos.write(Integer.toString(SessionState.getInstance().getColors()[colorIndex]).getBytes());

                    fos.write(",".getBytes());


                }




            }
            catch(Throwable throwable){



                // On any failure while writing, the stream is closed and any failure from close is
                // attached as suppressed to the first one, which is then thrown again.
                // IOExceptions reach the outer catch and are printed, while other exceptions leave
                // the method.
                try {

                    throw throwable;

                } catch (Throwable throwable2) {

                    if(fos!=null){

                        try{
                            fos.close();
                        }
                        catch(Throwable throwable3){

                            throwable.addSuppressed(throwable3);

                        }

                    }

                    throw throwable2;

                }



            }



            // Normal path: closes after every field is written; an IOException from close is also
            // printed rather than thrown.
            if(fos!=null){

                fos.close();
            }

        }
        catch(IOException ex){

            ex.printStackTrace();
        }


    }


    /**
     * Unregisters before the superclass pause so that no broadcast reaches the handlers while the
     * fragment is paused; onResume registers it again.
     */
    @Override
    public void onPause(){

        getActivity().unregisterReceiver(scoreReceiver);

        super.onPause();

    }


    /**
     * Registers the receiver for every action, then either sends the first score request or closes
     * the activity, and in both cases calls showResults.
     */
    @Override
    public void onResume(){
        super.onResume();

        //Register the Intent receiver

        registerScoreReceiver(hihatFilter);

        registerScoreReceiver(snareFilter);

        registerScoreReceiver(tom1Filter);

        registerScoreReceiver(tom2Filter);

        registerScoreReceiver(tom3Filter);

        registerScoreReceiver(kickFilter);

        registerScoreReceiver(rideFilter);

        registerScoreReceiver(cymbalFilter);

        registerScoreReceiver(crashFilter);

        registerScoreReceiver(padFilter);

        registerScoreReceiver(totalFilter);

        registerScoreReceiver(submodeFilter);

        registerScoreReceiver(connectFilter);

        registerScoreReceiver(disconnectFilter);

        // When the session is finished, the first request goes out with byte 7 set to 0, and
        // ScoreReceiver's handlers follow with 1 through 13 in turn. Otherwise the activity is
        // closed with the close animation.
        byte[] panByteData = null;

        if(SessionState.getInstance().isFinished()){

            panByteData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());

            panByteData[7] = (byte) (0);

            DTXHandleMidiPortMidi.getInstance().sendData(0, panByteData);

        }
        else{
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.close_enter,R.anim.close_exit);


        }

        // Runs before any reply is handled, so this first pass shows the starting values: dashes,
        // 0 and empty bars. The total handler calls it again with real values.
        showResults();

    }

    /**
     * Registered as not exported, so other apps cannot deliver these actions. scoreReceiver and
     * the filter must be non-null, which onCreateView ensures.
     */
    private void registerScoreReceiver(IntentFilter filter){
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Drops the drawables held by the buttons and images when the view goes away; the view fields
     * keep their references.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        okButton.setImageDrawable(null);
        retButton.setImageDrawable(null);
        backgroundImage.setImageDrawable(null);
        medalImage.setImageDrawable(null);

    }

    /**
     * Inflates the result layout, looks up all views and hides both best panels until results are
     * shown. It also wires the two buttons and builds the receiver and filters that onResume
     * registers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set the fragment layout

        View view = inflater.inflate(R.layout.fragment_dtxchallenge_score, container, false);

        bestSetLayout=(LinearLayout)view.findViewById(R.id.bestSet);

        // INVISIBLE keeps the best panel's space in the layout while unbestSetLayout is GONE;
        // showResults later makes exactly one of them visible.
        bestSetLayout.setVisibility(View.INVISIBLE);


        unbestSetLayout=(LinearLayout)view.findViewById(R.id.unbestSet);

        unbestSetLayout.setVisibility(View.GONE);

        bestScoreText=(TextView)view.findViewById(R.id.bestScoreVal);

        int rankIndex[] =SessionState.getInstance().getRanks();

        // A stored rank of exactly 1 is displayed as 0, the same rule showResults applies to the
        // total.
        if(rankIndex[SessionState.getInstance().getCurrentIndex()]==1){

            bestScoreText.setText(String.valueOf(0));
        }
        else {
            bestScoreText.setText(String.valueOf(SessionState.getInstance().getRanks()[SessionState.getInstance().getCurrentIndex()]));
        }

        medalImage=(ImageView)view.findViewById(R.id.medalView);

        // Default medal image; showResults replaces it only for totals of 70 and above.
        medalImage.setImageResource(R.drawable.clear);

        titleText=(TextView)view.findViewById(R.id.titleTxt);

        ratioText=(TextView)view.findViewById(R.id.ratioTxt);


        hihatRatioText=(TextView)view.findViewById(R.id.hihatRatio);

        snareRatioText=(TextView)view.findViewById(R.id.SnareRatio);

        kickRatioText=(TextView)view.findViewById(R.id.kickRatio);

        tomRatioText=(TextView)view.findViewById(R.id.tomRatio);

        cymbalRatioText=(TextView)view.findViewById(R.id.cymRatio);


        hihatProgress= (ProgressBar)((View)view.findViewById(R.id.hihatprogress)).findViewById(R.id.progressBar);

        snareProgress= (ProgressBar)((View)view.findViewById(R.id.snareprogress)).findViewById(R.id.progressBar);

        kickProgress= (ProgressBar)((View)view.findViewById(R.id.kickprogress)).findViewById(R.id.progressBar);

        tomProgress= (ProgressBar)((View)view.findViewById(R.id.tomprogress)).findViewById(R.id.progressBar);

        cymbalProgress= (ProgressBar)((View)view.findViewById(R.id.cymprogress)).findViewById(R.id.progressBar);

        LinearLayout layout=(LinearLayout)view.findViewById(R.id.Container);

        backgroundImage=(ImageView)view.findViewById(R.id.bgImage);

        // Needs backgroundImage assigned first; the chosen image depends on the current challenge
        // index.
        setBackgroundImage();


        okButton=(ImageButton)view.findViewById(R.id.okBtn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sends the message built from ByteSequences.change123_0_0_0 with byte 9 set to 0.
                // Navigation to the menu happens only when the session is not ready; otherwise the
                // screen stays.
                byte[] knobMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());

                knobMessage[9] = (byte) (0);


                DTXHandleMidiPortMidi.getInstance().sendData(0, knobMessage);

                if(!SessionState.getInstance().isReady()) {
                    FragmentManager fm = getParentFragmentManager();
                    fm.popBackStack(null,1);
                    FragmentTransaction ft=fm.beginTransaction();
                    ChallengeMenuFragment landingFragment=new ChallengeMenuFragment();
                    ft.setCustomAnimations(R.anim.close_enter,R.anim.close_exit);
                    ft.replace(R.id.container,landingFragment);
                    ft.commit();

                }

            }
        });

        retButton=(ImageButton)view.findViewById(R.id.retBtn);

        retButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                {
                    // Sends the same message twice in a row, first with byte 10 set to 1 and then
                    // 0. When the session is not ready, it then pops one back stack entry.
                    byte[] submodeMessageBegin = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());

                    submodeMessageBegin[10] = (byte) (1);

                    DTXHandleMidiPortMidi.getInstance().sendData(0, submodeMessageBegin);

                    byte[] submodeMessageEnd = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());

                    submodeMessageEnd[10] = (byte) (0);

                    DTXHandleMidiPortMidi.getInstance().sendData(0, submodeMessageEnd);

                }

                if(!SessionState.getInstance().isReady()) {
                    getParentFragmentManager().popBackStack();

                }


            }


        });

        // Retry stays disabled until the delayed part of showResults enables it, 2.5 seconds after
        // the call.
        retButton.setEnabled(false);

        // The receiver and filters are created here so that onResume has them to register.
        scoreReceiver= new ScoreReceiver();

        hihatFilter =new IntentFilter("HihatScoreDevice");

        snareFilter =new IntentFilter("SnareScoreDevice");

        tom1Filter=new IntentFilter("Tom1ScoreDevice");

        tom2Filter=new IntentFilter("Tom2ScoreDevice");

        tom3Filter=new IntentFilter("Tom3ScoreDevice");

        kickFilter =new IntentFilter("KickScoreDevice");

        rideFilter =new IntentFilter("RideScoreDevice");

        cymbalFilter =new IntentFilter("CymScoreDevice");

        crashFilter =new IntentFilter("CrashScoreDevice");

        padFilter =new IntentFilter("PadScoreDevice");

        totalFilter =new IntentFilter("TotalScoreDevice");

        submodeFilter =new IntentFilter("SUBMODEDevice");

        connectFilter =new IntentFilter("ConnectDTX402");

        disconnectFilter =new IntentFilter("DisconnectDTX402");


        return view;


    }

    /**
     * Picks the background for current indices 0 to 9; any other index leaves the layout's own
     * image unchanged.
     */
    private void setBackgroundImage(){
        switch(SessionState.getInstance().getCurrentIndex()){
            case 0:
                backgroundImage.setImageResource(R.drawable.challengepop1bg);
                break;
            case 1:
                backgroundImage.setImageResource(R.drawable.challengepop2bg);
                break;
            case 2:
                backgroundImage.setImageResource(R.drawable.challengerock1bg);
                break;
            case 3:
                backgroundImage.setImageResource(R.drawable.challengerock2bg);
                break;
            case 4:
                backgroundImage.setImageResource(R.drawable.challengemetalbg);
                break;
            case 5:
                backgroundImage.setImageResource(R.drawable.challengefunkbg);
                break;
            case 6:
                backgroundImage.setImageResource(R.drawable.challengehiphopbg);
                break;
            case 7:
                backgroundImage.setImageResource(R.drawable.challengeedmbg);
                break;
            case 8:
                backgroundImage.setImageResource(R.drawable.challengejazzbg);
                break;
            case 9:
                backgroundImage.setImageResource(R.drawable.challengelatinbg);
                break;
        }
    }

    /**
     * Turns a pad's fourth value over its first into a whole percentage and stores it in the ratio
     * field chosen by label; an unknown label changes nothing.
     */
    private void setDeviceScore(int maxCount, int count,String label){

        BigDecimal bigDecimal = null;

        //The hit count is 0 before any hit, must avoid the divide by zero
        if(maxCount==0){
            return;
        }

        // count*1000/maxCount is integer division, so the result keeps one decimal. Example: count
        // 7 and maxCount 9 give 7000/9 = 777, then 77.7.
        double value =(double)(((double)(count*1000/maxCount/10.0)));

        // Built from the string form so rounding works on the printed decimal; setScale(0,
        // HALF_UP) turns 77.7 into 78 and 77.5 into 78.
        bigDecimal= new BigDecimal(String.valueOf(value));

        bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        if(label.equals("SnareScoreDevice")){
            snareRatio=bigDecimal.intValue();
        }
        else if(label.equals("HihatScoreDevice")){
            hihatRatio=bigDecimal.intValue();

        }
        else if(label.equals("KickScoreDevice")){
            kickRatio=bigDecimal.intValue();

        }
        else if(label.equals("RideScoreDevice")){
            rideRatio=bigDecimal.intValue();

        }
        else if(label.equals("Tom1ScoreDevice")) {
            tom1Ratio=bigDecimal.intValue();

        }
        else if(label.equals("Tom2ScoreDevice")){
            tom2Ratio=bigDecimal.intValue();

        }
        else if(label.equals("Tom3ScoreDevice")){
            tom3Ratio=bigDecimal.intValue();

        }
        else if(label.equals("CrashScoreDevice")){
            crashRatio=bigDecimal.intValue();

        }
        else if(label.equals("PadScoreDevice")){
            padRatio=bigDecimal.intValue();
        }




    }

    /**
     * Does nothing unless pad was hit. When crash was also hit, it averages the two ratios and
     * rounds half up; for example, 90 and 85 give 87.5, then 88.
     */
    private void computeCrashPadRatio(){

        BigDecimal bigDecimal=null;

        if(crashHit && padHit){

            double value = (crashRatio + padRatio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(!crashHit && padHit){

        }

    }

    /**
     * Averages the ratios of whichever of ride, crash and pad were hit, rounding half up, into
     * cymbalGroupRatio. Example: ride 80 and crash 91 with pad not hit give 85.5, stored as 86.
     */
    private void computeCymbalRatio(){

        BigDecimal bigDecimal=null;

        if(rideHit && crashHit && padHit){

            double value=(rideRatio + crashRatio + padRatio) / 3.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(!rideHit && crashHit && padHit){

            double value= (crashRatio + padRatio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(rideHit && !crashHit && padHit){

            double value=(rideRatio + padRatio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(rideHit && crashHit && !padHit){

            double value= (rideRatio + crashRatio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else{

            // At most one cymbal was hit; 1 when none was
            int cymbalRatio = rideHit?rideRatio:crashHit?crashRatio:padHit?padRatio:1;
            // The single-pad and no-pad cases store directly and return, since no BigDecimal was
            // built on this path.
            cymbalGroupRatio=cymbalRatio;

            return;

        }


        // Reached only from the averaging branches, each of which sets bigDecimal.
        cymbalGroupRatio=bigDecimal.intValue();

    }

    /**
     * Same scheme as computeCymbalRatio for the three toms. Example: 70, 75 and 81 sum to 226, and
     * /3.0 gives 75.33, rounded to 75.
     */
    private void computeTomRatio(){

        BigDecimal bigDecimal=null;

        if(tom1Hit && tom2Hit && tom3Hit){

            double value=(tom1Ratio + tom2Ratio + tom3Ratio) / 3.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(!tom1Hit && tom2Hit && tom3Hit){

            double value=(tom2Ratio + tom3Ratio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(tom1Hit && !tom2Hit && tom3Hit){

            double value=(tom1Ratio + tom3Ratio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else if(tom1Hit && tom2Hit && !tom3Hit){

            double value=(tom1Ratio + tom2Ratio) / 2.0;

            bigDecimal=new BigDecimal(String.valueOf(value));

            bigDecimal=bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);

        }
        else{
            // At most one tom was hit; 1 when none was
            int tomRatio = tom1Hit?tom1Ratio:tom2Hit?tom2Ratio:tom3Hit?tom3Ratio:1;
            tomGroupRatio=tomRatio;

            return;
        }


        tomGroupRatio=bigDecimal.intValue();

    }

    /**
     * Animates the five bars together, then after 2500 ms on the main thread fills the texts,
     * title, medal and best panel and enables retry. A second call starts new animators from each
     * bar's current progress.
     */
    private  void showResults(){

        // Duration in ms is 10 per percentage point; a ratio of 1 or less gives 0, so the bar goes
        // straight to 0.
        int hihatPoint=scoreScale / 100*(hihatRatio <=1?0:hihatRatio);

        int snarePoint=scoreScale / 100*(snareRatio <=1?0:snareRatio);

        int kickPoint=scoreScale / 100*(kickRatio <=1?0:kickRatio);

        int tomPoint=scoreScale / 100*(tomGroupRatio <=1?0:tomGroupRatio);

        int cymbalPoint=scoreScale / 100*(cymbalGroupRatio <=1?0:cymbalGroupRatio);


        // The target progress is the ratio itself, or 0 when the ratio is 1 or less.
        ObjectAnimator hihatProgressAnimator=ObjectAnimator.ofInt(hihatProgress,"progress",new int[]{hihatRatio <=1?0:hihatRatio});

        hihatProgressAnimator.setDuration(hihatPoint);

        hihatProgressAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator snareProgressAnimator=ObjectAnimator.ofInt(snareProgress,"progress",new int[]{snareRatio <=1?0:snareRatio});

        snareProgressAnimator.setDuration(snarePoint);

        snareProgressAnimator.setInterpolator(new DecelerateInterpolator());


        ObjectAnimator kickProgressAnimator=ObjectAnimator.ofInt(kickProgress,"progress",new int[]{kickRatio <=1?0:kickRatio});

        kickProgressAnimator.setDuration(kickPoint);

        kickProgressAnimator.setInterpolator(new DecelerateInterpolator());


        ObjectAnimator tomProgressAnimator=ObjectAnimator.ofInt(tomProgress,"progress",new int[]{tomGroupRatio <=1?0:tomGroupRatio});

        tomProgressAnimator.setDuration(tomPoint);

        tomProgressAnimator.setInterpolator(new DecelerateInterpolator());


        ObjectAnimator cymbalProgressAnimator=ObjectAnimator.ofInt(cymbalProgress,"progress",new int[]{cymbalGroupRatio <=1?0:cymbalGroupRatio});

        cymbalProgressAnimator.setDuration(cymbalPoint);

        cymbalProgressAnimator.setInterpolator(new DecelerateInterpolator());

        hihatProgressAnimator.start();

        snareProgressAnimator.start();

        kickProgressAnimator.start();

        tomProgressAnimator.start();

        cymbalProgressAnimator.start();


        // A 100% bar takes 1000 ms, well inside the 2500 ms delay before the texts appear.
        Handler handler=new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(snareRatio ==1){

                    snareRatioText.setText("-");
                }
                else{
                    snareRatioText.setText(String.valueOf(snareRatio));
                }

                if(kickRatio ==1){

                    kickRatioText.setText("-");
                }
                else{
                    kickRatioText.setText(String.valueOf(kickRatio));
                }
                if(tomGroupRatio ==1){

                    tomRatioText.setText("-");
                }
                else {
                    tomRatioText.setText(String.valueOf(tomGroupRatio));
                }

                if(cymbalGroupRatio ==1){

                    cymbalRatioText.setText("-");
                }
                else{
                    cymbalRatioText.setText(String.valueOf(cymbalGroupRatio));
                }

                if(hihatRatio ==1){
                    hihatRatioText.setText("-");
                }
                else{
                    hihatRatioText.setText(String.valueOf(hihatRatio));
                }


                // A total of exactly 1 is shown as 0, matching the best-score text in
                // onCreateView.
                if(totalScore==1){
                    ratioText.setText(String.valueOf(0));

                }
                else {
                    ratioText.setText(String.valueOf(totalScore));

                }


                // Title bands: up to 39, 40 to 69, 70 to 89, 90 to 99 and exactly 100 pick entries
                // 0 to 4; a total above 100 leaves the title unchanged.
                if(totalScore<=39){

                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(0));
                }
                else if(totalScore>39 && totalScore<=69){

                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(1));

                }
                else if(totalScore>69 && totalScore<=89){
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(2));

                }
                else if(totalScore>89 && totalScore<=99){
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(3));

                }
                else if(totalScore==100){
                    titleText.setText(AppDataLists.TrainingLists.scoreTitles.get(4));

                }


                // Medal bands differ from the title bands: 70 to 89 bronze, 90 to 97 silver, 98
                // and above gold. Below 70, the image set in onCreateView stays.
                if(totalScore>=70 && totalScore<90){
                    medalImage.setImageResource(R.drawable.lessoniconbronze);

                }
                else if(totalScore>=90 && totalScore<98){
                    medalImage.setImageResource(R.drawable.lessoniconsilver);

                }
                else if(totalScore>=98){
                    medalImage.setImageResource(R.drawable.lessonicongold);

                }

                // Exactly one of the two panels ends up visible, chosen by isNewBest from the last
                // total reply.
                if(isNewBest){

                    bestSetLayout.setVisibility(LinearLayout.VISIBLE);

                    unbestSetLayout.setVisibility(LinearLayout.GONE);

                }
                else{
                    unbestSetLayout.setVisibility(LinearLayout.VISIBLE);

                    bestSetLayout.setVisibility(LinearLayout.GONE);

                }


                // Retry becomes usable only once the results have been written to the screen.
                retButton.setEnabled(true);

            }
        },2500);

    }

}
