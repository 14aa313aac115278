/*
 * Application entry point that builds the game's screens and sound, then moves between menu and
 * play. startApp shows the loading screen and asks it to schedule loading; initGame then creates
 * the settings store, the three screens sharing one dictionary, and the sound player, and shows
 * gameScreen on screen 0. Menu and play share state through public fields: afterRound and
 * startStage set menuScreen flags and state codes, switch gameScreen.screen between 0 and 1, and
 * pause or unpause the shared ticker.
 */
package fenvaNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMIDlet extends MIDlet {

    private static final String[] musicFiles = {"ARKA_PRINCIPAL", "ARKA_MUNDO_TUBO", "ARKA_MUNDO_FABRIK", "ARKA_MUNDO_SELVA", "ARKA_MUNDO_METAL", "ARKA_MUNDO_ANILLO", "ARKA_ABOUT"};
    private static final String[] soundFiles = {"ladrillo", "raqueta", "explosion"};
    /**
     * Loop flags handed to the sound player together with the two file lists in initGame.
     */
    private static final boolean[] soundLoop = {true, true, true, true, true, true, true, true, true, true};
    /**
     * Values such as soundMain and soundWin are passed to soundManager.playTrack as track indexes;
     * several names share the same value.
     */
    public static byte soundMain = 0;
    public static byte soundBounce = 7;
    public static byte soundBreak = 7;
    public static byte soundStart = 1;
    public static byte soundLaunch = 5;
    public static byte soundPaddle = 8;
    public static byte soundTick = 4;
    public static byte soundAlarm = 12;
    public static byte soundMenu = 3;
    public static byte soundClick = 2;
    public static byte soundWin = 6;
    public static byte soundHurt = 9;
    public static byte soundPop = 9;
    public static byte soundHit = 7;
    public static byte maxLevel = 100;
    public static final boolean debug = SoundPlayer.musicOn;
    public static boolean[] soundEnabled = {SoundPlayer.musicOn};
    public GameScreen gameScreen = null;
    public MenuScreen menuScreen = null;
    public PlayScreen playScreen = null;
    private SettingsStore settings = null;
    private final TextLoader dictionary = new TextLoader();
    public SoundPlayer soundManager;
    private LoadingScreen introScreen = new LoadingScreen(this);
    public boolean ready = false;

    public final void initGame() {
        System.out.println("INICIATODO");
        this.settings = new SettingsStore();
        System.out.println("settings instanciado");
        this.gameScreen = new GameScreen(this);
        System.out.println("screen instanciado");
        this.menuScreen = new MenuScreen(this, dictionary);
        System.out.println("menu instanciado");
        System.out.println("intentando instanciar pantalla con dicc = " + dictionary);
        this.playScreen = new PlayScreen(this, dictionary);
        System.out.println("pantalla instanciado");
        Display.getDisplay(this).setCurrent(this.gameScreen);
        this.gameScreen.screen = 0;
        
        this.soundManager = new SoundPlayer(musicFiles, soundFiles, soundLoop, "/fenvaNex/snd/");
        System.out.println("efectos instanciado");
        menuScreen.loadSettings();
        System.out.println("menu inciado");
        // Dropping the reference lets the loading screen be collected once it is no longer
        // current.
        this.introScreen = null;
    }

    public final void startApp() {
        // Only on first start: after a pause a screen is already current, so the loading screen
        // and scheduleLoad run once.
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.introScreen);
            this.introScreen.scheduleLoad();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void quitGame() {
        this.destroyApp(true);
        notifyDestroyed();
    }

    public final void resumeGame() {
        this.gameScreen.screen = 1;
        this.gameScreen.ticker.paused = false;
        this.playScreen.valorUno = false;
    }

    public final void afterRound(boolean finished, boolean newGame) {
        boolean continua = false;
        
        // Branch order matters: a pending restart wins over newGame, and newGame over finished;
        // the last branch leaves a game ready to continue.
        if (playScreen.restartPending) {
            menuScreen.continuing = false;
            menuScreen.hasSavedGame = false;
            menuScreen.state = 9;
            soundManager.playTrack(soundWin, 0);
            menuScreen.selected = 1;
        } else if (newGame) {
            System.out.println("nos metemos por cortinilla y nuevo juego?");
            menuScreen.state = 7;
            menuScreen.hasSavedGame = true;
        } else if (finished) {
            // Slot 8 of SettingsStore holds the top score; a new record leads to menu state 6,
            // otherwise state 2 with the main track playing.
            if (playScreen.score > menuScreen.topScore) {
                SettingsStore.setInt(8, playScreen.score);
                System.out.println("top guardado");
                menuScreen.topScore = playScreen.score;
                menuScreen.frame = 0;
                gameScreen.ticker.delay = 80;
                gameScreen.ticker.paused=false;
                menuScreen.state = 6;
            } else {
                menuScreen.state = 2;
                soundManager.playTrack(soundMain, 0);
            }
            // Any of the first five zones marked done means saved progress exists, so the menu
            // offers continue with selected 0; otherwise continue is cleared and selected is 1.
            for (int ii = 0; ii < 5; ++ii) {
                if (menuScreen.zonesDone[ii]) {
                    continua = true;
                    System.out.println("completado el mundo " + ii);
                    break;
                }
            }
            if (continua) {
                menuScreen.hasSavedGame = true;
                menuScreen.continuing = true;
                menuScreen.selected = 0;
                menuScreen.fresh = true;
            } else {
                menuScreen.continuing = false;
                menuScreen.hasSavedGame = false;
                menuScreen.selected = 1;
            }

            menuScreen.points = 0;
            menuScreen.lives = 5;
        } else {
            menuScreen.selected = 0;
            menuScreen.continuing = true;
            menuScreen.hasSavedGame = true;
        }
        // Every branch ends back on the menu, screen 0, with the ticker paused and a repaint
        // requested.
        gameScreen.screen = 0;
        gameScreen.ticker.paused = true;
        gameScreen.repaint();
    }

    public final void startStage(int stage, int score, int lives) {
        // Each zone holds four stages counted from zone*4: zone 1 at stage 6 gives 2, below 4, so
        // play restarts; stage 8 gives 4, so the zone counts as finished.
        if (playScreen.stage - playScreen.zone * 4 < 4) {
            playScreen.restart(stage, score, lives);
            gameScreen.screen = 1;
            gameScreen.ticker.paused = false;
            menuScreen.continuing = true;
        } else {
            // Completion is stored before the menu changes: zone flags and score through saveAll,
            // plus boolean slot 0.
            menuScreen.zonesDone[playScreen.zone] = true;
            SettingsStore.saveAll(menuScreen.zonesDone, playScreen.score);
            SettingsStore.setBoolean(0, true);
            gameScreen.screen = 0;
            menuScreen.points = playScreen.score;
            // Menu lives are replaced only when the player has more than five.
            if (playScreen.lives > 5) {
                menuScreen.lives = playScreen.lives;
            }
            gameScreen.ticker.paused = true;
            SoundPlayer.stopIfPlaying();
            menuScreen.continuing = true;
            menuScreen.zoneIndex = playScreen.zone;
            menuScreen.state = 12;
            gameScreen.repaint();
        }
    }
}
