/*
 * Gathers the program's shared state in one class: public static flags, counters and settings that
 * any class may read or change, a table of display texts fetched by index through getText,
 * per-level script arrays built on demand, and integer sine and cosine lookups backed by one
 * quarter-wave table. The static initializer fills that table during class initialization, before
 * any trig call can reach it. A record-store helper loads or replaces the first record of a named
 * store.
 */
import javax.microedition.rms.RecordStore;

/**
 * Shared game state, texts, level scripts and trigonometric lookup tables.
 */
public final class GameData {

    /**
     * Starts at 5, which matches the five levels (1 to 5) that getLevelScript returns scripts for.
     */
    public static byte stageCount = 5;

    /**
     * Starts at 3; like the other non-final statics here, a change made by one class is seen by
     * every other class.
     */
    public static byte firstStage = 3;

    /**
     * An int counter starting at 0; past 2147483647 it wraps to a negative value.
     */
    public static int shotPresses = 0;

    /** Sine table for 0-90 degrees scaled by 10000; other quadrants follow by symmetry. */
    private static final short[] SINE_TABLE = new short[91];

    /** Cosine lookup helper. */
    public static short cosine(final int angle) {
        // Works on a copy of the angle in degrees; values above 360 are reduced modulo 360, while
        // 360 itself is kept and lands in the last quadrant, giving SINE_TABLE[90] = 10000. The
        // quadrant tests expect a non-negative angle.
        int i = angle;
        if (i > 360) i = i % 360;
        // Each quadrant maps onto the 0 to 90 table through cos(a) = sin(90 - a) and its mirror
        // forms; for example 120 takes the second branch and returns -SINE_TABLE[30] = -5000.
        if (i < 180) {
            if (i < 90) return SINE_TABLE[90 - i];
            else return (short) (-SINE_TABLE[i - 90]);
        } else {
            // In the third quadrant 200 returns -SINE_TABLE[70] = -9397 and 180 returns -10000;
            // from 270 up the result is positive again, so 300 gives SINE_TABLE[30] = 5000.
            if (i < 270) return (short) (-SINE_TABLE[270 - i]);
            else return SINE_TABLE[i - 270];
        }
    }

    /** Texts shown by the game. */
    private static final String[] texts = new String[] {
            "\u65B0\u6E38\u620F",       //  New Game
            "\u7EE7\u7EED\u6E38\u620F", //  Continue Game
            "\u6392\u884C\u699C",       //  Leaderboard
            "\u6E38\u620F\u8BBE\u7F6E", //  Settings
            "\u5E2E\u52A9\u8BF4\u660E", //  Help
            "\u9000\u51FA",             //  Exit
            "\u4EBA\u9C7C\u4E4B\u543B", //  Mermaid's Kiss

            // Help text: story, rules, controls and contacts
            "\u6E38\u620F\u8BF4\u660E\uFF1A\n" +
            "\u5170\u897F\u5A1C\u662F\u5168\u5C9B\u4E0A\u6700\u7F8E\u4E3D\u7684\u516C\u4E3B\uFF0C\u5979" +
            "\u4E0E\u4E00\u4F4D\u8FDC\u9053\u800C\u6765\u7684\u82F1\u4FCA\u738B\u5B50\u76F8\u7231\u4E86\uFF0C" +
            "\u8FD9\u4EE4\u5168\u5C9B\u4E0A\u4E0B\u9AD8\u5174\u7684\u5927\u4E8B\u5374\u88AB\u6D77\u5E95\u7F8E" +
            "\u8273\u7684\u675C\u65AF\u6240\u5AC9\u5992\u4E86\uFF0C\u5979\u7528\u6D77\u5E95\u9ED1\u8840\u73CD\u73E0" +
            "\u5C06\u738B\u5B50\u62A2\u8D70\uFF0C\u5C06\u516C\u4E3B\u53D8\u6210\u4EBA\u9C7C\uFF0C\u8BA9\u4E24\u9897" +
            "\u76F8\u7231\u7684\u5FC3\u4E0D\u80FD\u5728\u4E00\u8D77\u4E86\uFF0C\u5316\u4E3A\u7684\u4EBA\u9C7C" +
            "\u516C\u4E3B\u5728\u6D77\u795E\u7684\u5E2E\u52A9\u4E0B\uFF0C\u51B3\u5B9A\u6253\u8D25\u90AA\u6076" +
            "\u7684\u675C\u65AF\uFF0C\u8425\u6551\u738B\u5B50\uFF0C\u4E5F\u6062\u590D\u81EA\u5DF1\u7684" +
            "\u539F\u8EAB\u3002\n\n" +
            "\u6E38\u620F\u89C4\u5219\uFF1A\n" +
            "\u6E38\u620F\u5206\u4E09\u5173\uFF0C\u6BCF\u5173\u90FD\u6709\u5173\u5E95\uFF0C\u968F\u7740\u5173" +
            "\u5361\u7684\u53D8\u5316\uFF0C\u96BE\u5EA6\u4F1A\u9010\u6E10\u589E\u52A0\uFF0C\u4E09\u4E2A\u5173" +
            "\u5E95\u90FD\u6253\u901A\u4E86\uFF0C\u5219\u6E38\u620F\u901A\u5173\uFF0C\u53D6\u5F97\u80DC\u5229\u3002\n\n" +
            "\u64CD\u4F5C\u8BF4\u660E\uFF1A\n" +
            "\u624B\u673A\u952E2\u4E0A8\u4E0B4\u5DE66\u53F3\n" +
            "9\u653E\u4FDD\u9669\n" +
            "\u5DE6\u8F6F\u952E\uFF1A\u8FD4\u56DE\u4E3B\u83DC\u5355\n" +
            "\u53F3\u8F6F\u952E\uFF1A\u6682\u505C/\u7EE7\u7EED\n\n" +
            "Example Studio\n" +
            "\u5BA2\u670D\u7535\u8BDD\uFF1A000-00000000\n" +
            "\u4F20\u771F\uFF1A000-00000001\n" +
            "\u5BA2\u670D\u90AE\u4EF6\uFF1Asupport@mail.example",
            "",
            "",
            "",
            "PRESS ANY KEY",
            "",
            "",
            "",
            "\u901A\u5173", //  Stage clear
            "\u8FD4\u56DE", //  Back
            "\u58F0\u97F3", //  Sound
            "\u8BF7\u7A0D\u5019...", //  Please wait...
            "\u786E\u5B9A", //  OK
            "\u80DC\u5229", //  Victory
            "\u8BF7\u8F93\u5165\u59D3\u540D", //  Enter your name
            "",
            "",
            "",
            "\u5F00", //  On
            "\u5173", //  Off
            "",
            ""
    };

    /**
     * The index is the position in texts, so reordering that array changes every caller. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static String getText(final int index) {
        // Returns the shared String; several indices hold empty strings, which come back as-is
        // rather than null.
        return texts[index];
    }

    //============================================================
    // Level scripts
    //============================================================

    public static byte[][][] getLevelScript(final int level) {
        // Each call builds a new array, so a caller may change the returned script without
        // affecting later calls. Each outer element is one step: a one-byte header array followed
        // by three-byte entries. Any level outside 1 to 5, including 0 and negatives, falls to
        // default and returns null, so callers must check before indexing.
        switch (level) {
            // Levels 1 to 3 hold the same single step: header 20 and one entry whose first byte is
            // -1.
            case 1: {
                return new byte[][][]{
                        {
                                {20},
                                {-1, 100, 0}
                        }
                };
            }
            case 2: {
                return new byte[][][]{
                        {{20}, {-1, 100, 0}}
                };
            }
            case 3: {
                return new byte[][][]{
                        {{20}, {-1, 100, 0}}
                };
            }
            // Ten steps, each with header 0, alternating between an entry starting with 11 and an
            // entry starting with -1.
            case 4: {
                return new byte[][][]{
                        {{0}, {11, 1, 9}},
                        {{0}, {-1, 20, 0}},
                        {{0}, {11, 1, 9}},
                        {{0}, {-1, 20, 0}},
                        {{0}, {11, 1, 9}},
                        {{0}, {-1, 20, 0}},
                        {{0}, {11, 1, 9}},
                        {{0}, {-1, 20, 0}},
                        {{0}, {11, 1, 9}},
                        {{0}, {-1, 20, 0}}
                };
            }
            // Forty steps, each with header 0, alternating between a three-entry step (entries
            // starting 13, 12 and -1) and a one-entry step starting with -1.
            case 5: {
                return new byte[][][]{
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}},
                        {{0}, {13, 1, 9}, {12, 1, 10}, {-1, 30, 0}},
                        {{0}, {-1, 10, 0}}
                };
            }
            default:
                return null;
        }
    }

    //============================================================
    // Game state flags
    //============================================================

    public static boolean continueChosen = true;
    /**
     * Nothing in this class reads these flags; as plain non-volatile statics, a change made on one
     * thread is not guaranteed to be seen at once by another.
     */
    public static boolean gameOver = false;
    public static boolean hurtSound = false;
    public static boolean shotSound = false;

    public static boolean attacking = false;
    public static boolean riderNear = false;
    public static boolean dismount = false;
    public static boolean helpCalled = false;
    public static boolean showHelp = false;
    public static boolean confirmed = false;

    public static boolean survival = false;
    /**
     * Starts true, the only flag in this group to do so.
     */
    public static boolean survivalUnlocked = true;
    public static boolean driveIn = false;
    public static boolean driverWatching = false;
    public static boolean shotQueued = false;

    public static boolean retrying = false;
    /**
     * A byte, so it holds -128 to 127 and wraps past 127; clockSeconds further down is a byte as
     * well.
     */
    public static byte clockMinutes = 0;

    public static boolean musicOn = false;
    public static boolean soundOn = false;

    //============================================================
    // Persistence helpers
    //============================================================

    /**
     * Loads or saves a record by id.
     *
     * @param load true to load, false to save
     * @param data data to save (if saving)
     * @param recordName name of the record
     * @return loaded data if load==true; otherwise null
     */
    public static byte[] readWriteRecord(final boolean load, final byte[] data, final String recordName) {
        RecordStore recordStore = null;
        byte[] ret = null;
        // A save with null data returns null before any store is touched; a load ignores data, so
        // null is accepted there.
        if ((data == null) && !load) {
            return null;
        }
        // A save first deletes the whole store so the new bytes end up as its only record;
        // deleting a store that does not exist yet throws, and the empty catch lets a first save
        // carry on.
        try {
            if (!load) {
                RecordStore.deleteRecordStore(recordName);
            }
        } catch (final Exception _e) {
        }
        try {
            // Opening with create set to true means a load on a missing store creates an empty one
            // instead of failing, and that load then returns null.
            recordStore = RecordStore.openRecordStore(recordName, true);
            // On an empty store a save adds the data as a new record, while a load reads nothing
            // and ret stays null.
            if (recordStore.getNumRecords() == 0) {
                if (!load) {
                    recordStore.addRecord(data, 0, data.length);
                }
            } else if (load) {
                // Record ids start at 1; after a successful delete and recreate, the single saved
                // record has id 1.
                ret = recordStore.getRecord(1);
            } else {
                // Reached on save only when the delete above failed and the store still held
                // records; record 1 is then overwritten.
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (final Exception e) {
            // Any failure closes the store through Connector.closeStore and falls through, so a
            // failed load returns null unless getRecord had already succeeded.
            Connector.closeStore(recordStore);
        }
        return ret;
    }

    public static byte clockSeconds = 0;

    //============================================================
    // Trig helpers
    //============================================================

    public static short sine(final int angle) {
        // Same angle handling as cosine: values above 360 are reduced modulo 360, 360 itself gives
        // -SINE_TABLE[0] = 0, and the angle should not be negative.
        int i = angle;
        if (i > 360) {
            i = i % 360;
        }
        // Quadrants mirror the table: 150 returns SINE_TABLE[30] = 5000, while 210 and 330 both
        // return -SINE_TABLE[30] = -5000.
        if (i < 180) {
            if (i < 90) {
                return SINE_TABLE[i];
            } else {
                return SINE_TABLE[180 - i];
            }
        } else {
            if (i < 270) {
                return (short) (-SINE_TABLE[i - 180]);
            } else {
                return (short) (-SINE_TABLE[360 - i]);
            }
        }
    }

    //============================================================
    // Trig tables
    //============================================================

    static {
        // Entry i is sin(i degrees) times 10000, rounded, so 30 gives 5000 and 45 gives 7071; the
        // peak of 10000 and its negation both fit in a short. The array itself comes from its
        // earlier declaration, so it exists when this block runs.
        SINE_TABLE[0]  = 0;
        SINE_TABLE[1]  = 175;
        SINE_TABLE[2]  = 349;
        SINE_TABLE[3]  = 524;
        SINE_TABLE[4]  = 698;
        SINE_TABLE[5]  = 872;
        SINE_TABLE[6]  = 1045;
        SINE_TABLE[7]  = 1219;
        SINE_TABLE[8]  = 1392;
        SINE_TABLE[9]  = 1564;
        SINE_TABLE[10] = 1736;
        SINE_TABLE[11] = 1908;
        SINE_TABLE[12] = 2079;
        SINE_TABLE[13] = 2249;
        SINE_TABLE[14] = 2419;
        SINE_TABLE[15] = 2588;
        SINE_TABLE[16] = 2756;
        SINE_TABLE[17] = 2924;
        SINE_TABLE[18] = 3090;
        SINE_TABLE[19] = 3255;
        SINE_TABLE[20] = 3420;
        SINE_TABLE[21] = 3584;
        SINE_TABLE[22] = 3746;
        SINE_TABLE[23] = 3907;
        SINE_TABLE[24] = 4067;
        SINE_TABLE[25] = 4226;
        SINE_TABLE[26] = 4384;
        SINE_TABLE[27] = 4540;
        SINE_TABLE[28] = 4695;
        SINE_TABLE[29] = 4848;
        SINE_TABLE[30] = 5000;
        SINE_TABLE[31] = 5150;
        SINE_TABLE[32] = 5299;
        SINE_TABLE[33] = 5446;
        SINE_TABLE[34] = 5592;
        SINE_TABLE[35] = 5736;
        SINE_TABLE[36] = 5878;
        SINE_TABLE[37] = 6018;
        SINE_TABLE[38] = 6156;
        SINE_TABLE[39] = 6293;
        SINE_TABLE[40] = 6428;
        SINE_TABLE[41] = 6561;
        SINE_TABLE[42] = 6691;
        SINE_TABLE[43] = 6820;
        SINE_TABLE[44] = 6947;
        SINE_TABLE[45] = 7071;
        SINE_TABLE[46] = 7193;
        SINE_TABLE[47] = 7314;
        SINE_TABLE[48] = 7431;
        SINE_TABLE[49] = 7547;
        SINE_TABLE[50] = 7660;
        SINE_TABLE[51] = 7771;
        SINE_TABLE[52] = 7880;
        SINE_TABLE[53] = 7986;
        SINE_TABLE[54] = 8090;
        SINE_TABLE[55] = 8192;
        SINE_TABLE[56] = 8290;
        SINE_TABLE[57] = 8387;
        SINE_TABLE[58] = 8480;
        SINE_TABLE[59] = 8572;
        SINE_TABLE[60] = 8660;
        SINE_TABLE[61] = 8746;
        SINE_TABLE[62] = 8829;
        SINE_TABLE[63] = 8910;
        SINE_TABLE[64] = 8988;
        SINE_TABLE[65] = 9063;
        SINE_TABLE[66] = 9135;
        SINE_TABLE[67] = 9205;
        SINE_TABLE[68] = 9272;
        SINE_TABLE[69] = 9336;
        SINE_TABLE[70] = 9397;
        SINE_TABLE[71] = 9455;
        SINE_TABLE[72] = 9511;
        SINE_TABLE[73] = 9563;
        SINE_TABLE[74] = 9612;
        SINE_TABLE[75] = 9659;
        SINE_TABLE[76] = 9703;
        SINE_TABLE[77] = 9744;
        SINE_TABLE[78] = 9781;
        SINE_TABLE[79] = 9816;
        SINE_TABLE[80] = 9848;
        SINE_TABLE[81] = 9877;
        SINE_TABLE[82] = 9902;
        SINE_TABLE[83] = 9925;
        SINE_TABLE[84] = 9945;
        SINE_TABLE[85] = 9962;
        SINE_TABLE[86] = 9976;
        SINE_TABLE[87] = 9986;
        SINE_TABLE[88] = 9994;
        SINE_TABLE[89] = 9998;
        SINE_TABLE[90] = 10000;
    }

    //============================================================
    // Map/segments
    //============================================================

    public static final short[][] mapTable = new short[][] {
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0}
    };

    public static byte shotKind = 0;
    public static int timeLeft = 0;

    //============================================================
    // Sequences
    //============================================================

    public static final byte[] menuEntries = new byte[] {
            0, 1, 2, 3, 4, 5, 6
    };

    /**
     * Holds the values 0 to 3 in order, like menuEntries holds 0 to 6.
     */
    public static final byte[] optionRows = new byte[] {
            0, 1, 2, 3
    };

    public static byte bonesSpent = 0;
}
