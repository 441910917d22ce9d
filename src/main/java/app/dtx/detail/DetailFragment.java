/*
 * Builds a screen for editing five sound parameters (tuning or cymbal/hi-hat size, volume,
 * panning, sustain or mute, and reverb send) for the level index held in SessionState, and lets
 * the user step that level with arrow buttons. Seek-bar drags and step buttons turn into byte
 * messages sent through the DTXHandleMidiPortMidi singleton, with index 7 set to the current level
 * and index 9 to the value. Broadcasts handled by DeviceReceiver move the bars and labels to
 * values reported from the device side, while a connect or level-select broadcast sends all five
 * sync messages instead. onCreateView must run first because it creates the views, listeners,
 * receiver and filters; onResume registers the receiver and syncs, and onPause unregisters it. All
 * five bar listeners share isTracking, suppressProgress and pendingSend, which reject large jumps
 * at the start of a touch and flag button-driven changes for sending.
 */
package app.dtx.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.data.catalog.CommonLabels;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Keeps one bar, value label, pair of step buttons and last accepted int per parameter. Each int
 * field mirrors its bar's position and is the base both for the step buttons' bounds checks and
 * for the jump window that the listeners test at the start of a touch.
 */
public class DetailFragment extends Fragment {

    /**
     * Looked up in the hosting activity's toolbar, not in this fragment's layout, so the text it
     * sets outlives this fragment's view.
     */
    private TextView titleView = null;

    private DTXSeekBar cymbalSizeBar = null;
    private TextView cymbalSizeValue = null;
    private ImageButton cymbalUpButton = null;
    private ImageButton cymbalDownButton = null;
    /**
     * Last value the cymbal bar accepted. It is seeded from index 1 of tuningRange, and the step
     * buttons keep it within index 0 (lower) and index 2 (upper) of that list; the volume,
     * panning, sustain and reverb-send ints follow the same pattern with their own range lists.
     */
    private int cymbalSize = 0;

    private DTXSeekBar padVolumeBar = null;
    private TextView padVolumeValue = null;
    private ImageButton padVolumeUpButton = null;
    private ImageButton padVolumeDownButton = null;
    private int padVolume = 0;

    private DTXSeekBar padPanningBar = null;
    private TextView padPanningValue = null;
    private ImageButton padPanningUpButton = null;
    private ImageButton padPanningDownButton = null;
    private int padPanning = 0;

    private DTXSeekBar sustainBar = null;
    private TextView sustainValue = null;
    private ImageButton sustainUpButton = null;
    private ImageButton sustainDownButton = null;
    private int sustain = 0;

    private DTXSeekBar revSendBar = null;
    private TextView revSendValue = null;
    private ImageButton revSendUpButton = null;
    private ImageButton revSendDownButton = null;
    private int revSend = 0;

    /* キット */
    private TextView kitNameView = null;
    private ImageButton kitPrevButton = null;
    private ImageButton kitNextButton = null;
    /**
     * Index into settingBarTitles that tracks SessionState's level; the arrow handlers keep it
     * between 0 and size - 1 and write every change back to SessionState.
     */
    private int kitIndex = 0;
    
    private TextView cymbalSizeTitle = null;
    private TextView sustainTitle = null;
    /**
     * One flag shared by all five bars: set when any touch starts, cleared once a progress change
     * within the jump window is accepted, and cleared again when the touch ends.
     */
    private boolean isTracking = false;
    /**
     * Once the first change of a touch is rejected as too far from the stored value, this makes
     * every later progress change on any bar snap back to that bar's stored value until
     * onStopTrackingTouch clears it.
     */
    private boolean suppressProgress = false;
    /**
     * Set by the cymbal and sustain step buttons just before they move their bar, so that the
     * bar's listener sends the new value even though fromUser is false; the listener clears it
     * after sending.
     */
    private boolean pendingSend = false;

    /*
     * メッセージ受信設定
     */	
    private DeviceReceiver deviceReceiver = null;
    /**
     * Each filter matches one action string; all are built at the end of onCreateView and
     * registered against deviceReceiver in onResume.
     */
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter selectPadFilter = null;
    private IntentFilter velocityCurveFilter = null;
    private IntentFilter padVolumeFilter = null;
    private IntentFilter padPanningFilter = null;
    private IntentFilter tuningFilter = null;
    private IntentFilter revSendFilter = null;
    private IntentFilter sustainFilter = null;
	private IntentFilter presetKitFilter = null;

	/**
	 * Written by the cymbal-bar listener with the SessionState level at each accepted change.
	 */
	private int lastMidiValue = 0;
    
    /**
     * Turns broadcast actions into view updates. Value actions move a bar with setProgressInternal
     * and return without calling sendSeekBarValue; only a connect while the session is ready, or a
     * level select, falls through to sendAllSettings.
     */
    public class DeviceReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action != null) {
				// The first switch maps the action string to a small code, and the second switch
				// acts on that code. Actions without a case, such as the disconnect, preset-kit
				// and velocity-curve actions, either keep -1 or get a code with no case of their
				// own, and both end at the default return.
				int index = -1;
				int currentValue = -1;
				switch(action) {
					case "ConnectDTX402":
						index = 0;
						break;
					case "DisconnectDTX402":
						index = 1;
						break;
					case "SelectPadChangeOnDevice":
						index = 2;
						break;
					case "PadVolumeChangeOnDevice":
						index = 3;
						break;
					case "PadpanningChangeOnDevice":
						index = 4;
						break;
					case "TuningChangeOnDevice":
						index = 5;
						break;
					case "RevSendDevice":
						index = 6;
						break;
					case "SustainDevice":
						index = 7;
						break;
					case "PresetKitChangeOnDevice":
						index = 8;
						break;					
					default:
						break;
				}

				switch (index) {
					// A connect only leads to a full sync when SessionState reports ready;
					// otherwise the broadcast is dropped.
					case 0:
						if (false == SessionState.getInstance().isReady())
							return;
						break;
					case 2:
						// The new level is read from SessionState, not from the intent; -1 skips
						// the view update but still reaches sendAllSettings below.
						currentValue = SessionState.getInstance().getLevel();
						if (currentValue != -1) {
							kitNameView.setText( AppDataLists.SettingLists.settingBarTitles.get(currentValue).toCharArray(), 0, AppDataLists.SettingLists.settingBarTitles.get(currentValue).length());

							// The right arrow turns gray on the last title; with 10 titles a level
							// of 9 gives 9 + 1 == 10. Any other level re-enables the arrow and
							// restores its normal image.
							if ((currentValue + 1) == AppDataLists.SettingLists.settingBarTitles.size())
								kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
							else {
								kitNextButton.setEnabled(true);
								kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton);
							}

							// The left arrow is normal for any level above 0 and gray at level 0.
							kitPrevButton.setImageResource((currentValue > 0 ? R.drawable.dtx_arrowleftbutton : R.drawable.dtx_arrowleftbutton_gray));
							updateSizeTitle();
							updateSustainTitle();
							// Updating kitIndex keeps the on-screen arrow handlers stepping from
							// the level the broadcast selected, not from the previous one.
							kitIndex = currentValue;
						}
						break;
					case 3:
						// Volume is shown as the raw number; a missing extra reads as 0.
						currentValue = intent.getIntExtra("PadVolumeCurrentOnDevice", 0);
						padVolumeValue.setText(String.valueOf(currentValue));
						padVolumeBar.setProgressInternal(currentValue);
						return;
					case 4:
						// Panning goes through updatePanLabel so the label shows an offset from
						// centre rather than the raw value.
						currentValue = intent.getIntExtra("PadPanningCurrentOnDevice", 0);
						updatePanLabel(currentValue);
						padPanningBar.setProgressInternal(currentValue);
						return;
					case 5:
						// Only the bar moves for tuning; the numeric label is left for the bar's
						// listener to update.
						currentValue = intent.getIntExtra("TuningCurrentOnDevice", 0);
						cymbalSizeBar.setProgressInternal(currentValue);
						return;
					case 6:
						currentValue = intent.getIntExtra("RevSendDevice", 0);
						revSendValue.setText(String.valueOf(currentValue));
						revSendBar.setProgressInternal(currentValue);
						return;
					case 7:
						// The reported sustain value is negated for levels 4, 5, 6 and 8, the same
						// level set whose outgoing values sendSeekBarValue mirrors around 64; a
						// reported 10 on level 5 puts the bar at -10.
						currentValue = intent.getIntExtra("SustainDevice", 0);

						int setLevel = SessionState.getInstance().getLevel();

						if ((4 == setLevel) || (5 == setLevel) || (6 == setLevel) || (8 == setLevel))
							currentValue *= -1;

						sustainBar.setProgressInternal(currentValue);
						return;
					default:
						return;
				}

	        	// Reached only from code 0 while the session is ready and from code 2; every value
	        	// case returns earlier.
	        	sendAllSettings();
			}
		} // end onReceive
    } // end DeviceReceiver

    /**
     * Sends the tuning, volume, panning, reverb-send and sustain sync messages, in that order,
     * each with index 7 set to the current SessionState level. Nothing is sent when no active
     * connection exists.
     */
    private void sendAllSettings() {
		if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
			return;

        // Each template list is converted to a fresh byte array before index 7 is overwritten, so
        // the same template can be reused on each call.
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tuningSyncMessage.toArray());
        data[7] = (byte)SessionState.getInstance().getLevel();
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);

        byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.volumeSyncMessage.toArray());
        data2[7] = (byte)SessionState.getInstance().getLevel();
        DTXHandleMidiPortMidi.getInstance().sendData(0, data2);

        byte[] data3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.panningSyncMessage.toArray());
        data3[7] = (byte)SessionState.getInstance().getLevel();
        DTXHandleMidiPortMidi.getInstance().sendData(0, data3);

        byte[] data4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendSyncMessage.toArray());
        data4[7] = (byte)SessionState.getInstance().getLevel();
        DTXHandleMidiPortMidi.getInstance().sendData(0, data4);

        byte[] data5 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.sustainSyncMessage.toArray());
        data5[7] = (byte)SessionState.getInstance().getLevel();
        DTXHandleMidiPortMidi.getInstance().sendData(0, data5);
    }

    /**
     * Picks the message template by comparing the argument's identity against the five bar fields,
     * then writes the level at index 7 and the bar's value at index 9. An argument that matches no
     * bar sends nothing, and nothing is sent without an active connection.
     */
    private void sendSeekBarValue(final Object seekBar) {
		if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
			return;

		byte[] data = null;
		if (seekBar == cymbalSizeBar)
		{
			data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tuningSetMessage.toArray());
			int setLevel = SessionState.getInstance().getLevel();
            data[7] = (byte)setLevel;
            int setSize = cymbalSizeBar.getValue();
			// For levels 4, 5, 6 and 8 the value is mirrored around 64 (128 - v - 64 = 64 - v);
			// for any other level it is offset by 64. A bar value of 10 sends 54 on level 4 and 74
			// on level 2, and a value of 0 sends 64 in both cases.
			if ((4 == setLevel) || (5 == setLevel) || (6 == setLevel) || (8 == setLevel))
				setSize = 128 - setSize - 64;
			else
				setSize += 64;
			// The int is narrowed to a byte here, so only its low 8 bits reach the message.
			data[9] = (byte)setSize;
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
		}
		else if(seekBar == padVolumeBar)
		{
			data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.volumeSetMessage.toArray());
            data[7] = (byte)SessionState.getInstance().getLevel();
            // Volume, panning and reverb send are sent as the bar value with no offset.
            data[9] = (byte)padVolumeBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
		}
		else if(seekBar == padPanningBar)
		{
			data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.panningSetMessage.toArray());
            data[7] = (byte)SessionState.getInstance().getLevel();
            data[9] = (byte)padPanningBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
		}
		else if(seekBar == revSendBar)
		{
			data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendSetMessage.toArray());
            data[7] = (byte)SessionState.getInstance().getLevel();
            data[9] = (byte)revSendBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
		}
		else if(seekBar == sustainBar)
		{
			data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.sustainSetMessage.toArray());
			int setLevel = SessionState.getInstance().getLevel();
            data[7] = (byte)setLevel;
            int setSize = sustainBar.getValue();
			// Sustain uses the same level set and the same mapping around 64 as the cymbal bar
			// above.
			if ((4 == setLevel) || (5 == setLevel) || (6 == setLevel) || (8 == setLevel))
				setSize = 128 - setSize - 64;
			else
				setSize += 64;
			data[9] = (byte)setSize;
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
		}
    }

    @Override
    public void onPause() {
        // unregisterReceiver removes deviceReceiver for all ten filters at once, balancing the ten
        // registrations made in onResume.
        getActivity().unregisterReceiver(deviceReceiver);   
        super.onPause();
    }

    /**
     * Subtracts 64 from the bar value so that 64 is centre. A value of 64 gives "C", 70 gives
     * offset 6 and "R6", and 40 gives offset -24, which the format prints as "L-24".
     */
    void updatePanLabel(int seekBarValue)
    {
        int panningValue =  seekBarValue - 64;

        String str = null;

        if (panningValue < 0)
            str = String.format("L%d",panningValue);
        else if (panningValue > 0)
            str = String.format("R%d",panningValue);
        else 
            str = "C";

        padPanningValue.setText(str);
    }

    /**
     * Levels 4, 5, 6 and 8 show the Sustain label; every other level, including -1, shows Mute.
     */
    public void updateSustainTitle() {
		int setLevel = SessionState.getInstance().getLevel();
		if ((4 == setLevel) || (5 == setLevel) || (6 == setLevel) || (8 == setLevel))
		{
        	sustainTitle.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Detail_Sustain));
		}
        else
        {
        	sustainTitle.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Detail_Mute));
        }
    }

    /**
     * Levels below 4, and level 7, show Tuning; levels 4, 5 and 8 show Cymbal Size; level 6 shows
     * Hi Hat Size. Levels above 8 match no case and keep whatever text was set before.
     */
    public void updateSizeTitle() {
		int setLevel = SessionState.getInstance().getLevel();
        if ((setLevel < 4) || (7 == setLevel)) 
		{
        	cymbalSizeTitle.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Detail_Tuning));
		}
		else 
		{
			switch(setLevel)
			{
			case 4:
			case 5:
			case 8:
				cymbalSizeTitle.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Detail_Cymbal_Size));
				break;

			case 6:
				cymbalSizeTitle.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Detail_Hi_Hat_Size));
				break;

			default:
				break;
			}
		}	
    }

    /**
     * Resets the bars, refreshes both titles for the current level, registers the receiver, syncs
     * if the session is ready, and finally restores the toolbar title. This depends on
     * onCreateView having already created the bars, the receiver and the filters.
     */
    @Override
    public void onResume() {
        super.onResume();

        cymbalSizeBar.reset();
        padVolumeBar.reset();
        padPanningBar.reset();
        sustainBar.reset();
        revSendBar.reset();

        updateSizeTitle();
        updateSustainTitle();

		//メッセージ受信設定
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// The same receiver is registered once per filter; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps from being delivered to it.
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,selectPadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,velocityCurveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,padVolumeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,padPanningFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,tuningFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,revSendFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,sustainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), deviceReceiver,presetKitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The full sync is sent only when SessionState reports ready; sendAllSettings also returns
		// on its own when there is no active connection.
		if (true == SessionState.getInstance().isReady()) {
        	sendAllSettings();
		}
		// ToolBar
		titleView.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Detail));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Inflates the layout, wires the toolbar, sets up the five parameter rows and the level
     * arrows, and ends by creating the receiver and its filters that onResume registers.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle bundle) {
    	/* FragmentをViewへ設定 */
        View view = inflator.inflate(R.layout.fragment_dtx_detail, parent, false);

        // These two labels are rewritten by updateSizeTitle and updateSustainTitle whenever the
        // level changes.
        cymbalSizeTitle = (TextView) view.findViewById(R.id.cymbalsize_title);
        sustainTitle = (TextView) view.findViewById(R.id.sustin_title);

        //////////////////////////////////
        //          Title 変更          //
        //////////////////////////////////
		titleView = (TextView) getActivity().findViewById(R.id.toolbar_title);

        //////////////////////////////////
        //          Left Button         //
        //////////////////////////////////
        ImageButton prevButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
        // The toolbar's left button closes the whole hosting activity and plays the close
        // animation, not just this fragment.
        prevButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
				}
			}
		);

        //////////////////////////////////
        //          Right Button        //
        //////////////////////////////////
		Button nextButton = (Button) getActivity().findViewById(R.id.toolbar_right_button);
		// The toolbar's right button is made visible and enabled here because the hosting
		// activity's toolbar is shared with other screens.
		nextButton.setEnabled(true);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setText(CommonLabels.commonLabel);

		ImageButton nextImageButton = (ImageButton) getActivity().findViewById(R.id.toolbar_rightarrow_button);
		nextImageButton.setImageResource(R.drawable.dtx_forwardbutton);

		// The text button and the arrow image beside it run the same steps: set the toolbar title,
		// swap R.id.container to a new KitCommonFragment with the open animation, and push the
		// swap on the back stack so Back returns here.
		nextButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleView.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Common));
						FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
						KitCommonFragment fragment = new KitCommonFragment();
						fragmentTransaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit);
						fragmentTransaction.replace(R.id.container, fragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			);

		nextImageButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleView.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Common));
						FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
						KitCommonFragment fragment = new KitCommonFragment();
						fragmentTransaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit);
						fragmentTransaction.replace(R.id.container, fragment);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					}
				}
			);

        // The three tuningRange entries are passed to setRange; the step buttons below use entry 0
        // as the lower bound and entry 2 as the upper bound, and entry 1 seeds cymbalSize.
        cymbalSizeBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_cymbalsize);
        cymbalSizeBar.setRangeEnabled(false);
        cymbalSizeBar.setRange(AppDataLists.MidiValueLists.tuningRange.get(0),
	    								  AppDataLists.MidiValueLists.tuningRange.get(1),
	    								  AppDataLists.MidiValueLists.tuningRange.get(2));
        cymbalSizeValue = (TextView) view.findViewById(R.id.cymbalsize_val);
        cymbalSizeValue.setText(String.valueOf(cymbalSizeBar.getValue()));
        cymbalSize = AppDataLists.MidiValueLists.tuningRange.get(1);
        // Handles a progress change in this order: snap back while suppressed, clamp to range,
        // apply the touch-start jump window, then update the label and cymbalSize and send if the
        // change came from the user or from a step button.
        cymbalSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(suppressProgress) {
                    cymbalSizeBar.setProgressInternal(cymbalSize);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                dtxSeekBar.clampToRange();

                if (isTracking) {
                    // The first change of a touch must land within 15 of cymbalSize. With
                    // cymbalSize 0, a first touch at 30 is snapped back to 0 and sets
                    // suppressProgress, so the rest of that drag is ignored; a first touch at 12
                    // is accepted and clears isTracking, so the drag then moves freely.
                    if(dtxSeekBar.getValue() > (cymbalSize + 15) ||
                       dtxSeekBar.getValue() < (cymbalSize - 15)) {
                        cymbalSizeBar.setProgressInternal(cymbalSize);
                        suppressProgress = true;
                        return;
                    }
                    isTracking = false;
                }
				int value = dtxSeekBar.getValue();
				lastMidiValue = SessionState.getInstance().getLevel();

				cymbalSizeValue.setText(String.valueOf(value));
				cymbalSize = dtxSeekBar.getValue();
            	// pendingSend lets a step-button change be sent even though fromUser is false; it
            	// is cleared only after a send.
            	if ((fromUser) || (pendingSend)) {
				    sendSeekBarValue(cymbalSizeBar);
            		pendingSend = false;
            	}
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
                suppressProgress = false;
                isTracking = false;
            }
        });

        cymbalUpButton = (ImageButton) view.findViewById(R.id.cymUpArrow);
        cymbalDownButton = (ImageButton) view.findViewById(R.id.cymUnArrow);
	    RepeatClickHelper.attach(cymbalDownButton);
	    RepeatClickHelper.attach(cymbalUpButton);
        cymbalDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// A press at or below the range's lower bound does nothing, so cymbalSize
                    	// never goes below entry 0 of tuningRange.
                    	if (AppDataLists.MidiValueLists.tuningRange.get(0) >= cymbalSize) {
							return;
                    	}
						cymbalSize--;
						// The flag is set before the bar moves so that the listener sees it when
						// handling this change.
						pendingSend = true; 
                    	cymbalSizeBar.setProgressInternal(cymbalSize);
                    }
                }
            );
	    RepeatClickHelper.attach(cymbalDownButton);
			
        cymbalUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.tuningRange.get(2) <= cymbalSize) {
							return;
                    	}
						cymbalSize++;
						pendingSend = true;					 
                    	cymbalSizeBar.setProgressInternal(cymbalSize);
                    }
                }
            );

        padVolumeBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_padvolume);
        padVolumeBar.setRange(AppDataLists.MidiValueLists.padVolumeRange.get(0),
	    								  AppDataLists.MidiValueLists.padVolumeRange.get(1),
	    								  AppDataLists.MidiValueLists.padVolumeRange.get(2));
        padVolumeValue = (TextView) view.findViewById(R.id.padvolume_val);
        padVolumeValue.setText(String.valueOf(padVolumeBar.getValue()));
        padVolume = AppDataLists.MidiValueLists.padVolumeRange.get(1);
        // Same flow as the cymbal listener with a window of 15, but only user changes are sent;
        // the volume step buttons send their own message instead of using pendingSend.
        padVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(suppressProgress) {
						padVolumeBar.setProgressInternal(padVolume);
						return;
					}

					DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
					dtxSeekBar.clampToRange();
	
					if(isTracking) {
						if(dtxSeekBar.getValue() > (padVolume + 15) ||
						   dtxSeekBar.getValue() < (padVolume - 15)) {
							padVolumeBar.setProgressInternal(padVolume);
							suppressProgress = true;
							return;
						}
						isTracking = false;
					}

					padVolumeValue.setText(String.valueOf(dtxSeekBar.getValue()));
                    padVolume = dtxSeekBar.getValue();
					if(fromUser) {
					    sendSeekBarValue(padVolumeBar);
					}
	            }
	
	            @Override
	            public void onStartTrackingTouch(SeekBar p1) {
	                isTracking = true;
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar p1) {
	                suppressProgress = false;
	                isTracking = false;
	            }
            });

        padVolumeUpButton = (ImageButton) view.findViewById(R.id.volUpArrow);
        padVolumeDownButton = (ImageButton) view.findViewById(R.id.volUnArrow);
	    RepeatClickHelper.attach(padVolumeUpButton);
	    RepeatClickHelper.attach(padVolumeDownButton);
        padVolumeDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.padVolumeRange.get(0) >= padVolume) {
							return;
                    	}
						padVolume--;
						
                    	padVolumeBar.setProgressInternal(padVolume);
					    // The step buttons build and send the volume message themselves, placing
					    // the level at index 7 and padVolume at index 9.
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.volumeSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)padVolume;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );
			
        padVolumeUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.padVolumeRange.get(2) <= padVolume) {
							return;
                    	}
						padVolume++;
						
                    	padVolumeBar.setProgressInternal(padVolume);
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.volumeSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)padVolume;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );

        padPanningBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_padpanning);
        padPanningBar.setRangeEnabled(true);
        padPanningBar.setRange(AppDataLists.MidiValueLists.padPanningRange.get(0),
	    								  AppDataLists.MidiValueLists.padPanningRange.get(1),
	    								  AppDataLists.MidiValueLists.padPanningRange.get(2));

        padPanningValue = (TextView) view.findViewById(R.id.padpanning_val);
        updatePanLabel(padPanningBar.getValue());
        padPanning = AppDataLists.MidiValueLists.padPanningRange.get(1);
        padPanningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(suppressProgress) {
						padPanningBar.setProgressInternal(padPanning);
						return;
					}

					DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
					dtxSeekBar.clampToRange();
	
				    if(isTracking) {
				        if(dtxSeekBar.getValue() > (padPanning + 15) ||
				           dtxSeekBar.getValue() < (padPanning - 15)) {
				            padPanningBar.setProgressInternal(padPanning);
							suppressProgress = true;
							return;
				        }
						isTracking = false;
				    }

					// This listener shows the raw number; the one registered below uses
					// updatePanLabel instead.
					padPanningValue.setText(String.valueOf(dtxSeekBar.getValue()));
                    padPanning = dtxSeekBar.getValue();
					if(fromUser) {
					    sendSeekBarValue(padPanningBar);
					}
	            }
	
	            @Override
	            public void onStartTrackingTouch(SeekBar p1) {
	                isTracking = true;
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar p1) {
	                suppressProgress = false;
	                isTracking = false;
	            }
            });

        // A second listener registered on the panning bar. It uses a jump window of 10, snaps back
        // without setting suppressProgress, and shows the centre-based label from updatePanLabel.
        padPanningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(!suppressProgress) {
                        DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                        dtxSeekBar.clampToRange();

                        if (isTracking) {
                            // With padPanning at 64, a first touch at 80 is more than 10 away and
                            // is pulled back to 64, while a first touch at 70 is accepted.
                            if (dtxSeekBar.getValue() > (padPanning + 10) ||
                                dtxSeekBar.getValue() < (padPanning - 10)) {
                                padPanningBar.setProgressInternal(padPanning);
                                return;
                            }
                            isTracking = false;
                        }
                        updatePanLabel(padPanningBar.getValue());

                        padPanning = dtxSeekBar.getValue();
                        if (fromUser) {
                            sendSeekBarValue(padPanningBar);
                        }
                    } else {
                        padPanningBar.setProgressInternal(padPanning);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar p1) {
                    isTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar p1) {
                    suppressProgress = false;
                    isTracking = false;
                }
            });

        padPanningUpButton = (ImageButton) view.findViewById(R.id.panningUpArrow);
        padPanningDownButton = (ImageButton) view.findViewById(R.id.panningUnArrow);
	    RepeatClickHelper.attach(padPanningUpButton);
	    RepeatClickHelper.attach(padPanningDownButton);
        padPanningDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.padPanningRange.get(0) >= padPanning) {
							return;
                    	}
						padPanning--;
						
                    	padPanningBar.setProgressInternal(padPanning);
					    // Like the volume buttons, the panning step buttons send the panning
					    // message directly with padPanning at index 9 and no offset.
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.panningSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)padPanning;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );
			
        padPanningUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.padPanningRange.get(2) <= padPanning) {
							return;
                    	}
						padPanning++;
						
                    	padPanningBar.setProgressInternal(padPanning);
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.panningSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)padPanning;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );
		
        sustainBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_sustain);
        sustainBar.setRangeEnabled(true);
        sustainBar.setRange(AppDataLists.MidiValueLists.sustainRange.get(0),
	    								  AppDataLists.MidiValueLists.sustainRange.get(1),
	    								  AppDataLists.MidiValueLists.sustainRange.get(2));
        sustainValue = (TextView) view.findViewById(R.id.sustain_val);
        sustainValue.setText(String.valueOf(sustainBar.getValue()));
        sustain = AppDataLists.MidiValueLists.sustainRange.get(1);
        // Same flow as the cymbal listener, including the pendingSend check, but with a jump
        // window of only 5.
        sustainBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	if(suppressProgress) {
            		sustainBar.setProgressInternal(sustain);
            		return;
            	}

            	DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                dtxSeekBar.clampToRange();

                if (isTracking) {
                    // With sustain at 0, a first touch at 6 is rejected and snapped back, while a
                    // first touch at 5 is accepted.
                    if(dtxSeekBar.getValue() > (sustain + 5) ||
                       dtxSeekBar.getValue() < (sustain - 5)) {
                        sustainBar.setProgressInternal(sustain);
                        suppressProgress = true;
                        return;
                    }
                    isTracking = false;
                }
				int value = dtxSeekBar.getValue();
                SessionState.getInstance().getLevel();

				sustainValue.setText(String.valueOf(value));
				sustain = dtxSeekBar.getValue();
            	// The sent value goes through sendSeekBarValue, which applies the level-dependent
            	// mapping around 64.
            	if ((fromUser) || (pendingSend)) {
				    sendSeekBarValue(sustainBar);
            		pendingSend = false;
            	}
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
                suppressProgress = false;
                isTracking = false;
            }
        });

        sustainUpButton = (ImageButton) view.findViewById(R.id.sustainUpArrow);
        sustainDownButton = (ImageButton) view.findViewById(R.id.sustainUnArrow);
	    RepeatClickHelper.attach(sustainUpButton);
	    RepeatClickHelper.attach(sustainDownButton);
        sustainDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.sustainRange.get(0) >= sustain) {
							return;
                    	}
						sustain--;
						pendingSend = true;					 
                    	sustainBar.setProgressInternal(sustain);
                    }
                }
            );
			
        sustainUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// A press at or above entry 2 of sustainRange does nothing, so sustain
                    	// stays within the range.
                    	if (AppDataLists.MidiValueLists.sustainRange.get(2) <= sustain) {
							return;
                    	}
						sustain++;
						pendingSend = true;
                    	sustainBar.setProgressInternal(sustain);
                    }
                }
            );

        revSendBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_revsend);
        revSendBar.setRangeEnabled(false);
        revSendBar.setRange(AppDataLists.MidiValueLists.revSendRange.get(0),
	    								  AppDataLists.MidiValueLists.revSendRange.get(1),
	    								  AppDataLists.MidiValueLists.revSendRange.get(2));

        revSendValue = (TextView) view.findViewById(R.id.revSend_val);
        revSendValue.setText(String.valueOf(revSendBar.getValue()));
        revSend = AppDataLists.MidiValueLists.revSendRange.get(1);
        // Same flow as the volume listener with a jump window of 10; only user changes are sent.
        revSendBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            	if(suppressProgress) {
	            		revSendBar.setProgressInternal(revSend);
	            		return;
	            	}

	            	DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
	                dtxSeekBar.clampToRange();
	
	                if (isTracking) {
	                    if(dtxSeekBar.getValue() > (revSend + 10) ||
	                       dtxSeekBar.getValue() < (revSend - 10)) {
	                        revSendBar.setProgressInternal(revSend);
	                        suppressProgress = true;
	                        return;
	                    }
	                    isTracking = false;
	                }

					revSendValue.setText(String.valueOf(dtxSeekBar.getValue()));
	                revSend = dtxSeekBar.getValue();
					if(fromUser) {
					    sendSeekBarValue(revSendBar);
					}
	            }
	
	            @Override
	            public void onStartTrackingTouch(SeekBar p1) {
	                isTracking = true;
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar p1) {
	                suppressProgress = false;
	                isTracking = false;
	            }
            });

        revSendUpButton = (ImageButton) view.findViewById(R.id.revUpArrow);
        revSendDownButton = (ImageButton) view.findViewById(R.id.revUnArrow);
	    RepeatClickHelper.attach(revSendUpButton);
	    RepeatClickHelper.attach(revSendDownButton);
        revSendDownButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.revSendRange.get(0) >= revSend) {
							return;
                    	}
						revSend--;
                    	revSendBar.setProgressInternal(revSend);
					    // The reverb-send step buttons send their message directly with revSend at
					    // index 9.
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)revSend;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );
			
        revSendUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (AppDataLists.MidiValueLists.revSendRange.get(2) <= revSend) {
							return;
                    	}
						revSend++;
                    	revSendBar.setProgressInternal(revSend);
					    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendSetMessage.toArray());
			            data[7] = (byte)SessionState.getInstance().getLevel();
			            data[9] = (byte)revSend;
			            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                    }
                }
            );
		
		/* Next Kit */
        kitNameView = (TextView) view.findViewById(R.id.kitTitleTxt);
		// The SessionState level must be a valid index into settingBarTitles at this point, since
		// List.get throws for -1 or for any value past the end.
		int firstKit = SessionState.getInstance().getLevel();
        kitNameView.setText(AppDataLists.SettingLists.settingBarTitles.get(firstKit).toCharArray(), 0, AppDataLists.SettingLists.settingBarTitles.get(firstKit).length());

        kitNextButton  = (ImageButton) view.findViewById(R.id.kitUpArrowBtn);
        kitPrevButton  = (ImageButton) view.findViewById(R.id.kitUnArrowBtn);

        kitIndex = SessionState.getInstance().getLevel();
        kitNameView.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));

	    RepeatClickHelper.attach(kitNextButton);
	    RepeatClickHelper.attach(kitPrevButton);
        // Sets the starting arrow images: gray left at index 0, otherwise gray right on the last
        // title.
        if(kitIndex <= 0)
        {
            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        }
        else if((kitIndex + 1) == AppDataLists.SettingLists.settingBarTitles.size())
        {
            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }

        kitPrevButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stepping left stops at index 0; a press at 0 returns without changing
                        // anything.
                        if(kitIndex-1 >= 0)
                        {
                            kitIndex--;
                        }
                        else
                        {
                            return;
                        }

                        kitNameView.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));

                        // After any step left the index is below the list size, so the right arrow
                        // always returns to its normal image here.
                        if(kitIndex < AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }

                        if(kitIndex <= 0)
                        {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        }

                        // SessionState is updated before the titles are refreshed and the sync is
                        // sent, because updateSizeTitle, updateSustainTitle and sendAllSettings
                        // all read the level from SessionState.
                        SessionState.getInstance().setLevel(kitIndex);
                        updateSizeTitle();
                        updateSustainTitle();
                        sendAllSettings();
                    }
                }
            );
			
        kitNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stepping right is allowed only while kitIndex + 2 <= size, that is,
                        // below the last index; with 10 titles, index 8 steps to 9, and at 9 the
                        // check 11 <= 10 fails and the press returns.
                        if(kitIndex + 2 <= AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            kitIndex++;
                        }
                        else
                        {
                            return;
                        }

                        kitNameView.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));

                        if(kitIndex > 0)
                        {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }

                        if((kitIndex + 1) == AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        }

                        // Same order as the left arrow: store the level first, then refresh both
                        // titles and send all five sync messages for the new level.
                        SessionState.getInstance().setLevel(kitIndex);
                        updateSizeTitle();
                        updateSustainTitle();
                        sendAllSettings();
                    }
                }
            );

         // DTX データ受信
        deviceReceiver = new DeviceReceiver();
        // These action strings must match the case labels in DeviceReceiver.onReceive; the
        // velocity-curve action has no case there, so its broadcasts end at the default return.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        selectPadFilter = new IntentFilter("SelectPadChangeOnDevice");
        velocityCurveFilter = new IntentFilter("PadVelocityCurveChangeOnDevice");
        padVolumeFilter = new IntentFilter("PadVolumeChangeOnDevice");
        padPanningFilter = new IntentFilter("PadpanningChangeOnDevice");
        tuningFilter = new IntentFilter("TuningChangeOnDevice");
        revSendFilter = new IntentFilter("RevSendDevice");
        sustainFilter = new IntentFilter("SustainDevice");
		presetKitFilter = new IntentFilter("PresetKitChangeOnDevice");

       // The receiver and filters exist from this point on, which is why onResume can register
       // them only after this method has run.
       return view;
    }
}
