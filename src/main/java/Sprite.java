import java.util.Vector;

/**
 * 带动作帧、武器挂点与生命值的精灵：玩家战机（kind 0）与脚本敌机（kind 1-4，4 为 Boss）。
 */
public class Sprite extends Actor {
	/** 本关全部精灵；下标即 ScriptRunner 与 Monster 使用的编号，关卡中途不移除。 */
	static Vector sprites = new Vector();
	/** 最高火力等级已维持的帧数。 */
	static int downgradeTimer;
	/**
	 * This is a one-shot callback. updateAll clears it before running it, so a handler that calls
	 * run() again is not wiped out.
	 */
	private static ScriptRunner onDone;
	private static short onDoneArg;

	private int kind;
	private int score;
	private short[] pickups;
	private short spriteId = -1;
	private int frameIndex;
	private int waitTicks;
	/** 火力等级（从 0 开始）。 */
	int level;
	int weaponSlot;
	int hitTimer;
	byte action;
	byte lastAction;
	/** 0 上、1 右、2 下、3 左，4 为不动。 */
	int direction = 4;
	Creature[] weapons = new Creature[0];
	boolean flashing;
	boolean active = true;
	boolean charging;

	public Sprite(int kind) {
		this.kind = kind;
	}

	public void applyStats(Stats stats) {
		if (stats == null) {
			return;
		}
		// Max life comes from getWidth(), and life starts full; getMaxEnergy reads the same target
		// back.
		setTarget(stats.getWidth());
		setLifeTime(getTarget());
		score = stats.getHeight();
		setWidth(stats.getSpeed());
		setHeight(stats.getMana());
		setFrame(stats.getSpeedX());
		setSpeed(stats.getSpeedY());
		pickups = stats.getTable4();
		FrameData2[] mounts = stats.getFrames();
		// A null mount table gives no weapons. Null entries stay as empty slots so script slot
		// numbers keep their places, and every loop skips them.
		weapons = new Creature[mounts == null ? 0 : mounts.length];
		for (int i = 0; i < weapons.length; i++) {
			if (mounts[i] != null) {
				weapons[i] = new Creature(mounts[i].getOriginX(), mounts[i].getOriginY(), mounts[i].getHitWidthHalf(), mounts[i].getHitHeightHalf(), mounts[i].getHp(), mounts[i].getKind(), mounts[i].getFrameLimit(), mounts[i].getMonsterId(), mounts[i].getScript());
			}
		}
		active = true;
	}

	/** 动作帧所用的精灵编号（图片组 3 与 sprite.pak 中的编号）。 */
	public final void setSpriteData(short[] ids) {
		// Only the first id is used. A missing or negative id leaves spriteId at -1: update then
		// draws nothing but still moves the weapons.
		if (ids != null && ids.length > 0 && ids[0] >= 0) {
			spriteId = ids[0];
			GameGraphics.loadImages(3, new String[] { "" + spriteId });
		}
	}

	public int getKind() {
		return kind;
	}

	public final int getMaxEnergy() {
		return getTarget();
	}

	public final void setAction(byte action) {
		this.action = action;
	}

	public final void setState(int state) {
		this.action = (byte) state;
	}

	public final byte getState() {
		return action;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDone() {
		return !active || getLifeTime() <= 0;
	}

	public Creature[] getCreatures() {
		return weapons;
	}

	public Creature getCreature(int index) {
		// An out-of-range slot gives null: applyEffect and adjust then do nothing, and lookup
		// returns 0.
		return index >= 0 && index < weapons.length ? weapons[index] : null;
	}

	public void setPosition(int x, int y) {
		setPosX(x);
		setPosY(y);
	}

	/** 脚本开关第 slot 个武器，amount 为开火间隔。 */
	public void applyEffect(int slot, short amount, boolean enabled) {
		Creature weapon = getCreature(slot);
		if (weapon != null) {
			weapon.setFrameLimit(amount);
			weapon.setActive(enabled);
		}
	}

	/** 第 slot 个武器的射击角度。 */
	public short lookup(int slot) {
		Creature weapon = getCreature(slot);
		return weapon == null ? 0 : weapon.getHp();
	}

	public void adjust(int slot, int angle) {
		Creature weapon = getCreature(slot);
		if (weapon != null) {
			weapon.setHp((short) angle);
		}
	}

	/** 全部武器瞄准玩家。 */
	public void setMode(int unused) {
		Actor player = SpriteGame.actors[SpriteGame.activeIndex];
		for (int i = 0; i < weapons.length; i++) {
			if (weapons[i] != null) {
				weapons[i].setHp((short) GameGraphics.angleBetween(player.getPosX(), player.getPosY(), weapons[i].getCenterX(), weapons[i].getCenterY()));
			}
		}
	}

	/** 碰撞伤害：max(1, 本方攻击 - 对方防御)。 */
	public void onCollide(Actor other) {
		interact(other, getLayer());
	}

	public void interact(Actor other, int power) {
		// No damage to a target that is already done, or while GameScreen.subState is 1, 2 or 7.
		if (other.isDone() || GameScreen.subState == 2 || GameScreen.subState == 7 || GameScreen.subState == 1) {
			return;
		}
		// Worked values: power 10 against priority 4 deals 6; power 3 against priority 5 still
		// deals 1. Life floors at 0, so 2 - 6 leaves 0.
		int damage = power - other.getPriority();
		if (damage < 1) {
			damage = 1;
		}
		other.setLifeTime(Math.max(other.getLifeTime() - damage, 0));
		// drawOverlay turns this flag into a spark for enemies; for the player, updateHitbox
		// clears it.
		if (other instanceof Sprite) {
			((Sprite) other).flashing = true;
		}
	}

	/** 受伤后的结算：敌机生命耗尽时爆炸、计数、加分并掉落道具。 */
	public void attachTo(Actor other) {
		if (!(other instanceof Sprite)) {
			return;
		}
		Sprite sprite = (Sprite) other;
		// The player (kind 0) is never settled here. Clearing active first makes the explosion,
		// score and drops happen once per enemy.
		if (sprite.kind == 0 || !sprite.active || sprite.getLifeTime() > 0) {
			return;
		}
		sprite.active = false;
		EffectQueue.spawn(sprite.getPosX(), sprite.getPosY(), sprite.kind == 4 ? 19 : 9, 0, 45);
		GameStage.energyCount++;
		GameStage.targetScore += sprite.score;
		for (int i = 0; sprite.pickups != null && i < sprite.pickups.length; i++) {
			if (sprite.pickups[i] != -1) {
				Monster2.spawnFromTemplate(sprite.getPosX(), sprite.getPosY(), sprite.pickups[i]);
			}
		}
	}

	/** 被敌弹击中：闪烁、计入受伤次数，玩家火力降一级。 */
	public final void registerHit() {
		// While hitTimer is above 0, further hits are ignored. act() lowers it by one per call.
		if (hitTimer > 0) {
			return;
		}
		flashing = true;
		GameStage.damageBonus++;
		if (this instanceof GameStage) {
			((GameStage) this).retreatLevel();
		}
		hitTimer = 20;
	}

	// ----------------------------------------------------------------
	// 绘制
	// ----------------------------------------------------------------

	/** 按当前动作绘制帧并推进帧计数，武器挂点跟随。 */
	public void update() {
		if (isDone()) {
			return;
		}
		if (spriteId >= 0) {
			// the motion tables hold actions 0-19; the others are drawn with action 0
			byte action = this.action >= 0 && this.action < 20 ? this.action : 0;
			// Changing action restarts the animation from frame 0.
			if (action != lastAction) {
				lastAction = action;
				frameIndex = 0;
				waitTicks = 0;
			}
			int length = SpriteGame.getFrameLength(spriteId, action);
			if (frameIndex >= length) {
				frameIndex = 0;
			}
			// Columns 3 and 5 of the frame row are subtracted as x and y offsets. Column 0 is the
			// frame, column 1 the flip flag, and column 2 the hold time.
			int x = getPosX() - SpriteGame.getFrameValue(spriteId, action, (byte) 3, frameIndex);
			int y = getPosY() - SpriteGame.getFrameValue(spriteId, action, (byte) 5, frameIndex);
			int frame = SpriteGame.getFrameValue(spriteId, action, (byte) 0, frameIndex);
			boolean flip = SpriteGame.getFrameValue(spriteId, action, (byte) 1, frameIndex) != 0;
			// With no clip data the whole image is drawn; with clips but no frame data, one clip;
			// with both, the composed frame.
			if (GameDataLoader.clipData[spriteId] == null) {
				GameGraphics.queueImage(3, spriteId, x, y, (byte) 2, (byte) 0, 30);
			} else if (GameDataLoader.frameData[spriteId] == null) {
				GameGraphics.queueImageBytes(3, spriteId, x, y, GameDataLoader.clipData[spriteId][frame], (byte) 2, flip ? (byte) 1 : (byte) 0, 30);
			} else {
				GameGraphics.queueSpriteSet(3, spriteId, GameDataLoader.frameData[spriteId], GameDataLoader.clipData[spriteId], x, y, frame, flip, (byte) 2, 30);
			}
			// Animation freezes while SpriteGame.flashing is set. A hold of 0 or 1 advances one
			// frame per call.
			if (!SpriteGame.flashing && --waitTicks <= 0) {
				waitTicks = SpriteGame.getFrameValue(spriteId, action, (byte) 2, frameIndex);
				if (++frameIndex >= length) {
					frameIndex = 0;
					// bomb throw (2), landing (22) and 24 play once, then the sprite idles
					if (this.action == 2 || this.action == 22 || this.action == 24) {
						this.action = 0;
					}
				}
			}
		}
		// Weapons follow the sprite on every call, even when it has no image.
		for (int i = 0; i < weapons.length; i++) {
			if (weapons[i] != null) {
				weapons[i].moveTo((byte) 0, getPosX(), getPosY());
			}
		}
	}

	/** 脚本开启的武器开火。 */
	public final void drawExtras() {
		if (isDone() || charging) {
			return;
		}
		for (int i = 0; i < weapons.length; i++) {
			if (weapons[i] != null && weapons[i].isActive()) {
				// countdown runs before render, so the fire interval is counted in calls that
				// reach here; charging skips both.
				weapons[i].countdown();
				weapons[i].render(kind);
			}
		}
	}

	// ----------------------------------------------------------------
	// 逻辑
	// ----------------------------------------------------------------

	public void act() {
		if (hitTimer > 0) {
			hitTimer--;
		}
	}

	/** 离开屏幕下方的敌机退场。 */
	public final void updateMotion() {
		// Only the bottom, left and right edges retire a sprite, so enemies may enter from above.
		// With height 20, the sprite leaves once posY passes 340.
		if (getPosY() - getHeight() > 320 || getPosX() + getWidth() < -40 || getPosX() - getWidth() > 280) {
			active = false;
		}
	}

	/** Boss 进入 25 号动作且生命见底时坠毁。 */
	public final void updateFrame() {
		// The lifetime is set to 0 before attachTo, which settles only dead, active, non-player
		// sprites.
		if (action == 25 && getLifeTime() <= 1) {
			setLifeTime(0);
			attachTo(this);
		}
	}

	/** 玩家子弹与炸弹击中本精灵。 */
	public final void updateCollision() {
		Enemy.applyHit(SpriteGame.actors[SpriteGame.activeIndex], this, 1, getPosX(), getPosY(), getWidth(), getHeight());
	}

	/** 敌弹击中玩家。 */
	public final void checkCollisions() {
		Enemy.applyHit(this, this, 0, getPosX(), getPosY(), getWidth(), getHeight());
	}

	/** 玩家受伤闪烁结束。 */
	public final void updateHitbox() {
		// Player flashing ends only once hitTimer reaches 0; enemy flashing is cleared by
		// drawOverlay.
		if (hitTimer == 0 && kind == 0) {
			flashing = false;
		}
	}

	public boolean hitTest(int x, int y, int width, int height) {
		// Positions are centres: width 20 at x 100 spans 90 to 110.
		return !isDone() && GameGraphics.rectTouches(getPosX() - getWidth() / 2, getPosY() - getHeight() / 2, getWidth(), getHeight(), x - width / 2, y - height / 2, width, height);
	}

	// ----------------------------------------------------------------
	// 全体精灵
	// ----------------------------------------------------------------

	/** 所有敌机退场后执行脚本回调。 */
	public static void run(ScriptRunner handler, short arg) {
		onDone = handler;
		onDoneArg = arg;
	}

	public static void refreshSprites() {
		for (int i = 0; i < sprites.size(); i++) {
			((Sprite) sprites.elementAt(i)).update();
		}
	}

	public static void updateAll() {
		// Only sprites that are not done get act(). With no live sprite (an empty list included),
		// the callback fires on this same call.
		boolean alive = false;
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (!sprite.isDone()) {
				sprite.act();
				alive = true;
			}
		}
		if (!alive && onDone != null) {
			ScriptRunner handler = onDone;
			onDone = null;
			handler.runNode((int) onDoneArg);
		}
	}

	/** 敌机与玩家相撞：双方受伤。 */
	public static void drawBehind(Actor player) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			// The hitTimer gate keeps the player from being hit twice. After the first collision,
			// registerHit sets it to 20, so any later enemy in this pass is skipped. The enemy
			// hits first, then the player hits back, then the enemy's death is settled.
			if (((Sprite) player).hitTimer == 0 && sprite.getKind() != 0 && sprite.hitTest(player.getPosX(), player.getPosY(), player.getWidth(), player.getHeight())) {
				sprite.onCollide(player);
				((Sprite) player).registerHit();
				player.onCollide(sprite);
				player.attachTo(sprite);
			}
		}
	}

	/** 被击中的敌机闪出火花。 */
	public static void drawOverlay() {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (sprite.flashing && sprite.getKind() != 0) {
				// Clearing the flag gives one spark per hit.
				sprite.flashing = false;
				EffectQueue.spawn(sprite.getPosX(), sprite.getPosY(), 12, 0, 45);
			}
		}
	}
}
