/*
 * Starts the game as a MIDlet. The constructor hands the MIDlet to Text. The first startApp builds
 * the shared static Screen with a TrackAndFieldScreen scene, makes it the current display and runs
 * it on a new thread. Later startApp calls unpause that Screen, and pauseApp pauses it.
 */
package fensaro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Screen;
import unnamed.Text;
import unnamed.TrackAndFieldScreen;

public final class OlympicsOutdoor extends MIDlet {
    public static Screen screen;

    public OlympicsOutdoor() {
        Text.init(this);
    }

    protected void startApp() {
        // A null screen marks the first start; a resume after pauseApp reuses the existing Screen
        // and thread.
        if (screen == null) {
            screen = new Screen();
            TrackAndFieldScreen scene = new TrackAndFieldScreen();
            screen.setScene(scene);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        } else {
            screen.setPaused(false, true);
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        screen.setPaused(true, true);
    }
}
