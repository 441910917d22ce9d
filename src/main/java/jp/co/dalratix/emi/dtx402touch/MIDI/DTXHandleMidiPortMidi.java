/*
 * Application subclass that keeps a static instance for other classes and routes MIDI traffic.
 * onCreate() stores the instance and builds the USB object with two listeners, plus the reply
 * broadcaster and the SysEx parser. ConnectionListener keeps the first device and connection it is
 * given, creates the connection handler, marks SessionState ready and requests identity.
 * DeviceListener undoes this when the same objects come back, resets the SessionState flags and
 * broadcasts "DisconnectDTX402". Incoming byte messages in f() are sorted by header, and note
 * numbers in k() become pad-selection broadcasts.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.data.catalog.ByteSequences;
import app.data.catalog.HeaderSysex;
import app.data.catalog.KitSysex;
import app.data.catalog.TempoSysex;
import app.data.catalog.TriggerSysex;
import app.session.SessionState;

import c.b.a.a.b.a_2;
import c.b.a.a.b.b_2;
import c.b.a.a.b.c_2;

import java.util.Locale;

public class DTXHandleMidiPortMidi extends Application implements c.b.a.a.c.c_2 {

    /**
     * Assigned in onCreate(), so getInstance() and getResourceString() depend on the Application
     * having been created.
     */
    private static DTXHandleMidiPortMidi instance;
    private DeviceConnectionHandler dtxMessenger = null;
    private MidiReplyBroadcaster midiReceiver = null;
    private SysExParser sysExParser = null;
    /**
     * Together with activeConnection, it holds only the first object offered; the listeners ignore
     * further ones while it is set.
     */
    b_2 connectedDevice = null;
    c_2 activeConnection = null;
    c.b.a.a.c.a_2 attachListener = null;
    c.b.a.a.c.b_2 detachListener = null;
    private a_2 usbService = null;

    public boolean ready = false;

    public static synchronized DTXHandleMidiPortMidi getInstance() {
        return instance;
    }

    public static String getResourceString(int id)
    {
        return instance.getString(id);
    }

    /**
     * True for the language code "zh" whatever the region or script.
     */
    public static boolean isChineseLocale()
    {
        if(Locale.getDefault().getLanguage().equals("zh")){
            return true;
        }
        return false;
    }

    /**
     * Unboxes each element, so a null element throws NullPointerException.
     */
    public byte[] toByteArray(Byte[] values)
    {
        byte[] ret = new byte[values.length];
        for (int ii=0; ii<values.length; ii++)
        {
            ret[ii] = values[ii];
        }
        return ret;
    }


    public void sendData(int cable, byte[] data)
    {
        // Data is sent only while SessionState reports ready or paused; otherwise the call does
        // nothing.
        if (!SessionState.getInstance().isReady() &&
                !SessionState.getInstance().isPaused())
        {

        }
        else
        {
            c_2 connection = getActiveConnection();
            // Before a connection arrives, or after a disconnect, there is no connection and the
            // data is dropped.
            if (connection != null)
            {
                connection.c(cable, data);
            }
        }
    }

    public final c_2 getActiveConnection()
    {
        if (usbService != null)
        {
            usbService.b();
        }
        return activeConnection;
    }

    @Override
    public void a(b_2 from, int cable, int channel) {

    }

    @Override
    public void b(b_2 from, int cable, int channel, int velocity, int num) {

    }

    @Override
    public void c(b_2 from, int cable) {

    }

    @Override
    public void d(b_2 from, int cable) {

    }

    @Override
    public void e(b_2 from, int cable, int fromVelocity, int toVelocity, int now) {

    }

    @Override
    public void f(b_2 from, int cable, byte[] message) {
        // Order matters: the firmware-update header is only tested while paused, and otherwise the
        // message goes on to the other header tests. Each test compares fixed leading bytes (seven
        // for the trigger header, five for the rest), so messages are assumed at least that long.
        // A message matching no header is ignored.
        if (SessionState.getInstance().isPaused() &&
                message[0] == KitSysex.firmwareUpdateHeader.get(0).byteValue() &&
                message[1] == KitSysex.firmwareUpdateHeader.get(1).byteValue() &&
                message[2] == KitSysex.firmwareUpdateHeader.get(2).byteValue() &&
                message[3] == KitSysex.firmwareUpdateHeader.get(3).byteValue() &&
                message[4] == KitSysex.firmwareUpdateHeader.get(4).byteValue())
        {
            sysExParser.parse(message);
        }
        else if (message[0] == TriggerSysex.headerMessage.get(0).byteValue() &&
                message[1] == TriggerSysex.headerMessage.get(1).byteValue() &&
                message[2] == TriggerSysex.headerMessage.get(2).byteValue() &&
                message[3] == TriggerSysex.headerMessage.get(3).byteValue() &&
                message[4] == TriggerSysex.headerMessage.get(4).byteValue() &&
                message[5] == TriggerSysex.headerMessage.get(5).byteValue() &&
                message[6] == TriggerSysex.headerMessage.get(6).byteValue()){
            midiReceiver.dispatchByCommand(message);

        }
        else if (message[0] == ByteSequences.changeHeader.get(0).byteValue() &&
                message[1] == ByteSequences.changeHeader.get(1).byteValue() &&
                message[2] == ByteSequences.changeHeader.get(2).byteValue() &&
                message[3] == ByteSequences.changeHeader.get(3).byteValue() &&
                message[4] == ByteSequences.changeHeader.get(4).byteValue()) {

            midiReceiver.dispatchByGroup(message);
        }
        else if (message[0] == HeaderSysex.identityReply.get(0).byteValue() &&
                message[1] == HeaderSysex.identityReply.get(1).byteValue() &&
                message[2] == HeaderSysex.identityReply.get(2).byteValue() &&
                message[3] == HeaderSysex.identityReply.get(3).byteValue() &&
                message[4] == HeaderSysex.identityReply.get(4).byteValue())
        {
            dtxMessenger.onIdentityReply(message);
        } else if (message[0] == KitSysex.bulkDumpHeader.get(0).byteValue() &&
                message[1] == KitSysex.bulkDumpHeader.get(1).byteValue() &&
                message[2] == KitSysex.bulkDumpHeader.get(2).byteValue() &&
                message[3] == KitSysex.bulkDumpHeader.get(3).byteValue() &&
                message[4] == KitSysex.bulkDumpHeader.get(4).byteValue()){
            dtxMessenger.onFirmwareReply(message);
        } else if (message[0] == TempoSysex.scoreDumpHeader.get(0).byteValue() &&
                message[1] == TempoSysex.scoreDumpHeader.get(1).byteValue() &&
                message[2] == TempoSysex.scoreDumpHeader.get(2).byteValue() &&
                message[3] == TempoSysex.scoreDumpHeader.get(3).byteValue() &&
                message[4] == TempoSysex.scoreDumpHeader.get(4).byteValue()) {
            midiReceiver.handleScoreMessage(message);
        }
    }

    @Override
    public void g(b_2 from, int cable, int channel, int cc, int value) {

    }

    @Override
    public void h(b_2 from, int cable, int program, int bank, int num) {

    }

    @Override
    public void i(b_2 from, int cable, int channel, int cc, int value) {

    }

    @Override
    public void j(b_2 from, int cable, int value) {

    }

    @Override
    public void k(b_2 from, int cable, int channel, int noteNumber, int velocity) {
        // data1 is the pad tag put in the broadcast and dataorigine is the level stored in
        // SessionState. Notes in slots 0–5 share tag 1000 and level 0, and slots 11–14 share 1006
        // and level 6. For example, a note equal to slot 7 gives 1002 and level 2. When two slots
        // hold the same note, the earlier branch wins.
        int data1 = -1;

        int dataorigine = 0;
        if (noteNumber == SessionState.getInstance().getNote(0) ||
                noteNumber == SessionState.getInstance().getNote(1) ||
                noteNumber == SessionState.getInstance().getNote(2) ||
                noteNumber == SessionState.getInstance().getNote(3) ||
                noteNumber == SessionState.getInstance().getNote(4) ||
                noteNumber == SessionState.getInstance().getNote(5))
        {
            data1 = 1000;
            dataorigine = 0;
        }
        else if (noteNumber == SessionState.getInstance().getNote(6))
        {
            data1 = 1001;
            dataorigine = 1;
        }
        else if (noteNumber == SessionState.getInstance().getNote(7))
        {
            data1 = 1002;
            dataorigine = 2;
        }
        else if (noteNumber == SessionState.getInstance().getNote(8))
        {
            data1 = 1003;
            dataorigine = 3;
        }
        else if (noteNumber == SessionState.getInstance().getNote(9))
        {
            data1 = 1004;
            dataorigine = 4;
        }
        else if (noteNumber == SessionState.getInstance().getNote(10))
        {
            data1 = 1005;
            dataorigine = 5;
        }
        else if (noteNumber == SessionState.getInstance().getNote(11)
                || noteNumber == SessionState.getInstance().getNote(12)
                || noteNumber == SessionState.getInstance().getNote(13)
                || noteNumber == SessionState.getInstance().getNote(14))
        {
            data1 = 1006;
            dataorigine = 6;
        }
        else if (noteNumber == SessionState.getInstance().getNote(15))
        {
            data1 = 1007;
            dataorigine = 7;
        }
        else if (noteNumber == SessionState.getInstance().getNote(16))
        {
            data1 = 1008;
            dataorigine = 8;
        }

        // data1 stays -1 when no slot matched, so nothing is stored or broadcast.
        if(data1 == -1 || dataorigine == -1) return;
        // The level is stored before the broadcast, so receivers reading SessionState see the new
        // level.
        SessionState.getInstance().setLevel(dataorigine);
        Intent intent = new Intent("SelectPadChangeOnDevice");
        intent.putExtra("SelectBtnTagBySelectPadOnDevice", data1);

        getApplicationContext().sendBroadcast(intent);

    }

    @Override
    public void l(b_2 from, int cable, byte[] message) {

    }

    @Override
    public void m(b_2 from, int cable) {

    }

    @Override
    public void n(b_2 from, int cable, int fromNoteNumber, int toNoteNumber) {

    }

    @Override
    public void o(b_2 from, int cable, int channel) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance() works for any code run after this point.
        instance = this;

        UsbManager mUsbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
        attachListener = new ConnectionListener();
        detachListener = new DeviceListener();

        usbService = new a_2(getApplicationContext(), mUsbManager, attachListener, detachListener);
        midiReceiver = new MidiReplyBroadcaster();
        sysExParser = new SysExParser();
    }

    @Override
    public void onTerminate()
    {
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        super.onTerminate();

        if (usbService != null)
        {
            usbService.d();
        }
        usbService = null;
        connectedDevice = null;
        activeConnection = null;

    }

    @Override
    public void p(b_2 from, int cable) {

    }

    @Override
    public void q(b_2 from, int cable, int channel, int value1, int value2, int value3) {

    }

    @Override
    public void r(b_2 from, int cable) {

    }

    @Override
    public void s(b_2 from, int cable, int ms, int highByte) {

    }

    @Override
    public void t(b_2 from, int cable, int songPos, int highByte, int tuneRequest) {

    }

    @Override
    public void u(b_2 from, int cable) {

    }

    @Override
    public void v(b_2 from, int cable) {

    }

    @Override
    public void w(b_2 from, int cable, int value, int velocity, int now) {

    }

    @Override
    public void x(b_2 from, int cable, int channel) {

    }

    @Override
    public void y(b_2 from, int cable, int channel1, int pitchHigh, int pitchLow, int now) {

    }

    @Override
    public void z(b_2 from, int cable, int channel, int program) {

    }

    /**
     * Handles loss of the stored connection in a() and of the stored device in b(). Each compares
     * by identity, so events for other objects are ignored.
     */
    final class DeviceListener implements c.b.a.a.c.b_2 {

        @Override
        public void a(c_2 deviceFrom) {
            if (activeConnection != null && activeConnection == deviceFrom) {
                activeConnection = null;

                // dtxMessenger is created together with activeConnection in
                // ConnectionListener.c(), so it is set whenever this branch runs.
                dtxMessenger.stopPolling();

                dtxMessenger = null;

                // Clearing ready makes sendData() drop output unless the session is paused.
                SessionState.getInstance().setReady(false);
                SessionState.getInstance().setCalibrated(false);
                SessionState.getInstance().setTuned(false);
                SessionState.getInstance().setChecked(false);

                Intent intent = new Intent("DisconnectDTX402");
                getApplicationContext().sendBroadcast(intent);
            }
        }

        @Override
        public void b(b_2 deviceFrom) {
            if (connectedDevice != null && connectedDevice == deviceFrom) {
                connectedDevice = null;
            }
        }

        @Override
        public void c(UsbDevice usbDevice) {

        }
    }

    final class ConnectionListener implements c.b.a.a.c.a_2 {
        @Override
        public void a(b_2 from) {
            // Only the first device is kept; later ones are ignored until DeviceListener.b()
            // clears the field.
            if (connectedDevice != null) {
                return;
            }
            from.c(DTXHandleMidiPortMidi.this);
            connectedDevice = from;
        }

        @Override
        public void b(UsbDevice usbDevice) {

        }

        @Override
        public void c(c_2 connection) {
            if (activeConnection != null) {
                return;
            }
            // The connection and its handler are set together, which DeviceListener.a() relies on
            // when it tears them down.
            activeConnection = connection;

            dtxMessenger = new DeviceConnectionHandler();

            // Ready is set before the identity request, so any data sent through sendData() from
            // here on passes its ready check.
            SessionState.getInstance().setReady(true);
            dtxMessenger.requestIdentity();

        }
    }
}
