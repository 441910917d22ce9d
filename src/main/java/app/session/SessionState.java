/*
 * Holds the app's mutable session and settings values in one process-wide instance, created when
 * the class loads and returned by getInstance. Screens read and write fields through plain getters
 * and setters. Array getters hand out the stored array itself, so a caller that changes an element
 * changes what every other caller sees. Several alias methods for training, challenge and main
 * screens read or write the single score field, so those values share one slot. Some setters
 * discard their argument, and a few readers return constants or another field's value.
 */
package app.session;

import java.util.ArrayList;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;

public class SessionState {
    /**
     * BackupAction appears only as the parameter type of setIgnoredAction, which keeps nothing, so
     * no BackupAction value is held in this state.
     */
    public enum BackupAction { smfFileAction, allDataRestore, allDataBackup }
    public enum GateType { RhythmGate, RhythmGateTriplet, DynamicGate, SongPartGate, SongScoreGate, MeasureBreak, ChangeUp, PartMute, FastBlast, Recorder }
    public enum LessonStage { Lesson1, Lesson2, Lesson3, Lesson4, Lesson5, Lesson6, Lesson7, Lesson8, Challenge }

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * lazy check.
     */
    private static SessionState instance = new SessionState();

    private String songName;
    private String filePath;
    private int difficulty;
    private boolean isMuted, clickOff, playing;
    private int level, rows, columns;
    private int score;
    private String label;
    /**
     * levelGateMin and levelGateMax default to 48 and 80; their setters do no range check, so a
     * caller can set min above max.
     */
    private int offset, levelGateMax, tempo;
    private GateType gateType;
    private boolean[] enabledSteps;
    private boolean[] partMuteStates;
    private boolean[][] matrix;
    private boolean started, ready, calibrated, tuned, checked, paused;
    private int gateLevel, timerIndex, fastBlastTimerIndex, bestScore, attackCount;
    private int page, dataOperation, lastCount;
    private int levelGateMin;
    private boolean[] ignoreTimingGroups;
    private LessonStage lesson;
    private boolean finished;
    private String userTitle, songFilePath, userTag;
    private long songFileSize;
    private String username;
    private GateType secondaryGate;
    private int[][] intMatrix;
    private int[] ranks;
    private boolean[] selected;
    private boolean[][] dynamicGateStates;
    private int[] padValues, defaultValues;
    private boolean dropboxSignedIn, loaded, rhythmGateClickPlay, clickPlay, dirty;
    private ArrayList<Integer> notes;
    private int[] colors;

    /**
     * Private so the object from getInstance is the only instance; the defaults set here include
     * difficulty 10, tempo 102, a grid of 4 rows by 3 columns, gate level 10 and lastCount -1.
     */
    private SessionState() {
        isMuted = false;
        difficulty = 10;
        songName = null;
        level = 0;
        tempo = 102;
        filePath = null;
        clickOff = false;
        playing = false;
        rows = 4;
        columns = 3;
        score = 0;
        label = null;
        levelGateMax = 80;
        levelGateMin = 48;
        offset = 0;
        // Seven steps, all enabled at start; getEnabledSteps returns this same array.
        enabledSteps = new boolean[]{true,true,true,true,true,true,true};
        // gateType starts as RhythmGate and secondaryGate as SongPartGate; neither setter rejects
        // null.
        gateType = GateType.RhythmGate;
        // Eight part-mute flags, all false at start.
        partMuteStates = new boolean[]{false,false,false,false,false,false,false,false};
        // matrix starts as ten rows of false values; getAnswerFlags returns this same array.
        matrix = new boolean[][] {{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false,false,false}};
        started = false;
        ready = false;
        calibrated = false;
        tuned = false;
        checked = false;
        paused = false;
        gateLevel = 10;
        timerIndex = 0;
        fastBlastTimerIndex = 0;
        bestScore = 0;
        attackCount = 0;
        page = 0;
        dataOperation = 0;
        lastCount = -1;
        ignoreTimingGroups = new boolean[]{false,false,false,false,false};
        lesson = LessonStage.Lesson1;
        finished = false;
        userTitle = null;
        songFilePath = null;
        userTag = null;
        songFileSize = 0;
        // username defaults to whatever getResourceString returns for the user-name string
        // resource; this runs during class initialization, so that lookup must already work when
        // SessionState is first touched.
        username = DTXHandleMidiPortMidi.getResourceString(jp.co.dalratix.emi.dtx402touch.R.string.UIKeys_DTX_Challenge_User_Name);
        secondaryGate = GateType.SongPartGate;
        // intMatrix is ten rows of eight zeros; getResults returns it.
        intMatrix = new int[][] {{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0}};
        // ranks and selected each have ten slots; getScores and getStageFlags return these same
        // arrays.
        ranks = new int[]{0,0,0,0,0,0,0,0,0,0};
        selected = new boolean[]{false,false,false,false,false,false,false,false,false,false};
        dynamicGateStates = new boolean[][]{{false,false,false},{false,false,false},{false,false,false},{false,false,false},{false,false,false},{false,false,false}};
        dropboxSignedIn = false;
        loaded = false;
        padValues = new int[]{0,0,0,0,0,0,0,0,0,0};
        // defaultValues holds ten fixed numbers, the same length as padValues; getDefaultValues
        // returns the array itself, so writing into it changes these defaults for the rest of the
        // process.
        defaultValues = new int[]{8,6,6,6,6,6,6,5,6,5};
        // Both click flags start true while clickOff starts false; the three are stored
        // separately, and no setter keeps them in step.
        rhythmGateClickPlay = true;
        clickPlay = true;
        dirty = false;
        // notes holds 17 numbers in a fixed order; getNote and setNoteAt address them by position
        // 0 to 16.
        notes = new ArrayList<Integer>();
        notes.add(38);
        notes.add(40);
        notes.add(37);
        notes.add(38);
        notes.add(40);
        notes.add(37);
        notes.add(48);
        notes.add(47);
        notes.add(43);
        notes.add(51);
        notes.add(49);
        notes.add(46);
        notes.add(42);
        notes.add(44);
        notes.add(83);
        notes.add(36);
        notes.add(57);
        colors = new int[]{0,0,0};
    }

    /**
     * synchronized only guards handing out the reference; the getters and setters take no lock, so
     * callers on different threads must coordinate themselves.
     */
    public static synchronized SessionState getInstance() {
        return instance;
    }

    public int getLevelGateMax() {
        return levelGateMax;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public int getLevelGateMin() {
        return levelGateMin;
    }

    /**
     * Stores the caller's array by reference, so later writes the caller makes to that array show
     * up here.
     */
    public void setDynamicGateStates(boolean[][] dynamicGateStates) {
        this.dynamicGateStates = dynamicGateStates;
    }

    public int getColumns() {
        return columns;
    }

    public void setPadValues(int[] values) {
        this.padValues = values;
    }

    public int getRows() {
        return rows;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * With the default list the index must be 0 to 16, else ArrayList throws
     * IndexOutOfBoundsException; setNoteAt replaces an entry in place and cannot grow the list.
     */
    public int getNote(int index) {
        return notes.get(index);
    }

    public void setGateLevel(int gateLevel) {
        this.gateLevel = gateLevel;
    }

    public int getPage() {
        return page;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The stored array is returned, not a copy; writing an element changes the flags every other
     * reader sees.
     */
    public boolean[] getPartMuteStates() {
        return partMuteStates;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isRhythmGateClickPlay() {
        return rhythmGateClickPlay;
    }

    public void setLevelGateMax(int levelGateMax) {
        this.levelGateMax = levelGateMax;
    }

    public boolean isClickPlay() {
        return clickPlay;
    }

    public void setLevelGateMin(int levelGateMin) {
        this.levelGateMin = levelGateMin;
    }

    public int getLevel() {
        return level;
    }

    public void setColumnsValue(int columnsValue) {
        this.columns = columnsValue;
    }

    public String getLabel() {
        return label;
    }

    public void setRowsValue(int rowsValue) {
        this.rows = rowsValue;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setNoteAt(int index, int value) {
        notes.set(index, value);
    }

    public int[] getDefaultValues() {
        return defaultValues;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getUserTitle() {
        return userTitle;
    }

    public void setPartMuteStates(boolean[] flags) {
        partMuteStates = flags;
    }

    public String getSongFilePath() {
        return songFilePath;
    }

    public void setIgnoredFlag(boolean flag) {
        // Value is not stored.
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIgnoredCount(int count) {
        // Value is not stored.
    }

    public int getScore() {
        return score;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public long getSongFileSize() {
        return songFileSize;
    }

    public void setRhythmGateClickPlay(boolean rhythmGateClickPlay) {
        this.rhythmGateClickPlay = rhythmGateClickPlay;
    }

    public boolean isStarted() {
        return started;
    }

    public void setClickPlay(boolean clickPlay) {
        this.clickPlay = clickPlay;
    }

    public boolean isDropboxSignedIn() {
        return dropboxSignedIn;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIgnoredLevel(int level) {
        // Value is not stored.
    }

    public int getTempo() {
        return tempo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setUserTag(String tag) {
        this.userTag = tag;
    }

    public int getTimerIndex() {
        return timerIndex;
    }

    public void setUserTitle(String title) {
        this.userTitle = title;
    }

    public int getFastBlastTimerIndex() {
        return fastBlastTimerIndex;
    }

    public void setSongFilePath(String path) {
        this.songFilePath = path;
    }

    public int[] getColors() {
        return colors;
    }

    public int getAttackCount() {
        return attackCount;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getUsername() {
        return username;
    }

    public GateType getGateType() {
        return gateType;
    }

    /**
     * score is the slot read by song index, selected song, genre, challenge index, stage, song id
     * and carousel centre position, so setting any one of them resets all the others.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public LessonStage getLesson() {
        return lesson;
    }

    public void setLesson(LessonStage lesson) {
        this.lesson = lesson;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongFileSize(long songFileSize) {
        this.songFileSize = songFileSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isTuned() {
        return tuned;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean[] getSelected() {
        return selected;
    }

    public void setDropboxSignedIn(boolean dropboxSignedIn) {
        this.dropboxSignedIn = dropboxSignedIn;
    }

    public int[] getRanks() {
        return ranks;
    }

    public boolean isReady() {
        // True only when all four flags are set; e.g. ready true with calibrated false gives false
        // here, while isReadyFlag gives true.
        return ready && calibrated && tuned && checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean[][] getMatrix() {
        return matrix;
    }

    public void setIgnoredAction(SessionState.BackupAction action) {
        // Value is not stored.
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int[][] getIntMatrix() {
        return intMatrix;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public GateType getSecondaryGate() {
        return secondaryGate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTimerIndex(int timerIndex) {
        this.timerIndex = timerIndex;
    }

    public boolean[] getEnabledSteps() {
        return enabledSteps;
    }

    public void setFastBlastTimerIndex(int fastBlastTimerIndex) {
        this.fastBlastTimerIndex = fastBlastTimerIndex;
    }

    public boolean isClickOff() {
        return clickOff;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setAttackCount(int attackCount) {
        this.attackCount = attackCount;
    }

    public boolean isReadyFlag() {
        return ready;
    }

    public void setIgnoredToggle(boolean toggle) {
        // Value is not stored.
    }

    public void setGateType(GateType gateType) {
        this.gateType = gateType;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setSelected(boolean[] selected) {
        this.selected = selected;
    }

    public void setSongName(String name) {
        this.songName = name;
    }

    public int getDataOperation() {
        return dataOperation;
    }

    public void setRanks(int[] ranks) {
        this.ranks = ranks;
    }

    public void setTuned(boolean tuned) {
        this.tuned = tuned;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setIgnoredFlags(boolean[] flags) {
        // Value is not stored.
    }

    public boolean isCalibrated() {
        return calibrated;
    }

    public void setMatrix(boolean[][] matrix) {
        this.matrix = matrix;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setIntMatrix(int[][] intMatrix) {
        this.intMatrix = intMatrix;
    }

    public boolean[][] getDynamicGateStates() {
        return dynamicGateStates;
    }

    public void setIgnoredOption(boolean option) {
        // Value is not stored.
    }

    public int[] getPadValues() {
        return padValues;
    }

    public void setSecondaryGate(GateType secondaryGate) {
        this.secondaryGate = secondaryGate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setEnabledSteps(boolean[] steps) {
        enabledSteps = steps;
    }

    public int getGateLevel() {
        return gateLevel;
    }

    public void setClickOff(boolean clickOff) {
        this.clickOff = clickOff;
    }

    public boolean[] getIgnoreTimingGroups() {
        return ignoreTimingGroups;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public void setDataOperation(int dataOperation) {
        this.dataOperation = dataOperation;
    }

    public int getOffset() {
        return offset;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public void setCalibrated(boolean calibrated) {
        this.calibrated = calibrated;
    }

    // The firmware update screen has been shown for an old firmware: it is not offered again.
    private boolean firmwareUpdateShown = false;

    public boolean isFirmwareUpdateShown() {
        return firmwareUpdateShown;
    }

    public void setFirmwareUpdateShown(boolean shown) {
        firmwareUpdateShown = shown;
    }

    /**
     * Returns the same flag as isFirmwareUpdateShown, as does isUpdateGuideShown, so the three
     * readers can never differ.
     */
    public boolean isFirmwareUpdateSkipped() {
        return firmwareUpdateShown;
    }

    public boolean isUpdateGuideShown() {
        return firmwareUpdateShown;
    }

    // Training screens.
    public int getSongIndex() {
        // Song index has no field of its own: it reads score, so setScore and setSongIndex
        // overwrite each other.
        return getScore();
    }

    public void setSongIndex(int songIndex) {
        setScore(songIndex);
    }

    /**
     * getSelectedSong and getGenre also read score, so they always equal getSongIndex.
     */
    public int getSelectedSong() { return getScore(); }
    public int getGenre() { return getScore(); }

    /**
     * Unlike setSongName(String), this overload writes score through setSongIndex and leaves
     * songName unchanged; e.g. setSongName(3) makes getScore() return 3 while getSongName() keeps
     * its old value.
     */
    public void setSongName(int songIndex) {
        setSongIndex(songIndex);
    }

    // Challenge screens.
    // The selected challenge (genre 0..9) is the song index, kept in score (see setScore above).
    public int getCurrentIndex() {
        // getCurrentIndex, getCurrentStage and getCurrentSongId all return score, so a value set
        // through any training alias shows up here too.
        return getScore();
    }

    public int getCurrentStage() {
        return getScore();
    }

    public int getCurrentSongId() {
        return getScore();
    }

    /**
     * Alias of getRanks: the same ten-element array, shared by reference.
     */
    public int[] getScores() {
        return getRanks();
    }

    /**
     * The same array as getSelected.
     */
    public boolean[] getStageFlags() {
        return getSelected();
    }

    public boolean[][] getAnswerFlags() {
        // The same array as getMatrix.
        return getMatrix();
    }

    public int[][] getResults() {
        // The same array as getIntMatrix.
        return getIntMatrix();
    }

    // The completion date of the certificate is the file's last three values (colors).
    public int[] getCompletionDate() {
        // Returns the colors array itself; setCompletionDate replaces it with the caller's array,
        // so the colour and date names always share one array, three slots long by default.
        return getColors();
    }

    public void setCompletionDate(int[] date) {
        setColors(date);
    }

    // Data manager.
    // Nothing sets a dump mode: the backup request's key goes down (1), then up (0).
    public int getDumpMode() {
        // Always 0, since no field backs this value.
        return 0;
    }

    // Main screen.
    // The PLAY tab's kit carousel keeps its centre item in the score.
    public int getSavedCenterPosition() {
        // Also reads score, so changing the song index moves the saved centre position too.
        return getScore();
    }

    public void setPlayScreenActive(boolean active) {
        // Value is not stored.
    }

    public void setChallengeMode(boolean mode) {
        // Value is not stored.
    }

    public void setChallengeStep(int step) {
        // Value is not stored.
    }

    public void setChallengeCount(int count) {
        // Value is not stored.
    }
}
