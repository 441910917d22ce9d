package app.data.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MIDI system-exclusive messages (0xF0 ... 0xF7). The third byte is 16 for a parameter change
 * and 48 for a parameter request; the names list the bytes that follow the fixed header.
 */
public final class ByteSequences {
    public static final List<Byte> changeHeader;
    public static final List<Byte> change103_0_0_0_0;
    public static final List<Byte> change0_0_68_0;
    public static final List<Byte> request0_0_68;
    public static final List<Byte> change1_0_22_0;
    public static final List<Byte> request1_0_22;
    public static final List<Byte> change1_0_23_0;
    public static final List<Byte> request1_0_23;
    public static final List<Byte> change50_0_28_2;
    public static final List<Byte> change50_0_29_2;
    public static final List<Byte> request50_0_28;
    public static final List<Byte> request50_0_29;
    public static final List<Byte> change50_0_0_0;
    public static final List<Byte> request50_0_0;
    public static final List<Byte> change50_0_5_0;
    public static final List<Byte> request50_0_5;
    public static final List<Byte> change50_0_1_0;
    public static final List<Byte> request50_0_1;
    public static final List<Byte> change50_0_6_0;
    public static final List<Byte> request50_0_6;
    public static final List<Byte> change50_0_26_0;
    public static final List<Byte> request50_0_26;
    public static final List<Byte> change51_0_0_0;
    public static final List<Byte> request51_0_0;
    public static final List<Byte> request60_0_4;
    public static final List<Byte> change50_0_3_0;
    public static final List<Byte> request50_0_3;
    public static final List<Byte> request123_0_17;
    public static final List<Byte> request123_0_13;
    public static final List<Byte> change123_0_4_0_0_0_0;
    public static final List<Byte> request110_0_2;
    public static final List<Byte> change110_0_2_0_0;
    public static final List<Byte> change110_0_8_0_0;
    public static final List<Byte> request110_0_8;
    public static final List<Byte> change40_0_8_0;
    public static final List<Byte> request40_0_8;
    public static final List<Byte> change40_0_10_0;
    public static final List<Byte> request40_0_10;
    public static final List<Byte> change40_0_9_0;
    public static final List<Byte> request40_0_9;
    public static final List<Byte> change3_0_6_0;
    public static final List<Byte> request3_0_6;
    public static final List<Byte> request2_0_14;
    public static final List<Byte> change120_0_0_0_0_0_0;
    public static final List<Byte> change21_0_0_0_0;
    public static final List<Byte> request21_0_0;
    public static final List<Byte> change21_0_4_0;
    public static final List<Byte> request21_0_4;
    public static final List<Byte> change21_0_2_0;
    public static final List<Byte> request21_0_2;
    public static final List<Byte> change21_0_3_0;
    public static final List<Byte> request21_0_3;
    public static final List<Byte> change21_0_6_0;
    public static final List<Byte> request21_0_6;
    public static final List<Byte> change21_0_5_0;
    public static final List<Byte> request21_0_5;
    public static final List<Byte> change33_0_15_0;
    public static final List<Byte> request33_0_15;
    public static final List<Byte> change33_0_20_0;
    public static final List<Byte> request33_0_20;
    public static final List<Byte> change33_0_2_0;
    public static final List<Byte> request33_0_2;
    public static final List<Byte> change33_0_11_0;
    public static final List<Byte> request33_0_11;
    public static final List<Byte> change20_0_13_0;
    public static final List<Byte> request20_0_13;
    public static final List<Byte> change20_0_4_0;
    public static final List<Byte> request20_0_4;
    public static final List<Byte> change4_0_7_0;
    public static final List<Byte> request4_0_7;
    public static final List<Byte> change32_0_23_0;
    public static final List<Byte> request32_0_23;
    public static final List<Byte> change4_0_1_0;
    public static final List<Byte> request4_0_1;
    public static final List<Byte> change4_0_3_0;
    public static final List<Byte> request4_0_3;
    public static final List<Byte> change4_0_0_0;
    public static final List<Byte> request4_0_0;
    public static final List<Byte> change4_0_2_0;
    public static final List<Byte> request4_0_2;
    public static final List<Byte> change16_0_28_0;
    public static final List<Byte> request16_0_28;
    public static final List<Byte> change32_0_22_0;
    public static final List<Byte> request32_0_22;
    public static final List<Byte> change0_0_67_0;
    public static final List<Byte> request0_0_67;
    public static final List<Byte> change0_0_35_0;
    public static final List<Byte> request0_0_35;
    public static final List<Byte> request110_0_0;
    public static final List<Byte> change110_0_0_3;
    public static final List<Byte> change110_0_0_1;
    public static final List<Byte> change110_0_2_1_0;
    public static final List<Byte> change101_0_3_0;
    public static final List<Byte> request101_0_3;
    public static final List<Byte> change120_0_16_0;
    public static final List<Byte> request120_0_16;
    public static final List<Byte> change103_0_0_12_0;
    public static final List<Byte> change103_0_0_13_0;
    public static final List<Byte> request101_0_5;
    public static final List<Byte> change101_0_2_0;
    public static final List<Byte> request101_0_2;
    public static final List<Byte> request101_0_2Alt;
    public static final List<Byte> change110_0_2_0_0Alt;
    public static final List<Byte> request110_0_2Alt;
    public static final List<Byte> change52_0_0_0;
    public static final List<Byte> request52_0_0;
    public static final List<Byte> request123_0_0;
    public static final List<Byte> change53_0_0_0;
    public static final List<Byte> request53_0_0;
    public static final List<Byte> change50_0_0_0Alt;
    public static final List<Byte> request50_0_0Alt;
    public static final List<Byte> request123_0_13Alt;
    public static final List<Byte> change120_0_16_0Alt;
    public static final List<Byte> request120_0_16Alt;
    public static final List<Byte> change50_0_0_0Alt2;
    public static final List<Byte> request50_0_0Alt2;
    public static final List<Byte> change123_0_0_0;
    public static final List<Byte> request123_0_0Alt;
    public static final List<Byte> change50_0_7_1;
    public static final List<Byte> change50_0_17_2;
    public static final List<Byte> request50_0_7;
    public static final List<Byte> request50_0_17;
    public static final List<Byte> change123_0_9_0;
    public static final List<Byte> request123_0_9;
    public static final List<Byte> change50_0_9_0;
    public static final List<Byte> request50_0_9;
    public static final List<Byte> change123_0_11_1;
    public static final List<Byte> request123_0_11;
    public static final List<Byte> change50_0_1_1;
    public static final List<Byte> change50_0_0_0Alt3;
    public static final List<Byte> change53_0_0_0Alt;

    static {
        changeHeader = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29));
        change103_0_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 103, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        change0_0_68_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 68, (byte) 0, (byte) -9));
        request0_0_68 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 68, (byte) -9));
        change1_0_22_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 1, (byte) 0, (byte) 22, (byte) 0, (byte) -9));
        request1_0_22 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 1, (byte) 0, (byte) 22, (byte) -9));
        change1_0_23_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 1, (byte) 0, (byte) 23, (byte) 0, (byte) -9));
        request1_0_23 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 1, (byte) 0, (byte) 23, (byte) -9));
        change50_0_28_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 28, (byte) 2, (byte) -9));
        change50_0_29_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 29, (byte) 2, (byte) -9));
        request50_0_28 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 28, (byte) -9));
        request50_0_29 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 29, (byte) -9));
        change50_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request50_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) -9));
        change50_0_5_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 5, (byte) 0, (byte) -9));
        request50_0_5 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 5, (byte) -9));
        change50_0_1_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 1, (byte) 0, (byte) -9));
        request50_0_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 1, (byte) -9));
        change50_0_6_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 6, (byte) 0, (byte) -9));
        request50_0_6 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 6, (byte) -9));
        change50_0_26_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 26, (byte) 0, (byte) -9));
        request50_0_26 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 26, (byte) -9));
        change51_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 51, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request51_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 51, (byte) 0, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 60, (byte) 0, (byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) -9));
        request60_0_4 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 60, (byte) 0, (byte) 4, (byte) -9));
        change50_0_3_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 3, (byte) 0, (byte) -9));
        request50_0_3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 3, (byte) -9));
        request123_0_17 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 17, (byte) -9));
        request123_0_13 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 13, (byte) -9));
        change123_0_4_0_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request110_0_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 2, (byte) -9));
        change110_0_2_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 2, (byte) 0, (byte) 0, (byte) -9));
        change110_0_8_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) -9));
        request110_0_8 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 8, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 64, (byte) 0, (byte) 9, (byte) 1, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 64, (byte) 0, (byte) 9, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 64, (byte) 0, (byte) 2, (byte) -9));
        change40_0_8_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 8, (byte) 0, (byte) -9));
        request40_0_8 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 8, (byte) -9));
        change40_0_10_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 10, (byte) 0, (byte) -9));
        request40_0_10 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 10, (byte) -9));
        change40_0_9_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 9, (byte) 0, (byte) -9));
        request40_0_9 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 40, (byte) 0, (byte) 9, (byte) -9));
        change3_0_6_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 3, (byte) 0, (byte) 6, (byte) 0, (byte) -9));
        request3_0_6 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 3, (byte) 0, (byte) 6, (byte) -9));
        request2_0_14 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 2, (byte) 0, (byte) 14, (byte) -9));
        change120_0_0_0_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 0, (byte) -9));
        change21_0_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request21_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 0, (byte) -9));
        change21_0_4_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 4, (byte) 0, (byte) -9));
        request21_0_4 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 4, (byte) -9));
        change21_0_2_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 2, (byte) 0, (byte) -9));
        request21_0_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 2, (byte) -9));
        change21_0_3_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 3, (byte) 0, (byte) -9));
        request21_0_3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 3, (byte) -9));
        change21_0_6_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 6, (byte) 0, (byte) -9));
        request21_0_6 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 6, (byte) -9));
        change21_0_5_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 5, (byte) 0, (byte) -9));
        request21_0_5 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 21, (byte) 0, (byte) 5, (byte) -9));
        change33_0_15_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 15, (byte) 0, (byte) -9));
        request33_0_15 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 15, (byte) -9));
        change33_0_20_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 20, (byte) 0, (byte) -9));
        request33_0_20 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 20, (byte) -9));
        change33_0_2_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 2, (byte) 0, (byte) -9));
        request33_0_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 2, (byte) -9));
        change33_0_11_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 11, (byte) 0, (byte) -9));
        request33_0_11 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 11, (byte) -9));
        change20_0_13_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 20, (byte) 0, (byte) 13, (byte) 0, (byte) -9));
        request20_0_13 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 20, (byte) 0, (byte) 13, (byte) -9));
        change20_0_4_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 20, (byte) 0, (byte) 4, (byte) 0, (byte) -9));
        request20_0_4 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 20, (byte) 0, (byte) 4, (byte) -9));
        change4_0_7_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 7, (byte) 0, (byte) -9));
        request4_0_7 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 7, (byte) -9));
        change32_0_23_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 32, (byte) 0, (byte) 23, (byte) 0, (byte) -9));
        request32_0_23 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 32, (byte) 0, (byte) 23, (byte) -9));
        change4_0_1_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 1, (byte) 0, (byte) -9));
        request4_0_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 1, (byte) -9));
        change4_0_3_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 3, (byte) 0, (byte) -9));
        request4_0_3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 3, (byte) -9));
        change4_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request4_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 0, (byte) -9));
        change4_0_2_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 2, (byte) 0, (byte) -9));
        request4_0_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 4, (byte) 0, (byte) 2, (byte) -9));
        change16_0_28_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 16, (byte) 0, (byte) 28, (byte) 0, (byte) -9));
        request16_0_28 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 16, (byte) 0, (byte) 28, (byte) -9));
        change32_0_22_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 32, (byte) 0, (byte) 22, (byte) 0, (byte) -9));
        request32_0_22 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 32, (byte) 0, (byte) 22, (byte) -9));
        change0_0_67_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 67, (byte) 0, (byte) -9));
        request0_0_67 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 67, (byte) -9));
        change0_0_35_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 35, (byte) 0, (byte) -9));
        request0_0_35 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 0, (byte) 0, (byte) 35, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 11, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 33, (byte) 0, (byte) 11, (byte) -9));
        request110_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 0, (byte) -9));
        change110_0_0_3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 0, (byte) 3, (byte) -9));
        change110_0_0_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 0, (byte) 1, (byte) -9));
        change110_0_2_1_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 2, (byte) 1, (byte) 0, (byte) -9));
        change101_0_3_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 3, (byte) 0, (byte) -9));
        request101_0_3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 3, (byte) -9));
        change120_0_16_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 16, (byte) 0, (byte) -9));
        request120_0_16 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 16, (byte) -9));
        change103_0_0_12_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 103, (byte) 0, (byte) 0, (byte) 12, (byte) 0, (byte) -9));
        change103_0_0_13_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 103, (byte) 0, (byte) 0, (byte) 13, (byte) 0, (byte) -9));
        request101_0_5 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 5, (byte) -9));
        change101_0_2_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 2, (byte) 0, (byte) -9));
        request101_0_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 2, (byte) -9));
        request101_0_2Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 101, (byte) 0, (byte) 2, (byte) -9));
        change110_0_2_0_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 2, (byte) 0, (byte) 0, (byte) -9));
        request110_0_2Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 110, (byte) 0, (byte) 2, (byte) -9));
        change52_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 52, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request52_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 52, (byte) 0, (byte) 0, (byte) -9));
        request123_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 0, (byte) -9));
        change53_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 53, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 53, (byte) 0, (byte) 0, (byte) -9));
        request53_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 53, (byte) 0, (byte) 0, (byte) -9));
        change50_0_0_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request50_0_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) -9));
        request123_0_13Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 13, (byte) -9));
        change120_0_16_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 16, (byte) 0, (byte) -9));
        request120_0_16Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 120, (byte) 0, (byte) 16, (byte) -9));
        change50_0_0_0Alt2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request50_0_0Alt2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) -9));
        change123_0_0_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        request123_0_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 0, (byte) -9));
        Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 7, (byte) 1, (byte) -9));
        change50_0_7_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 7, (byte) 1, (byte) -9));
        change50_0_17_2 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 17, (byte) 2, (byte) -9));
        request50_0_7 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 7, (byte) -9));
        request50_0_17 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 17, (byte) -9));
        change123_0_9_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 9, (byte) 0, (byte) -9));
        request123_0_9 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 9, (byte) -9));
        change50_0_9_0 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 9, (byte) 0, (byte) -9));
        request50_0_9 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 9, (byte) -9));
        change123_0_11_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 11, (byte) 1, (byte) -9));
        request123_0_11 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 48, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 123, (byte) 0, (byte) 11, (byte) -9));
        change50_0_1_1 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 1, (byte) 1, (byte) -9));
        change50_0_0_0Alt3 = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 50, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
        change53_0_0_0Alt = Collections.unmodifiableList(Arrays.asList((byte) -16, (byte) 67, (byte) 16, Byte.MAX_VALUE, (byte) 29, (byte) 1, (byte) 53, (byte) 0, (byte) 0, (byte) 0, (byte) -9));
    }

    // Names the callers use for the values above: the letter names are the fields in declaration
    // order (a, b, ... z, A ... Z, a0 ...); the others are named after what the caller sends.
    public static final List<Byte> sequenceLowerA = changeHeader;
    public static final List<Byte> sequenceLowerI = change50_0_28_2;
    public static final List<Byte> sequenceLowerJ = change50_0_29_2;
    public static final List<Byte> sequenceLowerK = request50_0_28;
    public static final List<Byte> sequenceLowerL = request50_0_29;
    public static final List<Byte> sequenceLowerM = change50_0_0_0;
    public static final List<Byte> sequenceLowerN = request50_0_0;
    public static final List<Byte> sequenceLowerO = change50_0_5_0;
    public static final List<Byte> sequenceLowerP = request50_0_5;
    public static final List<Byte> sequenceLowerR = request50_0_1;
    public static final List<Byte> sequenceLowerS = change50_0_6_0;
    public static final List<Byte> sequenceLowerT = request50_0_6;
    public static final List<Byte> sequenceLowerW = change51_0_0_0;
    public static final List<Byte> sequenceLowerX = request51_0_0;
    public static final List<Byte> sequenceUpperE = request110_0_2;
    public static final List<Byte> sequenceUpperF = change110_0_2_0_0;
    public static final List<Byte> sequenceUpperG = change110_0_8_0_0;
    public static final List<Byte> sequenceUpperH = request110_0_8;
    public static final List<Byte> sequenceUpperQ = request2_0_14;
    public static final List<Byte> sequenceUpperR = change120_0_0_0_0_0_0;
    public static final List<Byte> sequenceUpperO0 = change101_0_3_0;
    public static final List<Byte> sequenceUpperP0 = request101_0_3;
    public static final List<Byte> sequenceUpperQ0 = change120_0_16_0;
    public static final List<Byte> sequenceUpperR0 = request120_0_16;
    public static final List<Byte> sequenceUpperS0 = change103_0_0_12_0;
    public static final List<Byte> sequenceUpperT0 = change103_0_0_13_0;
    public static final List<Byte> sequenceUpperV0 = change101_0_2_0;
    public static final List<Byte> sequenceUpperW0 = request101_0_2;
    public static final List<Byte> sequenceUpperY0 = change110_0_2_0_0Alt;
    public static final List<Byte> sequenceUpperZ0 = request110_0_2Alt;
    public static final List<Byte> sequenceLowerA1 = change52_0_0_0;
    public static final List<Byte> sequenceLowerF1 = change50_0_0_0Alt;
    public static final List<Byte> sequenceLowerG1 = request50_0_0Alt;
    public static final List<Byte> sequenceLowerH1 = request123_0_13Alt;
    public static final List<Byte> sequenceLowerI1 = change120_0_16_0Alt;
    public static final List<Byte> sequenceLowerJ1 = request120_0_16Alt;
    public static final List<Byte> sequenceLowerM1 = change123_0_0_0;
    public static final List<Byte> sequenceLowerN1 = request123_0_0Alt;
    public static final List<Byte> sequenceLowerQ1 = request50_0_7;
    public static final List<Byte> sequenceLowerR1 = request50_0_17;
    public static final List<Byte> sequenceLowerT1 = request123_0_9;
    public static final List<Byte> sequenceLowerV1 = request50_0_9;
    // M1 lies past the last field; its caller (SongScoreStartFragment) sends SUBMODE [9]=0: m1
    public static final List<Byte> sequenceUpperM1 = change123_0_0_0;

    // Used by several screens.
    public static final List<Byte> primaryRequest = request110_0_0;
    public static final List<Byte> statusRequestMessage = request123_0_0;
    public static final List<Byte> tempoChange = change110_0_8_0_0;
    public static final List<Byte> tempoMessage = change110_0_8_0_0;
    public static final List<Byte> trainingTypeMessage = change50_0_9_0;

    // Kit edit, settings and metronome screens.

    // Training screens.
    public static final List<Byte> subModeMessage = change123_0_0_0;
    public static final List<Byte> startStopMessage = change103_0_0_0_0;
    // Exit to the training menu: SUBMODE [9]=0; the running Song Part Gate screen also sends [9]=1.
    public static final List<Byte> modeCommand = change123_0_0_0;
    public static final List<Byte> exitTrainingMessage = change123_0_0_0;
    public static final List<Byte> gateSettingsCommand = change123_0_0_0;
    public static final List<Byte> trainingStartStop = change123_0_0_0;
    // Training type request (TrainingTypeDevice): each screen asks on resume and on connect.
    public static final List<Byte> deviceStatusRequest = request50_0_9;
    public static final List<Byte> deviceSyncMessage = request50_0_9;
    public static final List<Byte> startStatusRequest = request50_0_9;
    public static final List<Byte> trainingModeRequest = request50_0_9;
    public static final List<Byte> songPartSettingsCommand = request50_0_9;
    public static final List<Byte> settingsRequestMessage = request50_0_9;
    public static final List<Byte> trainingStopMessage = request50_0_9;
    // The state a screen shows, asked when the device reports its training type: SUBMODE, tempo,
    // click play, training run, song select and training timer requests.
    public static final List<Byte> trainingSettingsRequest = request101_0_2Alt;
    public static final List<Byte> trainingStatusRequest = request123_0_0Alt;
    public static final List<Byte> trainingDataRequest = request110_0_8;
    public static final List<Byte> songSettingsRequest = request110_0_2;
    public static final List<Byte> trainingSettingsFirstMessage = request123_0_0Alt;
    public static final List<Byte> trainingSettingsSecondMessage = request110_0_8;
    public static final List<Byte> trainingSettingsThirdMessage = request101_0_2Alt;
    public static final List<Byte> trainingSettingsFourthMessage = request101_0_5;
    public static final List<Byte> songPartSetupFirst = request123_0_0Alt;
    public static final List<Byte> songPartSetupSecond = request110_0_8;
    public static final List<Byte> songPartSetupThird = request101_0_2Alt;
    public static final List<Byte> trainingParamsCommand = request50_0_0Alt2;
    public static final List<Byte> trainingStateCommand = request123_0_0Alt;
    public static final List<Byte> trainingSongCommand = request110_0_2Alt;
    public static final List<Byte> padDefaultsFirstMessage = request123_0_0Alt;
    public static final List<Byte> padDefaultsSecondMessage = request50_0_0Alt2;
    // Play mode 3 (training), sent before the score screen asks for the scores.
    public static final List<Byte> trainingStartMessage = change110_0_0_3;
    // Keys (press [10]=1, release [10]=0): 12 starts or stops the song, 13 the click.
    public static final List<Byte> songPlayCommand = change103_0_0_12_0;
    public static final List<Byte> startKeyCommand = change103_0_0_12_0;
    public static final List<Byte> stopButtonMessage = change103_0_0_12_0;
    public static final List<Byte> retryMessage = change103_0_0_12_0;
    public static final List<Byte> clickPlayCommand = change103_0_0_13_0;
    public static final List<Byte> stopButtonTutorialMessage = change103_0_0_13_0;
    public static final List<Byte> retryAlternateMessage = change103_0_0_13_0;
    // Click on/off [9] (ClickPlayDevice), tempo [9..10], song select [10] and the song's genre ([8] set by the caller).
    public static final List<Byte> clickToggleMessage = change101_0_2_0;
    public static final List<Byte> clickSwitch = change101_0_2_0;
    public static final List<Byte> tempoChangeMessage = change110_0_8_0_0;
    public static final List<Byte> songSelectCommand = change110_0_2_0_0;
    public static final List<Byte> songChangeCommand = change110_0_2_0_0;
    public static final List<Byte> songNumberCommand = request123_0_17;
    // Song Part Gate: part [9] of song [7] (SongPartChoiceDevice).
    public static final List<Byte> songPartChoiceCommand = change53_0_0_0;
    // Settings: timer [9], difficulty [9], ignore timing of group [7] (value [9]).
    public static final List<Byte> timerRequestMessage = request50_0_0;
    public static final List<Byte> timerSetMessage = change50_0_0_0;
    public static final List<Byte> difficultyRequestMessage = request50_0_1;
    public static final List<Byte> difficultySetMessage = change50_0_1_0;
    public static final List<Byte> ignoreTimingGroupRequestMessage = request51_0_0;
    public static final List<Byte> ignoreTimingGroupSetMessage = change51_0_0_0;
    // Dynamic Gate: gate of pad [7] at level [8] (0 low, 1 mid, 2 high; LowDevice/MidDevice/HiDevice),
    // and the pads a training type scores ([10] pad, [11] score pad).
    public static final List<Byte> padStateMessage = change52_0_0_0;
    public static final List<Byte> padStateRequest = request52_0_0;
    public static final List<Byte> sequenceGateStateRequest = request52_0_0;
    public static final List<Byte> instrumentSettingMessage = change120_0_0_0_0_0_0;

    // Training screens: Measure Break, Change Up, Part Mute, Fast Blast, Recorder.

    // Challenge screens.

    // Main screen and other screens.

    // Data manager.

    /** Builds the values above as lists whose toArray() is a Byte[], as the callers' casts expect. */
    private static final class Arrays {
        static List<Byte> asList(Byte... values) {
            return new ByteList(values);
        }
    }
}
