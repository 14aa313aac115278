/*
 * A full-screen canvas that forwards painting and key presses to the midlet's menu screen (screen
 * 0) or play screen (screen 1). Its Menu command becomes a right soft key press for the play
 * screen.
 */
package fenvaNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen
	extends Canvas
	implements CommandListener
{

    public static final Command MENU_COMMAND = new Command("Menu", Command.BACK, 0);
    public GameTimer ticker;
    /**
     * Selects the target: 0 for menu, 1 for play; any other value paints nothing and ignores keys.
     */
    public byte screen;
    private PMIDlet midlet;

    public GameScreen(PMIDlet midlet)
    {
	this.midlet = midlet;
	screen = 0x00;
	ticker = new GameTimer(this, (short) 60);
	this.addCommand(MENU_COMMAND);
	this.setCommandListener(this);
    }

    protected void paint(Graphics g)
    {
	setFullScreenMode(true);
	g.setClip(0, 0, 128, 138);
	switch (screen)
	{
	    case (0x00):
		{
		    midlet.menuScreen.paint(g);
		    break;
		}
	    case (0x01):
		{
		    midlet.playScreen.paint(g);
		    break;
		}
	    default:
		{
		    break;
		}
	}
    }

    protected void keyPressed(int keyCode)
    {
	switch (screen)
	{
	    case (0x00):
		{
		    midlet.menuScreen.keyPressed(keyCode);
		    break;
		}
	    case (0x01):
		{
		    midlet.playScreen.keyPressed(keyCode);
		    break;
		}
	}
    }

    /**
     * Only the play screen receives key releases.
     */
    protected void keyReleased(int keyCode)
    {
	switch (screen)
	{
	    case (0x01):
		{
		    midlet.playScreen.keyReleased(keyCode);
		    break;
		}
	}
    }

    public void commandAction(Command c, Displayable d)
    {
	System.out.println("commandAction");
	switch (screen)
	{
	    case (0x01):
		{
		    if (c == MENU_COMMAND)
		    {
			System.out.println("pulsada SOFTKEY2");
			// key code of the right soft key
			midlet.playScreen.keyPressed(-7);
		    }

		    break;
		}
	}
    }

    /**
     * Scales a percentage of 76 with integer truncation: percentOf(50) = 3800/100 = 38, and
     * percentOf(10) = 7.
     */
    public static int percentOf(int percent)
    {
	percent *= 76;
	percent /= 100;
	return percent;
}
}
