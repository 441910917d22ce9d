/*
 * Runs one data-manager operation over SysEx messages sent through DTXHandleMidiPortMidi while a
 * progress bar tracks it: uploading a song file, sending a user-song delete, saving a received
 * system dump to app storage, or uploading a saved .bin file. The operation code in SessionState
 * selects the branch both in startDataOperation and in DataManagerReceiver, so the exchange is a
 * reply-driven loop in which each incoming broadcast triggers the next outgoing message. Outgoing
 * file bytes are cut into 2800-byte slices and packed into 7-bit groups behind a byte count and
 * sequence byte, with a 7-bit checksum and 0xF7 at the end; incoming dump packets are unpacked the
 * reverse way and appended to a file. File bytes, packet counters and the progress value are
 * fields shared by startup, the send methods and the receiver, and the completion and failure
 * paths handled here end by restarting DTXDataManagerActivity, most of them after a dialog.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.data.catalog.GainSysex;
import app.data.catalog.SettingsLabels;
import app.data.catalog.TriggerSysex;
import app.session.SessionState;
import app.network.ConnectionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.Activity.DTXDataManagerActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Lifecycle callbacks and broadcasts registered without a handler both run on the main thread,
 * which is what lets the receiver and the send methods advance the same counter fields without
 * locking.
 */
public class DataManagerProgressFragment extends Fragment {

    private ImageButton			backButton = null;
    /**
     * Sequence byte written at sequenceOffset of each outgoing packet; reset to 0 when an upload
     * starts and incremented after every packet.
     */
    private byte				sequenceNumber = 0;
    /**
     * Index of the next slice to send; the send methods stop sending data once it equals
     * packetCount.
     */
    private int					packetIndex = 0;
    /**
     * Set to size / 2800 + 1, e.g. 6000 bytes gives 3 slices of 2800, 2800 and 400; an exact
     * multiple such as 5600 still gives 3, and the third slice then holds 0 bytes.
     */
    private int					packetCount = 0;
    /**
     * Bytes 0 and 1 of packetData hold the byte count, this offset holds the sequence byte,
     * encoded data starts at the next index, and the checksum range begins here.
     */
    private int					sequenceOffset = 2;
    private int					readBufferSize = 8192;
    /**
     * Raw bytes per slice before 7-bit packing; 2800 bytes pack into 400 groups of 8, i.e. 3200
     * encoded bytes.
     */
    private int					packetDataSize = 2800;
    /**
     * Holds the whole file to upload in memory; slices are copied out of it by packetIndex.
     */
    private byte[] 				fileData;
    private int					currentPacketSize = packetDataSize;
    private byte[]				packetBuffer;
    /**
     * Percent shown on the bar: start paths set it to 10, uploads map sent packets onto 10–100,
     * and dumps add 10 per header or packet.
     */
    private int					progressValue = 1;
    /**
     * Used to turn a negative signed byte into its unsigned value when summing checksums.
     */
    private int					signedByteBase = 128;
    private ProgressBar			progressBar = null;
    private File[]				files;
    private List<String>		fileNames;
    /**
     * Base name from the fragment arguments in save mode; ".bin" is appended when the output path
     * is built.
     */
    private String				fileName = null;
    /**
     * Target of the save dump; it is deleted at start and then appended to once per received
     * packet.
     */
    private File				outputFile = null;
    private String				directoryPath = null;
    /**
     * Byte count of the .bin file being uploaded; feeds both packetCount and the header built by
     * sendLoadHeader.
     */
    private long				fileLength = 0;
    /**
     * Position in the .bin listing built by startDataOperation, taken from the fragment arguments
     * in load mode.
     */
    private int					selectedFileIndex = 0;

    /**
     * One receiver serves every filter below, so the single unregister in onPause removes all of
     * its registrations at once.
     */
    private	DataManagerReceiver			receiver = null;
    /**
     * Filters are created in onCreateView and registered in onResume, which runs later in the
     * fragment lifecycle, so they are non-null by then.
     */
    private IntentFilter 				connectFilter = null;
    private IntentFilter 				disconnectFilter = null;
    private IntentFilter 				commandReplyFilter = null;
    private IntentFilter 				packetRequestFilter = null;
    private IntentFilter				memoryInfoFilter = null;
    private IntentFilter				userSongInfoFilter = null;
    private IntentFilter				modeCancelFilter = null;
    private IntentFilter				errorFilter = null;
    private IntentFilter				modeReplyFilter = null;
    private IntentFilter				dumpHeaderFilter = null;
    private IntentFilter				dumpPacketFilter = null;
    private IntentFilter				endOfPacketFilter = null;

    /**
     * Sends only the opening message(s) of the selected operation; every later step is driven by
     * broadcasts handled in DataManagerReceiver.
     */
    private void startDataOperation() {

        String			aFileName = null;
        long			fileSize = 0;
        ArrayList<Byte>	aMessage;
        byte[]			message;

        // Load song
        if (SessionState.getInstance().getDataOperation() == 0) {
            // Song path and size both come from SessionState; the caller has stored them before
            // this fragment starts.
            aFileName =  SessionState.getInstance().getSongFilePath();

            try {
                fileData = readFileBytesChunked(aFileName);
            } catch (Exception e) {
                // On a read failure the dialog is shown and nothing is sent, so no mode change is
                // requested.
                showLoadSongFailedDialog();
                return;
            }

            // packetCount for songs uses this stored size, while sendNextSongPacket slices by
            // fileData.length, so the two must agree for the slices to line up.
            fileSize = SessionState.getInstance().getSongFileSize();

            // Counters are reset here because the fields persist across resumes of the same
            // fragment.
            progressValue = 1;
            packetIndex = 0;
            sequenceNumber = 0;
            packetCount = (int)fileSize / packetDataSize + 1;

            if(true) {
                // Normal mode is requested first and transfer mode second; the ModeReply broadcast
                // that follows leads to sendSaveHeader.
                aMessage = TriggerSysex.normalModeRequest;
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
            if(true) {
                aMessage = TriggerSysex.transferModeRequest;
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }

            // 1 × 10 = 10, marking the operation as started before any packet is sent.
            progressValue *= 10;
            SessionState.getInstance().setIgnoredCount(progressValue);
        }
        //Pad
        else if (SessionState.getInstance().getDataOperation() == 1) {
            // This branch sends the userSongDelete message; completion arrives as a CommandReply
            // broadcast whose boolean extra is true.
            ArrayList<Byte> listBytes = TriggerSysex.userSongDelete;

            progressValue = 1;

            aMessage = listBytes;
            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
            message[9] &= (byte)0x40;
            message[10] = (byte)0x00;

            progressValue *= 10;

            SessionState.getInstance().setIgnoredCount(progressValue);
            // The bar shows 10 before the message goes out, so a reply can only move it forward.
            progressBar.setProgress(progressValue);

            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        }
        // Nothing to start in this mode
        else if (SessionState.getInstance().getDataOperation() == 2) {
        }
        // Save
        else if (SessionState.getInstance().getDataOperation() == 3) {
            progressValue = 1;
            // The dump is written to the app's external files directory, the same directory load
            // mode lists.
            directoryPath = getContext().getExternalFilesDir(null).getPath();
            outputFile = new File(directoryPath + "/" + fileName + ".bin");
            // handleDumpPacket opens the file in append mode, so without this delete a new dump
            // would be added after an earlier file's bytes; deleting a missing file just returns
            // false.
            outputFile.delete();


            progressValue *= 10;
            SessionState.getInstance().setIgnoredCount(progressValue);
            progressBar.setProgress(progressValue);

            // After the mode requests, a ModeReply broadcast triggers the dump request in the
            // receiver.
            if(true) {
                aMessage = TriggerSysex.normalModeRequest;
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
            if(true) {
                aMessage = TriggerSysex.transferModeRequest;
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }

        }
        // Load
        else if (SessionState.getInstance().getDataOperation() == 4) {
            // Load mode lists the same directory save mode writes to.
            directoryPath = getContext().getExternalFilesDir(null).getPath();
            final String filterString = ".bin";
            // The name only has to contain ".bin" or ".BIN" anywhere, so "x.bin.bak" also matches
            // while ".Bin" does not.
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.contains(filterString) != false || name.contains(filterString.toUpperCase()) != false;
                }
            };
            files = new File(directoryPath).listFiles(filter);

            fileNames = new ArrayList<String>();
            // listFiles returns null when the directory cannot be listed; then nothing is read or
            // sent and the bar stays where it was.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    fileNames.add(files[i].getName());
                }
                try {
                    // selectedFileIndex indexes this listing, so it must refer to the same
                    // ordering the caller used when the index was chosen.
                    fileData = readFileBytesChunked(files[selectedFileIndex].toString());
                } catch (Exception e) {
                    showLoadFailedDialog();
                    return;
                }

                fileLength = fileData.length;

                progressValue = 1;
                packetIndex = 0;
                sequenceNumber = 0;
                // E.g. 3000 bytes gives 3000 / 2800 + 1 = 2 slices, of 2800 and 200 bytes.
                packetCount = (int) fileLength / packetDataSize + 1;

                progressValue *= 10;
                SessionState.getInstance().setIgnoredCount(progressValue);

                if(true) {
                    aMessage = TriggerSysex.normalModeRequest;
                    message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                }
                if (true) {
                    aMessage = TriggerSysex.transferModeRequest;
                    message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                }

            }
        }
    }

    /**
     * Called once per PacketRequest broadcast in load mode; each call sends one slice, and the
     * call after the last slice sends the end message and the success dialog instead.
     */
    private void sendNextDataPacket() {
        byte[] data;
        byte[] buffer;
        ArrayList<Byte> aMessage;
        byte[] message;

        if(packetIndex < packetCount) {
            // The packet head template is prepended to the packet built below.
            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.packetHead.toArray());

            // For 3000 bytes at packetIndex 1, 3000 − 2 × 2800 is negative, so the size becomes
            // 3000 − 2800 = 200.
            currentPacketSize = packetDataSize;

            // The last packet may be shorter
            if(fileData.length - (packetIndex + 1) * packetDataSize < 0)
                currentPacketSize = fileData.length - packetIndex * packetDataSize;

            buffer = new byte[currentPacketSize];
            data = fileData;

            // The slice starts at packetIndex × 2800 within fileData.
            for (int index = 0; index < currentPacketSize; index++)
                buffer[index] = data[index + packetIndex * packetDataSize];

            // Each full group of 7 raw bytes becomes 8, and a partial group of r bytes becomes r +
            // 1; for 200 bytes: 28 × 8 + 4 = 228, plus 1 for the remainder of 4, giving 229.
            int packetSize = (int) Math.floor((float)currentPacketSize / 7) * 8 + currentPacketSize % 7;
            if(currentPacketSize % 7 > 0)
                packetSize++;
            // The extra 5 bytes are two count bytes, the sequence byte, the checksum and the
            // closing 0xF7.
            byte[] packetData = new byte[packetSize + 5];
            // Convert raw input data to 7-bit sysex data
            byte[] dataConv;
            // The encoded length equals packetSize, so the copy below fills indices 3 through
            // packetSize + 2 exactly.
            dataConv = encodeSysexBlocks(buffer);

            // Copy converted data to Sysex packet
            for(int index = 0; index < dataConv.length; index++)
                packetData[index + 3] = dataConv[index];

            if(sequenceNumber > 127)
                sequenceNumber = 0;

            // Set sequence number
            packetData[sequenceOffset] = sequenceNumber;
            sequenceNumber++;

            // Set byte count
            int byteCount = packetSize + 1;
            // byteCount counts the sequence byte plus the data and is split into high and low
            // 7-bit parts, e.g. 229 + 1 = 230 gives 1 and 102.
            packetData[0] = (byte)Math.floor(byteCount / 128);
            packetData[1] = (byte)(byteCount % 128);

            // Set checksum
            packetData[packetData.length-2] = checksumNegate(sumSignedBytes(packetData, sequenceOffset, sequenceOffset + packetSize + 1));

            // End Sysex
            packetData[packetData.length-1] = (byte)0xF7;

            // Advanced before the progress update so the bar reflects packets already sent.
            packetIndex++;

            // The send buffer is rebuilt for each packet as head followed by packetData.
            packetBuffer = new byte[message.length + packetData.length];
            System.arraycopy(message, 0, packetBuffer, 0, message.length);
            System.arraycopy(packetData, 0, packetBuffer, message.length, packetData.length);

            DTXHandleMidiPortMidi.getInstance().sendData(0, packetBuffer);

                // E.g. 1 of 2 packets sent gives 1 / 2 × 90 + 10 = 55, and the last packet gives
                // 100.
                progressValue = (int) ((double) packetIndex / packetCount * (90.0) + 10.0);
                progressBar.setProgress(progressValue);
                SessionState.getInstance().setIgnoredCount(progressValue);
        }
        else
        {
            // Reached on the PacketRequest that follows the last slice, so the end message waits
            // for that final request.
            aMessage = TriggerSysex.packetsEndMessage;
            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);


            showLoadSuccessDialog();
        }
    }

// SaveSystemSettings
    private void showSaveFailedDialog() {
        // Progress is pinned to 100 in SessionState, and both OK and cancel finish the current
        // activity and start DTXDataManagerActivity again.
        SessionState.getInstance().setIgnoredCount(100);
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(
                        DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_save_alldata_failed_message)
                        )
                .setPositiveButton(
                        DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        // show() does not block, so this reset happens while the dialog is still on screen.
        progressValue = 1;
    }
    //LoadSystemSettings
    private void showLoadFailedDialog() {
        // Same restart-on-OK-or-cancel flow as the save failure dialog, with the load message.
        SessionState.getInstance().setIgnoredCount(100);
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(
                        getString(R.string.UIKeys_dialog_load_alldata_failed_message)
                )
                .setPositiveButton(
                        getString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        progressValue = 1;
    }
    //LoadSong
    private void showLoadSongFailedDialog() {
        // Shown for song read failures and for ModeCancel or Error broadcasts in song mode.
        SessionState.getInstance().setIgnoredCount(100);
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(
                        getString(R.string.UIKeys_dialog_load_song_failed_message)
                )
                .setPositiveButton(
                        getString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        progressValue = 1;
    }

    /**
     * Packs the low 28 bits of a big-endian 4-byte value into four bytes of 7 bits each, most
     * significant group first; e.g. 2800 gives {0x00, 0x00, 0x15, 0x70} since 2800 = 21 × 128 +
     * 112. Input must be at most 4 bytes because bytesIn holds 32 entries.
     */
    private byte[] encodeFileLength(byte[] bytes) {
        int[] bytesIn = new int[32];
        int[] bytesOut = new int[32];
        int i;

        for(i = 0; i < bytes.length; i++) {
            // Each entry keeps the masked bit's weight, so a value above 0 means the bit is set;
            // entry 0 is the top bit of the first byte.
            bytesIn[i*8+0] = bytes[i] & 0x80;
            bytesIn[i*8+1] = bytes[i] & 0x40;
            bytesIn[i*8+2] = bytes[i] & 0x20;
            bytesIn[i*8+3] = bytes[i] & 0x10;
            bytesIn[i*8+4] = bytes[i] & 0x08;
            bytesIn[i*8+5] = bytes[i] & 0x04;
            bytesIn[i*8+6] = bytes[i] & 0x02;
            bytesIn[i*8+7] = bytes[i] & 0x01;
        }

        // Walks input bits 31 down to 4 into output slots from 31 down, and each time the input
        // index leaves a multiple-of-7 run (25, 18, 11, 4) the next slot down (24, 16, 8, 0) is
        // forced to 0 so every output byte keeps a clear top bit; input bits 0–3 are never copied.
        int idxIn = 31;
        int idx;
        for(idx = 31; idx > 0; idx--) {
            if(bytesIn[idxIn] > 0)
                bytesOut[idx] = 1;
            if((idxIn % 7) == 4) {
                idx--;
                bytesOut[idx] = 0;
            }
            idxIn--;
        }

        // Reassembles each run of 8 flags into one byte, first flag as the top bit.
        byte[] bytesOutFinal = new byte[4];
        for(i = 0; i < 4; i++)
            bytesOutFinal[i] = (byte)((bytesOut[i*8+0] << 7) + (bytesOut[i*8+1] << 6) + (bytesOut[i*8+2] << 5) + (bytesOut[i*8+3] << 4) +
                    (bytesOut[i*8+4] << 3) + (bytesOut[i*8+5] << 2) + (bytesOut[i*8+6] << 1) + (bytesOut[i*8+7] << 0));

        return bytesOutFinal;
    }

    //Convert 8 bit data to sysex format
    private byte[] encodeInt32(byte[] bytes) {
        // Same bit mapping as encodeFileLength: the low 28 bits of the 4 input bytes become four
        // 7-bit bytes; here it encodes the song file size for the song header.
        int[] bytesIn = new int[32];
        int[] bytesOut = new int[32];
        int i;

        for(i = 0; i < bytes.length; i++) {
            bytesIn[i*8+0] = bytes[i] & 0x80;
            bytesIn[i*8+1] = bytes[i] & 0x40;
            bytesIn[i*8+2] = bytes[i] & 0x20;
            bytesIn[i*8+3] = bytes[i] & 0x10;
            bytesIn[i*8+4] = bytes[i] & 0x08;
            bytesIn[i*8+5] = bytes[i] & 0x04;
            bytesIn[i*8+6] = bytes[i] & 0x02;
            bytesIn[i*8+7] = bytes[i] & 0x01;
        }

        int idxIn = 31;
        int idx;
        for(idx = 31; idx > 0; idx--) {
            if(bytesIn[idxIn] > 0)
                bytesOut[idx] = 1;
            if((idxIn % 7) == 4) {
                idx--;
                bytesOut[idx] = 0;
            }
            idxIn--;
        }

        byte[] bytesOutFinal = new byte[4];
        for(i = 0; i < 4; i++)
            bytesOutFinal[i] = (byte)((bytesOut[i*8+0] << 7) + (bytesOut[i*8+1] << 6) + (bytesOut[i*8+2] << 5) + (bytesOut[i*8+3] << 4) +
                    (bytesOut[i*8+4] << 3) + (bytesOut[i*8+5] << 2) + (bytesOut[i*8+6] << 1) + (bytesOut[i*8+7] << 0));

        return bytesOutFinal;
    }

    /**
     * Sums data from offset up to the exclusive index size, counting a negative byte b as 128 + (b
     * + 128) = b + 256, its unsigned value; e.g. (byte)0xF7 = −9 adds 247.
     */
    private int sumSignedBytes(byte[] data, int offset, int size) {
        int checksum = 0;

        for(int index = offset; index < size; index++) {
            if(data[index] >= 0)
                checksum += data[index];
            else {
                checksum += signedByteBase + (data[index] + signedByteBase);
            }
        }

        return checksum;
    }

    /**
     * Same unsigned sum as sumSignedBytes, used for song packets.
     */
    private int sumUnsignedBytes(byte[] data, int offset, int size) {
        int checksum = 0;

        for(int index = offset; index < size; index++) {
            if(data[index] >= 0)
                checksum += data[index];
            else {
                checksum += signedByteBase + (data[index] + signedByteBase);
            }
        }

        return checksum;
    }

    /**
     * Forces both the session value and the bar to 100 before the dialog, since dump packets only
     * add 10 each.
     */
    private void showSaveSuccessDialog() {
        // Force to 100%
        SessionState.getInstance().setIgnoredCount(100);
        progressValue = 100;
        progressBar.setProgress(progressValue);

        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_save_alldata_successful_message)
                )
                .setPositiveButton(
                        DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        progressValue = 1;
        // Runs after show() returns, passing the path of the file the dump was appended to.
        ConnectionChecker.notifySaved(getContext(), outputFile.getAbsolutePath());
    }

    /**
     * Reached from sendNextDataPacket after the end message for a .bin upload.
     */
    private void showLoadSuccessDialog() {
        // Force to 100%
        SessionState.getInstance().setIgnoredCount(100);
        progressValue = 100;
        progressBar.setProgress(progressValue);

        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_alldata_successful_message)
                )
                .setPositiveButton(
                        DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        progressValue = 1;

    }
    //LoadSong
    private void showLoadSongSuccessDialog() {
        // Sets no progress itself; sendNextSongPacket has already set 100 before calling it.
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_song_successful_message)
                )
                .setPositiveButton(
                        DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_OK_message),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intent);
                            }
                        }
                )
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Intent intent = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                        getActivity().finish();
                        startActivity(intent);
                    }
                }).show();
        progressValue = 1;
    }

    private byte[] readFileBytes(String path) throws IOException {
        byte[] buffer = new byte[readBufferSize];
        try (FileInputStream inputStream = new FileInputStream(path);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); ) {
            while (inputStream.read(buffer) > 0) {
                outputStream.write(buffer);
            }
            return outputStream.toByteArray();
        }
    }

    /**
     * Reads the whole file in 8192-byte chunks, writing only the r bytes actually read on a short
     * read so the result length matches the file; open or read errors propagate as IOException and
     * both streams are closed by try-with-resources.
     */
    private byte[] readFileBytesChunked(String path) throws IOException {
        byte[] buffer = new byte[readBufferSize];
        try (FileInputStream inputStream = new FileInputStream(path);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); ) {
            int r;
            while ((r = inputStream.read(buffer)) > 0) {
                if(r < readBufferSize)
                    outputStream.write(Arrays.copyOfRange(buffer, 0, r));
                else
                    outputStream.write(buffer);
            }
            return outputStream.toByteArray();
        }
    }

    @Override
    public void onPause() {

        // Unregistering a receiver that was never registered throws, so this relies on onResume
        // always having run first.
        getActivity().unregisterReceiver(receiver);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registration happens before startDataOperation so replies to the first messages cannot
        // arrive before the receiver is listening.
        registerLocalReceiver(connectFilter);
        registerLocalReceiver(disconnectFilter);
        registerLocalReceiver(commandReplyFilter);
        registerLocalReceiver(memoryInfoFilter);
        registerLocalReceiver(packetRequestFilter);
        registerLocalReceiver(userSongInfoFilter);
        registerLocalReceiver(modeReplyFilter);
        registerLocalReceiver(dumpHeaderFilter);
        registerLocalReceiver(dumpPacketFilter);
        registerLocalReceiver(endOfPacketFilter);
        registerLocalReceiver(modeCancelFilter);
        registerLocalReceiver(errorFilter);

        // Runs on every resume, so coming back to the fragment restarts the selected operation
        // from its first message.
        startDataOperation();

    }

    private void registerLocalReceiver(IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Builds songHeader + two zero bytes + the 4-byte 7-bit file size + a 2-byte title length +
     * the 7-bit-packed title + 0xF7, e.g. a 10-byte title packs to 12 bytes and gives length bytes
     * 0 and 12.
     */
    public  void sendSaveHeader() {
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.songHeader.toArray());

        byte[] intBuffer = new byte[2];
        // The stored song size is cast to int before encoding, so only its low 28 bits survive
        // encodeInt32.
        byte[] intBytes = encodeInt32(ByteBuffer.allocate(4).putInt(
                (int)SessionState.getInstance().getSongFileSize()
        ).array());
        // The title is converted to ISO-2022-JP bytes before packing; the length bytes below count
        // the packed bytes, not the characters.
        byte[] bodyBytes = encodeSysexBlocksAlt(SessionState.getInstance().getUserTitle().getBytes(Charset.forName("ISO-2022-JP")));
        byte[] sizeBytes = new byte[2];
        sizeBytes[0] = (byte)Math.floor(bodyBytes.length / 128);
        sizeBytes[1] = (byte)(bodyBytes.length % 128);
        byte[] eofChar = new byte[1];
        eofChar[0] = (byte)0xF7;

        message = appendBytes(message, intBuffer);
        message = appendBytes(message, intBytes);
        message = appendBytes(message, sizeBytes);
        message = appendBytes(message, bodyBytes);
        message = appendBytes(message, eofChar);

        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Same slicing, packing, sequence, count and checksum layout as sendNextDataPacket, but with
     * the song packet head and the Alt helpers, and a different end path.
     */
    public void sendNextSongPacket() {
        byte[] message;
        byte[] buffer;
        ArrayList<Byte> aMessage;

        byte[] data;
        byte[] packetData;

        if(packetIndex < packetCount) {

            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.songPacketHead.toArray());
            // The short last slice is sized by fileData.length, not by the SessionState size used
            // for packetCount.
            currentPacketSize = packetDataSize;
            // The last packet may be shorter
            if(fileData.length - (packetIndex + 1) * packetDataSize < 0)
                currentPacketSize = fileData.length - packetIndex * packetDataSize;

            // Slice off the current portion..
            buffer = new byte[currentPacketSize];
            data = fileData;

            for (int index = 0; index < currentPacketSize; index++)
                buffer[index] = data[index + packetIndex * packetDataSize];

            int packetSize = (int) Math.floor((float)currentPacketSize / 7) * 8 + currentPacketSize % 7;
            if(currentPacketSize % 7 > 0)
                packetSize++;
            packetData = new byte[packetSize + 5];
            // Convert raw input data to 7-bit sysex data
            byte[] dataConv;
            dataConv = encodeSysexBlocksAlt(buffer);

            // Copy converted data to Sysex packet
            for(int index = 0; index < dataConv.length; index++)
                packetData[index + 3] = dataConv[index];

            if(sequenceNumber > 127)
                sequenceNumber = 0;

            // Set sequence number
            packetData[sequenceOffset] = sequenceNumber;
            sequenceNumber++;

            // Set byte count
            int byteCount = packetSize + 1;
            packetData[0] = (byte)Math.floor(byteCount / 128);
            packetData[1] = (byte)(byteCount % 128);

            // Set checksum
            packetData[packetData.length-2] = checksumNegateAlt(sumUnsignedBytes(packetData, sequenceOffset, sequenceOffset + packetSize + 1));

            // End Sysex
            packetData[packetData.length-1] = (byte)0xF7;

            // Advanced before the progress update, as in sendNextDataPacket.
            packetIndex++;

            packetBuffer = new byte[message.length + packetData.length];
            System.arraycopy(message, 0, packetBuffer, 0, message.length);
            System.arraycopy(packetData, 0, packetBuffer, message.length, packetData.length);

            DTXHandleMidiPortMidi.getInstance().sendData(0, packetBuffer);

            progressValue = (int) ((double) packetIndex / packetCount * (90.0) + 10.0);


            progressBar.setProgress(progressValue);
            SessionState.getInstance().setIgnoredCount(progressValue);
        }
        else
        {
            aMessage = TriggerSysex.packetsEndMessage;
            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);

            // progressValue already equals 100 here, because the last packet set it with
            // packetIndex equal to packetCount; packetCount is at least 1, so one packet always
            // precedes this.
            SessionState.getInstance().setIgnoredCount(100);
            progressBar.setProgress(progressValue);
            // After a completed upload the user tag is set to the title that was sent in the
            // header.
            SessionState.getInstance().setUserTag(
                    SessionState.getInstance().getUserTitle()
            );


            showLoadSongSuccessDialog();
        }
    }

    public void sendLoadHeader() {
        // Overwrites bytes 9 to 12 of the fileHeader template with the 7-bit file length, so the
        // template must be at least 13 bytes; e.g. 3000 bytes = 23 × 128 + 56 gives {0, 0, 23,
        // 56}.
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.fileHeader.toArray());
        // Encode the file size (4-bytes/32-bits) into 7-bit Sysex format
        byte[] intBytes = ByteBuffer.allocate(4).putInt((int)this.fileLength).array();
        intBytes = encodeFileLength(intBytes);
        message[9] = intBytes[0];
        message[10] = intBytes[1];
        message[11] = intBytes[2];
        message[12] = intBytes[3];

        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Each call strips the first 12 and the last 2 bytes of the packet, unpacks the rest, appends
     * it to outputFile and requests the next packet; packets shorter than 14 bytes give a negative
     * array size.
     */
    public void handleDumpPacket(byte[] packetMessage) {
        byte[] dataMessage;
        byte[] convertedData;

        // Each packet adds 10 to the progress value, independent of the dump's total size.
        SessionState.getInstance().setIgnoredCount(progressValue +=10);
        progressBar.setProgress(progressValue);

        dataMessage = new byte[packetMessage.length - 12 - 2];
        int index = 0;
        for(int byteIndex = 12; byteIndex < packetMessage.length - 2; byteIndex++) {
            dataMessage[index] = packetMessage[byteIndex];
            index++;
        }

        // Decode the Sysex to raw data
        convertedData = decodeSysexBlocks(dataMessage);

        try {
            // Append mode depends on the delete done in startDataOperation for a fresh dump.
            FileOutputStream outputFileStream = new FileOutputStream(outputFile, true);
            outputFileStream.write(convertedData);
            outputFileStream.close();
        } catch(IOException ioEx) {
            // On a write error no further packet is requested, so the exchange stops at the
            // failure dialog.
            showSaveFailedDialog();
            return;
        }

        // The next packet request is sent only after the current packet is on disk, keeping the
        // file in packet order.
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.packetRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }
    /**
     * Returns a new array holding b1 followed by b2; the decoder calls it once per group.
     */
    byte[] concatBytes(byte[] b1, byte[] b2) {
        byte[] merged = new byte[b1.length + b2.length];
        System.arraycopy(b1,0,merged,0,b1.length);
        System.arraycopy(b2,0,merged,b1.length,b2.length);
        return merged;
    }
    byte[] concatBytesAlt(byte[] b1, byte[] b2) {
        byte[] merged = new byte[b1.length + b2.length];
        System.arraycopy(b1,0,merged,0,b1.length);
        System.arraycopy(b2,0,merged,b1.length,b2.length);
        return merged;
    }
    byte[] appendBytes(byte[] b1, byte[] tail) {
        byte[] merged = new byte[b1.length + tail.length];
        System.arraycopy(b1,0,merged,0,b1.length);
        System.arraycopy(tail,0,merged,b1.length,tail.length);
        return merged;
    }
    /**
     * Splits input into 8-byte groups, the last one shorter, and concatenates each group's decoded
     * bytes; for 12 bytes the sizes go 8, then 4 since 8 + 8 > 12, then 0 since 12 + 4 > 12, which
     * ends the loop. Empty input returns an empty array.
     */
    byte[] decodeSysexBlocks(byte[] encodedBytes) {
        byte[] decodedBytes = new byte[0];

        int blockSize = Math.min(8, encodedBytes.length);
        int startIndex = 0;
        int endIndex;

        while(startIndex < encodedBytes.length) {
            endIndex = startIndex + blockSize;
            decodedBytes = concatBytes(decodedBytes, decodeSevenBitBlock(Arrays.copyOfRange(encodedBytes, startIndex, endIndex)));

            // Shrink the last block to the remaining bytes
            if((endIndex + blockSize) > encodedBytes.length) {
                blockSize = encodedBytes.length - endIndex;
            }
            startIndex = endIndex;
        }

        return decodedBytes;
    }
    /**
     * Treats the first byte as a header whose bit 0x40 >> (i − 1) restores the top bit of data
     * byte i, so L input bytes give L − 1 output bytes; e.g. {0x40, 0x01, 0x02} gives {0x81,
     * 0x02}. Input must be non-empty, and decodeSysexBlocks passes at most 8 bytes.
     */
    byte[] decodeSevenBitBlock(byte[] originalBytes) {
        int bSize = originalBytes.length;
        int[] bits = new int[originalBytes.length - 1];
        byte[] newBytes = new byte[originalBytes.length - 1];

        for(int pos = 0; pos < bSize; pos += 8)
        {
            int blockSize = (bSize - pos > 8) ? 8 : (bSize - pos);
            byte top = originalBytes[pos];
            for(int i = 1; i < blockSize; i++)
            {
                // For i = 1 this reads header bit 6, matching the 128 >> 1 set by the encoder for
                // the first byte.
                bits[pos + i - 1] = originalBytes[pos + i] | (((top >> (7 - i)) & 1) << 7);
            }
        }

        for(int i = 0; i < bits.length; i++)
            newBytes[i] = (byte) bits[i];

        return newBytes;
    }

    byte checksumNegate(int v) {
        // Java's % keeps the sign of the dividend, so −v % 128 lies in −127..0 and adding 128 maps
        // it to 1..127; e.g. v = 300 gives −44 then 84, and 300 + 84 = 384 = 3 × 128. A v that is
        // a multiple of 128 gives 0.
        int value = -1 * v % 128;

        return (byte) (value < 0 ? value + 128 : value);
    }

    byte checksumNegateAlt(int v) {
        // Same 7-bit negation as checksumNegate, used for song packets.
        int value = -1 * v % 128;

        return (byte) (value < 0 ? value + 128 : value);
    }
    // - When calculating a 7-bit overflow byte from 8-bit data bytes, shift the bits instead of creating a mask
    byte[] encodeSevenBitBlock(byte[] originalBytes) {
        // Emits a header byte then the low 7 bits of each of up to 7 input bytes, with byte pos's
        // top bit stored as 128 >> (pos + 1); e.g. {0x81, 0x02} gives {0x40, 0x01, 0x02}. Inputs
        // over 7 bytes return null, but encodeSysexBlocks never passes more than 7.
        int[] bits = new int[originalBytes.length + 1];
        byte[] newBytes = new byte[originalBytes.length + 1];

        if(originalBytes.length > 7) return null; // only process 7-byte at a time; will not auto chunk

        int pos = 0;
        while (pos < originalBytes.length){
            int idx = pos + 1;
            if((originalBytes[pos] & 0x80) > 0) {
                bits[0] |= 128 >> idx;
            }
            bits[idx] = originalBytes[pos] & 0x7f;
            pos++;
        }

        for(int i = 0; i < bits.length; i++)
            newBytes[i] = (byte) bits[i];

        return newBytes;
    }
    /**
     * Packs input in 7-byte groups into 8-byte groups; the output length always equals the
     * packetSize formula used by the send methods.
     */
    byte[] encodeSysexBlocks(byte[] encodedBytes) {
        byte[] decodedBytes = new byte[0];

        // For 10 bytes the group sizes go 7, then 3 since 7 + 7 > 10, then 0, giving 8 + 4 = 12
        // encoded bytes; empty input yields an empty array.
        int blockSize = Math.min(7, encodedBytes.length);
        int startIndex = 0;
        int endIndex;

        while(startIndex < encodedBytes.length) {
            endIndex = startIndex + blockSize;
            decodedBytes = concatBytesAlt(decodedBytes, encodeSevenBitBlock(Arrays.copyOfRange(encodedBytes, startIndex, endIndex)));

            // Shrink the last block to the remaining bytes
            if((endIndex + blockSize) > encodedBytes.length)
                blockSize = encodedBytes.length - endIndex;
            startIndex = endIndex;
        }

        return decodedBytes;
    }

    /**
     * Same grouping as encodeSysexBlocks, built with appendBytes and encodeSevenBitBlockAlt; used
     * for song packets and the song title.
     */
    byte[] encodeSysexBlocksAlt(byte[] encodedBytes) {
        byte[] decodedBytes = new byte[0];

        int blockSize = Math.min(7, encodedBytes.length);
        int startIndex = 0;
        int endIndex;

        while(startIndex < encodedBytes.length) {
            endIndex = startIndex + blockSize;
            decodedBytes = appendBytes(decodedBytes, encodeSevenBitBlockAlt(Arrays.copyOfRange(encodedBytes, startIndex, endIndex)));

            // Shrink the last block to the remaining bytes
            if((endIndex + blockSize) > encodedBytes.length) {
                blockSize = encodedBytes.length - endIndex;
            }
            startIndex = endIndex;
        }

        return decodedBytes;
    }

    byte[] encodeSevenBitBlockAlt(byte[] originalBytes) {
        // Same header-plus-low-7-bits mapping as encodeSevenBitBlock.
        int[] bits = new int[originalBytes.length + 1];
        byte[] newBytes = new byte[originalBytes.length + 1];

        if(originalBytes.length > 7) return null; // only process 7-byte at a time; will not auto chunk

        int pos = 0;
        while (pos < originalBytes.length){
            int idx = pos + 1;
            if((originalBytes[pos] & 0x80) > 0) {
                bits[0] |= 128 >> idx;
            }
            bits[idx] = originalBytes[pos] & 0x7f;
            pos++;
        }

        for(int i = 0; i < bits.length; i++)
            newBytes[i] = (byte) bits[i];

        return newBytes;

    }

    /**
     * Inner class, so it reads and advances the fragment's counters and views directly; the branch
     * is picked by SessionState's operation at the moment each broadcast arrives, and actions with
     * no case, such as ConnectDTX402, do nothing.
     */
    public class DataManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            ArrayList<Byte> aMessage;
            byte[] message;
            // Song upload: ModeReply sends the header, CommandReply starts packets, and each
            // PacketRequest sends one packet or finishes.
            if(SessionState.getInstance().getDataOperation() == 0) {
                if (action != null) {
                    switch (action) {
                        case "CommandReply":
                            // packetsStart is what leads to the first PacketRequest.
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.packetsStart.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                            break;
                        case "ModeReply":
                            sendSaveHeader();
                            break;
                        case "PacketRequest":
                            sendNextSongPacket();
                            break;
                        case "ModeCancel":
                        // ModeCancel and Error share this path, which returns the peer to normal
                        // mode before the failure dialog.
                        case "Error":
                            aMessage = TriggerSysex.normalModeRequest;
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                            if (backButton != null) {
                                backButton.setEnabled(true);
                            }
                            showLoadSongFailedDialog();
                            break;
                    }
                }
            } // Pad Settings
            else if(SessionState.getInstance().getDataOperation() == 1) {
                if (action != null) {
                    switch (action) {
                        case "CommandReply":
                            // Only a true extra completes the delete; false or missing leaves the
                            // bar at 10 with no dialog.
                            if (intent.getBooleanExtra("CommandReply",false))
                            {
                                // The user tag is cleared because the delete succeeded, then the
                                // activity restarts without a dialog.
                                SessionState.getInstance().setUserTag("");
                                SessionState.getInstance().setIgnoredCount(100);
                                progressValue = 100;
                                progressBar.setProgress(progressValue);

                                Intent intentNextFragment = new Intent(getActivity().getApplication(), DTXDataManagerActivity.class);
                                getActivity().finish();
                                startActivity(intentNextFragment);
                            }
                            break;
                    }
                }
            }
            else if(SessionState.getInstance().getDataOperation() == 2) {
            }
            else if(SessionState.getInstance().getDataOperation() == 3) {
                if (action != null) {
                    switch (action) {
                        case "ModeReply":
                            // In save mode the ModeReply answer is the dump request, not a header.
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.dumpRequest.toArray());
                                DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                            break;
                        case "SystemFileDumpHeader":
                            // The dump header adds 10 and asks for the first packet;
                            // handleDumpPacket asks for each later one.
                            SessionState.getInstance().setIgnoredCount(progressValue += 10);
                            progressBar.setProgress(progressValue);
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.packetRequest.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                            break;
                        case "SystemFileDumpPacket":
                            // The raw packet arrives in the extra named after the action.
                            byte[] packetMessage = intent.getByteArrayExtra("SystemFileDumpPacket");
                            handleDumpPacket(packetMessage);
                            break;
                        case "EndOfPacket":
                            // The dump end message goes out first, then normal mode is requested,
                            // before the success dialog.
                            byte[] dumpEndMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) GainSysex.dumpEndMessage.toArray());
                                    DTXHandleMidiPortMidi.getInstance().sendData(0, dumpEndMessage);

                            byte[] normalModeRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.normalModeRequest.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, normalModeRequest);
                            showSaveSuccessDialog();
                            break;
                        case "Error":
                            aMessage = TriggerSysex.normalModeRequest;
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                            showSaveFailedDialog();
                            break;
                        case "ModeCancel":
                            aMessage = TriggerSysex.normalModeRequest;
                            message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                            showSaveFailedDialog();
                            break;
                    }
                }
            }
            else if(SessionState.getInstance().getDataOperation() == 4 && action != null) {
                // .bin upload: ModeReply sends sendLoadHeader's header, CommandReply starts
                // packets, and each PacketRequest sends one slice.
                switch (action) {
                    case "PacketRequest":
                        sendNextDataPacket();
                        break;
                    case "CommandReply":
                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TriggerSysex.packetsStart.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                        break;
                    case "ModeCancel":
                        aMessage = TriggerSysex.normalModeRequest;
                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);


                        // Cancel and Error both return the peer to normal mode before the load
                        // failure dialog.
                        showLoadFailedDialog();
                        break;
                    case "ModeReply":
                        sendLoadHeader();
                        break;
                    case "Error":
                        aMessage = TriggerSysex.normalModeRequest;
                        message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) aMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                        showLoadFailedDialog();
                        break;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // Inflates the progress layout and sets up the toolbar and the filters before onResume
        // registers them and starts the operation.
        view = inflater.inflate(R.layout.fragment_dtx_datamanager_progress_view, container, false);

        TextView title  = (TextView) getActivity().findViewById(R.id.toolbar_title);

        // The toolbar title list is indexed by the operation code.
        title.setText(SettingsLabels.dataManagerTitles.get(SessionState.getInstance().getDataOperation()));

        ImageButton imageButton = getActivity().findViewById(R.id.toolbar_left_button);
        // Hides the toolbar's left button so it cannot be used while the transfer runs.
        imageButton.setVisibility(View.INVISIBLE);

        // Progress Bar
        {
            View childView;
            childView = view.findViewById(R.id.dataManagerProgress);
            progressBar = (ProgressBar) childView.findViewById(R.id.progressBar);
        }

        // Arguments must be present in modes 3 and 4: "data" holds a file name string in save mode
        // and a list index int in load mode.
        if(SessionState.getInstance().getDataOperation() == 3) {
            fileName =  this.getArguments().getString("data");
        } else if(SessionState.getInstance().getDataOperation() == 4) {
            selectedFileIndex =  this.getArguments().getInt("data");
        }

        // A new receiver is made per view creation; onPause unregisters whichever one onResume
        // registered.
        receiver = new DataManagerReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        commandReplyFilter = new IntentFilter("CommandReply");
        packetRequestFilter = new IntentFilter("PacketRequest");
        memoryInfoFilter = new IntentFilter("MemoryInformationReply");
        userSongInfoFilter = new IntentFilter("UserSongInformationReply");

        modeCancelFilter = new IntentFilter("ModeCancel");
        errorFilter = new IntentFilter("Error");
        modeReplyFilter = new IntentFilter("ModeReply");


        dumpHeaderFilter = new IntentFilter("SystemFileDumpHeader");
        dumpPacketFilter = new IntentFilter("SystemFileDumpPacket");
        endOfPacketFilter = new IntentFilter("EndOfPacket");

        return view;

    }
}
