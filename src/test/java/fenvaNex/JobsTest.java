/*
 * End-to-end tests that drive the booted game through its key handler and paints. The tests run in
 * name order because each one may start from the state the one before it left, and the last one
 * destroys the MIDlet. Helpers set menu fields directly on the event thread, then press keys 4, 5
 * and 6 as left, fire and right. Private fields are read through Phone.get. Results that depend on
 * the game loop are awaited with waitFor, since asserting at once would fail.
 */
package fenvaNex;

import static fenvaNex.Phone.get;
import static fenvaNex.Phone.hold;
import static fenvaNex.Phone.onPhone;
import static fenvaNex.Phone.paint;
import static fenvaNex.Phone.press;
import static fenvaNex.Phone.release;
import static fenvaNex.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test for each job in JOBS.md, in its order; the last one quits the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * The game is driven only with the numeric keys 4, 5 and 6, used as left, fire and right.
     */
    private static final int LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5, RIGHT = Canvas.KEY_NUM6;
    private static PMIDlet m;

    @BeforeClass
    public static void boot() throws Exception {
        m = Phone.boot();
    }

    /**
     * Samples the one pixel at (64, 64), the centre of a 128-by-128 image. A painted screen can
     * then be compared with a PNG by a single value.
     */
    private static int centre(Image image) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 64, 64, 1, 1);
        return pixel[0];
    }

    /**
     * Puts the game on screen 0 in menu state 2 with the given entry selected, without pressing a
     * key. It runs on the event thread so it cannot land in the middle of a paint.
     */
    private static void mainMenu(int entry) throws Exception {
        onPhone(() -> {
            m.gameScreen.screen = 0;
            m.menuScreen.state = 2;
            m.menuScreen.selected = entry;
        });
    }

    /** Chooses a main-menu entry and checks the screen it opens. */
    private static void open(int entry, int state) throws Exception {
        mainMenu(entry);
        press(FIRE);
        assertEquals(state, m.menuScreen.state);
    }

    private static void back() throws Exception {
        press(LEFT);
        assertEquals(2, m.menuScreen.state);
    }

    /** New game, zone select, zone 1's intro, then its first area, ready to launch. */
    private static void startArea() throws Exception {
        mainMenu(1);
        press(FIRE);
        onPhone(() -> m.menuScreen.zoneIndex = 0);
        // The first fire picks zone 1, which job03 shows leads to state 7. The second fire starts
        // play on screen 1.
        press(FIRE, FIRE);
        assertEquals(1, m.gameScreen.screen);
        // One paint lets the play screen draw its first frame before its state is read.
        paint();
        if (m.playScreen.state == 3) { // after a finished zone the area's intro shows once more
            press(FIRE);
        }
        assertEquals(2, m.playScreen.state);
    }

    /** Holds 5 until the ball leaves the paddle. */
    private static void launch() throws Exception {
        hold(FIRE);
        // Fire must stay held until the first ball's private ballOnPaddle flag clears.
        waitFor("the ball to leave the paddle", () -> !((boolean[]) get(m.playScreen, "ballOnPaddle"))[0]);
        release(FIRE);
    }

    private static int paddleX() {
        return (Integer) get(m.playScreen, "paddleX");
    }

    @Test
    public void job01StartShowsThePreSplashThenTheSplashAndTheMenu() throws Exception {
        // Phone.boot already waited for the game screen. This checks that the display shows it and
        // that initGame created the sound manager and loaded the saved sound setting.
        assertSame(m.gameScreen, Display.getDisplay(m).getCurrent());
        assertNotNull(m.soundManager);
        assertTrue("the sound setting is loaded", PMIDlet.soundEnabled[0]);
        assertEquals(0, m.menuScreen.state);
        // The pre-splash and splash screens are recognised by matching the centre pixel of a fresh
        // paint with the centre pixel of the PNG each one draws.
        assertEquals(centre(Image.createImage("/fenvaNex/png/ps.png")), centre(paint()));
        press(FIRE);
        assertEquals(centre(Image.createImage("/fenvaNex/png/ss.png")), centre(paint()));
        assertEquals(2, m.menuScreen.state);
    }

    @Test
    public void job02MainMenuCyclesTheEnabledEntries() throws Exception {
        mainMenu(1);
        int[] seen = new int[6];
        for (int i = 0; i < seen.length; i++) {
            press(RIGHT);
            seen[i] = m.menuScreen.selected;
        }
        // Starting from entry 1, six right presses wrap back to 1. Entries 0, 5 and 7 are passed
        // over at this point.
        assertArrayEquals(new int[] {2, 3, 4, 6, 8, 1}, seen);
        press(LEFT);
        assertEquals(8, m.menuScreen.selected);
        String[] labels = (String[]) get(m.menuScreen, "menuLabels");
        assertEquals("NUEVO JUEGO", labels[1]);
        assertEquals("PUNTUACION MAXIMA", labels[7]);
        assertEquals("SALIR", labels[8]);
    }

    @Test
    public void job03NewGameClearsProgressAndOpensTheChosenZone() throws Exception {
        // A zone is marked done and saved with 500 points first, so the test can see New Game
        // clear both the in-memory flags and the store.
        onPhone(() -> {
            m.menuScreen.zonesDone[2] = true;
            SettingsStore.saveAll(m.menuScreen.zonesDone, 500);
        });
        mainMenu(1);
        press(FIRE);
        assertEquals(12, m.menuScreen.state);
        assertArrayEquals(new boolean[5], m.menuScreen.zonesDone);
        assertArrayEquals(new boolean[5], SettingsStore.loadZonesDone());
        // Record 9 holds the saved points, which saveAll writes there.
        assertEquals(0, SettingsStore.getInt(9));
        onPhone(() -> m.menuScreen.zoneIndex = 0);
        // Zone choice wraps: left from zone 0 goes to 4, then two rights go 4, 0, 1.
        press(LEFT);
        assertEquals(4, m.menuScreen.zoneIndex);
        press(RIGHT, RIGHT);
        assertEquals(1, m.menuScreen.zoneIndex);
        press(FIRE);
        assertEquals(7, m.menuScreen.state);
        assertEquals(2, SoundPlayer.currentMusic);
        paint();
        press(FIRE);
        assertEquals(1, m.gameScreen.screen);
        // Zone index 1 opens at stage 4, and its map puts blocks 13 and 14 in the top row.
        assertEquals(4, m.playScreen.stage);
        int[][] grid = ((BlockGrid) get(m.playScreen, "blocks")).grid;
        assertEquals(13, grid[1][0]);
        assertEquals(14, grid[6][0]);
    }

    @Test
    public void job04PlayAnAreaMovesLaunchesBouncesScoresAndCountsDown() throws Exception {
        startArea();
        // Fire from state 2 moves play into state 5. Each paddle move is held until paddleX
        // changes, then released.
        press(FIRE);
        assertEquals(5, m.playScreen.state);
        int start = paddleX();
        hold(RIGHT);
        waitFor("the paddle to move right", () -> paddleX() > start);
        release(RIGHT);
        int right = paddleX();
        hold(LEFT);
        waitFor("the paddle to move left", () -> paddleX() < right);
        release(LEFT);
        launch();
        waitFor("the ball to bounce back down", () -> ((int[]) get(m.playScreen, "ballVy"))[0] > 0);
        waitFor("a block to break and score", () -> m.playScreen.score > 0);
        // A total below 150 seconds means the clock has dropped below 2:30.
        waitFor("the clock to count down", () -> m.gameScreen.ticker.minutes * 60 + m.gameScreen.ticker.seconds < 150);
    }

    @Test
    public void job05ClearingAreasLeadsOnAndCompletesTheZone() throws Exception {
        startArea();
        press(FIRE);
        launch();
        BlockGrid blocks = (BlockGrid) get(m.playScreen, "blocks");
        // Forcing blocksLeft to 0 lets the next paint end the area, as BlockGridTest shows,
        // without breaking every block.
        onPhone(() -> blocks.blocksLeft = 0);
        waitFor("the area-cleared message and its time bonus", () -> m.playScreen.state == 4 && m.playScreen.score > 0);
        press(FIRE);
        assertEquals(1, m.playScreen.stage);
        waitFor("the next area's intro", () -> m.playScreen.state == 3);
        press(FIRE);
        // Jumping to stage 3 and clearing it reaches the fourth area, the zone's last, whose fire
        // returns to the menu.
        onPhone(() -> {
            m.playScreen.stage = 3;
            blocks.blocksLeft = 0;
        });
        waitFor("the fourth area cleared", () -> m.playScreen.state == 4);
        press(FIRE);
        // After the last area the game is back on screen 0 in menu state 12. Zone 1 is marked done
        // in memory and in the store, and boolean record 0 is set.
        assertEquals(12, m.menuScreen.state);
        assertEquals(0, m.gameScreen.screen);
        assertTrue(m.menuScreen.zonesDone[0]);
        assertTrue("zone 1 saved as done", SettingsStore.loadZonesDone()[0]);
        assertTrue("the saved game is flagged", SettingsStore.getBoolean(0));
    }

    @Test
    public void job06LosingLivesEndsInGameOverAndATopScore() throws Exception {
        startArea();
        press(FIRE);
        onPhone(() -> {
            m.playScreen.lives = 2;
            // A clock set to 0:00 runs out and costs a life, giving state 6 with one life left.
            m.gameScreen.ticker.setTime(0, 0);
        });
        waitFor("a life lost when the clock runs out", () -> m.playScreen.state == 6);
        assertEquals(1, m.playScreen.lives);
        press(FIRE);
        assertEquals(5, m.playScreen.state);
        onPhone(() -> {
            // The score is put above the top score, and the first ball's fine y, stored as pixels
            // times eight, is set to pixel 170 so the ball falls with the last life.
            m.playScreen.score = m.menuScreen.topScore + 1000;
            ((int[]) get(m.playScreen, "ballYFine"))[0] = 170 << 3;
        });
        waitFor("game over when the last ball falls", () -> m.playScreen.state == 1);
        int score = m.playScreen.score;
        press(FIRE);
        assertEquals(0, m.gameScreen.screen);
        assertEquals(6, m.menuScreen.state);
        assertEquals(score, m.menuScreen.topScore);
        // Record 8 keeps the top score, written when the game-over screen is left.
        assertEquals(score, SettingsStore.getInt(8));
    }

    @Test
    public void job07PauseAndContinue() throws Exception {
        startArea();
        // Pressing fire then key code -6 leaves play in state 0 on screen 0 with entry 0 selected.
        // Fire then returns to the area still in state 0.
        press(FIRE, -6);
        assertEquals(0, m.playScreen.state);
        assertEquals(0, m.gameScreen.screen);
        assertEquals(0, m.menuScreen.selected);
        press(FIRE);
        assertEquals(1, m.gameScreen.screen);
        assertEquals(0, m.playScreen.state);
        press(FIRE);
        assertEquals(5, m.playScreen.state);
        // The screen's MENU_COMMAND gives the same result as the key.
        onPhone(() -> m.gameScreen.commandAction(GameScreen.MENU_COMMAND, m.gameScreen));
        assertEquals(0, m.playScreen.state);
        assertEquals(0, m.gameScreen.screen);
    }

    @Test
    public void job08SavedProgressComesBackOnTheNextStart() throws Exception {
        // Zones, points, top score and the sound record are written straight to the store.
        // initGame then reloads them as a fresh start would.
        SettingsStore.saveAll(new boolean[] {true, false, true, false, false}, 1234);
        SettingsStore.setInt(8, 5000);
        SettingsStore.setBoolean(2, false);
        m.initGame();
        assertFalse(PMIDlet.soundEnabled[0]);
        assertEquals(5000, m.menuScreen.topScore);
        assertEquals(1234, m.menuScreen.points);
        // With saved progress, entry 0 is selected first, and fire there opens zone select with
        // the saved zones.
        assertEquals(0, m.menuScreen.selected);
        press(FIRE);
        paint();
        assertEquals(2, m.menuScreen.state);
        press(FIRE);
        assertEquals(12, m.menuScreen.state);
        assertArrayEquals(new boolean[] {true, false, true, false, false}, m.menuScreen.zonesDone);
    }

    @Test
    public void job09FinishingAllZonesShowsTheClosingTextAndResets() throws Exception {
        onPhone(() -> {
            // With all five zones done and zone select open, a right press leads to state 9. That
            // state holds the closing text, which the paint draws.
            Arrays.fill(m.menuScreen.zonesDone, true);
            m.menuScreen.state = 12;
            m.gameScreen.screen = 0;
            m.menuScreen.topScore = 100;
            m.playScreen.score = 900;
        });
        press(RIGHT);
        assertEquals(9, m.menuScreen.state);
        paint();
        press(FIRE);
        assertEquals(6, m.menuScreen.state);
        // Leaving the closing text saves the higher score (900 over 100) and clears both the saved
        // zones and the points.
        assertEquals(900, SettingsStore.getInt(8));
        assertArrayEquals(new boolean[5], SettingsStore.loadZonesDone());
        assertEquals(0, SettingsStore.getInt(9));
        press(LEFT);
        assertEquals("the credits follow", 5, m.menuScreen.state);
    }

    @Test
    public void job10InstructionsPageForwardAndBack() throws Exception {
        open(2, 3);
        paint();
        press(RIGHT);
        assertEquals(1, get(m.menuScreen, "textPage"));
        press(LEFT);
        assertEquals(0, get(m.menuScreen, "textPage"));
        back();
        open(2, 3);
        int pages = 0;
        // The loop pages right until the screen leaves state 3, capped at ten presses so a screen
        // that never ends fails the test instead of looping. Three presses pass every page and
        // return to state 2.
        while (m.menuScreen.state == 3 && pages < 10) {
            paint();
            press(RIGHT);
            pages++;
        }
        assertEquals(3, pages);
        assertEquals(2, m.menuScreen.state);
    }

    @Test
    public void job11ControlsScreenGoesBack() throws Exception {
        open(3, 4);
        paint();
        back();
    }

    @Test
    public void job12SoundTogglesIsSavedAndPlaysThroughMmapi() throws Exception {
        // Sound is set off first, so the first fire on entry 4 turns it on and the second turns it
        // off again.
        onPhone(() -> SettingsStore.setBoolean(2, false));
        mainMenu(4);
        press(FIRE);
        assertTrue(SettingsStore.getBoolean(2));
        assertTrue(PMIDlet.soundEnabled[0]);
        onPhone(() -> m.soundManager.playTrack((byte) 6, 0));
        assertEquals(6, SoundPlayer.currentMusic);
        assertNotNull(SoundPlayer.player);
        press(FIRE);
        assertFalse(SettingsStore.getBoolean(2));
        onPhone(() -> m.soundManager.playTrack((byte) 3, 0));
        // With sound off, playTrack does not change currentMusic, which stays at the last track
        // played.
        assertEquals("no music with sound off", 6, SoundPlayer.currentMusic);
    }

    @Test
    public void job13CreditsScrollAndGoBack() throws Exception {
        open(6, 5);
        // Credits scroll by themselves over time, so the test waits until scrollY drops below its
        // first value.
        int top = (Integer) get(m.menuScreen, "scrollY");
        waitFor("the credits to scroll", () -> (Integer) get(m.menuScreen, "scrollY") < top);
        back();
    }

    @Test
    public void job14TopScoreShowsAndGoesBack() throws Exception {
        onPhone(() -> {
            // A non-zero top score makes entry 7 selectable. MenuScreenTest shows the entry is
            // skipped while the score is 0.
            m.menuScreen.topScore = 321;
            m.menuScreen.retry = false;
        });
        mainMenu(6);
        press(RIGHT);
        assertEquals(7, m.menuScreen.selected);
        press(FIRE);
        assertEquals(6, m.menuScreen.state);
        paint();
        back();
    }

    @Test
    public void job15ExitAsksThenQuits() throws Exception {
        open(8, 11);
        back();
        open(8, 11);
        // Holding right on the exit question quits, and the test waits until MicroEmulator's
        // bridge no longer reports this MIDlet.
        hold(RIGHT);
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != m);
    }
}
