package app.data.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/** Titles of the settings screens and of the data manager's jobs. */
public final class SettingsLabels {

    // Kit edit, settings and metronome screens.

    // Data manager.
    /** Progress titles of the data manager's jobs, by SessionState.getCount(): song import, delete, Dropbox download, backup, restore. */
    public static final List<String> dataManagerTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_song_label),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_delete_songfile_label),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_dropbox_download_label),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_save_alldata_label),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_alldata_label)
    ));
}
