/*
 * Plays each of the four events through key presses on the emulator's Screen and reads the event
 * object's private fields by reflection. Game.play returns the event screen, and waitState polls
 * its "state" field as the event moves on. assertResult checks that the final value lands in the
 * scene's cplayerscores[0]. Some fields are set directly so that a test can reach the late part of
 * an event quickly. Each test starts as a practice in language 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The four events played through their keys, and the pause in an event. */
public class EventTest {
    /**
     * Unboxes an Integer field; it throws if the field is null or of another type.
     */
    private static int i(Object event, String field) {
        return (Integer) Game.get(event, field);
    }

    /**
     * Presses and releases with no 120 ms pause, unlike Game.press, so a burst of taps can fit
     * within one frame.
     */
    private static void tap(int key) {
        Game.start().keyPressed(key);
        Game.start().keyReleased(key);
    }

    private static void waitState(Object event, int state) {
        Game.waitFor("state " + state, () -> i(event, "state") == state);
    }

    /** The result reaches the ranking (or the new-record screen) as the human's score. */
    private static void assertResult(int score) {
        Game.waitFor("the results", () -> Game.smode() == 14 || Game.smode() == 15);
        // Slot 0 of cplayerscores holds the human's score.
        assertEquals(score, ((int[]) Game.get(Game.scene(), "cplayerscores"))[0]);
    }

    @Test
    public void hurdlesRunClearAndTimeToTheFinish() {
        Game.setup(false, 0);
        Object e = Game.play(0);
        Game.sleep(300);
        assertEquals(0, i(e, "state"));
        Game.press('5');
        // In state 3 the run is timed; elapsedMs grows from here on.
        waitState(e, 3);
        int time = i(e, "elapsedMs"), speed = i(e, "speed");
        // Four quick taps of '1' must raise the speed by more than 15 within 100 ms.
        for (int n = 0; n < 4; n++) {
            tap('1');
        }
        Game.sleep(100);
        assertTrue(i(e, "speed") > speed + 15);
        assertTrue(i(e, "elapsedMs") > time);
        Game.waitFor("the first hurdle near", () -> i(e, "distance") > 125);
        // With the first hurdle near, the key '2' sets slotState[4] to 1.
        Game.press('2');
        assertEquals(1, ((int[]) Game.get(e, "slotState"))[4]);
        // Bursts of eight taps keep the speed up until the run leaves state 3.
        while (i(e, "state") == 3) {
            for (int n = 0; n < 8; n++) {
                tap('1');
            }
            Game.sleep(40);
        }
        assertTrue(i(e, "distance") > 3300);
        waitState(e, 5);
        int finished = i(e, "elapsedMs");
        Game.press('0');
        // The score keeps the time in whole tenths: 17345 ms gives 17300.
        assertResult(finished / 100 * 100);
    }

    @Test
    public void skeetAimWithTheJoystickShootTwiceCountHits() {
        Game.setup(false, 0);
        Object e = Game.play(1);
        Game.press('5');
        waitState(e, 1);
        // A right-to-left crossing runs from just off the right edge to just off the left one.
        SpriteBase p = (SpriteBase) Game.get(e, "player"), g = (SpriteBase) Game.get(e, "goal");
        Screen screen = Game.start();
        // Pausing stops the game thread moving the target while drawTarget is called directly
        // below.
        screen.setPaused(true, false);
        Game.sleep(200);
        Graphics graphics = Image.createImage(Screen.screenWidth(), Screen.screenHeight()).getGraphics();
        Game.set(e, "leftToRight", false);
        // With leftToRight false, arcPos at +trackLength/2 puts the target's x at -width, and at
        // -trackLength/2 it puts x at screenWidth.
        for (int end = 1; end >= -1; end -= 2) {
            Game.set(e, "arcPos", end * i(e, "trackLength") / 2);
            RulesTest.call(e, "drawTarget", graphics);
            assertEquals(end > 0 ? -g.width : Screen.screenWidth(), g.x);
        }
        screen.setPaused(false, true);
        // The 24 targets before the last one have passed (a field the player reaches).
        Game.set(e, "hits", 24);
        // After '5' the event reports one shot left and no score.
        Game.press('5');
        assertEquals(1, i(e, "shotsLeft"));
        assertEquals(0, i(e, "score"));
        int hx = 0, hy = 0;
        // A ten-second cap, so a missed target cannot hold the loop forever.
        long end = System.currentTimeMillis() + 10000;
        while (i(e, "shotsLeft") == 1 && System.currentTimeMillis() < end) {
            int dx = g.x + g.width / 2 - p.x - p.width / 2, dy = g.y + g.height / 2 - p.y - p.height / 2;
            // Dividing by 4 before signum leaves a dead zone: dx = 3 gives 0 (aligned), dx = -5
            // gives -1 (move left).
            int nx = Integer.signum(dx / 4), ny = Integer.signum(dy / 4);
            // Keys change only when the direction changes; the old key is released first. For
            // direction 0, key code 0 is pressed.
            if (nx != hx) {
                screen.keyReleased(hx > 0 ? Game.RIGHT : Game.LEFT);
                screen.keyPressed(nx > 0 ? Game.RIGHT : nx < 0 ? Game.LEFT : 0);
                hx = nx;
            }
            if (ny != hy) {
                screen.keyReleased(hy > 0 ? Game.DOWN : Game.UP);
                screen.keyPressed(ny > 0 ? Game.DOWN : ny < 0 ? Game.UP : 0);
                hy = ny;
            }
            // Fires only when both axes are aligned, then waits 60 ms for the shot.
            if (nx == 0 && ny == 0) {
                tap(Game.FIRE);
                Game.sleep(60);
            }
            Game.sleep(20);
        }
        assertEquals(1, i(e, "score"));
        // The target comes in from a side: the player had to move across to reach it.
        assertTrue(((int[]) Game.get(e, "playerPos"))[0] != 79);
        waitState(e, 3);
        Game.press('0');
        assertResult(1);
    }

    @Test
    public void raceSignKeySpeedsUpWrongKeySlowsDown() {
        Game.setup(false, 0);
        Object e = Game.play(2);
        Game.press('5');
        waitState(e, 3);
        int speed = 0;
        for (int n = 0; i(e, "state") == 3; n++) {
            int sign = i(e, "targetItem");
            // The wrong key '1' + sign % 6 can never equal '0' + sign, because their difference,
            // sign - sign % 6, is a multiple of 6. For example, sign 3 gives '4' and sign 6 gives
            // '1'.
            if (n == 8) {
                speed = i(e, "speed");
                Game.press('1' + sign % 6);
                assertTrue(i(e, "speed") <= speed - 10);
                assertTrue(speed >= 100);
            }
            tap('0' + sign);
            // The next tap waits until the sign changes, so one sign never takes two taps.
            Game.waitFor("the next sign", () -> i(e, "targetItem") != sign || i(e, "state") != 3);
        }
        // The speed ends above its value at the mistake, and the scroll has passed 7000.
        assertTrue(i(e, "speed") > speed && i(e, "scrollX") > 7000);
        waitState(e, 5);
        int time = i(e, "elapsedTime");
        Game.press('0');
        // Truncated to tenths, as in the hurdles.
        assertResult(time / 100 * 100);
    }

    @Test
    public void javelinMarksThenThrowForMetres() {
        Game.setup(false, 0);
        Object e = Game.play(3);
        Game.press('5');
        waitState(e, 3);
        int[] marks = (int[]) Game.get(e, "obstacles"), states = (int[]) Game.get(e, "obstacleStates");
        while (i(e, "state") == 3) {
            // Marks are 60 units apart and looked at 30 ahead. A tap comes only well inside a
            // mark's span (6 to 44), only for the 17 marks, and only once per mark. For example,
            // prevDistance 100 gives at 130, mark 2, offset 10.
            int at = i(e, "prevDistance") + 30, m = at / 60;
            if (at % 60 > 5 && at % 60 < 45 && m < 17 && states[m] == 0) {
                tap('0' + marks[m]);
            }
            Game.sleep(20);
        }
        int hit = 0;
        for (int s : states) {
            hit += s == 1 ? 1 : 0;
        }
        // More than 12 of the 17 marks must be at state 1, and the run-up speed above 120.
        assertTrue(hit > 12);
        assertTrue(i(e, "speed") > 120);
        // Two throws are over (a field the player reaches): this one is the third.
        Game.set(e, "round", 2);
        tap(Game.FIRE);
        waitState(e, 7);
        // Metres are bestHeight / 28, the same factor Game.finish uses.
        int metres = i(e, "bestHeight") / 28;
        assertTrue(metres > 0);
        Game.press('0');
        assertResult(metres);
        // Text 19 shows the result as "N m".
        assertEquals(metres + " m", Game.text(19));
    }

    @Test
    public void pauseShowsInstructionsQuitAsksAndEnds() {
        Game.setup(false, 0);
        Object e = Game.play(2);
        Game.press('5');
        waitState(e, 3);
        Game.press(Game.BACK);
        // BACK opens the overlay: pauseMenuA shows text 138, and messageA points at text 51.
        assertTrue((Boolean) Game.get(e, "overlayActive"));
        assertTrue(Game.shows(Game.get(e, "pauseMenuA"), TrackAndFieldScreen.recordOffset(138)));
        assertEquals(TrackAndFieldScreen.recordOffset(51), Game.get(Game.get(e, "messageA"), "off"));
        // While paused, elapsedTime must stay the same for 300 ms.
        int time = i(e, "elapsedTime");
        Game.sleep(300);
        assertEquals(time, i(e, "elapsedTime"));
        Game.press(Game.BACK);
        assertFalse((Boolean) Game.get(e, "overlayActive"));
        Game.sleep(200);
        assertTrue(i(e, "elapsedTime") > time);
        // BACK, then SELECT on the overlay, opens the second page: menu B with text 122 and
        // message 53. BACK returns to the first page, and the overlay stays on.
        Game.press(Game.BACK, Game.SELECT);
        assertTrue((Boolean) Game.get(e, "secondPage"));
        assertTrue(Game.shows(Game.get(e, "pauseMenuB"), TrackAndFieldScreen.recordOffset(122)));
        assertEquals(TrackAndFieldScreen.recordOffset(53), Game.get(Game.get(e, "messageB"), "off"));
        Game.press(Game.BACK);
        assertFalse((Boolean) Game.get(e, "secondPage"));
        assertTrue((Boolean) Game.get(e, "overlayActive"));
        // Two SELECTs end the event and return to the main menu, dropping the race screen.
        Game.press(Game.SELECT, Game.SELECT);
        Game.waitForSmode(4);
        assertEquals(null, Game.get(Game.scene(), "crossCountryScreen"));
    }
}
