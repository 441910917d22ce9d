/*
 * Writes a firmware image from the app's assets to the device over SysEx in 256-byte blocks,
 * sending each request only when the reply to the previous one arrives as a broadcast.
 * onCreateView loads the image, sizes the progress bar to the block count, builds the filter of
 * reply actions and sends the update-mode-on request. Each reply moves the chain forward: select
 * device, select block, block data, category 04 command 41, checksum, and then either the next
 * block or mode exit. The block field is the cursor that all the block helpers share, and only the
 * checksum reply advances it. A reply whose result is false switches to FalseFragment, and the
 * exit reply switches to AlmostCompleteFragment.
 */
package app.firmware.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.data.catalog.KitSysex;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Writes the firmware image (asset dtx402_firmware.bin) to the DTX402 in update mode, block by
 * block, each step started by the reply to the one before (SysExParser's broadcasts).
 * Requests: the update-mode header, [5] category, [6] command, [7..] data, F7.
 */
public class UpdateProgressFragment extends Fragment {
    /**
     * Image bytes per block. Each block goes out nibble-split, so a full block carries 512 data
     * bytes.
     */
    private static final int BLOCK_SIZE = 256;
    private View rootView;
    private TextView messageText = null;
    private ProgressBar progressBar = null;
    private byte[] image = null;
    /**
     * Index of the block being written. It starts at 0 and only the BlockChecksumReply case
     * increments it.
     */
    private int block = 0;
    private UpdateReplyReceiver receiver = null;
    private IntentFilter receiverFilter = null;

    /**
     * The message is header, category, command, data, then F7, so its length is header + 3 + data.
     * With no data it is 8 bytes. It is always sent on port 0.
     */
    private void sendRequest(int category, int command, byte... data) {
        // The cast holds because firmwareUpdateHeader is a ByteList, whose toArray returns a
        // Byte[].
        Byte[] header = (Byte[]) KitSysex.firmwareUpdateHeader.toArray();
        byte[] message = new byte[header.length + 3 + data.length];
        System.arraycopy(DTXHandleMidiPortMidi.getInstance().toByteArray(header), 0, message, 0, header.length);
        message[header.length] = (byte) category;
        message[header.length + 1] = (byte) command;
        System.arraycopy(data, 0, message, header.length + 2, data.length);
        message[message.length - 1] = (byte) 0xF7;
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    private int blockCount() {
        // Ceiling division. A 1000-byte image gives (1000 + 255) / 256 = 4 blocks, the last one
        // holding 232 bytes. An empty image gives 0.
        return (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    private int blockEnd() {
        // Exclusive end index, clamped to the image. For block 3 of a 1000-byte image it is
        // min(1000, 1024) = 1000.
        return Math.min(image.length, (block + 1) * BLOCK_SIZE);
    }

    // The block number as three 7-bit bytes
    private void selectBlock() {
        // Block 200 goes out as 0, 1, 72 (200 >> 7 = 1 and 200 & 0x7F = 72). The top byte is not
        // masked, so it stays below 0x80 only while block < 2^21.
        sendRequest(0x01, 0x42, (byte) (block >> 14), (byte) ((block >> 7) & 0x7F), (byte) (block & 0x7F));
    }

    // Each byte of the block as two 4-bit bytes, high first
    private void sendBlockData() {
        int start = block * BLOCK_SIZE;
        byte[] data = new byte[2 * (blockEnd() - start)];
        for (int ii = start; ii < blockEnd(); ii++) {
            // The shift with & 0x0F drops the sign extension of negative bytes, so 0xA5 becomes
            // 0x0A then 0x05. Every data byte stays below 0x80, as SysEx data requires.
            data[2 * (ii - start)] = (byte) ((image[ii] >> 4) & 0x0F);
            data[2 * (ii - start) + 1] = (byte) (image[ii] & 0x0F);
        }
        sendRequest(0x03, 0x40, data);
    }

    private void sendBlockChecksum() {
        int sum = 0;
        // Sums the block's bytes as unsigned values and sends only the low 7 bits. For example,
        // 0xFF and 0x02 give 257, which is sent as 1.
        for (int ii = block * BLOCK_SIZE; ii < blockEnd(); ii++) {
            sum += image[ii] & 0xFF;
        }
        sendRequest(0x04, 0x42, (byte) (sum & 0x7F));
    }

    /**
     * Copies the asset in 4 KB chunks until read returns -1. On an IOException it returns whatever
     * was read so far, possibly nothing.
     */
    private byte[] readImage() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream is = getResources().getAssets().open("dtx402_firmware.bin")) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) > 0) {
                data.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toByteArray();
    }

    private void showNext(Fragment nextFragment) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations( R.anim.open_enter, R.anim.open_exit );
        // Replaces the whole update screen in the shared container and puts the change on the back
        // stack.
        transaction.replace( R.id.container, nextFragment );
        transaction.addToBackStack( null );
        transaction.commit();
    }

    @Override
    public void onPause() {
        // The receiver exists only between onResume and onPause, so replies that arrive while the
        // fragment is paused are not delivered to it.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(getActivity(), receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.fragment_dtx_fwupdate_progress_fragment, container, false );
        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(getString(R.string.kFWTxtUpdateProgressTxt));

        // The image must be loaded before blockCount is used on the next lines.
        image = readImage();
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setMax(blockCount());
        progressBar.setProgress(block);

        receiver = new UpdateReplyReceiver();
        receiverFilter = new IntentFilter();
        // These action strings must match the ones the reply broadcasts use. Each reply carries
        // its result as a boolean extra keyed by its own action name.
        for (String action : new String[] { "ModeOnReply", "SelectDeviceReply", "SelectBlockReply", "DownloadReply",
                "UploadRequestReply", "WriteBlockReply", "BlockChecksumReply", "UpdateModeExitReply" }) {
            receiverFilter.addAction(action);
        }

        // Update mode on
        sendRequest(0x00, 0x40);
        return rootView;
    }

    private class UpdateReplyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A reply that says no ends the update
            if (!intent.getBooleanExtra(action, true)) {
                showNext(new FalseFragment());
                return;
            }
            switch (action) {
                case "ModeOnReply":
                    sendRequest(0x01, 0x41);
                    break;
                case "SelectDeviceReply":
                    selectBlock();
                    break;
                case "SelectBlockReply":
                    sendBlockData();
                    break;
                case "DownloadReply":
                case "UploadRequestReply":
                    sendRequest(0x04, 0x41);
                    break;
                case "WriteBlockReply":
                    sendBlockChecksum();
                    break;
                case "BlockChecksumReply":
                    // Increment first. After the last block, index count - 1, block equals
                    // blockCount and the mode exit request is sent.
                    block++;
                    progressBar.setProgress(block);
                    if (block < blockCount()) {
                        selectBlock();
                    } else {
                        // Mode exit
                        sendRequest(0x00, 0x41);
                    }
                    break;
                case "UpdateModeExitReply":
                    showNext(new AlmostCompleteFragment());
                    break;
            }
        }
    }
}
