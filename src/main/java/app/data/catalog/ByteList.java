package app.data.catalog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A MIDI message as a list of bytes. Its toArray() returns a Byte[], so that the callers'
 * {@code (Byte[]) list.toArray()} holds on every runtime.
 */
public final class ByteList extends ArrayList<Byte> {

    public ByteList(Byte... values) {
        super(Arrays.asList(values));
    }

    static ByteList of(int... values) {
        ByteList list = new ByteList();
        for (int value : values) {
            list.add((byte) value);
        }
        return list;
    }

    @Override
    public Object[] toArray() {
        return toArray(new Byte[0]);
    }
}
