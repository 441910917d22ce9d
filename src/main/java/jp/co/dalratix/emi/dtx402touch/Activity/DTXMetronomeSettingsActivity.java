/*
 * Shows and edits a device's metronome settings (tempo, beat, pattern, sound and lighting pattern)
 * through the singleton DTXHandleMidiPortMidi handler. Each user change updates a local field and
 * label, then sends a byte template from ByteSequences with the new value written at fixed
 * offsets. Tempo comes from a custom seek bar plus arrow buttons, and the other four settings come
 * from arrow pairs that step through name lists. Changes made on the device arrive as in-app
 * broadcasts. A receiver registered in onResume and unregistered in onPause feeds them back into
 * the same fields, labels and arrow images. Each resume reloads tempo from SessionState and
 * requests every current setting. Leaving through the close button or a sub-mode broadcast writes
 * the slider's tempo back to SessionState.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.catalog.AppDataLists.MidiValueLists;
import app.data.catalog.AppDataLists.SettingLists;
import app.data.catalog.ByteSequences;
import app.data.catalog.SettingsLabels;
import app.session.SessionState;
import app.firmware.dialog.UpdateGuideDialog;

import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Implements OnValueSelectedListener so a control can report a chosen value, but only the tempo
 * bar leads to a send.
 */
public class DTXMetronomeSettingsActivity extends BaseActivity implements OnValueSelectedListener {
    /**
     * sendTempo compares by reference, so any object other than bpmSeekBar passed here is ignored.
     */
    @Override public void onValueSelected(Object object) { sendTempo(object); }
    private DTXSeekBar bpmSeekBar       = null;
    private TextView   bpmValue         = null;
    private ImageButton tempoUpButton   = null;
    private ImageButton tempoDownButton = null;
    /**
     * Last tempo accepted by this screen. The arrow buttons step it, the drag guard compares
     * against it, and device broadcasts and onResume overwrite it.
     */
    private int tempo                        = 0;
    private ImageButton patternUpButton = null;
    private ImageButton patternDownButton = null;
    private TextView patternValue = null;
    /**
     * Index into SettingLists.patternNames. It starts at 0, so the first name shows and the left
     * arrow stays gray until the user or the device moves it. soundIndex, beatIndex and
     * lightingPatternIndex follow the same scheme with their own lists.
     */
    private int patternIndex = 0;
    private ImageButton soundUpButton = null;
    private ImageButton soundDownButton = null;
    private TextView soundValue = null;
    private int soundIndex = 0;
    private ImageButton beatUpButton = null;
    private ImageButton beatDownButton = null;
    private TextView beatValue = null;
    private int beatIndex = 0;

    /**
     * Set when a drag starts and cleared by the first accepted move or by lifting the finger.
     * While it is set, a move is checked for a jump away from tempo.
     */
    private boolean tempoTracking = false;
    /**
     * Set after a rejected jump. Until the touch ends, every progress change is snapped back to
     * tempo, so a drag that began far from the current value cannot change it.
     */
    private boolean tempoSyncPending = false;

    private ImageButton lightingUpButton = null;
    private ImageButton lightingDownButton = null;
    private TextView  lightingPatternValue = null;
    private int lightingPatternIndex = 0;

    // region broadcast vars
    private DeviceReceiver receiver                 = null;
    /**
     * One filter per action, each registered separately with the same receiver in onResume.
     * onReceive tells them apart only by action string, so a string changed here must also change
     * in its case there.
     */
    private IntentFilter   connectFilter            = null;
    private IntentFilter   disconnectFilter         = null;
    private IntentFilter   firmwareFilter           = null;
    private IntentFilter   tempoFilter              = null;
    private IntentFilter   metronomePlayFilter      = null;
    private IntentFilter   beatFilter               = null;
    private IntentFilter   patternFilter            = null;
    private IntentFilter   soundFilter              = null;
    private IntentFilter   lightingFilter           = null;
    private IntentFilter   submodeFilter            = null;
    // endregion

    private void sendAllSettings(){
        // Nothing is sent without an active connection. Each request is a fixed template converted
        // to a primitive array, and they go out in the order tempo, beat, pattern, sound, lighting
        // pattern, then metronome state.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        byte[] tempoRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoRequest.toArray());
        byte[] beatRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.beatRequest.toArray());
        byte[] patternRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.patternRequest.toArray());
        byte[] soundRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.soundRequest.toArray());
        byte[] lightingPatternRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.lightingPatternRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, tempoRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, beatRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, patternRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, soundRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, lightingPatternRequest);
        byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.metronomeStateRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
    }

    private void sendTempo(Object object){
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        // Compared by reference, so only this activity's own bar triggers a send.
        if (object == bpmSeekBar){
            byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoChange.toArray());
            // tempo is split into two 7-bit data bytes
            int value = bpmSeekBar.getValue();
            // The value is split into a high part and a remainder below 128. For example, 130
            // gives high = 1 and low = 2 (1 × 128 + 2). Both parts stay under 128 while the value
            // is below 16384.
            int high = value / 128;
            int low = value - (high * 128);
            // The tenth and eleventh bytes of the tempo-change template carry the high and low
            // parts, in that order.
            sequence[9] = (byte)high;
            sequence[10] = (byte)low;
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxmetronome_settings);
        TextView toolBarTitle = findViewById(R.id.toolbar_title);
        toolBarTitle.setText(SettingsLabels.metronomeSettings);
        // The single-kit image is hidden and the multi-kit area shown. The left toolbar button is
        // INVISIBLE, so it still takes space, while the right one is disabled and GONE from the
        // layout.
        LinearLayout imageKit = findViewById(R.id.imageKit);
        imageKit.setVisibility(View.GONE);
        LinearLayout imageKits = findViewById(R.id.imageKits);
        imageKits.setVisibility(View.VISIBLE);
        ImageButton toolbarLeftButton = (ImageButton) findViewById(R.id.toolbar_left_button);
        toolbarLeftButton.setVisibility(View.INVISIBLE);
        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setImageResource(R.drawable.closexbutton);
        // Closing stores the slider's value, not the tempo field, into SessionState, so the next
        // onResume reads it back.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setTempo(bpmSeekBar.getValue());
                finish();
            }
        });
        Button toolbarRightButton = (Button) findViewById(R.id.toolbar_right_button);
        toolbarRightButton.setEnabled(false);
        toolbarRightButton.setVisibility(View.GONE);
        // Tempo is read before the bar is ranged so the bar starts at the session value.
        tempo = SessionState.getInstance().getTempo();
        bpmSeekBar = findViewById(R.id.dtx_seekbar_bpm);
        bpmSeekBar.setRangeEnabled(false);
        // Entries 0 and 2 of tempoRange serve as the lower and upper bounds, with the current
        // tempo passed between them.
        bpmSeekBar.setRange(MidiValueLists.tempoRange.get(0), tempo, MidiValueLists.tempoRange.get(2));
        bpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While a rejected jump is pending, every change is undone and nothing is sent or
                // shown.
                if (tempoSyncPending) {
                    bpmSeekBar.setProgressInternal(tempo);
                    return;
                }
                DTXSeekBar dtxSeekBar = ((DTXSeekBar)seekBar);
                // Clamped before the value is read, so the jump check, the label and tempo all use
                // the bounded value.
                dtxSeekBar.clampToRange();
                if (tempoTracking) {
                    // a touch that jumps more than this far from the current tempo is ignored
                    int diff = 20;
                    if (dtxSeekBar.getValue() > tempo + diff || dtxSeekBar.getValue() < tempo - diff) {
                        bpmSeekBar.setProgressInternal(tempo);
                        tempoSyncPending = true;
                        return;
                    } else
                        tempoTracking = false;
                }
                // The label and tempo follow every accepted value. Only changes reported with
                // fromUser true are sent from here, so values set in code are not sent by this
                // listener.
                bpmValue.setText(String.valueOf(dtxSeekBar.getValue()));
                tempo = dtxSeekBar.getValue();
                if (fromUser) sendTempo(DTXMetronomeSettingsActivity.this.bpmSeekBar);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tempoTracking = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger clears both flags, so the next drag starts with a fresh jump
                // check.
                tempoSyncPending = false;
                tempoTracking = false;
            }
        });
        tempoUpButton   = findViewById(R.id.tempoUpArrowBtn);
        tempoDownButton = findViewById(R.id.tempoUnArrowBtn);
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);
        tempoDownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The bounds check uses the tempo field. For a minimum of 30, a tempo of 31 steps
                // to 30 and the next press returns early. The bar is moved and the value is sent
                // directly, because a button press is not a user drag on the bar.
                if (MidiValueLists.tempoRange.get(0) >= tempo) return;
                tempo--;
                bpmSeekBar.setProgressInternal(tempo);
                sendTempo(DTXMetronomeSettingsActivity.this.bpmSeekBar);
            }
        });
        tempoUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Mirror of the down button, bounded by entry 2 of tempoRange.
                if (MidiValueLists.tempoRange.get(2) <= tempo) return;
                tempo++;
                bpmSeekBar.setProgressInternal(tempo);
                sendTempo(DTXMetronomeSettingsActivity.this.bpmSeekBar);
            }
        });
        bpmValue = findViewById(R.id.bpm_val);
        // The initial label shows the bar's value as set by setRange.
        bpmValue.setText(String.valueOf(bpmSeekBar.getValue()));
        patternValue  = findViewById(R.id.patternVal);
        patternUpButton   = findViewById(R.id.patternUpArrowBtn);
        patternDownButton = findViewById(R.id.patternUnArrowBtn);
        RepeatClickHelper.attach(patternDownButton);
        RepeatClickHelper.attach(patternUpButton);
        // The index starts at 0, so the left arrow starts gray.
        patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        patternValue.setText(String.valueOf(SettingLists.patternNames.get(patternIndex)));
        patternDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press at index 0 is ignored.
                if (patternIndex - 1 < 0) return;
                else patternIndex--;
                patternValue.setText(String.valueOf(SettingLists.patternNames.get(patternIndex)));
                // After a decrement the index is always below the list size, so the right arrow
                // gets its active image back. Reaching 0 grays the left arrow.
                if (patternIndex < SettingLists.patternNames.size())
                    patternUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                if (patternIndex <= 0)
                    patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                // The new index is written into the tenth byte of the pattern-change template and
                // sent at once.
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.patternChange.toArray());
                sequence[9] = (byte)patternIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        patternUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index + 2 > size holds only when the index is already the last one. With 4
                // names, index 3 gives 5 > 4 and returns, while index 2 gives 4 > 4, false, so it
                // moves to 3 and grays the right arrow.
                if ((patternIndex + 2) > SettingLists.patternNames.size()) return;
                else patternIndex++;
                patternValue.setText(String.valueOf(SettingLists.patternNames.get(patternIndex)));
                // Any index above 0 restores the active left arrow.
                if (patternIndex > 0)
                    patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                if ((patternIndex+1) == SettingLists.patternNames.size())
                    patternUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.patternChange.toArray());
                sequence[9] = (byte)patternIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        // Sound controls repeat the pattern controls exactly, with soundNames, soundIndex, their
        // own arrow pair and the sound-change template, still writing the index into the tenth
        // byte.
        soundValue  = findViewById(R.id.soundVal);
        soundUpButton   = findViewById(R.id.soundUpArrowBtn);
        soundDownButton = findViewById(R.id.soundUnArrowBtn);
        RepeatClickHelper.attach(soundDownButton);
        RepeatClickHelper.attach(soundUpButton);
        soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        soundValue.setText(String.valueOf(SettingLists.soundNames.get(soundIndex)));
        soundDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundIndex - 1 < 0) return;
                else soundIndex--;
                soundValue.setText(String.valueOf(SettingLists.soundNames.get(soundIndex)));
                if (soundIndex < SettingLists.soundNames.size())
                    soundUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                if (soundIndex <= 0)
                    soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.soundChange.toArray());
                sequence[9] = (byte)soundIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        soundUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((soundIndex + 2) > SettingLists.soundNames.size()) return;
                else soundIndex++;
                soundValue.setText(String.valueOf(SettingLists.soundNames.get(soundIndex)));
                if (soundIndex > 0)
                    soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                if ((soundIndex+1) == SettingLists.soundNames.size())
                    soundUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.soundChange.toArray());
                sequence[9] = (byte)soundIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        // Same stepping and arrow images as pattern, over beatNames and the beat-change template.
        beatValue  = findViewById(R.id.beat_val);
        beatUpButton   = findViewById(R.id.beatUpArrowBtn);
        beatDownButton = findViewById(R.id.beatUnArrowBtn);
        RepeatClickHelper.attach(beatDownButton);
        RepeatClickHelper.attach(beatUpButton);
        beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        beatValue.setText(String.valueOf(SettingLists.beatNames.get(beatIndex)));
        beatDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beatIndex - 1 < 0) return;
                else beatIndex--;
                beatValue.setText(String.valueOf(SettingLists.beatNames.get(beatIndex)));
                if (beatIndex < SettingLists.beatNames.size())
                    beatUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                if (beatIndex <= 0)
                    beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.beatChange.toArray());
                sequence[9] = (byte)beatIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        beatUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((beatIndex + 2) > SettingLists.beatNames.size()) return;
                else beatIndex++;
                beatValue.setText(String.valueOf(SettingLists.beatNames.get(beatIndex)));
                if (beatIndex > 0)
                    beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                if ((beatIndex+1) == SettingLists.beatNames.size())
                    beatUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.beatChange.toArray());
                sequence[9] = (byte)beatIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        // Same stepping again for lighting patterns, bounded by lightingPatternNames.
        lightingPatternValue = findViewById(R.id.lightingPatternVal);
        lightingUpButton     = findViewById(R.id.lightingPatternUpArrowBtn);
        lightingDownButton   = findViewById(R.id.lightingPatternUnArrowBtn);
        RepeatClickHelper.attach(lightingDownButton);
        RepeatClickHelper.attach(lightingUpButton);
        lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        lightingPatternValue.setText(String.valueOf(SettingLists.lightingPatternNames.get(lightingPatternIndex)));
        lightingDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightingPatternIndex - 1 < 0) return;
                else lightingPatternIndex--;
                lightingPatternValue.setText(String.valueOf(SettingLists.lightingPatternNames.get(lightingPatternIndex)));
                if (lightingPatternIndex < SettingLists.lightingPatternNames.size())
                    lightingUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                if (lightingPatternIndex <= 0)
                    lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.lightingPatternChange.toArray());
                sequence[9] = (byte)lightingPatternIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        lightingUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((lightingPatternIndex + 2) > SettingLists.lightingPatternNames.size()) return;
                else lightingPatternIndex++;
                lightingPatternValue.setText(String.valueOf(SettingLists.lightingPatternNames.get(lightingPatternIndex)));
                if (lightingPatternIndex > 0)
                    lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                if ((lightingPatternIndex+1) == SettingLists.lightingPatternNames.size())
                    lightingUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                byte[] sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.lightingPatternChange.toArray());
                sequence[9] = (byte)lightingPatternIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
            }
        });
        // The receiver and filters are only built here. Registration waits for onResume, so
        // broadcasts are handled only while the screen is resumed. Each action string must match
        // its sender's string character for character.
        receiver                = new DeviceReceiver();
        connectFilter           = new IntentFilter("ConnectDTX402");
        disconnectFilter        = new IntentFilter("DisconnectDTX402");
        firmwareFilter          = new IntentFilter("DeviceFirmwareVerisionOld");
        tempoFilter             = new IntentFilter("TempoChangeOndevice");
        metronomePlayFilter     = new IntentFilter("MetronomePlaySwitchChangeOnDevice");
        beatFilter              = new IntentFilter("BeatChangeOnDevice");
        patternFilter           = new IntentFilter("PatternChangeOnDevice");
        soundFilter             = new IntentFilter("SoundChangeOnDevice");
        lightingFilter          = new IntentFilter("LightingPatternChangeOnDevice");
        submodeFilter           = new IntentFilter("SUBMODEDevice");
    }

    @Override public void onPause() {
        // Pairs with the registrations in onResume. Android throws if a receiver that is not
        // registered is unregistered, so the two calls must stay balanced.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Tempo is reloaded from SessionState on each resume, so a value saved by the close button
        // or a tempo broadcast replaces the field. Only the label is updated here; the bar is not
        // moved.
        bpmValue.setText(String.valueOf(SessionState.getInstance().getTempo()));
        tempo = SessionState.getInstance().getTempo();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Registering the same
        // receiver once per filter lets one onReceive handle every action.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, metronomePlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, beatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, patternFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, soundFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, lightingFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The requests go out after every filter is registered, so a broadcast arriving in
        // response can already be handled.
        sendAllSettings();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // region broadcast classes
    public class DeviceReceiver extends BroadcastReceiver {
        /**
         * The action is first mapped to a case number, then acted on. An action with no case, such
         * as the metronome play switch action registered above, keeps -1 and matches nothing in
         * the second switch.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // A null action is dropped here because a string switch throws on null.
            if (intentAction == null) return;
            int selectedCase = -1;
            switch (intentAction){
                case "ConnectDTX402":                   selectedCase = 0; break;
                case "DisconnectDTX402":                selectedCase = 1; break;
                case "DeviceFirmwareVerisionOld":       selectedCase = 2; break;
                case "TempoChangeOndevice":             selectedCase = 3; break;
                case "BeatChangeOnDevice":              selectedCase = 4; break;
                case "PatternChangeOnDevice":           selectedCase = 5; break;
                case "SoundChangeOnDevice":             selectedCase = 6; break;
                case "LightingPatternChangeOnDevice":   selectedCase = 7; break;
                case "SUBMODEDevice":                   selectedCase = 8; break;
            }
            switch (selectedCase)
            {
                // A connect broadcast re-requests every setting, but only when SessionState
                // reports ready. Disconnect does nothing on this screen.
                case  0: if (SessionState.getInstance().isReady()) sendAllSettings(); break;
                case  1: break;
                case  2: {
                    // The dialog is shown only while SessionState says the guide has not been
                    // shown, under the tag force_update_guide in the fragment manager.
                    if (!SessionState.getInstance().isUpdateGuideShown()) {
                        FragmentManager manager = getSupportFragmentManager();
                        new UpdateGuideDialog().show(manager, "force_update_guide");
                    }
                } break;
                case  3: {
                    // A missing extra reads as 0. SessionState, the tempo field, the label and the
                    // bar are all updated, so the drag guard and the next resume use the device's
                    // tempo.
                    int value = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    SessionState.getInstance().setTempo(value);
                    tempo = value;
                    bpmValue.setText(String.valueOf(value));
                    bpmSeekBar.setProgressInternal(value);
                } break;
                case  4: {
                    int value = intent.getIntExtra("BeatCurrentOnDevice", 0);
                    // An index outside the list is ignored, so get() below cannot throw.
                    if (value < 0 || value >= SettingLists.beatNames.size()) break;
                    beatIndex = value;
                    beatValue.setText(String.valueOf(SettingLists.beatNames.get(beatIndex)));
                    // Arrows are set from the index: at 0 the left is gray and the right active.
                    // At the last index the left is active and the right gray, and the break
                    // leaves the switch early so the right arrow is not re-enabled. Otherwise both
                    // are active. With 5 beats, index 4 takes the early break and index 2 ends
                    // with both arrows active.
                    if (beatIndex <= 0){
                        beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        if ((beatIndex+1) == SettingLists.beatNames.size()) {
                            beatUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                            beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            break;
                        }
                        beatDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    beatUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                } break;
                case  5: {
                    int value = intent.getIntExtra("PatternCurrentOnDevice", 0);
                    // Same validation and arrow logic as the beat case, applied to patternNames
                    // and the pattern arrows.
                    if (value < 0 || value >= SettingLists.patternNames.size()) break;
                    patternIndex = value;
                    patternValue.setText(String.valueOf(SettingLists.patternNames.get(patternIndex)));
                    if (patternIndex <= 0){
                        patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        if ((patternIndex+1) == SettingLists.patternNames.size()) {
                            patternUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                            patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            break;
                        }
                        patternDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    patternUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                } break;
                case  6: {
                    int value = intent.getIntExtra("SoundCurrentOnDevice", 0);
                    // Same validation and arrow logic, applied to soundNames and the sound arrows.
                    if (value < 0 || value >= SettingLists.soundNames.size()) break;
                    soundIndex = value;
                    soundValue.setText(String.valueOf(SettingLists.soundNames.get(soundIndex)));
                    if (soundIndex <= 0){
                        soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        if ((soundIndex+1) == SettingLists.soundNames.size()) {
                            soundUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                            soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            break;
                        }
                        soundDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    soundUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                } break;
                case  7: {
                    int value = intent.getIntExtra("LightingPatternCurrentOnDevice", 0);
                    // Same validation and arrow logic, applied to lightingPatternNames and the
                    // lighting arrows.
                    if (value < 0 || value >= SettingLists.lightingPatternNames.size()) break;
                    lightingPatternIndex = value;
                    lightingPatternValue.setText(String.valueOf(SettingLists.lightingPatternNames.get(lightingPatternIndex)));
                    if (lightingPatternIndex <= 0){
                        lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        if ((lightingPatternIndex+1) == SettingLists.lightingPatternNames.size()) {
                            lightingUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                            lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            break;
                        }
                        lightingDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    lightingUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                } break;
                case  8: {
                    byte[] bytes = intent.getByteArrayExtra("SUBMODEDevice");
                    // At least ten bytes are required so bytes[9] can be read. A missing extra or
                    // a shorter array is ignored.
                    if (bytes == null || bytes.length < 10) break;
                    // A nonzero tenth byte closes the screen as the close button does, saving the
                    // slider's value first and then playing the close animation.
                    if (bytes[9] != 0){
                        SessionState.getInstance().setTempo(bpmSeekBar.getValue());
                        DTXMetronomeSettingsActivity.this.finish();
                        DTXMetronomeSettingsActivity.this.overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                    }
                } break;
            }
        }
    }
    // endregion
}
