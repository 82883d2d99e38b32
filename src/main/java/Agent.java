/**
 * Animated sprite. Writing stateB requests a state; update() switches to it, steps the frame
 * animation and builds the draw offset; render() draws the result.
 */
public class Agent {
	short   id;
	byte    stateA;
	byte    stateB;
	byte    dirIndex;
	int     counter;
	int     dx;
	int     dy;
	int     facing;
	private int     accumX;
	private int     accumY;
	boolean visible;
	private byte    flip;
	byte    waitTicks;
	private int     frameCount;

	/**
	 * Loads image group 3 named by the id in decimal, so id 12 loads "12".
	 */
	public Agent(short id) {
		this.id = id;
		this.counter = 0;
		this.waitTicks = 0;
		GameGraphics.loadImages(3, new String[] { "" + id });
	}

	/**
	 * Animation may advance only when state is 2 or 7, subState is not 1, 2 or 7, and the game is
	 * not flashing. Every other case counts as paused.
	 */
	private static boolean isPaused() {
		if (GameScreen.subState != 2 && GameScreen.subState != 7 && GameScreen.subState != 1 && (GameScreen.state == 7 || GameScreen.state == 2) && !SpriteGame.flashing) {
			return false;
		}
		return true;
	}

	final void update() {
		// The draw offset is rebuilt from zero each tick out of the frame offsets plus dx/dy. It
		// must be reset before applyState adds to it.
		accumX = 0;
		accumY = 0;

		// A changed state restarts from frame 0 with a fresh wait.
		if (this.stateA != this.stateB) {
			this.stateA = this.stateB;
			this.waitTicks = 0;
			this.counter = 0;
		}

		switch (this.stateA) {
			case -2:
				// Facing 3 reuses direction 1 mirrored. A facing outside 0-3 applies no frame, so
				// dirIndex, flip and frameCount keep their previous values.
				switch (this.facing) {
					case 0:
						applyState((byte) 0, false);
						break;
					case 1:
						applyState((byte) 1, false);
						break;
					case 2:
						applyState((byte) 0, false);
						break;
					case 3:
						applyState((byte) 1, true);
						break;
				}
				// Short-circuit order matters: the wait counts down only when not paused, and the
				// frame advances only once the wait has run out. The animation loops to 0 at
				// frameCount.
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					this.counter = 0;
					this.waitTicks = 0;
				}
				break;
			case -1:
				applyState((byte) 0, this.facing == 2);
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					this.counter = 0;
					this.waitTicks = 0;
				}
				break;
			case 0:
				applyState((byte) 0, false);
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					this.counter = 0;
					this.waitTicks = 0;
				}
				break;
			case 1:
				applyState((byte) 1, false);
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					this.counter = 0;
					this.waitTicks = 0;
				}
				break;
			case 2:
				applyState((byte) 2, false);
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					this.counter = 0;
					this.waitTicks = 0;
				}
				break;
			case 3:
				applyState((byte) 0, false);
				if (!Agent.isPaused() && --this.waitTicks <= 0 && ++this.counter >= this.frameCount) {
					// State 3 holds on its last frame instead of looping.
					this.counter = this.frameCount - 1;
				}
				break;
		}

		accumX += this.dx;
		accumY += this.dy;
	}

	/**
	 * Frame columns: 0 image index, 1 flip bit, 2 wait ticks, 3 x offset (4 when mirrored), 5 y
	 * offset. Offsets are negated, and mirroring inverts the flip bit.
	 */
	private void applyState(byte dir, boolean flipped) {
		this.dirIndex = (byte) SpriteGame.getFrameValue(this.id, dir, (byte) 0, this.counter);
		this.flip = (byte) (!flipped ? SpriteGame.getFrameValue(this.id, dir, (byte) 1, this.counter) : SpriteGame.getFrameValue(this.id, dir, (byte) 1, this.counter) ^ 1);
		accumX += -SpriteGame.getFrameValue(this.id, dir, (byte) (flipped ? 4 : 3), this.counter);
		accumY += -SpriteGame.getFrameValue(this.id, dir, (byte) 5, this.counter);
		// The wait is reloaded only after it runs out, so a frame's duration is not restarted
		// every tick.
		if (this.waitTicks <= 0) {
			this.waitTicks = (byte) SpriteGame.getFrameValue(this.id, dir, (byte) 2, this.counter);
		}
		this.frameCount = SpriteGame.getFrameLength(this.id, dir);
	}

	final void render(int depth) {
		if (!this.visible) {
			return;
		}
		// With no clip data the whole image is drawn. With clips but no frame data one clip is
		// chosen by dirIndex. With both, the sprite set is drawn.
		if (GameDataLoader.clipData[this.id] == null) {
			GameGraphics.queueImage(3, this.id, accumX, accumY, (byte) 2, (byte) 0, depth);
		} else if (GameDataLoader.frameData[this.id] == null) {
			GameGraphics.queueImageBytes(3, this.id, accumX, accumY, GameDataLoader.clipData[this.id][this.dirIndex], (byte) 2, this.flip == 0 ? (byte) 0 : (byte) 1, depth);
		} else {
			GameGraphics.queueSpriteSet(3, this.id, GameDataLoader.frameData[this.id], GameDataLoader.clipData[this.id], accumX, accumY, this.dirIndex, this.flip != 0, (byte) 2, depth);
		}
	}

	public Agent() {
	}

	/**
	 * Kind 0 makes a GameStage with role stats for the current level. Kinds 1-4 make a Walker with
	 * the first enemy whose getLevel matches the id, or null stats if none matches. Other kinds
	 * are skipped. Positions are offsets from the base point.
	 */
	public static void spawnAll(int baseX, int baseY, AnimationData animData) {
		for (int index = 0; index < animData.getIdTable().length; index++) {
			Actor actor;
			Stats stats;
			switch (animData.getKindTable()[index]) {
				case 0:
					actor = new GameStage(animData.getKindTable()[index]);
					stats = GameDataLoader.findRole(animData.getIdTable()[index], SpriteGame.level);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					actor = new Walker(animData.getKindTable()[index]);
					stats = null;
					short frameId = animData.getIdTable()[index];
					for (int enemyIndex = 0; enemyIndex < GameDataLoader.enemies.length; enemyIndex++) {
						if (GameDataLoader.enemies[enemyIndex].getLevel() != frameId) {
							continue;
						}
						stats = GameDataLoader.enemies[enemyIndex];
						break;
					}
					break;
				default:
					continue;
			}
			actor.applyStats(stats);
			actor.setPosX(baseX + animData.getOffsetXTable()[index]);
			actor.setPosY(baseY + animData.getOffsetYTable()[index]);
			actor.setCharge(animData.getChargeTable()[index]);
			actor.setDelay(animData.getDelayTable()[index]);
			Sprite.sprites.addElement(actor);
		}
	}
}
