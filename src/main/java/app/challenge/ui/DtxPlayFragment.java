/*
 * Drives a play screen that mirrors and controls a connected device through a one-item carousel of
 * genre icons, a tempo readout, and click, drum-mute and song-play toggles. Actions that change
 * the device convert a byte template from ByteSequences, patch one offset (9 or 10) and send it
 * through the DTXHandleMidiPortMidi singleton. Changes made on the device arrive as non-exported
 * broadcasts, which StatusReceiver applies to the same views. Tempo, mute, play and carousel
 * position are kept in the SessionState singleton and read back whenever the views are built.
 * onCreateView builds the views and intent filters, onResume registers the receiver and requests
 * the device's state, and onPause unregisters it.
 */
package app.challenge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;

import java.util.ArrayList;
import java.util.List;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import app.ui.binding.ChallengeListBinding;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXKitEditActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMetronomeSettingsActivity;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.Control.ThumbnailAdapter;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Registered as an OnValueSelectedListener, but its onValueSelected body is empty. All behavior
 * comes from the view listeners and StatusReceiver.
 */
public class DtxPlayFragment extends Fragment implements OnValueSelectedListener {

    //View
    private TextView tempoText = null;

    private ImageView clickButton = null;
    /**
     * Local mirror of the device's click setting. It starts off, is flipped by the click button or
     * set from ClickPlayDevice broadcasts, and decides which value the next press sends.
     */
    private boolean clickOn = false;

    private ImageButton drumButton = null;
    private ImageButton songButton = null;
    private ImageButton editKitButton = null;

    private View rootView;
    /**
     * Last kit index sent to or reported by the device. The scroll listener sends a kit change
     * only when the settled center differs from it, so settling on item 0 before any other
     * selection sends nothing.
     */
    private byte centerIndex = 0;
    private RecyclerView carouselView = null;
    private ThumbnailAdapter carouselAdapter = null;
    /**
     * Position the carousel scrolls back to when it settles on a rejected center. Within this
     * class it is assigned only at the end of setupCarousel.
     */
    private int savedCenterPosition = 0;

    /**
     * One receiver instance is registered under all eight filters in onResume, so the single
     * unregisterReceiver in onPause removes every registration at once.
     */
    private StatusReceiver deviceReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter presetKitFilter = null;
    private IntentFilter tempoFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter songPlayFilter = null;
    private IntentFilter drumMuteFilter = null;

    /**
     * Guards the global-layout listener so the carousel height is applied only once per created
     * view.
     */
    private boolean layoutDone = false;

    /**
     * Relies on onCreateView having created tempoText, deviceReceiver and all the filters. The
     * tempo is re-read on each resume so the readout matches SessionState after returning from
     * another screen.
     */
    @Override
    public void onResume() {
        // DTX402の現在のテンポをテンポ表示部に設定
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        // Set before the receivers are registered and cleared first in onPause, bracketing the
        // period in which broadcasts update this screen.
        SessionState.getInstance().setPlayScreenActive(true);

        //Set StatusReceiver for DeviceStatus
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. Each call
        // adds one more action to the same receiver instance.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(getActivity(), deviceReceiver, presetKitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, drumMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onResume();

        sendInitialState();
    }

    /**
     * Runs from the first global layout pass, when carousel_zone has a measured height; before
     * layout getHeight() returns 0. notifyDataSetChanged rebinds every item so thumbnails already
     * shown pick up the new height.
     */
    private void setCarouselHeight() {
        View carouselZone = rootView.findViewById(R.id.carousel_zone);
        int carouselZoneHeight = carouselZone.getHeight();
        carouselAdapter.setItemHeight(carouselZoneHeight);
        carouselAdapter.notifyDataSetChanged();
    }

    /**
     * Sends five fixed request messages in a fixed order. With no active connection it returns at
     * once, so resuming while offline sends nothing.
     */
    private void sendInitialState() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        // Each ByteSequences list is turned into a Byte[] and then into a primitive byte[] by
        // toByteArray. These arrays are sent without modification.
        byte[] upperE = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.request110_0_2.toArray());
        byte[] upperH = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.request110_0_8.toArray());
        byte[] upperR0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.request120_0_16.toArray());
        byte[] upperP0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.request101_0_3.toArray());
        byte[] upperW0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.request101_0_2.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperE);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperH);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperR0);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperP0);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperW0);
    }

    /**
     * Sets the carousel up to show one zooming item at a time. Clicking the center item opens kit
     * editing, and each settled scroll becomes a kit change. Afterwards the carousel jumps to the
     * position stored in SessionState. It looks up dots_image through rootView, so it must run
     * after onCreateView has assigned rootView.
     */
    private void setupCarousel(final RecyclerView carouselView,  final CarouselLayoutManager carouselLayoutManager, ThumbnailAdapter carouselAdapter) {
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        carouselLayoutManager.setMaxVisibleItems(1);
        carouselView.setLayoutManager(carouselLayoutManager);
        carouselView.setHasFixedSize(true);
        carouselView.setAdapter(carouselAdapter);
        carouselView.addOnScrollListener(
                new CenterScrollListener());
        // The listener object is not kept in a field. Clicking the centered thumbnail opens
        // DTXKitEditActivity, while a click on a back item only gets the superclass's default
        // handling.
        new DefaultChildSelectionListener(
                new DefaultChildSelectionListener.OnCenterItemClickListener() {
                    @Override
                    public void onCenterItemClicked(@NonNull final RecyclerView carouselView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXKitEditActivity.class);
                        startActivity(intent);
                    }
                },
                carouselView, carouselLayoutManager) {
            @Override
            protected void onBackItemClicked(@NonNull final RecyclerView carouselView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                super.onBackItemClicked(carouselView, carouselLayoutManager, v);

            }
        };
        ImageView scrollHint = (ImageView) rootView.findViewById(R.id.dots_image);
        carouselView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                // Acts only when scrolling is idle and the layout manager's scroll position is a
                // whole number, meaning an item sits exactly in the center. For example, 3.0
                // passes and 3.4 does not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (carouselLayoutManager.getCurrentScrollPosition() % (1f) == 0.0f)) {
                    // スクロールが完全に停止するのを待ってからID取得
                    int centerIndex = carouselLayoutManager.getCenterItemPosition();
                    // A center of -1 means no item is centered. Both -1 and 10 trigger a smooth
                    // scroll back to savedCenterPosition, and the code below still runs with the
                    // index as read.
                    if (centerIndex == -1 || centerIndex == 10) {
                        recyclerView.smoothScrollToPosition(savedCenterPosition);
                    }
                    // The kit-change template is converted and the center index is written at
                    // offset 10. StatusReceiver reads the selected index from the same offset in
                    // SongSelectDevice data.
                    byte[] upperF = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.change110_0_2_0_0.toArray());
                    upperF[10] = (byte)centerIndex;

                    // The local centerIndex shadows the field, hence
                    // DtxPlayFragment.this.centerIndex. Example: with the field at 2, settling on
                    // 5 sends the message and sets the field to 5, and a later settle on 5 sends
                    // nothing. Without a connection nothing is sent and the field is left
                    // unchanged.
                    if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                        // 接続済みのときのみセンター位置取得したキットを設定
                        if (DtxPlayFragment.this.centerIndex != centerIndex) {
                            // 中央位置が変化した場合のみプリセットキット指定
                            DTXHandleMidiPortMidi.getInstance().sendData(0, upperF);
                            DtxPlayFragment.this.centerIndex = (byte) centerIndex;
                        }
                    }
                    // SessionState's score is updated on every settle, whether or not a device is
                    // connected.
                    SessionState.getInstance().setScore(centerIndex);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Restores the carousel to the position held in SessionState and records that position as
        // the fallback the scroll listener returns to.
        int score = SessionState.getInstance().getSavedCenterPosition();
        carouselView.scrollToPosition(score);
        savedCenterPosition = score;
    }

    /**
     * Clears the play-screen flag before unregistering. unregisterReceiver drops all eight
     * registrations of deviceReceiver made by the matching onResume.
     */
    @Override
    public void onPause() {
        SessionState.getInstance().setPlayScreenActive(false);
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onValueSelected(Object sender){
    }

    /**
     * Builds everything that onResume and the listeners depend on: the views, the carousel, the
     * button handlers, the receiver with its eight action filters, and a one-shot layout hook that
     * sets the carousel height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is assigned inside the bind call because setupCarousel, called below, looks up
        // views through it.
        ChallengeListBinding listBinding = DataBindingUtil.bind(rootView = inflater.inflate(R.layout.fragment_dtxplay_main, container, false));

        tempoText = rootView.findViewById(R.id.mainActivity_tempo_val);

        // The carousel gets one entry per genre icon resource in AppDataLists, boxed into a list
        // for ThumbnailAdapter.
        List<Integer> list = new ArrayList<>();
        for (int i : AppDataLists.IconLists.genreIcons) {
            list.add(i);
        }
        carouselAdapter = new ThumbnailAdapter(list);
        final CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        setupCarousel(listBinding.challengeList, carouselLayoutManager, carouselAdapter);
        // StatusReceiver scrolls through this field, and it is set here, before onResume registers
        // the receiver.
        carouselView = listBinding.challengeList;

        // DTX402の現在のテンポをテンポ表示部に設定
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        // メトロノーム設定画面遷移ボタンの挙動を設定
        ImageButton metroButton = (ImageButton)rootView.findViewById(R.id.go_metrosettings_button);
        metroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplication(), DTXMetronomeSettingsActivity.class);
                startActivity(intent);
            }
        });

        // クリックのオンオフボタンの挙動を設定
        clickButton = (ImageView)rootView.findViewById(R.id.clickBtn);
        clickButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles from the local clickOn flag. When on, it sends the template with
                    // offset 9 set to 0x00 and shows the off image; otherwise it sends 0x01 and
                    // shows the on image.
                    if (clickOn == true) {
                        // ONならOFFにする
                        byte[]sequenceV0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.change101_0_2_0.toArray());
                        sequenceV0[9] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sequenceV0);
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                    } else {
                        // OFFならONにする
                        byte[]sequenceV0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.change101_0_2_0.toArray());
                        sequenceV0[9] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sequenceV0);
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                    }
                }
            });

        // ドラム音のミュートボタンの挙動を設定
        drumButton = rootView.findViewById(R.id.button_dram);
        // The drum button image follows SessionState's mute flag: the on image means muted.
        if (SessionState.getInstance().isMuted()) {
            // ミュート中
            drumButton.setImageResource(R.drawable.dtx_drumbutton_on);
        } else {
            // ミュート解除中
            drumButton.setImageResource(R.drawable.dtx_drumbutton_off);
        }
        drumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrumMute();
            }
        });

        // 曲の再生ボタンの挙動を設定
        songButton = rootView.findViewById(R.id.button_song);
        songButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSongPlay();
            }
        });

        // ドラムキットの選択ボタンの挙動を設定
        editKitButton = rootView.findViewById(R.id.button_editkit);
        editKitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplication(), DTXKitEditActivity.class);
                startActivity(intent);
            }
        });

        //Make StatusReceiver for DeviceStatus
        deviceReceiver = new StatusReceiver();
        // 受信するIntentを選択し、StatusReceiverに設定
        connectFilter = new IntentFilter("ConnectDTX402");
        // These action strings must match the cases StatusReceiver switches on. The receiver and
        // filters are built here but registered only in onResume.
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        presetKitFilter = new IntentFilter("PresetKitChangeOnDevice");
        tempoFilter = new IntentFilter("TempoChangeOndevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        songPlayFilter = new IntentFilter("SongPlayDevice");
        drumMuteFilter = new IntentFilter("DrumMuteChangeoOnDevice");

        ViewTreeObserver observer = rootView.findViewById(R.id.carousel_horizontal).getViewTreeObserver();
        // Reset for each newly created view so the height is applied again after the view is
        // rebuilt.
        layoutDone = false;
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached and fires on every layout pass; this flag limits
                // setCarouselHeight to the first one.
                if (!layoutDone) {
                    layoutDone = true;
                    setCarouselHeight();
                }
            }
        });
        return rootView;
    }

    /**
     * Applies changes reported by the device to the views and SessionState without sending
     * anything back, so these updates are not echoed to the device. A receiver registered on a
     * Context this way runs onReceive on the main thread, which lets it update views directly.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ConnectDTX402":
                        SessionState.getInstance().isReady();
                        break;
                    // Disconnect and preset-kit notifications are received but change nothing on
                    // this screen.
                    case "DisconnectDTX402":
                        break;
                    case "PresetKitChangeOnDevice":
                        break;
                    case "TempoChangeOndevice":
                        // テンポ設定変更の通知を受信
                        int tempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                        // The tempo falls back to 0 when the intent carries no
                        // TempoCurrentOnDevice extra.
                        SessionState.getInstance().setTempo(tempo);
                        tempoText.setText(String.valueOf(tempo));
                        break;
                    case "SongSelectDevice":
                        // 曲選択変更の通知を受信
                        byte[] SongSelectData = intent.getByteArrayExtra("SongSelectDevice");
                        byte current = SongSelectData[10];
                        // The field is set before scrolling, so the settle that follows finds no
                        // change and does not send the selection back to the device.
                        centerIndex = (byte) current;
                        carouselView.smoothScrollToPosition(current);
                        break;
                    case "ClickPlayDevice":
                        // クリック設定変更の通知を受信
                        byte[] ClickPlayDevice = intent.getByteArrayExtra("ClickPlayDevice");
                        // Click, song-play and drum-mute data all carry their state at offset 9:
                        // zero means off and any other value means on. Each case updates both the
                        // image and the matching state.
                        if (ClickPlayDevice[9] == 0) {
                            clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                            clickOn = false;
                        } else {
                            clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                            clickOn = true;
                        }
                        break;
                    case "SongPlayDevice":
                        // 曲再生状態変更の通知を受信
                        byte[] SongPlayDevice = intent.getByteArrayExtra("SongPlayDevice");
                        // Also updates SessionState's playing flag, so the next press of the song
                        // button sends the opposite of what the device reported.
                        if (SongPlayDevice[9] == 0) {
                            SessionState.getInstance().setPlaying(false);
                            songButton.setImageResource(R.drawable.dtx_songbutton_play);
                        } else {
                            SessionState.getInstance().setPlaying(true);
                            songButton.setImageResource(R.drawable.dtx_songbutton_stop);
                        }
                        break;
                    case "DrumMuteChangeoOnDevice":
                        byte[] drumFlagArray = intent.getByteArrayExtra("DrumMuteChangeoOnDevice");
                        // Zero unmutes and nonzero mutes. The image convention matches
                        // onCreateView, where the on image means muted.
                        if (drumFlagArray[9] == 0) {
                            //アクション－>ミュート解除
                            SessionState.getInstance().setMuted(false);
                            drumButton.setImageResource(R.drawable.dtx_drumbutton_off);
                        } else {
                            //アクション－>ミュート
                            SessionState.getInstance().setMuted(true);
                            drumButton.setImageResource(R.drawable.dtx_drumbutton_on);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // ミュートボタンが押された際に送信データを設定
    public void toggleDrumMute() {
        //ミュートボタンのトグル処理
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            // Without an active connection the press is ignored: no message is sent and neither
            // the state nor the image changes.
            return;
        }
        byte[] drumMuteMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.change120_0_16_0.toArray());
        // Example: if SessionState says muted, offset 9 becomes 0x00, the flag is cleared and the
        // off image is shown. The message is sent only after the local state has been updated.
        if (SessionState.getInstance().isMuted()) {
            drumMuteMessage[9] = 0x00;
            SessionState.getInstance().setMuted(false);
            drumButton.setImageResource(R.drawable.dtx_drumbutton_off);
        } else {
            drumMuteMessage[9] = 0x01;
            SessionState.getInstance().setMuted(true);
            drumButton.setImageResource(R.drawable.dtx_drumbutton_on);
        }
        DTXHandleMidiPortMidi.getInstance().sendData(0, drumMuteMessage);
    }

    // PLAYボタンが押された際に送信データを設定
    public void toggleSongPlay() {
        //PLAYボタンのトグル処理
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            // Same pattern as toggleDrumMute: the press is ignored while disconnected.
            return;
        }
        byte[] songPlayMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[])ByteSequences.change101_0_3_0.toArray());
        // When playing, offset 9 is set to 0x00 and the play image is shown. When stopped, it is
        // set to 0x01 and the stop image is shown. In both cases SessionState's playing flag is
        // flipped to match before sending.
        if (SessionState.getInstance().isPlaying()) {
            songPlayMessage[9] = 0x00;
            SessionState.getInstance().setPlaying(false);
            songButton.setImageResource(R.drawable.dtx_songbutton_play);
        } else {
            songPlayMessage[9] = 0x01;
            SessionState.getInstance().setPlaying(true);
            songButton.setImageResource(R.drawable.dtx_songbutton_stop);
        }
        DTXHandleMidiPortMidi.getInstance().sendData(0, songPlayMessage);
    }
}
