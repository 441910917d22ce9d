/*
 * Lists MIDI files in the device's shared Music directory. A tap stores the chosen file's size,
 * name and path in SessionState and opens SmfImportFragment. The list is enabled only while the
 * session reports ready, which is checked both when the view is built and on every resume. The
 * toolbar back button restores the Data title and pops the back stack.
 */
package app.datamanager;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class SmfFileListFragment extends Fragment {
    private TextView titleText = null;
    private ListView fileList;
    /**
     * Parallel to fileNames: a list position indexes both, so they must stay in the same order.
     */
    private File[] files;
    private List<String> fileNames;

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on each resume, so a change in readiness made while another screen was
        // shown is applied here.
        if (!SessionState.getInstance().isReady())
        {
            fileList.setEnabled(false);
        }
        else
        {
            fileList.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Load layout
        View view = inflater.inflate(R.layout.dtx_manager_file_list,container,false);
        // Marks smfFileAction as the session's ignored action each time this view is built.
        SessionState.getInstance().setIgnoredAction(SessionState.BackupAction.smfFileAction);

        titleText = getActivity().findViewById(R.id.toolbar_title);

        // Back button
        final ImageButton leftBtn = getActivity().findViewById(R.id.toolbar_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                titleText.setText(getString(R.string.kSlideMenuStrings_Data));
                getParentFragmentManager().popBackStack();
            }
        });

        titleText.setText("");

        // The external storage root plus the standard Music folder, for example
        // /storage/emulated/0/Music/ on a typical device.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_MUSIC + "/";
        FilenameFilter filter = new FilenameFilter(){
            @Override
            public boolean accept (File f, String name){
                // Case-sensitive substring match: "song.mid", "SONG.MID" and "a.midi" pass, but
                // "song.Mid" does not.
                return (name.indexOf(".mid") != -1 || name.indexOf(".MID") != -1);         }};

        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty, with no adapter and no click listener.
        files = new File(path).listFiles(filter);

        fileNames = new ArrayList<String>();
        fileList = (ListView) view.findViewById(R.id.songlist);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileNames.add(files[i].getName());
            }

            files.toString();

            ArrayAdapter uiAdapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_expandable_list_item_1, fileNames);
            fileList.setAdapter(uiAdapter);

            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into files because fileNames was filled from
                    // files in the same order.
                    File f = files[position];
                    SessionState.getInstance().setSongFileSize(f.length());        // Update bytes
                    SessionState.getInstance().setUserTitle(f.getName());        // Update title to match filename
                    SessionState.getInstance().setSongFilePath(f.getPath());        // Full path
                    FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
                    fmt.replace(R.id.container, new SmfImportFragment());
                    fmt.addToBackStack(null);
                    fmt.commit();

                } //closing the callback

            });//closing the setOnItemClickListener method
        }
        if (!SessionState.getInstance().isReady())
        {
            fileList.setEnabled(false);
        }
        else
        {
            fileList.setEnabled(true);
        }
        return view;
    }
}
