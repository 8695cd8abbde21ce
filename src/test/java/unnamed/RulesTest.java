/*
 * Exercises TrackAndFieldScreen's private logic through reflection: each test builds a fresh
 * screen, takes its score, medal-tally and lane arrays and writes into them, then calls private
 * methods by name through call and checks the fields, arrays and Screen.data afterwards. Records,
 * player names and text entries all sit in the static Screen.data byte array at offsets from
 * recordOffset, so writes there are shared by every test and by the save. The class-level setup
 * pauses the emulator's frame loop before any test, and the teardown removes the store, turns
 * sound back on and sets a new scene before resuming.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of results, records, lanes and the save, on a TrackAndFieldScreen built in the running
 * emulator while its frame loop is paused; a fresh scene is set when done.
 */
public class RulesTest {
    /**
     * MIN marks a lane with no result; SELECT is the bit code that keyCode gives for key -6.
     */
    static final int MIN = Integer.MIN_VALUE, SELECT = 0x200000;
    TrackAndFieldScreen t;
    /**
     * Filled in build from the screen's own fields; the tests write into these arrays and expect
     * the screen's methods to see the values.
     */
    int[] scores, timings, lanes;

    @BeforeClass
    public static void pauseLoop() {
        Game.start().setPaused(true, false);
        Game.sleep(200);
    }

    @AfterClass
    public static void restart() {
        // The save test leaves a store behind and sets soundOn to false, so both are undone here.
        deleteStore();
        TrackAndFieldScreen.soundOn = true;
        Game.start().setScene(new TrackAndFieldScreen());
        Game.start().setPaused(false, true);
    }

    @Before
    public void build() {
        t = new TrackAndFieldScreen();
        scores = (int[]) Game.get(t, "cplayerscores");
        timings = (int[]) Game.get(t, "timings");
        lanes = (int[]) Game.get(t, "nlanes");
        set("championship", false);
    }

    /**
     * deleteRecordStore throws when no store of that name exists, which is the normal state on a
     * first run, so the exception is swallowed.
     */
    static void deleteStore() {
        try {
            RecordStore.deleteRecordStore("TrackAndField");
        } catch (Exception e) {
            // none yet
        }
    }

    /**
     * Takes the first declared method of the object's own class whose name and argument count
     * match, so superclass methods are not found and same-count overloads are not told apart; an
     * exception thrown inside the method is rethrown with its cause so the test shows the real
     * failure.
     */
    static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(o, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(name);
    }

    void set(String field, Object value) {
        Game.set(t, field, value);
    }

    /**
     * Fields such as smode are shorts, so every number is widened to int before it is compared.
     */
    int num(String field) {
        return ((Number) Game.get(t, field)).intValue();
    }

    /**
     * Returns whether storeIfRecord wrote a new record for that lane; medals true chooses the
     * medal-tally record instead of the current event's.
     */
    boolean ready(int lane, boolean medals) {
        return (Boolean) call(t, "storeIfRecord", lane, medals);
    }

    /**
     * As the tests use them, ids 37 to 40 are the event records, 36 the medal record, and 13 plus
     * a player index that player's name.
     */
    static int at(int id) {
        return TrackAndFieldScreen.recordOffset(id);
    }

    /**
     * Reads bytes up to the first zero; a string with no terminator would run off the end of the
     * array.
     */
    static String str(int off) {
        StringBuilder s = new StringBuilder();
        while (Screen.data[off] != 0) {
            s.append((char) Screen.data[off++]);
        }
        return s.toString();
    }

    static void name(int player, String name) {
        // Copying into an 11-byte array pads with zeros, so "Ann" is zero-terminated and also
        // clears any longer name left in the slot.
        byte[] b = Arrays.copyOf(name.getBytes(), 11);
        System.arraycopy(b, 0, Screen.data, at(13 + player), 11);
    }

    @Test
    public void eventRecordTakesTheBetterResultWithNameAndLane() {
        set("playerCount", 1);
        name(0, "Ann");
        lanes[0] = 3;
        lanes[5] = 6;
        set("selected", 0);
        int r = at(37);
        scores[0] = 18000; // equals the record, 1800 kept in units of 10 ms
        assertFalse(ready(0, false));
        scores[0] = MIN; // did not run
        assertFalse(ready(0, false));
        // The record keeps the result divided by 10, dropping the last digit: 15437 is stored as
        // 1543, byte 0 takes lane 3 from lanes[0], and the name starts at byte 3. The earlier
        // 18000 equals the record and is not enough.
        scores[0] = 15437;
        assertTrue(ready(0, false));
        assertEquals(1543, Text.readShort(Screen.data, r + 1));
        assertEquals(3, Screen.data[r]);
        assertEquals("Ann", str(r + 3));
        scores[5] = 15420; // a computer lane takes entry 41's name
        // 15420 becomes 1542, which beats 1543, and the lane byte becomes 6 from lanes[5].
        assertTrue(ready(5, false));
        assertEquals(6, Screen.data[r]);
        assertEquals(Game.text(41), str(r + 3));

        set("selected", 3); // a distance: higher wins
        scores[0] = 60;
        // 60 fails and 61 succeeds, so the stored distance was 60 and a tie does not replace it.
        assertFalse(ready(0, false));
        scores[0] = 61;
        assertTrue(ready(0, false));
        assertEquals(61, Text.readShort(Screen.data, at(40) + 1));
    }

    @Test
    public void medalRecordWeighsMedalsThenCountsGoldsFirst() {
        set("playerCount", 1);
        name(0, "Ann");
        lanes[0] = 4;
        int r = at(36);
        // A tally packs golds in bits 16 and up, silvers in bits 8 to 15 and bronzes in bits 0 to
        // 7; the record's one gold and one bronze weigh 3 + 1 = 4.
        timings[0] = 0x010001; // the record's tally
        assertFalse(ready(0, true));
        timings[0] = 0x000200; // 2 silver weigh 4 as 1 gold and 1 bronze
        assertFalse(ready(0, true));
        timings[0] = 0x010100;
        // One gold and one silver weigh 5 and beat 4; the golds are stored as a short at byte 1,
        // silvers and bronzes as a short at byte 3, and the name starts at byte 5.
        assertTrue(ready(0, true));
        assertEquals(1, Text.readShort(Screen.data, r + 1));
        assertEquals(0x100, Text.readShort(Screen.data, r + 3));
        assertEquals(4, Screen.data[r]);
        assertEquals("Ann", str(r + 5));
    }

    @Test
    public void timesRankAscendingOnTheResultsOnlyAndMedalsByWeight() {
        int[] e = { MIN, 300, 100, MIN, 200, 150, 400, 500 };
        int[] r = { 0, 1, 2, 3, 4, 5, 6, 7 };
        set("selected", 2);
        set("smode", (short) 15);
        call(t, "sortByKey", r, e);
        // Times sort ascending: 100, 150, 200, 300, 400, 500 give lanes 2, 5, 4, 1, 6, 7, and
        // lanes 0 and 3 with MIN end up in the last two places in either order.
        assertArrayEquals(new int[] { 2, 5, 4, 1, 6, 7 }, Arrays.copyOf(r, 6));
        assertEquals(3, r[6] + r[7]);
        set("smode", (short) 17); // the medal table: weighted 3, 2, 1, then more golds first
        int[] m = { 0x104, 0x300, 0x20000, 0x10100, 0x10001, 0, 0, 0x2 };
        System.arraycopy(m, 0, timings, 0, 8);
        // Lanes 2 (two golds), 1 (three silvers) and 0 (one silver, four bronzes) all weigh 6 and
        // come in that order, then lane 3 (5), lane 4 (4) and lane 7 (2); the two empty tallies
        // are left out of the six checked.
        assertArrayEquals(new int[] { 2, 1, 0, 3, 4, 7 }, Arrays.copyOf((int[]) call(t, "sortedLanes"), 6));
    }

    @Test
    public void heatDropsFifthPlaceOnAndFinalGivesMedalsToTheFirstThreePlaces() {
        set("playerCount", 1);
        set("championship", true); // championship
        set("selected", 1);
        set("currentIndex", 0);
        set("phase", 0);
        set("select", -1); // as each event's start sets it
        call(t, "showRaceStart");
        // In championship mode the race start enables all eight lanes.
        assertEquals(255, num("enabledMask"));
        assertEquals(1, num("phase")); // one player: a heat first
        // Here places count distinct results: 10 is first, the four 9s second, 5 third, 4 fourth,
        // so only lane 7's 3 is fifth.
        int[] heat = { 10, 9, 9, 9, 9, 5, 4, 3 }; // ties share a place: only lane 7 is fifth
        System.arraycopy(heat, 0, scores, 0, 8);
        call(t, "showResults", true);
        // A heat gives no medals, and dropping fifth place clears bit 7 of the mask.
        assertArrayEquals(new int[8], timings);
        assertEquals(0x7f, num("enabledMask"));

        call(t, "handleKey", SELECT);
        assertEquals(12, num("smode"));
        assertEquals(2, num("phase"));
        assertEquals(0, num("currentIndex"));
        scores[0] = 10;
        call(t, "applyPhaseOffsets");
        // Lane 7, cleared from the mask after the heat, gets no computer result in the final.
        assertEquals(MIN, scores[7]);
        int[] fin = { 10, 9, 9, 9, 5, 4, 3, MIN }; // a tie at silver leaves no bronze
        System.arraycopy(fin, 0, scores, 0, 8);
        timings[0] = 0x100; // a silver won before
        // For medals the three tied 9s use up second to fourth, so the 5 wins nothing; lane 0's
        // gold 0x10000 is added to its earlier 0x100.
        call(t, "showResults", true);
        int[] medals = { 0x10100, 0x100, 0x100, 0x100, 0, 0, 0, 0 };
        assertArrayEquals(medals, timings);
        // Passing false redraws the results without adding to the tallies again.
        call(t, "showResults", false); // drawn again: not counted again
        assertArrayEquals(medals, timings);

        call(t, "handleKey", SELECT);
        assertEquals(3, num("phase"));
        // Lane 0 now holds one gold and one silver, weight 5, and is stored as the medal record,
        // whose silver and bronze short reads 0x100.
        assertEquals(16, num("smode")); // weight 5 beats the medal record's 4
        assertEquals(0x100, Text.readShort(Screen.data, at(36) + 3));
    }

    @Test
    public void computerLanesFillEnabledLanesInTheirRangeBetterForCountryZero() {
        set("playerCount", 1);
        set("currentIndex", 0);
        set("enabledMask", 0x3f);
        set("phase", 2); // the round after the first: shifted by tbase
        set("mnextindex", 1);
        int[] l = { 7, 0, 1, 2, 3, 4, 5, 6 };
        // Slot 0 is the player; slot 1 holds lane 0, which is country 0 and gets the better range
        // below.
        System.arraycopy(l, 0, lanes, 0, 8);
        // event, range of lanes 2..5, range of lane 1 (country 0)
        int[][] ev = { { 0, 18001, 23999, 18001, 20999 }, { 1, 13, 23, 19, 23 }, { 2, 50001, 63999, 50001, 56999 },
                { 3, 21, 59, 41, 59 } };
        for (int[] e : ev) {
            set("selected", e[0]);
            // The results are random, so many rounds are drawn to test that each stays inside its
            // range and that the player's 77 and the masked-off slots 6 and 7 are untouched.
            for (int k = 0; k < 300; k++) {
                scores[0] = 77;
                call(t, "applyPhaseOffsets");
                assertEquals(77, scores[0]);
                assertEquals(MIN, scores[6]);
                assertEquals(MIN, scores[7]);
                assertTrue(scores[1] >= e[3] && scores[1] <= e[4]);
                for (int i = 2; i < 6; i++) {
                    assertTrue(e[0] + ": " + scores[i], scores[i] >= e[1] && scores[i] <= e[2]);
                }
            }
        }
        // two players: the first run fills 3 computer lanes, the second the rest
        set("playerCount", 2);
        set("enabledMask", 255);
        call(t, "applyPhaseOffsets");
        // With two players, slot 1 is the second player and stays MIN until that player has run.
        assertEquals(MIN, scores[1]);
        assertEquals(MIN, scores[5]);
        int third = scores[4];
        set("currentIndex", 1);
        scores[1] = 50;
        call(t, "applyPhaseOffsets");
        assertEquals(third, scores[4]);
        assertEquals(77, scores[0]);
        assertTrue(scores[7] != MIN);
    }

    @Test
    public void playersKeepTheirLanesAndComputerLanesTakeTheRestOnce() {
        set("playerCount", 2);
        set("currentIndex", 1);
        lanes[0] = 5;
        lanes[1] = 6; // player 2's earlier choice
        call(t, "showCountryMenu");
        Bubble list = (Bubble) Game.get(t, "list");
        int[] choice = (int[]) Game.get(t, "manindices");
        // Lane 5 belongs to player 1, so the list offers the other seven lanes, and index 5 (lane
        // 6, player 2's earlier choice) is selected first.
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 6, 7 }, Arrays.copyOf(choice, 7));
        assertEquals(5, list.getValue());
        // Moving down once picks index 6, lane 7, which is what the loop expects in lanes[1].
        list.consumeKey(2);
        call(t, "handleKey", SELECT);
        assertEquals(10, num("smode")); // the event list
        for (int k = 0; k < 30; k++) {
            assertEquals(5, lanes[0]);
            assertEquals(7, lanes[1]);
            int[] all = lanes.clone();
            Arrays.sort(all);
            assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, all);
            // Clearing the computer slots each round tests that assignLanesRandom refills them
            // with exactly the unused lanes and leaves the players' lanes alone.
            Arrays.fill(lanes, 2, 8, -1);
            call(t, "assignLanesRandom");
        }
    }

    @Test
    public void saveAndLoadKeepRecordsLanguageSoundAndChampionship() {
        deleteStore();
        // Expects language to be 0 before anything was loaded; a missing store leaves it that way.
        assertFalse((Boolean) call(t, "loadGame", true)); // no store: nothing changes
        assertEquals(0, TrackAndFieldScreen.language);
        TrackAndFieldScreen.language = 3;
        TrackAndFieldScreen.soundOn = false;
        for (int i = 0; i < 4; i++) {
            Text.writeShort(Screen.data, at(37 + i) + 1, (short) (i + 11));
        }
        Screen.data[at(36)] = 7;
        set("smode", (short) 15);
        set("needReload", true);
        set("wbbSelection", true);
        set("enabledMask", 0x3f);
        set("bkandm", 0x7f);
        set("playerCount", 4);
        set("currentIndex", -1);
        set("selected", 2);
        set("phase", 2);
        for (int i = 0; i < 8; i++) {
            lanes[i] = 7 - i;
            scores[i] = i == 6 ? MIN : 1000 * i + 1;
            timings[i] = 0x10203 * i;
        }
        name(3, "Dora");
        int[] l = lanes.clone(), s = scores.clone(), m = timings.clone();
        call(t, "saveGame", true, false);

        TrackAndFieldScreen u = new TrackAndFieldScreen();
        // Screen.data is static, so the name is overwritten and sound turned back on to show that
        // loadGame restores both.
        name(3, "X");
        TrackAndFieldScreen.soundOn = true;
        assertTrue((Boolean) call(u, "loadGame", true));
        assertEquals(3, TrackAndFieldScreen.language);
        assertFalse(TrackAndFieldScreen.soundOn);
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 11, Text.readShort(Screen.data, at(37 + i) + 1));
        }
        assertEquals(7, Screen.data[at(36)]);
        assertEquals("Dora", str(at(16)));
        assertArrayEquals(l, (int[]) Game.get(u, "nlanes"));
        assertArrayEquals(s, (int[]) Game.get(u, "cplayerscores"));
        assertArrayEquals(m, (int[]) Game.get(u, "timings"));
        int[] v = { 15, 1, 1, 0x3f, 0x7f, 4, -1, 2, 2 };
        String[] f = { "smode", "needReload", "wbbSelection", "enabledMask", "bkandm", "playerCount", "currentIndex",
                "selected", "phase" };
        for (int i = 0; i < v.length; i++) {
            Object o = Game.get(u, f[i]);
            // Booleans are compared as 1 or 0 so that one int table covers every field.
            assertEquals(f[i], v[i], o instanceof Boolean ? (Boolean) o ? 1 : 0 : ((Number) o).intValue());
        }
    }

    @Test
    public void timeTextIsMinutesSecondsTenths() {
        set("selected", 0);
        scores[2] = 83450;
        call(t, "buildScoreWidget", 2);
        // Results are in milliseconds: 83450 is 1 minute 23.45 seconds, and the tenths are cut
        // rather than rounded.
        assertEquals("1:23.4", Game.text(30));
        byte[] p = "0:00.0".getBytes();
        TrackAndFieldScreen.writeTime(p, 0, 59999);
        assertEquals("0:59.9", new String(p));
        TrackAndFieldScreen.writeTime(p, 0, 60000);
        assertEquals("1:00.0", new String(p));
        // 605000 is 10 minutes 5 seconds; only one minute digit is written, so it shows 0.
        TrackAndFieldScreen.writeTime(p, 0, 605000); // minutes wrap at 10
        assertEquals("0:05.0", new String(p));
        set("selected", 3);
        scores[2] = 61;
        call(t, "buildScoreWidget", 2);
        assertEquals("61 m", Game.text(21));
    }

    @Test
    public void listsMoveOnUpAndDownAndPassOtherKeysOn() {
        call(t, "showLanguageMenu"); // languages: wraps round
        Bubble w = (Bubble) Game.get(t, "mwindow");
        Bubble list = (Bubble) Game.get(t, "list");
        assertTrue(w.consumeKey(1));
        // Key 1 moves up from index 0 round to the last of five languages, and key 2 moves down
        // from there back to 0.
        assertEquals(4, list.getValue());
        assertTrue(w.consumeKey(2));
        assertEquals(0, list.getValue());
        // Keys other than up and down return false so the caller can handle them.
        assertFalse(w.consumeKey(SELECT));
        assertFalse(w.consumeKey(512));
        call(t, "showEventMenu"); // events: stops at the ends
        w = (Bubble) Game.get(t, "mwindow");
        list = (Bubble) Game.get(t, "list");
        w.consumeKey(1);
        assertEquals(0, list.getValue());
        for (int i = 0; i < 5; i++) {
            w.consumeKey(2);
        }
        assertEquals(3, list.getValue());
    }

    @Test
    public void keysGiveTheirBitCodes() {
        int[][] keys = { { '0', 16 }, { '5', 512 }, { '9', 8192 }, { -6, SELECT }, { -7, 0x400000 }, { -8, 0x800000 },
                { -5, 65536 }, { -1, 1 }, { -2, 2 }, { -3, 0 }, { -20, 0x1000000 } };
        for (int[] k : keys) {
            // Digits give 16 shifted left by the digit ('5' gives 512), and key -3 gives 0.
            assertEquals("key " + k[0], k[1], (int) (Integer) call(Game.start(), "keyCode", k[0]));
        }
    }

    @Test
    public void entriesAreFoundByTheTableThoughRecordsHoldZeroBytes() {
        byte[] d = Screen.data;
        // Entry 37 takes 14 bytes with zeros inside it, so findOffset must rely on its table and
        // not on scanning for zero terminators.
        assertEquals(at(37) + 14, Text.findOffset(d, 0, 38));
        assertEquals("Computer", str(Text.findOffset(d, 0, 41)));
        byte[] shifted = new byte[d.length + 3];
        System.arraycopy(d, 0, shifted, 3, d.length);
        // Offsets come back relative to the base argument: with the data shifted by 3 and base 3,
        // entry 41 is 3 further on.
        assertEquals(at(41) + 3, Text.findOffset(shifted, 3, 41));
        byte[] b = new byte[4];
        Text.writeShort(b, 1, (short) -300); // big-endian, signed
        // -300 is 0xfed4, written high byte first at index 1.
        assertArrayEquals(new byte[] { 0, (byte) 0xfe, (byte) 0xd4, 0 }, b);
        assertEquals(-300, Text.readShort(b, 1));
    }

    @Test
    public void textLinesBreakAtByte10() {
        List<int[]> drawn = new ArrayList<>();
        Graphics g = new Graphics() {
            public void drawRegion(Image i, int sx, int sy, int w, int h, int tr, int x, int y, int a) {
                drawn.add(new int[] { x, y });
            }
        };
        byte[] s = "c\na b\nd\0".getBytes(); // glyphs 4 wide, space 3, 1 apart
        // Each glyph is followed by a 1-pixel gap, so "a b" is 4+1+3+1+4+1 = 14 and "c" is 5.
        assertEquals(14, Text.stringWidth(s, 0)); // the widest line
        Text.setFont(0);
        int h = Text.fontHeight(0);
        Text.drawString(g, s, 0, 100, 50, 0, Graphics.HCENTER | Graphics.BOTTOM);
        // Lines are centred on x 100: "c" starts at 100 - 5/2 = 98, "a b" at 100 - 7 = 93 with b
        // at 93 + 5 + 4 = 102, and with BOTTOM the three lines start 3h, 2h and h above y 50.
        int[][] at = { { 98, 50 - 3 * h }, { 93, 50 - 2 * h }, { 102, 50 - 2 * h }, { 98, 50 - h } };
        assertEquals(4, drawn.size()); // the space is not drawn
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(at[i], drawn.get(i));
        }
    }
}
