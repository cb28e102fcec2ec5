package engine.anim.core;

/**
 * The object an AnuAnimator moves and draws: it gives the screen position and the image slot,
 * takes each frame's step and hears when a play-once action has ended.
 */
public interface AnimationListener
{
	public int getScreenX();

	public int getScreenY();

	public byte getKind();

	public void translate(int dx, int dy);

	public void advance();
}
