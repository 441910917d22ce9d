/*
 * Decodes the SysEx replies that f() passes in while paused and turns each into an app-wide
 * broadcast. parse() drops messages shorter than seven bytes and then picks a handler by byte 5.
 * Each handler switches on byte 6 and, in several cases, reads byte 7 as a success flag where only
 * 0x01 means true. An unrecognized byte 5 or byte 6 produces no broadcast. Every broadcast goes
 * through DTXHandleMidiPortMidi's static instance, so that Application must already exist.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import android.content.Intent;

import app.session.SessionState;

public class SysExParser {

    /**
     * Byte 6 of 0x41 gives a WriteBlockReply and 0x42 a BlockChecksumReply, each with a boolean
     * extra named like its action. Byte 7 of 0x00 or 0x02 gives false.
     */
    private void parseBlockReply(byte[] message)
    {
        boolean flag = false;

        switch (message[6])
        {
            case(0x41):	//・データ転送(アップロード データ用)
                if (message[7] == 0x01) {
                    flag = true;
                }
                Intent intent = new Intent("WriteBlockReply");
                intent.putExtra("WriteBlockReply", flag);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            case(0x42):	//・サムチェック（データ正当性チェックの結果
                if (message[7] == 0x01) {
                    flag = true;
                }
                intent = new Intent("BlockChecksumReply");
                intent.putExtra("BlockChecksumReply", flag);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Byte 6 of 0x41 gives a SelectDeviceReply and 0x42 a SelectBlockReply, each with byte 7 ==
     * 0x01 as its boolean extra.
     */
    private void parseSelectReply(byte[] message)
    {
        boolean flag = false;

        switch (message[6])
        {
            case(0x41):
                if (message[7] == 0x01) {
                    flag = true;
                }
                Intent intent = new Intent("SelectDeviceReply");
                intent.putExtra("SelectDeviceReply", flag);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            case(0x42):
                if (message[7] == 0x01) {
                    flag = true;
                }
                intent = new Intent("SelectBlockReply");
                intent.putExtra("SelectBlockReply", flag);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            default:
                break;
        }

    }
    private void parseTransferReply(byte[] message) {
        boolean flag = false;
        Intent intent;
        byte[] tmp;

        switch(message[6]) {
            case(0x40):	//・データ転送(ダウンロード データ用)
                if (message[7] == 0x01) {
                    flag = true;
                }
                intent = new Intent("DownloadReply");
                intent.putExtra("DownloadReply", flag);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            case(0x41):	//Upload Request Reply
                // Bytes 7–10 are read as ASCII digits, with zero bytes replaced by '0'. For
                // example, 0x31 0x32 0x00 0x00 reads as "1200".
                tmp = new byte[] {message[7], message[8],message[9], message[10]};
                for (int ii=0; ii<tmp.length; ii++)
                {
                    if (tmp[ii] == 0)
                    {
                        tmp[ii] = 0x30;
                    }
                }
                // If the four characters do not form an integer, the ignored count is reset to 0;
                // the reply below is broadcast either way, always with true.
                try {
                    int num = Integer.parseInt(new String(tmp, "US-ASCII"));
                }catch (Exception e)
                {
                    SessionState.getInstance().setIgnoredCount(0);
                }
                intent = new Intent("UploadRequestReply");
                intent.putExtra("UploadRequestReply",true);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Each case only chooses the intent, and the single send happens after the switch. An unknown
     * byte 6 returns early, so nothing is sent.
     */
    private void parseModeReply(byte[] message) {
        boolean flag = false;
        Intent intent;

        switch(message[6])
        {
            case(0x40):	//・アップデート モード ON
                intent = new Intent("ModeOnReply");
                break;

            case(0x41):	//・モード終了
                intent = new Intent("UpdateModeExitReply");
                break;

            case(0x42):	//機種チェック
            {
                byte[] an400Device = new byte[]{ 0x44,0x54,0x58,0x2D,0x4C,0x4C,0x32 };

                // The model check passes only if bytes 7–13 equal this seven-byte table exactly;
                // any difference sends false.
                if (    (an400Device[0] == message[7]) &&
                        (an400Device[1] == message[8]) &&
                        (an400Device[2] == message[9]) &&
                        (an400Device[3] == message[10]) &&
                        (an400Device[4] == message[11]) &&
                        (an400Device[5] == message[12]) &&
                        (an400Device[6] == message[13]) )
                {
                    flag = true;
                }
                intent = new Intent("kGetModelNameReply");
                intent.putExtra("kGetModelNameReply", flag);
            }
            break;

            default:
                return;
        }
        DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    public void parse(byte[] message)
    {
        // Every handler reads byte 6, so shorter messages are dropped. For example, byte 5 = 0x03
        // with byte 6 = 0x40 yields a DownloadReply.
        if (message.length < 7)
        {
            return;
        }

        switch (message[5])
        {
            case 0x00:
                parseModeReply(message);
                break;
            case 0x03:
                parseTransferReply(message);
                break;
            case 0x01:
                parseSelectReply(message);
                break;
            case 0x04:
                parseBlockReply(message);
                break;

            default:
                return;
        }
    }

}
