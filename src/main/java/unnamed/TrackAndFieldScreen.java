/*
 * Runs the menus and the championship flow around four sub-games, and keeps their results, medal
 * counts and records. Each show method calls setScreen, which sets smode and rebuilds mwindow, and
 * handleKey switches on smode to pick the next screen for the select and back keys. isDone runs
 * once per frame: it creates the chosen event after the loading bar has been painted, polls that
 * event until it ends, generates computer scores, checks records and shows the results. Names,
 * records and score text live as text entries in Screen.data, found through recordOffset. saveGame
 * and loadGame copy all of this state through the 238-byte rms buffer and a RecordStore.
 */
package unnamed;

import fensaro.OlympicsOutdoor;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TrackAndFieldScreen implements GameScene {
	/**
	 * Image cache indexed by the short name given to loadImage and spriteFor, so only names 0 to
	 * 66 fit; each image is loaded once and then shared.
	 */
	private static Image[] images = new Image[67];

	/**
	 * Root container of the current menu screen: setScreen replaces it, paint draws it, and
	 * keysPressed offers each key to it before handleKey sees the key.
	 */
	private Bubble mwindow;
	/**
	 * Selectable list of the current screen. handleKey reads its getValue as the chosen entry;
	 * screens that build no list leave the previous one in place.
	 */
	private Bubble list;

	// This is the menu level
	private short smode;

	/**
	 * Language index 0 to 4, matching the five entries of the language menu. recordOffset uses it
	 * to pick per-language text, and it is the first value in the save buffer.
	 */
	public static int language;
	/**
	 * -1 means the splash timer has not started yet; isDone then stores Screen.clock here and
	 * moves on after 2000 ms.
	 */
	private long lastInputTime = -1L;
	private static boolean championship;			// Set in a championship, clear in practice
	/**
	 * Lane of each of the eight competitor slots, also used as the lane image frame. Slots below
	 * playerCount are humans, and -1 marks a lane not yet chosen.
	 */
	private static int[] nlanes;
	/**
	 * Maps each position in the lane menu to its lane number, so that case 9 of handleKey can turn
	 * a list index into a lane.
	 */
	private int[] manindices;
	/**
	 * Result of each slot in the current event; Integer.MIN_VALUE means no result. Events 0 and 2
	 * hold milliseconds, where lower is better; events 1 and 3 hold points, where higher is
	 * better.
	 */
	private int[] cplayerscores;
	/**
	 * Packed medal counts per slot: gold in bits 16 to 23, silver in bits 8 to 15, bronze in bits
	 * 0 to 7, as written by addMedal.
	 */
	private int[] timings;
	/**
	 * Argument of the last showNewRecord call; confirming that screen passes it on to showResults.
	 */
	private boolean bresetmen;
	/**
	 * One bit per slot still competing in the current round. buildRanking clears the bits of slots
	 * placed fifth or lower.
	 */
	private static int enabledMask;
	/**
	 * Copy of enabledMask taken when results are shown, so that the back keys can undo
	 * eliminations made by buildRanking.
	 */
	private int bkandm;
	/**
	 * Number of human slots, up to 4. After loadGame, a value of 0 means no championship was
	 * saved.
	 */
	private static int playerCount;
	/**
	 * Slot of the human whose turn it is. It is -1 once no enabled human is left to play.
	 */
	private static int currentIndex;
	/**
	 * Offset in Screen.data of the name being edited on the name entry screen.
	 */
	private int inputOffset;
	/**
	 * Soft-key overlays drawn by paint on the language and name screens. They are created lazily
	 * and set to null to force a rebuild.
	 */
	private Bubble nextwindow;
	private Bubble postwindow;

	public static boolean soundOn = true;
	private int selected;
	/**
	 * Set once an event result has been processed. It changes the soft key and the back target of
	 * the event menu and the instruction screen.
	 */
	private boolean wbbSelection;
	/**
	 * Round counter. showRaceStart starts it at 1 or 2, advanceSelection steps it, and 3 means all
	 * rounds of the event are done. Medals are awarded only in phase 2.
	 */
	private static int phase;
	private Random rnd;
	/**
	 * Phase at which the current event's rounds began; adjustTiming scales its round offset by
	 * phase minus this value.
	 */
	private int mnextindex;

	private static int screenHeight;
	private static int screenWidth;
	/**
	 * Save buffer, written and read through rmspos as a cursor.
	 */
	private byte[] rms;
	private int rmspos;
	/**
	 * Set by showNewRecord so that back on the results screen returns to the record prompt. It is
	 * saved as the first flag byte.
	 */
	private boolean needReload;
	/**
	 * Human slot that set a new medal-count record in showResults, or -1 if none did.
	 */
	private int select;
	/**
	 * While true, showResults and showNewRecord do not schedule a save. isDone sets it after each
	 * save and clears it when a new result arrives.
	 */
	private boolean needsSave;
	/**
	 * Set when play resumes or starts at an event's instructions, and cleared when fresh results
	 * are shown. It selects which soft key appears and where back leads.
	 */
	private boolean finished;
	/**
	 * Menu that the exit question returns to on back: 3 for the language menu, 4 for the main
	 * menu.
	 */
	private int returnMenu;
	/**
	 * Set by pause while no event runs. paint shows the pause bar, and the next key only clears it
	 * and restarts the music.
	 */
	private boolean quitPrompt = false;
	/**
	 * 0 idle, 1 loading bar requested, 2 bar drawn, so that the next isDone creates the event.
	 */
	private int startState;
	/**
	 * 0 idle, 1 saving bar requested, 2 bar drawn, so that the next isDone performs the save.
	 */
	private int pendingTransition;
	private int soundMusic;
	public static int	soundTick;
	public static int	soundCheer;
	public static int	soundMenu;
	public static int	soundPop;
	public static int	soundClick;
	public static int	soundFoul;
	private GameScreen hurdlesScreen = null;
	private GameScreen2 crossCountryScreen = null;
	private ArcGame skeetScreen = null;
	private GameScreen3 javelinScreen = null;
	private boolean exitFlag = false;

	/**
	 * Channel count passed to Sound.preload before any clip or tone is loaded.
	 */
	private static int channels = 7;

	private static byte[] stadium = { 2, 74, 58, 64, 4, 0, -97, 34, 105, -122, -104, 105, -122, -104, 105, -123, 88, 105,
			-118, 42, -62, -84, 38, -62, 108, 36, -62, 76, 73, -58, 26, 97, -58, 28, 97, -58, 28, 97, -58, 28, 97, -90,
			25, 97, -90, 26, 97, -106, 23, 97, -106, 25, 97, 118, 21, 97, 118, 21, 97, 86, 21, 98, 13, 48, -45, 14, 49,
			36, -104, -125, -116, 56, -61, -116, 56, -61, -116, 56, -61, -116, 56, -61, -116, 73, 22, 17, 97, 102, 24,
			97, -90, 24, 97, 102, 24, 97, -122, 26, 97, -90, 28, 97, -58, 26, 97, -122, 26, 97, -90, 26, 97, -90, 26,
			97, -90, 26, 97, -90, 26, 96, 0 };

	private static byte[] fanfare = { 2, 74, 58, 64, 4, 0, 11, 28, -125, 48, 73, 70, 0, 0 };
	private static byte[] bell = { 2, 74, 58, 64, 4, 0, 15, 28, -125, -111, 73, 120, -107, -119, -90, 0, 0 };
	private static byte[] bangBang = { 2, 74, 58, 64, 4, 0, 7, 28, -126, -84, 0 };
	private static byte[] bangBang2 = { 2, 74, 58, 64, 4, 0, 7, 28, -126, -87, 0 };
	private static byte[] finish = { 2, 74, 58, 64, 4, 0, 9, 28, -126, -80, 49, 0, 0 };
	private static byte[] finish2 = { 2, 74, 58, 64, 4, 0, 5, 28, 70, 0, 0 };

	public TrackAndFieldScreen() {
		initGame();
	}

	/**
	 * Allocates and fills the shared text buffer only on the first run, registers three images
	 * with Text, loads sounds and resets all slot arrays. It then writes default records and ends
	 * on the splash screen.
	 */
	private void initGame() {
		if (Screen.data == null) {
			Screen.allocate(18887);
			Text.load("/menu.bin", Screen.data, true);
		}

		// The loaded data and each image go to Text together with an offset into that data and a
		// slot index from 0 to 2.
		byte[] f = Screen.loadData(0);

		noop();
		Text.setImage(loadImage((short) 7, "/F1.png"), f, 18025, 0);
		Text.setImage(loadImage((short) 35, "/F7.png"), f, 18565, 2);
		Text.setImage(loadImage((short) 8, "/F6.png"), f, 18250, 1);

		loadSounds();

		playerCount = 0;

		rnd = new Random(System.currentTimeMillis());
		cplayerscores = new int[8];
		timings = new int[8];
		nlanes = new int[8];
		manindices = new int[8];
		// Every lane starts unassigned, so that the first lane menu preselects no earlier choice.
		for (int m = 0; m < 8; m++) {
			nlanes[m] = -1;
		}
		startState = 0;
		language = 0;
		pendingTransition = 0;

		screenHeight = Screen.screenHeight();
		screenWidth = Screen.screenWidth();

		needReload = false;

		// Default records, set before any save is read; loadGame later overwrites them from rms.
		// Entries 37 to 40 hold a lane byte, a short value at +1 and the holder name at +3. Entry
		// 36 holds two shorts at +1 and +3 and the name at +5.
		int offset = recordOffset(36);
		int offset2 = recordOffset(37);
		int offset3 = recordOffset(38);
		int offset4 = recordOffset(39);
		int offset5 = recordOffset(40);

		// The two shorts join into 0x00010001, which addMedal's layout reads as one gold, no
		// silver and one bronze.
		Text.writeShort(Screen.data, offset + 1, (short) 1);
		Text.writeShort(Screen.data, offset + 3, (short) 1);
		// Timed records are stored in units of 10 ms. For example, 1800 is shown as 18000 ms,
		// which writeTime writes as minute 0, seconds 18 and tenth 0. Event 2's default of 5000
		// means 50000 ms.
		Text.writeShort(Screen.data, offset2 + 1, (short) 1800);
		Text.writeShort(Screen.data, offset3 + 1, (short) 23);
		Text.writeShort(Screen.data, offset4 + 1, (short) 5000);
		Text.writeShort(Screen.data, offset5 + 1, (short) 60);

		// Lane byte of each default record, used as the lane image frame on the records screen.
		Screen.data[offset] = 2;
		Screen.data[offset2] = 1;
		Screen.data[offset3] = 6;
		Screen.data[offset4] = 4;
		Screen.data[offset5] = 0;

		// The buffer fits exactly the largest save. Language and records take 4 + 15 + 4 * 13 = 71
		// bytes. The championship part adds 2 flags + 4 (smode) + 8 * 12 lane data + 12 (masks and
		// count) + 12 + 1 = 127 bytes, plus 10 per player. With the four players the count menu
		// offers, that is 71 + 127 + 40 = 238, so playerCount must not exceed 4.
		rms = new byte[238];
		showSplash();
	}

	/**
	 * The returned handles go into public static fields, so that other screens can play these
	 * sounds through playSound.
	 */
	private void loadSounds() {
		Sound.preload(channels);
		soundMusic = Sound.loadClip("/MU0", 0, 1, true);
		soundTick = Sound.loadTone(bell, 1, 1, true);
		soundCheer = Sound.loadTone(fanfare, 1, 1, true);
		soundMenu = Sound.loadTone(bangBang, 1, 1, true);
		soundFoul = Sound.loadTone(finish2, 1, 1, true);
		soundClick = Sound.loadTone(finish, 1, 1, true);
		soundPop = Sound.loadTone(bangBang2, 1, 1, true);
	}

	/**
	 * At most one of the four event screens is non-null at a time; while it runs, the menu code
	 * below is skipped.
	 */
	public boolean isDone() {
		// Start the selected event once its loading screen was drawn
		if (startState == 2) {
			// The event index picks the screen class. Only one of the four fields is set, so the
			// polling chain below runs just that event.
			switch (selected) {
				case 0:
					hurdlesScreen = new GameScreen();
					break;
				case 1:
					skeetScreen = new ArcGame();
					break;
				case 2:
					crossCountryScreen = new GameScreen2();
					break;
				case 3:
					javelinScreen = new GameScreen3();
					break;
			}
			// finished and select are cleared for the new run; showResults and the medal screens
			// read them once the event ends.
			finished = false;
			select = -1;
			startState = 0;
		}

		boolean eventFinished = false;
		boolean eventQuit = false;
		int eventScore = -1;

		// Update active sub-activity and get result
		if (hurdlesScreen != null) {
			// update returns false once the event has ended. Its quit flag and score are read
			// before the reference is dropped, so that menu handling resumes on the next frame.
			if (!hurdlesScreen.update()) {
				eventQuit = hurdlesScreen.hasQuit();
				eventScore = hurdlesScreen.getRoundedElapsed();
				eventFinished = true;
				hurdlesScreen = null;
				Sound.stopAll();
			}
		} else if (crossCountryScreen != null) {
			if (!crossCountryScreen.update()) {
				eventQuit = crossCountryScreen.hasQuit();
				eventScore = crossCountryScreen.getRoundedElapsed();
				eventFinished = true;
				crossCountryScreen = null;
				Sound.stopAll();
			}
		} else if (javelinScreen != null) {
			if (!javelinScreen.update()) {
				eventQuit = javelinScreen.hasQuit();
				// Events 0 and 2 report an elapsed time, event 3 its best score and event 1 its
				// score, matching how cplayerscores is read for each event.
				eventScore = javelinScreen.getBestScore();
				eventFinished = true;
				javelinScreen = null;
				Sound.stopAll();
			}
		} else if (skeetScreen != null) {
			if (!skeetScreen.update()) {
				eventQuit = skeetScreen.hasQuit();
				eventScore = skeetScreen.getScore();
				eventFinished = true;
				skeetScreen = null;
				Sound.stopAll();
			}
		} else if (startState == 0 && pendingTransition == 0) {
			mwindow.clearAll();

			// On the first frame of the title screen, the stored save is read into all fields, and
			// saveGame without storing then serialises the current state back into rms. If no
			// store exists, loadGame returns before parsing, so rms receives the defaults and
			// later loadGame(false) calls parse valid data. loadGame overwrites smode, so it is
			// set back to 1.
			if (smode == 1 && lastInputTime == -1) {
				loadGame(true);
				saveGame(false, false);
				smode = 1;
			}

			// Auto-advance the splash screens after a timeout
			if (lastInputTime == -1) {
				lastInputTime = Screen.clock;
			} else if (smode == 0 && Screen.clock - lastInputTime > 2000) {
				showTitle();
			} else if (smode == 1 && Screen.clock - lastInputTime > 2000) {
				showLanguageMenu();
				list.setSelection(language);
			}
		}

		// Deferred save operation
		if (pendingTransition == 2) {
			// Runs one frame after paint drew the saving bar. In practice only language and
			// records are serialised. needsSave then stops a redraw of the results from scheduling
			// the save again.
			saveGame(true, !championship);
			needsSave = true;
			pendingTransition = 0;
		}

		// Process sub-activity completion
		if (eventFinished) {
			// An event left through its quit prompt leaves the scores untouched and returns to
			// the main menu, on the entry that started the run.
			if (eventQuit) {
				finished = true;
				if (championship) {
					needReload = false;
				}
				noop();
				showMainMenu();
				list.setSelection(championship ? 1 : 0);
			} else {
				// The human's score is stored, then applyPhaseOffsets fills the computer slots due
				// for this turn before any records are checked.
				wbbSelection = true;
				needReload = false;
				cplayerscores[currentIndex] = eventScore;
				applyPhaseOffsets();

				// Check whether a player set a new record
				boolean foundWinner = false;
				// Every slot is checked in order, and each success overwrites the record, so a
				// later slot must beat the new value. foundWinner follows the last slot that set a
				// record: if a computer slot after the human also sets one, no record prompt is
				// shown.
				for (int m = 0; m < 8; m++) {
					if (storeIfRecord(m, false)) {
						foundWinner = m < playerCount;
					}
				}

				// Cleared so that the result screen shown next schedules a save.
				needsSave = false;
				noop();
				if (foundWinner) {
					showNewRecord(true);
				} else {
					showResults(true);
				}
			}
		}

		// Handle exit
		if (exitFlag) {
			// The fields are first restored from the last serialised snapshot, so the store
			// receives exactly that snapshot with the records as they stood in it. Returning false
			// ends this scene.
			loadGame(false);
			saveGame(true, false);
			Sound.stop(soundMusic);
			return false;
		}

		return true;
	}

	/**
	 * While an event runs, it draws itself; otherwise the menu window is drawn with the loading,
	 * saving or pause bar and the soft-key overlays on top.
	 */
	public void paint(Graphics g) {
		// Delegate to active sub-activity
		if (hurdlesScreen != null) {
			hurdlesScreen.render(g);
		} else if (crossCountryScreen != null) {
			crossCountryScreen.paint(g);
		} else if (javelinScreen != null) {
			javelinScreen.paint(g);
		} else if (skeetScreen != null) {
			skeetScreen.draw(g);
		} else {
			// Don't draw if a transition is pending
			if (startState == 2 || pendingTransition == 2) {
				return;
			}

			// Draw menu
			mwindow.draw(g);

			// Draw the loading/saving message bar
			if (startState == 1 || pendingTransition == 1) {
				// The bar is built anew each frame from text 109 while loading or 110 while
				// saving. A black box one pixel larger on each side lies behind a coloured frame.
				Bubble label = new Bubble();
				if (startState == 1) {
					label.configureText(109, 0, 0, 0);
				} else {
					label.configureText(110, 0, 0, 0);
				}
				label.setBounds(0, screenWidth);
				label.moveTo(0, screenHeight);
				Bubble shadow = new Bubble();
				shadow.configureBox(-1, label.getY() - 2, screenWidth + 2, label.getHeight() + 4, 0, 0, 0);
				shadow.draw(g);
				Bubble frame = new Bubble();
				frame.configureBox(0, label.getY() - 1, screenWidth, label.getHeight() + 2, 175, 43, 2);
				frame.draw(g);
				label.draw(g);

				// After the loading bar has been shown once, setScreen(10) records the event menu
				// level and resets input. The menu bubbles are then released and sound stopped,
				// and startState 2 makes the next isDone create the event.
				if (startState == 1) {
					setScreen((short) 10, -1, -1);
					clearState();
					Sound.stop(soundMusic);
					Sound.stopAll();
					startState = 2;
				} else {
					// On the next frame, paint returns early and isDone performs the save.
					pendingTransition = 2;
				}
			}

			// Draw paused message bar
			if (quitPrompt) {
				Bubble label = new Bubble();
				label.configureText(123, 0, 0, 0);
				label.setBounds(0, screenWidth);
				label.moveTo(0, screenHeight);
				Bubble shadow = new Bubble();
				shadow.configureBox(-1, label.getY() - 2, screenWidth + 2, label.getHeight() + 4, 0, 0, 0);
				shadow.draw(g);
				Bubble frame = new Bubble();
				frame.configureBox(0, label.getY() - 1, screenWidth, label.getHeight() + 2, 175, 43, 2);
				frame.draw(g);
				label.draw(g);
			}

			// Soft key overlays
			if (smode == 3) {
				// On the language menu, the highlighted language is applied at once so that the
				// soft-key labels appear in it. keysPressed sets these overlays to null on keys 1
				// and 2, so they are rebuilt after the highlight moves.
				if (nextwindow == null) {
					language = list.getValue();
					nextwindow = new Bubble();
					nextwindow.configureSoftKey(false, 48);
					postwindow = new Bubble();
					postwindow.configureSoftKey(true, 69);
				}
				nextwindow.draw(g);
				postwindow.draw(g);
			} else if (smode == 8) {
				// The confirm key appears only while the typed name is non-empty, matching
				// handleKey case 8, which ignores select on an empty name.
				if (isCompleted()) {
					if (nextwindow == null) {
						nextwindow = new Bubble();
						nextwindow.configureSoftKey(false, 52);
					}
					nextwindow.draw(g);
				} else {
					if (nextwindow != null) {
						nextwindow.configureSoftKey(false, -1);
					}
					nextwindow = null;
				}
			}
		}
	}

	/**
	 * True only on the name entry screen, and only while the first byte of the edited name is
	 * non-zero.
	 */
	private boolean isCompleted() {
		if (smode == 8) {
			return Text.readByte(Screen.data, inputOffset) != 0;
		}
		return false;
	}

	public void paintSprite(Graphics g, AnimatedSprite sprite) {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	/**
	 * Clears the screen's paused flag, yet still forwards a pause call to the running event, if
	 * there is one.
	 */
	public void reset() {
		OlympicsOutdoor.screen.setPaused(false, true);
		// Pause sub-activity if active
		if (hurdlesScreen != null) {
			hurdlesScreen.pauseGame();
		} else if (crossCountryScreen != null) {
			crossCountryScreen.pause();
		} else if (javelinScreen != null) {
			javelinScreen.pause();
		} else if (skeetScreen != null) {
			skeetScreen.pause();
		}
	}

	/**
	 * With an event running, the pause goes to it. On menus the pause bar is shown instead and the
	 * music stops until the next key.
	 */
	public void pause() {
		OlympicsOutdoor.screen.setPaused(true, true);
		// Pause sub-activity if active
		if (hurdlesScreen != null) {
			hurdlesScreen.pauseGame();
		} else if (crossCountryScreen != null) {
			crossCountryScreen.pause();
		} else if (javelinScreen != null) {
			javelinScreen.pause();
		} else if (skeetScreen != null) {
			skeetScreen.pause();
		} else {
			quitPrompt = true;
			Sound.stop(soundMusic);
		}
	}

	public void setActive(boolean active) {
	}

	/**
	 * Drags go to the bubble drag handler while a menu window exists, and also to the event 1
	 * screen as joystick input.
	 */
	public void pointerDragged(int x, int y) {
		if (mwindow != null) {
			Bubble.dragAt(x, y);
		}
		if (skeetScreen != null) {
			skeetScreen.setJoystick(x, y);
		}
	}

	public void keyAction(int keyCode, boolean isRepeat) {
	}

	public void keysPressed(int[] keys) {
		// Don't process keys while a transition is pending
		if (startState != 0 || pendingTransition != 0) return;

		// Delegate to active sub-activity
		if (hurdlesScreen != null) {
			hurdlesScreen.handleKeys(keys);
			return;
		} else if (crossCountryScreen != null) {
			crossCountryScreen.handleKeys(keys);
			return;
		} else if (skeetScreen != null) {
			skeetScreen.handleKeys(keys);
			return;
		} else if (javelinScreen != null) {
			javelinScreen.handleKeys(keys);
			return;
		}

		// Process each key
		for (int z = 0; z < keys.length && keys[z] != 0; z++) {
			if (quitPrompt) {
				quitPrompt = false;
				Sound.play(soundMusic, 1);
			} else if (mwindow != null && !mwindow.consumeKey(keys[z])) {
				handleKey(keys[z]);
			} else if (smode == 3 && (keys[z] == 1 || keys[z] == 2)) {
				nextwindow = null;
				postwindow = null;
			}
		}
	}

	/**
	 * keyback is tested only when the key is not a select key, so a code found in both sets counts
	 * as select.
	 */
	private void handleKey(int key) {
		// Check action keys
		boolean keySel = key == 65536 || key == 512 || key == 2097152 || key == 2097152;
		boolean keyback = false;

		if (!keySel) {
			keyback = key == 4194304 || key == 16777216 || key == 8388608 || key == 4194304;
		}

		// Handle key based on current mode
		switch (smode) {
		// Each case serves the screen whose level setScreen stored in smode. Most cases react only
		// to select and back.
		case 0:
			if (keySel) {
				showTitle();
			}
			break;
		case 1:
			if (keySel) {
				showLanguageMenu();
				list.setSelection(language);
				break;
			}
			if (keyback) {
				exitFlag = true;
			}
			break;
		// Exit question: select quits through exitFlag. Back returns to the menu in returnMenu and
		// keeps its highlighted entry.
		case 2:
			if (keySel) {
				exitFlag = true;
				break;
			}
			if (keyback) {
				// showExitQuestion builds no list, so list is still the menu shown before the
				// question, and its selection is copied onto the rebuilt menu.
				int sel = list.getValue();
				if (returnMenu == 3) {
					showLanguageMenu();
				} else {
					showMainMenu();
				}
				list.setSelection(sel);
			}
			break;
		case 3:
			if (keySel) {
				language = list.getValue();
				// Language and records go into rms only; the RecordStore is written on exit or at
				// a championship save.
				saveGame(false, true);
				showMainMenu();
				if (soundOn) {
					Sound.unmute();
					Sound.play(soundMusic, 1);
				}
				break;
			}
			if (keyback) {
				language = list.getValue();
				showExitQuestion();
				break;
			}
			// Any other key is ignored. Keys 1, 2, 64 and 4096 make the highlighted entry the
			// language at once.
			if (key != 2 && key != 4096 && key != 1 && key != 64) {
				break;
			}
			language = list.getValue();
			break;
		case 4:
			if (keySel) {
				// Main menu entries in the order built by showMainMenu: practice, championship,
				// records, sound toggle, help, exit.
				switch (list.getValue()) {
				case 0:
					championship = false;
					showPlayerCount();
					break;
				case 1:
					championship = true;
					// Reads the saved championship from rms. playerCount 0 means none is saved, so
					// a new one starts with all medal counts cleared.
					loadGame(false);
					if (playerCount == 0) {
						clearTimings();
						showPlayerCount();
						break;
					}
					showContinueMenu();
					break;
				case 2:
					showRecords();
					break;
				case 3: {
					// loadGame resets the fields to the saved snapshot, including soundOn, so the
					// toggled value is kept in sop and applied again before it is serialised.
					boolean sop = !soundOn;
					loadGame(false);
					soundOn = sop;

					saveGame(false, false);

					if (soundOn) {
						Sound.unmute();
						Sound.play(soundMusic, 1);
					} else {
						Sound.mute();
						Sound.stop(soundMusic);
					}
					// The menu is rebuilt so that the sound label changes. Its spacing is offset
					// by the scroll difference plus half the width change, so that the list stays
					// where it was.
					int scrollpos = list.scrollOffset;
					int currentPosition = list.getScroll();
					int w = list.getWidth();
					showMainMenu();
					list.setSelection(3);
					list.scrollOffset = scrollpos;
					int na = currentPosition - list.getScroll();
					int nb = (w - list.getWidth()) / 2;

					list.setSpacing(na + nb);
					break;
				}
				case 4:
					showHelpMenu();
					break;
				case 5:
					showExitQuestion();
					break;
				}
				break;
			}
			if (keyback) {
				showExitQuestion();
			}
			break;
		case 5:
			if (keyback) {
				showMainMenu();
				list.setSelection(2);
			}
			break;
		// Continue menu: entry 0 resumes the saved championship and entry 1 starts a new one.
		case 6:
			if (keySel) {
				// showContinueMenu advanced phase, currentIndex and selected while choosing its
				// label, so the snapshot is loaded again; this also sets smode to the saved level
				// that the switch below reads.
				loadGame(false);

				if (list.getValue() == 0) {
					// Resume the saved championship at the screen it was left on
					switch (smode) {
					case 11:
						finished = true;
						showInstructions();
						break;
					case 14:
						showNewRecord(true);
						break;
					// Same steps as confirming the results screen in case 15, applied to the saved
					// state.
					case 15:
						finished = true;
						advanceSelection(true);
						if (phase == 3) {
							selected = adjacentEvent(true);
							if (selected != -1) {
								phase = 0;
								currentIndex = 0;
								showInstructions();
								break;
							}
							showMedalTable();
							break;
						}
						if (currentIndex != -1) {
							showRaceStart();
							break;
						}
						resetScores();
						applyPhaseOffsets();
						showResults(true);
						break;
					}
					break;
				}
				clearTimings();
				showPlayerCount();
				break;
			}
			if (keyback) {
				showMainMenu();
				list.setSelection(1);
			}
			break;
		case 7:
			if (keySel) {
				// List entries 0 to 3 mean one to four players. Slots added beyond the previous
				// count lose any stale lane, so their lane menu preselects nothing.
				int num = list.getValue() + 1;
				if (num > playerCount) {
					for (int n = playerCount; n < num; n++) {
						nlanes[n] = -1;
					}
				}
				playerCount = num;
				currentIndex = 0;
				showNameEntry();
				break;
			}
			// In a championship, back goes to the continue menu when a saved championship exists,
			// and otherwise to the main menu.
			if (keyback) {
				if (championship) {
					loadGame(false);
					if (playerCount == 0) {
						showMainMenu();
						list.setSelection(1);
						break;
					}
					showContinueMenu();
					break;
				}
				showMainMenu();
				list.setSelection(0);
			}
			break;
		case 8:
			if (keySel) {
				// An empty name keeps the player on this screen.
				if (Text.readByte(Screen.data, inputOffset) != 0) {
					nextwindow = null;
					showCountryMenu();
				}
				break;
			}
			if (keyback) {
				nextwindow = null;
				// From the first player, back returns to the player count. Otherwise it goes to
				// the previous player's lane menu, which lists lanes free of the players before
				// that one.
				if (currentIndex == 0) {
					showPlayerCount();
					break;
				}
				currentIndex--;
				showCountryMenu();
			}
			break;
		case 9:
			if (keySel) {
				// Translates the list position into a lane, since the menu lists only lanes not
				// yet taken.
				int lane = manindices[list.getValue()];
				// Once the last player has picked, the computer lanes take the remaining lanes.
				// With championship set, play starts at event 0 and a save is scheduled; otherwise
				// the event list follows.
				nlanes[currentIndex++] = lane;

				if (currentIndex == playerCount) {
					assignLanesRandom();
					wbbSelection = false;
					if (championship) {
						currentIndex = 0;
						phase = 0;
						selected = 0;
						finished = true;
						showInstructions();
						// Schedules a save, so the new championship is stored while its
						// instructions are shown.
						pendingTransition = 1;
						break;
					}
					showEventMenu();
					break;
				}
				showNameEntry();
				break;
			}
			// Back stays with the same player, because currentIndex is advanced only on select.
			if (keyback) {
				showNameEntry();
			}
			break;
		case 10:
			if (keySel) {
				// Starting a practice event clears the medal counts and begins at the first player
				// with phase 0, so showRaceStart sets up the round.
				selected = list.getValue();
				clearTimings();
				currentIndex = 0;
				phase = 0;
				showInstructions();
				nextwindow = null;
				break;
			}
			if (keyback) {
				// After a result, back leads to the main menu.
				if (wbbSelection) {
					showMainMenu();
					break;
				}
				// Reached with currentIndex equal to playerCount, as set by case 9 or by back on
				// the instruction screen, so the decrement reopens the last player's lane menu.
				currentIndex--;
				showCountryMenu();
				nextwindow = null;
			}
			break;
		case 11:
			if (keySel) {
				showRaceStart();
				break;
			}
			if (keyback) {
				if (championship) {
					// After an event, back shows the previous event's medal table with phase 3.
					// Once resumed or started, it leaves to the main menu; otherwise it returns to
					// the last player's lane choice.
					if (wbbSelection) {
						selected = adjacentEvent(false);
						phase = 3;
						showMedalTable();
						break;
					}
					if (finished) {
						showMainMenu();
						list.setSelection(1);
						break;
					}
					currentIndex = playerCount - 1;
					showCountryMenu();
					break;
				}
				// currentIndex is set to playerCount so that a later back from the event menu
				// lands on the last player's lane menu.
				currentIndex = playerCount;
				showEventMenu();
				list.setSelection(selected);
			}
			break;
		case 12:
			if (keySel) {
				// paint shows the loading bar next, and the event starts a frame later.
				startState = 1;
				break;
			}
			if (keyback) {
				// Back restores the mask saved with the last results, undoing eliminations made
				// while those results were built.
				enabledMask = bkandm;
				// At the first player of the starting round, phase returns to 0 so that
				// showRaceStart sets up the round again. Otherwise the previous results are shown,
				// with false so that no medals are added twice.
				if (phase == mnextindex && currentIndex == 0) {
					phase = 0;
					showInstructions();
					break;
				}
				advanceSelection(false);
				showResults(false);
			}
			break;
		case 14:
			if (keySel) {
				// When the prompt came from back on the results screen, bresetmen is false and
				// needsSave becomes true, so the redrawn results schedule no second save.
				needsSave = !bresetmen;
				showResults(bresetmen);
				break;
			}
			if (keyback) {
				showMainMenu();
				list.setSelection(championship ? 1 : 0);
			}
			break;
		case 15:
			if (keySel) {
				// Moves to the next enabled human, or past the last one to the first human and the
				// next phase.
				advanceSelection(true);
				// With all rounds done, a championship shows the medal-count record prompt if a
				// human set one, and otherwise the medal table. Practice returns to the event list
				// on the same event.
				if (phase == 3) {
					if (championship) {
						if (select != -1) {
							showMedalRecord();
							break;
						}
						showMedalTable();
						break;
					}
					currentIndex = playerCount;
					showEventMenu();
					list.setSelection(selected);
					break;
				}
				if (currentIndex != -1) {
					showRaceStart();
					break;
				}
				// No enabled human is left to play, so the enabled slots are cleared and refilled
				// with computer scores only, and that round's results are shown at once.
				resetScores();
				applyPhaseOffsets();
				showResults(true);
				break;
			}
			if (keyback) {
				// needReload is set by showNewRecord, so back returns to the record prompt when
				// one was shown for this result.
				if (needReload && (!finished || !championship)) {
					showNewRecord(false);
					break;
				}
				showMainMenu();
				list.setSelection(championship ? 1 : 0);
			}
			break;
		case 16:
			if (keySel) {
				showMedalTable();
				break;
			}
			// Back undoes the elimination and phase step, then redraws the results without adding
			// medals.
			if (keyback) {
				enabledMask = bkandm;
				advanceSelection(false);
				showResults(false);
			}
			break;
		case 17:
			if (keySel) {
				// Continues with the next event at its first player, or shows the final standings
				// after event 3.
				selected = adjacentEvent(true);
				if (selected != -1) {
					phase = 0;
					currentIndex = 0;
					showInstructions();
					break;
				}
				showFinalStandings();
				break;
			}
			if (keyback) {
				if (finished) {
					showMainMenu();
					list.setSelection(1);
					break;
				}
				// Back shows the medal-count record prompt if one was set. Otherwise it steps back
				// to the results of the last round.
				if (select != -1) {
					showMedalRecord();
					break;
				}
				enabledMask = bkandm;
				advanceSelection(false);
				showResults(false);
			}
			break;
		case 18:
			if (keySel) {
				switch (list.getValue()) {
				case 0:
					showHowToPlay();
					break;
				case 1:
					showControls();
					break;
				}
				break;
			}
			if (keyback) {
				showMainMenu();
				list.setSelection(4);
			}
			break;
		case 19:
			if (keyback) {
				// The text entries joined for the how-to-play page are split again before the help
				// menu opens.
				joinHowToPlay(false);
				showHelpMenu();
				list.setSelection(0);
			}
			break;
		case 20:
			if (keyback) {
				showHelpMenu();
				list.setSelection(1);
			}
			break;
		case 21:
			if (keySel) {
				showThanks();
				break;
			}
			if (keyback) {
				// Back from the final standings shows event 3's medal table.
				selected = 3;
				showMedalTable();
			}
			break;
		case 22:
			if (keySel) {
				showMainMenu();
				list.setSelection(1);
				break;
			}
			if (keyback) {
				showFinalStandings();
			}
			break;
		}
	}

	private void showSplash() {
		// The timer is reset so that isDone counts the splash's 2000 ms from its first frame.
		lastInputTime = -1;
		setScreen((short) 0, -1, -1);

		Bubble maiBub = new Bubble();
		maiBub.configureImage((short) 3, 0, -1, -1);
		maiBub.setBounds(0, screenWidth);
		maiBub.moveTo(0, screenHeight);

		mwindow.add(maiBub);
	}

	private void showTitle() {
		lastInputTime = -1;
		setScreen((short) 1, 69, -1);
		Bubble maiBub = new Bubble();

		maiBub.configureImage((short) 4, 0, 0, 0);
		maiBub.moveTo(0, Screen.screenHeight());

		mwindow.add(maiBub);
	}

	private void showExitQuestion() {
		setScreen((short) 2, 54, 53);
		Bubble maiBub = new Bubble();

		// Question text 70 is wrapped into two font lines. No list is built, so the previous
		// menu's list remains in place for case 2.
		maiBub.configureWrappedText(70, 0, -1, -1, screenWidth, Text.fontHeight(0) * 2, true);
		maiBub.setBounds(0, screenWidth);
		maiBub.moveTo(0, screenHeight);

		mwindow.add(maiBub);
	}

	/**
	 * Five entries built from text entries 0 to 4, with no soft keys. returnMenu 3 makes the exit
	 * question come back here.
	 */
	private void showLanguageMenu() {
		setScreen((short) 3, -1, -1);
		returnMenu = 3;
		int bt = 10;

		Vector items = new Vector(5);

		for (int i = 0; i < 5; i++) {
			Bubble li = new Bubble();
			li.configureText(i, 0, 0, 0);
			items.addElement(li);
		}

		list = new Bubble();
		list.configureList(items, 18, -1, 24, screenHeight - bt - 11, true);
		list.moveTo(bt, screenHeight - 11);

		mwindow.add(list);
	}

	private void showMainMenu() {
		// Clears the medal-record slot and the language soft-key overlays, then restarts the music
		// before rebuilding.
		select = -1;
		nextwindow = null;
		postwindow = null;
		Sound.play(soundMusic, 1);
		setScreen((short) 4, 69, 48);

		returnMenu = 4;

		int lt = 10;
		Bubble maBub = new Bubble();

		maBub.configureTextArea(71, 0, 5, lt, screenWidth, Text.fontHeight(0));
		mwindow.add(maBub);

		// The list starts below the title, whose height depends on the language.
		lt = lt + maBub.getHeight();

		Vector items = new Vector(6);

		Bubble butAt1 = new Bubble();
		butAt1.configureText(72, 0, 0, 0);
		items.addElement(butAt1);

		Bubble butAt2 = new Bubble();
		butAt2.configureText(73, 0, 0, 0);
		items.addElement(butAt2);

		Bubble butAt3 = new Bubble();
		butAt3.configureText(80, 0, 0, 0);
		items.addElement(butAt3);

		Bubble butAt4 = new Bubble();
		if (soundOn) {
			butAt4.configureText(74, 0, 0, 0);
		} else {
			butAt4.configureText(75, 0, 0, 0);
		}
		items.addElement(butAt4);

		Bubble butAt5 = new Bubble();
		butAt5.configureText(76, 0, 0, 0);
		items.addElement(butAt5);

		Bubble butAt6 = new Bubble();
		butAt6.configureText(69, 0, 0, 0);
		items.addElement(butAt6);

		list = new Bubble();
		list.configureList(items, 18, -1, 24, screenHeight - lt - 11 + 5, true);
		list.moveTo(lt - 2, screenHeight - 11);
		mwindow.add(list);
	}

	/**
	 * Builds three columns: names, lane images and values. Each record row follows a label row,
	 * and the lane and value columns use the blank text 44 bubble on label rows.
	 */
	private void showRecords() {
		setScreen((short) 5, 47, -1);
		int bt = 10;

		Bubble masBub = new Bubble();
		masBub.configureText(80, 0, -1, bt);
		masBub.setBounds(0, screenWidth);
		mwindow.add(masBub);

		bt = bt + masBub.getHeight();

		Bubble mama = new Bubble();
		mama.configureText(44, 0, 0, 0);

		int st = recordOffset(36);
		int sposition = recordOffset(37);
		int stimepos = recordOffset(38);
		int sofset = recordOffset(39);
		int mssoud = recordOffset(40);

		Bubble table = new Bubble();
		int min = Math.min(138, screenHeight - bt - 11);
		table.configureTable(0, bt, screenWidth, min, 23);

		// Record holder names
		Vector items = new Vector(10);

		Bubble label = new Bubble();
		label.configureText(73, 0, 0, 0);
		items.addElement(label);

		Bubble holder = new Bubble();
		holder.configureData(Screen.data, st + 5, 2, 0, 0);
		items.addElement(holder);

		label = new Bubble();
		label.configureText(64, 0, 0, 0);
		items.addElement(label);

		holder = new Bubble();
		holder.configureData(Screen.data, sposition + 3, 2, 0, 0);
		items.addElement(holder);

		label = new Bubble();
		label.configureText(65, 0, 0, 0);
		items.addElement(label);

		holder = new Bubble();
		holder.configureData(Screen.data, stimepos + 3, 2, 0, 0);
		items.addElement(holder);

		label = new Bubble();
		label.configureText(67, 0, 0, 0);
		items.addElement(label);

		holder = new Bubble();
		holder.configureData(Screen.data, sofset + 3, 2, 0, 0);
		items.addElement(holder);

		label = new Bubble();
		label.configureText(68, 0, 0, 0);
		items.addElement(label);

		holder = new Bubble();
		holder.configureData(Screen.data, mssoud + 3, 2, 0, 0);
		items.addElement(holder);

		table.addColumn(items, 0, true);

		// Record holder lanes
		Vector lanes = new Vector(10);
		lanes.addElement(mama);

		Bubble lane = new Bubble();
		lane.configureImage((short) 6, Screen.data[st], 0, 0);
		lanes.addElement(lane);
		lanes.addElement(mama);

		lane = new Bubble();
		lane.configureImage((short) 6, Screen.data[sposition], 0, 0);
		lanes.addElement(lane);
		lanes.addElement(mama);

		lane = new Bubble();
		lane.configureImage((short) 6, Screen.data[stimepos], 0, 0);
		lanes.addElement(lane);
		lanes.addElement(mama);

		lane = new Bubble();
		lane.configureImage((short) 6, Screen.data[sofset], 0, 0);
		lanes.addElement(lane);
		lanes.addElement(mama);

		lane = new Bubble();
		lane.configureImage((short) 6, Screen.data[mssoud], 0, 0);
		lanes.addElement(lane);

		table.addColumn(lanes, -60, true);

		// Record values
		Vector values = new Vector(10);
		values.addElement(mama);
		int recordPos = recordOffset(36);
		// Joins entry 36's two shorts into the packed medal counts. For example, the default
		// 0x00010001 shows gold 1, silver 0 and bronze 1.
		int medalCounts = Text.readShort(Screen.data, recordPos + 1) << 16 | Text.readShort(Screen.data, recordPos + 1 + 2) & 0xffff;
		Bubble medals = new Bubble();
		medals.configureTable(-1, -1, screenWidth, 34, 17);
		for (int i = 0; i < 3; i++) {
			Vector medalItems = new Vector(2);
			Bubble medal = new Bubble();
			medal.configureImage((short) 39, i, 0, 0);
			medalItems.addElement(medal);

			Bubble count = new Bubble();
			// The shift 16, 8, 0 for i = 0, 1, 2 picks the gold, silver and bronze byte.
			String pn = Integer.toString(medalCounts >> ((2 - i) << 3) & 0xff);

			// Each count is written as digit text into entry 26 at 3 bytes per medal, with a
			// terminating zero after the digits.
			int pos = recordOffset(26) + 3 * i;

			Screen.data[pos + pn.length()] = 0;
			for (int n = pn.length() - 1; n >= 0; n--) {
				Screen.data[pos + n] = (byte) pn.charAt(n);
			}
			count.configureData(Screen.data, pos, 2, 0, 0);
			medalItems.addElement(count);

			medals.addColumn(medalItems, i * 12, true);
		}
		values.addElement(medals);
		values.addElement(mama);

		// buildScoreWidget reads cplayerscores[slot] and the event from selected, so each record
		// value is placed in slot 0 to 3 with the matching event first. Timed records are
		// multiplied by 10, back to milliseconds. This leaves selected at 3 and slots 0 to 3
		// holding the record values.
		cplayerscores[0] = (Text.readShort(Screen.data, sposition + 1) & 0xffff) * 10;
		selected = 0;
		values.addElement(buildScoreWidget(0));
		values.addElement(mama);

		cplayerscores[1] = Text.readShort(Screen.data, stimepos + 1);
		selected = 1;
		values.addElement(buildScoreWidget(1));
		values.addElement(mama);

		cplayerscores[2] = (Text.readShort(Screen.data, sofset + 1) & 0xffff) * 10;
		selected = 2;
		values.addElement(buildScoreWidget(2));
		values.addElement(mama);

		cplayerscores[3] = Text.readShort(Screen.data, mssoud + 1);
		selected = 3;
		values.addElement(buildScoreWidget(3));
		table.addColumn(values, 60, true);

		table.setBounds(0, screenWidth);
		table.moveTo(bt, screenHeight - 11);
		mwindow.add(table);
	}

	/**
	 * The first entry's label tells whether the saved championship is finished after its last
	 * event (text 84) or can go on (text 82).
	 */
	private void showContinueMenu() {
		setScreen((short) 6, 47, 48);
		int mt = 10;

		Bubble macBt = new Bubble();
		macBt.configureText(73, 0, -1, mt);
		macBt.setBounds(0, screenWidth);
		mwindow.add(macBt);

		mt = mt + macBt.getHeight();

		Vector items = new Vector(1);

		for (int i = 0; i < 2; i++) {
			Bubble btcal = new Bubble();
			int mbs;
			if (i == 0) {
				// loadGame overwrites smode with the saved level, so it is set back to 6 before
				// the saved state is advanced as if its results had been confirmed.
				loadGame(false);
				smode = 6;
				advanceSelection(true);
				selected = adjacentEvent(true);

				if (phase == 3 && selected == -1) {
					mbs = 84;
				} else {
					mbs = 82;
				}
			} else {
				mbs = 83;
			}
			btcal.configureText(mbs, 0, 0, 0);
			items.addElement(btcal);
		}

		list = new Bubble();
		list.configureList(items, 18, -1, 24, screenHeight - mt - 11, true);
		list.moveTo(mt, screenHeight - 11);
		mwindow.add(list);
	}

	private void showPlayerCount() {
		setScreen((short) 7, 47, 48);
		int mct = 10;

		Bubble mcbt = new Bubble();
		mcbt.configureTextArea(86, 0, 5, mct, 80, Text.fontHeight(0) * 2);
		mwindow.add(mcbt);

		mct = mct + mcbt.getHeight();

		int mbtbts = 4;

		Vector items = new Vector(mbtbts);

		// Labels reuse the place texts 5 to 8 from rankLabelId, one entry for each of one to four
		// players.
		for (int i = 0; i < mbtbts; i++) {
			Bubble btcal = new Bubble();
			btcal.configureText(rankLabelId(i), 0, 0, 0);
			items.addElement(btcal);
		}

		list = new Bubble();
		list.configureList(items, -1, -1, 24, screenHeight - mct - 11 + 5, true);
		list.setBounds(87, 157);
		list.moveTo(mct - 2, screenHeight - 11);

		if (playerCount != 0) {
			list.setSelection(playerCount - 1);
		}
		mwindow.add(list);
	}

	private void showNameEntry() {
		int headerimage = Screen.screenHeight();
		setScreen((short) 8, 47, -1);

		Bubble saveBubble = new Bubble();
		saveBubble.configureText(87, 0, 5, 10);
		mwindow.add(saveBubble);

		Bubble themeInfo = new Bubble();
		Bubble wordBt = new Bubble();

		// Player names are entries 13 to 16, shared by all languages; the prompt shown above is
		// the per-language entry 88 plus the slot.
		inputOffset = recordOffset(flagId(currentIndex, true));

		themeInfo.configureText(flagId(currentIndex, false), 0, 25, (headerimage >> 1) - Text.fontHeight(0) * 2);

		// A name whose first byte is 124 starts out empty.
		if (Screen.data[inputOffset] == 124) {
			Screen.data[inputOffset] = 0;
		}

		// Edits up to 10 bytes in place. saveGame, loadGame and storeIfRecord all copy 10 name
		// bytes.
		wordBt.configureInput(0, Screen.data, inputOffset, 10, 0x53, 2, 55, 25, (headerimage >> 1) - 3);

		mwindow.add(themeInfo);
		mwindow.add(wordBt);
	}

	private void showCountryMenu() {
		setScreen((short) 9, 47, 48);

		int mt = 10;

		Bubble mnum = new Bubble();

		if (language == 2) {
			mnum.configureText(94, 0, 0, mt);
			mnum.setBounds(0, screenWidth);
		} else {
			mnum.configureWrappedText(94, 0, 5, mt, 60, Text.fontHeight(0) * 2, true);
		}
		mwindow.add(mnum);

		mt = mt + mnum.getHeight();

		Bubble mks = new Bubble();
		Bubble mss = new Bubble();

		mks.configureText(flagId(currentIndex, false), 0, 5, 60);
		mss.configureText(flagId(currentIndex, true), 0, 5, 80);
		mwindow.add(mks);
		mwindow.add(mss);

		Vector items = new Vector(8);

		// List only the lanes not taken by earlier players
		int btbtsi = 0;
		int fp = 0;
		// Lists only the lanes that players before currentIndex have not taken, and fills
		// manindices in list order. For example, if players 0 and 1 took lanes 2 and 5, player 2
		// sees lanes 0, 1, 3, 4, 6 and 7.
		for (int i = 0; i < 8; i++) {
			boolean created = false;

			for (int lanes = 0; lanes < currentIndex; lanes++) {
				if (nlanes[lanes] == i) {
					created = true;
				}
			}

			if (!created) {
				Bubble btcal = new Bubble();
				btcal.configureImage((short) 6, i, 0, 0);
				items.addElement(btcal);

				// Preselects this player's earlier lane when it is still free.
				if (nlanes[currentIndex] == i) {
					btbtsi = fp;
				}
				manindices[fp++] = i;
			}
		}

		list = new Bubble();
		int nch = 23;
		int bheight = nch - 2;

		// Language 2 gets a fixed height of seven rows of 21 plus 12, that is 159. Other languages
		// fill the screen from y = 8 down.
		int fn = bheight * 7 + 12;
		if (language != 2) {
			mt = 8;
			fn = screenHeight - mt - 11;
		}

		list.configureList(items, -1, -1, bheight, fn, true);
		list.setBounds(87, 157);
		list.moveTo(mt, screenHeight - 11);
		list.setSelection(btbtsi);
		mwindow.add(list);
	}

	private void showEventMenu() {
		int bt = 47;
		// After a result, the soft key changes to 50 to match case 10, where back then leads to
		// the main menu.
		if (wbbSelection) {
			bt = 50;
		}
		setScreen((short) 10, bt, 49);
		int mt = 10;

		Bubble mks = new Bubble();

		if (language == 2) {
			mks.configureWrappedText(95, 0, 5, mt, screenWidth, Text.fontHeight(0) * 2, true);
		} else {
			mks.configureWrappedText(95, 0, 5, mt, 60, Text.fontHeight(0) * 3, true);
		}
		mwindow.add(mks);

		mt = mt + mks.getHeight();

		int fp = 4;

		Vector items = new Vector(fp);
		Bubble btcal = null;
		for (int j = 0; j < fp; j++) {
			btcal = new Bubble();
			btcal.configureImage(iconId(j), 0, 0, 0);
			items.addElement(btcal);
		}

		list = new Bubble();
		if (language == 2) {
			int b = btcal.getHeight() + 5;
			list.configureList(items, -1, -1, b, b * 3 + 14, false);
		} else {
			list.configureList(items, -1, -1, btcal.getHeight() + 5, screenHeight - 11 + 1, false);
			mt = 0;
		}

		list.moveTo(mt, screenHeight - 11);
		list.setBounds(87, 157);
		mwindow.add(list);
	}

	private void showInstructions() {
		// Soft key 50 appears when a championship resumed or started here, matching back to the
		// main menu in case 11.
		setScreen((short) 11, finished && championship ? 50 : 47, 49);

		int cle = 0;
		int mss = 0;
		Bubble mks = new Bubble();
		mks.configureImage(iconId(selected), 0, mss, cle);
		mwindow.add(mks);

		mss = mss + mks.getWidth();
		cle = cle + mks.getHeight();

		Bubble btRoEvt = new Bubble();

		// buttonId skips entry 66, so events 0 to 3 get titles 64, 65, 67 and 68, the same labels
		// as on the records screen.
		btRoEvt.configureText(buttonId(selected), 0, 0, 0);
		btRoEvt.setBounds(mss, screenWidth);
		btRoEvt.moveTo(0, cle);
		mwindow.add(btRoEvt);

		Bubble mButton = new Bubble();

		int m = -1;

		int backminute = screenHeight - cle - 11 + 5;

		// Each event's wrapped help text: 140, 136, 138 or 142.
		switch (selected) {
		case 0:
			m = 140;
			break;
		case 1:
			m = 136;
			break;
		case 2:
			m = 138;
			break;
		case 3:
			m = 142;
			break;
		}
		mButton.configureWrappedText(m, 2, 1, cle + 5, screenWidth - 2, backminute, true);
		mButton.moveTo(cle, screenHeight - 11 + 5);
		mwindow.add(mButton);
	}

	private void showRaceStart() {
		int berScreen = screenHeight - 11;

		// First heat of a round: decide who competes and how many rounds follow
		if (phase == 0 && currentIndex == 0) {
			// With championship set, all eight lanes compete. Otherwise only the human lanes do;
			// for example, 3 players give 0b111. With championship and at most one player, play
			// starts at phase 1, one round before phase 2. mnextindex keeps the starting phase for
			// the round shift in adjustTiming.
			if (championship) {
				enabledMask = 255;
			} else {
				enabledMask = 0;
				for (int n = playerCount; n > 0; n--) {
					enabledMask <<= 1;
					enabledMask |= 1;
				}
			}

			if (championship && playerCount <= 1) {
				phase = 1;
			} else {
				phase = 2;
			}
			mnextindex = phase;
		}

		// The layout is built upward from the bottom: the record row first, then its label, then
		// the current player's row above them.
		setScreen((short) 12, 47, 49);
		int mXVr = 10;
		Bubble title = new Bubble();

		Text.setFont(0);

		title.configureText(buttonId(selected), 0, -1, mXVr);
		title.setBounds(0, screenWidth);
		mwindow.add(title);

		mXVr = mXVr + title.getHeight() * 2;
		int btmt = 0;
		Bubble br = new Bubble();

		if (championship) {
			switch (phase) {
			case 1:
				br.configureText(96, btmt, 0, 0);
				break;
			case 2:
				br.configureText(97, btmt, 0, 0);
				break;
			}
		} else if (playerCount > 1) {
			br.configureText(111, btmt, 0, 0);
		} else {
			br.configureText(72, btmt, 0, 0);
		}

		br.setPosition(-1, mXVr);
		br.setBounds(0, screenWidth);
		mwindow.add(br);
		mXVr = mXVr + br.getHeight();

		// Current record
		Bubble recordRow = new Bubble();
		recordRow.configureTable(0, 0, screenWidth, 23, 23);

		Vector items = new Vector(1);
		Bubble holder = new Bubble();
		// Entries 37 to 40 hold the records of events 0 to 3.
		int mbtbts = recordOffset(37 + selected);
		holder.configureData(Screen.data, mbtbts + 3, 2, 0, 0);
		items.addElement(holder);
		recordRow.addColumn(items, 0, true);

		Vector laneItems = new Vector(1);
		Bubble mks = new Bubble();
		mks.configureImage((short) 6, Screen.data[mbtbts], 0, 0);
		laneItems.addElement(mks);
		recordRow.addColumn(laneItems, -60, true);

		Vector scoreItems = new Vector(1);
		// buildScoreWidget reads slot 0, so the record value is placed there for the call and the
		// player's score is put back after it.
		int btave = cplayerscores[0];

		cplayerscores[0] = Text.readShort(Screen.data, mbtbts + 1) & 0xffff;

		if (selected == 0 || selected == 2) {
			cplayerscores[0] *= 10;
		}

		Bubble score = buildScoreWidget(0);
		cplayerscores[0] = btave;
		scoreItems.addElement(score);
		recordRow.addColumn(scoreItems, 60, true);
		recordRow.setBounds(0, screenWidth);

		berScreen = berScreen - recordRow.getHeight();

		recordRow.setPosition(-1, berScreen);
		mwindow.add(recordRow);

		Bubble recordLabel = new Bubble();
		recordLabel.configureText(79, 0, 0, 0);
		recordLabel.setBounds(0, screenWidth);

		berScreen = berScreen - recordLabel.getHeight();
		recordLabel.setPosition(-1, berScreen);
		mwindow.add(recordLabel);

		// Current player
		Bubble playerRow = new Bubble();
		playerRow.configureTable(-1, -1, screenWidth, 23, 23);

		Vector playerLane = new Vector(1);
		mks = new Bubble();
		// The lane image and name of the player about to compete.
		mks.configureImage((short) 6, nlanes[currentIndex], 0, 0);
		playerLane.addElement(mks);

		Vector playerName = new Vector(1);
		mks = new Bubble();
		mks.configureText(flagId(currentIndex, true), 2, 0, 0);
		playerName.addElement(mks);

		playerRow.addColumn(playerLane, 0, false);
		playerRow.addColumn(playerName, 80, true);
		playerRow.setBounds(0, screenWidth);
		playerRow.moveTo(mXVr, berScreen);

		mwindow.add(playerRow);
	}

	private void showNewRecord(boolean wb) {
		bresetmen = wb;
		// Marks that a record prompt was shown for this result, so back on the results screen
		// returns here.
		needReload = true;
		setScreen((short) 14, 50, 49);

		Bubble panel = new Bubble();
		panel.configureTable(-1, -1, screenWidth, 69, 23);

		Vector items = new Vector(3);
		Bubble text = new Bubble();
		text.configureText(100, 0, 0, 0);
		items.addElement(text);

		text = new Bubble();
		text.configureText(81, 0, 0, 0);
		items.addElement(text);

		Bubble row = new Bubble();
		row.configureTable(-1, -1, screenWidth, 23, 23);

		Vector laneItems = new Vector(1);
		Bubble lane = new Bubble();
		lane.configureImage((short) 6, nlanes[currentIndex], 0, -1);
		laneItems.addElement(lane);

		Vector nameItems = new Vector(1);
		nameItems.addElement(currentLaneBubble(currentIndex));

		Vector scoreItems = new Vector(1);
		scoreItems.addElement(buildScoreWidget(currentIndex));

		row.addColumn(nameItems, 0, true);
		row.addColumn(laneItems, -60, true);
		row.addColumn(scoreItems, 60, true);
		items.addElement(row);

		panel.addColumn(items, 0, true);
		panel.setBounds(0, screenWidth);
		panel.moveTo(0, screenHeight - 11);
		mwindow.add(panel);

		// A fresh result from isDone schedules a save, unless a save already ran for it.
		if (wb && !needsSave) {
			pendingTransition = 1;
		}
	}

	private void showResults(boolean wb) {
		// A fresh result clears finished, so the header and back logic treat the run as ongoing.
		if (wb) {
			finished = false;
		}

		int headerimage = 50;
		// Soft key 47 appears when back leads to the record prompt, under the same condition that
		// case 15 tests.
		if (needReload && (!finished || !championship)) {
			headerimage = 47;
		}

		setScreen((short) 15, headerimage, 49);

		// Taken before buildRanking may clear the bits of eliminated slots, so the back keys can
		// restore them.
		bkandm = enabledMask;
		int mpt = 10;
		Bubble lcy = new Bubble();
		lcy.configureWrappedText(98, 0, 0, mpt, screenWidth, Text.fontHeight(0) * 2, true);
		mwindow.add(lcy);

		Bubble medalBubble = buildRanking(wb, mpt + lcy.getHeight());
		mwindow.add(medalBubble);

		// Check for a new medal count record
		if (wb && phase == 2 && nextHuman(true) == -1) {
			// Once the last human of a phase 2 heat has run, each human's medal counts are checked
			// against the medal-count record. select keeps the last human who beat it, and each
			// success raises the bar for the next.
			for (int i = 0; i < playerCount; i++) {
				if (storeIfRecord(i, true)) {
					select = i;
				}
			}
		}
		// In a championship, each result screen schedules a save unless one was already made for
		// it.
		if (championship && !needsSave) {
			pendingTransition = 1;
		}
	}

	private void showMedalRecord() {
		setScreen((short) 16, 47, 49);

		Bubble panel = new Bubble();
		panel.configureTable(-1, -1, screenWidth, 69, 23);

		Vector items = new Vector(3);
		Bubble title = new Bubble();
		title.configureText(81, 0, 0, 0);
		items.addElement(title);

		Bubble spacer = new Bubble();
		spacer.configureText(44, 2, 0, 0);

		items.addElement(spacer);
		items.addElement(spacer);
		panel.addColumn(items, 0, false);

		Vector laneItems = new Vector(3);
		laneItems.addElement(spacer);
		laneItems.addElement(spacer);
		Bubble lane = new Bubble();
		lane.configureImage((short) 6, nlanes[select], 0, 0);
		laneItems.addElement(lane);
		panel.addColumn(laneItems, 0, false);

		Vector nameItems = new Vector(3);
		nameItems.addElement(spacer);
		nameItems.addElement(spacer);
		Bubble name = new Bubble();
		name.configureText(flagId(select, true), 2, 0, 0);
		nameItems.addElement(name);
		panel.addColumn(nameItems, 80, true);

		for (int i = 0; i < 3; i++) {
			Vector medalItems = new Vector(3);
			Bubble medal = new Bubble();
			medal.configureImage((short) 39, i, 0, 0);
			medalItems.addElement(spacer);
			medalItems.addElement(medal);

			Bubble count = new Bubble();
			// The shift is 16 − 8 × i, so i = 0, 1, 2 reads gold, silver and bronze. Each count is
			// written as digits into this player's entry 19 + slot.
			int bwm = timings[select] >> 16 - (i << 3) & 0xff;
			int theme = recordOffset(nameOffset(select)) + i * 3;

			String pn = Integer.toString(bwm);
			Screen.data[theme + pn.length()] = 0;
			for (int n = pn.length() - 1; n >= 0; n--) {
				Screen.data[theme + n] = (byte) pn.charAt(n);
			}
			count.configureData(Screen.data, theme, 2, 0, 0);
			medalItems.addElement(count);
			panel.addColumn(medalItems, 132 + i * 12, true);
		}
		panel.setBounds(0, screenWidth);
		panel.moveTo(0, screenHeight - 11);
		title.setBounds(0, screenWidth);
		mwindow.add(panel);
	}

	private void showMedalTable() {
		int bt = 47;
		if (finished) {
			bt = 50;
		}
		setScreen((short) 17, bt, 49);
		int zssize = 10;
		Bubble btxy = new Bubble();
		btxy.configureWrappedText(99, 0, 0, zssize, screenWidth, Text.fontHeight(0) * 2, true);

		mwindow.add(btxy);
		zssize = zssize + btxy.getHeight();

		zssize += 2;

		// Slots ranked by packScoreOf of their medal counts, most points first, with ties broken
		// by gold, then silver.
		int[] index = sortedLanes();

		Bubble wer = null;
		for (int mks = 0; mks < 3; mks++) {
			wer = new Bubble();
			wer.configureImage((short) 39, mks, -1, -1);
			// Centres each medal icon over its count column, which starts at x = 132 + 12 × medal
			// and is 12 pixels wide.
			wer.setPosition(132 + 12 * mks + 6 - wer.getWidth() / 2, zssize);
			mwindow.add(wer);
		}
		int top = zssize + wer.getHeight();

		Bubble table = new Bubble();

		int sr = 23;
		sr--;
		table.configureTable(6, top, screenWidth, screenHeight - top - 11, sr);

		Vector items = new Vector(8);
		for (int i = 0; i < 8; i++) {
			Bubble btcal = new Bubble();
			btcal.configureImage((short) 6, nlanes[index[i]], 0, 0);
			items.addElement(btcal);
		}
		table.addColumn(items, 0, false);

		Vector names = new Vector(8);
		for (int i = 0; i < 8; i++) {
			int lane = index[i];
			Bubble btcal = new Bubble();
			// Humans are shown by name; computer slots by the country text 55 plus their lane.
			btcal.configureText(lane < playerCount ? flagId(lane, true) : countryId(nlanes[lane]), 2, 0, 0);
			names.addElement(btcal);
		}
		table.addColumn(names, 80, true);

		// Gold, silver and bronze counts
		for (int mks = 0; mks < 3; mks++) {
			Vector counts = new Vector(8);
			for (int i = 0; i < 8; i++) {
				int lane = index[i];
				Bubble btcal = new Bubble();
				// Counts are written into each slot's entry 19 + slot at 3 bytes per medal, as in
				// showMedalRecord.
				int pos = timings[lane] >> 16 - (mks << 3) & 0xff;
				int theme = recordOffset(nameOffset(lane)) + mks * 3;

				String pn = Integer.toString(pos);
				Screen.data[theme + pn.length()] = 0;
				for (int n = pn.length() - 1; n >= 0; n--) {
					Screen.data[theme + n] = (byte) pn.charAt(n);
				}
				btcal.configureData(Screen.data, theme, 2, 0, 0);
				counts.addElement(btcal);
			}
			table.addColumn(counts, 132 + mks * 12, true);
		}

		table.setSpacing(2);
		mwindow.add(table);
	}

	private void showFinalStandings() {
		int mt = 10;
		int mks = 0;

		setScreen((short) 21, 47, 49);

		int[] btbts = sortedLanes();
		// Place of the best human player
		int best;
		// best becomes the rank of the highest-placed human, 0 for first.
		for (best = 0; best < 8 && btbts[best] >= playerCount; best++) {}

		Vector rows = new Vector(5);
		// Text 100 appears when there is more than one player or when the single player finished
		// in the top three.
		if (best < 3 || playerCount > 1) {
			Bubble text = new Bubble();
			text.configureText(100, 0, 0, 0);
			rows.addElement(text);
			mks++;
		}

		if (playerCount > 1) {
			Bubble text = new Bubble();
			text.configureText(106, 0, 0, 0);
			rows.addElement(text);
			mks++;

			text = new Bubble();
			text.configureText(107, 0, 0, 0);
			rows.addElement(text);
			mks++;
		} else {
			// For a single player, place text 112 + best goes into a different position in the
			// sentence per language. For example, placing second gives text 113, after text 101 in
			// languages 0 and 3.
			Bubble placeText = new Bubble();
			placeText.configureText(112 + best, 0, 0, 0);

			Bubble text = new Bubble();
			text.configureText(101, 0, 0, 0);
			rows.addElement(text);
			mks++;
			if (language == 0 || language == 3) {
				rows.addElement(placeText);
				mks++;
			}

			text = new Bubble();
			text.configureText(102, 0, 0, 0);
			rows.addElement(text);
			mks++;
			if (language == 1) {
				rows.addElement(placeText);
				mks++;
			}

			text = new Bubble();
			text.configureText(103, 0, 0, 0);
			rows.addElement(text);
			mks++;
			if (language == 2) {
				rows.addElement(placeText);
				mks++;
			}

			text = new Bubble();
			text.configureText(104, 0, 0, 0);
			rows.addElement(text);
			mks++;

			if (language == 1) {
				text = new Bubble();
				text.configureText(105, 0, 0, 0);
				rows.addElement(text);
				mks++;
			}

			if (language == 4) {
				rows.addElement(placeText);
				mks++;
			}
		}

		int remaining = playerCount;
		int py = 0;
		while (remaining-- > 0) {
			// Skips computer slots, so that one row is added per human in ranking order.
			while (btbts[py] >= playerCount) {
				py++;
			}
			int lane = btbts[py];

			Bubble row = new Bubble();
			row.configureTable(0, 0, screenWidth, 23, 23);

			Vector placeItems = new Vector(1);
			Vector laneItems = new Vector(1);
			Vector nameItems = new Vector(1);

			Bubble cell = new Bubble();
			cell.configureImage((short) 6, nlanes[lane], 0, 0);
			laneItems.addElement(cell);

			cell = new Bubble();
			cell.configureText(flagId(lane, true), 2, 0, 0);
			nameItems.addElement(cell);

			cell = new Bubble();
			// Place label 5 + py gives the human's overall rank, not the row number.
			cell.configureText(5 + py, 2, 0, 0);
			placeItems.addElement(cell);

			row.addColumn(laneItems, -70, false);
			row.addColumn(nameItems, 0, true);
			row.addColumn(placeItems, 60, true);

			rows.addElement(row);
			mks++;
			py++;
		}

		Bubble panel = new Bubble();
		// The panel shows no more rows than fit between the top margin and the bottom bar, at 23
		// pixels per row.
		int min = Math.min((screenHeight - mt - 11) / 23, mks);
		panel.configureTable(-1, -1, screenWidth, 23 * min, 23);
		panel.addColumn(rows, 0, true);
		panel.setBounds(0, screenWidth);
		panel.moveTo(mt, screenHeight - 11);
		mwindow.add(panel);
	}

	private void showThanks() {
		int fh = Text.fontHeight(0);

		setScreen((short) 22, 47, 50);
		Bubble text = new Bubble();

		int btth = 5;
		text.configureWrappedText(108, 0, 0, 0, screenWidth, fh * 13, true);
		text.moveTo(btth, screenHeight - 11);
		text.setBounds(0, screenWidth);
		mwindow.add(text);

		btth = text.getY() + fh * 3;

		Bubble lbtn = new Bubble();
		Bubble rbtn = new Bubble();

		Bubble lcp = new Bubble();
		Bubble rcp = new Bubble();

		lbtn.configureImage((short) 59, 0, -1, -1);
		rbtn.configureImage((short) 60, 0, -1, -1);

		lcp.configureImage((short) 61, 0, -1, -1);
		rcp.configureImage((short) 62, 0, -1, -1);

		// Splits the free width of each image pair into three equal gaps. For example, two
		// 33-pixel images on a 176-pixel screen give gaps of 36, placing them at x = 36 and x =
		// 105.
		int btplY = (screenWidth - lbtn.getWidth() - rbtn.getWidth()) / 3;
		int btplI = (screenWidth - lcp.getWidth() - rcp.getWidth()) / 3;

		int btber = (fh * 8 - lbtn.getHeight() - lcp.getHeight()) / 3;
		int wama = (fh * 8 - rbtn.getHeight() - rcp.getHeight()) / 3;

		lbtn.setPosition(btplY, btth + btber);
		rbtn.setPosition(btplY * 2 + lbtn.getWidth(), btth + wama);

		lcp.setPosition(btplI, btth + 2 * btber + lbtn.getHeight());
		rcp.setPosition(btplI * 2 + lcp.getWidth(), btth + 2 * btber + lbtn.getHeight());

		mwindow.add(lbtn);
		mwindow.add(rbtn);
		mwindow.add(lcp);
		mwindow.add(rcp);
	}

	private void showHelpMenu() {
		setScreen((short) 18, 47, 48);
		int mt = 10;
		Bubble sumc = new Bubble();
		sumc.configureText(76, 0, -1, mt);
		sumc.setBounds(0, screenWidth);
		mwindow.add(sumc);
		mt = mt + sumc.getHeight();

		Vector items = new Vector(2);

		for (int i = 0; i < 2; i++) {
			Bubble velo = new Bubble();
			velo.configureText(i == 0 ? 77 : 78, 0, 0, 0);
			items.addElement(velo);
		}

		list = new Bubble();
		list.configureList(items, 18, -1, 24, screenHeight - mt - 11, true);
		list.moveTo(mt, screenHeight - 11);
		mwindow.add(list);
	}

	private void showHowToPlay() {
		setScreen((short) 19, 47, -1);

		int di = 10;

		Bubble slotBub = new Bubble();
		slotBub.configureText(77, 0, -1, di);
		slotBub.setBounds(0, screenWidth);
		mwindow.add(slotBub);

		di = di + slotBub.getHeight();

		// Text 135 is drawn with entries 136 to 142 joined on after it.
		joinHowToPlay(true);

		Bubble text = new Bubble();
		text.configureWrappedText(135, 2, 1, di + 5, screenWidth - 2, screenHeight - di - 11 - 1, true);
		mwindow.add(text);
	}

	private void showControls() {
		setScreen((short) 20, 47, -1);

		int ms = 10;

		Bubble mlbTt = new Bubble();
		mlbTt.configureText(78, 0, -1, ms);
		mlbTt.setBounds(0, screenWidth);
		mwindow.add(mlbTt);

		ms = ms + mlbTt.getHeight();

		Bubble text = new Bubble();
		text.configureWrappedText(143, 2, 1, ms + 5, screenWidth - 2, screenHeight - ms - 11 - 4, true);
		mwindow.add(text);
	}

	/**
	 * Every screen change runs through here, so input is reset and smode always matches the window
	 * being shown.
	 */
	private void setScreen(short mssc, int topic, int ubta) {
		Screen.resetInput();

		smode = mssc;

		mwindow = new Bubble();

		mwindow.clear();
		// Levels 0 and 1 get a white background; all others get background image 1.
		if (mssc == 0) {
			Bubble background = new Bubble();
			background.configureColor(255, 255, 255);
			mwindow.add(background);
		} else if (mssc == 1) {
			Bubble background = new Bubble();
			background.configureColor(255, 255, 255);
			mwindow.add(background);
		} else {
			Bubble background = new Bubble();
			background.configureImage((short) 1, 0, 0, 0);
			mwindow.add(background);
		}

		// topic is passed to the soft key built with true and ubta to the one built with false.
		// Screens pass -1 when they want no key there.
		Bubble maBub = new Bubble();
		maBub.configureSoftKey(true, topic);
		mwindow.add(maBub);

		Bubble mkSmaBub = new Bubble();
		mkSmaBub.configureSoftKey(false, ubta);
		mwindow.add(mkSmaBub);
	}

	/**
	 * Ranks all slots by score and builds the results table. In the same pass it eliminates slots
	 * and awards medals.
	 */
	private Bubble buildRanking(boolean bs, int mt) {
		int[] rts = new int[8];
		int[] sc = new int[8];
		for (int i = 7; i >= 0; i--) {
			sc[i] = cplayerscores[i];
			rts[i] = i;
		}
		// showResults sets smode to 15 before calling this, so sortByKey ranks events 0 and 2
		// lowest time first.
		sortByKey(rts, sc);

		Bubble btres = new Bubble();
		int fkta = 23;
		fkta--;
		// The table is seven rows of 22 pixels high.
		btres.configureTable(screenWidth / 2, -1, screenWidth, 7 * fkta, fkta);
		btres.moveTo(mt, screenHeight - 11);

		Vector items = new Vector(8);
		Vector laneList = new Vector(8);
		Vector txtList = new Vector(8);
		Vector scoreList = new Vector(8);

		int place = 0;
		int medals = 0;
		int lastMedal = 0;
		for (int i = 0; i < 8; i++) {
			int ptype = rts[i];
			// Tied scores share a place, and each new distinct score raises the place by one. For
			// example, scores 10, 9, 9 and 8 get places 0, 1, 1 and 2.
			if (i != 0 && cplayerscores[rts[i]] != cplayerscores[rts[i - 1]]) {
				place++;
			}
			// Slots without a result get no row.
			if (cplayerscores[ptype] != Integer.MIN_VALUE) {
				// Lanes placed fifth or lower drop out of the next round
				if (place >= 4 && nextHuman(true) == -1) {
					enabledMask &= ~(1 << ptype);
				}
				Bubble wer = new Bubble();
				// Medals go out only in phase 2 with championship set, after the last human of the
				// heat. A tie at the last medal place still gets that medal, so scores 10, 9, 9, 9
				// give four medals. bs guards addMedal so that redrawing the table does not
				// count medals twice.
				if (place >= 0 && place < 3 && nextHuman(true) == -1 && phase == 2 && championship
						&& (medals < 3 || place == lastMedal)) {
					if (bs) {
						addMedal(ptype, place);
					}
					lastMedal = place;
					medals++;
					wer.configureImage((short) 39, place, 0, 0);
				} else {
					wer.configureText(rankLabelId(place), 2, 0, 0);
				}
				items.addElement(wer);

				Bubble lane = new Bubble();
				lane.configureImage((short) 6, nlanes[ptype], 0, 0);
				laneList.addElement(lane);

				txtList.addElement(currentLaneBubble(ptype));
				scoreList.addElement(buildScoreWidget(ptype));
			}
		}
		btres.addColumn(txtList, 0, true);
		btres.addColumn(laneList, -60, true);
		btres.addColumn(items, -80, true);
		btres.addColumn(scoreList, 62, true);
		btres.setSpacing(8);

		return btres;
	}

	private Bubble currentLaneBubble(int mt) {
		Bubble nCurrentMzd = new Bubble();

		// Humans are shown by name; computer slots by the country of their lane.
		nCurrentMzd.configureText((mt < playerCount ? flagId(mt, true) : countryId(nlanes[mt])), 2, 0, 0);
		return nCurrentMzd;
	}

	/**
	 * Writes the slot's score as text into a per-slot entry and returns a text bubble that shows
	 * it. Events 1 and 3 use entry 19 + slot; events 0 and 2 use entry 28 + slot.
	 */
	private Bubble buildScoreWidget(int ptype) {
		Bubble bts = new Bubble();
		int fp = cplayerscores[ptype];

		if (selected != 0 && selected != 2) {
			String pn = Integer.toString(fp);
			int sp = recordOffset(nameOffset(ptype));

			// For event 3 the number is followed by a space (32) and an 'm' (109), and the
			// terminator moves two bytes on. For example, 57 becomes "57 m".
			if (selected == 3) {
				Screen.data[sp + pn.length() + 2] = 0;
			} else {
				Screen.data[sp + pn.length()] = 0;
			}
			for (int n = pn.length() - 1; n >= 0; n--) {
				Screen.data[sp + n] = (byte) pn.charAt(n);
			}
			if (selected == 3) {
				Screen.data[sp + pn.length()] = 32;
				Screen.data[sp + pn.length() + 1] = 109;
			}
			bts.configureText(nameOffset(ptype), 2, 0, 0);
		} else {
			// writeTime fills only the digit positions of entry 28 + slot; the text already there
			// supplies the separators.
			int pos = lanePosition(ptype);
			writeTime(Screen.data, recordOffset(pos), fp);
			bts.configureText(pos, 2, 0, 0);
		}
		return bts;
	}

	/**
	 * Uses the medal counts rather than event scores, and the screens that call it are not level
	 * 15, so sortByKey ranks higher keys first.
	 */
	private int[] sortedLanes() {
		int[] lanes = new int[8];
		int[] sc = new int[8];
		for (int i = 7; i >= 0; i--) {
			sc[i] = packScoreOf(timings[i]);
			lanes[i] = i;
		}
		sortByKey(lanes, sc);
		return lanes;
	}

	/**
	 * Replaces the byte just before each of entries 136 to 142 with a line feed, so that text 135
	 * runs on through them when drawn.
	 */
	private void joinHowToPlay(boolean join) {
		byte[] p = Screen.data;

		if (join) {
			p[recordOffset(136) - 1] = 10;
			p[recordOffset(137) - 1] = 10;
			p[recordOffset(138) - 1] = 10;
			p[recordOffset(139) - 1] = 10;
			p[recordOffset(140) - 1] = 10;
			p[recordOffset(141) - 1] = 10;
			p[recordOffset(142) - 1] = 10;
		} else {
			// Writes zeros only before 137, 139 and 141, so that entries 136, 138 and 140, which
			// showInstructions draws, end again there.
			p[recordOffset(137) - 1] = 0;
			p[recordOffset(139) - 1] = 0;
			p[recordOffset(141) - 1] = 0;
		}
	}

	/**
	 * Writes only the digit bytes at offsets 0, 2, 3 and 5; offsets 1 and 4 keep whatever
	 * separators the entry holds.
	 */
	public static void writeTime(byte[] p, int offset, int time) {
		// The time is in milliseconds. For example, 83450 gives minute 1, seconds 23 and tenth 4.
		int min = time / 60000 % 10;
		int sec = time % 60000 / 1000;
		int tenth = time % 1000 / 100;

		p[offset + 0] = (byte) ('0' + min);
		p[offset + 2] = (byte) ('0' + sec / 10);
		p[offset + 3] = (byte) ('0' + sec % 10);
		p[offset + 5] = (byte) ('0' + tenth);
	}

	// Stores the lane's result as new record if it beats the current one
	private boolean storeIfRecord(int mt, boolean congratRecord) {
		// sc and length hold the shorts to store. length is used only for the medal-count record,
		// which keeps two shorts.
		short sc = -1;
		short length = -1;
		int loffset2 = -1;
		boolean ready;
		int loffset;

		// Medal-count mode compares packScoreOf keys. The new counts are stored as two shorts,
		// with the name at +5.
		if (congratRecord) {
			loffset2 = recordOffset(36);
			int btb = packScoreOf(Text.readShort(Screen.data, loffset2 + 1) << 16 | Text.readShort(Screen.data, loffset2 + 1 + 2) & 0xffff);
			int time = timings[mt];
			ready = packScoreOf(time) > btb;
			if (ready) {
				sc = (short) (time >>> 16);
				length = (short) (time & 0xffff);
			}
			loffset = 5;
		} else {
			// Event records are read from entries 37 to 40, with the name at +3.
			switch (selected) {
			case 0:
				loffset2 = recordOffset(37);
				break;
			case 1:
				loffset2 = recordOffset(38);
				break;
			case 2:
				loffset2 = recordOffset(39);
				break;
			case 3:
				loffset2 = recordOffset(40);
				break;
			}
			int sp = Text.readShort(Screen.data, loffset2 + 1) & 0xffff;
			// Points events need a higher score to set a record. Integer.MIN_VALUE never exceeds
			// the stored value, so a slot without a result cannot set one.
			if (selected != 2 && selected != 0) {
				ready = cplayerscores[mt] > sp;
				sc = (short) cplayerscores[mt];
			} else {
				// Timed events need a lower time than the stored value times 10, and the time is
				// stored divided by 10. For example, record 1800 and time 17350 give 17350 <
				// 18000, and 1735 is stored.
				ready = cplayerscores[mt] < sp * 10 && cplayerscores[mt] != Integer.MIN_VALUE;
				sc = (short) (cplayerscores[mt] / 10);
			}
			loffset = 3;
		}
		if (ready) {
			Screen.data[loffset2] = (byte) nlanes[mt];
			Text.writeShort(Screen.data, loffset2 + 1, sc);
			if (length != -1) {
				Text.writeShort(Screen.data, loffset2 + 1 + 2, length);
			}
			// Humans copy their own name. Computer slots copy the text of entry 41.
			int sp = recordOffset(41);
			if (mt < playerCount) {
				sp = recordOffset(flagId(mt, true));
			}
			for (int n = 0; n < 10; n++) {
				Screen.data[loffset2 + n + loffset] = Screen.data[sp + n];
			}
			return true;
		}
		return false;
	}

	/**
	 * Key for ranking medal counts: the points 3 × gold + 2 × silver + bronze go in the top byte,
	 * and the packed counts stay below to break ties by gold first. For example, two silvers give
	 * 0x04000200 and one gold with one bronze gives 0x04010001, so the gold wins.
	 */
	private int packScoreOf(int time) {
		return (time >> 16 & 0xff) * 3 + (time >> 7 & 0xfe) + (time & 0xff) << 24 | time;
	}

	/**
	 * Reorders the slot indices in r so that r[0] has the best key in elem. Each pass leaves the
	 * worst remaining key at position i. On the results screen, events 0 and 2 rank lower times
	 * first and put Integer.MIN_VALUE last.
	 */
	private void sortByKey(int[] r, int[] elem) {
		int m;
		for (int i = r.length - 1; i > 0; i--) {
			for (int c = i - 1; c >= 0; c--) {
				boolean co;
				// Timed events rank the lower value first
				if (smode == 15 && (selected == 2 || selected == 0)) {
					co = elem[r[i]] < elem[r[c]] && elem[r[i]] != Integer.MIN_VALUE || elem[r[c]] == Integer.MIN_VALUE;
				} else {
					co = elem[r[i]] > elem[r[c]];
				}
				// Swapping the better index toward the front leaves the worse one at position i.
				if (co) {
					m = r[i];
					r[i] = r[c];
					r[c] = m;
				}
			}
		}
	}

	/**
	 * Gives the computer slots the lanes the humans left free, scanning from lane 7 down. For
	 * example, humans on lanes 3 and 6 leave the computers lanes 7, 5, 4, 2, 1 and 0.
	 */
	private void assignLanesRandom() {
		int lanindex = 7;
		for (int i = playerCount; i < 8; i++) {
			for (; lanindex >= 0; lanindex--) {
				boolean diff = false;
				for (int d = i - 1; d >= 0; d--) {
					if (nlanes[d] == lanindex) {
						diff = true;
						break;
					}
				}
				if (!diff) {
					nlanes[i] = lanindex--;
					break;
				}
			}
		}
		// Each computer slot swaps its lane with a random computer slot. The absolute remainder
		// lies in 0 to m − 1, so human lanes are never touched.
		int m = 8 - playerCount;
		for (int i = playerCount; i < 8; i++) {
			int n = playerCount + Math.abs(rnd.nextInt() % m);

			int lane = nlanes[i];
			nlanes[i] = nlanes[n];
			nlanes[n] = lane;
		}
	}

	/**
	 * Raises one count in the packed medal field: rank 0 at bits 16 to 23, 1 at 8 to 15, 2 at 0 to
	 * 7. For example, 0x010000 with rank 1 becomes 0x010100.
	 */
	private void addMedal(int mt, int rm) {
		int time = timings[mt];
		int sh = 16 - (rm << 3);

		timings[mt] = (((time >> sh) & 0xff) + 1) << sh | (time & ~(0xff << sh));
	}

	private void clearTimings() {
		for (int i = 0; i < 8; i++) {
			timings[i] = 0;
		}
	}

	/**
	 * Entries above 45 exist once per language, 98 apart, so language must be set before looking
	 * them up. Example: entry 94 with language 2 resolves entry 290. The records (36 to 40) and the
	 * player names (from 13) are shared by all languages.
	 */
	public static int recordOffset(int number) {
		if (number > 45) {
			number += language * 98;
		}
		return Text.findOffset(Screen.data, 0, number);
	}

	/**
	 * Place labels are text entries 5 onward; the player count menu reuses them.
	 */
	private int rankLabelId(int place) {
		return 5 + place;
	}

	/**
	 * true gives a player name, entries 13 to 20, shared by all languages. false gives the
	 * per-language entry 88 + slot.
	 */
	private int flagId(int m, boolean b) {
		if (b) {
			return 13 + m;
		}
		return 88 + m;
	}

	/**
	 * Entry 28 + slot holds the formatted time for events 0 and 2.
	 */
	private int lanePosition(int m) {
		return 28 + m;
	}

	/**
	 * Entry 19 + slot is working text for points and medal counts.
	 */
	private int nameOffset(int m) {
		return 19 + m;
	}

	private int countryId(int e) {
		return 55 + e;
	}

	/**
	 * Maps events 0 to 3 to entries 64, 65, 67 and 68.
	 */
	private int buttonId(int m) {
		if (m > 1) {
			m++;
		}
		return 64 + m;
	}

	/**
	 * Image names 42 to 45 are the icons of events 0 to 3.
	 */
	private short iconId(int m) {
		return (short) (42 + m);
	}

	/**
	 * Per-event values for adjustTiming: the shift per round, the mean, and the spread of the
	 * computer results.
	 */
	private void applyPhaseOffsets() {
		switch (selected) {
		case 0:
			adjustTiming(-2000, 23000, 3000);
			break;
		case 1:
			adjustTiming(7, 11, 6);
			break;
		case 2:
			adjustTiming(-6000, 63000, 7000);
			break;
		case 3:
			adjustTiming(20, 20, 20);
			break;
		}
	}

	// Generates scores for the computer-controlled lanes
	private void adjustTiming(int tbase, int mean, int disp) {
		// True when no enabled bit lies below currentIndex, that is, on the first enabled human's
		// turn. Every other score is then cleared so the heat starts fresh.
		if (enabledMask >>> currentIndex << currentIndex == enabledMask) {
			for (int x = 0; x < 8; x++) {
				if (x != currentIndex) {
					cplayerscores[x] = Integer.MIN_VALUE;
				}
			}
		}

		// Keeps the remainder below from dividing by zero.
		if (disp == 0) {
			disp = 1;
		}

		// bup counts all enabled slots, and nunlanes takes the count among the first playerCount
		// slots, the humans.
		int lanenum = enabledMask;
		int nunlanes = 0;
		int bup = 0;
		for (int i = 0; i < 8; i++) {
			bup += lanenum & 1;
			lanenum >>>= 1;

			if (i + 1 == playerCount) {
				nunlanes = bup;
			}
		}
		// Spreads the computer results over the humans' turns. For example, with two humans and
		// eight enabled slots, the first turn gives 1 × 8 / 2 − 1 = 3. The second gives 2 × 8 / 2
		// − 2 = 6, which fills the three slots still empty. With no human left, every enabled slot
		// is filled.
		if (currentIndex != -1) {
			nunlanes = (currentIndex + 1) * bup / nunlanes;
			nunlanes -= (currentIndex + 1);
		} else {
			nunlanes = bup;
		}

		// Only enabled computer slots that have no result yet receive a score, so slots filled on
		// an earlier turn keep theirs.
		for (int i = 0; i < 8 && nunlanes > 0; i++) {
			if (((enabledMask >> i) & 1) == 0) {
				cplayerscores[i] = Integer.MIN_VALUE;
			} else if (cplayerscores[i] == Integer.MIN_VALUE && i >= playerCount) {
				int ys = mean;
				int bc = disp;
				// A computer on lane 0 uses half the spread, with that half added to points or
				// taken off times.
				if (nlanes[i] == 0) {
					bc >>= 1;
					if (selected != 0 && selected != 2) {
						ys += bc;
					} else {
						ys -= bc;
					}
				}
				// The remainder of nextInt keeps the sign of nextInt, so the result lies within
				// ±(bc − 1) of ys. For example, event 0 in the starting phase gives 20001 to 25999
				// ms. Negative results become 0.
				int dev = tbase * (phase - mnextindex) + ys + rnd.nextInt() % bc;
				if (dev < 0) {
					dev = 0;
				}

				cplayerscores[i] = dev;
				nunlanes--;
			}
		}
	}

	/**
	 * Only enabled slots are cleared; eliminated slots keep their old values.
	 */
	private void resetScores() {
		for (int i = 0; i < 8; i++) {
			if (((enabledMask >> i) & 1) != 0) {
				cplayerscores[i] = Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Steps forward (true) or back (false) to the next enabled human. Past the end, it wraps to
	 * the first or last enabled human and steps phase. Phase −1 or above 3 becomes 3.
	 */
	private void advanceSelection(boolean srl) {
		boolean advancePhase = currentIndex != -1;
		currentIndex = nextHuman(srl);
		if (currentIndex == -1) {
			if (advancePhase) {
				currentIndex = firstHuman(srl);
			}
			// For example, with two enabled humans and currentIndex 1, stepping forward gives
			// currentIndex 0 and moves phase from 2 to 3.
			phase += srl ? 1 : -1;
			if (phase == -1 || phase > 3) {
				phase = 3;
			}
		}
	}

	/**
	 * Looks only at human slots below playerCount, and returns -1 when none is enabled in that
	 * direction.
	 */
	private int nextHuman(boolean srl) {
		if (currentIndex == -1) {
			return -1;
		}
		if (srl) {
			for (int si = currentIndex + 1; si < playerCount; si++) {
				if ((enabledMask >>> si & 1) != 0) {
					return si;
				}
			}
			return -1;
		}
		for (int si = currentIndex - 1; si >= 0; si--) {
			if ((enabledMask >>> si & 1) != 0) {
				return si;
			}
		}
		return -1;
	}

	/**
	 * Lowest enabled human when srl is true, highest when it is false, or -1 if no human is
	 * enabled.
	 */
	private int firstHuman(boolean srl) {
		int m = -1;
		int smcompetitors;
		if (srl) {
			for (smcompetitors = 0; smcompetitors < playerCount; smcompetitors++) {
				if ((enabledMask >>> smcompetitors & 1) != 0) {
					m = smcompetitors;
					break;
				}
			}
			if (smcompetitors == playerCount) {
				return -1;
			}
			return m;
		}
		for (smcompetitors = playerCount - 1; smcompetitors >= 0; smcompetitors--) {
			if ((enabledMask >>> smcompetitors & 1) != 0) {
				m = smcompetitors;
				break;
			}
		}
		if (smcompetitors < 0) {
			return -1;
		}
		return m;
	}

	/**
	 * Gives the next or previous event within 0 to 3, only with championship set, and -1 past the
	 * ends.
	 */
	private int adjacentEvent(boolean ls) {
		if (selected != -1 && championship) {
			int s = ls ? selected + 1 : selected - 1;
			if (s >= 0 && s < 4) {
				return s;
			}
			return -1;
		}
		return -1;
	}

	public static void noop() {
	}

	/**
	 * Drops the menu window and list and releases all bubbles before an event screen takes over.
	 */
	private void clearState() {
		mwindow = null;
		list = null;
		Bubble.releaseAll();
		noop();
	}

	/**
	 * Maps an image name to its resource and passes two size numbers to AnimatedSprite. Names not
	 * listed return null.
	 */
	public static AnimatedSprite spriteFor(short name) {
		switch (name) {
		case 1:
			return new AnimatedSprite(loadImage(name, "/M1.png"), 176, 208);
		case 2:
			return new AnimatedSprite(loadImage(name, "/M10.png"), 24, 31);
		case 3:
			return new AnimatedSprite(loadImage(name, "/M35.png"), 171, 50);
		case 4:
			return new AnimatedSprite(loadImage(name, "/M0.png"), 176, 208);
		case 6:
			return new AnimatedSprite(loadImage(name, "/M16.png"), 32, 20);
		case 9:
			return new AnimatedSprite(loadImage(name, "/O2.png"), 28, 44);
		case 10:
			return new AnimatedSprite(loadImage(name, "/O6.png"), 11, 120);
		case 11:
			return new AnimatedSprite(loadImage(name, "/O1.png"), 32, 52);
		case 12:
			return new AnimatedSprite(loadImage(name, "/O10.png"), 48, 32);
		case 13:
			return new AnimatedSprite(loadImage(name, "/O17.png"), 43, 35);
		case 14:
			return new AnimatedSprite(loadImage(name, "/O13.png"), 79, 45);
		case 15:
			return new AnimatedSprite(loadImage(name, "/O12.png"), 13, 62);
		case 16:
			return new AnimatedSprite(loadImage(name, "/S1.png"), 69, 80);
		case 17:
			return new AnimatedSprite(loadImage(name, "/O14.png"), 17, 20);
		case 18:
			return new AnimatedSprite(loadImage(name, "/O33.png"), 44, 11);
		case 19:
			return new AnimatedSprite(loadImage(name, "/O29.png"), 45, 34);
		case 20:
			return new AnimatedSprite(loadImage(name, "/O3.png"), 43, 75);
		case 21:
			return new AnimatedSprite(loadImage(name, "/S3.png"), 133, 56);
		case 22:
			return new AnimatedSprite(loadImage(name, "/P7.png"), 35, 32);
		case 23:
			return new AnimatedSprite(loadImage(name, "/O30.png"), 176, 70);
		case 24:
			return new AnimatedSprite(loadImage(name, "/S2.png"), 54, 91);
		case 25:
			return new AnimatedSprite(loadImage(name, "/O19.png"), 17, 19);
		case 26:
			return new AnimatedSprite(loadImage(name, "/O20.png"), 12, 6);
		case 27:
			return new AnimatedSprite(loadImage(name, "/O7.png"), 54, 14);
		case 28:
			return new AnimatedSprite(loadImage(name, "/O8.png"), 84, 21);
		case 29:
			return new AnimatedSprite(loadImage(name, "/O9.png"), 42, 10);
		case 30:
			return new AnimatedSprite(loadImage(name, "/S4.png"), 69, 92);
		case 31:
			return new AnimatedSprite(loadImage(name, "/S5.png"), 74, 26);
		case 32:
			return new AnimatedSprite(loadImage(name, "/O32.png"), 12, 26);
		case 33:
			return new AnimatedSprite(loadImage(name, "/O37.png"), 75, 3);
		case 34:
			return new AnimatedSprite(loadImage(name, "/P8.png"), 37, 36);
		case 36:
			return new AnimatedSprite(loadImage(name, "/O36.png"), 35, 16);
		case 37:
			return new AnimatedSprite(loadImage(name, "/S6.png"), 44, 15);
		case 38:
			return new AnimatedSprite(loadImage(name, "/M29.png"), 7, 7);
		case 39:
			return new AnimatedSprite(loadImage(name, "/M30.png"), 8, 16);
		case 40:
			return new AnimatedSprite(loadImage(name, "/O31.png"), 11, 13);
		case 41:
			return new AnimatedSprite(loadImage(name, "/P9.png"), 47, 12);
		case 42:
			return new AnimatedSprite(loadImage(name, "/M25.png"), 33, 34);
		case 43:
			return new AnimatedSprite(loadImage(name, "/M26.png"), 33, 34);
		case 44:
			return new AnimatedSprite(loadImage(name, "/M27.png"), 33, 34);
		case 45:
			return new AnimatedSprite(loadImage(name, "/M28.png"), 33, 34);
		case 46:
			return new AnimatedSprite(loadImage(name, "/O40.png"), 12, 35);
		case 47:
			return new AnimatedSprite(loadImage(name, "/O41.png"), 19, 20);
		case 48:
			return new AnimatedSprite(loadImage(name, "/O42.png"), 15, 12);
		case 49:
			return new AnimatedSprite(loadImage(name, "/O34.png"), 15, 14);
		case 50:
			return new AnimatedSprite(loadImage(name, "/S7.png"), 20, 36);
		case 51:
			return new AnimatedSprite(loadImage(name, "/P10.png"), 15, 5);
		case 52:
			return new AnimatedSprite(loadImage(name, "/O43.png"), 16, 16);
		case 53:
			return new AnimatedSprite(loadImage(name, "/O38.png"), 35, 15);
		case 54:
			return new AnimatedSprite(loadImage(name, "/O39.png"), 24, 18);
		case 55:
			return new AnimatedSprite(loadImage(name, "/O21.png"), 20, 20);
		case 56:
			return new AnimatedSprite(loadImage(name, "/O4.png"), 58, 10);
		case 57:
			return new AnimatedSprite(loadImage(name, "/O5.png"), 60, 10);
		case 58:
			return new AnimatedSprite(loadImage(name, "/P11.png"), 16, 20);
		case 59:
			return new AnimatedSprite(loadImage(name, "/M8.png"), 33, 34);
		case 60:
			return new AnimatedSprite(loadImage(name, "/M11.png"), 33, 34);
		case 61:
			return new AnimatedSprite(loadImage(name, "/M12.png"), 33, 34);
		case 62:
			return new AnimatedSprite(loadImage(name, "/M9.png"), 33, 34);
		case 66:
			return new AnimatedSprite(loadImage(name, "/O44.png"), 60, 20);
		}
		return null;
	}

	/**
	 * When loading fails with an IOException, the slot stays null and null is returned, so the
	 * next call tries again.
	 */
	public static Image loadImage(short name, String resource) {
		if (images[name] == null) {
			try {
				images[name] = Image.createImage(resource);
			} catch (IOException e) {
			}
		}
		return images[name];
	}

	// Serializes the records and, unless notRecords is set, the running championship
	private void saveGame(boolean big, boolean notRecords) {
		// Layout: language as 4 bytes, then 15 bytes of entry 36, then 13 bytes of each of entries
		// 37 to 40. The championship part follows; loadGame reads it back in this order.
		rmspos = 0;

		write(language);
		for (int n = 0; n < 15; n++) {
			rms[rmspos++] = Screen.data[recordOffset(36) + n];
		}

		// Takes byte i of each of entries 37 to 40 in turn, so the four records are interleaved.
		for (int i = 0; i < 13; i++) {
			rms[rmspos++] = Screen.data[recordOffset(37) + i];
			rms[rmspos++] = Screen.data[recordOffset(38) + i];
			rms[rmspos++] = Screen.data[recordOffset(39) + i];
			rms[rmspos++] = Screen.data[recordOffset(40) + i];
		}

		// When notRecords is set, the rest of rms keeps bytes from earlier saves, so loadGame
		// still finds the last championship there.
		if (!notRecords) {
			rms[rmspos++] = (byte) (needReload ? 1 : 0);
			rms[rmspos++] = (byte) (soundOn ? 1 : 0);

			write(smode);
			for (int i = 0; i < 8; i++) {
				write(nlanes[i]);
				write(cplayerscores[i]);
				write(timings[i]);
			}
			write(enabledMask);
			write(bkandm);
			write(playerCount);
			// Player i's name is read at entry 13's offset plus 11 × i, so the name entries must
			// lie 11 bytes apart.
			for (int i = 0; i < playerCount; i++) {
				for (int n = 0; n < 10; n++) {
					rms[rmspos++] = Screen.data[recordOffset(flagId(0, true)) + 11 * i + n];
				}
			}

			write(currentIndex);
			write(selected);
			write(phase);
			rms[rmspos++] = (byte) (wbbSelection ? 1 : 0);
		}

		if (big) {
			try {
				// The store is deleted and written again with a single record, so loadGame can
				// always read record 1.
				RecordStore.deleteRecordStore("TrackAndField");
			} catch (RecordStoreNotFoundException e) {
			} catch (Exception e) {
			}

			RecordStore rs = null;

			try {
				rs = RecordStore.openRecordStore("TrackAndField", true);
				// All 238 bytes are stored, however many were written this time.
				rs.addRecord(rms, 0, 238);
			} catch (RecordStoreFullException e) {
			} catch (RecordStoreException e) {
			} catch (Exception e) {
			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (RecordStoreException e) {
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Stores the int in little-endian order, four bytes.
	 */
	private void write(int value) {
		rms[rmspos++] = (byte) (value & 0xff);
		rms[rmspos++] = (byte) ((value >> 8) & 0xff);
		rms[rmspos++] = (byte) ((value >> 16) & 0xff);
		rms[rmspos++] = (byte) ((value >> 24) & 0xff);
	}

	/**
	 * With big set, record 1 of the store is read into rms first. A missing store returns false
	 * and changes nothing. Other failures delete the store and still parse whatever rms holds.
	 */
	private boolean loadGame(boolean big) {
		if (big) {
			RecordStore rs = null;
			try {
				try {
					rs = RecordStore.openRecordStore("TrackAndField", false);
					rs.getRecord(1, rms, 0);
				} finally {
					if (rs != null) {
						rs.closeRecordStore();
					}
				}
			} catch (RecordStoreNotFoundException e) {
				return false;
			} catch (RecordStoreFullException e) {
			} catch (Exception e) {
				try {
					RecordStore.deleteRecordStore("TrackAndField");
				} catch (RecordStoreException e1) {
				}
			}
		}

		// Parses in the same order saveGame writes. smode receives the saved menu level, which
		// callers either use or set back.
		rmspos = 0;
		language = (short) read();

		for (int n = 0; n < 15; n++) {
			Screen.data[recordOffset(36) + n] = rms[rmspos++];
		}

		for (int i = 0; i < 13; i++) {
			Screen.data[recordOffset(37) + i] = rms[rmspos++];
			Screen.data[recordOffset(38) + i] = rms[rmspos++];
			Screen.data[recordOffset(39) + i] = rms[rmspos++];
			Screen.data[recordOffset(40) + i] = rms[rmspos++];
		}

		needReload = rms[rmspos++] == 1;
		soundOn = rms[rmspos++] == 1;
		smode = (short) read();

		for (int i = 0; i < 8; i++) {
			nlanes[i] = read();
			cplayerscores[i] = read();
			timings[i] = read();
		}

		enabledMask = read();
		bkandm = read();
		playerCount = read();
		for (int i = 0; i < playerCount; i++) {
			for (int n = 0; n < 10; n++) {
				Screen.data[recordOffset(flagId(0, true)) + 11 * i + n] = rms[rmspos++];
			}
		}

		currentIndex = read();
		selected = read();
		phase = read();
		wbbSelection = rms[rmspos++] == 1;
		return true;
	}

	/**
	 * Rebuilds a little-endian int from four bytes, the reverse of write.
	 */
	private int read() {
		int s;
		s = (rms[rmspos + 3] & 0xff) << 8 | (rms[rmspos + 2] & 0xff);
		s = (s << 8) | (rms[rmspos + 1] & 0xff);
		s = (s << 8) | (rms[rmspos] & 0xff);
		rmspos += 4;
		return s;
	}

	/**
	 * Builds a panel with title text 121 in a bar at one fifth of the height, and a box in the
	 * middle two fifths holding the given text. It relies on initGame having stored the screen
	 * size.
	 */
	public static Bubble buildMedalPanel(int id) {
		Bubble btmedal = new Bubble();
		btmedal.clear();

		Bubble titleBar = new Bubble();
		titleBar.configureBox(0, screenHeight / 5 - Text.fontHeight(0) / 2, screenWidth, Text.fontHeight(0), 153, 17, 0);
		btmedal.add(titleBar);

		Bubble titleLabel = new Bubble();
		Text.setFont(0);
		titleLabel.configureText(121, 0, -1, screenHeight / 5 - Text.fontHeight(0) / 2);
		titleLabel.setBounds(0, screenWidth);
		btmedal.add(titleLabel);

		Bubble background = new Bubble();
		background.configureBox(0, screenHeight * 2 / 5 - 2, screenWidth, screenHeight * 2 / 5 + 3, 153, 17, 0);
		btmedal.add(background);

		Bubble text = new Bubble();
		int btosp = 4;
		text.configureTextArea(id, 2, 5, screenHeight * 2 / 5 + btosp, screenWidth - 10, screenHeight * 2 / 5 - 8);
		btmedal.add(text);

		return btmedal;
	}

	/**
	 * One-line bar across the screen width with text 122.
	 */
	public static Bubble buildHeader() {
		Bubble header = new Bubble();
		header.clear();

		Bubble bar = new Bubble();
		bar.configureBox(0, 0, screenWidth, Text.fontHeight(0), 153, 17, 0);
		bar.moveTo(0, screenHeight);
		header.add(bar);

		Bubble label = new Bubble();
		Text.setFont(0);
		label.configureText(122, 0, -1, -1);
		label.setBounds(0, screenWidth);
		label.moveTo(0, screenHeight);
		header.add(label);
		return header;
	}

	/**
	 * Lane of the slot whose turn it is, for event screens to draw. It assumes currentIndex is not
	 * -1.
	 */
	public static int currentLane() {
		return nlanes[currentIndex];
	}

	/**
	 * Plays the sound only when Sound.enabled is set.
	 */
	public static void playSound(int sound) {
		if (Sound.enabled) {
			Sound.play(sound, 0);
		}
	}
}
