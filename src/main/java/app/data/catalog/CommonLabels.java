package app.data.catalog;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/** Labels of the toolbar buttons between the kit edit screen and its detail and common settings. */
public final class CommonLabels {

    public static final String commonLabel = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Common);

    public static final String detailLabel = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Detail);
}
