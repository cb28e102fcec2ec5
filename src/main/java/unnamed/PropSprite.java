package unnamed;

import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing lying on a map tile: type 60 is a ground item holding a few medicines (effect), type 61
 * an unseen event spot. key names the map it lies on; the hero's step onto it is handled in
 * Hero.tryMove.
 */
public class PropSprite extends Sprite
{
	/**
	 * offsetX is the size of the pool and offsetY the number of live props; the save writes both.
	 */
	public static int offsetX, offsetY;
	public String key;
	public Medicine effect;
	private GameCanvas scene;

	public void init(GameCanvas scene, byte type, int x, int y, String key)
	{
		this.scene = scene;
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = 16;
		this.height = 16;
		this.key = key;
		// A ground item is one to three herbs or essence grasses; a save keeps only the type, so a
		// loaded game draws them again.
		effect = type == TYPE_60 ? new Medicine((byte) GameUtil.randomPickPair(Medicine.TYPE_HERB, Medicine.TYPE_ESSENCE_GRASS), GameUtil.randomInt(1, 4)) : null;
	}

	public void paint(Graphics g)
	{
		// thing.bin holds four equal icons in a row; the medicine's category picks one.
		if (type == TYPE_60 & key.equals(scene.mapName))
		{
			Image image = GameUtil.getCachedImage("/game/thing.bin");
			GraphicsUtil.drawImageClipped(g, image, x - GameCanvas.cameraX, y - GameCanvas.cameraY, image.getWidth() >> 2, image.getHeight(), effect.getCategory() * (image.getWidth() >> 2), 0);
		}
	}

	public void update()
	{
	}
}
