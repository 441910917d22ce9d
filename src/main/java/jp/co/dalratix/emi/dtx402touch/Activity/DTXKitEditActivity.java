/*
 * Lets the user pick the voice played by each pad of a connected drum kit and keeps that choice in
 * step with the device over MIDI. onCreate loads one image per pad, splits the kit name list into
 * six category groups and builds the broadcast filters. onResume registers one receiver for all of
 * those filters, attaches the pickers and shows the image for the pad held in SessionState.
 * onWindowFocusChanged fits an overlay frame to the drawn image and fills it with transparent pad
 * buttons. A pad touch or a device report updates the shared SessionState level and sends
 * pad-select plus menu-mode SysEx, while a picker change sends a pad-voice message.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.data.catalog.ByteSequences;
import app.data.catalog.CommonLabels;
import app.data.catalog.SettingsLabels;
import app.data.catalog.AppDataLists.DrumKitStrings;
import app.data.catalog.AppDataLists.FloatLists;
import app.session.SessionState;
import app.firmware.dialog.UpdateGuideDialog;
import jp.co.dalratix.emi.dtx402touch.Control.DTXPicker;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * キットの編集活性クラス
 */
public class DTXKitEditActivity extends BaseActivity
    implements OnValueSelectedListener {

    /* 内部クラス */

    class ImageBounds {

        /**
         * Rectangle of the drawn image inside the ImageView, in view pixels: left and top are
         * offsets from the view's corner, and width and height are the scaled image size.
         */
        int left = 0;
        int top = 0;
        int width = 0;
        int height = 0;

        /**
         * コンストラクタ
         * @param left 左
         * @param top 上
         * @param width 幅の値
         * @param height 高さの値
         */
        ImageBounds(int left,int top,int width,int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Handles the device broadcasts registered in onResume and turns each action into a picker
     * update, a pad change, a MIDI send or closing the screen. It is an inner class so it can
     * reach the activity's pickers and frame directly. Actions with no case here, such as
     * DisconnectDTX402 and SelectPadChangeOnDevice, reach the default branch and are ignored.
     */
    public class ConnectionStateReceiver extends BroadcastReceiver {

        /**
         * コンストラクタ
         */
        public ConnectionStateReceiver() {
        }

        /**
         * 受信操作
         * @param context コンテキスト
         * @param receivedIntent 受信したインテント
         */
        @Override
        public void onReceive(Context context, Intent receivedIntent) {

            final String action = receivedIntent.getAction();

            // null チェック
            if (action == null) {
                // An intent with no action cannot be routed, so it is ignored.
                return;
            }

            switch (action) {
                case "DeviceFirmwareVerisionOld":
                    // ファームウェア・バージョンチェック
                    if (!SessionState.getInstance().isChecked()) {
                        // The update guide is shown only while SessionState has not yet been
                        // marked as checked.
                        FragmentManager manager  = DTXKitEditActivity.this.getSupportFragmentManager();
                        UpdateGuideDialog dialog = new UpdateGuideDialog();
                        dialog.show(manager, "force_update_guide");
                    }
                    break;

                case "ConnectDTX402":
                    // A connect notice sends nothing until the session reports ready. onResume
                    // applies the same check before sending.
                    if (!SessionState.getInstance().isReady()) {
                        return;
                    }

                    sendKitValues();
                    break;

                case "PresetKitChangeOnDevice":
                    sendKitValues();
                    break;

                case "SelectPadVoiceChangeOnDevice":
                {
                    // 選択されたパッドに変更があった場合

                    byte[] valueArray  = receivedIntent.getByteArrayExtra("SelectPadVoiceCurrentOnDevice");
                    // Byte 9 carries the category and byte 10 the 1-based voice number, which
                    // becomes the right picker's 0-based index. For example, 5 becomes 4. Java
                    // bytes are signed, so a category byte of 0xFF reads as -1 and leaves the
                    // category unchanged. A voice byte of 0 gives -1 and leaves the selection
                    // unchanged.
                    byte   instVal     = valueArray[9];
                    int    variationVal= ((byte)valueArray[10] - 1);

                    if (instVal != -1) {
                        // -1 以外の場合のみカテゴリを更新する
                        leftPicker.setValue(instVal);
                    }

                    // リスト更新
                    loadPickerValues(leftPicker.getValue());

                    // 選択の変更
                    if (variationVal != -1) {
                        // This must come after loadPickerValues, because that call resets the
                        // right picker to 0. Setting it afterwards keeps the device's voice
                        // selected.
                        rightPicker.setValue(variationVal);
                    }

                    break;
                }

                case "CRPadDevice":
                {
                    // Byte 10 is the pad number the device reports. It becomes the shared level
                    // before the matching button is looked up.
                    byte padValue = receivedIntent.getByteArrayExtra("CRPadDevice")[10];

                    SessionState.getInstance().setLevel(padValue);

                    // Pad buttons are tagged with pad number plus 0x03E8 (1000), so pad 2 is found
                    // by tag 1002. The int sum is boxed to an Integer, which matches the Integer
                    // tags set in addPadButton. Before the first window focus no buttons exist,
                    // and only the level is stored.
                    Button theButton = (Button)kitFrame.findViewWithTag(padValue + 0x03E8);

                    if(theButton != null) {
                        // callOnClick runs onPadButtonClick, which swaps the image, sets the level
                        // and ignored level, and itself sends the kit values.
                        theButton.callOnClick();
                    }

                    sendKitValues();
                    break;
                }

                case "SUBMODEDevice":
                    byte[] dataArray = receivedIntent.getByteArrayExtra("SUBMODEDevice");

                    // Byte 9 is the sub mode. Any nonzero value closes this screen.
                    byte mode = dataArray[9];
                    if (mode != (byte)0x00) {
                        DTXKitEditActivity.this.finish();
                    }

                    break;

                case "PlayModeChangeOnDevice":
                    byte[] playArray = receivedIntent.getByteArrayExtra("PlayModeChangeOnDevice");

                    // Play mode 0x03 closes this screen. Any other mode keeps it open.
                    if (playArray[9] == (byte)0x03) {
                        DTXKitEditActivity.this.finish();
                        return;
                    }
                    break;

                default:
                    return;
            }
        }
    }

    // ViewObjects
    private ImageView  kitImage = null;

    /**
     * Set by updateKitLayout on window focus. It stays null until then, and addPadButton reads it
     * to size every button.
     */
    private ImageBounds kitBounds  = null;
    /**
     * Overlay that holds the pad buttons. updateKitLayout moves and resizes it to match the drawn
     * image, so button margins are measured in image space.
     */
    private FrameLayout kitFrame   = null;

    /**
     * One picture per pad, chosen by pad number 0 to 8 in onPadButtonClick and onResume.
     */
    private Drawable snareDrawable  = null;
    private Drawable tom1Drawable   = null;
    private Drawable tom2Drawable   = null;
    private Drawable tom3Drawable   = null;
    private Drawable rideDrawable   = null;
    private Drawable crashDrawable  = null;
    private Drawable hihatDrawable  = null;
    private Drawable kickDrawable   = null;
    private Drawable crash2Drawable = null;

    // Picker
    private DTXPicker leftPicker  = null;
    /**
     * Lists the voices of the category chosen in leftPicker. Its 0-based index is sent as the
     * 1-based voice number.
     */
    private DTXPicker rightPicker = null;

    // PickerValues
    private String[] kitNamesGroup1 = null;
    /**
     * Voice names for categories 1 to 6, each slicing the shared name list in onCreate.
     * loadPickerValues maps category id 0x00 to 0x05 onto them.
     */
    private String[] kitNamesGroup2 = null;
    private String[] kitNamesGroup3 = null;
    private String[] kitNamesGroup4 = null;
    private String[] kitNamesGroup5 = null;
    private String[] kitNamesGroup6 = null;

    // 通知クラス
    private ConnectionStateReceiver         connectionReceiver          = null;
    /**
     * All nine filters feed the single connectionReceiver. Each one is registered in onResume and
     * released together in onPause.
     */
    private IntentFilter                    connectFilter               = null;
    private IntentFilter                    disconnectFilter            = null;
    private IntentFilter                    firmwareOldFilter           = null;
    private IntentFilter                    padChangeFilter             = null;
    private IntentFilter                    padVoiceChangeFilter        = null;
    private IntentFilter                    presetChangeFilter          = null;
    private IntentFilter                    crPadFilter                 = null;
    private IntentFilter                    playModeFilter              = null;
    private IntentFilter                    subModeFilter               = null;

    /**
     * インデックス範囲から文字列配列を取得する
     * @param fromIndex 開始位置
     * @param toIndex 終了位置
     * @return 文字列配列
     */
    private String[] namesInRange(int fromIndex, int toIndex) {

        // Bounds are 1-based and inclusive, so position i reads list index i-1. For example, (1,
        // 0x1E) copies list indices 0 to 29, giving 30 names. A toIndex beyond the list size makes
        // get throw.
        List<String> listArray = new ArrayList();

        for (int i = fromIndex; i <= toIndex; i++) {
            listArray.add(DrumKitStrings.drumKitNames.get(i - 1));
        }

        String[] arrayString = new String[listArray.size()];

        for (int j = 0; j < listArray.size(); j++) {
            arrayString[j] = listArray.get(j);
        }

        listArray.clear();

        return arrayString;
    }

    /**
     * The tag must be an Integer equal to pad number plus 1000. Each case shows that pad's image,
     * stores the pad number as the level and sets the ignored level from a fixed table: 0 to 0, 1
     * to 3, 2 to 4, up to 6 to 8, then 7 to 0x0C and 8 to 0x0D. An unknown tag changes nothing,
     * but the kit values are still sent.
     */
    private void onPadButtonClick(View v) {

        switch ((Integer)v.getTag()) {
            case (0x00 + 0x03E8):
                this.kitImage.setImageDrawable(snareDrawable);
                SessionState.getInstance().setLevel(0x00);
                SessionState.getInstance().setIgnoredLevel(0x00);
                break;
            case (0x01 + 0x03E8):
                this.kitImage.setImageDrawable(tom1Drawable);
                SessionState.getInstance().setLevel(0x01);
                SessionState.getInstance().setIgnoredLevel(0x03);
                break;
            case (0x02 + 0x03E8):
                this.kitImage.setImageDrawable(tom2Drawable);
                SessionState.getInstance().setLevel(0x02);
                SessionState.getInstance().setIgnoredLevel(0x04);
                break;
            case (0x03 + 0x03E8):
                this.kitImage.setImageDrawable(tom3Drawable);
                SessionState.getInstance().setLevel(0x03);
                SessionState.getInstance().setIgnoredLevel(0x05);
                break;
            case (0x04 + 0x03E8):
                this.kitImage.setImageDrawable(rideDrawable);
                SessionState.getInstance().setLevel(0x04);
                SessionState.getInstance().setIgnoredLevel(0x06);
                break;
            case (0x05 + 0x03E8):
                this.kitImage.setImageDrawable(crashDrawable);
                SessionState.getInstance().setLevel(0x05);
                SessionState.getInstance().setIgnoredLevel(0x07);
                break;
            case (0x06 + 0x03E8):
                this.kitImage.setImageDrawable(hihatDrawable);
                SessionState.getInstance().setLevel(0x06);
                SessionState.getInstance().setIgnoredLevel(0x08);
                break;
            case (0x07 + 0x03E8):
                this.kitImage.setImageDrawable(kickDrawable);
                SessionState.getInstance().setLevel(0x07);
                SessionState.getInstance().setIgnoredLevel(0x0C);
                break;
            case (0x08 + 0x03E8):
                this.kitImage.setImageDrawable(crash2Drawable);
                SessionState.getInstance().setLevel(0x08);
                SessionState.getInstance().setIgnoredLevel(0x0D);
                break;
            default:
                break;
        }

        // 値の送信
        this.sendKitValues();
    }

    /**
     * パッドのボタンの追加
     * @param arrayOfFlow タッチレイヤー配列
     * @param pid パッドID (ボタンのタグに用いる)
     */
    private void addPadButton(List<Float> arrayOfFlow, int pid) {

        // Layout Parameter
        Button button = new Button(this);

        // 透明化
        button.setAlpha(0);

        // エリア設定
        int paddingLeft = (int)((float)this.kitBounds.width / arrayOfFlow.get(0));
        // The four floats are divisors of the image size: left = width/f0, top = height/f1, width
        // = width/f2 and height = height/f3. For example, an image 1000 px wide with f0 = 4 places
        // the button 250 px from the left.
        int paddingTop  = (int)((float)this.kitBounds.height / arrayOfFlow.get(1));
        int width   = (int)((float)this.kitBounds.width / arrayOfFlow.get(2));
        int height  = (int)((float)this.kitBounds.height / arrayOfFlow.get(3));

        // H
        if ((pid - 0x03E8) == 0x07) {
            // Pad 7 (tag 0x03EF) always reaches the bottom edge of the image, whatever its fourth
            // divisor gives.
            height = this.kitBounds.height - paddingTop;
        }

        // Nをinvalid
        if (pid == 0x03F0) {
            // Tag 0x03F0 is pad 8. Its button is laid out but disabled, so touches on that area do
            // not select it.
            button.setEnabled(false);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = paddingLeft;
        params.topMargin = paddingTop;

        // ボタン設定
        button.setTag(pid);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPadButtonClick(v);
            }
        });

        // In a FrameLayout, views added later draw on top. Where areas overlap, the last pad added
        // in onWindowFocusChanged takes the touch.
        kitFrame.addView(button, params);
    }

    /**
     * 右のPickerの値を設定する
     * @param cId 選択されたカテゴリID
     */
    private void loadPickerValues(int cId) {

        String[] bankValues;

        // Only category ids 0x00 to 0x05 have name groups. Any other id returns and leaves the
        // right picker's list as it was.
        switch (cId) {

            case 0x00:
                bankValues = this.kitNamesGroup1;
                break;

            case 0x01:
                bankValues = this.kitNamesGroup2;
                break;

            case 0x02:
                bankValues = this.kitNamesGroup3;
                break;

            case 0x03:
                bankValues = this.kitNamesGroup4;
                break;

            case 0x04:
                bankValues = this.kitNamesGroup5;
                break;

            case 0x05:
                bankValues = this.kitNamesGroup6;
                break;

            default:
                return;
        }

        rightPicker.setItems(bankValues, true, false);
        // Every reload selects the first voice of the new list. Callers that need another voice
        // must set it afterwards.
        rightPicker.setValue(0);
    }

    /**
     * 選択中のパッドのMIDIデータ送信をする
     */
    private void sendKitValues() {

        // 送信先の指定されていない送信を行わない
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            // With no active MIDI connection, neither the pad-select nor the menu-mode message is
            // built or sent.
            return;
        }

        // パッド選択
        byte[] sysExDataArray = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padSelectMessage.toArray());

        // パッド番号の設定
        sysExDataArray[7] = (byte)SessionState.getInstance().getLevel();

        // 送信
        DTXHandleMidiPortMidi.getInstance().sendData(0, sysExDataArray);

        // 続くメッセージ
        byte[] sysExDataArrayK0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.menuModeMessage.toArray());

        // 送信
        DTXHandleMidiPortMidi.getInstance().sendData(0, sysExDataArrayK0);
    }

    /**
     * キット・イメージVIEWのレイアウトを更新する
     */
    private void updateKitLayout() {

        // Needs a laid-out ImageView with a drawable, so it is called from onWindowFocusChanged
        // rather than onCreate. On a zero-size view the frame collapses to zero.
        this.kitBounds = computeImageBounds(this.kitImage);

        // Margin合わせ
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.kitFrame.getLayoutParams();

        params.leftMargin = this.kitBounds.left;
        params.topMargin = this.kitBounds.top;
        params.width = kitBounds.width;
        params.height = kitBounds.height;

        this.kitFrame.setLayoutParams(params);
    }

    /**
     * ピッカーのイベント処理
     * @param whichPicker ピッカーセレクタオブジェクト
     */
    private void handlePickerChange(Object whichPicker) {

        // 送信先の指定されていない送信を行わない
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            // As in sendKitValues, nothing is sent without an active connection.
            return;
        }

        // Only this screen's two pickers trigger a send. Any other sender is ignored.
        if ((whichPicker == this.leftPicker) || (whichPicker == this.rightPicker)) {
            this.sendPickerValues();
        }
    }

    /**
     * ピッカーの値を送信する
     */
    private void sendPickerValues() {

        // Byte 7 holds the pad (the SessionState level), byte 9 the category and byte 10 the
        // 1-based voice. This is the same layout the receiver decodes for
        // SelectPadVoiceChangeOnDevice.
        byte[] sysExDataArray = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padVoiceMessage.toArray());

        // パッド番号
        sysExDataArray[7] = (byte)SessionState.getInstance().getLevel();

        // ピッカー値セット
        int catId  = this.leftPicker.getValue();
        // The picker index is 0-based while the message is 1-based, so index 4 is sent as 5.
        int vocId  = this.rightPicker.getValue() + 0x01;
        sysExDataArray[9]  = (byte)catId;
        sysExDataArray[10] = (byte)vocId;

        // データ送信
        DTXHandleMidiPortMidi.getInstance().sendData(0, sysExDataArray);
    }

    /**
     * 画像のハンドルから画像の枠を計算する
     * @param imageVIEW 値ImageVIEWオブジェクト
     * @return 枠のImageBoundオブジェクト
     */
    public ImageBounds computeImageBounds(ImageView imageVIEW) {

        // A missing view or drawable yields an all-zero rectangle, which gives zero-size buttons.
        ImageBounds resultBounds = new ImageBounds(0,0,0,0);

        if (imageVIEW == null || imageVIEW.getDrawable() == null) {
            return  resultBounds;
        }

        final float[] values = new float[9];
        // The image matrix gives the scale the view applied to the drawable's intrinsic size.
        imageVIEW.getImageMatrix().getValues(values);
        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        final float scaleX = values[Matrix.MSCALE_X];
        final float scaleY = values[Matrix.MSCALE_Y];
        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        final Drawable d = imageVIEW.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();
        // Calculate the actual dimensions
        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        resultBounds.width = actW;
        resultBounds.height = actH;
        int imgViewW = imageVIEW.getWidth();
        int imgViewH = imageVIEW.getHeight();

        // The offset assumes the image is centred in the view. For example, a view 1000 high with
        // actH 900 gives top = 50. The offset is negative when the image is larger than the view.
        int top = (int) (imgViewH - actH)/2;
        int left = (int) (imgViewW - actW)/2;
        resultBounds.left = left;
        resultBounds.top  = top;

        return  resultBounds;
    }

    /**
     * A left-picker change first reloads the right list, which resets it to index 0. The pad-voice
     * message then carries the first voice of the new category.
     */
    @Override
    public void onValueSelected(Object sender) {

        // 1つ目のピッカーのコントロール
        if (sender == leftPicker) {
            // setValuesなど
            this.loadPickerValues(leftPicker.getValue());
        }

        // イベント処理
        this.handlePickerChange(sender);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxkit_edit);

        ((TextView) this.findViewById(R.id.toolbar_title)).setText(SettingsLabels.editKit);

        // 左ボタンの処理
        ImageButton leftButton = (ImageButton)findViewById(R.id.toolbar_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DTXKitEditActivity.this.finish();
                DTXKitEditActivity.this.overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        // 右ボタンの処理
        Button rightButton = (Button)findViewById(R.id.toolbar_right_button);
        // Both the text button and the arrow next to it open the same settings screen with the
        // same extra.
        rightButton.setText(CommonLabels.detailLabel);

        // 右矢印ボタンの処理
        ImageButton rightArrowButton = (ImageButton)findViewById(R.id.toolbar_rightarrow_button);
        rightArrowButton.setImageResource(R.drawable.dtx_forwardbutton);

        // Buttonの処理
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), DTXSettingActivity.class);
                // The settings screen receives KEYWORD 7 from both toolbar buttons.
                intent.putExtra("KEYWORD", 7);
                startActivity(intent);

                overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            }
        });

        // ImageButtonの処理
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), DTXSettingActivity.class);
                intent.putExtra("KEYWORD", 7);
                startActivity(intent);

                overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            }
        });

        // Drawableの処理
        this.snareDrawable  = ContextCompat.getDrawable(this, R.drawable.drumpadsnare);
        this.tom1Drawable   = ContextCompat.getDrawable(this, R.drawable.drumpadtom1_2);
        this.tom2Drawable   = ContextCompat.getDrawable(this, R.drawable.drumpadtom2);
        this.tom3Drawable   = ContextCompat.getDrawable(this, R.drawable.drumpadtom3);
        this.rideDrawable   = ContextCompat.getDrawable(this, R.drawable.drumpadride);
        this.crashDrawable  = ContextCompat.getDrawable(this, R.drawable.drumpadcrash);
        this.hihatDrawable  = ContextCompat.getDrawable(this, R.drawable.drumpadhihat);
        this.kickDrawable   = ContextCompat.getDrawable(this, R.drawable.drumpadkick);
        this.crash2Drawable = ContextCompat.getDrawable(this, R.drawable.drumpadcrash2);

        this.kitImage = (ImageView)this.findViewById(R.id.kit_image);
        this.kitFrame = (FrameLayout)this.findViewById(R.id.FrameLayoutOnKitImage);

        // ピッカー関連
        this.kitNamesGroup1   = this.namesInRange(0x0001, 0x001E);
        // The six ranges run back to back over positions 1 to 0x11F (287), giving groups of 30,
        // 40, 42, 40, 16 and 119 names.
        this.kitNamesGroup2   = this.namesInRange(0x001F, 0x0046);
        this.kitNamesGroup3   = this.namesInRange(0x0047, 0x0070);
        this.kitNamesGroup4   = this.namesInRange(0x0071, 0x0098);
        this.kitNamesGroup5   = this.namesInRange(0x0099, 0x00A8);
        this.kitNamesGroup6   = this.namesInRange(0x00A9, 0x011F);

        // ピッカー関連
        leftPicker = (DTXPicker)findViewById(R.id.LeftNumberPicker);
        // The category order here must match the ids 0x00 to 0x05 used by loadPickerValues and
        // sent as byte 9.
        leftPicker.setItems(DrumKitStrings.categoryNames.toArray(new String[0]), false, true);

        rightPicker = (DTXPicker)findViewById(R.id.RightNumberPicker);

        // 受信時の処理
        this.connectionReceiver = new ConnectionStateReceiver();

        // Filterクラス
        this.connectFilter          = new IntentFilter("ConnectDTX402");
        this.disconnectFilter       = new IntentFilter("DisconnectDTX402");
        this.firmwareOldFilter      = new IntentFilter("DeviceFirmwareVerisionOld");
        this.padChangeFilter        = new IntentFilter("SelectPadChangeOnDevice");
        this.padVoiceChangeFilter   = new IntentFilter("SelectPadVoiceChangeOnDevice");
        this.presetChangeFilter     = new IntentFilter("PresetKitChangeOnDevice");
        this.crPadFilter            = new IntentFilter("CRPadDevice");
        this.subModeFilter          = new IntentFilter("SUBMODEDevice");
        this.playModeFilter         = new IntentFilter("PlayModeChangeOnDevice");
    }

    @Override
    public void onPause() {
        // Releaseイベント
        leftPicker.clearListener();
        // Listeners are detached so that picker events do not send MIDI while paused. onResume
        // attaches them again.
        rightPicker.clearListener();

        // 通知の解除
        unregisterReceiver(this.connectionReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 通知の追加
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Each filter is registered against the same receiver. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.firmwareOldFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.padChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.padVoiceChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.presetChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.crPadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.playModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.connectionReceiver, this.subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // ピッカーの設定
        // delegate指定
        leftPicker.setListener(this);
        rightPicker.setListener(this);

        // Shows the image for the level kept in SessionState, which may have been set on another
        // screen or by the device. A level outside 0 to 8 keeps the current image.
        switch (SessionState.getInstance().getLevel()) {
            case 0x00:
                // スネア
                this.kitImage.setImageDrawable(this.snareDrawable);
                break;
            case 0x01:
                // タム1
                this.kitImage.setImageDrawable(this.tom1Drawable);
                break;
            case 0x02:
                // タム2
                this.kitImage.setImageDrawable(this.tom2Drawable);
                break;
            case 0x03:
                // タム3
                this.kitImage.setImageDrawable(this.tom3Drawable);
                break;
            case 0x04:
                // ライド
                this.kitImage.setImageDrawable(this.rideDrawable);
                break;
            case 0x05:
                // クラッシュ
                this.kitImage.setImageDrawable(this.crashDrawable);
                break;
            case 0x06:
                // ハイハット
                this.kitImage.setImageDrawable(this.hihatDrawable);
                break;
            case 0x07:
                // キック
                this.kitImage.setImageDrawable(this.kickDrawable);
                break;
            case 0x08:
                // クラッシュ2
                this.kitImage.setImageDrawable(this.crash2Drawable);
                break;
            default:
                break;
        }

        // 先頭カテゴリの選択
        leftPicker.setValue(0);
        this.loadPickerValues(0);

        if (SessionState.getInstance().isReady()) {
            // When ready, the current pad is reselected on the device so its menu matches this
            // screen.
            this.sendKitValues();
        }
    }

    /**
     * キットのセットアップ
     * @param hasFocus フォーカスの状態
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, gain or loss. Each run recomputes the frame bounds and then
        // adds another set of nine pad buttons sized from those bounds.
        this.updateKitLayout();

        // 各ボタンの生成
        this.addPadButton(FloatLists.floatSetB, 0x0006 +0x03E8);
        this.addPadButton(FloatLists.floatSetC, 0x0004 +0x03E8);
        this.addPadButton(FloatLists.floatSetD, 0x0000 +0x03E8);
        this.addPadButton(FloatLists.floatSetE, 0x0001 +0x03E8);
        this.addPadButton(FloatLists.floatSetF, 0x0002 +0x03E8);
        this.addPadButton(FloatLists.floatSetG, 0x0003 +0x03E8);
        this.addPadButton(FloatLists.floatSetH, 0x0007 +0x03E8);
        this.addPadButton(FloatLists.floatSetI, 0x0008 +0x03E8);
        this.addPadButton(FloatLists.floatSetA, 0x0005 +0x03E8);
    }
}
