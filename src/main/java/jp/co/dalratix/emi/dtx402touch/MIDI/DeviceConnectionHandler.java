/*
 * Drives the handshake with a connected MIDI device. requestIdentity sends an identity request and
 * starts a poller whose ticks resend it until onIdentityReply stops that poller. A matching
 * identity reply updates SessionState, and when byte 5 is 67 it starts the same resend-until-reply
 * loop for a system info request. onFirmwareReply parses a three-digit version and broadcasts an
 * intent if the version is below 110. Otherwise it sends a preset message and 17 indexed messages,
 * then broadcasts ConnectDTX402. The two poller fields are the shared state, and each is non-null
 * only while its request is unanswered.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import android.content.Intent;

import app.data.catalog.ByteSequences;
import app.data.catalog.HeaderSysex;
import app.data.catalog.KitSysex;
import app.data.catalog.PresetSysex;
import c.b.a.a.b.c_2;
import app.session.SessionState;

public class DeviceConnectionHandler implements TickListener {
    /**
     * Set on the first identity request and cleared by a reply or by stopPolling; each of its
     * ticks calls requestIdentity again.
     */
    private PollingThread identityPoller = null;
    private PollingThread firmwarePoller = null;

    private void requestFirmwareVersion() {
        c_2 activeConnection = DTXHandleMidiPortMidi.getInstance().getActiveConnection();
        if (activeConnection == null) {
            return;
        }
        activeConnection.c(0, DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) KitSysex.systemInfoRequest.toArray()));
        // Only the first call creates the poller; later calls come from its own ticks and just
        // resend the request.
        if (this.firmwarePoller == null) {
            PollingThread pollingThread = new PollingThread();
            this.firmwarePoller = pollingThread;
            pollingThread.setListener(this);
            this.firmwarePoller.startPolling();
        }
    }

    private void sendAllChannelSettings() {
        byte[] byteArray = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request2_0_14.toArray());
        // Sends 17 variants of the template, writing index 0 through 16 into byte 7; the same
        // array is rewritten between sends.
        for (int i = 0; i < 17; i++) {
            byteArray[7] = (byte) i;
            DTXHandleMidiPortMidi.getInstance().sendData(0, byteArray);
        }
    }

    private void notifyConnected() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] byteArray = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) PresetSysex.presetMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, byteArray);
        sendAllChannelSettings();
        // The broadcast goes out only after the preset message and all 17 indexed messages have
        // been passed to sendData.
        Intent intent = new Intent("ConnectDTX402");
        DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Calling this again does nothing because both fields are then null; a later requestIdentity
     * starts a fresh poller.
     */
    public void stopPolling() {
        PollingThread pollingThread = this.identityPoller;
        if (pollingThread != null) {
            pollingThread.stopPolling();
            this.identityPoller.clearListener();
            this.identityPoller = null;
        }
        PollingThread pollingThread2 = this.firmwarePoller;
        if (pollingThread2 != null) {
            pollingThread2.stopPolling();
            this.firmwarePoller.clearListener();
            this.firmwarePoller = null;
        }
    }

    public void onIdentityReply(byte[] bArr) {
        // Replies shorter than 11 bytes are ignored and leave the poller running, so the request
        // keeps being resent.
        if (bArr.length < 11) {
            return;
        }
        PollingThread pollingThread = this.identityPoller;
        if (pollingThread != null) {
            pollingThread.stopPolling();
            this.identityPoller.clearListener();
            this.identityPoller = null;
        }
        // Bytes 7 to 9 must equal the same positions of HeaderSysex.identityReply; polling has
        // already stopped, so a mismatched reply ends the handshake without setting any flag.
        if (bArr[7] == HeaderSysex.identityReply.get(7).byteValue() && bArr[8] == HeaderSysex.identityReply.get(8).byteValue()) {
            if (bArr[9] == HeaderSysex.identityReply.get(9).byteValue()) {
                SessionState.getInstance().setCalibrated(true);
                if (bArr[5] == 67) {
                    SessionState.getInstance().setTuned(true);
                    requestFirmwareVersion();
                }
            }
        }
    }

    public void onFirmwareReply(byte[] bArr) {
        // Replies shorter than 28 bytes are ignored and the firmware poller keeps resending.
        if (bArr.length < 28) {
            return;
        }
        PollingThread pollingThread = this.firmwarePoller;
        if (pollingThread != null) {
            pollingThread.stopPolling();
            this.firmwarePoller.clearListener();
            this.firmwarePoller = null;
        }
        // Each version digit is sent as a pair of nibbles
        char c = (char) ((bArr[21] << 4) | bArr[22]);
        // Example: bytes 21 to 26 of 3,1,3,1,3,0 give '1','1','0', so parseInt yields 110 and
        // passes the check below; any non-digit character makes parseInt throw
        // NumberFormatException.
        char c2 = (char) ((bArr[24] | (bArr[23] << 4)));
        int parseInt = Integer.parseInt(String.valueOf(c) + String.valueOf(c2) + String.valueOf((char) (bArr[26] | (bArr[25] << 4))));
        SessionState.getInstance().setLastCount(parseInt);
        // Below 110 the sequence stops here, though SessionState has already recorded the parsed
        // value.
        if (parseInt < 110) {
            Intent intent = new Intent("DeviceFirmwareVerisionOld");
            DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
            return;
        }
        SessionState.getInstance().setChecked(true);
        notifyConnected();
    }

    public void requestIdentity() {
        c_2 activeConnection = DTXHandleMidiPortMidi.getInstance().getActiveConnection();
        if (activeConnection == null) {
            return;
        }
        byte[] byteArray = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) HeaderSysex.identityRequest.toArray());
        // While paused nothing is sent and no poller is started, but a poller that is already
        // running keeps calling back here.
        if (SessionState.getInstance().isPaused()) {
            return;
        }
        activeConnection.c(0, byteArray);
        if (this.identityPoller == null) {
            PollingThread pollingThread = new PollingThread();
            this.identityPoller = pollingThread;
            pollingThread.setListener(this);
            this.identityPoller.startPolling();
        }
    }

    @Override
    public void onTick(Object obj) {
        // Pollers are told apart by reference, since each passes itself as the tick source.
        if (obj == this.identityPoller) {
            requestIdentity();
        } else if (obj == this.firmwarePoller) {
            requestFirmwareVersion();
        }
    }
}
