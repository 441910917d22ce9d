/*
 * Shows the training modes as a horizontal carousel of icons and keeps the carousel, a shared
 * SessionState and a connected MIDI device in step. onCreateView inflates the layout, builds the
 * adapter and calls setupCarousel, which wires a centre-click handler and a scroll-idle handler.
 * Clicking the centred item sends mode messages through the MIDI singleton and opens
 * DTXTrainingModeActivity. A scroll that settles on an item updates the dot indicator, sends that
 * index and records the gate type. DeviceEventReceiver is registered in onResume and unregistered
 * in onPause, so device broadcasts are handled only while the fragment is resumed.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import app.session.SessionState.GateType;
import app.ui.binding.CarouselLayoutBinding;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.Control.ThumbnailAdapter;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingFragment extends Fragment implements OnValueSelectedListener {

    /**
     * Stored in onCreateView so DeviceEventReceiver can scroll the carousel when the device
     * changes kit, training type or sub mode.
     */
    private RecyclerView mRecyclerView = null;
    private ThumbnailAdapter mAdapter = null;

    /**
     * Carousel position chosen during setupCarousel from the saved gate type; the scroll handler
     * snaps back to it when it settles on position -1 or 10.
     */
    private int CurrentMode = 0;
    /**
     * Guards AdjustCarouselHeight so it runs on the first global layout pass only; onCreateView
     * resets it for each new view.
     */
    private boolean GlobalLayoutFlg = false;

    /**
     * Last training-type byte read from a device broadcast; the sub mode handler scrolls back to
     * it.
     */
    private int CurrentGate = 0;
    private DeviceEventReceiver mReceiver = null;
    /**
     * Root of the inflated layout; it must be set before setupCarousel and AdjustCarouselHeight
     * run, because both look up child views through it.
     */
    View view;

    /**
     * Created in onCreateView and registered in onResume; each one matches a single action string.
     */
    private IntentFilter intentConnectFilter = null;
    private IntentFilter intentDisconnectFilter = null;
    private IntentFilter intentDeviceVersionFilter = null;
    private IntentFilter intentKitChangeFilter = null;
    private IntentFilter intentTempoChangeFilter = null;
    private IntentFilter intentTrainingTypeFilter = null;
    private  IntentFilter intentSubmodeFilter = null;

    /**
     * The height is read from the laid-out zone, so this is only meaningful after layout; before
     * that getHeight returns 0. notifyDataSetChanged rebinds every item so the adapter can apply
     * the new height to views already on screen.
     */
    private void AdjustCarouselHeight() {
        // Pass the height of the carousel zone to the adapter
        View vwz = view.findViewById(R.id.carousel_zone);
        int w = vwz.getHeight();
        mAdapter.setItemHeight(w);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the layout manager and adapter, installs the centre-click and scroll-idle handlers,
     * and then jumps to the position of the saved gate type.
     */
    private void setupCarousel(RecyclerView actr,
                               CarouselLayoutManager layoutmgr,
                               ThumbnailAdapter adptr) {
        layoutmgr.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutmgr.setMaxVisibleItems(1);
        actr.setLayoutManager(layoutmgr);
        // Tells RecyclerView that its own size does not change with adapter content, so item
        // changes do not force it to re-measure itself.
        actr.setHasFixedSize(true);
        actr.setAdapter(adptr);

        // enable center post scrolling
        actr.addOnScrollListener(new CenterScrollListener());
        //　enable center post click
        new DefaultChildSelectionListener(new DefaultChildSelectionListener.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClicked(@NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                final int position = layoutmgr.getCenterItemPosition();
                // Each numbered case copies the main mode template, sets byte 9 to the position
                // and sends it on port 0; for example, position 3 sends the template with byte 9
                // set to 0x03.
                switch (position) {
                    case -1:
                        break;
                    case 0:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 1:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 2:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x02;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 3:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x03;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 4:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x04;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;

                    case 5:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x05;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 6:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x06;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 7:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x07;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 8:
                    {
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x08;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                        // Position 8 sends extra messages after its mode message, in this order:
                        // the parameter template with byte 9 set to 0x01 and then 0x02, the label
                        // change to "Song", and then the switch template with byte 10 set to 0x01
                        // and then 0x00.
                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.parameterMessage.toArray());
                        message[9] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.parameterMessage.toArray());
                        message[9] = 0x02;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);


                        SessionState.getInstance().setLabel("Song");
                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.switchMessage.toArray());
                        message[10] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.switchMessage.toArray());
                        message[10] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                    case 9:
                    {
                        // Position 9 sends its mode message and then the recorder template with
                        // byte 9 set to 0x01.
                        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                        message[9] = 0x09;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderMessage.toArray());
                        message[9] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                        break;
                }

                // Both branches start the same activity; positions other than 8 first send the
                // parameter template with byte 9 set to 0x01, which position 8 already sent inside
                // its case.
                Intent intent;
                if (position == 8){
                    intent = new Intent(getActivity().getApplication(), DTXTrainingModeActivity.class);
                }
                else{
                    Byte[] sendByteM1 = (Byte[]) ByteSequences.parameterMessage.toArray();
                    byte[] sendDataM1 = DTXHandleMidiPortMidi.getInstance().toByteArray(sendByteM1);
                    sendDataM1[9] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendDataM1);

                    intent = new Intent(getActivity().getApplication(), DTXTrainingModeActivity.class);
                }

                startActivity(intent);
            }
        }, actr, layoutmgr) {
            // Overridden only to call the library's own behaviour for taps on items that are not
            // centred.
            @Override
            protected void onBackItemClicked(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager carouselLayoutManager, @NonNull View v) {
                super.onBackItemClicked(recyclerView, carouselLayoutManager, v);
            }
        };

        // The dots image is looked up once here and captured by the scroll listener below.
        ImageView dotsImage = view.findViewById(R.id.dots_image);
        actr.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                // Acts only when scrolling has stopped exactly on an item: a scroll position of
                // 3.0 passes the modulo test, while 2.5 gives 0.5 and is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (layoutmgr.getCurrentScrollPosition() % 1.0f == 0) ){

                    final int scrollpos = layoutmgr.getCenterItemPosition();
                    switch (scrollpos) {
                        case -1:
                            // Positions -1 and 10 have no dot image, so the carousel animates back
                            // to CurrentMode.
                            recyclerView.smoothScrollToPosition(CurrentMode);
                            break;
                        case 0:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot01);
                            break;
                        case 1:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot02);
                            break;
                        case 2:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot03);
                            break;
                        case 3:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot04);
                            break;
                        case 4:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot05);
                            break;
                        case 5:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot06);
                            break;
                        case 6:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot07);
                            break;
                        case 7:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot08);
                            break;
                        case 8:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot09);
                            break;
                        case 9:
                            dotsImage.setImageResource(R.drawable.dtx_carousel_dot10);
                            break;
                        case 10:
                            recyclerView.smoothScrollToPosition(CurrentMode);
                            break;
                    }

                    /* Send Message Index of Main Mode to DeviceMode */
                    byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.mainModeMessage.toArray());
                    message[9] = (byte)scrollpos;
                    if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    }
                    GateType[] gates = GateType.values();
                    // Clamps the index into the enum range: a scrollpos of -1, or one at or past
                    // the number of gate types, falls back to the first gate.
                    GateType finalScrollpos= gates[ (scrollpos >= 0 && scrollpos < gates.length) ? scrollpos : 0];
                    SessionState.getInstance().setGateType(finalScrollpos);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The ordinal of the saved gate type doubles as the carousel position, so the order of
        // GateType values must match the order of the icons.
        int index = SessionState.getInstance().getGateType().ordinal();
        // Jumps without animation, so the first shown item is the saved mode and not a scrolled-to
        // one.
        actr.scrollToPosition(index);
        CurrentMode = index;
    }

    private void requestStatus() {
        // Without an active connection this returns silently and sends nothing.
        if( DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;
        byte[] sendDatafunction = DTXHandleMidiPortMidi
                .getInstance()
                .toByteArray((Byte[]) ByteSequences.statusRequestMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatafunction);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_dtxtraining_main, container, false);
        // Boxes the int icon ids into a List, which is the form ThumbnailAdapter receives.
        final List<Integer> l = new ArrayList<Integer>();
        for (int icon: AppDataLists.IconLists.trainingIcons) {
            l.add(icon);
        }

        // The binding exposes the carousel RecyclerView as the field carousel, and setupCarousel
        // uses it before mRecyclerView is assigned.
        CarouselLayoutBinding web = (CarouselLayoutBinding) androidx.databinding.DataBindingUtil.bind(view);
        mAdapter = new ThumbnailAdapter(l);
        setupCarousel(web.carousel,
                new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true),
                mAdapter);
        mRecyclerView = web.carousel;

        /* Init Intent */
        mReceiver = new DeviceEventReceiver();
        // These action strings must match the ones DeviceEventReceiver switches on; the
        // firmware-version and tempo actions have no case there, so those broadcasts are received
        // and then ignored.
        intentConnectFilter = new IntentFilter("ConnectDTX402");
        intentDisconnectFilter = new IntentFilter("DisconnectDTX402");
        intentDeviceVersionFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        intentKitChangeFilter = new IntentFilter("PresetKitChangeOnDevice");
        intentTempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        intentTrainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        intentSubmodeFilter = new IntentFilter("SUBMODEDevice");
        // Reset every time the view is created.
        SessionState.getInstance().setIgnoredFlag(false);

        ImageView dotsImage = view.findViewById(R.id.dots_image);
        final ViewTreeObserver vto = dotsImage.getViewTreeObserver();
        GlobalLayoutFlg = false;
        // Global layout callbacks fire on every layout pass; the flag limits the height adjustment
        // to the first pass, when the carousel zone first has a real height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!GlobalLayoutFlg) {
                    GlobalLayoutFlg = true;
                    AdjustCarouselHeight();
                }
            }
        });

        return view;
    }

    @Override
    public void onValueSelected(@Nullable Object data) {

    }

    @Override
    public void onPause() {
        // A single unregister removes the receiver from all seven filters, because the same
        // receiver instance is registered with each of them.
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering the same receiver again adds one more filter each time;
        // RECEIVER_NOT_EXPORTED stops other apps from delivering broadcasts to it.
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentConnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentDisconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentDeviceVersionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentKitChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentTempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentTrainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentSubmodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Cleared on every resume, before any status request is sent.
        SessionState.getInstance().setFinished(false);

        // A status request is sent only when the session is ready, and requestStatus also needs an
        // active connection.
        if(SessionState.getInstance().isReady())
        {
            requestStatus();
        }

    }

    /**
     * An inner class, so it can use the fragment's mRecyclerView, CurrentGate and startActivity
     * directly.
     */
    public class DeviceEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Maps the action string to a small code; actions with no case keep the value -1 and
            // match nothing in the switch below.
            int intentAction = -1;
            switch (action) {
                case "ConnectDTX402":
                    intentAction = 0;
                    break;
                case "DisconnectDTX402":
                    intentAction = 1;
                    break;
                case "PresetKitChangeOnDevice":
                    intentAction = 2;
                    break;
                case "TrainingTypeDevice":
                    intentAction = 3;
                    break;
                case "SUBMODEDevice":
                    intentAction = 4;
                    break;
            }

            Intent intent2 = null;
            switch (intentAction) {
                /* ConnectDTX402 */
                case 0:
                    // On connect with a ready session, a status request is sent first and then the
                    // response message.
                    SessionState sessionState = SessionState.getInstance();
                    if (sessionState.isReady())
                    {
                        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.statusRequestMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                        byte[] sendData1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.responseMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData1);
                    }
                    break;
                /* DisconnectDTX402 */
                case 1:
                    break;
                /* PresetKitChangeOnDevice */
                case 2:
                    // Animates the carousel to the position that matches the current gate type's
                    // ordinal.
                    mRecyclerView.smoothScrollToPosition(SessionState.getInstance().getGateType().ordinal());
                    break;
                /* TrainingTypeDevice */
                case 3:
                    // Byte 9 of the extra carries the training type; for example, 0x02 selects
                    // DynamicGate, and a value outside 0x00 to 0x09 leaves the gate type unchanged
                    // but is still stored in CurrentGate.
                    byte[] train = intent.getByteArrayExtra("TrainingTypeDevice");
                    CurrentGate = train[9];

                    /* SessionState Update Training Type */
                    switch (CurrentGate) {
                        case 0x00:
                            SessionState.getInstance().setGateType(GateType.RhythmGate);
                            break;
                        case 0x01:
                            SessionState.getInstance().setGateType(GateType.RhythmGateTriplet);
                            break;
                        case 0x02:
                            SessionState.getInstance().setGateType(GateType.DynamicGate);
                            break;
                        case 0x03:
                            SessionState.getInstance().setGateType(GateType.SongPartGate);
                            break;
                        case 0x04:
                            SessionState.getInstance().setGateType(GateType.SongScoreGate);
                            break;
                        case 0x05:
                            SessionState.getInstance().setGateType(GateType.MeasureBreak);
                            break;
                        case 0x06:
                            SessionState.getInstance().setGateType(GateType.ChangeUp);
                            break;
                        case 0x07:
                            SessionState.getInstance().setGateType(GateType.PartMute);
                            break;
                        case 0x08:
                            SessionState.getInstance().setGateType(GateType.FastBlast);
                            break;
                        case 0x09:
                            SessionState.getInstance().setGateType(GateType.Recorder);
                            break;
                    }

                    // The response message is sent for every training-type broadcast, whether or
                    // not its value matched a case.
                    byte[] sendData2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.responseMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData2);
                    break;
                /* SUBMODEDevice */
                case 4:
                    byte[] data = intent.getByteArrayExtra("SUBMODEDevice");
                    // Marks the case where byte 9 is 0x00 or 0x01 while the current gate is
                    // FastBlast.
                    boolean setError = ( data[9] == 0x00
                            ||data[9] == 0x01
                            )
                            && SessionState.getInstance().getGateType() == GateType.FastBlast;

                    // Stays on this screen and scrolls back to CurrentGate when byte 9 is 0x00
                    // with a gate other than FastBlast, or when setError holds; for example, 0x01
                    // with RhythmGate matches neither and opens the activity, while 0x00 with
                    // FastBlast scrolls back.
                    if ((data[9] == 0x00
                            &&SessionState.getInstance().getGateType() != GateType.FastBlast
                        )
                            || setError){
                        mRecyclerView.smoothScrollToPosition(CurrentGate);
                        return;
                    }

                    // Any sub mode value not handled above opens the training mode activity.
                    intent2 = new Intent(getActivity().getApplication(), DTXTrainingModeActivity.class);
                    startActivity(intent2);
                    return;
            }
        }
    }

}
