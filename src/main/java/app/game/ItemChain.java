package app.game;

/**
 * A list of live sprites taken from a fixed pool, linked through the sprites' prev and next. The
 * free sprites wait in a second chain linked through next.
 */
public class ItemChain
{
	private Sprite head, free;

	public ItemChain(Sprite[] pool)
	{
		for (int i = pool.length - 1; i >= 0; i--)
		{
			pool[i].setNext(free);
			free = pool[i];
		}
	}

	/**
	 * Takes a free sprite and links it at the head.
	 */
	public Sprite pop()
	{
		Sprite sprite = free;
		free = sprite.getNext();
		sprite.setPrev(null);
		sprite.setNext(head);
		if (head != null)
			head.setPrev(sprite);
		head = sprite;
		return sprite;
	}

	/**
	 * Unlinks a live sprite and returns it to the free chain.
	 */
	public void push(Sprite sprite)
	{
		if (sprite.getPrev() != null)
			sprite.getPrev().setNext(sprite.getNext());
		else
			head = sprite.getNext();
		if (sprite.getNext() != null)
			sprite.getNext().setPrev(sprite.getPrev());
		sprite.setPrev(null);
		sprite.setNext(free);
		free = sprite;
	}

	/**
	 * The first live sprite, or null when none is live.
	 */
	public Sprite getCursor()
	{
		return head;
	}
}
