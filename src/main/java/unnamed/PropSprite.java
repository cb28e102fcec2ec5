package unnamed;

import app.game.GameUtil;
import app.game.GraphicsUtil;
import app.game.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing lying on a map tile: type 60 is a ground item holding a few medicines (medicine), type 61
 * an unseen event spot. mapName names the map it lies on; the hero's step onto it is handled in
 * Hero.tryMove.
 */
public class PropSprite extends Sprite
{
	/**
	 * poolSize is the pool size a load rebuilds (36 at a new game, one less per freeProp) and
	 * liveCount the number of live props; the save writes both.
	 */
	public static int poolSize, liveCount;
	public String mapName;
	public Medicine medicine;
	private GameCanvas scene;

	public void init(GameCanvas scene, byte type, int x, int y, String mapName)
	{
		this.scene = scene;
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = GameCanvas.TILE_SIZE;
		this.height = GameCanvas.TILE_SIZE;
		this.mapName = mapName;
		// A ground item is one to three herbs or essence grasses; a save keeps only the type, so a
		// loaded game draws them again.
		medicine = type == TYPE_60 ? new Medicine((byte) GameUtil.randomPickPair(Medicine.TYPE_HERB, Medicine.TYPE_ESSENCE_GRASS), GameUtil.randomInt(1, 4)) : null;
	}

	public void paint(Graphics g)
	{
		// thing.bin holds four equal icons in a row; the medicine's category picks one.
		if (type == TYPE_60 & mapName.equals(scene.mapName))
		{
			Image image = GameUtil.getCachedImage("/game/thing.bin");
			GraphicsUtil.drawImageClipped(g, image, x - GameCanvas.cameraX, y - GameCanvas.cameraY, image.getWidth() >> 2, image.getHeight(), medicine.getCategory() * (image.getWidth() >> 2), 0);
		}
	}

	public void update()
	{
	}
}
