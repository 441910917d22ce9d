/*
 * Shows the challenge certificate: per-stage scores and their total from the session, an editable
 * user name, a completion date line and a user photo, and shares a JPEG snapshot of the screen.
 * onCreateView binds the views and listeners and then calls refreshDisplay, which calls loadScores
 * to restore the user name and completion date from a comma-separated private file. Pressing Enter
 * in the name field calls saveScores, which rewrites that file from the session state. The photo
 * and the snapshot live as JPEGs in the external files directory, and onActivityResult keeps or
 * removes them after the picker or share activity returns.
 */
package app.challenge.certificate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import app.data.catalog.AppDataLists;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Shows the challenge certificate with the stage scores, the user name and a user photo.
 */
public class ChallengeCertificateFragment extends Fragment {

    /**
     * Index i of the score labels shows scores[i]; onCreateView fills the labels in this order and
     * sums them for the total.
     */
    private TextView[] scorelbls = {null, null, null, null, null, null, null, null, null, null};
    private int[] scores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private TextView totalScorelbl = null;

    private EditText userNameEdit = null;
    private TextView userNameText = null;

    private ImageButton shareBtn = null;
    private ImageButton photoBtn = null;
    private ImageButton photoHintBtn = null;
    private ImageButton clsBtn = null;
    private String categoryTitle = null;
    private TextView compDateLbl = null;
    private Bitmap photoBitmap = null;

    /**
     * Index into AppDataLists.challengeMonthTitles, read from the middle of the three trailing
     * date fields in the score file.
     */
    private int missionTitleIdx = 0;

    /**
     * Returns false only when the score file is absent; an unreadable or empty file still returns
     * true. The file is one line written by saveScores: 180 numeric fields (80 answer flags, 10
     * stage flags, 80 results, 10 scores), then the user name, then month, title index and day.
     * Only the name and the three date fields are restored here.
     */
    public boolean loadScores(){
        // base directory
        String path = getContext().getFilesDir().getPath() + "/";
        File fp = new File(path + "ChallengeScore.bin");
        if(fp.exists() == false) return false;

        FileInputStream in = null;
        String txt = null;
        try {
            in = getContext().openFileInput("ChallengeScore.bin");

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Keeps only the last line read; saveScores writes no line breaks, so normally
                    // this is the whole content.
                    txt = line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // With limit 0, split drops trailing empty strings, so the comma written after the day
            // does not add an empty last field.
            String[] strs = txt.split(",", 0);
            int n = strs.length;
            // A name containing commas is split into several fields, so everything from index 180
            // up to the date fields is joined back. Example: name "A,B" gives fields 180="A" and
            // 181="B", n=185, so range 180..182 yields "A,B".
            SessionState.getInstance().setUsername(TextUtils.join(",", Arrays.copyOfRange(strs, 180, n - 3)));
            month = Integer.parseInt(strs[n - 3]);
            missionTitleIdx = Integer.parseInt(strs[n - 2]);
            day = Integer.parseInt(strs[n - 1]);
            int[] mt = {month, missionTitleIdx, day};
            SessionState.getInstance().setCompletionDate(mt);
        } catch(NullPointerException ex){
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Rewrites the whole file in the order loadScores expects, ending every field, the last
     * included, with a comma. An IOException part way through can leave a shortened file.
     */
    private void saveScores(){
        FileOutputStream out = null;
        try{
            out = getContext().openFileOutput("ChallengeScore.bin", Context.MODE_PRIVATE);
            boolean[][] ans = SessionState.getInstance().getAnswerFlags();
            int[][] result = SessionState.getInstance().getResults();
            boolean[] jsl = SessionState.getInstance().getStageFlags();
            for(int i =0; i < 10; i++){
                for(int j =0; j < 8; j++){
                    out.write(Integer.toString(ans[i][j] ? 1 : 0).getBytes());
                    out.write(",".getBytes());
                }
            }
            for(int i = 0; i < 10; i++){
                int js = SessionState.getInstance().getStageFlags()[i] ? 1 : 0;
                // The current stage is written as 1 even if its stage flag is false.
                js = SessionState.getInstance().getCurrentStage() == i ? 1 : js;
                out.write(Integer.toString(js).getBytes());
                out.write(",".getBytes());
            }
            for(int i =0; i < 10; i++){
                for(int j =0; j < 8; j++){
                    out.write(Integer.toString(result[i][j]).getBytes());
                    out.write(",".getBytes());
                }
            }
            for(int i =0; i < 10; i++){
                out.write(Integer.toString(SessionState.getInstance().getScores()[i]).getBytes());
                out.write(",".getBytes());
            }
            // The name is written as is, so any commas in it are rejoined by loadScores.
            out.write(SessionState.getInstance().getUsername().getBytes());
            out.write(",".getBytes());
            for(int i =0 ;i < 3; i++){
                out.write(Integer.toString(SessionState.getInstance().getCompletionDate()[i]).getBytes());
                out.write(",".getBytes());
            }
        }catch(IOException e)  {
            e.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The snapshot is taken while the drawing cache is enabled, and the cache is disabled again
     * afterwards.
     */
    public Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap snap;
        snap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return snap;
    }

    /**
     * Captures the root view of the given view, so the whole window is captured, not just that
     * view. The file is overwritten as a quality-100 JPEG; errors are printed and leave a partial
     * or missing file.
     */
    public void saveScreenshot(View view, File file) {
        Bitmap snap = captureView(view.getRootView());
        {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, false);
                snap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {}
                }
            }
        }
    }

    /**
     * Called after the share activity returns to remove the snapshot that was handed to it.
     */
    private void deleteCapture(){
        // delete the shared certificate capture
        deleteFile( getContext().getExternalFilesDir(null).getPath() + "/" + ChallengeCertificateCapture + ".jpg");
    }

    /**
     * Removes the saved photo and empties the photo button, then shows the hint button again so
     * the user can pick a new photo.
     */
    private void clearPhoto(){
        // clear photo image bitmap
        deleteFile(getContext().getExternalFilesDir(null).getPath() + "/" + ChallengeCertificatePhoto + ".jpg");
        photoBtn.setImageResource(R.drawable.clear);
        photoBtn.setImageDrawable(null);

        photoHintBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Retries a failed delete up to 20 times, 500 ms apart, so this can block the calling thread
     * for about 10 seconds. A missing file returns at once.
     */
    private void deleteFile(String fpath){
        File file = new File(fpath);
        if( file.exists() ){
            int i=0;
            for(i=0; i< 20; i++) {
                if (file.delete()) {
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if loadScores finds no file. Otherwise it shows the restored name and date,
     * then loads the saved photo if there is one.
     */
    private void refreshDisplay(){
        if(loadScores()) {
            userNameText.setText(SessionState.getInstance().getUsername());
            // Picks the title at missionTitleIdx; if the index is out of range, categoryTitle
            // keeps its previous value, which may be null.
            for (int i = 0; i < AppDataLists.challengeMonthTitles.size(); i++) {
                if (missionTitleIdx == i) {
                    String s;
                    s = AppDataLists.challengeMonthTitles.get(i);
                    categoryTitle = s;
                    break;
                }
            }
            // The date format string takes month, category title and day in that order.
            compDateLbl.setText(String.format(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_DateFormat), month, categoryTitle, day));

            String path = getContext().getExternalFilesDir(null).getPath();
            File file = new File(path + "/" + ChallengeCertificatePhoto + ".jpg");
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    photoBitmap = BitmapFactory.decodeStream(bis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the file cannot be decoded, the hint stays visible and the button stays
                // empty.
                if (photoBitmap == null) {
                    return;
                }
                photoBtn.setImageBitmap(photoBitmap);
                photoHintBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the picked bitmap and writes it to the same path that refreshDisplay reads, so the
     * photo comes back when the view is created again.
     */
    private void savePhoto(){
        if(photoBitmap == null) return;
        photoBtn.setImageBitmap(photoBitmap);
        photoHintBtn.setVisibility(View.INVISIBLE);

        FileOutputStream outputStream = null;
        try {
            File imageFile = new File(getContext().getExternalFilesDir(null).getPath() + "/" + ChallengeCertificatePhoto + ".jpg");
            outputStream = new FileOutputStream(imageFile.getPath());
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    public ChallengeCertificateFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQCODE_IMAGE_FROM_GALLERY:
                // -1 is Activity.RESULT_OK; any other result, such as the user cancelling the
                // picker, also deletes the previously saved photo.
                if (resultCode == -1) {
                    try {
                        // The picked content URI is read through the content resolver and decoded.
                        // A stream that does not decode leaves photoBitmap null, and savePhoto
                        // then returns early.
                        InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                        photoBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        savePhoto();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    clearPhoto();
                }
                break;
            case REQCODE_SHARE_IMAGE:
                // The capture is deleted whatever the share result was.
                deleteCapture();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dtxchallenge_certificate, container, false);

        // Keeps the soft keyboard hidden when the certificate opens; it appears only once the name
        // field is edited.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Close button finishes the activity
        clsBtn = (ImageButton) rootView.findViewById(R.id.right_button);
        clsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        photoHintBtn = (ImageButton) rootView.findViewById(R.id.photoNameEditSample);
        scorelbls[0] = (TextView) rootView.findViewById(R.id.pop1Score);
        scorelbls[1] = (TextView) rootView.findViewById(R.id.pop2Score);
        scorelbls[2] = (TextView) rootView.findViewById(R.id.rock1Score);
        scorelbls[3] = (TextView) rootView.findViewById(R.id.rock2Score);
        scorelbls[4] = (TextView) rootView.findViewById(R.id.metalScore);
        scorelbls[5] = (TextView) rootView.findViewById(R.id.funkScore);
        scorelbls[6] = (TextView) rootView.findViewById(R.id.hiphopScore);
        scorelbls[7] = (TextView) rootView.findViewById(R.id.edmScore);
        scorelbls[8] = (TextView) rootView.findViewById(R.id.jazzScore);
        scorelbls[9] = (TextView) rootView.findViewById(R.id.latinScore);
        totalScorelbl = (TextView) rootView.findViewById(R.id.totalScore);

        // Reads the scores from the session, not from the file; loadScores does not restore them.
        scores = SessionState.getInstance().getScores();

        int total = 0;
        for(int i = 0; i < scorelbls.length; i++){
            scorelbls[i].setText(String.valueOf(scores[i]));
            total += scores[i];
        }
        // %4d pads the total to four characters, e.g. 85 becomes "  85".
        totalScorelbl.setText(String.format("%s %4d", DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Total_Score), total));

        userNameEdit = (EditText)rootView.findViewById(R.id.userNameEdit);
        userNameText = (TextView)rootView.findViewById(R.id.userNameTxt);
        // The name is shown in userNameText; the edit field only holds text while the name is
        // being edited.
        userNameEdit.selectAll();

        photoBtn = (ImageButton) rootView.findViewById(R.id.photoNameEdit);

        // Moves the displayed name into the edit field and clears the label so the name can be
        // edited. Once the label is empty, later clicks do nothing until Enter puts a name back.
        userNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userNameText.getText().length() == 0) {
                    return;
                }
                userNameEdit.setBackgroundColor(Color.WHITE);

                userNameEdit.setText(String.valueOf(userNameText.getText()));
                userNameText.setText("");

                userNameEdit.setCursorVisible(true);
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The result arrives in onActivityResult under REQCODE_IMAGE_FROM_GALLERY.
                startActivityForResult(intent, REQCODE_IMAGE_FROM_GALLERY);
            }
        });
        userNameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on key down, so a single Enter press commits once and not again on
                // release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            userNameEdit.setBackgroundResource(R.drawable.clear);

                            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // An empty entry falls back to the default user name string, so the
                            // label and the saved name never stay empty.
                            if (userNameEdit.getText().length() != 0) {
                                SessionState.getInstance().setUsername(String.valueOf(userNameEdit.getText()));
                                userNameText.setText(String.valueOf(userNameEdit.getText()));
                            }
                            else{
                                SessionState.getInstance().setUsername(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_User_Name));
                                userNameText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_User_Name) );
                            }
                            userNameEdit.setText("");

                            userNameEdit.setCursorVisible(false);

                            // Each committed name rewrites the whole score file, not just the name
                            // field.
                            saveScores();
                            // Returning true consumes Enter so the EditText does not also handle
                            // it.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        shareBtn = (ImageButton) rootView.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the reference so onDestroyView does not recycle this bitmap.
                photoBitmap = null;

                // hide buttons while capturing the certificate.

                clsBtn.setVisibility(View.INVISIBLE);
                shareBtn.setVisibility(View.INVISIBLE);

                // Now capture certificate.
                File file = new File(getContext().getExternalFilesDir(null).getPath() + "/" + ChallengeCertificateCapture + ".jpg");
                saveScreenshot( getActivity().findViewById(R.id.container) , file);

                // Restore buttons.
                clsBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.VISIBLE);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws.
                Uri attachedUri = FileProvider.getUriForFile(
                        getContext(),
                        "jp.co.dalratix.emi.dtx402touch.fileprovider",
                        file);

                sendIntent.putExtra(Intent.EXTRA_STREAM, attachedUri);
                sendIntent.setType("image/jpg");
                // Started for a result so that the return triggers deleteCapture in
                // onActivityResult.
                startActivityForResult(sendIntent, REQCODE_SHARE_IMAGE);
            }
        });

        compDateLbl = (TextView) rootView.findViewById(R.id.compdateTxt);

        for(int i = 0; i < AppDataLists.challengeMonthTitles.size(); i++){
            if(missionTitleIdx == i){
                String s;

                s = AppDataLists.challengeMonthTitles.get(i);

                categoryTitle = s;
                break;
            }
        }
        // Uses whatever month and day the fields hold at this point (zero on a new fragment);
        // refreshDisplay below overwrites the line when the score file exists.
        compDateLbl.setText(String.format(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_DateFormat), month, categoryTitle, day));

        refreshDisplay();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear photo image bitmap
        if(photoBitmap != null) {
            // After recycling, the button is cleared so it will not try to draw the recycled
            // bitmap.
            photoBitmap.recycle();
        }
        photoBtn.setImageDrawable(null);
    }

    /**
     * Base names of the snapshot and photo JPEGs in the external files directory.
     */
    public static final String ChallengeCertificateCapture = "capture";
    public static final String ChallengeCertificatePhoto = "userPhoto";
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int REQCODE_IMAGE_FROM_GALLERY = 1;
    private static final int REQCODE_SHARE_IMAGE = 2;

    /**
     * Month and day of completion, set by loadScores from the first and last trailing fields of
     * the score file.
     */
    private int month = 0;
    private int day = 0;
}
