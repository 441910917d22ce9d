/*
 * Drives the start screen of one challenge lesson, showing the song header, either the tempo or
 * the click controls, a score sheet launcher and an optional tutorial movie, and turning user
 * actions into byte messages sent through the shared MIDI handler. Settings flow both ways:
 * buttons and the tempo bar send messages out, while DeviceReceiver turns broadcasts from the
 * connected device back into UI changes, session updates or a reset-and-exit sequence.
 * SessionState is the shared store for score, lesson, offset, tempo, click and finished flags,
 * read when the view is built and again in onResume. The receiver is registered in onResume and
 * unregistered in onPause, and audio routing is saved first and restored whenever the movie is not
 * showing.
 */
package app.challenge.certificate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import app.network.ConnectionChecker;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Keeps view references and state in fields because the click listeners, the seek-bar listener and
 * DeviceReceiver all read and write the same values; for example clickOn and both click button
 * icons are changed by either click button and by the click broadcast.
 */
public class ChallengeStartFragment extends Fragment {

    private ImageButton startButton = null;
    private TextView titleText = null;
    private ImageButton clickButton = null;
    /**
     * Mirrors the click state last set here or reported by the click broadcast, and decides
     * whether the next press of either click button sends byte 9 as 0 or as 1.
     */
    private boolean clickOn = false;
    private DTXSeekBar tempoSeekBar = null;
    private TextView bpmText = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;
    /**
     * Last tempo the UI accepted; the arrow buttons step it by one, and the drag filter measures
     * each new seek-bar value against it.
     */
    private int currentTempo = 0;
    private ImageButton challengeClickButton = null;
    /**
     * Holds the score index read when the score button is pressed, and is used only to choose the
     * PDF.
     */
    private int songIndex = 0;
    /**
     * Set in onResume so that, in the score gate, the first tempo broadcast is stored as the
     * session tempo instead of being treated as a change that ends the screen.
     */
    private boolean awaitingTempoSync = false;
    private ImageView bgImage = null;
    private ImageButton movieStopButton = null;
    private WebView webView;
    private FrameLayout webViewContainer = null;
    /**
     * True from the start of a drag until the first in-range value is accepted or the touch ends.
     */
    private boolean seekBarTouching = false;
    /**
     * Once a drag jumps too far, every further progress change snaps back to currentTempo until
     * the finger lifts.
     */
    private boolean tempoResetPending = false;
    private AudioManager audioManager = null;
    /**
     * Audio mode and speakerphone state captured by saveAudioState and written back by
     * applyAudioRouting(false) when the movie stops or the screen pauses.
     */
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphoneOn = false;
    /**
     * Set from headset broadcasts; while it is true the movie is not forced onto the speaker.
     */
    private boolean headsetPlugged = false;
    /**
     * Set once a broadcast has started an exit, after which the tempo, click, submode, lesson and
     * song broadcasts are ignored while the activity closes.
     */
    private boolean leavingScreen = false;
    private DeviceReceiver deviceReceiver = null;
    /**
     * Built once in onCreateView and registered on every onResume, each filter matches one action
     * string that DeviceReceiver switches on.
     */
    private IntentFilter submodeFilter = null;
    private IntentFilter attackCountsFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter songPartChoiceFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter headsetPlugFilter = null;
    private IntentFilter becomingNoisyFilter = null;

    /**
     * Builds the view and wires every listener; the tempo bar, arrows and bpmText must exist
     * before onResume writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtxchallenge_start, container, false);

        // Takes the audio service from the MIDI handler's application context and snapshots the
        // current routing so it can be restored after the movie plays.
        audioManager = (AudioManager)DTXHandleMidiPortMidi.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        saveAudioState();

        LinearLayout tempoContainer = (LinearLayout) view.findViewById(R.id.tempo);
        LinearLayout clickButtonContainer = (LinearLayout) view.findViewById(R.id.clickbtnSet);

        // The challenge stage shows the click buttons and hides the tempo controls; every lesson
        // stage shows the tempo controls instead.
        if(SessionState.getInstance().getLesson() == SessionState.LessonStage.Challenge) {
            tempoContainer.setVisibility(View.GONE);
            clickButtonContainer.setVisibility(View.VISIBLE);
        } else {
            tempoContainer.setVisibility(View.VISIBLE);
            clickButtonContainer.setVisibility(View.GONE);
        }

        titleText = view.findViewById(R.id.toolbar_title_training);
        // This first title joins the genre name with the lesson enum's text; updateHeader below
        // overwrites it with the genre name and the lesson title from challengeLessonTitles.
        String challengeTitle = String.valueOf(AppDataLists.genreNames.get(SessionState.getInstance().getScore()));
        challengeTitle += "   ";
        challengeTitle += SessionState.getInstance().getLesson();
        titleText.setText(challengeTitle);

        ImageButton rightButton = (ImageButton)view.findViewById(R.id.settingBtn);
        ImageButton leftButton = (ImageButton)view.findViewById(R.id.toolbar_left_button);
        // INVISIBLE hides the right toolbar button but keeps its space in the layout.
        rightButton.setVisibility(View.INVISIBLE);

        LinearLayout containerLayout = view.findViewById(R.id.Container);
        bgImage = view.findViewById(R.id.bgImage);
        // Runs only after titleText and bgImage are looked up, because it writes to both.
        updateHeader();

        webView = (WebView)view.findViewById(R.id.lessonwebView);
        webViewContainer = (FrameLayout) view.findViewById(R.id.webViewSet);

        movieStopButton = (ImageButton)view.findViewById(R.id.movieStopBtn);
        // Hides the movie and restores audio routing through stopMovie.
        movieStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopMovie();
            }
        });

        startButton = (ImageButton)view.findViewById(R.id.startBtn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the player setting message twice, first with byte 10 set to 1 and then to
                // 0, each time from a new conversion of the shared sequence. The switch to the
                // workout screen happens only when the session is not loaded; otherwise the
                // submode broadcast handler can still open that screen.
                SessionState.getInstance().setLabel("Song");
                byte[] playerSetting1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.playerSettingMessage.toArray());
                playerSetting1[10] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, playerSetting1);
                byte[] playerSetting = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.playerSettingMessage.toArray());
                playerSetting[10] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, playerSetting);
                if (!SessionState.getInstance().isLoaded()) {
                    // Added to the back stack so that going back from the workout screen returns
                    // here.
                    getParentFragmentManager().beginTransaction().replace(R.id.container, new ChallengeWorkoutFragment()).addToBackStack(null).commit();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving marks the click as off in the session and sends the exit mode message
                // with byte 9 set to 0 before navigating.
                SessionState.getInstance().setClickOff(true);
                SessionState.getInstance().setLabel("Song");
                byte[] midiSetting = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.exitModeMessage.toArray());
                midiSetting[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiSetting);
                // With an empty back stack there is nothing to pop, so the container is replaced
                // with the challenge menu; otherwise popping returns to the previous screen.
                if(getParentFragmentManager().getBackStackEntryCount() == 0) {
                    getParentFragmentManager().beginTransaction().replace(R.id.container, new ChallengeMenuFragment()).commit();
                } else {
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        clickButton = (ImageButton)view.findViewById(R.id.clickBtn);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the click by sending the click message with byte 9 as 0 (off) or 1 (on),
                // chosen by clickOn. Both icons, clickOn and the session click flag change here
                // only while the session is not loaded; otherwise only the click broadcast handler
                // changes them, setting the same four things from byte 9 of its message.
                if(clickOn) {
                    byte[] click = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.clickMessage.toArray());
                    click[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, click);
                    if (!SessionState.getInstance().isLoaded()) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                        SessionState.getInstance().setClickOff(true);
                    }
                } else {
                    byte[] click = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.clickMessage.toArray());
                    click[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, click);
                    if (!SessionState.getInstance().isLoaded()) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                        SessionState.getInstance().setClickOff(false);
                    }
                }
            }
        });

        challengeClickButton = (ImageButton)view.findViewById(R.id.challengeClickBtn);
        // Same toggle as clickButton, shown in the challenge stage in place of the tempo controls;
        // both listeners update both icons so they stay in step.
        challengeClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickOn) {
                    byte[] click = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.clickMessage.toArray());
                    click[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, click);
                    if (!SessionState.getInstance().isLoaded()) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                        SessionState.getInstance().setClickOff(true);
                    }
                } else {
                    byte[] click = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.clickMessage.toArray());
                    click[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, click);
                    if (!SessionState.getInstance().isLoaded()) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                        SessionState.getInstance().setClickOff(false);
                    }
                }
            }
        });

        // The session tempo seeds the bar's middle range value and the label; onResume later
        // reloads currentTempo and the label from the session as well.
        int tempo = SessionState.getInstance().getTempo();
        tempoSeekBar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        // Entries 0 and 2 of tempoRange serve as the bar's lower and upper limits, and the arrow
        // buttons check the same two entries.
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), tempo, AppDataLists.MidiValueLists.tempoRange.get(2));
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // While a rejected drag is still held, every change is undone, so the value cannot
                // drift back toward the finger.
                if (tempoResetPending) {
                    tempoSeekBar.setProgressInternal(currentTempo);
                    return;
                }

                DTXSeekBar tempo = (DTXSeekBar) seekBar;
                tempo.clampToRange();
                // Only the first change of a drag is checked for a jump. Example: at currentTempo
                // 100, a first drag value of 150 is 50 away, so the bar snaps back to 100 and
                // stays locked until release; a first value of 130 is accepted, and later values
                // in that drag are not checked.
                if (seekBarTouching) {
                    // Ignore jumps of more than 40 BPM while dragging
                    if (tempo.getValue() > (currentTempo + 40) || tempo.getValue() < (currentTempo - 40)) {
                        tempoSeekBar.setProgressInternal(currentTempo);
                        tempoResetPending = true;
                        return;
                    }
                    seekBarTouching = false;
                }

                bpmText.setText(String.valueOf(tempo.getValue()));
                currentTempo = tempo.getValue();
                // The boolean is the fromUser flag of SeekBar's callback, so only user-driven
                // changes send the tempo from here; the arrow buttons call sendTempo themselves.
                if(b) {
                    sendTempo(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger clears both flags so the next drag is checked afresh.
                tempoResetPending = false;
                seekBarTouching = false;
            }
        });

        tempoUpButton = (ImageButton)view.findViewById(R.id.tempoUpArrow);
        tempoDownButton = (ImageButton)view.findViewById(R.id.tempoUnArrow);
        RepeatClickHelper.enableRepeat(tempoUpButton);
        RepeatClickHelper.enableRepeat(tempoDownButton);
        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the lower limit: with a minimum of 30 and currentTempo 30 the press
                // does nothing, while at 31 it moves to 30 and sends that value.
                if(AppDataLists.MidiValueLists.tempoRange.get(0) >= currentTempo) {
                    return;
                }
                currentTempo--;
                tempoSeekBar.setProgressInternal(currentTempo);
                // sendTempo reads the bar's value rather than currentTempo, so it sends whatever
                // setProgressInternal left on the bar.
                sendTempo(tempoSeekBar);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the down arrow against entry 2 of tempoRange, so a press never steps
                // currentTempo above it.
                if(AppDataLists.MidiValueLists.tempoRange.get(2) <= currentTempo) {
                    return;
                }
                currentTempo++;
                tempoSeekBar.setProgressInternal(currentTempo);
                sendTempo(tempoSeekBar);
            }
        });

        // Looked up after the seek-bar listener is attached; the listener only uses it once the
        // bar reports a change.
        bpmText = (TextView)view.findViewById(R.id.bpm_val_training);
        bpmText.setText(String.valueOf(tempo));
        ImageButton scoreButton = (ImageButton)view.findViewById(R.id.scoreImage);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps score index 0 to 9 onto a PDF file name and a title. In the song part gate
                // the name carries a part prefix, so score 2 gives part03_ROCK1 there and 03_ROCK1
                // otherwise. Any other index returns without starting the viewer.
                songIndex = SessionState.getInstance().getScore();
                Intent mainIntent = null;
                String title = null;
                switch (songIndex) {
                    case 0:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part01_POP1");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "01_POP1");
                        }
                        title = "POP1";
                        break;
                    case 1:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part02_POP2");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "02_POP2");
                        }
                        title = "POP2";
                        break;
                    case 2:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part03_ROCK1");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "03_ROCK1");
                        }
                        title = "ROCK1";
                        break;
                    case 3:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part04_ROCK2");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "04_ROCK2");
                        }
                        title = "ROCK2";
                        break;
                    case 4:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part05_METAL");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "05_METAL");
                        }
                        title = "METAL";
                        break;
                    case 5:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part06_FUNK");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "06_FUNK");
                        }
                        title = "FUNK";
                        break;
                    case 6:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part07_HIPHOP");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "07_HIPHOP");
                        }
                        title = "HIPHOP";
                        break;
                    case 7:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part08_EDM");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "08_EDM");
                        }
                        title = "EDM";
                        break;
                    case 8:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part09_JAZZ");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "09_JAZZ");
                        }
                        title = "JAZZ";
                        break;
                    case 9:
                        mainIntent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        mainIntent.putExtra("PDF_PAGE", 0);
                        if(SessionState.getInstance().getGateType() == SessionState.GateType.SongPartGate) {
                            mainIntent.putExtra("PDF_FILE", "part10_LATIN");
                        } else {
                            mainIntent.putExtra("PDF_FILE", "10_LATIN");
                        }
                        title = "LATIN";
                        break;
                    default:
                        return;
                }
                // Every case sets both the intent and the title before reaching here, so the
                // viewer always starts with page 0, a file name and a title.
                mainIntent.putExtra("TITLE", title);
                startActivity(mainIntent);
            }
        });

        ImageButton movieButton = (ImageButton)view.findViewById(R.id.movieBtn);
        // The movie row is hidden when the current score and lesson select the NoMovie entry; the
        // button listener is attached either way.
        if(!isMovieAvailable()) {
            LinearLayout movieLayout = view.findViewById(R.id.movieBtnLayout);
            movieLayout.setVisibility(View.GONE);
        }
        movieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only an error dialog is shown, and its OK handler does
                // nothing beyond closing it; the Chinese locale gets the coming soon dialog
                // instead of a movie.
                if(!ConnectionChecker.isConnected(getActivity().getApplicationContext())) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.UIKeys_common_Error_message)).setMessage(getString(R.string.kNetworkErrorTxt))
                            .setPositiveButton(getString(R.string.UIKeys_common_OK_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    if(DTXHandleMidiPortMidi.isChineseLocale()) {
                        showComingSoonDialog();
                    } else {
                        // getMovieUrl returns null for the ComingSoon and NoMovie entries, having
                        // already shown the dialog for ComingSoon, so nothing loads in those
                        // cases.
                        String url = getMovieUrl();
                        if (url != null) {
                            // The container is made visible before applyAudioRouting(true),
                            // because that method skips speaker routing while the container is not
                            // visible.
                            webViewContainer.setVisibility(View.VISIBLE);
                            applyAudioRouting(true);
                            // Settings and new clients are applied on every press because
                            // stopMovie detaches both clients.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);

                                }

                                @Override
                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                    super.onReceivedError(view, request, error);
                                    // Only a failure of the main page closes the movie; errors on
                                    // sub-resources are left to the page.
                                    if (request.isForMainFrame()) {
                                        stopMovie();
                                    }
                                }
                            });
                            webView.setWebChromeClient(new WebChromeClient());
                            // Timers are resumed here because stopMovie pauses them.
                            webView.resumeTimers();
                            webView.loadUrl(url);
                        }
                    }
                }
            }
        });

        // The receiver and its filters are created here but registered only in onResume.
        deviceReceiver = new DeviceReceiver();
        submodeFilter = new IntentFilter("SUBMODEDevice");
        attackCountsFilter = new IntentFilter("AttackCountsDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        songPartChoiceFilter = new IntentFilter("SongPartChoiceDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        headsetPlugFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        becomingNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        return view;
    }

    /**
     * Sends the startup, wait and effect sequences unchanged and in that order, or nothing when
     * there is no active connection; onResume calls it each time the screen comes back.
     */
    private void sendStartupMessages() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            byte[] startup = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startupMessage.toArray());
            byte[] wait = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.waitMessage.toArray());
            byte[] effect = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.effectMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, startup);
            DTXHandleMidiPortMidi.getInstance().sendData(0, wait);
            DTXHandleMidiPortMidi.getInstance().sendData(0, effect);
        }
    }

    /**
     * Sends the seek bar's value only when the argument is the tempo bar itself and a connection
     * is active.
     */
    private void sendTempo(Object o) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            if (o == tempoSeekBar) {
                byte[] tempo = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoMessage.toArray());
                // The tempo is split into two 7-bit data bytes
                int temponum = tempoSeekBar.getValue();
                // Example: 200 gives 200 / 128 = 1 and 200 - 128 = 72, so bytes 9 and 10 become 1
                // and 72.
                int tempop0 = temponum / 128;
                int tempop1 = temponum - (tempop0 * 128);
                tempo[9] = (byte) tempop0;
                tempo[10] = (byte) tempop1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, tempo);
            }
        }
    }

    /**
     * Handles every broadcast that matches a registered filter by switching on its action string.
     * Cases either update the UI and session directly, or send the reset button message twice
     * (byte 9 as 0, then 1), set leavingScreen and close the activity.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if(intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "TempoChangeOndevice":
                        if (!leavingScreen) {
                            int tempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                            // A missing extra reads as tempo 0. In the score gate, the first
                            // report after onResume only records the device tempo. A later report
                            // that differs from the session tempo resets the device, marks the
                            // session finished and closes the activity, while an equal report does
                            // nothing.
                            if (SessionState.getInstance().getGateType() == SessionState.GateType.SongScoreGate && awaitingTempoSync) {
                                SessionState.getInstance().setTempo(tempo);
                                awaitingTempoSync = false;
                                return;
                            } else if (SessionState.getInstance().getGateType() == SessionState.GateType.SongScoreGate && !awaitingTempoSync) {
                                if (tempo != SessionState.getInstance().getTempo()) {
                                    SessionState.getInstance().setFinished(false);
                                    byte[] resetButton = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetButtonMessage.toArray());
                                    resetButton[9] = 0;
                                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                    resetButton[9] = 1;
                                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                    // leavingScreen is set before finishing so that broadcasts
                                    // arriving during the close are ignored.
                                    leavingScreen = true;
                                    SessionState.getInstance().setFinished(true);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                                }
                                return;
                            }
                            // Outside the score gate, the reported tempo is copied into the
                            // session, the label, the bar and currentTempo without sending it
                            // back.
                            SessionState.getInstance().setTempo(tempo);
                            bpmText.setText(String.valueOf(tempo));
                            tempoSeekBar.setProgressInternal(tempo);
                            currentTempo = tempo;
                        }
                        break;
                    case "ClickPlayDevice":
                        if (!leavingScreen) {
                            byte[] click = intent.getByteArrayExtra("ClickPlayDevice");
                            // Broadcasts with no extra, or with ten bytes or fewer, are skipped
                            // because the state is read from byte 9.
                            if (click == null || click.length <= 9) {
                                break;
                            }
                            // A byte 9 of zero turns the click off and any other value turns it
                            // on, updating both icons, clickOn and the session flag without
                            // sending anything back.
                            if(click[9] == 0) {
                                clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                                challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                                clickOn = false;
                                SessionState.getInstance().setClickOff(true);
                            } else {
                                clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                                challengeClickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                                clickOn = true;
                                SessionState.getInstance().setClickOff(false);
                            }
                        }
                        break;
                    case "SUBMODEDevice":
                        byte[] submode = intent.getByteArrayExtra("SUBMODEDevice");
                        // A submode byte 9 of 2 opens the workout screen on the back stack, the
                        // same transaction the start button makes.
                        if(!leavingScreen && submode != null && submode.length > 9 && submode[9] == 2) {
                            getParentFragmentManager().beginTransaction().replace(R.id.container, new ChallengeWorkoutFragment()).addToBackStack(null).commit();
                        }
                        break;
                    case "SongPartChoiceDevice":
                        if (!leavingScreen) {
                            byte[] lessonButton = intent.getByteArrayExtra("SongPartChoiceDevice");
                            if (lessonButton == null || lessonButton.length <= 9) {
                                break;
                            }
                            SessionState.LessonStage lesson;
                            // Byte 9 values 0 to 7 map to Lesson1 to Lesson8 and anything else
                            // maps to Lesson1, so 3 gives Lesson4. The challenge stage is never
                            // produced, so any report received while on the challenge stage counts
                            // as a change.
                            switch (lessonButton[9]) {
                                case 0:
                                    lesson = SessionState.LessonStage.Lesson1;
                                    break;
                                case 1:
                                    lesson = SessionState.LessonStage.Lesson2;
                                    break;
                                case 2:
                                    lesson = SessionState.LessonStage.Lesson3;
                                    break;
                                case 3:
                                    lesson = SessionState.LessonStage.Lesson4;
                                    break;
                                case 4:
                                    lesson = SessionState.LessonStage.Lesson5;
                                    break;
                                case 5:
                                    lesson = SessionState.LessonStage.Lesson6;
                                    break;
                                case 6:
                                    lesson = SessionState.LessonStage.Lesson7;
                                    break;
                                case 7:
                                    lesson = SessionState.LessonStage.Lesson8;
                                    break;
                                default:
                                    lesson = SessionState.LessonStage.Lesson1;
                                    break;
                            }
                            // A different lesson resets the device with the reset button pair,
                            // marks the session finished and runs resetDeviceAndExit, which also
                            // clears the session's score, offset and lesson.
                            if (lesson != SessionState.getInstance().getLesson()) {
                                byte[] resetButton = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetButtonMessage.toArray());
                                resetButton[9] = 0;
                                DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                resetButton[9] = 1;
                                DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                SessionState.getInstance().setFinished(true);
                                leavingScreen = true;
                                resetDeviceAndExit();
                            }
                        }
                        break;
                    case "SongSelectDevice":
                        if (!leavingScreen) {
                            byte[] songButton = intent.getByteArrayExtra("SongSelectDevice");
                            if (songButton == null || songButton.length <= 10) {
                                break;
                            }
                            // Byte 10 is compared with the session score, so the guard above needs
                            // at least eleven bytes; a different song triggers the same reset and
                            // exit as a lesson change.
                            int songSelected = songButton[10];
                            if (SessionState.getInstance().getScore() != songSelected) {
                                byte[] resetButton = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetButtonMessage.toArray());
                                resetButton[9] = 0;
                                DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                resetButton[9] = 1;
                                DTXHandleMidiPortMidi.getInstance().sendData(0, resetButton);
                                SessionState.getInstance().setFinished(true);
                                leavingScreen = true;
                                resetDeviceAndExit();
                            }
                        }
                        break;

                    case Intent.ACTION_HEADSET_PLUG:
                        // Headset state 1 means plugged in, so the saved routing is restored;
                        // state 0 or a missing extra (-1) falls through to the noisy case.
                        int state = intent.getIntExtra("state", -1);
                        if (state > 0) {
                            headsetPlugged = true;
                            applyAudioRouting(false);
                            break;
                        }
                        // An unplugged headset is handled like audio becoming noisy
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        // Audio leaving the headset puts the movie back on the speaker, though
                        // applyAudioRouting does nothing unless the movie container is showing.
                        headsetPlugged = false;
                        applyAudioRouting(true);
                        break;
                    case "ConnectDTX402":
                        // Closes the activity only when the session is loaded, after clearing the
                        // finished flag.
                        if(SessionState.getInstance().isLoaded()) {
                            SessionState.getInstance().setFinished(false);
                            getActivity().finish();
                        }
                        break;
                    case "DisconnectDTX402":
                        // Only clears the finished flag; the next onResume finds it cleared and
                        // closes the activity.
                        SessionState.getInstance().setFinished(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * With web true, switches to communication mode on the speakerphone, but only while the movie
     * container is visible and no headset is plugged in. With web false, writes back the mode and
     * speakerphone state captured by saveAudioState. Does nothing once onDestroyView has cleared
     * audioManager.
     */
    private void applyAudioRouting(boolean web) {
        if(audioManager == null) {
            return;
        }
        if(web) {
            // Play the movie through the speaker unless a headset is plugged in
            if(headsetPlugged || webViewContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(savedAudioMode);
            audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        }
    }

    /**
     * Returns false only when the entry chosen by getMovieName is the NoMovie marker; ComingSoon
     * counts as available so the button can show its dialog.
     */
    private Boolean isMovieAvailable() {
        Boolean result = true;
        String url = getMovieName();
        if(url.equals("NoMovie")) {
            result = false;
        }
        return result;
    }

    /**
     * Stops loading, detaches both clients, hides the container, reloads the page and pauses
     * timers so playback ends, then restores the saved audio routing. pauseTimers applies to every
     * WebView in the process, and the movie button resumes timers and sets new clients on its next
     * press.
     */
    private void stopMovie() {
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webViewContainer.setVisibility(View.GONE);
        webView.reload();
        webView.pauseTimers();
        applyAudioRouting(false);
    }

    /**
     * Shows a message with an empty title and an OK button that only dismisses it.
     */
    private void showComingSoonDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("").setMessage(getString(R.string.UIKeys_dialog_comingsoon_message))
                .setPositiveButton(getString(R.string.UIKeys_common_OK_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Turns the two marker entries into null so callers load nothing, showing the coming soon
     * dialog on the way for ComingSoon.
     */
    private String getMovieUrl() {
        String url = getMovieName();
        if(url.equals("ComingSoon")) {
            showComingSoonDialog();
            url = null;
        } else if(url.equals("NoMovie")) {
            url = null;
        }
        return url;
    }

    /**
     * Chooses a list by score index: 0 tutorial, 1 groove, 2 rock, 3 metal, 4 funk, 5 hiphop, 6
     * edm, 7 jazz, 8 latin, 9 lesson, and any other index keeps the tutorial list. The challenge
     * stage reads the list's last entry, while lessons read the entry at the session offset, so
     * that offset must be below the list size.
     */
    private String getMovieName() {
        List<String> movieNames = AppDataLists.tutorialVideoUrls;
        int level = SessionState.getInstance().getScore();

        switch (level) {
            case 0:
                movieNames = AppDataLists.tutorialVideoUrls;
                break;
            case 1:
                movieNames = AppDataLists.grooveVideoUrls;
                break;
            case 2:
                movieNames = AppDataLists.rockVideoUrls;
                break;
            case 3:
                movieNames = AppDataLists.metalVideoUrls;
                break;
            case 4:
                movieNames = AppDataLists.funkVideoUrls;
                break;
            case 5:
                movieNames = AppDataLists.hiphopVideoUrls;
                break;
            case 6:
                movieNames = AppDataLists.edmVideoUrls;
                break;
            case 7:
                movieNames = AppDataLists.jazzVideoUrls;
                break;
            case 8:
                movieNames = AppDataLists.latinVideoUrls;
                break;
            case 9:
                movieNames = AppDataLists.lessonVideoUrls;
                break;

            default:break;
        }

        SessionState.LessonStage lesson = SessionState.getInstance().getLesson();
        // The challenge movie is the last entry of each list
        int c_index = movieNames.size() - 1;
        String url;

        // Example: a list of 9 entries gives c_index 8 for the challenge, while a lesson with
        // offset 2 reads entry 2.
        if(lesson == SessionState.LessonStage.Challenge) {
            url = movieNames.get(c_index);
        } else {
            int offset = SessionState.getInstance().getOffset();
            url = movieNames.get(offset);
        }
        return url;
    }

    /**
     * Clears the session back to score 0, offset 0 and Lesson1, then at once sends the reset
     * score, slowdown (byte 9 set to 3) and reset button messages. The remaining messages are
     * posted to the main looper at 50, 100 and 150 ms, so they go out in that order after the
     * immediate ones, and their reset messages check the connection again when they run.
     */
    private void resetDeviceAndExit() {
        SessionState.getInstance().setScore(0);
        SessionState.getInstance().setOffset(0);
        SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            byte[] resetscore = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetScoreMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, resetscore);
        }

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            byte[] slowdown = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.slowdownMessage.toArray());
            slowdown[9] = 3;
            DTXHandleMidiPortMidi.getInstance().sendData(0, slowdown);
        }

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            byte[] pause = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetButtonMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, pause);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    byte[] resetLesson = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetLessonMessage.toArray());
                    resetLesson[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetLesson);
                }
            }
        }, 50L);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    byte[] resetPlayer = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetPlayerMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetPlayer);
                }
            }
        }, 100L);

        // The last step sends the exit mode message with byte 9 set to 0, then the submode and
        // mode resets, and finishes the activity with the closing animation only inside the final
        // connection check.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] exitMode = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.exitModeMessage.toArray());
                exitMode[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, exitMode);

                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    byte[] resetSubmode = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetSubmodeMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetSubmode);
                }

                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    byte[] resetMode = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.resetModeMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resetMode);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                }
            }
        }, 150L);
    }

    /**
     * Snapshots the current mode and speakerphone state. onResume refreshes it only while the
     * movie is hidden, so the snapshot never captures the speaker routing set for the movie.
     */
    private void saveAudioState() {
        if(audioManager == null) {
            return;
        }
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
    }

    /**
     * Sets the background image and genre title from score index 0 to 9, then the subtitle from
     * the lesson stage. Lesson1 to Lesson8 map to entries 0 to 7 of challengeLessonTitles and the
     * challenge stage maps to entry 8. For example, score 4 with Lesson3 shows the metal
     * background with genre name 4 and lesson title 2.
     */
    private void updateHeader() {
        String title = null;
        String subtitle = null;
        int level = SessionState.getInstance().getScore();

        switch (level) {
            case 0:
                bgImage.setImageResource(R.drawable.challengepop1bg);
                title = AppDataLists.genreNames.get(0);
                break;
            case 1:
                bgImage.setImageResource(R.drawable.challengepop2bg);
                title = AppDataLists.genreNames.get(1);
                break;
            case 2:
                bgImage.setImageResource(R.drawable.challengerock1bg);
                title = AppDataLists.genreNames.get(2);
                break;
            case 3:
                bgImage.setImageResource(R.drawable.challengerock2bg);
                title = AppDataLists.genreNames.get(3);
                break;
            case 4:
                bgImage.setImageResource(R.drawable.challengemetalbg);
                title = AppDataLists.genreNames.get(4);
                break;
            case 5:
                bgImage.setImageResource(R.drawable.challengefunkbg);
                title = AppDataLists.genreNames.get(5);
                break;
            case 6:
                bgImage.setImageResource(R.drawable.challengehiphopbg);
                title = AppDataLists.genreNames.get(6);
                break;
            case 7:
                bgImage.setImageResource(R.drawable.challengeedmbg);
                title = AppDataLists.genreNames.get(7);
                break;
            case 8:
                bgImage.setImageResource(R.drawable.challengejazzbg);
                title = AppDataLists.genreNames.get(8);
                break;
            case 9:
                bgImage.setImageResource(R.drawable.challengelatinbg);
                title = AppDataLists.genreNames.get(9);
                break;

            default:break;
        }

        int level_index = -1;
        SessionState.LessonStage currentLesson = SessionState.getInstance().getLesson();

        switch (currentLesson) {
            case Lesson1:
                level_index = 0;
                break;
            case Lesson2:
                level_index = 1;
                break;
            case Lesson3:
                level_index = 2;
                break;
            case Lesson4:
                level_index = 3;
                break;
            case Lesson5:
                level_index = 4;
                break;
            case Lesson6:
                level_index = 5;
                break;
            case Lesson7:
                level_index = 6;
                break;
            case Lesson8:
                level_index = 7;
                break;
            case Challenge:
                level_index = 8;
                break;
            default:break;
        }

        // level_index stays -1 for any other stage, which leaves subtitle null.
        if (level_index >= 0) {
            subtitle = AppDataLists.challengeLessonTitles.get(level_index);
        }
        titleText.setText(title + " " + subtitle);
    }

    /**
     * Restores the saved audio routing, then unregisters the receiver that onResume registered, so
     * broadcasts are not handled while the screen is paused.
     */
    @Override
    public void onPause() {
        applyAudioRouting(false);
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    /**
     * Re-applies speaker routing if the movie was left open, otherwise refreshes the saved audio
     * snapshot, then registers the one receiver for all ten filters.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(webViewContainer.getVisibility() == View.VISIBLE) {
            applyAudioRouting(true);
        } else {
            saveAudioState();
        }
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, attackCountsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songPartChoiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, headsetPlugFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, becomingNoisyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Arms the first-tempo capture for the score gate; the label and currentTempo are reloaded
        // from the session, while the bar keeps its position until a broadcast or the user moves
        // it.
        awaitingTempoSync = true;
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        currentTempo = SessionState.getInstance().getTempo();
        sendStartupMessages();
        // The disconnect broadcast clears the finished flag without closing anything, so the next
        // resume with the flag cleared closes the activity here.
        if (!SessionState.getInstance().isFinished()) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
        }
    }

    /**
     * Drops drawables from the buttons and background, detaches the WebView's clients and destroys
     * it, then nulls webView and audioManager; applyAudioRouting returns early once audioManager
     * is null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        startButton.setImageDrawable(null);
        clickButton.setImageDrawable(null);
        challengeClickButton.setImageDrawable(null);
        tempoUpButton.setImageDrawable(null);
        tempoDownButton.setImageDrawable(null);
        movieStopButton.setImageDrawable(null);
        bgImage.setImageDrawable(null);
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        audioManager = null;
    }
}
