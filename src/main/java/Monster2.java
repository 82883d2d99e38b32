/*
 * Keeps a shared list of actors spawned from GameDataLoader.items templates: updateAll draws and
 * animates them, moveAll moves them, and hitTest collects them. Types 0 to 2 drift and bounce
 * inside the 240 by 320 view offset by Backdrop. Type 3 falls with the backdrop until the actor at
 * SpriteGame.activeIndex is within 100 pixels on both axes, then homes in on it. A hit spawns
 * effectId, counts toward GameStage.killTarget, grants a reward that depends on type and sets
 * lifetime to 0. updateAll or removeHitBy then drops the actor from the list.
 */
import java.util.Vector;

public final class Monster2 extends Actor {
	/**
	 * Holds every live Monster2; updateAll removes entries whose lifetime has run out.
	 */
	public static Vector instances = new Vector();
	private short animFrame = 0;
	private short typeId = 0;
	private short speedY = 0;
	private short alpha = 45;
	private int frameTimer = 0;
	private short phase = 0;
	private int effectId = 0;
	/**
	 * Becomes true once a type 3 actor is in range; targetX/targetY then hold its anchor point and
	 * speedScale its growing step.
	 */
	private boolean locked;
	private int targetX = 0;
	private int targetY = 0;
	private int speedScale = 0;
	private short ticks = 0;

	/**
	 * Frame and speed act as x and y velocity in updatePosition; each axis gets, with even odds, a
	 * positive randomRange(2,3) or a negative randomRange(2,7).
	 */
	public Monster2() {
		ticks = 0;
		setFrame(SpriteGame.chance(50) ? (short) SpriteGame.randomRange(2, 3)
				: (short) -SpriteGame.randomRange(2, 7));
		setSpeed(SpriteGame.chance(50) ? (short) SpriteGame.randomRange(2, 3)
				: (short) -SpriteGame.randomRange(2, 7));
		this.locked = false;
	}

	private Monster2(int type, int x, int y, int animIdx, int frameLimit,
			int axisA, int axisB, int typeId, int effectId) {
		super(type, x, y, animIdx, frameLimit, axisA, axisB, 10, 10, 10, 10, 10);
		this.typeId = (short) typeId;
		this.effectId = effectId;
		ticks = 0;
		// Type 3 keeps the velocities set by Actor because it moves by homing; other types get
		// plus or minus randomRange(2,3) per axis.
		if (type != 3) {
			setFrame(SpriteGame.chance(50) ? (short) SpriteGame.randomRange(2,
					3) : (short) -SpriteGame.randomRange(2, 3));
			setSpeed(SpriteGame.chance(50) ? (short) SpriteGame.randomRange(2,
					3) : (short) -SpriteGame.randomRange(2, 3));
		}
		this.locked = false;
	}

	public final void attack() {
		if (getLifeTime() <= 0) {
			return;
		}
		// A missing image, or a position more than one width or height outside the 240 by 320
		// screen, ends the actor; this call still draws it, and updateAll removes it right after.
		if (GameGraphics.getImage(3, this.typeId) == null) {
			setLifeTime(0);
		}
		if (getPosX() < -getWidth() || getPosX() > 240 + getWidth()
				|| getPosY() < -getHeight() || getPosY() > 320 + getHeight()) {
			setLifeTime(0);
		}
		byte[][] anims;
		// Each motion entry gives the frame index (column 0), a flip flag (1), a hold time (2) and
		// x and y draw offsets (3 and 5), which are negated before use.
		int frameIdx = GameGraphics.readMotionValue(
				(anims = GameDataLoader.motionData[typeId][0])[animFrame],
				0);
		byte flag = (byte) GameGraphics.readMotionValue(anims[animFrame], 1);
		int dx = -GameGraphics.readMotionValue(anims[animFrame], 3);
		GameGraphics.readMotionValue(anims[animFrame], 4);
		int dy = -GameGraphics.readMotionValue(anims[animFrame], 5);
		// Without clip data queueImage draws by image id; with clips but no frame data the clip
		// for frameIdx is passed; with both, queueSpriteSet gets both tables and frameIdx.
		if (GameDataLoader.clipData[typeId] == null) {
			GameGraphics.queueImage(3, this.typeId, getPosX() + dx, getPosY()
					+ dy, (byte) 2, flag, this.alpha);
		} else if (GameDataLoader.frameData[typeId] == null) {
			GameGraphics.queueImageBytes(3, this.typeId, getPosX() + dx,
					getPosY() + dy, GameDataLoader.clipData[typeId][frameIdx],
					(byte) 2, flag, this.alpha);
		} else {
			GameGraphics.queueSpriteSet(3, this.typeId,
					GameDataLoader.frameData[typeId],
					GameDataLoader.clipData[typeId], getPosX() + dx, getPosY() + dy,
					frameIdx, flag != 0, (byte) 2, this.alpha);
		}
		// The hold time is reloaded when frameTimer runs out, so an entry with hold 3 shows for
		// three calls before animFrame advances, wrapping to 0 after the last entry.
		if (this.frameTimer <= 0) {
			this.frameTimer = GameGraphics.readMotionValue(
					anims[animFrame], 2);
		}
		if (--this.frameTimer <= 0) {
			if (++this.animFrame >= anims.length) {
				this.animFrame = 0;
			}
		}
	}

	public final void updatePosition() {
		if (getLifeTime() <= 0) {
			return;
		}
		ticks = (short) (ticks + 1);
		// Each axis moves by its velocity and bounces by forcing the sign at the view edges: with
		// Backdrop.x 0 and width 20, posX 9 is at most 10, so x velocity turns positive; at 230 or
		// more it turns negative.
		switch (getType()) {
		case 0:
		case 1:
		case 2:
			setPosX(getPosX() + getFrame());
			setPosY(getPosY() + getSpeed());
			if (getPosX() <= Backdrop.x + getWidth()
					/ 2) {
				setFrame((short) Math.abs(getFrame()));
			}
			if (getPosX() >= Backdrop.x + 240
					- getWidth() / 2) {
				setFrame((short) -Math.abs(getFrame()));
			}
			if (getPosY() <= Backdrop.y + getHeight()
					/ 2) {
				setSpeed((short) Math.abs(getSpeed()));
			}
			if (getPosY() < Backdrop.y + 320
					- getHeight() / 2) {
				return;
			}
			setSpeed((short) -Math.abs(getSpeed()));
			return;
		case 3:
			// These locals hold the player position and shadow the fields, which hold this actor's
			// anchor.
			int targetX = SpriteGame.actors[SpriteGame.activeIndex]
					.getPosX();
			int targetY = SpriteGame.actors[SpriteGame.activeIndex]
					.getPosY();
			if (Math.abs(targetX - getPosX()) <= 100
					&& Math.abs(targetY - getPosY()) <= 100 && !this.locked) {
				this.targetX = getPosX();
				this.targetY = getPosY();
				this.locked = true;
			}
			// Until locked, the actor only falls by twice Backdrop.speedBonus per call.
			if (!this.locked) {
				setPosY(getPosY() + (Backdrop.speedBonus << 1));
				return;
			}
			// The anchor moves to the current position whenever the player's x and y both differ
			// from it, so each step starts from where the actor now is.
			if (targetX != this.targetX && targetY != this.targetY) {
				this.targetX = getPosX();
				this.targetY = getPosY();
			}
			int angle = GameGraphics.angleBetween(targetX, targetY,
					this.targetX, this.targetY);
			// The cos and sin of angleBetween, times 100 and shifted down 16 bits, are scaled by
			// speedScale through scaleDown and /100; x is added and y subtracted. speedScale grows
			// by 20 per call until the actor is within 20 pixels on both axes, snaps onto the
			// player and is collected by hitTest.
			int stepX = GameGraphics.cosDeg(angle) * 100 >> 16;
			int stepY = GameGraphics.sinDeg(angle) * 100 >> 16;
			stepX = scaleDown(this.speedScale * stepX)
					/ 100;
			stepY = scaleDown(this.speedScale * stepY)
					/ 100;
			setPosX(this.targetX + stepX);
			setPosY(this.targetY - stepY);
			if (Math.abs(targetX - getPosX()) <= 20
					&& Math.abs(targetY - getPosY()) <= 20) {
				setPosX(targetX);
				setPosY(targetY);
				hitTest(targetX, targetY, 20, 20);
				this.speedScale = 0;
			}
			this.speedScale += 20;
			return;
		default:
			return;
		}
	}

	/**
	 * Divides by 10, rounding halves up: 47 gives 5 and 44 gives 4. For negative input Java's
	 * remainder is never 5 or more, so -47 truncates to -4.
	 */
	private static int scaleDown(int val) {
		if (val % 10 >= 5) {
			return val / 10 + 1;
		}
		return val / 10;
	}

	public final boolean hitTest(int cx, int cy, int cw, int ch) {
		// The other box is centred on (cx, cy), running from cx - cw/2 and cy - ch/2 for cw by ch.
		if (GameGraphics.rectOverlap(getPosX(), getPosY(),
				getWidth(), getHeight(), cx - cw / 2, cy - ch
						/ 2, cw, ch)) {
			EffectQueue.spawn(getPosX(), getPosY(), this.effectId,
					0, 40);
			GameStage.killTarget++;

			// Type 0 calls advanceLevel on the active actor and zeroes Sprite.downgradeTimer. Type
			// 1 adds one insured item. Type 2 adds 3 energy and, when gameRank is nonzero and
			// maxSlots is not 15, sets hintShown and selects SmsPurchase item 2. Type 3 adds 50 to
			// targetScore and to energy.
			switch (getType()) {
			case 0:
				SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
				Sprite.downgradeTimer = 0;
				break;
			case 1:
				SmsPurchase.addInsured(1);
				EffectQueue.spawn(getPosX(), getPosY(), 27,
						0, 45);
				break;
			case 2:
				SpriteGame.actors[SpriteGame.activeIndex].addEnergy(3);
				EffectQueue.spawn(getPosX(), getPosY(), 18,
						0, 45);
				if (SpriteGame.gameRank != 0
						&& GameStage.maxSlots != 15) {
					GameScreen.instance.hintShown = 1;
					SmsPurchase.selectItem(2);
				}
				break;
			case 3:
				GameStage.targetScore += 50;
				GameStage.energy += 50;
			}

			setLifeTime(0);
			return true;
		}
		return false;
	}

	public static void spawnFromTemplate(int x, int y, int id) {
		// Every template whose getOriginX equals id spawns one actor, so a repeated id spawns
		// several; getOriginY gives the type, getOriginZ the typeId and getExtra the effectId.
		for (int j = 0; j < GameDataLoader.items.length; j++) {
			if (GameDataLoader.items[j].getOriginX() == id) {
				Monster2 actor = new Monster2(GameDataLoader.items[j].getOriginY(),
						x + GameDataLoader.items[j].getX(), y + GameDataLoader.items[j].getY(),
						GameDataLoader.items[j].getSpeedX(), GameDataLoader.items[j].getSpeedY(),
						GameDataLoader.items[j].getSpeedX(), GameDataLoader.items[j].getSpeedY(),
						GameDataLoader.items[j].getOriginZ(), GameDataLoader.items[j].getExtra());
				instances.addElement(actor);
			}
		}
	}

	public static void updateAll() {
		for (int i = 0; i < instances.size(); i++) {
			Actor actor = (Actor) instances.elementAt(i);
			actor.attack();
			if (actor.getLifeTime() <= 0) {
				// i steps back after a removal so the element shifted into slot i is not skipped.
				instances.removeElementAt(i);
				i--;
			}
		}
	}

	public static void moveAll() {
		for (int i = 0; i < instances.size(); i++) {
			Actor actor = (Actor) instances.elementAt(i);
			actor.updatePosition();
		}
	}

	/**
	 * Only the first actor hit is removed and reported; hitTest has already applied its reward.
	 */
	public static boolean removeHitBy(Actor target) {
		for (int i = 0; i < instances.size(); i++) {
			Actor actor = (Actor) instances.elementAt(i);
			if (actor.hitTest(target.getPosX(), target.getPosY(),
					target.getWidth(), target.getHeight())) {
				instances.removeElementAt(i);
				return true;
			}
		}
		return false;
	}
}
