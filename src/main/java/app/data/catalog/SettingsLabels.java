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
}
