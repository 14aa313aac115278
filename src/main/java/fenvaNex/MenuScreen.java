/*
 * Drives the screens shown before play as a state machine on the byte field state: 0 pre-splash, 1
 * splash, 2 main menu, 3 instructions, 4 keys, 5 credits, 6 top score, 7 wait before a stage, 8
 * and 1 leave on any key, 9 end of game, 11 exit confirmation, 12 zone selection. keyPressed
 * dispatches on state and passes arrows and fire to selectNext, selectPrevious and activate, which
 * change state, stored settings and the midlet's ticker. paint draws the current state and itself
 * moves states 1 and 7 on. loadSettings fills scores, zone flags and the Continue and top score
 * slots from SettingsStore.
 */
package fenvaNex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pantallas informativas previas al juego. Muestra splash screens, menu principal,
 * instrucciones, creditos y puntuacion maxima. Gestiona la seleccion de las opciones
 * de menu y lanza el juego.
 */
class MenuScreen extends Canvas
{

  /** Referencia a la clase principal. */
  private final PMIDlet midlet;
  
  /** Contador que indica el frame de animacion de la pantalla. */
  public int frame = 0;

  /** Indica si se han cargado los estrellas. */
  private boolean starsLoaded = false;

  /** Variable de control de repintado. */
  private boolean needsRedraw = true;
  
  /** Imagen que contiene el fondo de estrellas. */
  public Image starsImage;
  
  /** Textos de la pantalla e informacion sobre el juego. */
  private final TextLoader texts;

  /** Imagen de splash screen. */
  private Image splashImage;

  /** Imagen de pre-splash screen. */
  private Image preSplashImage;

  /** String que contiene el alfabeto valido. */
  private final String alphabet = "abcdefghijklmn\u00F1opqrstuvwxyz123456789!$%&/()?\u00BF";

  /** Indica el elemento actualmente seleccionado dentro del menu principal. */
  public int selected = 1;

  /** Indica el estado actual de la pantalla. */
  public byte state;

  /** Puntuacion maxima guardada. */
  public int topScore = 0;

  /** Vector de control que indica que zonas fueron completadas. */
  public boolean[] zonesDone = {false, false, false, false, false};

  /** Indica si tras la puntuacion maxima deben mostrarse los creditos. */
  public boolean retry = false;

  /** Indica si se va a continuar el juego desde la partida guardada. */
  public boolean continuing = false;

  /** Indica si hay una partida guardada. */
  public boolean hasSavedGame = false;

  /** Indica si es la primera partida. */
  public boolean fresh = true;

  /** Indica si se ha alcanzado el fin del texto. */
  public boolean textEnd = false;

  /** Indica si debe detenerse el sonido al mostrar el fin de juego. */
  public boolean soundPending;

  /** Indica si hay sesion de juego en curso. */
  public boolean sessionActive;
  
  /** Indica que se esta dibujando por primera vez. */
  public boolean firstPaint = true;

  /** Variable utilizada para guardar una puntuacion. */
  public int points = 0;

  /** nivel actual del jugador. */
  public int levelBase = 0;

  /** Vidas del jugador. */
  public int lives;

  /** Indica el bloque de texto que se muestra. */
  private int textPage = 0;

  /** Array con la informacion de los elementos del menu. */
  private String[] menuLabels = new String[9];

  /**
   * Indica la disponibilidad de las opciones de menu, que pueden
   * no estar habilitadas en tiempo de ejecucion.
   */
  public boolean[] menuEnabled = new boolean[9];

  /** Indica la zona seleccionada. */
  public int zoneIndex = 0;

  public int pendingZone = 0;

  /** Desplazamiento vertical del texto de creditos. */
  private int scrollY = 0;

  /** Indica la posicion del scroll de un texto. */
  private int scrollPos;

  /** Dimensiones de la pantalla. */
  private final int screenWidth = 128,  screenHeight = 128;

  /** Coordenadas de las zonas en la pantalla de seleccion. */
  private int[][] zoneLayout = {{21, 25},{42, 50},{63, 75},{84, 50},{105, 25}};

  /** Sprite con el destello de la seleccion. */
  private SpriteSheet lightSprite;

  /** Frame actual usado para la animacion del destello. */
  private int animFrame = 0;

  /** Constructor principal del Menu. */
  MenuScreen(PMIDlet main, TextLoader textLoader) 
  {
    System.out.println("incio constructor Menu");
    
    lightSprite = new SpriteSheet( "ligth", 1, 1, 48, 16, null, null, false, null);

    texts = textLoader;

    //Configuracion inicial del menu del juego.
    menuLabels[0] = textLoader.getText((short)0);
    // Continue (slot 0), vibration (slot 5) and top score (slot 7) start disabled; loadSettings
    // later enables 0 and 7 from stored data. The menu cycling in selectNext and selectPrevious
    // skips every disabled slot.
    menuEnabled[0] = false;
    menuLabels[1] = textLoader.getText((short)1);
    menuEnabled[1] = true;
    menuLabels[2] = textLoader.getText((short)2);
    menuEnabled[2] = true;
    menuLabels[3] = textLoader.getText((short)3);
    menuEnabled[3] = true;
    menuLabels[4] = textLoader.getText((short)4);
    menuEnabled[4] = true;
    menuLabels[5] = textLoader.getText((short)5);
    menuEnabled[5] = false;
    menuLabels[6] = textLoader.getText((short)6);
    menuEnabled[6] = true;
    // Slot 8, which activate sends to the exit confirmation, takes text 7, and slot 7, which opens
    // the top score, takes text 8, so the last two slots are filled in swapped text order.
    menuLabels[8] = textLoader.getText((short)7);
    menuEnabled[8] = true;
    menuLabels[7] = textLoader.getText((short)8);
    menuEnabled[7] = false;

    midlet = main;

    //Se cargan las imagenes con los splash.
    loadSplashImages();

    // These lives are passed to midlet.startStage whenever a stage is started from state 7.
    lives = 5;
    System.out.println("fin constructor Menu");
  }

  /**
   * Carga los datos de estados de la pantalla de Menu y la
   * partida actual desde la persistencia.
   */
  public final void loadSettings() 
  {
    // Each stored value is read in its own try block, so a failed read leaves the others loaded
    // and only resets the fields of that block.
    try 
    {
        SettingsStore.soundOn = SettingsStore.getBoolean(2);
        PMIDlet.soundEnabled[0] 
                = SettingsStore.soundOn;
    } 
    catch(Exception e) 
    {
      System.out.println("error abriendo rs sound");
    }

    try 
    {
      SettingsStore.vibrationOn = SettingsStore.getBoolean(1);
    }
    catch(Exception e) 
    {
      System.out.println("error abriendo rs vibra");
    }

    try 
    {
      hasSavedGame = SettingsStore.getBoolean(0);
    }
    catch(Exception e) 
    {
      System.out.println("error abriendo rs saved");
      menuEnabled[0] = false;
      levelBase = 0;
      selected = 1;
    }

    try 
    {
      points = SettingsStore.getInt(9);
    } 
    catch(Exception e) 
    {
      System.out.println("error abriendo rs puntos");
      points = 0;
    }

    try 
    {
      topScore = SettingsStore.getInt(8);
    } 
    catch(Exception e) 
    {
      System.out.println("error abriendo rs top puntos");
      topScore = 0;
    }

    // The zone flags below decide hasSavedGame and the cursor start, replacing the value read from
    // key 0 above.
    zonesDone = SettingsStore.loadZonesDone();

    //Hay partida guardada si alguna zona esta completada.
    hasSavedGame = false;
    selected = 1;
    // The first completed zone puts the cursor on Continue (slot 0). With no zone done it stays on
    // New Game (slot 1).
    for(int idx = 0; idx < 5; idx++) 
    {
      if(zonesDone[idx]) 
      {
        hasSavedGame = true;
        selected = 0;
        break;
      }
    }

    menuEnabled[0] = hasSavedGame;
    // The top score slot is offered only once a positive score has been stored under key 8.
    if(topScore > 0)
    {
      menuEnabled[7] = true;
    }
    else
    {
      menuEnabled[7] = false;
    }
  }

  /**
   * Implementa la respuesta a la pulsacion de una tecla.
   *
   * @param keyCode Codigo de la tecla presionada.
   */
  public final void keyPressed(int keyCode) 
  {
    switch(state) 
    {
      // Only key 5 leaves the pre-splash. The pre-splash image is dropped and a collection
      // requested, since that image is never drawn again.
      case 0: //Pre-splash
      {
        if(Canvas.KEY_NUM5 == keyCode) 
        {
          midlet.soundManager.playTrack(PMIDlet.soundMain, 0);
          state = 1;
          preSplashImage = null;
          System.gc();
        }
        break;
      }
      case 1:
      case 8: 
      { 
        state = 2; 
        break; 
      }
      // Any key here starts the stage chosen in activate with the stored points and lives.
      // sessionActive is cleared so that a later paint in state 7 does not show the zone intro
      // again.
      case 7: //Espera antes de la partida
      {
        midlet.gameScreen.ticker.delay = 60;
        midlet.startStage(levelBase, points, lives);
        sessionActive = false;
        state = 2;
        break;
      }
      case 9: //Fin de juego
      {
        // A new record is stored under key 8 and shown on the top score screen (state 6);
        // otherwise the credits (state 5) follow directly.
        if(midlet.playScreen.score > topScore) 
        {
          SettingsStore.setInt(8,midlet.playScreen.score);
          System.out.println("top guardado");
          topScore = midlet.playScreen.score;
          frame = 0;
          state = 6;
        } 
        else 
        {
          midlet.gameScreen.ticker.delay = 80;
          midlet.gameScreen.ticker.paused = false;
          state = 5;
        }

        for(int idx = 0; idx < zonesDone.length; idx++) 
        {
          zonesDone[idx] = false;
          midlet.playScreen.zone = 0;
          midlet.playScreen.stage = 0;
        }
        // All zone progress and points are wiped and saved, and key 0 is cleared, so after the end
        // of the game Continue has nothing to resume.
        points = 0;

        needsRedraw = false;
        // retry makes the top score screen go on to the credits and stops the credits' first paint
        // from cutting the music.
        retry = true;

        SettingsStore.saveAll(zonesDone,points);
        SettingsStore.setBoolean(0,false);
        break;
      }
      case 12: //Seleccion de zona
      {
        // With all five zones done, the end-of-game screen opens with the win track. Otherwise
        // there is no break, so control falls into default and the key acts on the zone selection.
        int solved = 0;
        for(int idx = 0; idx < 5; idx++) 
        {
          if(zonesDone[idx]) {solved++;}
        }

        if(solved == 5) 
        {
          midlet.gameScreen.ticker.paused = false;
          midlet.gameScreen.ticker.delay = 80;
          frame = 0;
          state = 9;
          midlet.soundManager.playTrack(PMIDlet.soundWin, 0);
          continuing = false;
          hasSavedGame = false;
          selected = 1;
          menuEnabled[0] = false;
          break;
        }
      }
      default: 
      {
        // The Continue and top score slots are refreshed on every key that reaches default, so
        // they follow any change made while the game ran.
        menuEnabled[0] = continuing || hasSavedGame;
          if(topScore > 0)
          {
            menuEnabled[7] = true;
          } 

      if(Canvas.RIGHT == getGameAction(keyCode)||Canvas.KEY_NUM6==keyCode) 
      {
        // A key whose code is KEY_STAR never moves forward, even when its game action is RIGHT;
        // the same holds for KEY_POUND and LEFT below.
        if(Canvas.KEY_STAR!=keyCode)
        {
          selectNext();
        }
      }

      if(Canvas.LEFT == getGameAction(keyCode)||Canvas.KEY_NUM4 == keyCode) 
      {
        if(Canvas.KEY_POUND!=keyCode)
        {
            selectPrevious();
        }
      }
      if(Canvas.KEY_NUM5 == keyCode||Canvas.FIRE == getGameAction(keyCode)) {activate();}
      }
    }

    // The repaint is requested on midlet.gameScreen, not on this canvas, after every key in every
    // state.
    midlet.gameScreen.repaint();
  }

  private final String getToggleLabel(boolean enabled) 
  {
    // Text 9 is used for an enabled option and text 10 for a disabled one; paint appends it to the
    // sound and vibration labels.
    return texts.getText(enabled ? (short)9 : (short)10);
  }

  private final void selectNext() 
  {
    switch(state) 
    {
      case 2: //Menu principal
      {
        // The cursor steps past disabled slots and wraps from 8 to 0. For example, from 6 with
        // slot 7 disabled it lands on 8; from 8 with Continue disabled it wraps to 0 and moves on
        // to 1.
        do 
        {
          if(++selected == menuEnabled.length) 
          {
            selected = 0;
          }
        }
        while(!menuEnabled[selected]);
        needsRedraw = true;
        break;
      }
      case 3: //Instrucciones
      {
        // Right turns the page until paint has set textEnd on a page that ran out of lines; the
        // next right then returns to the menu.
        if(!textEnd) 
        {
          textPage++;
          break;
        }
        midlet.gameScreen.ticker.delay = 60;
        midlet.gameScreen.ticker.paused = true;
        frame = 0;

        state = 2;
        break;
      }
      case 11: //Salida
      {
        // Right on the exit confirmation stops any playing track and quits.
        SoundPlayer.stopIfPlaying();
        midlet.quitGame();
        break;
      }
      case 12: 
      {
        // Zone selection wraps 0 to 4 in both directions.
        if(++zoneIndex > 4) 
        {
          zoneIndex = 0;
        }
        break;
      }
    }
  }

  private final void selectPrevious() 
  {
    switch(state) 
    {
      case 2: 
      {
        do 
        {
          if(--selected < 0) 
          {
            // Stepping back past slot 0 wraps to the last slot, 8, and keeps stepping while the
            // slot is disabled.
            selected = menuEnabled.length - 1;
          }
        }
        while(!menuEnabled[selected]);

        needsRedraw = true;
        break;
      }
      case 3: 
      {
        // textEnd is cleared so that going back a page and then right again turns pages instead of
        // leaving. On page 0, left returns to the menu.
        textEnd = false;

        if(textPage > 0) 
        {
          textPage--;
          break;
        } 
        else 
        {
          textPage = 0;
        }

        midlet.gameScreen.ticker.delay = 60;
        midlet.gameScreen.ticker.paused = true;
        frame = 0;

        state = 2;
        break;
      }
      case 4: //Teclas
      {
        midlet.gameScreen.ticker.delay = 60;
        midlet.gameScreen.ticker.paused = true;
        frame = 0;

        state = 2;
        break;
      }
      case 6: //Puntuacion maxima
      {
        // After the end of the game (retry set), leaving the top score goes on to the credits with
        // the ticker running; otherwise it returns to the paused menu.
        if(retry) 
        {
          state = 5;
          midlet.gameScreen.ticker.delay = 50;
          midlet.gameScreen.ticker.paused = false;
        } 
        else 
        {
          state = 2;
          midlet.gameScreen.ticker.delay = 60;
          midlet.gameScreen.ticker.paused = true;
        }
        break;
      }
      case 5: //Creditos
      {
        // Leaving the credits stops the win track that activate started for them.
        SoundPlayer.stopIfPlaying();
        state = 2;
        midlet.gameScreen.ticker.delay = 60;
        midlet.gameScreen.ticker.paused = true;
        break;
      }
      case 11: 
      {
        midlet.gameScreen.ticker.delay = 60;
        midlet.gameScreen.ticker.paused = true;
        frame = 0;

        state = 2;
        break;
      }
      case 12: {
        if(--zoneIndex < 0) 
        {
          zoneIndex = 4;
        }
        break;
      }
    }
  }

  /** Implementa la accion de pulsar la opcion de menu actualmente seleccionada. */
  private final void activate() 
  {
    switch (state) 
    {
      case 12:
      {
          // Only a zone not yet completed can be entered. Each zone spans four stages, so zone 2
          // starts at stage 8. Its music track is the zone index plus one.
          if(!zonesDone[zoneIndex]) 
          {
            levelBase = zoneIndex * 4;

            midlet.playScreen.stage = levelBase;
            midlet.playScreen.zone = zoneIndex;

            midlet.soundManager.playTrack((byte)(zoneIndex + 1), 0);
            state = 7;
        }
        break;
      } 
      case 2: 
      {
        switch (selected) 
        {
          case 0: //CONTINUE
          {
            // fresh is cleared once a session has begun, so later Continue presses resume the
            // running game. The first press reloads the zone flags and opens the zone selection.
            if (!fresh)
            {
              midlet.resumeGame();
              SoundPlayer.stopIfPlaying();
            }
            else 
            {
              zonesDone = SettingsStore.loadZonesDone();
              state = 12;
              fresh = false;
              levelBase = 0;
              soundPending = true;
              sessionActive = true;
              frame = 0;
            }
            break;
          }
          case 1: 
          { //NEW GAME
             // New game wipes every zone flag and the points, saves them and clears key 0 before
             // opening the zone selection at stage 0.
             for(int idx = 0; idx < zonesDone.length; idx++)
             {
               zonesDone[idx] = false;
               midlet.playScreen.zone = 0;
               midlet.playScreen.stage = 0;
             }
             points = 0;

             SettingsStore.saveAll(zonesDone, points);
             SettingsStore.setBoolean(0, false);
             levelBase = 0;
             fresh = false;
             state = 12;
             soundPending = true;
             sessionActive = true;
             frame = 0;
            break;
          }
          case 2: 
          {
            state = 3;
            textPage = 0;
            textEnd = false;
            midlet.gameScreen.ticker.paused = false;
            midlet.gameScreen.ticker.delay = 80;
            frame = 0;
            break;
          }
          case 3: 
          {
            state = 4;
            midlet.gameScreen.ticker.paused = false;
            midlet.gameScreen.ticker.delay = 80;
            frame = 0;
            break;
          }
          case 4: //SOUND
          {
            // The stored sound flag (key 2) is flipped and the main track stopped or started to
            // match, then soundOn is copied into PMIDlet.soundEnabled[0].
            if (SettingsStore.soundOn) 
            {
              SettingsStore.setBoolean(2, false);
              SoundPlayer.stopIfPlaying();
            }
            else 
            {
              SettingsStore.setBoolean(2, true);
              midlet.soundManager.playTrack(PMIDlet.soundMain, 0);
            }

            PMIDlet.soundEnabled[0] = SettingsStore.soundOn;
            break;
          }
          case 5: //VIBRATION
          {
            // Vibration only flips its stored flag under key 1.
            if (SettingsStore.vibrationOn) 
            {
              SettingsStore.setBoolean(1, false);
            }
            else 
            {
              SettingsStore.setBoolean(1, true);
            }
            break;
          }
          case 6: 
          { //CREDITS
            state = 5;
            midlet.soundManager.playTrack(PMIDlet.soundWin, 0);
            // The credits start from the offset given by GameScreen.percentOf(220). paint then
            // lowers scrollY by one on each frame, which moves the credits upward.
            scrollY = GameScreen.percentOf(220);
            midlet.gameScreen.ticker.paused = false;
            midlet.gameScreen.ticker.delay = 80;
            frame = 0;
            break;
          }
          case 7: 
          {
              state = 6;
              // scrollPos is reset for the top score screen, which needs the ticker running like
              // the other animated screens.
              scrollPos = 0;
              midlet.gameScreen.ticker.paused = false;
              midlet.gameScreen.ticker.delay = 80;
              needsRedraw = true;
              frame = 0;
              break;
          }
          case 8:
          {
            frame = 0;
            midlet.gameScreen.ticker.delay = 80;
            midlet.gameScreen.ticker.paused = false;
            // The exit choice opens a confirmation (state 11), where right quits and left returns
            // to the menu.
            state = 11;
            break;
          }
        }
      }
    }
  }

  /** Pinta la pantalla correspondiente al estado actual. */
  public final void paint(Graphics graphics) 
  {
    // The layout values are derived through GameScreen.percentOf, so text spacing is computed from
    // them rather than fixed, unlike the fixed 128 by 128 area cleared below.
    int upperY = GameScreen.percentOf(2);
    int centerY = GameScreen.percentOf(38);
    int margin = GameScreen.percentOf(5);

    graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
    graphics.setClip(0,0,screenWidth,screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0,0,screenWidth,screenHeight);
    graphics.setColor(0xFFFFFF);

    switch(state) 
    {
      case 0: 
      {
        paintPreSplash(graphics);
        break;
      }
      case 1: 
      {
        // The splash is drawn only once: the same paint switches to the menu, starts the main
        // track and asks for another repaint, so the menu is drawn over the splash next.
        paintSplash(graphics);
        state = 2;
        midlet.soundManager.playTrack(PMIDlet.soundMain, 0);
        midlet.gameScreen.repaint();
        break;
      }
      case 2: 
      {
        String label = null;
        paintSplash(graphics);

        // Only the selected label is shown, below the splash at y = 128 - centerY. The sound and
        // vibration slots add their current on or off text.
        if(selected == 4) //Opciones de sonido y vibracion.
        {
          label = texts.getText((short)4) + " " + getToggleLabel(SettingsStore.soundOn);
        } 
        else if(selected == 5) 
        {
          label = texts.getText((short)5) + " " + getToggleLabel(SettingsStore.vibrationOn);
        }
        else 
        {
          label = menuLabels[selected];
        }
        midlet.playScreen.drawText(graphics, label, 64, 128 - centerY, true);
        needsRedraw = false;
        firstPaint = true;
        break;
      }
      // -------- ABOUT ---------
      case 3: 
      {
        paintBackground(graphics, -1);
        int offY = GameScreen.percentOf(40);
        int lineH = GameScreen.percentOf(17);
        int lines = GameScreen.percentOf(8);
        String s = "Bienvenido a zona de guerra. Rompe las defensas de cada zona enemiga. Cada una tendr\u00E1 4 \u00E1reas que has de superar. Acumula todos los puntos posibles. Cuentas con cinco vidas para pasarte una zona. Si las pierdes tendr\u00E1s que empezar esa zona desde el principio.";
        Vector v = wrapText(s);
        for(int idx = 0; idx < lines; idx++) 
        {
          if(textPage * lines + idx < v.size())
          {
			graphics.drawString((String)v.elementAt(idx+ (textPage*lines)),64,offY + (lineH * idx),Graphics.BOTTOM|Graphics.HCENTER);
          }
          else
          {
              textEnd = true;
          }
        }

        graphics.drawString(texts.getText((short)14),margin,screenHeight-margin,Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawString(texts.getText((short)15),screenWidth-margin,screenHeight-margin,Graphics.BOTTOM|Graphics.RIGHT);
        needsRedraw = true;
        break;
      }
      case 4: 
      {
        paintBackground(graphics, -1);
        String[] text = new String[6];
        String s1 = texts.getText((short)25) + " 4";
        String s2 = texts.getText((short)26) + " 6";
        String s3 = texts.getText((short)29) + " 5";
        int topLine = GameScreen.percentOf(14);

        // Empty strings fill the even rows, so the three key hints appear with a blank row between
        // them.
        text[0] = "";
        text[1] = s1;
        text[2] = "";
        text[3] = s2;
        text[4] = "";
        text[5] = s3;

        for(int idx = 0; idx < 6; idx++) 
        {
		  graphics.drawString(text[idx],64,upperY + topLine * idx + centerY + 15,Graphics.BOTTOM|Graphics.HCENTER);
        }

        graphics.drawString(texts.getText((short)14),margin,screenHeight - margin,Graphics.BOTTOM|Graphics.LEFT);
        needsRedraw = true;
        break;
      }
      case 5: 
      {
        int lineH = GameScreen.percentOf(14);
        String[] text = new String[14];

        paintBackground(graphics, -1);

        text[0] = "BLOCK IMPACT";
        text[1] = "";
        text[2] = "Acme Games";
        text[3] = "Studio Partners";
        text[4] = "";
        text[5] = texts.getText((short)31);
        text[6] = texts.getText((short)32);
        text[7] = "";
        text[8] = texts.getText((short)33);
        text[9] = texts.getText((short)34);
        text[10] = "Acme Games";
        text[11] = "Game Works";
        text[12] = "";
        text[13] = "www.acmegames.example";

        graphics.setColor(0xFFFF00);

        for(int idx = 0; idx < 14; idx++) 
        {
          // A row is drawn only between the upper margin and a lower limit, so rows appear from
          // below and vanish at the top as scrollY falls.
          if(scrollY + (idx * 14) > upperY &&
            scrollY + (idx * lineH) < screenHeight - upperY - centerY + 48) 
          {
            graphics.drawString(text[idx],64,scrollY + (lineH * idx)+upperY,Graphics.BOTTOM|Graphics.HCENTER);
          }
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawString("OK",margin,screenHeight-margin,Graphics.BOTTOM|Graphics.LEFT);
        scrollY--;

        // Past -140 a fading word is drawn, with scrollY held at -224 at most. At -150 the colour
        // is (40, 40, 30); at -224 it is (188, 188, 252), so every part stays within 0..255.
        if(scrollY < -140) 
        {
          if(scrollY < -224) {scrollY = -224;}
          int colors = -((140+scrollY)*2)+20;
          int alpha = -((140+scrollY)*3);
          graphics.setColor(colors,colors, alpha);
          graphics.drawString("Acme",64,64, Graphics.BOTTOM|Graphics.HCENTER );
        }

        // The music is stopped on the first credits frame only when reached from the menu; after
        // the end of the game (retry) the win track keeps playing.
        if (firstPaint && !retry) SoundPlayer.stopIfPlaying(); 
        firstPaint = false;
        retry = false;
        break;
      }
      case 6: 
      {
        midlet.gameScreen.ticker.paused = false;
        midlet.gameScreen.ticker.delay = 50;
            paintBackground(graphics, -1);
            midlet.playScreen.drawText(graphics, texts.getText((short)35), 64, 64, true);
            // The score is drawn one centerY below the label.
            midlet.playScreen.drawText(graphics, "" + topScore, 64, 64+centerY, true);
            graphics.drawString("OK",margin,screenHeight-margin,Graphics.BOTTOM|Graphics.LEFT);
        break;
     }
      case 7: 
      {
        // With a session started by activate, the zone intro is drawn while waiting for a key;
        // otherwise the stage starts at once and the menu returns.
        if (sessionActive)
        {
          midlet.playScreen.drawZoneIntro(graphics);
        }
        else
        {
          midlet.gameScreen.ticker.delay = 60;
          midlet.startStage(levelBase, points, lives);
          state = 2;
          midlet.soundManager.playTrack(PMIDlet.soundMain, 0);
        }
        break;
      }
      case 9: 
      {
        paintBackground(graphics, -1);
        Vector v = wrapText(texts.getText((short)36));
        // At most eight wrapped lines are drawn, 14 pixels apart from y = 76. soundPending stops
        // the track once per end-of-game, and scrollY is reset to a raw 220 for the credits that
        // follow.
        for(int idx = 0; idx < 8; idx++) 
        {
          if(idx < v.size())
          {
            graphics.drawString((String)v.elementAt(idx),64,14 * idx + 48 + 28,Graphics.BOTTOM|Graphics.HCENTER);
          }
          else
          {
            textEnd = true;
          }
        }
        if (soundPending) SoundPlayer.stopIfPlaying(); 
        soundPending = false;
        scrollY = 220;
        break;
      }
      case 12: 
      {
        midlet.gameScreen.ticker.paused = false;
        midlet.gameScreen.ticker.delay = 50;

    paintBackground(graphics, 1);
        
        // animFrame counts 1, 2, 3, 4, 0 in a cycle, so the flash is drawn on 2 of every 5 frames,
        // offset from the chosen zone's coordinates.
        if(animFrame < 4) animFrame++; else animFrame = 0;
        if(animFrame<2)lightSprite.drawFrame( graphics, 0, zoneLayout[zoneIndex][0] - 16 - 12, zoneLayout[zoneIndex][1] + 16 + 3, 0, (byte)2);
        for(int i = 0;i<5;i++)
        {
          // Each zone draws its own sprite frame, its index i, at its fixed position in
          // zoneLayout.
          midlet.playScreen.zoneSprite.drawFrame( graphics, i, zoneLayout[i][0],zoneLayout[i][1], 0,(byte)17);
        }

        midlet.playScreen.drawText(graphics, "ZONA " + (1 + zoneIndex), 64, 104, true);

        if(zonesDone[zoneIndex]) 
        {
          midlet.playScreen.drawText(graphics, "ZONA COMPLETADA", 64, 64+centerY, true);
        } 

        graphics.drawString("Elige zona",64,screenHeight-margin,Graphics.BOTTOM|Graphics.HCENTER);
        break;
      }
      case 11: 
      {
        paintBackground(graphics, -1);
        // Text 24 labels the left key, which cancels in selectPrevious, and text 23 labels the
        // right key, which quits in selectNext.
        midlet.playScreen.drawText(graphics, texts.getText((short)22), 64, 64, true);
        graphics.drawString(texts.getText((short)24), margin, screenHeight - margin, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(texts.getText((short)23), screenWidth - margin, screenHeight - margin, Graphics.BOTTOM | Graphics.RIGHT);
        needsRedraw = true;
        break;
      }
    }
  }

  /**
   * Trocea un texto en lineas de texto, sin partir palabras.
   *
   * @param s String/texto del que quieres saber sus trozos.
   *
   * @return Vector de strings, con los trozos del texto original.
   */
  private final Vector wrapText(String s) 
  {
    Vector lines = new Vector();
    // Each line is cut at the last space at or before pos + 22, and that space is dropped. For
    // example, if position 22 is a letter and the nearest space before it is at 18, the line is
    // chars 0 to 17 and the next starts at 19. A remainder ending within the window is taken
    // whole.
    int pos = 0, maxChars=22;
    while(pos < s.length()) 
    {
      int end = pos + maxChars;
      if(end < s.length() - 1) 
      {
        while(s.charAt(end) != ' ') {end--;}
          lines.addElement(s.substring(pos,end));
          pos = end + 1;
      } 
      else 
      {
        lines.addElement(s.substring(pos,s.length()));
        pos = s.length();
      }
    }

    return lines;
  }

  private final void paintPreSplash(Graphics graphics) {
    // The image is centred on the 128 by 128 screen at 64,64, like the splash below.
    graphics.drawImage(preSplashImage,64,64,Graphics.HCENTER|Graphics.VCENTER);
  }

  private final void paintSplash(Graphics graphics) {
    graphics.drawImage(splashImage,64,64,Graphics.HCENTER|Graphics.VCENTER);
  }

  /** Pinta el fondo estrellado, cargandolo si es necesario. */
  public final void paintBackground(Graphics  graphics, int anim) 
  {
    if(!starsLoaded) 
    {
      loadStarsImage();
    }

    // The star image is drawn centred; the anim argument does not change what is drawn.
    graphics.drawImage(starsImage,64,64,Graphics.HCENTER|Graphics.VCENTER);
  }

  private final void loadStarsImage() 
  {
    try 
    {
      starsImage = Image.createImage("/fenvaNex/png/ss2.png");
    }
    catch(IOException e) 
    {  
      System.out.println("Error al crear fondo estrellas");
    }
  }

  /** Carga las imagenes de Splash. */
  private final void loadSplashImages() 
  {
    System.out.println("INTENTANDO CREAR SPLASHES");
    // Each splash loads in its own try block, so a missing file leaves only that image unset.
    try 
    {
      splashImage = Image.createImage("/fenvaNex/png/ss.png");
    }
    catch(IOException e) 
    {
      System.out.println("error al abrir splash");
    }

    try 
    {
      preSplashImage = Image.createImage("/fenvaNex/png/ps.png");
    }
    catch(IOException e) 
    {  
      System.out.println("error al abrir presplash");
    }
  }
}
