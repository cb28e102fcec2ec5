package unnamed;

public class ViewFlags
{
	/**
	 * Starts true, so every new instance counts as enabled until cleared.
	 */
	public boolean enabled = true;
}
