package unnamed;

public class ViewFlags
{
	/**
	 * Starts true, so every new instance counts as passable until cleared.
	 */
	public boolean passable = true;
}
