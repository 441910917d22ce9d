/*
 * Every title is resolved through DTXHandleMidiPortMidi.getResourceString once, when the class is
 * first loaded, so resource lookup must already work then. Later changes of the resources do not
 * reach these values. The lists are unmodifiable and read by position, so their order is what
 * callers depend on. In settingTabTitles, KEYWORD 3 reads index 3, the snare title, and indexes 0
 * and 1 both hold the settings title.
 */
package app.data.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/** Titles of the settings screens and of the data manager's jobs. */
public final class SettingsLabels {

    // Kit edit, settings and metronome screens.
    /** Toolbar titles of DTXSettingActivity by its KEYWORD extra (1 sound, 2 trigger, 3 snare, 4 hi-hat, 7 kit detail). */
    public static final List<String> settingTabTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Settings),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Settings),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Trigger),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Snare),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Hi_Hat),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Data),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Title),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Detail)
    ));

    /**
     * Indexes 1 to 4 hold the same titles as settingTabTitles, but index 0 is the kit edit title
     * instead of the settings title; the list has five entries, so index 5 throws
     * IndexOutOfBoundsException.
     */
    public static final List<String> settingsSectionTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Title),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Settings),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Trigger),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Snare),
            DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Hi_Hat)
    ));

    /**
     * The same string as settingsSectionTitles at 0 and settingTabTitles at 6, kept as a single
     * value for callers that need only this title.
     */
    public static final String editKit = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Title);

    /**
     * Resolved at class load like the lists above.
     */
    public static final String metronomeSettings = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Metronome_Settings_Title);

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
