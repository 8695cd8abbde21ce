/*
 * Walks the menus from the splash to the exit. Game.restart and Game.menu start the scene again,
 * and the tests check the smode screen, the texts in mwindow, list positions, and bytes of the
 * scene's rms snapshot and of the saved store. Texts are matched by id through recordOffset into
 * Screen.data, so checks hold in whichever language is loaded. Some tests clear a name in
 * Screen.data before typing it. Exiting destroys the MIDlet, and Game.start launches it again on
 * its next call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import fensaro.OlympicsOutdoor;

/** Start, language, main menu, set-up, records, sound, help, interruption, exit. */
public class MenuTest {
    /**
     * Counts a Bubble's entries: the size of its items Vector.
     */
    private static int size(Bubble list) {
        return ((Vector<?>) Game.get(list, "items")).size();
    }

    private static Object scene(String name) {
        return Game.get(Game.scene(), name);
    }

    @Test
    public void splashTitleAfterTwoSecondsThenLanguagesFromTheStore() throws Exception {
        // A saved game whose language is 3: the game's own snapshot, as the exit writes it.
        Game.menu(true, 3);
        // Game.menu(true, …) deleted the store, so this snapshot becomes its only record, read
        // back at the next start.
        byte[] save = (byte[]) scene("rms");
        RecordStore rs = RecordStore.openRecordStore("TrackAndField", true);
        rs.addRecord(save, 0, save.length);
        rs.closeRecordStore();
        Game.restart(false);
        // Screen.clock is the game's clock, read just after the restart.
        long splash = Screen.clock;
        Game.waitForSmode(0);
        // The splash shows sprite image 3 and the title sprite image 4, and the title appears at
        // least 1900 ms of game clock later.
        assertTrue(Game.shows(scene("mwindow"), (short) 3));
        Game.waitForSmode(1);
        assertTrue(Game.shows(scene("mwindow"), (short) 4));
        assertTrue(Screen.clock - splash >= 1900);
        Game.waitForSmode(3);
        // Before any key, the language list already sits on the saved language 3.
        assertEquals(3, Game.list().getValue());
        assertEquals(3, TrackAndFieldScreen.language);
    }

    @Test
    public void fiveLanguagesRelabelTheSoftKeysAndTheChoiceIsKept() {
        Game.restart(true);
        Game.waitForSmode(0);
        Game.press(Game.SELECT);
        Game.waitForSmode(1);
        Game.press(Game.SELECT);
        Game.waitForSmode(3);
        assertEquals(5, size(Game.list()));
        // Text 48 as read in language 0, for comparing after the change.
        String select0 = Game.text(48);
        // Moving the cursor loads language 1 at once: the soft-key windows point to texts 48 and
        // 69, and text 48 now reads differently.
        Game.press(Game.DOWN);
        Game.waitFor("language 1", () -> TrackAndFieldScreen.language == 1 && scene("nextwindow") != null);
        assertEquals(TrackAndFieldScreen.recordOffset(48), Game.get(scene("nextwindow"), "off"));
        assertEquals(TrackAndFieldScreen.recordOffset(69), Game.get(scene("postwindow"), "off"));
        assertNotEquals(select0, Game.text(48));
        Game.press(Game.SELECT);
        Game.waitForSmode(4);
        assertEquals(1, TrackAndFieldScreen.language);
        assertTrue(Game.shows(71));
        // Byte 0 of the save holds the chosen language.
        assertEquals(1, ((byte[]) scene("rms"))[0]);
    }

    @Test
    public void mainMenuMovesOpensAndAsksToExit() {
        Game.menu(true, 0);
        assertEquals(6, size(Game.list()));
        for (int id : new int[] { 72, 73, 80, 74, 76, 69 }) {
            assertTrue("entry " + id, Game.shows(id));
        }
        // Pairs of main-menu index and the smode it opens; BACK returns to 4 with the cursor still
        // on that entry.
        int[][] opens = { { 0, 7 }, { 2, 5 }, { 4, 18 }, { 5, 2 } };
        for (int[] entry : opens) {
            while (Game.list().getValue() != entry[0]) {
                Game.press(Game.DOWN);
            }
            Game.press(Game.SELECT);
            Game.waitForSmode(entry[1]);
            Game.press(Game.BACK);
            Game.waitForSmode(4);
            assertEquals(entry[0], Game.list().getValue());
        }
        // The loop ends on index 5, so UP lands on 4.
        Game.press(Game.UP);
        assertEquals(4, Game.list().getValue());
        // BACK on the main menu asks about exiting (screen 2, text 70).
        Game.press(Game.BACK);
        Game.waitForSmode(2);
        assertTrue(Game.shows(70));
    }

    @Test
    public void practiceSetUpPlayersNamesLanesEventInstructionsStart() {
        Game.menu(true, 0);
        // Empties both names so the typed letters start from nothing.
        Screen.data[TrackAndFieldScreen.recordOffset(13)] = 0;
        Screen.data[TrackAndFieldScreen.recordOffset(14)] = 0;
        Game.press(Game.SELECT);
        Game.waitForSmode(7);
        assertEquals(4, size(Game.list()));
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForSmode(8);
        assertTrue(Game.shows(88));
        // Each press of '2' moves the letter on, so two presses give "B", and one press of '3'
        // gives "D".
        Game.press('2', '2', Game.SELECT);
        assertEquals("B", Game.text(13));
        Game.waitForSmode(9);
        // The first player chooses from 8 lanes and takes the second, lane 1. The second player
        // chooses from the 7 left and takes the first, lane 0. The other slots get the remaining
        // lanes.
        assertEquals(8, size(Game.list()));
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForSmode(8);
        assertTrue(Game.shows(89));
        Game.press('3', Game.SELECT);
        assertEquals("D", Game.text(14));
        Game.waitForSmode(9);
        assertEquals(7, size(Game.list()));
        Game.press(Game.SELECT);
        Game.waitForSmode(10);
        int[] lanes = ((int[]) Game.get(TrackAndFieldScreen.class, "nlanes")).clone();
        assertEquals(1, lanes[0]);
        assertEquals(0, lanes[1]);
        Arrays.sort(lanes);
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, lanes);
        assertEquals(4, size(Game.list()));
        // Picks event 2. Its instructions show texts 67 and 138, and its start screen shows the
        // first name, event 2's record holder name (record 39 + 3) and its record, 0:50.0.
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForSmode(11);
        assertTrue(Game.shows(67));
        assertTrue(Game.shows(138));
        Game.press(Game.SELECT);
        Game.waitForSmode(12);
        assertTrue(Game.shows(13));
        assertTrue(Game.shows(79));
        assertTrue(Game.shows(scene("mwindow"), TrackAndFieldScreen.recordOffset(39) + 3));
        assertTrue(Game.shows(28));
        assertEquals("0:50.0", Game.text(28));
    }

    @Test
    public void recordsShowTheMedalAndEventRecords() {
        Game.menu(true, 0);
        Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.waitForSmode(5);
        Object window = scene("mwindow");
        // The medal record's name at +5, and each event record's name at +3 from text 37 + i.
        assertTrue(Game.shows(window, TrackAndFieldScreen.recordOffset(36) + 5));
        for (int i = 0; i < 4; i++) {
            assertTrue(Game.shows(window, TrackAndFieldScreen.recordOffset(37 + i) + 3));
            // Event names are texts 64, 65, 67 and 68; 66 is skipped for events 2 and 3.
            assertTrue(Game.shows(64 + i + (i > 1 ? 1 : 0)));
        }
        int medals = TrackAndFieldScreen.recordOffset(26);
        assertEquals("1 0 1", Game.string(medals) + " " + Game.string(medals + 3) + " " + Game.string(medals + 6));
        // A cleared store's records for the four events, in event order.
        assertEquals("0:18.0 23 0:50.0 60 m", Game.text(28) + " " + Game.text(20) + " " + Game.text(30) + " " + Game.text(22));
        for (int id : new int[] { 20, 22, 28, 30 }) {
            assertTrue(Game.shows(id));
        }
    }

    @Test
    public void soundEntryTurnsSoundOffAndOnInTheSave() {
        Game.menu(true, 0);
        assertTrue(Sound.enabled);
        // The fourth entry (index 3) toggles sound in place: soundOn and Sound.enabled switch, the
        // entry shows text 75 or 74, and rms byte 72 goes to 0 or 1.
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        assertFalse(TrackAndFieldScreen.soundOn);
        assertFalse(Sound.enabled);
        assertTrue(Game.shows(75));
        assertEquals(3, Game.list().getValue());
        assertEquals(0, ((byte[]) scene("rms"))[72]);
        Game.press(Game.SELECT);
        assertTrue(TrackAndFieldScreen.soundOn);
        assertTrue(Sound.enabled);
        assertTrue(Game.shows(74));
        assertEquals(1, ((byte[]) scene("rms"))[72]);
    }

    @Test
    public void helpPagesTheFirstJoiningTheInstructions() {
        Game.menu(true, 0);
        // Two UPs from index 0 wrap to index 4, the help entry.
        Game.press(Game.UP, Game.UP, Game.SELECT);
        Game.waitForSmode(18);
        assertTrue(Game.shows(77) && Game.shows(78));
        Game.press(Game.SELECT);
        Game.waitForSmode(19);
        Vector<?> parts = (Vector<?>) Game.get(scene("mwindow"), "items");
        Vector<?> lines = (Vector<?>) Game.get(parts.lastElement(), "items");
        assertEquals(TrackAndFieldScreen.recordOffset(135), Game.get(parts.lastElement(), "off"));
        // The first page ends with text 135, whose last line starts beyond text 142, so the page
        // runs on into the texts that follow.
        assertTrue(((int[]) lines.lastElement())[1] > TrackAndFieldScreen.recordOffset(142));
        Game.press(Game.BACK);
        Game.waitForSmode(18);
        // After leaving, the byte before text 137 is still 0.
        assertEquals(0, Screen.data[TrackAndFieldScreen.recordOffset(137) - 1]);
        Game.press(Game.DOWN, Game.SELECT);
        Game.waitForSmode(20);
        assertTrue(Game.shows(143));
        Game.press(Game.BACK);
        Game.waitForSmode(18);
        Game.press(Game.BACK);
        Game.waitForSmode(4);
        // Leaving help returns the cursor to the help entry.
        assertEquals(4, Game.list().getValue());
    }

    @Test
    public void hiddenGamePromptsInMenusAndPausesEvents() {
        Display display = Display.getDisplay(Text.midlet);
        Game.menu(true, 0);
        // Making another Displayable current hides the game. In the menus, a quit prompt then
        // stays up after the return until a key dismisses it; DOWN only dismisses it and leaves
        // the cursor on 0.
        display.setCurrent(new Form("call"));
        Game.waitFor("the prompt", () -> (Boolean) scene("quitPrompt"));
        display.setCurrent(OlympicsOutdoor.screen);
        Game.sleep(200);
        assertTrue((Boolean) scene("quitPrompt"));
        Game.press(Game.DOWN);
        assertFalse((Boolean) scene("quitPrompt"));
        assertEquals(0, Game.list().getValue());

        Game.setup(false, 0);
        Object race = Game.play(2);
        Game.press('5');
        // Hiding during an event opens its pause overlay with message 51, and BACK closes it.
        display.setCurrent(new Form("call"));
        Game.waitFor("the pause", () -> (Boolean) Game.get(race, "overlayActive"));
        display.setCurrent(OlympicsOutdoor.screen);
        Game.sleep(200);
        assertTrue((Boolean) Game.get(race, "overlayActive"));
        assertEquals(TrackAndFieldScreen.recordOffset(51), Game.get(Game.get(race, "messageA"), "off"));
        Game.press(Game.BACK);
        assertFalse((Boolean) Game.get(race, "overlayActive"));
    }

    @Test
    public void exitSavesAndEndsTheMidlet() {
        Game.setup(true, 2);
        Game.press(Game.BACK);
        Game.waitForSmode(4);
        Game.press(Game.BACK);
        Game.waitForSmode(2);
        assertTrue(Game.shows(70));
        Object midlet = Text.midlet;
        Game.press(Game.SELECT);
        // Once the MIDlet is destroyed, the game clock stops.
        Game.waitFor("the end", () -> (Boolean) Game.get(midlet, "destroyed"));
        long clock = Screen.clock;
        Game.sleep(200);
        assertEquals(clock, Screen.clock);
        // Language, records and the championship's player count and name.
        byte[] saved = Game.stored();
        // The save holds the language at byte 0. Bytes 4 to 18 hold the 15 bytes starting at the
        // medal record. The int at 181 holds the player count, 1, and the name starts at byte 185.
        assertEquals(2, saved[0]);
        int medal = TrackAndFieldScreen.recordOffset(36);
        assertArrayEquals(Arrays.copyOfRange(Screen.data, medal, medal + 15), Arrays.copyOfRange(saved, 4, 19));
        assertEquals(1, Game.stored(181));
        assertEquals('A', saved[185]);
    }
}
