/*
 * Holds the app's fixed lookup tables as static, read-only lists: localized labels, literal option
 * labels, three-value integer lists, float quadruples, video embed addresses and drawable resource
 * ids, grouped into nested holder classes. Localized entries come from the static
 * getResourceString helper and are resolved once, when the owning class is initialized, so later
 * resource or locale changes do not reach them. The top-level class and each nested class are
 * initialized separately, each on its own first access, under the JVM's class-initialization
 * rules. No methods exist, and callers read entries by position, so the order inside each list is
 * the contract.
 */
package app.data.catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Has only static members. Its own fields, dataManagerTitles through barOffsets, are built when it
 * is first initialized. That step does not initialize any nested class, and touching a nested
 * class does not initialize this one, so each group resolves its strings on its own schedule.
 */
public final class AppDataLists {

    /**
     * All fields here are set in textual order by one static initializer. If any getResourceString
     * call throws, the class fails with ExceptionInInitializerError, and every later access to it
     * throws NoClassDefFoundError.
     */
    public static final class SettingLists {

        /**
         * Nine localized labels, so a caller's index i selects the (i+1)th string and inserting an
         * entry shifts every later index. The wrapper rejects set, add and remove with
         * UnsupportedOperationException, as does every list in this class tree.
         */
        public static final List<String> beatNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_2),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_3),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_4),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_5),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_6),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_7),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_8),
                DTXHandleMidiPortMidi.getResourceString(R.string.kBeatStrings_9)
        ));

        /**
         * Eight localized labels, so indices 0 to 7 are valid and get(8) throws
         * IndexOutOfBoundsException.
         */
        public static final List<String> patternNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_4th),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_8th),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_16th),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_Triplet),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_3_2_Son_Clave),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_2_3_Son_Clave),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_3_2_Rumba_Clave),
                DTXHandleMidiPortMidi.getResourceString(R.string.kPatternStrings_2_3_Rumba_Clave)
        ));

        /**
         * Seven localized labels, valid at indices 0 to 6.
         */
        public static final List<String> soundNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Click_1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Click_2),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Cowbell),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Drumsticks),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Claves),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Count_1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSoundStrings_Count_2)
        ));

        /**
         * Three localized labels, with the string from the Off key at index 0.
         */
        public static final List<String> lightingPatternNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kLightingPatternStrings_Off),
                DTXHandleMidiPortMidi.getResourceString(R.string.kLightingPatternStrings_Pattern_1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kLightingPatternStrings_Pattern_2)
        ));

        /**
         * Nine localized titles, the same count as beatNames. The two lists are still separate,
         * and resizing one does not resize the other.
         */
        public static final List<String> settingBarTitles = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Snare),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Tom1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Tom2),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Tom3),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Ride),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Crash),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Hi_Hat),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Kick),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSettingBarTitles_Crash2)
        ));

        static {
            // Built and discarded; no field keeps this list.
            Collections.unmodifiableList(Arrays.asList(
                    "Tuning",
                    "Tuning",
                    "Tuning",
                    "Tuning",
                    "Cymbal Size",
                    "Cymbal Size",
                    "Hi-Hat Size",
                    "Tuning",
                    "Cymbal Size"
            ));
        }

        /**
         * Twenty-five plain literals, not localized, in which index i holds the decimal text of i
         * + 1: get(0) is "1" and get(24) is "25".
         */
        public static final List<String> kitNumbers = Collections.unmodifiableList(Arrays.asList(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23",
                "24",
                "25"
        ));

        /**
         * Five entries. Index 0 reuses the localized Automatic string from the snare pad keys, and
         * indices 1 to 4 are literals with repeats. Because "HH65" sits at 1 and 4 and "HH40" at 2
         * and 3, indexOf("HH65") returns 1 and can never return 4, so only the position tells
         * those entries apart.
         */
        public static final List<String> hiHatTypes = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_Automatic),
                "HH65",
                "HH40",
                "HH40",
                "HH65"
        ));

        /**
         * Same shape as hiHatTypes: the localized Automatic string at 0, then "KP65" at 1 and 3
         * and "KU100" at 2 and 4. A text lookup such as indexOf("KU100") yields 2, never 4.
         */
        public static final List<String> kickPadTypes = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_Automatic),
                "KP65",
                "KU100",
                "KP65",
                "KU100"
        ));

        /**
         * Ten localized labels, valid at indices 0 to 9, with the string from the Off key at index
         * 0.
         */
        public static final List<String> reverbNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Off),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Hall),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Studio),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Room_1),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Room_2),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Stage),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_SmallStage),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_Plate),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_EarlyRef),
                DTXHandleMidiPortMidi.getResourceString(R.string.kReverbStrings_GateRev)
        ));

        /**
         * Six localized labels. Index 0 comes from the same Automatic key used at index 0 of
         * hiHatTypes and kickPadTypes, fetched here by a separate call.
         */
        public static final List<String> snarePadTypeNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_Automatic),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_TP70S),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_snare),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_XP_Series),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_TP70S_reversed),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSnarePadTypeStrings_XP_Series_reversed)
        ));

        /**
         * Ten entries: a localized Off string at index 0, then the literals "2" to "10". From
         * index 1 on the text equals index + 1, so get(4) is "5" and no entry reads "1".
         */
        public static final List<String> voiceGuidanceVolumes = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kVoiceGuidanceVolStrings_Off),
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10"
        ));

        /**
         * Built the same way as voiceGuidanceVolumes but with its own Off key. The two are
         * separate lists, so editing one leaves the other unchanged.
         */
        public static final List<String> operationSoundVolumes = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kOperationSoundVolStrings_Off),
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10"
        ));
    }

    /**
     * Two localized titles, at indices 0 and 1.
     */
    public static final List<String> dataManagerTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.kDataManagerTitleSetting_Song),
            DTXHandleMidiPortMidi.getResourceString(R.string.kDataManagerTitleSetting_All_Data)
    ));

    /**
     * Twelve localized titles. Index i comes from the key whose suffix is i + 1 written with two
     * digits, so get(0) uses Month01 and get(11) uses Month12.
     */
    public static final List<String> challengeMonthTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month01),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month02),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month03),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month04),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month05),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month06),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month07),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month08),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month09),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month10),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month11),
            DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_DTX_Challenge_Month12)
    ));

    /**
     * Ten literal labels, each prefixed with its 1-based position and a dot, so get(2) is
     * "3.ROCK1". The text after the dot matches TrainingLists.genreLabels at the same index,
     * though the two are separate list objects.
     */
    public static final List<String> genreNames = Collections.unmodifiableList(Arrays.asList(
            "1.POP1",
            "2.POP2",
            "3.ROCK1",
            "4.ROCK2",
            "5.METAL",
            "6.FUNK",
            "7.HIPHOP",
            "8.EDM",
            "9.JAZZ",
            "10.LATIN"
    ));

    /**
     * Nine localized titles: the Lesson1 to Lesson8 keys fill indices 0 to 7 and the Challenge key
     * fills index 8. tutorialVideoUrls also has nine entries, so an index from 0 to 8 is valid in
     * both.
     */
    public static final List<String> challengeLessonTitles = Collections.unmodifiableList(Arrays.asList(
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson1),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson2),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson3),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson4),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson5),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson6),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson7),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Lesson8),
            DTXHandleMidiPortMidi.getResourceString(R.string.kChallengeAddToTitle_Challenge)
    ));

    /**
     * Ten embed video addresses, each of which reappears as the last entry of a per-category list.
     * Index 0 ends tutorialVideoUrls, then 1 groove, 2 rock, 3 metal, 4 funk, 5 hiphop, 6 edm, 7
     * jazz, 8 latin and 9 lesson. The strings are duplicated literals, so changing one copy leaves
     * the other as it was.
     */
    public static final List<String> genreVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/ktPieubJDgM",
            "https://www.youtube.com/embed/KJfVc_TWjgo",
            "https://www.youtube.com/embed/dCWIqnkfRFw",
            "https://www.youtube.com/embed/Ew2TjnN8RXM",
            "https://www.youtube.com/embed/dafAtx97Nlc",
            "https://www.youtube.com/embed/tNLDZawQ0Fs",
            "https://www.youtube.com/embed/a1aXUn7LucE",
            "https://www.youtube.com/embed/ccU-6MXYP7g",
            "https://www.youtube.com/embed/UNNPAbvTjDY",
            "https://www.youtube.com/embed/_Nz0kxsP3UE"
    ));

    /**
     * Nine entries, each either an embed address or the literal "NoMovie", which is not an
     * address. Here indices 4 to 7 hold "NoMovie", and index 8 repeats genreVideoUrls index 0.
     */
    public static final List<String> tutorialVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/AZY6WTqODw8",
            "https://www.youtube.com/embed/p6eNJUnmDnE",
            "https://www.youtube.com/embed/iIXgA31WvVU",
            "https://www.youtube.com/embed/-9m2s5TTqKA",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/ktPieubJDgM"
    ));

    /**
     * Seven entries, with addresses at 0, 1 and 6 and "NoMovie" at 2 to 5. The per-category lists
     * differ in length, so an index valid in one may throw in another.
     */
    public static final List<String> grooveVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/Vs6EN6-1CZE",
            "https://www.youtube.com/embed/Z8k7Xi-IjWM",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/KJfVc_TWjgo"
    ));

    /**
     * Same layout as grooveVideoUrls: addresses at 0, 1 and 6 and "NoMovie" at 2 to 5, with index
     * 6 repeating genreVideoUrls index 2.
     */
    public static final List<String> rockVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/Mgq49k4gYdI",
            "https://www.youtube.com/embed/qT5zNRgAQ0A",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/dCWIqnkfRFw"
    ));

    /**
     * Seven entries in the groove layout, and index 6 repeats genreVideoUrls index 3.
     */
    public static final List<String> metalVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/K7ZS-lUU5Aw",
            "https://www.youtube.com/embed/Qlj4w-CSP70",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/Ew2TjnN8RXM"
    ));

    /**
     * Seven entries with addresses at 0 to 3 and at 6, and "NoMovie" only at 4 and 5.
     */
    public static final List<String> funkVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/wXK6640s8VE",
            "https://www.youtube.com/embed/KN72nFDO6n8",
            "https://www.youtube.com/embed/eqEr6RYoogE",
            "https://www.youtube.com/embed/2sD3KU97nEc",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/dafAtx97Nlc"
    ));

    /**
     * Groove layout again: addresses at 0, 1 and 6, with index 6 repeating genreVideoUrls index 5.
     */
    public static final List<String> hiphopVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/VzEkGoOIiq8",
            "https://www.youtube.com/embed/7zgF150z8RE",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/tNLDZawQ0Fs"
    ));

    /**
     * Seven entries with addresses at 0 to 2 and at 6, and "NoMovie" at 3 to 5.
     */
    public static final List<String> edmVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/IGPbPKkjREw",
            "https://www.youtube.com/embed/rIzEJEKwAO0",
            "https://www.youtube.com/embed/nR1WakMBgvs",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/a1aXUn7LucE"
    ));

    /**
     * Only six entries, with addresses at 0 and 5 and "NoMovie" at 1 to 4. Here get(6) throws
     * IndexOutOfBoundsException even though it works on the seven-entry lists.
     */
    public static final List<String> jazzVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/93icyPyW418",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/ccU-6MXYP7g"
    ));

    /**
     * Seven entries in the groove layout, and index 6 repeats genreVideoUrls index 8.
     */
    public static final List<String> latinVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/lB0Pitz6mm8",
            "https://www.youtube.com/embed/ZWdCfG1uh_I",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/UNNPAbvTjDY"
    ));

    /**
     * Six entries with addresses at 0, 1 and 5 and "NoMovie" at 2 to 4. Index 5 repeats
     * genreVideoUrls index 9.
     */
    public static final List<String> lessonVideoUrls = Collections.unmodifiableList(Arrays.asList(
            "https://www.youtube.com/embed/3IsNUT23uyw",
            "https://www.youtube.com/embed/dowAMg1SA7A",
            "NoMovie",
            "NoMovie",
            "NoMovie",
            "https://www.youtube.com/embed/_Nz0kxsP3UE"
    ));

    /**
     * Ten strings: the first is empty and the rest are decimal text in non-decreasing numeric
     * order: 0, 1, 1, 2, 2, 3, 5, 8, 10. beatOffsets, barCounts and barOffsets also have ten
     * entries with an empty first one, so a single index reaches all four lists.
     */
    public static final List<String> beatCounts = Collections.unmodifiableList(Arrays.asList(
            "",
            "0",
            "1",
            "1",
            "2",
            "2",
            "3",
            "5",
            "8",
            "10"
    ));

    /**
     * Two-digit text, either "30" or "00", follows the empty first entry. As text, "00" keeps both
     * characters, while Integer.parseInt turns it into 0. Index 1 holds "30" where beatCounts
     * index 1 holds "0".
     */
    public static final List<String> beatOffsets = Collections.unmodifiableList(Arrays.asList(
            "",
            "30",
            "00",
            "30",
            "00",
            "30",
            "00",
            "00",
            "00",
            "00"
    ));

    /**
     * Same shape as beatCounts but starting 0, 0 where beatCounts starts 0, 1. The numbers are
     * strings, so a string comparison would put "10" before "2"; parse them before ordering.
     */
    public static final List<String> barCounts = Collections.unmodifiableList(Arrays.asList(
            "",
            "0",
            "0",
            "1",
            "1",
            "2",
            "3",
            "5",
            "8",
            "10"
    ));

    /**
     * Two-digit text after the empty first entry. Indices 1, 2 and 4 hold "10", "30" and "30", and
     * every later index holds "00".
     */
    public static final List<String> barOffsets = Collections.unmodifiableList(Arrays.asList(
            "",
            "10",
            "30",
            "00",
            "30",
            "00",
            "00",
            "00",
            "00",
            "00"
    ));

    /**
     * Initializing this class also calls SessionState.getInstance(), so the session object is
     * obtained at the moment the menu list is first touched.
     */
    public static final class SlideMenuLists {

        /**
         * Eight entries: seven plain localized labels, then at index 7 the Version label joined
         * with the session's getSongName() result. The join runs once, at class initialization, so
         * a later change of that value is not reflected. A null return would append the text
         * "null", following Java's string concatenation rules.
         */
        public static final List<String> slideMenuItems = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Settings),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Trigger),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Snare),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Hi_Hat),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Data),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_End_User_License_Agreement),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Privacy_Policy),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSlideMenuStrings_Version) + SessionState.getInstance().getSongName()
        ));
    }

    /**
     * Groups the category labels with the long list of named sounds and kits.
     */
    public static final class DrumKitStrings {

        /**
         * Six localized category labels, valid at indices 0 to 5.
         */
        public static final List<String> categoryNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Kick),
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Snare),
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Tom),
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Cymbal),
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Hi_Hat),
                DTXHandleMidiPortMidi.getResourceString(R.string.kCategoryPickerStrings_Percussion)
        ));

        /**
         * 287 literal names in which index i starts with i + 1 and a space: get(0) is "1 MapleC
         * 22" and get(286) is "287 Latin HH". The text after the number repeats in places, as in
         * "2 Big Gate" and "32 Big Gate", so only the full string is unique. Inserting or removing
         * an entry breaks the number-to-index match for every later entry.
         */
        public static final List<String> drumKitNames = Collections.unmodifiableList(Arrays.asList(
                "1 MapleC 22",
                "2 Big Gate",
                "3 Rock",
                "4 Vtg50s 22",
                "5 Vtg70s 24",
                "6 Metal",
                "7 BirchC 22",
                "8 Jazz",
                "9 HipHop 1",
                "10 HipHop 2",
                "11 HipHop 3",
                "12 HipHop 4",
                "13 HipHop 5",
                "14 HipHop 6",
                "15 HipHop 7",
                "16 HipHop 8",
                "17 HipHop 9",
                "18 EDM",
                "19 T8-1",
                "20 T8-2",
                "21 T8-3",
                "22 T8-4",
                "23 T9-1",
                "24 T9-2",
                "25 T9 Hard",
                "26 ElecComp",
                "27 Break 1",
                "28 Break 2",
                "29 DNB 1",
                "30 DNB 2",
                "31 MapleCustm",
                "32 Big Gate",
                "33 Rock",
                "34 Vintage50s",
                "35 Vintage70s",
                "36 Metal",
                "37 BirchCustm",
                "38 Jazz",
                "39 HipHop 1",
                "40 HipHop 2",
                "41 EDM",
                "42 T8",
                "43 T9",
                "44 Analog",
                "45 Gate 1",
                "46 Gate 2",
                "47 Gate 3",
                "48 Electro 1",
                "49 Electro 2",
                "50 Electro 3",
                "51 Electro 4",
                "52 Break",
                "53 DNB",
                "54 Clap 1",
                "55 Clap 2",
                "56 Clap 3",
                "57 Clap 4",
                "58 Clap 5",
                "59 Clap 6",
                "60 Clap 7",
                "61 Clap 8",
                "62 Clap 9",
                "63 Clap 10",
                "64 Clap 11",
                "65 Clap 12",
                "66 Clap 13",
                "67 Clap 14",
                "68 Snap 1",
                "69 Snap 2",
                "70 Snap 3",
                "71 MapleC H",
                "72 MapleC M",
                "73 MapleC L",
                "74 Big Gate H",
                "75 Big Gate M",
                "76 Big Gate L",
                "77 Rock H",
                "78 Rock M",
                "79 Rock L",
                "80 Vintg50s H",
                "81 Vintg50s M",
                "82 Vintg50s L",
                "83 Vintg70s H",
                "84 Vintg70s M",
                "85 Vintg70s L",
                "86 Metal H",
                "87 Metal M",
                "88 Metal L",
                "89 BirchC H",
                "90 BirchC M",
                "91 BirchC L",
                "92 Jazz H",
                "93 Jazz M",
                "94 Jazz L",
                "95 Gate H",
                "96 Gate M",
                "97 Gate L",
                "98 Electro H",
                "99 Electro M",
                "100 Electro L",
                "101 T8-1 H",
                "102 T8-1 M",
                "103 T8-1 L",
                "104 T8-2 H",
                "105 T8-2 M",
                "106 T8-2 L",
                "107 T9-1 H",
                "108 T9-1 M",
                "109 T9-1 L",
                "110 Syn H",
                "111 Syn M",
                "112 Syn L",
                "113 DarkRd20-1",
                "114 DarkRd20-2",
                "115 VtgRd 22",
                "116 WarmRd 20",
                "117 JazzRd 22",
                "118 SzRide 20",
                "119 Briliant16",
                "120 Briliant18",
                "121 Vivid 17",
                "122 Bright 18",
                "123 Dark 18",
                "124 Vintage 16",
                "125 Vintage 18",
                "126 Jazz 18",
                "127 SzCrash 20",
                "128 Splash 1",
                "129 Splash 2",
                "130 China",
                "131 Trash",
                "132 ElecRide 1",
                "133 ElecRide 2",
                "134 ElecRide 3",
                "135 ElecShaker",
                "136 T8 Ride",
                "137 T9 Ride",
                "138 ElecCym 1",
                "139 ElecCym 2",
                "140 ElecCym 3",
                "141 ElecCym 4",
                "142 T8 Crash",
                "143 T9 Crash",
                "144 SynCrash 1",
                "145 SynCrash 2",
                "146 HipHopCr 1",
                "147 HipHopCr 2",
                "148 HipHopCr 3",
                "149 HipHopCr 4",
                "150 HipHopCr 5",
                "151 RevCym 1",
                "152 RevCym 2",
                "153 Briliant14",
                "154 Dark 14",
                "155 Vintage 14",
                "156 Bright 14",
                "157 Jazz 14",
                "158 R&B 1",
                "159 R&B 2",
                "160 Electro 1",
                "161 Electro 2",
                "162 Electro 3",
                "163 Electro 4",
                "164 T8",
                "165 T9",
                "166 HipHop 1",
                "167 HipHop 2",
                "168 DNB",
                "169 Cajion Mt",
                "170 Cajion Slp",
                "171 Cajion Lo",
                "172 Cajion Ft",
                "173 PndeiroTap",
                "174 PndeiroOp",
                "175 PndeiroShk",
                "176 PndeiroSld",
                "177 Claves",
                "178 Conga H Sw",
                "179 Conga L Sw",
                "180 BongoH Sw",
                "181 BongoL Sw",
                "182 Cowbell1Sw",
                "183 Cowbell 2",
                "184 Cowbell 3",
                "185 Shaker Op",
                "186 Shaker Cl",
                "187 Timbales H",
                "188 Timbales L",
                "189 Vibraslap",
                "190 Surdo Sw",
                "191 Tambarin 1",
                "192 Tambarin 2",
                "193 Maracas",
                "194 TriangleOp",
                "195 TriangleMt",
                "196 GuiroShort",
                "197 GuiroLong",
                "198 Agogo H",
                "199 Agogo L",
                "200 WoodBlockH",
                "201 WoodBlockL",
                "202 Caxixi Hit",
                "203 Whistle S",
                "204 Whistle L",
                "205 Djambe Lo",
                "206 Djambe Op",
                "207 Djambe Slp",
                "208 Djambe Mt",
                "209 TalkDr Op",
                "210 PotDrum Op",
                "211 Dundun Op",
                "212 Dundun Cl",
                "213 Darbuka Op",
                "214 Darbuka Sl",
                "215 Darbuka Mt",
                "216 Sangban Op",
                "217 Kenkeni Op",
                "218 AfricanBlH",
                "219 AfricanBlL",
                "220 Tombak Op",
                "221 Daf Open",
                "222 Daf Slap",
                "223 Daf Mute",
                "224 Riq Open",
                "225 Riq Slap",
                "226 Riq Shake",
                "227 Riq Hit",
                "228 Sagat Op",
                "229 Sagat Cl",
                "230 Sagat Sw",
                "231 Tabla Na",
                "232 Bayan Ge",
                "233 Dhol RH Op",
                "234 Dhol RH Cl",
                "235 Dhol LH Op",
                "236 Dhol LH Cl",
                "237 KanjiraHit",
                "238 KanjiraSlp",
                "239 KanjiraShk",
                "240 ZangGu",
                "241 ZangGu Rim",
                "242 BianGu",
                "243 BianGu Rim",
                "244 BianGuHand",
                "245 TangGu",
                "246 TangGu Rim",
                "247 PaiGu 1",
                "248 PaiGu 2",
                "249 PaiGu 3",
                "250 XiaoBo Opn",
                "251 XiaoBo Cls",
                "252 DaBo Opn",
                "253 DaBo Cls",
                "254 XiaoLuo",
                "255 ZhongLuo",
                "256 FengLuo",
                "257 ShangNao 1",
                "258 ShangNao 2",
                "259 Qing H",
                "260 Qing L",
                "261 Taiko Don",
                "262 Taiko Ka",
                "263 KoTaik1Ten",
                "264 KoTaik1Tsu",
                "265 KoTaik2Ten",
                "266 KoTaik2Tsu",
                "267 TsuzumiPon",
                "268 TsuzumiBnd",
                "269 OokawaChon",
                "270 Temple Blk",
                "271 KontikiKon",
                "272 Kontiki Ki",
                "273 Atari Kon",
                "274 Atari Chi",
                "275 Ainote 1",
                "276 Ainote 2",
                "277 GranCasaOp",
                "278 Castanet",
                "279 SleighBel",
                "280 WindChime",
                "281 HandCym Op",
                "282 HandCym Mt",
                "283 FingrCymOp",
                "284 RibonCrash",
                "285 Timpani",
                "286 Tamtam",
                "287 Latin HH"
        ));
    }

    /**
     * Every list here has exactly three Integer entries in non-decreasing order, so the first is
     * never above the middle and the middle never above the last. Several repeat an end value,
     * such as padVolumeRange (0, 127, 127) and crossTalkRange (0, 0, 99).
     */
    public static final class MidiValueLists {

        /**
         * Runs from 30 to 300 with 102 between. The values are boxed Integers, so compare them
         * with equals or after unboxing. With ==, Integer.valueOf caches only -128 to 127 by
         * default, and 300 falls outside that range.
         */
        public static final List<Integer> tempoRange = Collections.unmodifiableList(Arrays.asList(
                30,
                102,
                300
        ));

        static {
            // Built and discarded; no field keeps this list.
            Collections.unmodifiableList(Arrays.asList(
                    -48,
                    0,
                    48
            ));
        }

        /**
         * The middle value equals the last, 127.
         */
        public static final List<Integer> padVolumeRange = Collections.unmodifiableList(Arrays.asList(
                0,
                127,
                127
        ));

        /**
         * The middle value, 64, sits just above the exact midpoint of 0 and 127, which is 63.5.
         */
        public static final List<Integer> padPanningRange = Collections.unmodifiableList(Arrays.asList(
                0,
                64,
                127
        ));

        /**
         * The middle value equals the first, 0.
         */
        public static final List<Integer> crossTalkRange = Collections.unmodifiableList(Arrays.asList(
                0,
                0,
                99
        ));

        /**
         * Starts at 1 rather than 0, and the middle value equals that start.
         */
        public static final List<Integer> gainRange = Collections.unmodifiableList(Arrays.asList(
                1,
                1,
                127
        ));

        /**
         * Holds the same values as crossTalkRange (0, 0, 99) in a separate list. It is also
         * distinct from minLevelRange further down.
         */
        public static final List<Integer> minimumLevelRange = Collections.unmodifiableList(Arrays.asList(
                0,
                0,
                99
        ));

        /**
         * Shares its middle and top, 127, with padVolumeRange but starts at 1 instead of 0.
         */
        public static final List<Integer> kickVelocityRange = Collections.unmodifiableList(Arrays.asList(
                1,
                127,
                127
        ));

        /**
         * The middle value, 32, is exactly half of the top, 64.
         */
        public static final List<Integer> clutchPositionRange = Collections.unmodifiableList(Arrays.asList(
                0,
                32,
                64
        ));

        /**
         * The middle value is 30 within 0 to 127.
         */
        public static final List<Integer> splashSensitivityRange = Collections.unmodifiableList(Arrays.asList(
                0,
                30,
                127
        ));

        /**
         * The only list here with no positive value: it runs from -32 up to 0, with -4 between.
         */
        public static final List<Integer> footClosePositionRange = Collections.unmodifiableList(Arrays.asList(
                -32,
                -4,
                0
        ));

        /**
         * Starts at 1, with 100 as the middle value and 127 on top.
         */
        public static final List<Integer> footCloseVelocityRange = Collections.unmodifiableList(Arrays.asList(
                1,
                100,
                127
        ));

        /**
         * Symmetric about 0, from -48 to 48.
         */
        public static final List<Integer> tuningRange = Collections.unmodifiableList(Arrays.asList(
                -48,
                0,
                48
        ));

        /**
         * Symmetric about 0, from -32 to 32.
         */
        public static final List<Integer> sustainRange = Collections.unmodifiableList(Arrays.asList(
                -32,
                0,
                32
        ));

        /**
         * The middle value is 40 within 0 to 127.
         */
        public static final List<Integer> revSendRange = Collections.unmodifiableList(Arrays.asList(
                0,
                40,
                127
        ));

        /**
         * Covers ten values, 0 to 9, matching the ten entries of
         * SettingLists.voiceGuidanceVolumes. Used as an index there, 6 selects "7" and 0 selects
         * the localized Off string.
         */
        public static final List<Integer> voiceGuidanceVolumeRange = Collections.unmodifiableList(Arrays.asList(
                0,
                6,
                9
        ));

        /**
         * Also covers 0 to 9, matching the ten entries of SettingLists.operationSoundVolumes. Used
         * as an index there, the middle value 7 selects "8".
         */
        public static final List<Integer> operationSoundVolumeRange = Collections.unmodifiableList(Arrays.asList(
                0,
                7,
                9
        ));

        /**
         * Symmetric from -12 to 12. eqLowGainRange holds the same three values in its own list.
         */
        public static final List<Integer> eqHighGainRange = Collections.unmodifiableList(Arrays.asList(
                -12,
                0,
                12
        ));

        public static final List<Integer> eqLowGainRange = Collections.unmodifiableList(Arrays.asList(
                -12,
                0,
                12
        ));

        /**
         * Shares its ends, 2 and 99, with levelGateMaxRange; only the middle value differs, 48
         * here against 80 there.
         */
        public static final List<Integer> levelGateMinRange = Collections.unmodifiableList(Arrays.asList(
                2,
                48,
                99
        ));

        public static final List<Integer> levelGateMaxRange = Collections.unmodifiableList(Arrays.asList(
                2,
                80,
                99
        ));

        /**
         * Each value is one less than the value at the same position in minLevelRange: 1, 3, 9
         * against 2, 4, 10.
         */
        public static final List<Integer> maxLevelRange = Collections.unmodifiableList(Arrays.asList(
                1,
                3,
                9
        ));

        public static final List<Integer> minLevelRange = Collections.unmodifiableList(Arrays.asList(
                2,
                4,
                10
        ));
    }

    /**
     * The nested TrainingTitles and MeasureStrings are initialized on their own first access,
     * separately from this class's lists.
     */
    public static final class TrainingLists {

        /**
         * Five localized titles at indices 0 to 4, fetched in key order: Try Again, Good, Great,
         * Excellent, Fantastic.
         */
        public static final List<String> scoreTitles = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingScoreTitle_Try_Again),
                DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingScoreTitle_Good),
                DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingScoreTitle_Great),
                DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingScoreTitle_Excellent),
                DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingScoreTitle_Fantastic)
        ));

        /**
         * Ten separate String constants rather than a list. Each is a method result, not a
         * compile-time constant, so it is not inlined into other classes. Reading any one of them
         * therefore initializes TrainingTitles and runs all ten getResourceString calls.
         */
        public static class TrainingTitles {

            public static final String rhythmGateTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_RhythmGate);
            public static final String rhythmGateTripletTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_RhythmGateTriplet);
            public static final String dynamicGateTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_DynamicGate);
            public static final String songPartGateTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_SongPartGate);
            public static final String songScoreGateTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_SongScoreGate);
            public static final String measureBreakTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_MeasureBreak);
            public static final String changeUpTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_ChangeUp);
            public static final String partMuteTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_PartMute);
            public static final String fastBlastTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_FastBlast);
            public static final String recorderTitle = DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTitle_Recorder);
        }

        /**
         * Ten uppercase literals with the same words, in the same order, as the text after the
         * "N." prefix in AppDataLists.genreNames. IconLists.genreIcons also has ten entries.
         */
        public static final List<String> genreLabels = Collections.unmodifiableList(Arrays.asList(
                "POP1",
                "POP2",
                "ROCK1",
                "ROCK2",
                "METAL",
                "FUNK",
                "HIPHOP",
                "EDM",
                "JAZZ",
                "LATIN"
        ));

        static {
            // Built and discarded; no field keeps this list.
            Collections.unmodifiableList(Arrays.asList(
                    "Rhythm Gate",
                    "Rhythm Gate Triplet",
                    "Dynamic Gate",
                    "Part Gate",
                    "Score Gate",
                    "Measure Break",
                    "Change Up",
                    "Part Mute",
                    "Fast Blast",
                    "Recorder"
            ));
        }

        /**
         * Two localized strings, resolved when MeasureStrings is first touched, independently of
         * TrainingLists.
         */
        public static final class MeasureStrings {

            public static final String measureText = DTXHandleMidiPortMidi.getResourceString(R.string.kMeasureTxt);
            public static final String measureSizeText = DTXHandleMidiPortMidi.getResourceString(R.string.kMeasureSizeTxt);
        }
    }

    public static final class SelectedModeLists {

        /**
         * Three localized mode labels, valid at indices 0 to 2.
         */
        public static final List<String> selectedModeNames = Collections.unmodifiableList(Arrays.asList(
                DTXHandleMidiPortMidi.getResourceString(R.string.kSelected_PLAY),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSelected_TRAINING),
                DTXHandleMidiPortMidi.getResourceString(R.string.kSelected_CHALLENGE)
        ));
    }

    public static final class IntegerLists {

        /**
         * Declared as a blank final, so the static block below must assign it exactly once. The
         * compiler rejects a second assignment and any read by simple name inside the block before
         * that assignment.
         */
        public static final List<Integer> smallIntegerValues;

        static {
            // Only smallIntegerValues is kept; the other lists are built and discarded.
            Collections.unmodifiableList(Arrays.asList(1, 4, 9));
            Collections.unmodifiableList(Arrays.asList(1, 1, 8));
            Collections.unmodifiableList(Arrays.asList(1, 1, 6));
            Collections.unmodifiableList(Arrays.asList(1, 2, 3));
            // The values 1, 3 and 25 are non-decreasing, like the MidiValueLists triples. The 25
            // equals the sizes of SettingLists.kitNumbers and IconLists.challengeIcons.
            smallIntegerValues = Collections.unmodifiableList(Arrays.asList(
                    1,
                    3,
                    25
            ));
            Collections.unmodifiableList(Arrays.asList(1, 1, 5));
            Collections.unmodifiableList(Arrays.asList(1, 1, 10));
            Collections.unmodifiableList(Arrays.asList(1, 1, 6));
        }
    }

    /**
     * Nine lists of four boxed Float values each. A literal such as 3.8f holds the nearest float,
     * not the exact decimal, so Float.valueOf(3.8f).doubleValue() does not equal the double 3.8.
     */
    public static final class FloatLists {

        /**
         * Holds the same four values in the same order as floatSetI, but in a separate list
         * object.
         */
        public static final List<Float> floatSetA = Collections.unmodifiableList(Arrays.asList(
                6.0f,
                21.0f,
                3.8f,
                2.8f
        ));

        public static final List<Float> floatSetB = Collections.unmodifiableList(Arrays.asList(
                30.0f,
                1.8f,
                4.45f,
                3.3f
        ));

        public static final List<Float> floatSetC = Collections.unmodifiableList(Arrays.asList(
                1.35f,
                9.0f,
                4.0f,
                2.8f
        ));

        public static final List<Float> floatSetD = Collections.unmodifiableList(Arrays.asList(
                3.2f,
                1.48f,
                6.15f,
                4.6f
        ));

        /**
         * floatSetE, floatSetF and floatSetG all end with 6.0f and 4.0f, and floatSetH ends with
         * 4.0f too. Each list still owns its own boxed values.
         */
        public static final List<Float> floatSetE = Collections.unmodifiableList(Arrays.asList(
                2.8f,
                3.1f,
                6.0f,
                4.0f
        ));

        public static final List<Float> floatSetF = Collections.unmodifiableList(Arrays.asList(
                1.89f,
                3.1f,
                6.0f,
                4.0f
        ));

        public static final List<Float> floatSetG = Collections.unmodifiableList(Arrays.asList(
                1.45f,
                1.59f,
                6.0f,
                4.0f
        ));

        public static final List<Float> floatSetH = Collections.unmodifiableList(Arrays.asList(
                2.01f,
                1.81f,
                17.2f,
                4.0f
        ));

        public static final List<Float> floatSetI = Collections.unmodifiableList(Arrays.asList(
                6.0f,
                21.0f,
                3.8f,
                2.8f
        ));
    }

    /**
     * The R.drawable values are int resource ids, autoboxed into Integer as each list is built.
     */
    public static final class IconLists {

        /**
         * Ten ids, the same count as genreNames and TrainingLists.genreLabels, so indices 0 to 9
         * are valid in all three.
         */
        public static final List<Integer> genreIcons = Collections.unmodifiableList(Arrays.asList(
                R.drawable.playgenrepop1,
                R.drawable.playgenrepop2,
                R.drawable.playgenrerock1,
                R.drawable.playgenrerock2,
                R.drawable.playgenremetal,
                R.drawable.playgenrefunk,
                R.drawable.playgenrehiphop,
                R.drawable.playgenreedm,
                R.drawable.playgenrejazz,
                R.drawable.playgenrelatin
        ));

        /**
         * Ten ids, one for each of the ten String fields in TrainingLists.TrainingTitles by count.
         */
        public static final List<Integer> trainingIcons = Collections.unmodifiableList(Arrays.asList(
                R.drawable.trainingtyperhythmgate,
                R.drawable.trainingtyperhythmgatetriplet,
                R.drawable.trainingtypedynamicgate,
                R.drawable.trainingtypesongpartgate,
                R.drawable.trainingtypesongscoregate,
                R.drawable.trainingtypemeasurebreak,
                R.drawable.trainingtypechangeup,
                R.drawable.trainingtypepartmute,
                R.drawable.trainingtypefastblast,
                R.drawable.trainingtyperecorder
        ));

        /**
         * Twenty-five ids running from c1 at index 0 to c25 at index 24, so index i uses the
         * drawable whose name ends in i + 1.
         */
        public static final List<Integer> challengeIcons = Collections.unmodifiableList(Arrays.asList(
                R.drawable.c1,
                R.drawable.c2,
                R.drawable.c3,
                R.drawable.c4,
                R.drawable.c5,
                R.drawable.c6,
                R.drawable.c7,
                R.drawable.c8,
                R.drawable.c9,
                R.drawable.c10,
                R.drawable.c11,
                R.drawable.c12,
                R.drawable.c13,
                R.drawable.c14,
                R.drawable.c15,
                R.drawable.c16,
                R.drawable.c17,
                R.drawable.c18,
                R.drawable.c19,
                R.drawable.c20,
                R.drawable.c21,
                R.drawable.c22,
                R.drawable.c23,
                R.drawable.c24,
                R.drawable.c25
        ));
    }
}
