package app.data.catalog;

import java.util.List;

/** Tells the DTX402 that the app is connected (group 05, parameter 0x27); sent again when the device asks. */
public final class PresetSysex {
    public static final List<Byte> presetMessage = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01, 0x05, 0x00, 0x27, 0x01, 0xF7);
}
