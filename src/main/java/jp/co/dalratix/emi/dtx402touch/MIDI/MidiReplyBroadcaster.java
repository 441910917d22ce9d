/*
 * Turns incoming device messages into Android broadcasts named for the setting they report. A few
 * messages instead send a reply message back or update session state. dispatchByGroup picks a
 * handler from byte 6 for messages 10 to 14 bytes long, and dispatchByCommand picks one from byte
 * 7 for messages of at least 9 bytes. Most handlers then switch on byte 8 and check byte 9 against
 * a range. They broadcast either the whole array or a converted int through the application
 * context of the DTXHandleMidiPortMidi singleton. The class keeps no state of its own, so each
 * call is independent and unmatched codes are dropped silently.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import android.content.Intent;

import app.data.catalog.PresetSysex;
import app.data.catalog.TriggerSysex;
import app.session.SessionState;

/**
 * Stateless router that callers feed one complete message per call. The two public entry points
 * read different header bytes: byte 6 for parameter groups, byte 7 for command messages.
 * handleScoreMessage is a third entry point that switches on byte 8 directly.
 */
public class MidiReplyBroadcaster {

    /**
     * Package-private, so only code in this package can create the broadcaster.
     */
    MidiReplyBroadcaster() {
    }

    /**
     * Answers a stored-data message rather than broadcasting it. When byte 8 is 0x27, it sends the
     * catalogue's preset message back through the port singleton. Any other byte 8 value is
     * ignored.
     */
    private void replyStoredData(byte[] data) {
        switch (data[8]) {
            case 0x27:
                // toByteArray turns the stored preset list into a primitive array. sendData is
                // then called with 0 as its first argument.
                byte[] sysEx = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) PresetSysex.presetMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, sysEx);
        }
    }

    /**
     * Reports whether the device accepted a command. Only a byte 8 value of 0x7F is handled.
     */
    private void handleCommandReply(byte[] data) {
        switch (data[8]) {
            case 0x7F:/*Command Reply*/
                // Success only when byte 9 is exactly zero. Any other value, including bytes read
                // as negative, is broadcast as false.
                boolean success = (data[9] == 00);
                Intent i = new Intent("CommandReply");
                i.putExtra("CommandReply", success);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Both the dump header and the dump packets are forwarded as the whole raw array. Receivers
     * must parse the payload themselves and match each packet to its header by the action name.
     */
    private void handleSystemFileDump(byte[] data) {
        switch (data[8]) {
            case 0x04: /*System File Dump Header*/
                Intent i = new Intent("SystemFileDumpHeader");
                i.putExtra("SystemFileDumpHeader", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            case 0x05: /*System File Dump Packet*/
                Intent i1 = new Intent("SystemFileDumpPacket");
                i1.putExtra("SystemFileDumpPacket", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i1);
                break;
        }
    }

    /**
     * Mode and information replies under command 0. Mode Reply carries only a boolean, while the
     * other three forward the raw array so receivers can read the payload bytes.
     */
    private void handleModeAndInfo(byte[] data) {
        switch (data[8]) {
            case 0x02: /*Mode Reply*/
                // A Mode Reply is broadcast only when byte 9 equals 1, and it then always carries
                // true. Any other value produces no broadcast, so listeners never receive false.
                if (data[9] == 0x01) {
                    Intent i = new Intent("ModeReply");
                    i.putExtra("ModeReply", true);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
            case 0x03: /*Mode Cancel*/
            {
                Intent i = new Intent("ModeCancel");
                i.putExtra("ModeCancel", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x05: /*Memory Information*/
            {
                Intent i = new Intent("MemoryInformationReply");
                i.putExtra("MemoryInformationReply", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x0B: /*User Song Information*/
            {
                Intent i = new Intent("UserSongInformationReply");
                i.putExtra("UserSongInformationReply", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
        }
    }

    /**
     * Flow-control messages for a packet transfer under command 1. Most cases relay the raw array,
     * but one case answers the device directly.
     */
    private void handlePacketControl(byte[] data) {
        switch (data[8]) {
            case 0x00: /*Packet Request*/
            {
                Intent i = new Intent("PacketRequest");
                i.putExtra("PacketRequest", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x01: /*Wait*/
            {
                // Wait carries no extra, so receivers react to the action name alone.
                Intent i = new Intent("Wait");
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x02: /*End Of Packet*/
            {
                Intent i = new Intent("EndOfPacket");
                i.putExtra("EndOfPacket", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            // This case sends the catalogue's normal-mode request back to the device instead of
            // broadcasting. No listener in the app is told that this message arrived.
            case 0x03:
            {
                byte[] sysEx = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.normalModeRequest.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, sysEx);
                break;
            }
            case 0x04: /*Cancel*/
            {
                Intent i = new Intent("Cancel");
                i.putExtra("Cancel", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x05: /*Error*/
            {
                Intent i = new Intent("Error");
                i.putExtra("Error", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
        }
    }

    /**
     * Beat, sound and pattern selections made on the device (group 0x28). Byte 9 must fall in 0..8
     * for beat, 0..6 for sound and 0..7 for pattern. Out-of-range values return with no broadcast.
     */
    private void handleBeatSoundPattern(byte[] data) {
        switch (data[8]) {
            case 0x08: // Beat
                // Java bytes are signed, so a raw byte of 0x80 or above reads as negative and is
                // rejected by the lower bound. For example, byte 9 = 0x05 on the beat case
                // broadcasts the int 5.
                if (data[9] < 0 || 8 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("BeatChangeOnDevice");
                    i.putExtra("BeatCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
            case 0x09: // Sound
                if (data[9] < 0 || 6 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("SoundChangeOnDevice");
                    i.putExtra("SoundCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
            case 0x0A: // Pattern
                if (data[9] < 0 || 7 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("PatternChangeOnDevice");
                    i.putExtra("PatternCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
        }
    }

    private void handleScoreDevice(byte[] data) {
        switch (data[8]) {
            case 0x00: // Score Device
            {
                Intent i = new Intent("ScoreDevice");
                i.putExtra("ScoreDevice", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x04: // Attack Counts Device
            {
                Intent i = new Intent("AttackCountsDevice");
                i.putExtra("AttackCountsDevice", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
        }
    }

    /**
     * Kit-common values from group 0x14. Reverb send is accepted when not negative, and double
     * bass only when byte 9 is 0 or 1. Both are broadcast as ints.
     */
    private void handleKitCommon(byte[] data) {
        switch (data[8]) {
            case 0x04:/*Reverb Send Kit Common*/
                if (data[9] < 0 || 127 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("RevSendKitCommonDevice");
                    i.putExtra("RevSendKitCommonDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
            case 0x0D:/*Double Bass*/
                if (data[9] < 0 || 1 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("DoubleBassChangeOnDevice");
                    i.putExtra("DoubleBassCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
        }
    }

    /**
     * Pad parameters from group 0x15. Each case fills in an intent, an extra key and an int value,
     * and a single broadcast at the end sends them. If no case matches or a range check fails, the
     * intent stays null and nothing is sent.
     */
    private void handlePadParameters(byte[] data) {
        Intent i = null;
        String PadDataKey = "";
        int cmdData = 0;
        switch (data[8]) {
            // Pad voice is the exception: it broadcasts the raw array at once and returns,
            // skipping the shared int broadcast below.
            case 0x00:/*SelectPad Voice*/
                System.out.println("PadVoice Change");
                i = new Intent("SelectPadVoiceChangeOnDevice");
                i.putExtra("SelectPadVoiceCurrentOnDevice", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                return;
            case 0x02:/*Pad Volume*/
                // Volume and panning pass byte 9 through unchanged when it is not negative.
                if (0 <= data[9] && data[9] <= 127) {
                    cmdData = data[9];
                    PadDataKey = "PadVolumeCurrentOnDevice";
                    i = new Intent("PadVolumeChangeOnDevice");

                }
                break;
            case 0x03:/*Pad Panning*/
                if (0 <= data[9] && data[9] <= 127) {
                    cmdData = data[9];
                    PadDataKey = "PadPanningCurrentOnDevice";
                    i = new Intent("PadpanningChangeOnDevice");
                }
                break;
            case 0x04:/*Tuning*/
                // Tuning is accepted only in 16..112, which is 64 plus or minus 48. After the
                // steps below, the broadcast value therefore lies in -48..48.
                if (16 <= data[9] && data[9] <= 112) {
                    // levels 4 to 6 invert the tuning value
                    if ((SessionState.getInstance().getLevel() >= 4) &&
                        (SessionState.getInstance().getLevel() <= 6)) {
                        // At session levels 4 to 6 the raw value is mirrored around 64 before
                        // centring. For example, raw 80 at level 5 becomes 128 - 80 = 48, then 48
                        // - 64 = -16.
                        cmdData = 128 - data[9];
                    } else {
                        cmdData = data[9];
                    }
                    // Centres the value on 64. At any other level, raw 80 becomes 80 - 64 = 16,
                    // the opposite sign from the mirrored case.
                    cmdData -= 64;
                    PadDataKey = "TuningCurrentOnDevice";
                    i = new Intent("TuningChangeOnDevice");
                }
                break;
            case 0x05:/*Sustain*/
                // Sustain has no range check and is always centred on 64. Raw 64 becomes 0 and raw
                // 0 becomes -64, and a negative raw byte gives a value below -64.
                cmdData = data[9] - 64;
                PadDataKey = "SustainDevice";
                i = new Intent("SustainDevice");
                break;
            case 0x06:/*RevSend Device*/
                if (0 <= data[9] && data[9] <= 127) {
                    cmdData = data[9];
                    PadDataKey = "RevSendDevice";
                    i = new Intent("RevSendDevice");
                }
                break;
        }
        // This is the only send for the int-valued cases. Keeping it after the switch means each
        // accepted message produces exactly one broadcast.
        if (i != null) {
            i.putExtra(PadDataKey, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Mode-related device reports from group 0x7B. Every recognised code forwards the whole raw
     * array under a key equal to the action name.
     */
    private void handleModeDevice(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00:/*SUBMODE Device*/
                key = "SUBMODEDevice";
                i = new Intent("SUBMODEDevice");
                break;
            case 0x04:/*FastBlast Timer Device*/
                key = "FastBlastTimerDevice";
                i = new Intent("FastBlastTimerDevice");
                break;
            case 0x09:/*Recorder Run*/
                key = "RecorderRun";
                i = new Intent("RecorderRun");
                break;
            case 0x0B:/*Challenge Mode Device*/
                key = "ChallengeModeDevice";
                i = new Intent("ChallengeModeDevice");
                break;
            case 0x0D:/*kPlayMeasDevice*/
                key = "kPlayMeasDevice";
                i = new Intent("kPlayMeasDevice");
                break;
            case 0x11:/*ClickBarDevice*/
                key = "ClickBarDevice";
                i = new Intent("ClickBarDevice");
                break;
            // The ten codes 0x16 to 0x1F share one action. Receivers must read byte 8 of the
            // forwarded array to tell which genre slot was reported.
            case 0x16:/*GenreGetDevice*/
            case 0x17:/*GenreGetDevice*/
            case 0x18:/*GenreGetDevice*/
            case 0x19:/*GenreGetDevice*/
            case 0x1a:/*GenreGetDevice*/
            case 0x1b:/*GenreGetDevice*/
            case 0x1c:/*GenreGetDevice*/
            case 0x1d:/*GenreGetDevice*/
            case 0x1e:/*GenreGetDevice*/
            case 0x1f:/*GenreGetDevice*/
                key = "GenreGetDevice";
                i = new Intent("GenreGetDevice");
                break;
        }
        if (i != null && key != "") {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Playback state reports from group 0x65. As with the mode handler, the raw array is forwarded
     * so receivers decode the value bytes.
     */
    private void handlePlaybackDevice(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x02:
                key = "ClickPlayDevice";
                i = new Intent("ClickPlayDevice");
                break;
            case 0x03:
                key = "SongPlayDevice";
                i = new Intent("SongPlayDevice");
                break;
            case 0x05:
                key = "TrainingRunDevice";
                i = new Intent("TrainingRunDevice");
                break;
            case 0x06:
                key = "PRM_VAL_UPDATE_JOBDevice";
                i = new Intent("PRM_VAL_UPDATE_JOBDevice");
                break;
        }
        if (i != null && key != "") {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Reverb type from group 0x10. It is accepted only in 0..12 and broadcast as an int.
     */
    private void handleReverb(byte[] data) {
        switch (data[8]) {
            case 0x1C:
                if (data[9] < 0 || 12 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("ReverbChangeOnDevice");
                    i.putExtra("ReverbCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
        }
    }

    /**
     * Song, kit and tempo reports from group 0x6E. The first three cases attach their extra inside
     * the switch and rely on the shared send at the end. Tempo sends its own intent and leaves the
     * shared one null.
     */
    private void handleSongAndTempo(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00:/*Play Mode For Device*/
                key = "PlayModeChangeOnDevice";
                i = new Intent("PlayModeChangeOnDevice");
                i.putExtra(key, data);
                break;
            // Preset kit is passed as an int with no range check. A raw byte of 0x80 or above
            // therefore arrives as a negative number.
            case 0x01:/*Preset Kit Change On Device*/
                key = "PresetKitCurrentOnDevice";
                i = new Intent("PresetKitChangeOnDevice");
                i.putExtra(key, (int) data[9]);
                break;
            case 0x02:/*Song Select For Device*/
                key = "SongSelectDevice";
                i = new Intent("SongSelectDevice");
                i.putExtra(key, data);
                break;
            case 0x08:/*Tempo Change On Device*/
            {
                // Tempo is split over two 7-bit bytes: high times 128 plus low. For example, byte
                // 9 = 1 and byte 10 = 20 give 128 + 20 = 148.
                int curTempo = data[9] * 128 + data[10];
                // Tempos outside 30..300 are dropped. Raw 0 and 25, for instance, give 25 and are
                // not broadcast.
                if (!(30 <= curTempo && curTempo <= 300)) {
                    return;
                } else {
                    key = "TempoCurrentOnDevice";
                    Intent i1 = new Intent("TempoChangeOndevice");
                    i1.putExtra(key, curTempo);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i1);
                }
                break;
            }
        }
        // The tempo case never assigns i, so this send does not repeat the tempo broadcast.
        if (i != null) {
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Drum-mute and input-level reports from group 0x78. Each forwards the raw array under a key
     * identical to its action name.
     */
    private void handleDrumMute(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00: /*CR Pad Device*/
                key = "CRPadDevice";
                i = new Intent("CRPadDevice");
                break;
            case 0x04: /*Input Note Level Device*/
                key = "InputNoteLevelDevice";
                i = new Intent("InputNoteLevelDevice");
                break;
            case 0x10: /*Drum Mute Change*/
                key = "DrumMuteChangeoOnDevice";
                i = new Intent("DrumMuteChangeoOnDevice");
                break;
        }
        if (i != null) {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Metronome play switch from group 0x7D. Only 0 or 1 is accepted, and it is broadcast as a
     * boolean that is true when byte 9 is 1.
     */
    private void handleMetronomeSwitch(byte[] data) {
        switch (data[8]) {
            case 0x18:
                if (data[9] < 0 || 1 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("MetronomePlaySwitchChangeOnDevice");
                    i.putExtra("MetroSwitchCurrentOnDevice", (data[9] == 1) & true);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
        }
    }

    /**
     * Snare pad type (0..5) and pedal type (0..4) from group 0x20. Each passes through unchanged
     * as an int, and an out-of-range value returns before the shared send.
     */
    private void handlePedalType(byte[] data) {
        Intent i = null;
        String key = "";
        int cmdData = 0;
        switch (data[8]) {
            case 0x16:/*Snare Pad Type Change On Device*/
                if (data[9] < 0 || 5 < data[9]) {
                    return;
                } else {
                    i = new Intent("SnarePadTypeChangeOnDevice");
                    cmdData = data[9];
                    key = "SnarePadTypeCurrentOnDevice";
                }
                break;
            case 0x17:/*Pedal Type Change On Device*/
                if (data[9] < 0 || 4 < data[9]) {
                    return;
                } else {
                    i = new Intent("PedalTypeChangeOnDevice");
                    cmdData = data[9];
                    key = "PedalTypeCurrentOnDevice";
                }
                break;
        }
        if (i != null) {
            i.putExtra(key, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Gain-related pad values from group 0x21. Gain rejects zero and accepts 1..127, while minimum
     * level is passed with no check at all.
     */
    private void handleGainAndCrosstalk(byte[] data) {
        Intent i = null;
        String key = "";
        int cmdData = 0;
        switch (data[8]) {
            case 0x02:/*Gain Change On Device*/
                if (data[9] < 1 || 127 < data[9]) {
                    return;
                } else {
                    i = new Intent("GainChangeOnDevice");
                    cmdData = data[9];
                    key = "GainCurrentOnDevice";
                }
                break;
            case 0x0B:/*Minimum Level Change On Device*/
                cmdData = data[9];
                i = new Intent("MinimumLevelChangeOnDevice");
                key = "MinimumLevelCurrentOnDevice";
                break;
            case 0x0F:/*Pad Velocity Curve On Device*/
                if (data[9] < 0 || 24 < data[9]) {
                    return;
                } else {
                    // Velocity curve is stored 0-based on the device but broadcast 1-based. Raw 0
                    // becomes 1 and raw 24 becomes 25.
                    cmdData = data[9] + 1;
                    i = new Intent("PadVelocityCurveChangeOnDevice");
                    key = "PadVelocityCurveCurrentOnDevice";
                }
                break;
            case 0x14:/*Crosstalk Change On Device*/
                // Crosstalk is accepted only in 0..99.
                if (data[9] < 0 || 99 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    i = new Intent("CrosstalkChangeOnDevice");
                    key = "CrosstalkCurrentOnDevice";
                }
                break;
        }
        if (i != null) {
            i.putExtra(key, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Training settings from group 0x32. Most codes forward the raw array under a key equal to the
     * action name. The two level-gate codes instead broadcast an int and return.
     */
    private void handleTrainingSettings(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00:/*TrainingTimerDevice*/
                key = "TrainingTimerDevice";
                i = new Intent("TrainingTimerDevice");
                break;
            case 0x01:/*DifficultyLevelDevice*/
                key = "DifficultyLevelDevice";
                i = new Intent("DifficultyLevelDevice");
                break;
            case 0x03:/*TrainingTimerFBDevice*/
                key = "TrainingTimerFBDevice";
                i = new Intent("TrainingTimerFBDevice");
                break;
            case 0x05:/*RhythmGateDifficultyLevelDevice*/
                key = "RhythmGateDifficultyLevelDevice";
                i = new Intent("RhythmGateDifficultyLevelDevice");
                break;
            case 0x06:/*IndicatorFlippedDevice*/
                key = "IndicatorFlippedDevice";
                i = new Intent("IndicatorFlippedDevice");
                break;
            case 0x07:/*MeasureDevice*/
                key = "MeasureDevice";
                i = new Intent("MeasureDevice");
                break;
            case 0x09:/*TrainingTypeDevice*/
                key = "TrainingTypeDevice";
                i = new Intent("TrainingTypeDevice");
                break;
            case 0x11:/*MeasureSizeDevice*/
                key = "MeasureSizeDevice";
                i = new Intent("MeasureSizeDevice");
                break;
            case 0x13:/*QuarterNoteDevice*/
                key = "QuarterNoteDevice";
                i = new Intent("QuarterNoteDevice");
                break;
            case 0x14:/*QuarterNote2Device*/
                key = "QuarterNote2Device";
                i = new Intent("QuarterNote2Device");
                break;
            case 0x15:/*QuarterNote3Device*/
                key = "QuarterNote3Device";
                i = new Intent("QuarterNote3Device");
                break;
            case 0x16:/*EighthNote2Device*/
                key = "EighthNote2Device";
                i = new Intent("EighthNote2Device");
                break;
            case 0x17:/*EighthNote3Device*/
                key = "EighthNote3Device";
                i = new Intent("EighthNote3Device");
                break;
            case 0x18:/*SixteenthNote2Device*/
                key = "SixteenthNote2Device";
                i = new Intent("SixteenthNote2Device");
                break;
            case 0x19:/*SixteenthNote3Device*/
                key = "SixteenthNote3Device";
                i = new Intent("SixteenthNote3Device");
                break;
            case 0x1A:/*LoopMeasureDevice*/
                key = "LoopMeasureDevice";
                i = new Intent("LoopMeasureDevice");
                break;
            case 0x1C:
                // Level-gate minimum and maximum both accept 2..99. Each broadcasts immediately
                // and returns so the shared raw-array send below is skipped. Out-of-range values
                // return with nothing sent.
                if (!(data[9] < 2 || 99 < data[9])) {
                    i = new Intent("LevelGateMinDevice");
                    key = "LevelGateMinDevice";
                    i.putExtra(key, (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                    return;
                } else {
                    return;
                }
            case 0x1D:
                if (!(data[9] < 2 || 99 < data[9])) {
                    i = new Intent("LevelGateMaxDevice");
                    key = "LevelGateMaxDevice";
                    i.putExtra(key, (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                    return;
                } else {
                    return;
                }
            case 0x1F:/*HiHat Mute Device*/
                key = "HihatMuteDevice";
                i = new Intent("HihatMuteDevice");
                break;
            case 0x20:/*Snare Mute Device*/
                key = "SnareMuteDevice";
                i = new Intent("SnareMuteDevice");
                break;
            case 0x21:/*Kick Mute Device*/
                key = "KickMuteDevice";
                i = new Intent("KickMuteDevice");
                break;
            case 0x22:/*Tom Mute Device*/
                key = "TomMuteDevice";
                i = new Intent("TomMuteDevice");
                break;
            case 0x23:/*Cym Mute Device*/
                key = "CymMuteDevice";
                i = new Intent("CymMuteDevice");
                break;
            case 0x24:/*Bass Mute Device*/
                key = "BassMuteDevice";
                i = new Intent("BassMuteDevice");
                break;
            case 0x25:/*Other Mute Device*/
                key = "OtherMuteDevice";
                i = new Intent("OtherMuteDevice");
                break;
        }
        if (i != null) {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Only code 0 of group 0x33 is recognised, and it forwards the raw array.
     */
    private void handleIgnoreTimingGroup(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00:/*Ignore Timing Group*/
                key = "IgnoreTimingGroupDevice";
                i = new Intent("IgnoreTimingGroupDevice");
                break;
        }
        if (i != null) {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Low, mid and high reports from group 0x34. Each forwards the raw array under its action
     * name.
     */
    private void handleLowMidHi(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[8]) {
            case 0x00:/*Low Device*/
                key = "LowDevice";
                i = new Intent("LowDevice");
                break;
            case 0x01:/*Mid Device*/
                key = "MidDevice";
                i = new Intent("MidDevice");
                break;
            case 0x02:/*Hi Device*/
                key = "HiDevice";
                i = new Intent("HiDevice");
                break;
        }
        if (i != null) {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Lighting pattern from group 0x03. It is accepted only in 0..2 and broadcast as an int.
     */
    private void handleLightingPattern(byte[] data) {
        switch (data[8]) {
            case 0x06:
                if (data[9] < 0 || 2 < data[9]) {
                    return;
                } else {
                    Intent i = new Intent("LightingPatternChangeOnDevice");
                    i.putExtra("LightingPatternCurrentOnDevice", (int) data[9]);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                }
                break;
        }
    }

    /**
     * Audio settings from group 0x00. Stereo/mono accepts 0..1, voice guidance volume 0..9 and
     * operation sound volume any non-negative byte.
     */
    private void handleAudioSettings(byte[] data) {
        Intent i = null;
        String key = "";
        int cmdData = 0;
        switch (data[8]) {
            case 0x23:
                if (data[9] < 0 || 1 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "StereoMonoCurrentOnDevice";
                    i = new Intent("StereoMonoChangeOnDevice");
                }
                break;
            case 0x43:
                if (data[9] < 0 || 9 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "VoiceguidanceVolCurrentOnDevice";
                    i = new Intent("VoiceGuidanceVolChangeOnDevice");
                }
                break;
            case 0x44:
                if (data[9] < 0 || 127 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    // For this case the extra key is the same string as the action, unlike the
                    // "Current" keys of the other two. Receivers must read it under that name.
                    key = "OperationSoundVolChangeOnDevice";
                    i = new Intent("OperationSoundVolChangeOnDevice");
                }
                break;
        }
        if (i != null) {
            i.putExtra(key, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * EQ gains from group 0x01. Both are centred on 64 with no range check, so raw 64 becomes 0
     * and raw 70 becomes +6.
     */
    private void handleEqGain(byte[] data) {
        Intent i = null;
        int cmdData = 0;
        String key = "";
        switch (data[8]) {
            case 0x16:
                cmdData = data[9] - 64;
                key = "EQHighGainDevice";
                i = new Intent("EQHighGainDevice");
                break;
            case 0x17:
                cmdData = data[9] - 64;
                key = "EQLowGainDevice";
                i = new Intent("EQLowGainDevice");
                break;
        }
        if (i != null) {
            i.putExtra(key, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Updates shared session state instead of broadcasting. When byte 8 is 0x04, byte 9 is stored
     * through setNoteAt at the index taken from byte 7. No listener is notified here, so readers
     * must query SessionState.
     */
    private void applyMixerSetting(byte[] data) {
        switch (data[8]) {
            case 0x04:
            {
                byte instrumentIndex = data[7];
                byte setting = data[9];
                SessionState.getInstance().setNoteAt(instrumentIndex, setting);
                break;
            }
        }
    }

    /**
     * Hi-hat and kick pedal tuning from group 0x04. Each value is range-checked, then sent as an
     * int through the shared broadcast at the end.
     */
    private void handlePedalSensitivity(byte[] data) {
        Intent i = null;
        int cmdData = 0;
        String key = "";
        switch (data[8]) {
            case 0x00:/*Foot Close Position Change On Device*/
                if (data[9] < 0 || 32 < data[9]) {
                    return;
                } else {
                    // Foot close position is accepted in 0..32 and shifted to -32..0. For example,
                    // raw 20 becomes -12 and raw 32 becomes 0.
                    cmdData = (data[9] - 32);
                    key = "FootClosePositionCurrentOnDevice";
                    i = new Intent("FootClosePositionChangeOnDevice");
                }
                break;
            case 0x01:/*Clutch Position Change On Device*/
                if (data[9] < 0 || 64 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "ClutchPositionCurrentOnDevice";
                    i = new Intent("ClutchPositionChangeOnDevice");
                }
                break;
            case 0x02:/*Foot Close Velocity Change On Device*/
                // Foot close velocity and kick velocity both reject zero and accept 1..127. Clutch
                // position accepts 0..64, and splash sensitivity accepts any non-negative byte.
                if (data[9] < 1 || 127 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "FootCloseVelocityCurrentOnDevice";
                    i = new Intent("FootCloseVelocityChangeOnDevice");
                }
                break;
            case 0x03:/*Splash Sensitivity Change On Device*/
                if (data[9] < 0 || 127 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "SplashSensitivityCurrentOnDevice";
                    i = new Intent("SplashSensitivityChangeOnDevice");
                }
                break;
            case 0x07:/*Kick Velocity Change On Device*/
                if (data[9] < 1 || 127 < data[9]) {
                    return;
                } else {
                    cmdData = data[9];
                    key = "KickVelocityCurrentOnDevice";
                    i = new Intent("KickVelocityChangeOnDevice");
                }
                break;
        }
        if (i != null) {
            i.putExtra(key, cmdData);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Main entry for parameter messages. Byte 6 selects the group handler and most handlers then
     * read byte 8 as the parameter and byte 9 as its value. Arrays outside 10 to 14 bytes and
     * unknown group IDs are ignored without error.
     */
    public void dispatchByGroup(byte data[]) {
        int size = data.length;
        if (10 <= size && size <= 14)    //10 to 14 bytes is a valid DTX data length
        {
            byte groupID = data[6];    //Group ID lies at index 6
            switch (groupID) {
                case 0x00:
                    handleAudioSettings(data);
                    break;
                case 0x01:
                    handleEqGain(data);
                    break;
                case 0x02:
                    applyMixerSetting(data);
                    break;
                case 0x03:
                    handleLightingPattern(data);
                    break;
                case 0x04:
                    handlePedalSensitivity(data);
                    break;
                case 0x05:
                    replyStoredData(data);
                    break;
                case 0x10:
                    handleReverb(data);
                    break;
                case 0x14:
                    handleKitCommon(data);
                    break;
                case 0x15:
                    handlePadParameters(data);
                    break;
                case 0x20:
                    handlePedalType(data);
                    break;
                case 0x21:
                    handleGainAndCrosstalk(data);
                    break;
                case 0x28:
                    handleBeatSoundPattern(data);
                    break;
                case 0x32:
                    handleTrainingSettings(data);
                    break;
                case 0x33:
                    handleIgnoreTimingGroup(data);
                    break;
                case 0x34:
                    handleLowMidHi(data);
                    break;
                // Song part choice is handled inline: the whole array is broadcast whatever byte 8
                // holds.
                case 0x35:
                    Intent i = new Intent("SongPartChoiceDevice");
                    i.putExtra("SongPartChoiceDevice", data);
                    DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                    break;
                case 0x3C:
                    handleScoreDevice(data);
                    break;
                case 0x65:
                    handlePlaybackDevice(data);
                    break;
                case 0x6E:
                    handleSongAndTempo(data);
                    break;
                case 0x78:
                    handleDrumMute(data);
                    break;
                case 0x7B:
                    handleModeDevice(data);
                    break;
                case 0x7D:
                    handleMetronomeSwitch(data);
                    break;
            }
        }
    }

    /**
     * Score reports. Byte 8 value 0x3C broadcasts the total score as the raw array, and 0x3D hands
     * off to the per-pad handler.
     */
    public void handleScoreMessage(byte[] data) {
        switch (data[8]) // From Byte Index 8..
        {
            case 0x3C:
            {
                Intent i = new Intent("TotalScoreDevice");
                i.putExtra("TotalScoreDevice", data);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
                break;
            }
            case 0x3D:
                handleScoreByPad(data);
                break;
        }
    }

    /**
     * Picks the pad from byte 9 and broadcasts the raw array under that pad's name. Codes 0 to 2
     * all map to the snare and 8 to 11 all map to the hi-hat, so receivers must read byte 9 from
     * the array to tell them apart.
     */
    public void handleScoreByPad(byte[] data) {
        Intent i = null;
        String key = "";
        switch (data[9]) {
            case 0x00:/*Snare Score Device*/
            case 0x01:
            case 0x02:
                key = "SnareScoreDevice";
                i = new Intent("SnareScoreDevice");
                break;
            case 0x03:/*Tom1 Score Device*/
                key = "Tom1ScoreDevice";
                i = new Intent("Tom1ScoreDevice");
                break;
            case 0x04:/*Tom2 Score Device*/
                key = "Tom2ScoreDevice";
                i = new Intent("Tom2ScoreDevice");
                break;
            case 0x05:/*Tom3 Score Device*/
                key = "Tom3ScoreDevice";
                i = new Intent("Tom3ScoreDevice");
                break;
            case 0x06:/*Ride Score Device*/
                key = "RideScoreDevice";
                i = new Intent("RideScoreDevice");
                break;
            case 0x07:/*Crash Score Device*/
                key = "CrashScoreDevice";
                i = new Intent("CrashScoreDevice");
                break;
            case 0x08:/*Hihat Score Device*/
            case 0x09:
            case 0x0A:
            case 0x0B:
                key = "HihatScoreDevice";
                i = new Intent("HihatScoreDevice");
                break;
            case 0x0C:/*Kick Score Device*/
                key = "KickScoreDevice";
                i = new Intent("KickScoreDevice");
                break;
            case 0x0D:/*Pad Score Device*/
                key = "PadScoreDevice";
                i = new Intent("PadScoreDevice");
                break;
        }
        if (i != null && key != "") {
            i.putExtra(key, data);
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(i);
        }
    }

    /**
     * Entry for command messages. Byte 7 selects one of four handlers (0 to 3) and other values
     * are ignored. Arrays shorter than 9 bytes are skipped without error.
     */
    public void dispatchByCommand(byte data[]) {
        int size = data.length;
        if (9 <= size) {
            byte commandID = data[7];
            switch (commandID) {
                case 0:
                    handleModeAndInfo(data);
                    break;
                case 1:
                    handlePacketControl(data);
                    break;
                case 2:
                    handleSystemFileDump(data);
                    break;
                case 3:
                    handleCommandReply(data);
                    break;
            }
        }
    }
}
