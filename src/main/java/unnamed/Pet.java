/*
 * Runs the hero's battle sprite as a state machine over animator actions. setState chooses the
 * action and loop count, and it charges MP when a skill state is entered. update watches each
 * attack state's frame and, at one fixed frame, switches the enemy to its matching reaction.
 * advance moves on from the current state: hit states deal damage through applyDamage, which may
 * start or count down a status effect; attack states drop to a status state or to rest; dying
 * hands control to paymentPanel; and the defeated state either revives the hero or calls
 * onPlayerDefeated.
 */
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
 * Battle-side hero sprite. state drives the animation, and the poison, confusion and paralysis
 * flags and counters track timed status effects.
 */
public class Pet extends Sprite implements AnimationListener {
	/**
	 * When the hero falls, this value becomes both this sprite's state and the player's state.
	 * advance matches it as the literal -128.
	 */
	public static final byte STATE_DEFEATED = -128;
	/**
	 * Home position, which is restored when the hero is revived.
	 */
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
	public static final byte STATE_HIT = 1;
	public static final byte STATE_HEAVY_HIT = 2;
	public static final byte STATE_ATTACK = 3;
	public static final byte STATE_DYING = 4;
	public static final byte STATE_POWER_STRIKE = 5;
	public static final byte STATE_RAGE = 6;
	public static final byte STATE_MIRACLE = 7;
	public static final byte STATE_POISONED = 8;
	public static final byte STATE_PARALYZED = 9;
	public static final byte STATE_CONFUSED = 10;
	private int state;
	public boolean monsterTurn;
	public long turnDelay;
	public boolean defending;
	/**
	 * Each status flag pairs with a counter that is set to 3 when the effect starts. applyDamage
	 * decrements the counter on later hits from the same enemy group and clears the flag at 0.
	 */
	public boolean poisoned;
	public byte poisonTurns;
	public boolean confused;
	public byte confusionTurns;
	public boolean paralyzed;
	public byte paralysisTurns;
	byte pending;

	/**
	 * x starts 14 pixels right of offsetX. imageSlot is set to 0, so getKind reports 0.
	 */
	public Pet(GameCanvas player, byte type, int offsetX, int baseY) {
		this.player = player;
		this.type = type;
		this.baseX = 14 + offsetX;
		this.baseY = baseY;
		this.x = 14 + offsetX;
		this.y = baseY;

		try {
			this.resource = FontLoader.load("/anu/hero/PuPa.anu", false, AnuImageLoader.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.animator = new AnuAnimator(this.resource, this);
		this.setState(STATE_REST);
		this.imageSlot = 0;
	}

	public void update() {
		switch(this.state) {
		case STATE_ATTACK:
			// The attack hits the enemy at frame 8, power strike at 16, rage at 19 and miracle at
			// 14, switching the enemy to reaction 2, 3, 4 or 5. setState is skipped when
			// enemy.getPose already equals that value, so it is not sent again on later ticks of
			// the same frame.
			if (((this.getAnimFrame() == 8 ? 1 : 0) & (this.player.enemy.getPose() != 2 ? 1 : 0)) != 0) {
				this.player.enemy.setState(2);
			}
			break;
		case STATE_POWER_STRIKE:
			if (((this.getAnimFrame() == 16 ? 1 : 0) & (this.player.enemy.getPose() != 3 ? 1 : 0)) != 0) {
				this.player.enemy.setState(3);
			}
			break;
		case STATE_RAGE:
			if (((this.getAnimFrame() == 19 ? 1 : 0) & (this.player.enemy.getPose() != 4 ? 1 : 0)) != 0) {
				this.player.enemy.setState(4);
			}
			break;
		case STATE_MIRACLE:
			if (((this.getAnimFrame() == 14 ? 1 : 0) & (this.player.enemy.getPose() != 5 ? 1 : 0)) != 0) {
				this.player.enemy.setState(5);
			}
		}

		this.animator.tick();
	}

	public void advance() {
		switch(this.state) {
		case -128:
			// A completed payment revives the hero: restore resets the stats, all three effects
			// are cleared, and the sprite goes back to its home position at rest. Otherwise the
			// defeat passes to onPlayerDefeated.
			if (this.player.paymentPanel.isComplete()) {

				this.player.hero.restore();
				this.poisoned = false;
				this.poisonTurns = 0;
				this.confused = false;
				this.confusionTurns = 0;
				this.paralyzed = false;
				this.paralysisTurns = 0;
				this.x = this.baseX;
				this.y = this.baseY;
				this.setState(0);
				return;
			}

			this.player.onPlayerDefeated();
			return;
		case STATE_HIT: {
			// Defense is hero.defense plus the defense of the armour in equip slot 1.
			int defense = this.player.hero.defense + (this.player
							.findEquipBySlot((byte) 1) != null
											? ((ItemType)this.player
															.findEquipBySlot((byte) 1))
															.getDefense()
							: 0);
			// Damage is the multiplier times (enemy attack minus defense), and defending adds a
			// third of defense (at least 1). For attack 30 and defense 10: 20 normally, and
			// 30 - (3 + 10) = 17 when defending. State 2 doubles these to 40 and 34.
			this.applyDamage(1
							* (this.player.enemy.attack - (this.defending
											? (defense / 3 < 1 ? 1 : defense / 3)
															+ defense
											: defense)));
			return;
		}
		case STATE_HEAVY_HIT: {
			int defense = this.player.hero.defense + (this.player
							.findEquipBySlot((byte) 1) != null
											? ((ItemType)this.player
															.findEquipBySlot((byte) 1))
															.getDefense()
							: 0);
			this.applyDamage(2
							* (this.player.enemy.attack - (this.defending
											? (defense / 3 < 1 ? 1 : defense / 3)
															+ defense
											: defense)));

			return;
		}
		case STATE_ATTACK:
		case STATE_POWER_STRIKE:
		case STATE_RAGE:
		case STATE_MIRACLE:
			// An active effect with hits left takes precedence over resting. Poison maps to state 8,
			// confusion to 10 and paralysis to 9, the same pairing applyDamage uses.
			if (this.poisoned & this.poisonTurns > 0) {
				this.setState(STATE_POISONED);
				return;
			}

			if (this.confused & this.confusionTurns > 0) {
				this.setState(STATE_CONFUSED);
				return;
			}

			if (this.paralyzed & this.paralysisTurns > 0) {
				this.setState(STATE_PARALYZED);
				return;
			}

			this.setState(STATE_REST);
			return;
		case STATE_DYING:
			// Opens the payment panel on option 1 and saves the player's state before overwriting
			// it with -128. this.state is set directly, so the current animation keeps playing and
			// no setState side effects run.
			this.player.paymentPanel.select(1);
			this.player.previousState = this.player.state;
			this.player.state = -128;
			this.state = -128;
			return;
		default:
		}
	}

	/**
	 * setState calls this each time a skill state is entered, so setting the same skill twice
	 * spends the MP twice.
	 */
	public void spendSkillMp(int skillState) {
		if (skillState == STATE_POWER_STRIKE) {
			// Skill states 5, 6 and 7 cost 13, 41 and 160 MP; currentMp is floored at 0.
			this.player.hero.currentMp = this.player.hero.currentMp - 13;
		} else if (skillState == STATE_RAGE) {
			this.player.hero.currentMp = this.player.hero.currentMp - 41;
		} else if (skillState == STATE_MIRACLE) {
			this.player.hero.currentMp = this.player.hero.currentMp - 160;
		}

		if (this.player.hero.currentMp < 0) {
			this.player.hero.currentMp = 0;
		}
	}

	private void applyDamage(int damage) {
		// Negative damage becomes 0, so a hit never heals. HP is floored at 0, and defending lasts
		// for one hit only.
		if (damage < 0) {
			damage = 0;
		}

		this.player.hero.currentHp = this.player.hero.currentHp - damage;
		if (this.player.hero.currentHp < 0) {
			this.player.hero.currentHp = 0;
		}

		if (this.defending) {
			this.defending = false;
		}

		if (this.player.hero.currentHp > 0) {
			// some enemy kinds may inflict a status effect
			if (((this.player.enemy.getType() == 31 ? 1 : 0)
							| (this.player.enemy.getType() == 35 ? 1 : 0)
							| (this.player.enemy.getType() == 38 ? 1 : 0)
							| (this.player.enemy.getType() == 48 ? 1 : 0)
							| (this.player.enemy.getType() == 53 ? 1 : 0)) != 0) {
				// The roll is randomInt(0, 10) below 3. It is tried only while the effect is
				// inactive and the hero lacks equip 16. Confusion and paralysis follow the same
				// pattern, with equip 17 and 18 blocking them.
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.poisoned ? 1 : 0)
								& (!this.player.hasEquip((byte) 16) ? 1
												: 0)) != 0) {
					this.setState(STATE_POISONED);
					this.poisoned = true;
					this.poisonTurns = 3;
				} else {
					// While already poisoned, every further hit from this group counts down, so 3
					// turns end on the third later hit (3 to 2 to 1 to 0), which clears the flag.
					// Only the effect tied to the current enemy's group counts down.
					if (this.poisoned) {
						this.poisonTurns--;
						if (this.poisonTurns == 0) {
							this.poisoned = false;
						}
					}

					if (this.poisoned & this.poisonTurns > 0) {
						this.setState(STATE_POISONED);
					} else {
						this.setState(STATE_REST);
					}
				}
			} else if (((this.player.enemy.getType() == 42 ? 1 : 0)
							| (this.player.enemy.getType() == 46 ? 1 : 0)
							| (this.player.enemy.getType() == 51 ? 1 : 0)
							| (this.player.enemy.getType() == 47 ? 1 : 0)
							| (this.player.enemy.getType() == 52 ? 1 : 0)) != 0) {
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.confused ? 1 : 0)
								& (!this.player.hasEquip((byte) 17) ? 1
												: 0)) != 0) {
					this.setState(STATE_CONFUSED);
					this.confused = true;
					this.confusionTurns = 3;
				} else {
					if (this.confused) {
						this.confusionTurns--;
						if (this.confusionTurns == 0) {
							this.confused = false;
						}
					}

					if (this.confused & this.confusionTurns > 0) {
						this.setState(STATE_CONFUSED);

					} else {
						this.setState(STATE_REST);
					}
				}
			} else if (((this.player.enemy.getType() == 30 ? 1 : 0)
							| (this.player.enemy.getType() == 36 ? 1 : 0)
							| (this.player.enemy.getType() == 44 ? 1 : 0)
							| (this.player.enemy.getType() == 50 ? 1 : 0)
							| (this.player.enemy.getType() == 54 ? 1 : 0)) != 0) {
				if (((GameUtil.randomInt(0, 10) < 3 ? 1 : 0)
								& (!this.paralyzed ? 1 : 0)
								& (!this.player.hasEquip((byte) 18) ? 1
												: 0)) != 0) {
					this.setState(STATE_PARALYZED);
					this.paralyzed = true;
					this.paralysisTurns = 3;
				} else {
					if (this.paralyzed) {
						this.paralysisTurns--;
						if (this.paralysisTurns == 0) {
							this.paralyzed = false;
						}
					}

					if (this.paralyzed & this.paralysisTurns > 0) {
						this.setState(STATE_PARALYZED);

					} else {
						this.setState(STATE_REST);
					}
				}
			} else {
				// Enemies outside the three groups always return the hero to rest, even while an
				// effect from an earlier enemy is still active.
				this.setState(STATE_REST);
			}
		} else {
			this.setState(STATE_DYING);
		}
	}

	public boolean checkDrain() {
		// The drain leaves poisonTurns unchanged, since only applyDamage counts poison down.
		if (this.poisoned & this.poisonTurns > 0) {
			// Each call drains maxHp / 5 while poisoned. For example, maxHp 23
			// drains 4. Reaching 0 moves to state 4 and returns true.
			this.player.hero.currentHp = this.player.hero.currentHp
							- this.player.hero.maxHp / 5;
			if (this.player.hero.currentHp <= 0) {
				this.setState(STATE_DYING);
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
		// Battle positions are used as screen coordinates directly, so unlike Npc no camera offset
		// is removed.
		return this.getX();
	}

	public int getScreenY() {
		return this.getY();
	}

	public byte getKind() {
		return this.imageSlot;
	}

	public void translate(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public int getPose() {
		return this.animator.getFrame();
	}

	public int getAnimFrame() {
		return this.animator.getFrameIndex();
	}

	public void setState(int state) {
		// Rest and the three status states use loop count 0, and every other state uses -1.
		switch(state) {
		case STATE_REST:
		case STATE_POISONED:
		case STATE_PARALYZED:
		case STATE_CONFUSED:
			this.animator.setAction(state);
			this.animator.setLoopCount(0);
			break;
		case STATE_POWER_STRIKE:
		case STATE_RAGE:
		case STATE_MIRACLE:
			// Falls through on purpose: entering a skill state spends its MP once, then
			// plays like any other state.
			this.spendSkillMp(state);
		default:
			this.animator.setAction(state);
			this.animator.setLoopCount(-1);
		}

		this.state = state;
	}
}
