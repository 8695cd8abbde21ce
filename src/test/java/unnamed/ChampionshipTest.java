/*
 * Plays championships end to end through the Game helper, with player "A" in language 0.
 * Game.setup starts the championship, Game.play enters an event, and Game.finish plants a result
 * and leaves the event. The tests then step through the menu screens by their smode, checking each
 * step against the scene's score and medal arrays, the static lane table, the record bytes in
 * Screen.data and the saved record. Every press has to wait for its target smode before the next
 * one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Results and records, the championship, continuing a saved championship. */
public class ChampionshipTest {
    /**
     * Reads an int[] field of the current scene; the cast throws if the field holds another type.
     */
    private static int[] ints(String field) {
        return (int[]) Game.get(Game.scene(), field);
    }

    /**
     * Static table indexed by player slot, holding each slot's lane; slot 0 is the human.
     */
    private static int[] lanes() {
        return (int[]) Game.get(TrackAndFieldScreen.class, "nlanes");
    }

    @Test
    public void rankingWithComputerLanesAndANewRecord() {
        Game.setup(true, 0);
        Game.play(0);
        // 15000 ms is faster than the 0:18.0 hurdles record the records screen lists after a
        // cleared store, so screen 14 follows instead of the ranking.
        Game.finish(0, 15000);
        Game.waitForSmode(14);
        // Event 0's record lies at text 37: the lane byte, then a short with the time divided by
        // 10 (15000 gives 1500), then the name from +3.
        int record = TrackAndFieldScreen.recordOffset(37);
        assertEquals(lanes()[0], Screen.data[record]);
        assertEquals(1500, Text.readShort(Screen.data, record + 1));
        assertEquals("A", Game.string(record + 3));
        assertTrue(Game.shows(81) && Game.shows(13));
        Game.press(Game.SELECT);
        Game.waitForSmode(15);
        // The human's score sits in slot 0; each computer slot must have a score other than
        // Integer.MIN_VALUE, and its lane's text (55 plus the lane) must be shown.
        assertEquals(15000, ints("cplayerscores")[0]);
        for (int i = 1; i < 8; i++) {
            assertNotEquals(Integer.MIN_VALUE, ints("cplayerscores")[i]);
            assertTrue(Game.shows(55 + lanes()[i]));
        }
    }

    @Test
    public void championshipHeatsFinalsMedalsTableClosingAndRecord() {
        Game.setup(true, 0);
        // Results no computer lane reaches: a time, hits, a time, metres.
        int[] best = { 10000, 25, 10000, 90 };
        // Each event is played twice, with phase 1 and then phase 2, and the game itself moves
        // "selected" on to the next event.
        for (int e = 0; e < 4; e++) {
            assertEquals(e, Game.field("selected"));
            for (int round = 1; round <= 2; round++) {
                Game.ready(e);
                assertEquals(round, (int) (Integer) Game.get(TrackAndFieldScreen.class, "phase"));
                assertTrue(Game.shows(95 + round));
                Game.play(e);
                Game.finish(e, best[e]);
                // Only a result that beats the stored record brings screen 14; after it, wait for
                // the ranking and for pendingTransition to reach 0, which marks the finished save.
                if (Game.smode() == 14) {
                    Game.press(Game.SELECT);
                    Game.waitFor("the saved ranking", () -> Game.smode() == 15 && Game.field("pendingTransition") == 0);
                }
                assertEquals(15, Game.smode());
                assertEquals(best[e], ints("cplayerscores")[0]);
                // Only the first round checks every computer slot.
                for (int i = 1; round == 1 && i < 8; i++) {
                    assertNotEquals(Integer.MIN_VALUE, ints("cplayerscores")[i]);
                }
                // Saved: screen 15, the event and its round.
                assertEquals(15, Game.stored(73));
                // Game.stored(off) reads a little-endian int from record 1 of the store.
                assertEquals(e, Game.stored(199));
                assertEquals(round, Game.stored(203));
                Game.press(Game.SELECT);
            }
            // After the first event's rounds the medal table (17) comes at once; later events show
            // screen 16 first.
            if (e > 0) {
                Game.waitForSmode(16);
                Game.press(Game.SELECT);
            }
            Game.waitForSmode(17);
            // The test decodes each timings entry as golds in bits 16 and up, silvers in bits 8 to
            // 15 and bronzes in bits 0 to 7. After the second event the human's entry is 2 << 16 =
            // 131072.
            assertEquals((e + 1) << 16, ints("timings")[0]);
            int gold = 0, all = 0;
            for (int t : ints("timings")) {
                gold += t >> 16;
                all += (t >> 16) + (t >> 8 & 0xff) + (t & 0xff);
            }
            // One gold per event so far, and at least three medals per event.
            assertEquals(e + 1, gold);
            assertTrue(all >= 3 * (e + 1));
            assertTrue(Game.shows(99));
            Game.press(Game.SELECT);
        }
        Game.waitForSmode(21);
        assertTrue(Game.shows(100) && Game.shows(112) && Game.shows(13));
        // The medal record: the lane byte, a short count of 4 at +1 and the name at +5.
        int medal = TrackAndFieldScreen.recordOffset(36);
        assertEquals(4, Text.readShort(Screen.data, medal + 1));
        assertEquals(lanes()[0], Screen.data[medal]);
        assertEquals("A", Game.string(medal + 5));
        Game.press(Game.SELECT);
        Game.waitForSmode(22);
        Game.press(Game.SELECT);
        Game.waitForSmode(4);
    }

    @Test
    public void championshipContinuesAfterARestart() {
        Game.setup(true, 0);
        int lane = lanes()[0];
        Game.play(0);
        Game.finish(0, 20000);
        // 20000 ms is slower than the 0:18.0 record, so the ranking comes straight away.
        assertEquals(15, Game.smode());
        // The restart keeps the store but resets the championship statics, so phase, event and
        // lane below can only come from the save.
        Game.menu(false, 0);
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForSmode(6);
        assertTrue(Game.shows(82));
        Game.press(Game.SELECT);
        Game.waitForSmode(12);
        assertEquals(2, (int) (Integer) Game.get(TrackAndFieldScreen.class, "phase"));
        assertEquals(0, Game.field("selected"));
        assertEquals(lane, lanes()[0]);
        assertTrue(Game.shows(97) && Game.shows(13));
        Game.press(Game.SELECT);
        Game.waitFor("the final", () -> Game.get(Game.scene(), "hurdlesScreen") != null);
    }
}
