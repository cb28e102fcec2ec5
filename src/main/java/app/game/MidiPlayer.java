/*
 * Plays one MIDI resource at a time through a single Player: play first stops and closes any
 * current player, and only when enabled creates a new one from the resource, applies the stored
 * volume and loop count, and starts it.
 */
package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{
	/**
	 * LOOP_FOREVER's -1 is the Player loop count for endless repetition.
	 */
	public static final int LOOP_ONCE = 1;
	public static final int LOOP_FOREVER = -1;

	public String resourcePath;
	public Player player;
	
	public int volume = 100;
  public boolean enabled = true;
    
	/**
	 * Stores the level only; it applies from the next play.
	 */
	public void setVolume(int volume)
	{
		this.volume = volume;
	}
	
	public int getVolume()
	{
		return volume;
	}
	
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
    
  public boolean isEnabled()
  {
    return enabled;
  }
    
	public int getState()
	{
		if (player != null)
		{
			return player.getState();
		}
		else
		{
			// Having no player reads as closed.
			return Player.CLOSED;
		}
	}
	
	public void play(String resourcePath, int loopCount)
	{
		// Any exception while stopping, creating or starting is swallowed without reporting.
		try
		{
			stop();
            
      if (enabled)
      {
  			this.resourcePath = resourcePath;
  			
  			player = Manager.createPlayer(getClass().getResourceAsStream(this.resourcePath), "audio/midi");
  			player.realize();
  			
  			VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
  		    volumeControl.setLevel(volume);
  		    
  			player.setLoopCount(loopCount);
  			player.start();
      }
		}
		catch (Exception e)
		{
		}
	}
	
	public void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.close();
				player = null;
			}
			catch (Exception e)
			{
			}
			
			System.gc();
		}
	}
}
