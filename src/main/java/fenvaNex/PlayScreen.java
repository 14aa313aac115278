/*
 * Runs one round of a brick-breaking game on a Canvas, with a paddle, up to ten balls, a pool of
 * 50 particles (falling power-ups, explosions, paddle shots and pickup notices) and a BlockGrid of
 * blocks. The game logic advances inside paint: in state 5 each repaint first moves the paddle,
 * then each active ball, then moves and draws the particles, so the simulation runs at the repaint
 * rate. Key events change the state byte and set the held-direction flags that updatePaddle reads.
 * Positions are kept both as pixels and in fixed point with three fraction bits; velocities are
 * added to the fixed-point values, and pixels are recovered by shifting right 3. loadLevel must
 * run before play, because resetState reads the size of the background image that loadLevel loads.
 */
package fenvaNex;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor loads the sprite sheets and starts inputLoopA, loadLevel and restart prepare a
 * stage, keyPressed and onTick turn keys into state changes and paddle flags, and paint both
 * advances and draws each frame; the static instance and blinkPhase can be reached from other
 * classes.
 */
public class PlayScreen extends Canvas implements TickListener {

    private final PMIDlet midlet;

    public final TextLoader texts;
    /**
     * Vertical position of the blinking message sprite in the overlay, measured up from 128 by
     * GameScreen.percentOf(44).
     */
    private static final int textY = 128 - GameScreen.percentOf(44);
    // random para rebotes y demas
    public Random random = new Random();

    public int lives = 0; // recuento actual de vidas
    public int score = 0; // recuento actual de puntuaje
    public int displayScore = 0; // puntuaje mostrado
    public int tickCounter = 0;

    // posicion de la raqueta en el eje x
    private int paddleX = 0;
    // posicion de la raqueta en el eje y
    private int paddleY = 0;
    // posicion en coma fija de la raqueta en el eje x
    private int paddleXFine;
    // posicion en coma fija de la raqueta en el eje y
    private int paddleYFine;
    // velocidad horizontal de la raqueta
    private int paddleSpeed;
    private int ballCursor;

    /**
     * Fixed-point ball coordinates with three fraction bits: the pixel value is the fine value
     * shifted right 3, so 664 is pixel 83.
     */
    private int[] ballXFine;
    private int[] ballYFine;
    private int[] ballX; // posicion x de la pelota
    private int[] ballY; // posicion y de la pelota
    /**
     * Both velocity arrays are in fine units per update, so 72 moves a ball 9 pixels; updateBall
     * clamps them after every move.
     */
    private int[] ballVx; // velocidad en x de la pelota
    private int[] ballVy; // velocidad en y de la pelota
    private boolean[] ballActive; // flag de pelota en pie

    /**
     * Set when a ball hits the middle of the paddle; on the next updateBall the ball's fine Y
     * snaps to 1240 (pixel 155), a held direction key steers it by 20, and the flag is cleared.
     */
    private boolean[] ballBounced;
    /**
     * True while a ball rests on the paddle with zero velocity; updatePaddle drags such balls
     * along and a fire press in onTick launches them.
     */
    private boolean[] ballOnPaddle;

    /**
     * Indexed flags: 0 lets balls pass blocks leaving explosions and switches to ball frame 1, 1
     * adds horizontal jitter, 2 catches balls on the paddle, 3 fires shots, 4 widens the paddle to
     * 56 and 5 narrows it to 22; each pickup of types 2 to 5 sets its own flag and clears the
     * other three.
     */
    public boolean[] powerUps = {false, false, false, false, false, false};
    private int[] stripeOffsets = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Starting time handed to the ticker by resetState; drawGameOverlay reads the ticker's minutes
     * and seconds, not these fields.
     */
    private int timeMinutes;
    private int timeSeconds;
    /**
     * Active ball count; when it drops to zero while playing, paint sets pendingFlash so the next
     * frame costs a life.
     */
    private int ballsAlive;

    /**
     * Parallel arrays forming a pool of 50 particles; particleType picks the behaviour in
     * drawParticles (0 to 9 falling power-ups, 10 explosion, 11 paddle shot, 50 to 59 pickup
     * notice) and particleFrame counts animation steps.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleFrame;
    private int[] particleType;
    private boolean[] particleActive;
    /**
     * Set when all balls are gone or the time runs out; the next paint consumes it with a white
     * flash, three explosions and one life taken.
     */
    private boolean pendingFlash;
    /**
     * Set true by resetState; the first fire press under catch clears it along with powerUps[2],
     * and the stage-cleared overlay runs its bonus only while it is false and then sets it, so the
     * bonus is added once.
     */
    private boolean serveReady;

    /**
     * Chooses the paddle side of the next shot and is toggled on every shot, so shots alternate
     * left and right.
     */
    private boolean flipped;
    /**
     * Round state: 0 paused, 1 game over, 2 ready to serve, 3 zone intro shown, 4 stage cleared, 5
     * playing, 6 life lost; keyPressed, paint and the overlay all switch on it.
     */
    public byte state;
    /**
     * Assigned in the constructor before BlockGrid is built, so the grid receives this screen.
     */
    public static PlayScreen instance;

    /**
     * The block grid; this screen asks it to load maps, test ball collisions, paint blocks and
     * take shot hits.
     */
    private final BlockGrid blocks;
    public boolean drawing = false;

    private int scratch = 0;
    private int input = 0;

    // sprite sheets
    private SpriteSheet ballSprite;
    private SpriteSheet paddleSprite;
    private SpriteSheet particleSprite;
    private SpriteSheet explosionSprite;
    private SpriteSheet powSprite;
    private SpriteSheet msgSprite;
    private SpriteSheet digitSprite;

    private Image background;
    /**
     * While true, pause() does nothing; restart clears it.
     */
    public boolean exiting = false;
    private boolean soundOn = false;
    public boolean restartPending = false;
    /**
     * When true, paint draws the zone intro instead of the play field and sets state 3; keyPressed
     * sets it on leaving state 4 and clears it in state 3.
     */
    public boolean gameOver = false;

    public boolean valorUno = false;

    // thread de entrada de teclado
    public TickThread inputLoopA = new TickThread(this);
    // segundo thread de entrada de teclado
    public TickThread inputLoopB = new TickThread(this);
    private boolean ready = false;

    /**
     * Flipped on every paint; drives the blinking messages and the alternate sprite frame of
     * falling power-ups.
     */
    public static boolean blinkPhase = false;
    private boolean pending = false;
    /**
     * stage is passed to startStage and is incremented when a stage is cleared; zone picks the
     * background image and the zone sprite frame, and drawZoneIntro shows stage - zone * 4 + 1 as
     * the area number.
     */
    public int stage = 0;
    public int zone = 0;

    /**
     * While true, pause() does nothing; restart clears it.
     */
    public boolean done;
    /**
     * Held-direction flags, set by onTick and cleared by keyReleased; pressing one direction
     * clears the other, and updatePaddle accelerates from them.
     */
    private boolean leftHeld;
    private boolean rightHeld;
    public SpriteSheet zoneSprite;
    private SpriteSheet shieldSprite;
    //valor auxiliar boolean que determina si pinto el fondo o no
    private boolean hasBackground = true;
    /**
     * Background scroll accumulators; drawBackground divides X by 16 and Y by 2 before using them
     * as pixel offsets.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * Background image size and the number of copies drawn per axis, 128 / size + 3, so a 32-pixel
     * tile gives 7 copies.
     */
    private int tileW;
    private int tileH;
    private int tilesX;
    private int tilesY;

    // === CONSTRUCTOR ===//
    //===============================
    public PlayScreen(PMIDlet midlet, TextLoader texts) {
        // Loads every sprite sheet, builds BlockGrid, then starts inputLoopA with a 50 ms delay;
        // instance is assigned first so that BlockGrid receives this screen.
        System.out.println("En Constructor pantalla");
        this.midlet = midlet;
        this.texts = texts;

//=== << inicializo una referencia instancia para poder acceder desde otras clases 
        instance = this;

        // se cargan todas las imagenes que necesitare para la clase
// === bola sprite de 2 filas x 2 columnas con un tamanho de 7x7 en px
        int BALL_WIDTH = 7;
        int BALL_HEIGHT = 7;
        // Frame 0 is the normal ball and frame 1 is drawn while powerUps[0] is set.
        this.ballSprite = new SpriteSheet("ark4", 2, 2, BALL_WIDTH, BALL_HEIGHT, null, null, false, null);
// 6 filas x 3 columnas con fotograma de 28x4
        int PADDLE_W = 28;
        int PADDLE_H = 4;
        // Frames used by paint: 0 normal, 1 shot, 2 catch, 3 and 4 the two halves of the long
        // paddle, 5 short.
        this.paddleSprite = new SpriteSheet("ark1", 6, 3, PADDLE_W, PADDLE_H, null, null, false, null);
// 20 filas x 10 columnas
        this.particleSprite = new SpriteSheet("ark2", 20, 10, 8, 8, null, null, false, null);
// === 5 filas x 5 columnas
        int SHIELD_WIDTH = 16;
        int SHIELD_HEIGHT = 16;
        // Its frames animate type 10 explosion particles until particleFrame reaches frameCount.
        this.shieldSprite = new SpriteSheet("ark7", 5, 5, SHIELD_WIDTH,
                SHIELD_HEIGHT, null, null, false, null);
// === 1filax1col
        int EXPLOSN_W = 4;
        int EXPLOSN_H = 12;
        // Single frame drawn for each rising paddle shot.
        this.explosionSprite = new SpriteSheet("ark5", 1, 1, EXPLOSN_W,
                EXPLOSN_H, null, null, false, null);
// === 5 filas x 5 columnas
        this.zoneSprite = new SpriteSheet("ark8", 5, 5, 26, 32, null, null, false, null);
// === 13 filas x 13 columnas
        this.digitSprite = new SpriteSheet("num", 13, 13, 5, 7, null, null, false, null);
// === 2 filas x 1 columna
        this.msgSprite = new SpriteSheet("msg", 2, 1, 72, 7, null, null, false, null);
// === 8 filas x 1 columna
        this.powSprite = new SpriteSheet("pows", 8, 1, 75, 11, null, null, false, null);

        // At this point instance already holds this object.
        this.blocks = new BlockGrid(instance);

        // Delay given to inputLoopA before it is started.
        this.inputLoopA.delayMs = 50;
        this.inputLoopA.start();

        System.out.println("Fin Constructor pantalla");
    }

    // === CARGO MAPA DE NIVEL
    //==============================================
    public final void loadLevel(int newStage, int score, int lives) {
        // Loads the map for newStage into blocks, stores score and lives, loads the background for
        // the current zone (zone must be set first) and calls resetState; if the image fails to
        // load a message is printed and background keeps its previous value.
        drawing = false;
        blocks.loadMap(newStage);
        this.lives = lives;
        this.score = score;

        try {
            // The image number is zone + 1, so zone 0 loads fondo1.png.
            background = Image.createImage("/fenvaNex/png/fondo" + (zone + 1) + ".png");
            scrollX = 0;
            scrollY = 0;
            tileW = background.getWidth();
            tileH = background.getHeight();
            // Enough copies to cover 128 pixels plus a margin for the scroll offset; a 40-pixel
            // tile gives 3 + 3 = 6.
            tilesX = (128 / tileW) + 3;
            tilesY = (128 / tileH) + 3;
        } catch (IOException e1) {
            System.out.println("error al abrir fondo" + (zone + 1));
        }

        for (int i = 0; i < stripeOffsets.length; i++) {
            int m = (random.nextInt() >>> 1) % 5;
            stripeOffsets[i] = m * 90;
        }

        // Starts blinking from a known phase on every new level.
        blinkPhase = false;
        resetState();
    }

    // === INICIO ESTADOS
    //======================
    //CONTRUCTOR DE OBJETOS, de primero funcion initBalls, luego initParticles
    private final void resetState() {
        // === INICIALIZO 10 PELOTAS 
        initBalls(10);
        // === INICIALIZO 50 PARTICULAS
        initParticles(50);

        //inicializando la raqueta
        paddleX = 71;
        // resetState rebuilds the 10-ball and 50-particle pools, places the paddle at its rest
        // height 165 (updatePaddle raises it back to 165 after each dip), grants catch so the
        // first ball waits on the paddle, resets the timer to 2:30 and sets state 2.
        paddleY = 165;
        //y la bola que sera la unica que empiece con 1
        ballX[0] = 83;
        // Ball starts at pixel 155, inside the paddle zone (ball Y above paddleY - 11, here 154);
        // the first update finds it over the paddle, and catch settles it at 154 with zero
        // velocity.
        ballY[0] = 155;

        pendingFlash = false;
        // With powerUps[2] granted below, the first fire press finds serveReady true and clears
        // both, so later paddle hits bounce instead of catching.
        serveReady = true;
        for (int p = 0; p < powerUps.length; p++) {
            powerUps[p] = false;
        }

        timeMinutes = 2;
        timeSeconds = 30;
        // Pushes the 2:30 start time to the ticker that the overlay reads and that ends the life
        // when minutes drop below zero.
        this.midlet.gameScreen.ticker.setTime(timeMinutes, timeSeconds);
        // la posicion en coma fija de la raqueta
        paddleXFine = paddleX << 3;
        // 71 << 3 = 568 and 165 << 3 = 1320.
        paddleYFine = paddleY << 3;
        // << = se corre a la izq añadiendo 0 por la der 14 << 3 = 112
        displayScore = score;
        //
        powerUps[2] = true;
        // me preparo la bola al lanzamiento
        ballActive[0] = true;
        // 83 << 3 = 664 and 155 << 3 = 1240.
        ballXFine[0] = ballX[0] << 3;
        ballYFine[0] = ballY[0] << 3;
        ballVx[0] = 0;
        ballVy[0] = 0;
        ballOnPaddle[0] = true;
        // Matches the single active ball, so paint does not treat the round as lost.
        ballsAlive = 1;
        paddleSpeed = 0;
        ballCursor = 0;
        // lado de la raqueta desde el que sale el siguiente disparo
        flipped = false;
        // estado de la partida; listo para lanzamiento
        state = 2;

        //
        scrollX = 0;
        scrollY = 0;
        // Reads the background size again, so background must already hold an image.
        tileW = background.getWidth();
        tileH = background.getHeight();
        tilesX = (128 / tileW) + 3;
        tilesY = (128 / tileH) + 3;
    }

    /**
     * Clears round flags and both input loops' pending values, then loads the level (whose
     * resetState rebuilds the balls again) and clears exiting last.
     */
    public final void restart(int level, int sc, int lv) {
        soundOn = false;
        restartPending = false;
        inputLoopA.pendingValue = 0;
        inputLoopB.pendingValue = 0;
        done = false;
        initBalls(10);  // reinicio las 10 pelotas

        loadLevel(level, sc, lv);
        exiting = false;
    }

    /**
     * Allocates fresh ball arrays of numBolas slots with every slot inactive and ballsAlive zero;
     * the other methods loop over 10 fixed slots, so numBolas must be at least 10.
     */
    private final void initBalls(int numBolas) {
        // === numero de pelotas que puede alojar el juego
        ballX = new int[numBolas];
        ballY = new int[numBolas];
        ballXFine = new int[numBolas];
        ballYFine = new int[numBolas];
        ballVx = new int[numBolas];
        ballVy = new int[numBolas];
        ballActive = new boolean[numBolas];
        ballBounced = new boolean[numBolas];
        ballOnPaddle = new boolean[numBolas];

        for (int c = 0; c < numBolas; c++) {
            ballX[c] = 0;
            ballY[c] = 0;
            ballXFine[c] = 0;
            ballYFine[c] = 0;
            ballVx[c] = 0;
            ballVy[c] = 0;
            ballActive[c] = false;
            ballBounced[c] = false;
            ballOnPaddle[c] = false;
            ballsAlive = 0;
        }
    }

    /**
     * Allocates the particle pool with every slot inactive and frame -1; addParticle and
     * drawParticles loop over 50 slots, so the count must be at least 50.
     */
    private final void initParticles(int numParticulas) {
        particleX = new int[numParticulas];
        particleY = new int[numParticulas];
        particleFrame = new int[numParticulas];
        particleType = new int[numParticulas];
        particleActive = new boolean[numParticulas];

        for (int i = 0; i < numParticulas; i++) {
            particleX[i] = 0;
            particleY[i] = 0;
            particleFrame[i] = -1;
            particleType[i] = 0;
            particleActive[i] = false;
        }
    }

    /**
     * Prints the paddle speed; reached from key 0 while playing.
     */
    private final void logAccel() {
        System.out.println("acelX " + paddleSpeed);
    }

    /**
     * Dispatches on state; keys 5, # and * act as start or confirm. States 2 and 6 fall through to
     * the shared start check after the switch, and in state 6 the key first calls resetState
     * (which sets state 2) and then the shared check sets state 5, so one press resumes play with
     * the ball held on the paddle.
     */
    public final void keyPressed(int c) // c = tecla pulsada
    {

        // === ESTOY EN => PAUSA, FIN DE PARTIDA, VIDA PERDIDA ... 
        switch (state) {
            case 0:
                // While paused, a start key returns to play and unsuspends inputLoopA.
                if (c == Canvas.KEY_NUM5 || c == Canvas.KEY_POUND || c == Canvas.KEY_STAR) {
                    state = 5;
                    inputLoopA.suspended = false;
                    inputLoopA.acknowledge(c);
                    return;
                }
                return;
            case 1:
                // On the game-over screen key 5 hands control back through afterRound; for any key
                // the high score is saved to setting 8 when beaten and sound is stopped.
                if (c == Canvas.KEY_NUM5) {
                    // <= RETORNO AL MENU DESDE EL JUEGO
                    midlet.afterRound(true, false);
                }
                // guardo la puntuacion maxima
                if (score > midlet.menuScreen.topScore) {
                    SettingsStore.setInt(8, score);
                    midlet.menuScreen.topScore = score;
                }

                inputLoopA.acknowledge(c);
                SoundPlayer.stopIfPlaying();
                return;
            case 2:
                break;
            case 3:
                // Any key ends the zone intro: gameOver is cleared so paint draws the field again,
                // the state returns to ready and the scroll is reset.
                state = 2;
                gameOver = false;
                scrollX = 0;
                scrollY = 0;

                return;
            case 4:
                // === 53, 35 o 42 para avanzar (pasar nivel)
                if (c == Canvas.KEY_NUM5 || c == Canvas.KEY_POUND || c == Canvas.KEY_STAR) {

                    // Clears the stage: advances stage, sets gameOver so the next paint shows the
                    // zone intro, and starts the next stage with the current score and lives.
                    stage++;
                    gameOver = true;
                    midlet.ready = true;
                    midlet.startStage(stage, score, lives);

                    inputLoopA.acknowledge(c);
                    return;
                }
                return;
            case 5:
                // === en juego: -6 / -7 pausan
                if (c == -6 || c == -7) {
                    // Soft key codes -6 and -7 pause the game.
                    pause();
                    return;
                }
                // === 48 muestra la aceleracion
                if (c == Canvas.KEY_NUM0) {
                    logAccel();
                    return;
                }
                // Any other key while playing is handed to inputLoopA as its pending value.
                inputLoopA.pendingValue = c;
                return;
            case 6:// <= vida perdida
                if (c == Canvas.KEY_NUM5 || c == Canvas.KEY_POUND || c == Canvas.KEY_STAR) {
                    SoundPlayer.stopIfPlaying();
                    resetState();
                    inputLoopA.acknowledge(c);
                }
                break;
            default:
                return;
        }
        // estados 2 y 6: la tecla arranca el juego
        if (c == Canvas.KEY_NUM5 || c == Canvas.KEY_POUND || c == Canvas.KEY_STAR) {
            SoundPlayer.stopIfPlaying();
            state = 5;
            inputLoopA.suspended = false;
            inputLoopA.acknowledge(c);
            return;
        }
    }

    /**
     * Acknowledges the key, maps game actions to keys 4, 6 and 5 as onTick does, and clears the
     * held flag for that direction; releasing fire or 5 changes nothing else.
     */
    protected final void keyReleased(int c) {

        inputLoopA.acknowledge(c);
        if (Canvas.LEFT == getGameAction(c)) {
            c = Canvas.KEY_NUM4;
        } else if (Canvas.RIGHT == getGameAction(c)) {
            c = Canvas.KEY_NUM6;
        } else if (Canvas.FIRE == getGameAction(c)) {
            c = Canvas.KEY_NUM5;
        }
        // === si suelto aqui dejo de mover la raqueta ... a la izq
        if (c == Canvas.KEY_NUM4) {
            leftHeld = false;
            // === a la derecha      
        } else if (c == Canvas.KEY_NUM6) {
            rightHeld = false;
        }
    }

    /**
     * Turns a key value into an action: game LEFT and RIGHT become keys 4 and 6 unless the raw key
     * is # or *, and FIRE becomes Canvas.FIRE and is stored as pendingValue like key 5.
     * drawParticles also calls this with key 5 to launch held balls when a pickup removes catch.
     */
    public final void onTick(int v) {

        // === según las teclas presionadas
        //========================================
        if (Canvas.LEFT == getGameAction(v) && Canvas.KEY_POUND != v) {
            v = Canvas.KEY_NUM4; // <= left
        } else if (Canvas.RIGHT == getGameAction(v) && Canvas.KEY_STAR != v) {
            v = Canvas.KEY_NUM6; // <= right
        } else if (Canvas.FIRE == getGameAction(v)) {
            v = Canvas.FIRE;
            inputLoopA.pendingValue = v;
        } else if (Canvas.KEY_NUM5 == v)// 53 = tecla 5
        {
            inputLoopA.pendingValue = v;
        }
        switch (v) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (powerUps[3]) {
                    if (this.flipped) {
                        // Shots leave 6 pixels above the paddle, at paddleX + 6 or paddleX + 26
                        // (35 - 9), using the default width whatever the current paddle width.
                        addParticle(11, paddleX + 6, paddleY - 6, 0);
                    } else {
                        addParticle(11, paddleX + 35 - 9, paddleY - 6, 0);
                    }

                    this.flipped = !this.flipped;
                } else if (powerUps[2]) {
                    // The first launch after resetState uses up the free catch, so later paddle
                    // hits bounce; the launch loop below still runs on this same press.
                    if (serveReady) {
                        powerUps[2] = false;
                        serveReady = false;
                    }
                    for (int i = 0; i < 10; i++) {
                        if (ballActive[i] && ballOnPaddle[i]) {
                            // === lanzo la pelota hacia arriba
                            ballVy[i] = (ballVy[i] - 72);
                            ballVx[i] = (9 - (random.nextInt() >>> 1) % 9) + paddleSpeed;
                            ballOnPaddle[i] = false;
                        }
                    }

                }
                // Acknowledges the fire key after it has been handled.
                inputLoopA.acknowledge(v);
                break;
            case Canvas.KEY_NUM4:
                // Pressing one direction clears the other, so updatePaddle never sees both held
                // from this path.
                leftHeld = true;
                rightHeld = false;
                break;
            case Canvas.KEY_NUM6:
                rightHeld = true;
                leftHeld = false;
                break;
            default:
                break;
        }
    }

    /**
     * Adds numBalls to ballsAlive up front, then fills free slots, placing ball i at paddleX + i *
     * 10 and Y 155 with vx offset by (2i - 1) * 40 (first -40, second +40, so a pair splits) and
     * vy from -72 to -96. If free slots run out, the last line removes the unplaced balls from the
     * count; with 9 active balls, spawning 2 places one and ballsAlive ends one higher.
     */
    private final void spawnBalls(int numBalls) {
        ballsAlive += numBalls;
        int i = 0;
        for (int c = 0; c < 10; c++) {
            if (!ballActive[c]) {
                // === X => coloco las pelotas desde la raqueta hacia la derecha        
                ballX[c] = paddleX + i * 10;
                // === Y => lista para el servicio 
                ballY[c] = 155;
                // === posicion en coma fija
                ballXFine[c] = ballX[c] << 3;
                ballYFine[c] = ballY[c] << 3;
                // === Vx => 9 menos un valor aleatorio 
                ballVx[c] = (9 - (random.nextInt() >>> 1) % 9) + paddleSpeed + ((2 * i) - 1) * 40;
                // === Vy => -72 menos un valor aleatorio 
                ballVy[c] = -72 - ((random.nextInt() >>> 1) % 25);
                // === servida
                ballActive[c] = true;
                i++;
            }
            // Checked after every slot, so the loop ends as soon as numBalls balls are placed; for
            // 2, it returns when i reaches 2.
            if (i + 1 > numBalls) {
                return;
            }
        }
        // === no quedaban huecos para todas: solo cuentan las colocadas
        ballsAlive -= numBalls - i;
    }

    /**
     * Takes the first free slot of the 50; if all are busy the particle is dropped. The frame
     * counter starts at -df, so a larger df gives a type 10 explosion more steps before it reaches
     * frameCount, which paint uses to stagger three explosions.
     */
    public final void addParticle(int tipo, int px, int py, int df) {
        for (int i = 0; i < 50; i++) {
            if (!particleActive[i]) {
                particleType[i] = tipo;
                particleX[i] = px;
                particleY[i] = py;
                particleFrame[i] = -df;
                particleActive[i] = true;

                return;
            }
        }
    }

    /**
     * Ignored while exiting or done; otherwise it stops play by setting state 0, suspends both
     * input loops and hands control back through afterRound.
     */
    private final void pause() {
        // === paro todo
        if (!exiting && !done) {
            state = 0;
            inputLoopA.suspended = true;
            inputLoopB.suspended = true;
            midlet.afterRound(false, false);
        }
    }

    // === PANTALLA DE PRESENTACION DE ZONA Y AREA
    public final void drawZoneIntro(Graphics graphics) {
        // Draws the menu background, the zone sprite frame for this zone centred on x 64, the zone
        // label, the area number (stage 5 in zone 1 gives Area 2) and text 42 near the bottom.
        this.midlet.menuScreen.paintBackground(graphics, 1);
        // === ZONA en imagen
        zoneSprite.drawFrame(graphics, this.zone, 64 - (zoneSprite.frameWidth >> 1), 64, 0, (byte) 0);

        drawText(graphics, "ZONA " + (this.zone + 1), 64, 39, false);
        drawText(graphics, "Area " + ((this.stage - (this.zone * 4)) + 1), 64, 98, true);

        graphics.drawString(this.texts.getText((short) 42), 64, 128 - (GameScreen.percentOf(5)), Graphics.BOTTOM | Graphics.HCENTER);
    }

    private final void updateBall(int b) {
        // Velocity before any paddle response, compared below to decide how to change vy.
        int vx0 = this.ballVx[b];
        // ancho de la raqueta
        int paddleW = 35;

        // Width 35, 56 when long or 22 when short; updatePaddle and hitsPaddle use the same rule.
        if (powerUps[4]) {
            paddleW = 56;
        } else if (powerUps[5]) {
            paddleW = 22;
        }

        // Finishes a middle-paddle hit from the previous update: Y snaps to pixel 155 and a held
        // key steers by 20 before the flag clears.
        if (this.ballBounced[b]) {
            this.ballYFine[b] = 1240;
            if (leftHeld) {
                this.ballVx[b] -= 20;
            } else if (rightHeld) {
                this.ballVx[b] += 20;
            }
            this.ballBounced[b] = false;
        }

        // === coma fija con 3 bits de fraccion
        this.ballXFine[b] += this.ballVx[b];
        // Moves in fixed point; the pixel checks below shift right 3.
        this.ballYFine[b] += this.ballVy[b];

        // Left wall: clamp to 0 and reflect.
        if (ballXFine[b] < 0) {

            this.midlet.soundManager.playTrack(PMIDlet.soundBounce, 1);
            this.ballXFine[b] = 0;
            this.ballVx[b] = -this.ballVx[b];
        } else if (this.ballXFine[b] >> 3 > 180 - 8 - 6) {

            // Right wall is pixel 166 (180 - 8 - 6); the fine position is set to 1328, which is
            // 166 << 3, and vx is reflected.
            this.ballXFine[b] = 1328;
            this.ballVx[b] = -this.ballVx[b];
            this.midlet.soundManager.playTrack(PMIDlet.soundBounce, 1);
        }

        // Top wall reflects; past pixel 166 downward the ball is marked inactive and counted out,
        // but the rest of this update still runs for it.
        if (ballYFine[b] < 0) {

            this.midlet.soundManager.playTrack(PMIDlet.soundBounce, 1);
            this.ballYFine[b] = 0;
            this.ballVy[b] = -this.ballVy[b];
        } else if (this.ballYFine[b] >> 3 > 166) {

            // === hago pelota eliminada de mi array update
            this.ballActive[b] = false;
            // === bolas restantes restando una
            this.ballsAlive -= 1;
        }

        // Pixel position used by the paddle and block tests below.
        this.ballX[b] = this.ballXFine[b] >> 3;
        this.ballY[b] = this.ballYFine[b] >> 3;

        // === ¿colision bola vs raqueta? ===
        if (!this.ballBounced[b] && this.ballY[b] > (this.paddleY - 10) - 1) {

            // === compruebo solape en X de pelota y raqueta
            if (this.ballX[b] < this.paddleX + paddleW && this.ballX[b] + 10 > this.paddleX) {

                // Hit position from the paddle's left edge; under 3 is the left edge and above
                // paddleW - 5 (30 at width 35) is the right edge.
                int offsetX = this.ballX[b] - this.paddleX; // pos x de rebote en la pala

                this.midlet.soundManager.playTrack(PMIDlet.soundPaddle, 1);
                // === coloco la pelota justo encima de la raqueta
                this.ballYFine[b] = (((this.paddleY - 10) - 1) << 3);

                // Without catch the ball bounces; with catch it is held on the paddle with zero
                // velocity.
                if (!powerUps[2]) {

                    // Dips the paddle one pixel; updatePaddle raises it back toward 165.
                    this.paddleY++;
                    if (offsetX < 3) {

                        // Left-edge hit reverses and halves vx ((-30) >> 1 = -15), then subtracts
                        // |paddleSpeed| less a random 0 to 19; with speed 45 and 5 drawn it
                        // becomes -55.
                        this.ballVx[b] = -this.ballVx[b] >> 1;
                        this.ballVx[b] -= (Math.abs(this.paddleSpeed) - (random.nextInt() >>> 10) % 20);
                    } else if (offsetX > paddleW - 5) {

                        // Right-edge mirror: reverse and halve, then add |paddleSpeed| plus a
                        // random 0 to 19.
                        this.ballVx[b] = -this.ballVx[b] >> 1;
                        this.ballVx[b] += (Math.abs(this.paddleSpeed) + (random.nextInt() >>> 10) % 20);
                    } else {

                        // Middle hit adds half the paddle speed, pushes the ball 2 pixels down (16
                        // fine units), flags it for steering next update and dips the paddle one
                        // more pixel.
                        this.ballVx[b] += this.paddleSpeed >> 1;
                        this.ballBounced[b] = true;
                        this.ballYFine[b] += 16;
                        this.paddleY++;
                    }

                    // === ajusto la velocidad vertical segun cambie la horizontal
                    if ((this.ballVx[b] > vx0 && vx0 > 0) || (this.ballVx[b] < vx0 && vx0 < 0)) {
                        // For a ball moving down, a larger sideways speed in the same direction
                        // lowers vy by 0 to 20, so it leaves the paddle more slowly upward; a
                        // smaller one adds the same range.
                        this.ballVy[b] -= ((random.nextInt() >>> 9) % 21);
                    } else if ((this.ballVx[b] < vx0 && vx0 > 0) || (this.ballVx[b] > vx0 && vx0 < 0)) {
                        this.ballVy[b] += ((random.nextInt() >>> 9) % 21);
                    }

                    // Sends the ball back up.
                    this.ballVy[b] = -this.ballVy[b];
                } else {

                    // Catch holds the ball until the next fire press.
                    this.ballOnPaddle[b] = true;
                    this.ballVx[b] = 0;
                    this.ballVy[b] = 0;

                }
            }
        } else {

            // === Rotura del bloque ===//

            try {
                // Reached when the ball is above the paddle zone; block results are acted on only
                // for the codes handled below.
                byte resH = 0;
                byte resV = 0;

                // The axis with the larger speed is tested against the blocks first.
                if (Math.abs(this.ballVx[b]) > Math.abs(this.ballVy[b])) {
                    // === primero horizontal, luego vertical === //
                    resH = this.blocks.collideBall(false, this.ballX[b], this.ballY[b], this.ballVx[b], this.ballVy[b]);
                    resV = this.blocks.collideBall(true, this.ballX[b], this.ballY[b], this.ballVx[b], this.ballVy[b]);
                } else {

                    resV = this.blocks.collideBall(true, this.ballX[b], this.ballY[b], this.ballVx[b], this.ballVy[b]);
                    resH = this.blocks.collideBall(false, this.ballX[b], this.ballY[b], this.ballVx[b], this.ballVy[b]);

                }

                // Code 1 sends the ball right by +7, with a half chance of flipping vy; with
                // powerUps[0] the velocity is kept and an explosion is drawn around the ball
                // instead.
                if (resH == 1) {
                    if (!powerUps[0]) {

                        // The remainder is 0 to 49, so below 25 is a half chance.
                        if (((random.nextInt()) >>> 1) % 50 < 25) {
                            // === Vy de la pelota cambia de signo
                            this.ballVy[b] = -this.ballVy[b];
                        }
                        this.ballVx[b] = Math.abs(this.ballVx[b]);
                        this.ballVx[b] += 7;
                    } else {
                        addParticle(10, (this.ballXFine[b] >> 3) - 8, (this.ballYFine[b] >> 3) - 8, 1);
                    }
                    midlet.soundManager.playTrack(PMIDlet.soundBreak, 1);

                } else if (resH == 2) {

                    // Code 2 mirrors code 1 and sends the ball left by -7.
                    if (!powerUps[0]) {
                        if (((random.nextInt()) >>> 1) % 50 < 25) {
                            this.ballVy[b] = -this.ballVy[b];
                        }
                        this.ballVx[b] = -Math.abs(this.ballVx[b]);
                        this.ballVx[b] -= 7;
                    } else {
                        addParticle(10, (this.ballXFine[b] >> 3) - 8, (this.ballYFine[b] >> 3) - 8, 1);
                    }
                    midlet.soundManager.playTrack(PMIDlet.soundBreak, 1);
                }
                // Code 3 sends the ball down by +5 and halves a horizontal speed above 61, for
                // example 70 becomes 35.
                if (resV == 3) {
                    if (!powerUps[0]) {

                        if (Math.abs(this.ballVx[b]) > 61) {
                            this.ballVx[b] = this.ballVx[b] - (this.ballVx[b] >> 1);
                        }
                        this.ballVy[b] = Math.abs(this.ballVy[b]);
                        this.ballVy[b] += 5;
                    } else {

                        addParticle(10, (this.ballXFine[b] >> 3) - 8, (this.ballYFine[b] >> 3) - 8, 1);
                    }
                    this.midlet.soundManager.playTrack(PMIDlet.soundHit, 1);
                } else if (resV == 4) {
                    if (!powerUps[0]) {

                        this.ballVy[b] = -Math.abs(this.ballVy[b]);
                    } else {

                        addParticle(10, (this.ballXFine[b] >> 3) - 8, (this.ballYFine[b] >> 3) - 8, 1);
                    }

                    // === retrocedo la Y fina de la pelota
                    this.ballYFine[b] -= 8;
                }
            } catch (Exception e) {
            }
        }

        // Clamps vx to -71..71 and caps upward vy at -74; any nonzero vy is held at least 19 in
        // size, while zero stays zero so held balls stay put.
        if (this.ballVx[b] < -71) {
            this.ballVx[b] = -71;
        } else if (this.ballVx[b] > 71) {
            this.ballVx[b] = 71;
        }
        if (this.ballVy[b] < -74) {
            this.ballVy[b] = -74;
        } else if (this.ballVy[b] < 0 && this.ballVy[b] > -19) {
            this.ballVy[b] = -19;
        } else if (this.ballVy[b] > 0 && this.ballVy[b] < 19) {
            this.ballVy[b] = 19;
        }

        // Jitter power-up adds -10 to 10 to vx on every update.
        if (powerUps[1]) {
            this.ballVx[b] += ((random.nextInt() >>> 1) % 21) - 10;
        }

        // Pixel positions after all adjustments, which paint draws.
        this.ballX[b] = this.ballXFine[b] >> 3;
        this.ballY[b] = this.ballYFine[b] >> 3;
    }

    private final void updatePaddle() {
        // Same width rule as updateBall.
        int paddleW = 35;

        if (powerUps[4]) {
            paddleW = 56;
        } else if (powerUps[5]) {
            paddleW = 22;
        }

        // Holding right adds 45 per update, twice when still moving left, capped at 140; from rest
        // it goes 45, 90, 135, 140, and from -90 one press brings it to 0.
        if (rightHeld && !leftHeld) {

            this.paddleSpeed += 45;
            if (this.paddleSpeed < 0) {
                this.paddleSpeed += 45;
            }
            if (this.paddleSpeed > 140) {
                this.paddleSpeed = 140;
            }
        } else if (leftHeld && !rightHeld) {
            this.paddleSpeed -= 45;
            if (this.paddleSpeed > 0) {
                this.paddleSpeed -= 45;
            }
            if (this.paddleSpeed < -140) {
                this.paddleSpeed = -140;
            }
        } else if (!rightHeld && !leftHeld) {
            // With no key held the speed halves each update.
            this.paddleSpeed >>= 1;
        }
        // -1 >> 1 stays -1, so this stops the decay at zero: -3 goes to -2, -1, then 0.
        if (this.paddleSpeed == -1) {
            this.paddleSpeed = 0;
        }
        // Moves speed >> 3 pixels, so full speed 140 moves 17 pixels per update.
        this.paddleX += this.paddleSpeed >> 3;

        // Clamps to the 176-pixel field and drops the speed, so pushing into a wall builds no
        // speed.
        if (this.paddleX < 0) {
            this.paddleX = 0;
            this.paddleSpeed = 0;
        } else if (this.paddleX + paddleW > 176) {
            this.paddleX = 176 - paddleW;
            this.paddleSpeed = 0;
        }

        // Raises the paddle one pixel per update back to its rest height after a hit dip.
        if (this.paddleY > 165) {
            this.paddleY--;
        }

        // las pelotas pegadas a la raqueta se mueven con ella
        for (int i = 0; i < 10; i++) {

            // Held balls move by the full fine speed, matching the paddle's speed >> 3 pixels, and
            // are kept between paddleX and paddleX + paddleW - 10.
            if (ballActive[i] && ballOnPaddle[i]) {
                this.ballXFine[i] += this.paddleSpeed;
                if (this.ballXFine[i] >> 3 > this.paddleX + paddleW - 10) {
                    this.ballXFine[i] = (this.paddleX + paddleW - 10) << 3;
                } else if (this.ballXFine[i] >> 3 < this.paddleX) {
                    this.ballXFine[i] = this.paddleX << 3;
                }
            }
        }
    }

    // === PANTALLA PRINCIPAL PARA LA RONDA DEL JUEGO === //
    public final void paint(Graphics g) {
        // Shifts drawing up 4 pixels; the matching translate at the end restores the origin.
        g.translate(0, -4); // <= desplazo el dibujo 4 px hacia arriba

        int ballFrame = 0;

        // Ball frame 1 shows the pass-through power-up.
        if (powerUps[0]) {
            ballFrame = 1;
        }

        // Flips once per frame, so messages blink at half the repaint rate.
        blinkPhase = !blinkPhase;

        // === presentacion de zona === 
        if (gameOver) {
            // The zone intro is redrawn each frame and holds state 3 until a key clears gameOver.
            g.setColor(0);
            g.fillRect(0, 0, 176, 176);
            g.setColor(0xFFFFFF);
            drawZoneIntro(g);
            state = 3;
        } else {
            g.setColor(0);
            // si se han perdido todas las pelotas: destello, sonido y explosion de la raqueta
            if (pendingFlash) {
                // Consumes the life loss: white flash, sound, three staggered explosions over the
                // paddle, one life taken, then state 6 if lives remain or 1 for game over; the
                // background is skipped on this frame.
                pendingFlash = false;
                g.setColor(0xFFFFFF);
                this.midlet.soundManager.playTrack(PMIDlet.soundHurt, 1);
                g.fillRect(0, 0, 128, 128);
                addParticle(10, paddleX, paddleY - 6, 0);
                addParticle(10, paddleX + 7, paddleY - 8, 1);
                addParticle(10, paddleX + 14, paddleY - 4, 2);
                lives--;
                if (lives > 0) {

                    state = 6;
                } else {

                    state = 1;
                }
            } else
            {
                drawBackground(g);
            }
            // The simulation runs only while playing: paddle first, so held balls already follow
            // it, then each active ball.
            if (state == 5) {
                updatePaddle();
                if (ballsAlive > 0) {
                    for (int b = 0; b < 10; b++) {
                        if (ballActive[b]) {
                            updateBall(b);
                        }
                    }
                } else if (!pendingFlash) {

                    // With no balls left the loss is flagged for the next frame.
                    pendingFlash = true;
                }
            }

            // === pinto los bloques ===
            if (state != 4) {
                // Blocks are hidden on the stage-cleared screen.
                this.blocks.paintBlocks(g);
            }
            if (state != 0) {
                // drawParticles also moves particles and applies pickups, so skipping it in pause
                // freezes them.
                drawParticles(g);
            }
            // === pinto mi raqueta y las pelotas ===
            if (state == 5 || state == 0) {
                try {
                    // Paddle frame by priority: shot, catch, long (two frames side by side),
                    // short, normal.
                    if (powerUps[3]) {
                        this.paddleSprite.drawFrame(g, 1, GameScreen.percentOf(this.paddleX), GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                    } else if (powerUps[2]) {
                        this.paddleSprite.drawFrame(g, 2, GameScreen.percentOf(this.paddleX), GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                    } else if (powerUps[4]) {
                        this.paddleSprite.drawFrame(g, 3, GameScreen.percentOf(this.paddleX), GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                        this.paddleSprite.drawFrame(g, 4, GameScreen.percentOf(this.paddleX) + this.paddleSprite.frameWidth, GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                    } else if (powerUps[5]) {
                        this.paddleSprite.drawFrame(g, 5, GameScreen.percentOf(this.paddleX), GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                    } else {
                        this.paddleSprite.drawFrame(g, 0, GameScreen.percentOf(this.paddleX), GameScreen.percentOf(this.paddleY), 0, (byte) 0);
                    }
                    // Draws every active ball at its pixel position.
                    for (int i = 0; i < 10; i++) {
                        if (ballActive[i]) {
                            this.ballSprite.drawFrame(g, ballFrame, GameScreen.percentOf(this.ballX[i]), GameScreen.percentOf(this.ballY[i]), 0, (byte) 0);
                        }
                    }
                } catch (RuntimeException e) {
                    System.out.println("petando al pintar raq");
                    e.printStackTrace();
                }
            }
            // The overlay is drawn last so the score and messages sit on top.
            drawGameOverlay(g);
        }
        g.translate(0, 4);
    }

    // === DIBUJO EL FONDO DE MI RONDA DE JUEGO ===//=== ¿fondo activado? ===
    private final void drawBackground(Graphics g) {
        // Scrolls and tiles the background image, or fills black when hasBackground is false.
        if (hasBackground) {
            int moverEjeX = 4; //2^4  = 16
            int moverEjeY = 1; //2^1  = 2
            int halfPaddleW = (GameScreen.percentOf(35) >> 1);
            // === === muevo el fondo ...              
            if (paddleX + halfPaddleW < 44 || paddleX + halfPaddleW > 132) {
                // Scrolls sideways only while the paddle centre is outside 44..132, opposite to
                // the paddle at half its speed, and divided by 16 below.
                this.scrollX += (-paddleSpeed >> 1);
            }
            // Constant downward drift of 3 per frame, halved below, so the image moves 1 or 2
            // pixels on alternate frames.
            scrollY += 3;

            // === === guardo el clip actual ... 
            int clipX = g.getClipX();   // <= obtener posicion x de superficie dibujable ...
            int clipY = g.getClipY();   // <= obtener posicion y de superficie dibujable ...
            int clipW = g.getClipWidth(); // <= obtener ancho  de superficie dibujable ...
            int clipH = g.getClipHeight();// <= obtener alto   de superficie dibujable ...
            // Narrows the clip to 128 x 138 while tiling and restores the saved clip afterwards,
            // so later drawing uses the caller's clip.
            g.setClip(0, 0, 128, 128 + 10);

            // === Dibujo el fondo en mosaico
            int backgroundX = (scrollX >> moverEjeX);
            int backgroundY = (scrollY >> moverEjeY);
            // First tile offset: with a 32-pixel tile, an offset of 40 gives 40 % 32 = 8 and then
            // 8 - 32 = -24, while -40 gives -8.
            int startX = -Math.abs(backgroundX % this.tileW);
            int startY = -Math.abs(backgroundY % this.tileH);

            if (backgroundX > 0) {
                startX = -startX - this.tileW;
            }
            if (backgroundY > 0) {
                startY = -startY - this.tileH;

            }
            // Draws tilesX x tilesY copies, resetting the Y start at every column.
            for (int x = 0; x < this.tilesX; x++) {
                for (int y = 0; y < this.tilesY; y++) {
                    g.drawImage(background, startX, startY, Graphics.TOP | Graphics.LEFT);
                    startY += this.tileH;
                }
                startY = -Math.abs(backgroundY % this.tileH);
                if (backgroundY > 0) {
                    startY = (-startY - this.tileH);
                }
                startX += this.tileW;
            }
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            // Without a background the play area is cleared to black.
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
        }
    }

    //======================================//====================================
    private void drawGameOverlay(Graphics g) {
        try {

            if (state == 5) {
                // The ticker runs only while playing, so pause and the message screens stop the
                // clock.
                this.midlet.gameScreen.ticker.ticking = true;
            } else {
                this.midlet.gameScreen.ticker.ticking = false;
            }
            int print_y = 7;
            // === desplazamiento x del marcador
            int shadowMinus = 6;
            // === la puntuacion mostrada sube poco a poco
            if (this.displayScore < this.score) {
                // The shown score climbs 5 per frame until it reaches or passes score.
                this.displayScore += 5;
            }
            // === digitos de la puntuacion
            for (int i = 0; i < 5; i++) {

                // Each of the five padded digits becomes a sprite frame index from 0 to 9.
                int hIndex = Character.digit(formatScore(this.displayScore).charAt(i), 10);
                this.digitSprite.drawFrame(g, hIndex, GameScreen.percentOf(135) + (i * this.digitSprite.frameWidth) - shadowMinus, print_y, 0, (byte) 0);
            }
            // === digitos del marcador de vidas
            for (int i = 3; i < 5; i++) {

                // Lives show the last two padded digits, so 3 is drawn as 0 and 3.
                int lIndex = Character.digit(formatScore(this.lives).charAt(i), 10);
                this.digitSprite.drawFrame(g, lIndex, GameScreen.percentOf(7) + (i * this.digitSprite.frameWidth) - shadowMinus, print_y, 0, (byte) 0);
            }

            // === minutos del tiempo actual
            this.digitSprite.drawFrame(g, this.midlet.gameScreen.ticker.minutes, GameScreen.percentOf(69) - shadowMinus, print_y, 0, (byte) 0);
            // === separador entre minutos y segundos
            this.digitSprite.drawFrame(g, 10, GameScreen.percentOf(74) - shadowMinus, print_y, 0, (byte) 0);

            // === digitos de los segundos
            for (int i = 3; i < 5; i++) {
                // Seconds use the last two padded digits in the same way.
                int sIndex = Character.digit(formatScore(this.midlet.gameScreen.ticker.seconds).charAt(i), 10);
                this.digitSprite.drawFrame(g, sIndex, GameScreen.percentOf(66 + i * 5) - shadowMinus, print_y, 0, (byte) 0);
            }
            // === si se acaba el tiempo se pierde la vida
            if (state == 5 && this.midlet.gameScreen.ticker.minutes < 0) {
                // When the time runs out while playing, the same life loss as losing all balls
                // follows.
                this.pendingFlash = true;
            }

            switch (this.state) {
                case 0:// <= PAUSA
                    // Pause shows text 12 and blinks message frame 0.
                    drawText(g, this.texts.getText((short) 12), 64, 64, true);
                    if (blinkPhase) {
                        this.msgSprite.drawFrame(g, 0, 64 - (msgSprite.frameWidth >> 1), textY, 0, (byte) 0);
                    }
                    break;
                case 1: // <= FIN DE PARTIDA

                    // Game over shows text 13 with blinking frame 0.
                    drawText(g, this.texts.getText((short) 13), 64, 64, true);
                    if (blinkPhase) {
                        this.msgSprite.drawFrame(g, 0, 64 - (msgSprite.frameWidth >> 1), textY, 0, (byte) 0);
                    }
                    break;
                case 2:// LISTO PARA LANZAR
                    // Ready to serve shows text 39 and blinks message frame 1.
                    drawText(g, this.texts.getText((short) 39), 64, 64, true);
                    if (blinkPhase) {
                        this.msgSprite.drawFrame(g, 1, 64 - (msgSprite.frameWidth >> 1), textY, 0, (byte) 0);
                    }
                    break;
                case 4:// NIVEL SUPERADO
                    // Stage cleared shows text 38; once, it explodes the remaining balls and adds
                    // 5 points per second left, so 1:20 left gives 80 * 5 = 400.
                    drawText(g, this.texts.getText((short) 38), 64, 64, true);
                    if (blinkPhase) {
                        this.msgSprite.drawFrame(g, 0, 64 - (msgSprite.frameWidth >> 1), textY, 0, (byte) 0);
                    }
                    if (!serveReady) {
                        serveReady = true;
                        for (int i = 0; i < 10; i++) {

                            if (ballActive[i]) {

                                addParticle(10, (this.ballXFine[i] >> 3) - 8, (this.ballYFine[i] >> 3) - 8, 1);
                            }
                        }
                        // bonus por el tiempo restante
                        score += ((this.midlet.gameScreen.ticker.minutes * 60) + this.midlet.gameScreen.ticker.seconds) * 5;
                    }
                    break;
                case 6:// VIDA PERDIDA
                    // Life lost blinks message frame 0 only.
                    if (blinkPhase) {
                        this.msgSprite.drawFrame(g, 0, 64 - (msgSprite.frameWidth >> 1), textY, 0, (byte) 0);
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            System.out.println("petando drawgame");
            e.printStackTrace();
        }
    }

    /**
     * Zero-pads to five digits by appending the value to "00000" and keeping the last five
     * characters: 42 gives "00042", and 123456 gives "23456".
     */
    private final String formatScore(int value) {
        StringBuffer strbuf = new StringBuffer("00000");
        strbuf.append(value);
        String sc = strbuf.toString();
        return sc.substring(sc.length() - 5);
    }

    /**
     * Moves, draws and retires each active particle, and applies pickups when a falling power-up
     * meets the paddle; paint calls it in every state except pause.
     */
    private final void drawParticles(Graphics g) {
        try {
            int fr = 0;
            // Pickup notices are drawn 30 percent up from the bottom edge.
            int Y_TEXTO = GameScreen.percentOf(30);

            if (blinkPhase) {
                // On blink frames falling power-ups use frame type + 10, so they flash between two
                // frames.
                fr = 10;
            }
            for (int i = 0; i < 50; i++) {
                if (particleActive[i]) {
                    // A particle outside 0..176 is flagged off here, but this pass still draws it.
                    if (particleY[i] > 176 || particleY[i] < 0) {
                        particleActive[i] = false;
                        System.out.println("eliminando part\u00edcula por pasarase del suelo");
                    }
                    switch (particleType[i]) {
                        // === potenciadores 0 y 1 ===//
                        case 0:
                        case 1:
                            // Types 0 and 1 fall 3 pixels per frame and on contact set their
                            // power-up flag directly and post notice 50 or 51.
                            this.particleSprite.drawFrame(g, particleType[i] + fr, GameScreen.percentOf(particleX[i]), GameScreen.percentOf(particleY[i]), 0, (byte) 0);
                            particleY[i] += 3;
                            if (hitsPaddle(particleX[i], particleY[i], 11, 11)) {
                                powerUps[particleType[i]] = true;
                                addParticle(particleType[i] + 50, 0, 0, 0);
                                particleActive[i] = false;
                            }
                            break;
                        // === potenciadores 2 a 9 ===//
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // === 2    => raqueta que retiene la pelota
                            // === 3    => disparo
                            // === 4    => raqueta larga
                            // === 5    => raqueta corta
                            // === 6    => mas bolas
                            // === 7    => 1up
                            // === 8    => +100 puntos
                            // === 9    => tiempo a 2:30
                            this.particleSprite.drawFrame(g, particleType[i] + fr, GameScreen.percentOf(particleX[i]), GameScreen.percentOf(particleY[i]), 0, (byte) 0);
                            // Types 2 to 9 fall 2 pixels per frame; on contact they play a sound,
                            // post notice type + 50 and apply their effect.
                            particleY[i] += 2;
                            if (hitsPaddle(particleX[i], particleY[i], 11, 11)) {
                                this.midlet.soundManager.playTrack(PMIDlet.soundPop, 1); // <= sonido choque particula vs paddle
                                addParticle(particleType[i] + 50, 0, 0, 0);
                                particleActive[i] = false;
                                switch (particleType[i]) {
                                    case 2:
                                        // Catch clears shot, long and short.
                                        powerUps[2] = true;
                                        powerUps[3] = false;
                                        powerUps[5] = false;
                                        powerUps[4] = false;
                                        break;
                                    case 3:
                                        powerUps[4] = false;
                                        powerUps[5] = false;
                                        // If catch was on, onTick(KEY_NUM5) first launches any
                                        // held balls, so none stay stuck when catch is removed.
                                        if (powerUps[2]) {
                                            onTick(Canvas.KEY_NUM5);
                                            powerUps[2] = false;
                                        }
                                        powerUps[3] = true;
                                        break;
                                    case 4:
                                        powerUps[3] = false;
                                        if (powerUps[2]) {
                                            onTick(Canvas.KEY_NUM5);
                                            powerUps[2] = false;
                                        }
                                        powerUps[5] = false;
                                        powerUps[4] = true;
                                        break;
                                    case 5:
                                        powerUps[3] = false;
                                        if (powerUps[2]) {
                                            onTick(Canvas.KEY_NUM5);
                                            powerUps[2] = false;
                                        }
                                        powerUps[4] = false;
                                        powerUps[5] = true;
                                        break;
                                    case 6:
                                        // === mas bolas ...
                                        spawnBalls(2);
                                        break;
                                    case 7:
                                        // 1up adds one life; 8 adds 100 points; 9 resets the
                                        // ticker to 2:30.
                                        lives++;
                                        break;
                                    case 8:
                                        score += 100;
                                        break;
                                    case 9:
                                        this.midlet.gameScreen.ticker.setTime(2, 30);
                                        break;
                                    default:
                                        break;
                                }
                                particleActive[i] = false;
                            }
                            break;
                        case 10:
                            // animacion de explosion
                            if (particleFrame[i] < this.shieldSprite.frameCount) {
                                // The explosion frame advances before drawing until it reaches
                                // frameCount, then the slot is freed.
                                particleFrame[i]++;
                                this.shieldSprite.drawFrame(g, particleFrame[i], GameScreen.percentOf(particleX[i]), GameScreen.percentOf(particleY[i]), 0, (byte) 0);
                            } else {
                                particleActive[i] = false;
                            }
                            break;
                        case 11:
                            // === disparo de la raqueta que sube hasta chocar con un bloque
                            particleY[i] -= 5;
                            // A shot rises 5 pixels per frame and reads grid column (x + 2) / 22
                            // and row y / 11; a value below 21 counts as a hit, which leaves an
                            // explosion 10 pixels left, frees the shot and calls hitBlock. Any
                            // exception from the lookup is ignored.
                            int shotX = particleX[i];
                            int shotY = particleY[i];

                            this.explosionSprite.drawFrame(g, 0, GameScreen.percentOf(shotX), GameScreen.percentOf(shotY), 0, (byte) 0);
                            try {

                                if (this.blocks.grid[(shotX + 2) / 22][shotY / 11] < 21) {

                                    addParticle(10, shotX - 10, shotY, 0);
                                    particleActive[i] = false;
                                    this.blocks.hitBlock((shotX + 2) / 22, shotY / 11); // <= el disparo golpea el bloque
                                }

                            } catch (Exception e) {
                            }

                            break;
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 50:
                            // === aviso del potenciador recogido = 50 .. 59
                            if (particleFrame[i] < 10) {
                                // Notices count their frame up to 10 and are then freed; they are
                                // drawn only on blink frames.
                                particleFrame[i]++;
                            } else {
                                particleActive[i] = false;
                            }

                            if (blinkPhase) {
                                // Notices 58 and 59 show texts 40 and 28; the others draw
                                // powSprite frame type - 50.
                                if (particleType[i] == 58) {
                                    drawText(g, this.texts.getText((short) 40), 64, 128 - Y_TEXTO, true);
                                } else if (particleType[i] == 59) {
                                    drawText(g, this.texts.getText((short) 28), 64, 128 - Y_TEXTO, true);
                                } else {
                                    this.powSprite.drawFrame(g, particleType[i] - 50, 64 - (powSprite.frameWidth >> 1), 128 - Y_TEXTO, 0, (byte) 0);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("petando al pintar parts");
            e.printStackTrace();
        }
    }

    // === comprueba si una particula toca la raqueta ===//
    private boolean hitsPaddle(int px, int py, int pw, int ph) {
        // Box overlap test of the particle (px..px+pw, py..py+ph) against the paddle span and a
        // 5-pixel band below paddleY; it is never true in state 6, so pickups do not count after a
        // life is lost.
        boolean hit = true;
        int paddleW = 35;

        if (powerUps[4]) {
            paddleW = 56;
        } else if (powerUps[5]) {
            paddleW = 22;
        }

        if (py > this.paddleY + 5 || this.paddleY > py + ph || px > this.paddleX + paddleW || this.paddleX > px + pw) {
            hit = false;
        }
        if (state == 6) {
            hit = false;
        }
        return hit;
    }

    public final void drawText(Graphics g, String pStr, int x, int y, boolean paint) {
        // Draws black copies offset up-left and, when paint is true, down-right, then white on
        // top, giving an outline; all are anchored bottom-centre in the small system font.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0);
        g.drawString(pStr, x - 1, y - 1, Graphics.BOTTOM | Graphics.HCENTER);

        if (paint) {
            g.drawString(pStr, x + 1, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setColor(0xFFFFFF);
        g.drawString(pStr, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
