package unnamed;

import engine.anim.core.AnimationListener;
import engine.anim.core.AnuAnimator;
import engine.anim.core.FontLoader;
import engine.anim.core.PageFont;
import app.game.GameConfig;
import app.game.GameUtil;
import app.game.Sprite;
import javax.microedition.lcdui.Graphics;

/**
 * Battle-side hero sprite. state drives the animation, and the skill A/B/C flags and counters
 * track timed status effects.
 */
public class Pet extends Sprite implements AnimationListener {
	/**
	 * Used as the defeated state, which waits for the message box shown from state 4.
	 */
	public static final byte STATE_IDLE = -128;
	private final int baseX;
	private final int baseY;
	public GameCanvas player;
	public static final byte CHANNEL_0 = 0;
	public static final byte CHANNEL_1 = 1;
	public AnuAnimator animator;
	private PageFont resource;
	public static final int SPRITE_WIDTH = 14;
	public static final int SPRITE_HEIGHT = 49;
	public static final byte STATE_REST = 0;
	public static final byte STATE_LEFT = 1;
	public static final byte STATE_RIGHT = 2;
	public static final byte STATE_ATTACK_A = 3;
	public static final byte STATE_RETURN = 4;
	public static final byte STATE_HURT_A = 5;
	public static final byte STATE_HURT_B = 6;
	public static final byte STATE_HURT_C = 7;
	public static final byte STATE_SKILL_A = 8;
	public static final byte STATE_SKILL_B = 9;
	public static final byte STATE_SKILL_C = 10;
	private int state;
	public boolean monsterTurn;
	public long turnDelay;
	public boolean bumped;
	public boolean skillAActive;
	public byte skillACount;
	public boolean skillBActive;
	public byte skillBCount;
	public boolean skillCActive;
	public byte skillCCount;
	byte pending;

	public Pet(GameCanvas player, byte type, int offsetX, int baseY) {
		this.player = player;
		this.type = type;
		// 14 matches SPRITE_WIDTH. The base position is kept so a restart can put the sprite back.
		this.baseX = 14 + offsetX;
		this.baseY = baseY;
		this.x = 14 + offsetX;
		this.y = baseY;

		try {
			this.resource = FontLoader.load("/anu/hero/PuPa.anu", false, AnuImageLoader.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If loading failed above, the animator is still built, with a null resource.
		this.animator = new AnuAnimator(this.resource, this);
		this.setState(0);
		this.layer = 0;
	}

	public void update() {
		switch(this.state) {
		case 3:
			// The enemy pose is switched once, when the animation reaches a fixed point in this
			// state. The pose check stops it being set again on every tick.
			if (((this.getAnimState() == 8 ? 1 : 0) & (this.player.enemy.getPose() != 2 ? 1 : 0)) != 0) {
				this.player.enemy.setState(2);
			}
			break;
		case 5:
			if (((this.getAnimState() == 16 ? 1 : 0) & (this.player.enemy.getPose() != 3 ? 1 : 0)) != 0) {
				this.player.enemy.setState(3);
			}
			break;
		case 6:
			if (((this.getAnimState() == 19 ? 1 : 0) & (this.player.enemy.getPose() != 4 ? 1 : 0)) != 0) {
				this.player.enemy.setState(4);
			}
			break;
		case 7:
			if (((this.getAnimState() == 14 ? 1 : 0) & (this.player.enemy.getPose() != 5 ? 1 : 0)) != 0) {
				this.player.enemy.setState(5);
			}
		}

		this.animator.tick();
	}

	public void advance() {
		switch(this.state) {
		case -128:
			// On confirm, hero stats are restored, all three effects are cleared and the sprite
			// returns to rest at its base position. Otherwise the defeat handling runs.
			if (this.player.paymentPanel.isComplete()) {

				this.player.hero.restore();
				this.skillAActive = false;
				this.skillACount = 0;
				this.skillBActive = false;
				this.skillBCount = 0;
				this.skillCActive = false;
				this.skillCCount = 0;
				this.x = this.baseX;
				this.y = this.baseY;
				this.setState(0);
				return;
			}

			this.player.onPlayerDefeated();
			return;
		case 1: {
			// Defense is hero.defense plus the defense of any type-1 equip.
			int defense = this.player.hero.defense + (this.player
							.findEquipByType((byte) 1) != null
											? ((ItemType)this.player
															.findEquipByType((byte) 1))
															.getDefense()
							: 0);
			// Damage is the multiplier times (enemy attack minus defense), and a bump adds at
			// least 1 to defense. For attack 30 and defense 10: 20 normally, and 30 - (3 + 10) =
			// 17 when bumped. State 2 doubles these to 40 and 34.
			this.applyDamage(1
							* (this.player.enemy.attack - (this.bumped
											? (defense / 3 < 1 ? 1 : defense / 3)
															+ defense
											: defense)));
			return;
		}
		case 2: {
			int defense = this.player.hero.defense + (this.player
							.findEquipByType((byte) 1) != null
											? ((ItemType)this.player
															.findEquipByType((byte) 1))
															.getDefense()
							: 0);
			this.applyDamage(2
							* (this.player.enemy.attack - (this.bumped
											? (defense / 3 < 1 ? 1 : defense / 3)
															+ defense
											: defense)));

			return;
		}
		case 3:
		case 5:
		case 6:
		case 7:
			// An active effect with hits left takes precedence over resting. A maps to state 8, B
			// to 10 and C to 9, the same pairing applyDamage uses.
			if (this.skillAActive & this.skillACount > 0) {
				this.setState(8);
				return;
			}

			if (this.skillBActive & this.skillBCount > 0) {
				this.setState(10);
				return;
			}

			if (this.skillCActive & this.skillCCount > 0) {
				this.setState(9);
				return;
			}

			this.setState(0);
			return;
		case 4:
			this.player.paymentPanel.select(1);
			this.player.previousState = this.player.state;
			// Both states are set directly instead of through setState, so the current animation
			// keeps running while the message box waits.
			this.player.state = -128;
			this.state = -128;
			return;
		default:
		}
	}

	public void drainStat(int hurtState) {
		if (hurtState == 5) {
			// Hurt states 5, 6 and 7 drain 13, 41 and 160 from currentMp, which is floored at 0.
			this.player.hero.currentMp = this.player.hero.currentMp - 13;
		} else if (hurtState == 6) {
			this.player.hero.currentMp = this.player.hero.currentMp - 41;
		} else if (hurtState == 7) {
			this.player.hero.currentMp = this.player.hero.currentMp - 160;
		}

		if (this.player.hero.currentMp < 0) {
			this.player.hero.currentMp = 0;
		}
	}

	private void applyDamage(int damage) {
		// Negative damage becomes 0, so a hit never heals. HP is floored at 0, and a bump lasts
		// for one hit only.
		if (damage < 0) {
			damage = 0;
		}

		this.player.hero.currentHp = this.player.hero.currentHp - damage;
		if (this.player.hero.currentHp < 0) {
			this.player.hero.currentHp = 0;
		}

		if (this.bumped) {
			this.bumped = false;
		}

		if (this.player.hero.currentHp > 0) {
			// some enemy kinds may inflict a status effect
			if (((this.player.enemy.getType() == 31 ? 1 : 0)
							| (this.player.enemy.getType() == 35 ? 1 : 0)
							| (this.player.enemy.getType() == 38 ? 1 : 0)
							| (this.player.enemy.getType() == 48 ? 1 : 0)
							| (this.player.enemy.getType() == 53 ? 1 : 0)) != 0) {
				// A 3-in-10 roll starts the effect for 3 hits, unless it is already active or
				// equip 16 is held. Otherwise an active effect loses one hit and clears at zero.
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.skillAActive ? 1 : 0)
								& (!this.player.hasEquip((byte) 16) ? 1
												: 0)) != 0) {
					this.setState(8);
					this.skillAActive = true;
					this.skillACount = 3;
				} else {
					if (this.skillAActive) {
						this.skillACount--;
						if (this.skillACount == 0) {
							this.skillAActive = false;
						}
					}

					if (this.skillAActive & this.skillACount > 0) {
						this.setState(8);
					} else {
						this.setState(0);
					}
				}
			} else if (((this.player.enemy.getType() == 42 ? 1 : 0)
							| (this.player.enemy.getType() == 46 ? 1 : 0)
							| (this.player.enemy.getType() == 51 ? 1 : 0)
							| (this.player.enemy.getType() == 47 ? 1 : 0)
							| (this.player.enemy.getType() == 52 ? 1 : 0)) != 0) {
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.skillBActive ? 1 : 0)
								& (!this.player.hasEquip((byte) 17) ? 1
												: 0)) != 0) {
					this.setState(10);
					this.skillBActive = true;
					this.skillBCount = 3;
				} else {
					if (this.skillBActive) {
						this.skillBCount--;
						if (this.skillBCount == 0) {
							this.skillBActive = false;
						}
					}

					if (this.skillBActive & this.skillBCount > 0) {
						this.setState(10);

					} else {
						this.setState(0);
					}
				}
			} else if (((this.player.enemy.getType() == 30 ? 1 : 0)
							| (this.player.enemy.getType() == 36 ? 1 : 0)
							| (this.player.enemy.getType() == 44 ? 1 : 0)
							| (this.player.enemy.getType() == 50 ? 1 : 0)
							| (this.player.enemy.getType() == 54 ? 1 : 0)) != 0) {
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.skillCActive ? 1 : 0)
								& (!this.player.hasEquip((byte) 18) ? 1
												: 0)) != 0) {
					this.setState(9);
					this.skillCActive = true;
					this.skillCCount = 3;
				} else {
					if (this.skillCActive) {
						this.skillCCount--;
						if (this.skillCCount == 0) {
							this.skillCActive = false;
						}
					}

					if (this.skillCActive & this.skillCCount > 0) {
						this.setState(9);

					} else {
						this.setState(0);
					}
				}
			} else {
				this.setState(0);
			}
		} else {
			// The hero reached 0 HP, so the sprite moves to the state that opens the defeat
			// message.
			this.setState(4);
		}
	}

	public boolean checkDrain() {
		if (this.skillAActive & this.skillACount > 0) {
			// Each call drains maxHp / 5 while effect A lasts. For example, maxHp 23
			// drains 4. Reaching 0 moves to state 4 and returns true.
			this.player.hero.currentHp = this.player.hero.currentHp
							- this.player.hero.maxHp / 5;
			if (this.player.hero.currentHp <= 0) {
				this.setState(4);
				this.player.hero.currentHp = 0;
			}

			return this.player.hero.currentHp <= 0;
		} else {
			return false;
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		this.animator.paint(g);
	}

	public int getScreenX() {
		return this.getX();
	}

	public int getScreenY() {
		return this.getY();
	}

	public byte getKind() {
		return this.layer;
	}

	public void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public int getFrame() {
		return this.animator.getFrame();
	}

	public int getAnimState() {
		return this.animator.getFrameIndex();
	}

	/**
	 * Rest and effect states 0, 8, 9 and 10 use loop count 0, and all others use -1.
	 */
	public void setState(int state) {
		switch(state) {
		case 0:
		case 8:
		case 9:
		case 10:
			this.animator.setAction(state);
			this.animator.setLoopCount(0);
			break;
		case 5:
		case 6:
		case 7:
			// Falls through on purpose: entering a hurt state applies its panel drain once, then
			// plays like any other state.
			this.drainStat(state);
		default:
			this.animator.setAction(state);
			this.animator.setLoopCount(-1);
		}

		this.state = state;
	}
}
