/**
 * Actor that moves out from its base point along the angle held in frame. It draws a looping group
 * 5 motion and ends once the distance travelled reaches limit.
 */
public final class Turret extends Actor {
	private short          unitType;
	private short          facing;
	private short          cooldown;
	private int            frameTimer;
	private short          spriteId;
	private short          baseX;
	private short          baseY;
	private short          offsetX;
	private short          offsetY;
	private short          speed;
	private short          accel;
	private short          maxSpeed;
	private short          followPlayer;
	private short          phase;
	private short          limit;
	private short          effectType;
	private short          attackStep = 0;

	public Turret() {
		unitType = 0;
		facing = 0;
		cooldown = 35;
		frameTimer = 0;
		spriteId = 0;
		baseX = 0;
		baseY = 0;
		offsetX = 0;
		offsetY = 0;
		speed = 0;
		accel = 0;
		maxSpeed = 0;
		followPlayer = 0;
		phase = 0;
		limit = 0;
		effectType = 0;
	}

	public Turret(int type, int x, int y, int width, int height, int frame, int speed, int unusedLifeTime, int unusedTarget, int unusedReserved, int unusedLayer, int unitId, int facing, int unusedMode, int unusedPhase, int limit, int effect, int accel, int max, int followPlayer) {
		// Lifetime, target, reserved, layer and priority are always 10 here, whatever was passed.
		super(type, x, y, width, height, frame, speed, 10, 10, 10, 10, 10);
		unitType = (short) unitId;
		this.facing = (short) facing;
		cooldown = 35;
		frameTimer = 0;
		spriteId = (short) type;
		baseX = (short) x;
		baseY = (short) y;
		this.speed = (short) speed;
		this.accel = (short) accel;
		maxSpeed = (short) max;
		this.followPlayer = (short) followPlayer;
		phase = 0;
		this.limit = (short) limit;
		effectType = (short) effect;
	}

	public final void attack() {
		if (GameGraphics.getImage(5, unitType) == null) {
			// Lifetime is zeroed, but the rest of the method still runs this tick.
			setLifeTime(0);
		}

		byte[][] frames = GameDataLoader.altMotionData[unitType][0];
		int imgIndex = GameGraphics.readMotionValue(frames[this.attackStep], 0);
		int flipVal = GameGraphics.readMotionValue(frames[this.attackStep], 1);
		flipVal = (byte) (this.facing == 1 ? flipVal ^ 1 : flipVal);
		int offX = -GameGraphics.readMotionValue(frames[this.attackStep], 3);
		int offY = -GameGraphics.readMotionValue(frames[this.attackStep], 4);
		int offZ = -GameGraphics.readMotionValue(frames[this.attackStep], 5);
		GameGraphics.loadImages(5, new String[] { "" + this.unitType });

		if (GameDataLoader.altClipData[this.unitType] == null) {
			// By operator precedence, followPlayer 1 uses the active actor's x with no motion
			// offset. Otherwise the offset is added, taken from column 4 when facing is not 0.
			GameGraphics.queueImage(5, this.unitType, this.followPlayer == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : this.getPosX() + (this.facing == 0 ? offX : offY), this.getPosY() + offZ, (byte) 2, (byte) flipVal, this.cooldown);
		} else if (GameDataLoader.altFrameData[this.unitType] == null) {
			GameGraphics.queueImageBytes(5, this.unitType, this.followPlayer == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : this.getPosX() + (this.facing == 0 ? offX : offY), this.getPosY() + offZ, GameDataLoader.altClipData[this.unitType][imgIndex], (byte) 2, (byte) flipVal, this.cooldown);
		} else {
			GameGraphics.queueSpriteSet(5, this.unitType, GameDataLoader.altFrameData[this.unitType], GameDataLoader.altClipData[this.unitType], this.followPlayer == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : this.getPosX() + (this.facing == 0 ? offX : offY), this.getPosY() + offZ, imgIndex, flipVal != 0, (byte) 2, this.cooldown);
		}

		// The frame hold is reloaded when it runs out, and the motion loops back to step 0.
		if (this.frameTimer <= 0) {
			this.frameTimer = GameGraphics.readMotionValue(frames[this.attackStep], 2);
		}

		this.frameTimer--;
		if (this.frameTimer <= 0) {
			this.attackStep++;
			if (this.attackStep >= frames.length) {
				this.attackStep = 0;
			}
		}

		// This speed field shadows Actor's and accumulates distance from the base. Actor's speed,
		// via getSpeed, is the per-tick step.
		if (Math.abs(this.speed) >= this.limit) {
			SpriteDrawer.drawSprites(this.spriteId, this.getPosX(), this.getPosY(), 0, this.effectType);
			this.setLifeTime(0);
		}
	}

	/**
	 * Divides by 10, rounding half up for non-negative n: 47 gives 5, 44 gives 4. Java's negative
	 * remainder means negatives just truncate: -47 gives -4.
	 */
	private static int divRound(int n) {
		int r = n % 10;
		n /= 10;
		if (r >= 5) {
			n++;
		}
		return n;
	}

	public final void updatePosition() {
		// If cosDeg returns 65536, distance 123 gives 1230, then 123, then 12. The offset is about
		// a tenth of the distance.
		this.offsetX = (short) (divRound(GameGraphics.cosDeg(this.getFrame()) * this.speed * 10 >> 16) / 10);
		this.offsetY = (short) (divRound(GameGraphics.sinDeg(this.getFrame()) * this.speed * 10 >> 16) / 10);
		this.setPosX(this.baseX + this.offsetX);
		// Y is subtracted because screen y grows downward.
		this.setPosY(this.baseY - this.offsetY);
		// Distance grows by the current step before the step gains accel. The step is capped at
		// maxSpeed.
		this.speed += this.getSpeed();
		this.setSpeed((short) (this.getSpeed() + this.accel));
		if (this.getSpeed() >= this.maxSpeed) {
			this.setSpeed(this.maxSpeed);
		}
	}

	public final boolean hitTest(int x, int y, int width, int height) {
		// Both boxes are centred on their positions. A hit draws the effect and returns true but
		// leaves lifetime unchanged.
		if (GameGraphics.rectOverlap(this.getPosX() - this.getWidth() / 2, this.getPosY() - this.getHeight() / 2, this.getWidth(), this.getHeight(), x - width / 2, y - height / 2, width, height)) {
			SpriteDrawer.drawSprites(this.spriteId, this.getPosX(), this.getPosY(), 0, this.effectType);
			return true;
		}
		return false;
	}
}
