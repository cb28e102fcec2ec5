/*
 * Times milliseconds since start; hasElapsed is true only once strictly more than delta passed,
 * also saving now.
 */
package app.game;

public class Stopwatch
{
	public long startTime;
	public long now;
	
	public boolean hasElapsed(long delta)
	{
		now = System.currentTimeMillis();
		
		if (now - startTime > delta)
			return (true);
		else
			return (false);
	}
	
	public void start()
	{
		startTime = System.currentTimeMillis();
	}
}
