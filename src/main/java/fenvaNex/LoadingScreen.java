/*
 * Shows a black loading screen with the title and a loading line, then starts the game after a
 * short delay. scheduleLoad asks for a repaint, cancels any earlier timer and schedules a task for
 * 100 ms later; that task cancels its own timer and calls midlet.initGame.
 */
package fenvaNex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Canvas
{

  private PMIDlet midlet;
  private Timer timer = new Timer();

  public LoadingScreen(PMIDlet mainGame) 
  {
    midlet = mainGame;
    setFullScreenMode(true);
  }

  final void scheduleLoad() 
  {
    repaint();
    if(timer != null) {timer.cancel();}

    timer = new Timer();
    TimerTask task = new TimerTask() 
    {
      public void run()
      {
        if(null != timer) 
        {
          timer.cancel();
          midlet.initGame();
        }
      }
    };
    timer.schedule(task, 100L);
  }

  protected final void paint(Graphics graphics) 
  {
    graphics.setColor(0);
    // The fill covers a fixed 128 by 128 area, which matches the centre x of 64 used by both
    // strings.
    graphics.fillRect(0, 0, 128, 128);
    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0xFFFFFF);

    graphics.drawString("BLOCK IMPACT", 64, 64, Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(0xCCCCCC);
    graphics.drawString("LOADING...", 64, 32, Graphics.TOP | Graphics.HCENTER);
  }
}
