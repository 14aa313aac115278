/*
 * Plays MIDI music and AMR sound effects from resources through one static Player, so starting any
 * track closes the one before it and music and effects never overlap. The constructor stores the
 * name lists and path in static fields shared by every instance. playTrack maps a single index
 * onto either list, and stopAll stops the current player. Failures are swallowed or only printed.
 */
package fenvaNex;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundPlayer
{
    public static byte midiCount,
	    currentSound = 0x00,
	    currentMusic = 0x00;
    public static boolean midiPlaying = false;
    public static Player player;
    public static boolean musicOn = true;
    private static int sfxCount,
	    totalTracks;
    private static String basePath;
    private static String[] midiNames,
	    sfxNames;
    /**
     * Indexed by sound-effect number, not track number; true lets start be called even when the
     * player already reports STARTED.
     */
    private static boolean[] loopable;

    public SoundPlayer(String[] midi, String[] sounds, boolean[] mustLoop, String path)
    {
	midiNames = midi;
	sfxNames = sounds;
	loopable = mustLoop;
	basePath = path;
	midiCount = (byte) (midiNames.length);
	sfxCount = sfxNames.length;
	totalTracks = (midiCount + sfxCount);
	currentSound =
		currentMusic =
		0x00;
    }

    /**
     * Indexes 0..midiCount-1 are music, the next sfxCount are effects and 100 stops everything.
     * For example, with 3 songs and 4 effects, index 5 plays effect 2. Other values, or sound
     * being disabled, do nothing.
     */
    public final void playTrack(byte index, int loop)
    {

	if (index == 100)
	{
	    stopAll();
	}
	else
	if (index > -1 && index < totalTracks && PMIDlet.soundEnabled[0])
	{
	    try
	    {
		if (index < midiCount)
		{
		    playMusic(index, loop);
		}
		else
		{
		    playSound((byte) (index - midiCount));
		}
	    } catch (Exception ignore)
	    {
	    }
	}
    }

    public final void playSound(byte index)
    {
	if (PMIDlet.soundEnabled[0])
	{
	    try
	    {
		player.stop();
		if (!(midiPlaying))
		{
		    player.deallocate();
		    player.close();
		}
		else
		{
		    if (midiPlaying)
		    {
			player.deallocate();
			player.close();
		    }
		}
	    }
	    catch (Exception ignore)
	    {
	    }
	    try
	    {
		player = null;
		System.gc();

		player = Manager.createPlayer(getClass().getResourceAsStream(basePath + sfxNames[index] + ".amr"), "audio/amr");
		player.realize();
	    }
	    catch (MediaException ignore)
	    {
	    }
	    catch (Exception ignore)
	    {
	    }
	}

	try
	{
	    if (loopable[index] || (player.getState()) != Player.STARTED)
	    {
		player.start();
		currentSound = index;
		midiPlaying = false;
	    }
	} catch (Exception ignore)
	{
	}
    }

    public final void playMusic(byte index, int loop)
    {

	int count = 1;
	// A loop of 0 asks for endless looping (loop count -1); any other value plays the song once.
	if (loop == 0)
	{
	    count = -1;
	}


	System.out.println("tira m\u00fasic1");
	try
	{
	    try
	    {
		if (!(midiPlaying))
		{
		    player.deallocate();
		    player.close();
		}
		else
		{
		    if (midiPlaying)
		    {
			player.deallocate();
			player.close();
		    }
		}
	    }
	    catch (Exception e)
	    {
		System.out.println("error de midi " + e);
	    }
	}
	finally
	{
	}
	try
	{
	    player = null;
	    System.gc();
	    player = Manager.createPlayer(getClass().getResourceAsStream(basePath + midiNames[index] + ".mid"), "audio/midi");
	    player.realize();
	}

	catch (MediaException ex)
	{
	    System.out.println("media error: " + ex);
	}
	catch (Exception ex)
	{
	    System.out.println("exception error : " + ex);
	}
	try
	{

	    try
	    {
		// The loop count is set after prefetch and before start, while the player is not yet
		// started.
		player.prefetch();
		player.setLoopCount(count);
		player.start();
		System.out.println("tira music");
		musicOn = true;
		currentMusic = index;
		midiPlaying = true;

	    }
	    catch (MediaException ex)
	    {
		System.out.println("error de media" + ex);
	    }
	    catch (Exception ex)
	    {
		System.out.println("error de midi " + ex);
	    }
	}
	finally
	{
	}
    }

    public static final void stopIfPlaying()
    {
	if (player != null)
	{
	    stopAll();
	}
    }

    public static final void stopAll()
    {
	try
	{
	    if (player != null)
	    {
		player.stop();} }catch (MediaException e){}

	try
	{
	    if (player != null)
	{
	    player.stop();
	}
	}
	catch (MediaException e)
	{
	}

    // musicOn is cleared even when there was no player to stop.
    musicOn = false;
}
}
