/*
 * Runs one lesson or challenge screen for the current genre index and lesson stage held in the
 * SessionState singleton, and drives the connected instrument by sending byte messages built from
 * ByteSequences templates on port 0. onCreateView builds the views, wires every button and the
 * tempo bar, and registers the score receiver for the whole view lifetime. onResume registers the
 * control receiver, reloads tempo and the score and flag matrices, and keeps the screen only when
 * the session is marked finished, otherwise closing the activity. Device broadcasts either mirror
 * state into the UI, record a better score through saveScore, or start a reset that ends in
 * reflectLessonIf and closes the activity. onPause and onDestroyView undo the registrations.
 */
package app.challenge.certificate;

import android.app.Activity;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileOutputStream;
import java.io.IOException;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.DotAnimator;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Fragment whose state lives partly in its own fields and partly in SessionState; most handlers
 * read SessionState afresh rather than caching it.
 */
public class ChallengeWorkoutFragment extends Fragment {

    //メンバ変数
    private ImageButton stopButton = null;
    /**
     * Set twice in onCreateView; the second text, built from the genre switch and the lesson
     * switch, is the one that stays.
     */
    private TextView toolbar_title = null;
    /**
     * Ten rows by eight columns: the row is the SessionState score index and the column is
     * songIndex; an entry becomes true once a score broadcast arrives for that cell. The literal
     * holds only until onResume replaces the reference with SessionState.getMatrix().
     */
    private boolean[][] flag =
            {{false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false},
             {false, false, false, false, false, false, false, false}};
    /**
     * Best value received per cell, indexed like flag; also replaced in onResume, by
     * SessionState.getIntMatrix().
     */
    private int[][] score =
            {{0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0},
             {0, 0, 0, 0, 0, 0, 0, 0}};

    /**
     * Shown outside the Challenge stage; both click buttons always get the same image whenever
     * either one changes.
     */
    private ImageButton clickButton = null;
    /**
     * Decides whether the next tap on either click button sends "off" or "on"; flipped by taps
     * only when the session is not ready, and always by the click broadcast.
     */
    private boolean clickOn = false;
    /**
     * Shown only in the Challenge stage, in place of the tempo controls.
     */
    private ImageButton challengeClickButton = null;

    /**
     * Custom seek bar whose getValue() is the tempo itself; sendTempo reads it from here, so
     * callers must move the bar before sending.
     */
    private DTXSeekBar tempoBar = null;

    /**
     * Shows the tempo; it is assigned only after the tempo bar listener that writes to it is
     * installed.
     */
    private TextView bpmText = null;
    private ImageButton leftTempoButton = null;
    private ImageButton rightTempoButton = null;

    /**
     * Last accepted tempo; the arrow buttons step it, the jump guard compares against it, and
     * onResume and tempo broadcasts reset it.
     */
    private int bpmTemp = 0;
    /**
     * Hidden in onCreateView; kept as a field only so onDestroyView can clear its drawable.
     */
    private ImageButton leftButton = null;

    /**
     * Copied from the score index just before the PDF switch chooses a file.
     */
    private int pdfIndex = 0;
    /**
     * Column into the score and flag matrices, taken from SessionState offset on every resume.
     */
    private int songIndex = 0;

    private ImageView bgImage = null;

    /**
     * Hides the video container and stops the page; the WebView itself is destroyed only in
     * onDestroyView.
     */
    private Button movieStopButton = null;
    private FrameLayout webViewSet = null;
    private WebView webView;

    /**
     * True from touch start until the first accepted change, so only the first progress event of a
     * drag is checked for a jump.
     */
    private boolean bpmSeekJump = false;
    /**
     * Once a jump is detected, every further change in the same drag is snapped back until the
     * finger lifts.
     */
    private boolean bpmSeekInvalid = false;
    /**
     * Set when a device broadcast starts a reset; the SUBMODE, click, tempo, song part and song
     * select cases are skipped while it is true, and nothing in this class sets it back to false.
     */
    private boolean busy = false;

    /**
     * Initialised in onCreateView and reset on every resume.
     */
    private DotAnimator animation = null;

    //レシーバ
    private ControlReceiver p402Receiver = null;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so scores are still recorded
     * while the fragment is paused.
     */
    private ScoreReceiver scoreReceiver = null;
    /**
     * Seven filters all feed the single ControlReceiver instance; they are registered one by one
     * in onResume, and the single unregister call in onPause removes all of them.
     */
    private IntentFilter intentFilterSub = null;
    private IntentFilter intentFilterCon = null;
    private IntentFilter intentFilterDiss = null;
    private IntentFilter intentFilterScore = null;
    private IntentFilter intentFilterTempo = null;
    private IntentFilter intentFilterClick = null;
    private IntentFilter intentFilterSongPart = null;
    private IntentFilter intentFilterSongSelect = null;


    /**
     * Sends three fixed templates in a fixed order (guide, label, wav) on port 0, unchanged; does
     * nothing without an active connection. Called from onResume when the session is finished.
     */
    private void initYairiWav()
    {
        // One check covers all three sends; a connection lost midway is not re-checked.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.guideAbNoMessage.toArray());
        byte[] mes2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.labelMessage.toArray());
        byte[] mes3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.wavMessage.toArray());

        //GuideAbNo
        DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

        //label
        DTXHandleMidiPortMidi.getInstance().sendData(0, mes2);

        //Wav
        DTXHandleMidiPortMidi.getInstance().sendData(0, mes3);
    }

    // テンポ変更を送信
    private void sendTempo(Object seekBarObj )
    {
        // Sends nothing without a connection, and only acts when the argument is the tempo bar
        // itself, so any other object passed in is ignored.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        if (seekBarObj == tempoBar) {
            byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoMessage.toArray());
            int value = tempoBar.getValue();
            // Splits the tempo into two 7-bit halves for indexes 9 and 10: for 150, upper = 150 /
            // 128 = 1 and lower = 150 - 128 = 22; values up to 16383 fit.
            int upper = value / 128;
            int lower = value - upper * 128;
            mes[9] = (byte)upper;
            mes[10] = (byte)lower;
            DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
        }
    }


    /**
     * Puts the session back to its start (score index 0, offset 0, Lesson1), then sends three
     * guarded messages at once and three more steps posted to the main looper at 50, 100 and 150
     * ms; the last step closes the activity. Called at the end of each device-driven reset, after
     * busy has been set.
     */
    private void reflectLessonIf() {
        // The score index selects the genre row everywhere else, so after this call the session
        // points at genre 0, whatever genre was showing.
        SessionState.getInstance().setScore(0);     //ひとつ前のスコアをリセット
        SessionState.getInstance().setOffset(0);
        SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);

        // GuideABを解除
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            //releaseAB
            byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.releaseAbMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
        }

        // リズムCueでrandomを設定
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            //rndSetting
            byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.randomSettingMessage.toArray());
            // The template's byte at index 9 is overwritten with 3 before sending; the template
            // list itself is only read here.
            mes[9] = (byte)3;
            DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
        }

        // カウントセッテイングを送信
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            //CT_settingReset
            byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countSettingMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
        }

        //ResetCounter
        final Handler handler_ct = new Handler(Looper.getMainLooper());
        handler_ct.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                {
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetCounterMessage.toArray());

                    // The counter reset goes out with index 9 forced to 0, and only if a
                    // connection still exists when the step runs.
                    mes[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
                }
            }
        }, 50);


        //YairiLabel
        final Handler handler_label = new Handler(Looper.getMainLooper());
        handler_label.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                {
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.yairiLabelMessage.toArray());

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);
                }
            }
        }, 100);

        //StartWavCount
        final Handler handler_countwav = new Handler(Looper.getMainLooper());
        // Last step: count start, then the wav and count templates, then the activity closes.
        handler_countwav.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count start is sent first in this step, outside the connection check that
                // guards the two messages after it.
                byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countStartMessage.toArray());

                mes[9] = 0;

                DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                {
                    byte[] mes_wav = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.yairiWavMessage.toArray());

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_wav);
                }

                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                {
                    byte[] mes_count = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.yairiCountMessage.toArray());

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_count);

                    //Fragment遷移
                    Activity activity = getActivity();
                    activity.finish();
                    activity.overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                }
            }
        }, 150);
    }

    /**
     * Builds the screen from SessionState, installs every listener, creates the receivers and
     * filters, and registers only the score receiver here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dtxchallenge_workout, container, false);

        //ツールバーのタイトルを設定
        toolbar_title = (TextView) view.findViewById(R.id.toolbar_title_training);
        // Provisional title built from the raw score index and the lesson enum's name; replaced
        // further down once both switches have run.
        toolbar_title.setText(AppDataLists.genreNames.get(SessionState.getInstance().getScore()) + "   " + SessionState.getInstance().getLesson());

        //ツールバーの設定
        ImageButton rightButton = (ImageButton) view.findViewById(R.id.settingBtn);
        leftButton = (ImageButton) view.findViewById(R.id.toolbar_left_button);

        // Both toolbar buttons stay in the layout but are invisible, so the screen can be left
        // only through the stop button or the broadcasts.
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.INVISIBLE);

        //コンテナーの設定
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.Container);

        //背景イメージの設定
        bgImage = (ImageView)view.findViewById(R.id.bgImage);

        String genreName = null;
        String lessonTitle = null;

        // Score indexes 0 to 9 pick a background and the genre name at the same index; any other
        // value leaves the background as laid out and genreName null, which the title then shows
        // as "null".
        switch (SessionState.getInstance().getScore()){
            case 0:
                bgImage.setImageResource(R.drawable.challengepop1bg);
                genreName = AppDataLists.genreNames.get(0);
                break;

            case 1:
                bgImage.setImageResource(R.drawable.challengepop2bg);
                genreName = AppDataLists.genreNames.get(1);
                break;

            case 2:
                bgImage.setImageResource(R.drawable.challengerock1bg);
                genreName = AppDataLists.genreNames.get(2);
                break;

            case 3:
                bgImage.setImageResource(R.drawable.challengerock2bg);
                genreName = AppDataLists.genreNames.get(3);
                break;

            case 4:
                bgImage.setImageResource(R.drawable.challengemetalbg);
                genreName = AppDataLists.genreNames.get(4);
                break;

            case 5:
                bgImage.setImageResource(R.drawable.challengefunkbg);
                genreName = AppDataLists.genreNames.get(5);
                break;

            case 6:
                bgImage.setImageResource(R.drawable.challengehiphopbg);
                genreName = AppDataLists.genreNames.get(6);
                break;

            case 7:
                bgImage.setImageResource(R.drawable.challengeedmbg);
                genreName = AppDataLists.genreNames.get(7);
                break;

            case 8:
                bgImage.setImageResource(R.drawable.challengejazzbg);
                genreName = AppDataLists.genreNames.get(8);
                break;

            case 9:
                bgImage.setImageResource(R.drawable.challengelatinbg);
                genreName = AppDataLists.genreNames.get(9);
                break;

            default:
                break;
        }

        //ツールバーのタイトルを設定
        switch (SessionState.getInstance().getLesson()){
            // Lesson1 to Lesson8 map to title entries 0 to 7 and Challenge to entry 8; any other
            // stage leaves lessonTitle null.
            case Lesson1:
                lessonTitle = AppDataLists.challengeLessonTitles.get(0);
                break;

            case Lesson2:
                lessonTitle = AppDataLists.challengeLessonTitles.get(1);
                break;

            case Lesson3:
                lessonTitle = AppDataLists.challengeLessonTitles.get(2);
                break;

            case Lesson4:
                lessonTitle = AppDataLists.challengeLessonTitles.get(3);
                break;

            case Lesson5:
                lessonTitle = AppDataLists.challengeLessonTitles.get(4);
                break;

            case Lesson6:
                lessonTitle = AppDataLists.challengeLessonTitles.get(5);
                break;

            case Lesson7:
                lessonTitle = AppDataLists.challengeLessonTitles.get(6);
                break;

            case Lesson8:
                lessonTitle = AppDataLists.challengeLessonTitles.get(7);
                break;

            case Challenge:
                lessonTitle = AppDataLists.challengeLessonTitles.get(8);
                break;

            default:
                break;
        }

        toolbar_title.setText(genreName + " " + lessonTitle);

        //WebViewの設定
        webView = (WebView) view.findViewById(R.id.lessonwebView);
        webViewSet = (FrameLayout)view.findViewById(R.id.webViewSet);

        movieStopButton = (Button)view.findViewById(R.id.movieStopBtn);

        // Detaching both clients after stopLoading means a reopened video gets fresh clients from
        // the video button handler.
        movieStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);

                webViewSet.setVisibility(View.GONE);
            }
        });

        //レイアウトの設定
        LinearLayout ll_tempo = (LinearLayout) view.findViewById(R.id.tempo);
        LinearLayout ll_click = (LinearLayout) view.findViewById(R.id.clickbtnSet);

        // Challenge shows only the click button set; every other stage shows the tempo controls
        // and hides that set.
        if(SessionState.getInstance().getLesson() != SessionState.LessonStage.Challenge){
            ll_tempo.setVisibility(View.VISIBLE);
            ll_click.setVisibility(View.GONE);
        }
        else{
            ll_tempo.setVisibility(View.GONE);
            ll_click.setVisibility(View.VISIBLE);
        }

        //ストップボタンの処理
        stopButton = (ImageButton) view.findViewById(R.id.stopBtn);

        // Marks the click as off and the label as "Song", then sends the stop template twice with
        // index 10 set first to 1 and then to 0; neither send checks for a connection. The
        // fragment pops back only when the session is not ready.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Session state changes before any message is sent, so it is updated even if the
                // sends fail.
                SessionState.getInstance().setClickOff(true);
                SessionState.getInstance().setLabel("Song");

                //演奏停止命令
                byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopMessage.toArray());
                mes[10] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                //演奏停止命令
                mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopMessage.toArray());
                mes[10] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                if(!SessionState.getInstance().isReady()){
                    getParentFragmentManager().popBackStack(); //ソングモードへ遷移
                }
            }
        });

        //クリックボタンの処理
        clickButton = (ImageButton) view.findViewById(R.id.clickBtn);

        // The on or off message is always sent, but the images, clickOn and SessionState change
        // only when the session is not ready; when ready, the UI waits for the device to echo back
        // a click broadcast.
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //クリック設定
                if (clickOn){
                    //クリックオフ
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickMessage.toArray());
                    mes[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                    if(!SessionState.getInstance().isReady()){
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                        SessionState.getInstance().setClickOff(true);
                    }
                }
                else{
                    //クリックオン
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickMessage.toArray());
                    mes[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                    if(!SessionState.getInstance().isReady()){
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                        SessionState.getInstance().setClickOff(false);
                    }
                }
            }
        });

        //クリックボタンの処理…録音機能を使う場合
        challengeClickButton = (ImageButton) view.findViewById(R.id.challengeClickBtn);

        // Same behaviour as the other click button, so either button toggles the shared clickOn
        // state.
        challengeClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //クリック設定
                if (clickOn){
                    //クリックオフ
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickMessage.toArray());
                    mes[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                    if(!SessionState.getInstance().isReady()){
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                        SessionState.getInstance().setClickOff(true);
                    }
                }
                else{
                    //クリックオン
                    byte[] mes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickMessage.toArray());
                    mes[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes);

                    if(!SessionState.getInstance().isReady()){
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                        SessionState.getInstance().setClickOff(false);
                    }
                }
            }
        });

        //クリック初期設定
        if(SessionState.getInstance().isClickOff()){
            clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
            challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
        }
        else{
            clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
            challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
        }

        //アニメーションの設定
        animation = new DotAnimator();
        // The third argument is passed to DotAnimator as it stands; the view is the animation area
        // from this layout.
        animation.init(view.findViewById(R.id.workout_animation_view), getActivity(), 1000 );

        //tempoの設定
        int tempo_now = SessionState.getInstance().getTempo();
        tempoBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_bpm_training);

        // Range comes from tempoRange, where index 0 is the lower bound and index 2 the upper,
        // with the current session tempo as the starting value.
        tempoBar.setRangeEnabled(false);
        tempoBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), tempo_now, AppDataLists.MidiValueLists.tempoRange.get(2));   // [0]が下限、[2]が上限

        tempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // While a jump is locked out, every change is pushed back to bpmTemp and nothing
                // is shown or sent.
                if (bpmSeekInvalid) {   // ジャンプ中は値をリセット
                    tempoBar.setProgressInternal(bpmTemp);
                    return;
                }
                DTXSeekBar tempoBarOnTouch = (DTXSeekBar)seekBar;
                // Keeps the bar's value inside the configured range before it is read.
                tempoBarOnTouch.clampToRange();

                if (bpmSeekJump) {
                    // Only the first change of a drag is tested: with bpmTemp 120, landing at 170
                    // is more than 40 away, so the bar snaps back to 120 and stays locked until
                    // release; landing at 150 is accepted and the check is cleared.
                    if (tempoBarOnTouch.getValue() > bpmTemp + 40 || tempoBarOnTouch.getValue() < bpmTemp - 40) {
                        tempoBar.setProgressInternal(bpmTemp);  // ジャンプ後の値を無視
                        bpmSeekInvalid = true;
                        return;
                    } else {
                        bpmSeekJump = false;
                    }
                }
                bpmText.setText(String.valueOf(tempoBarOnTouch.getValue()));
                bpmTemp = tempoBarOnTouch.getValue();
                // Changes not marked as coming from the user still update the text and bpmTemp but
                // send nothing to the device.
                if (fromUser) {
                    sendTempo(tempoBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Every new touch re-arms the jump check.
                bpmSeekJump = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar clears both guards, so the next drag starts unlocked.
                bpmSeekInvalid = false;
                bpmSeekJump = false;
            }
        });

        //矢印ボタンの設定(リピートクリック)
        leftTempoButton = (ImageButton) view.findViewById(R.id.tempoUpArrow);
        rightTempoButton = (ImageButton) view.findViewById(R.id.tempoUnArrow);

        RepeatClickHelper.attach(leftTempoButton);
        RepeatClickHelper.attach(rightTempoButton);

        //矢印ボタンの設定(リピートクリック)…テンポ調整
        rightTempoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //テンポを下げる
                if(AppDataLists.MidiValueLists.tempoRange.get(0) >= bpmTemp) return;
                bpmTemp -= 1;

                // The bar must move before sendTempo, because sendTempo reads the value from the
                // bar and not from bpmTemp.
                tempoBar.setProgressInternal(bpmTemp);

                sendTempo(tempoBar);
            }
        });

        leftTempoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //テンポを上げる
                if(AppDataLists.MidiValueLists.tempoRange.get(2) <= bpmTemp) return;
                bpmTemp += 1;

                tempoBar.setProgressInternal(bpmTemp);

                sendTempo(tempoBar);
            }
        });

        // Assigned after the tempo bar listener that writes to it, so that listener must not fire
        // before this point.
        bpmText = (TextView) view.findViewById(R.id.bpm_val_training);
        bpmText.setText(String.valueOf(tempo_now));

        //動画ボタンの設定
        ImageButton videoButton = (ImageButton)view.findViewById(R.id.movieBtn);

        // The score index picks a URL list whose order is its own (index 0 uses the tutorial list,
        // 9 the lesson list); Challenge takes the last URL in the list and every other stage takes
        // the entry at the session offset, so the offset must be below that list's size.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //ボタンがクリックされたら、urlListにしたがってurlをセットしてくる
                String url = "";

                switch (SessionState.getInstance().getScore()){
                    case 0:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.tutorialVideoUrls.get(AppDataLists.tutorialVideoUrls.size() - 1);
                        else
                            url = AppDataLists.tutorialVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 1:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.grooveVideoUrls.get(AppDataLists.grooveVideoUrls.size() - 1);
                        else
                            url = AppDataLists.grooveVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 2:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.rockVideoUrls.get(AppDataLists.rockVideoUrls.size() - 1);
                        else
                            url = AppDataLists.rockVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 3:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.metalVideoUrls.get(AppDataLists.metalVideoUrls.size() - 1);
                        else
                            url = AppDataLists.metalVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 4:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.funkVideoUrls.get(AppDataLists.funkVideoUrls.size() - 1);
                        else
                            url = AppDataLists.funkVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 5:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.hiphopVideoUrls.get(AppDataLists.hiphopVideoUrls.size() - 1);
                        else
                            url = AppDataLists.hiphopVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 6:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.edmVideoUrls.get(AppDataLists.edmVideoUrls.size() - 1);
                        else
                            url = AppDataLists.edmVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 7:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.jazzVideoUrls.get(AppDataLists.jazzVideoUrls.size() - 1);
                        else
                            url = AppDataLists.jazzVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 8:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.latinVideoUrls.get(AppDataLists.latinVideoUrls.size() - 1);
                        else
                            url = AppDataLists.latinVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    case 9:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.lessonVideoUrls.get(AppDataLists.lessonVideoUrls.size() - 1);
                        else
                            url = AppDataLists.lessonVideoUrls.get(SessionState.getInstance().getOffset());
                        break;

                    // Any other score index falls back to the tutorial list, with the same
                    // Challenge and offset rule.
                    default:
                        if(SessionState.LessonStage.Challenge == SessionState.getInstance().getLesson())
                            url = AppDataLists.tutorialVideoUrls.get(AppDataLists.tutorialVideoUrls.size() - 1);
                        else
                            url = AppDataLists.tutorialVideoUrls.get(SessionState.getInstance().getOffset());
                        break;
                }

                // The container is shown before the page loads, so it is visible while loading.
                webViewSet.setVisibility(View.VISIBLE);//WEBVIEW 表示

                //PlugIn設定
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                // Setting a WebViewClient keeps navigation inside this WebView; the page-finished
                // callback does nothing.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {}
                });

                webView.setWebChromeClient(new WebChromeClient());

                webView.loadUrl(url);
            }
        });

        //scoreImageボタンの設定
        ImageButton scoreButton = (ImageButton)view.findViewById(R.id.scoreImage);

        // Opens the PDF viewer for the current score index, choosing the part variant when the
        // secondary gate is SongPartGate.
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PDFを開く
                Intent intent = null;

                //SongPartGateの場合は無視フラグを立てる
                if(SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate)
                    SessionState.getInstance().setIgnoredFlag(true);

                pdfIndex = SessionState.getInstance().getScore();

                // Every case sends page 0, a file name and a title; with score index 2 and
                // SongPartGate the file is "part03_ROCK1", otherwise "03_ROCK1".
                switch(pdfIndex){
                    case 0:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part01_POP1" : "01_POP1");
                        intent.putExtra("TITLE", "POP1");
                        break;

                    case 1:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part02_POP2" : "02_POP2");
                        intent.putExtra("TITLE", "POP2");
                        break;

                    case 2:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part03_ROCK1" : "03_ROCK1");
                        intent.putExtra("TITLE", "ROCK1");
                        break;

                    case 3:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part04_ROCK2" : "04_ROCK2");
                        intent.putExtra("TITLE", "ROCK2");
                        break;

                    case 4:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part05_METAL" : "05_METAL");
                        intent.putExtra("TITLE", "METAL");
                        break;

                    case 5:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part06_FUNK" : "06_FUNK");
                        intent.putExtra("TITLE", "FUNK");
                        break;

                    case 6:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part07_HIPHOP" : "07_HIPHOP");
                        intent.putExtra("TITLE", "HIPHOP");
                        break;

                    case 7:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part08_EDM" : "08_EDM");
                        intent.putExtra("TITLE", "EDM");
                        break;

                    case 8:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part09_JAZZ" : "09_JAZZ");
                        intent.putExtra("TITLE", "JAZZ");
                        break;

                    case 9:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);

                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE",
                                SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongPartGate ? "part10_LATIN" : "10_LATIN");
                        intent.putExtra("TITLE", "LATIN");
                        break;

                    // Indexes outside 0 to 9 return before startActivity, so no viewer opens.
                    default:
                        return;
                }

                startActivity(intent);
            }
        });

        // The control receiver and its filters are only created here; registration waits for
        // onResume.
        p402Receiver = new ControlReceiver();
        intentFilterSub = new IntentFilter("SUBMODEDevice");
        intentFilterCon = new IntentFilter("ConnectDTX402");
        intentFilterDiss = new IntentFilter("DisconnectDTX402");
        intentFilterTempo = new IntentFilter("TempoChangeOndevice");
        intentFilterClick = new IntentFilter("ClickPlayDevice");
        intentFilterSongPart = new IntentFilter("SongPartChoiceDevice");
        intentFilterSongSelect = new IntentFilter("SongSelectDevice");

        scoreReceiver = new ScoreReceiver();
        intentFilterScore = new IntentFilter("ScoreDevice");

        // Registered as not exported, so it receives only broadcasts sent from within the app; it
        // stays registered until onDestroyView.
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterScore, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    /**
     * Re-registers the control receiver, refreshes tempo, indexes and matrices from the session,
     * then either reinitialises the device or closes the activity.
     */
    @Override
    public void onResume(){
        super.onResume();

        // The same receiver is registered for each of the seven filters.
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterSub, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterCon, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterDiss, ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterTempo, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterClick, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterSongPart, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), p402Receiver, intentFilterSongSelect, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Clears the flag that the score button may have set before opening the PDF viewer.
        SessionState.getInstance().setIgnoredFlag(false); //無視しないよフラグ

        //テンポ表示の更新
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        // Resyncs bpmTemp so the arrows and jump guard start from the session tempo, not a value
        // left from before the pause.
        bpmTemp = SessionState.getInstance().getTempo();

        songIndex = SessionState.getInstance().getOffset();
        // The animation restarts on every resume.
        animation.reset();

        // From here on, the score receiver writes into the arrays returned by the session.
        score = SessionState.getInstance().getIntMatrix();
        flag = SessionState.getInstance().getMatrix();

        //演奏された場合は再初期化
        if(SessionState.getInstance().isFinished()){
            initYairiWav();
        }
        else{
            //そうじゃなければ強制返却
            Activity activity = getActivity();
            activity.finish();
            activity.overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
        }
    }

    /**
     * Removes every control filter at once, since all share one receiver.
     */
    @Override
    public void onPause(){
        getActivity().unregisterReceiver(p402Receiver);

        super.onPause();
    }

    /**
     * Unregisters the score receiver, drops button and background drawables, and tears down the
     * WebView.
     */
    @Override
    public void onDestroyView(){
        getActivity().unregisterReceiver(scoreReceiver);
        super.onDestroyView();

        stopButton.setImageDrawable(null);
        clickButton.setImageDrawable(null);
        challengeClickButton.setImageDrawable(null);
        leftTempoButton.setImageDrawable(null);
        rightTempoButton.setImageDrawable(null);
        leftButton.setImageDrawable(null);
        bgImage.setImageDrawable(null);

        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        // The WebView is stopped and detached from both clients before it is destroyed, then the
        // reference is cleared.
        webView.destroy();
        webView = null;
    }

    /**
     * True only for a non-null array of at least the given length; callers pass one more than the
     * highest index they read, e.g. 13 when index 12 is used.
     */
    private static boolean hasBytes(byte[] mes, int length) {
        return mes != null && mes.length >= length;
    }

    /**
     * Rewrites the private file ChallengeScore.bin as text: 80 flags as 0 or 1, 10 selected
     * values, 80 scores, 10 ranks, the username, then 3 colours, each value followed by a comma,
     * 184 fields in all. The loops assume flag and score are at least 10 by 8 and the session
     * arrays hold at least 10, 10 and 3 entries; a comma inside the username would shift every
     * later field. An IOException is only printed, so a failed write leaves no sign on screen.
     */
    private void saveScore(){
        // MODE_PRIVATE without append replaces the previous file, and try-with-resources closes
        // the stream on success and on failure.
        try(FileOutputStream fileOutputStream = getContext().openFileOutput("ChallengeScore.bin", Context.MODE_PRIVATE)){

            for(int i = 0; i < 10; ++i){
                for(int j = 0; j < 8; ++j){
                    // Flags are row by row, genre row first, so the value for row 2, column 3 is
                    // field 2 * 8 + 3 = 19.
                    fileOutputStream.write(Integer.toString(flag[i][j] == true ? 1 : 0).getBytes());
                    fileOutputStream.write(",".getBytes());
                }
            }

            for(int i = 0; i < 10; ++i){
                fileOutputStream.write(Integer.toString(SessionState.getInstance().getSelected()[i] == true ? 1: 0).getBytes());
                fileOutputStream.write(",".getBytes());
            }

            for(int i = 0; i < 10; ++i){
                for(int j = 0; j < 8; ++j){
                    fileOutputStream.write(Integer.toString(score[i][j]).getBytes());
                    fileOutputStream.write(",".getBytes());
                }
            }

            for(int i = 0; i < 10; ++i){
                fileOutputStream.write(Integer.toString(SessionState.getInstance().getRanks()[i]).getBytes());
                fileOutputStream.write(",".getBytes());
            }

            // getBytes uses the platform default charset for the username.
            fileOutputStream.write(SessionState.getInstance().getUsername().getBytes());
            fileOutputStream.write(",".getBytes());

            for(int i = 0; i < 3; ++i){
                fileOutputStream.write(Integer.toString(SessionState.getInstance().getColors()[i]).getBytes());
                fileOutputStream.write(",".getBytes());
            }
        }
        catch(IOException e){
            e.printStackTrace();
        }
    }

    /*レシーバ*/
    public class ScoreReceiver extends BroadcastReceiver
    {

        /**
         * Handles only the score action: decodes a value from four bytes and, outside Challenge,
         * keeps the best value per cell, marks the cell, and saves.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A broadcast without an action is ignored.
            if (action == null) return;
            switch (action) {
                case "ScoreDevice":
                    byte[] mes = intent.getByteArrayExtra("ScoreDevice");
                    // Indexes 9 to 12 are read, so at least 13 bytes are required; shorter or
                    // missing extras are dropped.
                    if (!hasBytes(mes, 13)) break;

                    int offset = SessionState.getInstance().getScore();  //ゲームのオフセットを設定
                    // Four 7-bit bytes, most significant first: bytes 0, 0, 1, 5 give 1 * 128 + 5
                    // = 133. Each byte is expected in 0 to 127, since a signed byte above that
                    // would turn negative in the sum.
                    int value = (mes[9] << 21) + (mes[10] << 14) + (mes[11] << 7) + mes[12];

                    //Challengeではスコアを記録しない
                    if (SessionState.getInstance().getLesson() == SessionState.LessonStage.Challenge)
                        break;

                    //スコアが事前の演奏結果より上なら記録
                    if (score[offset][songIndex] < value) {
                        score[offset][songIndex] = value;
                    }

                    // The cell is marked as played even when the score did not improve, and the
                    // file is rewritten in both cases.
                    flag[offset][songIndex] = true;

                    //スコア処理
                    //演奏結果をローカルストレージに保存
                    saveScore();
                    break;
            }
        }
    }

    public class ControlReceiver extends BroadcastReceiver
    {
        /**
         * Dispatches device broadcasts by action; several cases are skipped while busy, and the
         * reset cases end in reflectLessonIf.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            byte[] mes;

            if (action == null) return;
            switch (action) {
                // Byte 9 decides the case: 1 returns to song mode when finished, and otherwise
                // sends the count setting, marks the session finished and closes; 3 opens the
                // Challenge score screen; any other value does nothing.
                case "SUBMODEDevice":

                    //BUSYフラグがたっているときは無視
                    if (busy) break;

                    //ACKの内容に応じて処理を変える。
                    mes = intent.getByteArrayExtra("SUBMODEDevice");
                    if (!hasBytes(mes, 10)) break;

                    //1の場合はカウント設定を送って画面を閉じる
                    if (mes[9] == 1) {

                        if (SessionState.getInstance().isFinished()) {
                            //ソングモードへ復帰
                            getParentFragmentManager().popBackStack();
                            break;
                        }

                        //CT_setting
                        byte[] mes_= DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countSettingMessage.toArray());

                        // Index 9 is set to 1 in the count setting here, unlike reflectLessonIf,
                        // which sends the template unchanged.
                        mes_[9] = 1;

                        DTXHandleMidiPortMidi.getInstance().sendData(0, mes_);

                        SessionState.getInstance().setFinished(true);

                        //画面を閉じる
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                    }
                    else if (mes[9] == 3){
                        //Challengeスコア画面へ遷移
                        SessionState.getInstance().setIgnoredFlags(new boolean[]{true, true, true, true, true, true, true, true, true, true});

                        // The score screen replaces this one and is added to the back stack, so
                        // going back returns here.
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new ChallengeScoreFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;

                //接続時は終了状態に戻して画面を閉じる
                case "ConnectDTX402":
                    // Acts only when the session is ready: it clears finished and closes the
                    // activity.
                    if (!SessionState.getInstance().isReady()) return;
                    SessionState.getInstance().setFinished(false);

                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                    break;

                case "DisconnectDTX402":
                    // Only clears finished; the screen stays open until the next onResume, which
                    // then closes it.
                    SessionState.getInstance().setFinished(false);
                    return;

                // Mirrors the device's click state into both buttons and the session; unlike a
                // tap, it sends nothing and does not depend on isReady.
                case "ClickPlayDevice":

                    //BUSYフラグがたっているときは無視
                    if (busy) break;

                    mes = intent.getByteArrayExtra("ClickPlayDevice");
                    if (!hasBytes(mes, 10)) break;

                    // Byte 9 equal to 0 means off; any other value is treated as on.
                    if (mes[9] == 0) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                        SessionState.getInstance().setClickOff(true);
                    }
                    else {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                        SessionState.getInstance().setClickOff(false);
                    }
                    break;

                case "TempoChangeOndevice":

                    //BUSYフラグがたっているときは無視
                    if (busy) break;

                    // A missing extra reads as tempo 0.
                    int cTempo = intent.getIntExtra("TempoCurrentOnDevice", 0);

                    // Only under SongScoreGate does a changed tempo trigger a reset; under other
                    // gates the new tempo is just stored and shown.
                    if (SessionState.getInstance().getSecondaryGate() == SessionState.GateType.SongScoreGate) {
                        //テンポ変更した場合はモード終了
                        if (cTempo != SessionState.getInstance().getTempo()) {
                            // finished is cleared and busy set before any send, so broadcasts
                            // arriving during the reset are ignored.
                            SessionState.getInstance().setFinished(false); //強制的に終了状態に
                            busy = true;

                            byte[] mes_= DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countSettingMessage.toArray());

                            mes_[9] = 0;

                            DTXHandleMidiPortMidi.getInstance().sendData(0, mes_);

                            // The same array is sent again with index 9 changed from 0 to 1,
                            // giving two count settings in that order.
                            mes_[9] = 1;

                            DTXHandleMidiPortMidi.getInstance().sendData(0, mes_);

                            SessionState.getInstance().setFinished(true);
                            //カウント開始命令
                            byte[] mes2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countStartMessage.toArray());

                            mes2[9] = 0;

                            DTXHandleMidiPortMidi.getInstance().sendData(0, mes2);

                            // reflectLessonIf schedules its own delayed steps, so the tempo update
                            // below still runs at once, before the activity closes.
                            reflectLessonIf();
                        }
                    }
                    // Runs for every tempo broadcast not skipped by busy, whether or not a reset
                    // started.
                    SessionState.getInstance().setTempo(cTempo);
                    bpmText.setText(String.valueOf(cTempo));
                    tempoBar.setProgressInternal(cTempo);
                    bpmTemp = cTempo;
                    break;

                case "SongPartChoiceDevice":

                    //BUSYフラグがたっているときは無視
                    if (busy) break;

                    mes = intent.getByteArrayExtra("SongPartChoiceDevice");
                    if (!hasBytes(mes, 10)) break;
                    // Byte 9 values 0 to 7 map to Lesson1 to Lesson8; any other value keeps
                    // Lesson1, so 3 gives Lesson4 and 8 gives Lesson1.
                    byte getInt = mes[9];
                    SessionState.LessonStage nLesson = SessionState.LessonStage.Lesson1;

                    //フレーズ選択状態を変更
                    switch (getInt) {
                        case 0:
                            nLesson = SessionState.LessonStage.Lesson1;
                            break;
                        case 1:
                            nLesson = SessionState.LessonStage.Lesson2;
                            break;
                        case 2:
                            nLesson = SessionState.LessonStage.Lesson3;
                            break;
                        case 3:
                            nLesson = SessionState.LessonStage.Lesson4;
                            break;
                        case 4:
                            nLesson = SessionState.LessonStage.Lesson5;
                            break;
                        case 5:
                            nLesson = SessionState.LessonStage.Lesson6;
                            break;
                        case 6:
                            nLesson = SessionState.LessonStage.Lesson7;
                            break;
                        case 7:
                            nLesson = SessionState.LessonStage.Lesson8;
                            break;

                        default:
                            break;
                    }

                    //同じレッスンだった場合は無視
                    if (nLesson == SessionState.getInstance().getLesson()) break;

                    SessionState.getInstance().setFinished(false); //強制的に終了状態に
                    busy = true;

                    //rec終了命令
                    byte[] mes_ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopMessage.toArray());

                    // The stop template is sent twice, index 9 first 0 and then 1, whereas the
                    // stop button changes index 10.
                    mes_[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_);

                    mes_[9] = 1;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_);


                    //CT命令送信
                    byte[] mes2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countSettingMessage.toArray());

                    // In this case the count setting goes out once, with index 9 set to 0.
                    mes2[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes2);

                    //カウント開始命令
                    byte[] mes3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countStartMessage.toArray());

                    mes3[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes3);

                    SessionState.getInstance().setFinished(true);

                    // The chosen lesson is used only for the comparison; reflectLessonIf then sets
                    // the session back to Lesson1.
                    reflectLessonIf();

                    break;

                case "SongSelectDevice":

                    //BUSYフラグがたっているときは無視
                    if (busy) break;

                    mes = intent.getByteArrayExtra("SongSelectDevice");
                    // Index 10 is read, so at least 11 bytes are required.
                    if (!hasBytes(mes, 11)) break;
                    byte del = mes[10];

                    //ゲームが同じなら無視
                    if (SessionState.getInstance().getScore() == del) break;

                    // Here busy is set before finished is cleared; in both orders both happen
                    // before the first send.
                    busy = true;
                    SessionState.getInstance().setFinished(false); //強制的に終了状態に

                    //CT_settingReset
                    byte[] mes_s = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countSettingMessage.toArray());
                    mes_s[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_s);

                    mes_s[9] = 1;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes_s);

                    SessionState.getInstance().setFinished(true);

                    //カウント開始命令
                    byte[] mes4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.countStartMessage.toArray());

                    mes4[9] = 0;

                    DTXHandleMidiPortMidi.getInstance().sendData(0, mes4);

                    // The received index serves only as the comparison above; reflectLessonIf then
                    // sets the score index to 0.
                    reflectLessonIf();

                    break;
            }
        }
    }
}
