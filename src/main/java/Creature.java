/**
 * Holds one scripted creature: an optional main sprite, an effect sprite with id 35, and a
 * ScriptPlayer loaded with the constructor's script data. tick runs one script opcode while active
 * and ages the death effect. moveTo places and draws the sprites relative to a screen position.
 * render passes drawing to SpriteDrawer, but only once dying is set. countdown sets dying when its
 * timer reaches frameLimit, and arms a deathTimer of 3 during which moveTo draws the effect beside
 * kinds 115 to 120. Sprite id 1 alone walks a fixed 16-point loop instead of following the center.
 */
public final class Creature {
	private int originX = 0;
	private int originY = 0;
	private byte hitWidthHalf = 0;
	private byte hitHeightHalf = 0;
	private short hp = 0;
	private short frameLimit = 0;
	public short kind = 0;
	/**
	 * shade is the value every moveTo render of the main sprite uses.
	 */
	private byte shade = 25;
	private SpriteDrawer renderer;
	private Agent sprite = null;
	private ScriptPlayer script;
	private boolean active = false;
	private short timer = 0;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Index into the 16-entry path table in moveTo, kept within 0 to 15.
	 */
	private short pathIndex = 0;
	private Agent effectSprite;

	/**
	 * moveTo consumes this flag and clears it after spawning one effect.
	 */
	boolean flashPending = false;
	boolean dying = false;
	private byte deathTimer = 0;

	public Creature() {
		this.renderer = new SpriteDrawer();
		this.script = new ScriptPlayer();
	}

	public Creature(int originX, int originY, int hitWidthHalf,
			int hitHeightHalf, int hp, int kind, int frameLimit, int monsterId,
			short[] scriptData) {
		this.originX = originX;
		this.originY = originY;
		this.hitWidthHalf = (byte) hitWidthHalf;
		this.hitHeightHalf = (byte) hitHeightHalf;
		this.hp = (short) hp;
		this.frameLimit = (short) frameLimit;
		this.kind = (short) kind;
		this.shade = 25;
		this.renderer = new SpriteDrawer();
		// Ids -1 and 99 leave sprite null, and the sprite-only setters then return without effect.
		if (monsterId == -1 || monsterId == 99) {
			this.sprite = null;
		} else {
			this.sprite = new Agent((short) monsterId);
			this.sprite.dx = this.originX;
			this.sprite.dy = this.originY;
			this.sprite.stateB = -1;
			this.sprite.stateA = -1;
			this.sprite.facing = 2;
			this.sprite.visible = true;
		}
		this.script = new ScriptPlayer();
		this.script.loadScript(scriptData);
		this.active = false;
		this.timer = 0;
		this.centerX = 0;
		this.centerY = 0;
		this.effectSprite = new Agent((short) 35);
		this.effectSprite.dx = this.originX;
		this.effectSprite.dy = this.originY;
		this.effectSprite.stateB = -1;
		this.effectSprite.stateA = -1;
		this.effectSprite.facing = 2;
		this.effectSprite.visible = true;
		// Only sprite id 1 uses pathIndex: a positive originX starts it at 8, halfway round the
		// loop, otherwise it stays 0.
		if (this.sprite == null || this.sprite.id != 1) {
			return;
		}
		if (this.originX < 0) {
			this.pathIndex = 0;
		}
		if (this.originX <= 0) {
			return;
		}
		this.pathIndex = 8;
	}

	public final void setCenterX(int x) {
		this.centerX = x;
	}

	public final int getCenterX() {
		return this.centerX;
	}

	public final void setCenterY(int y) {
		this.centerY = y;
	}

	public final int getCenterY() {
		return this.centerY;
	}

	public final void setSpriteMode(int mode) {
		if (this.sprite == null) {
			return;
		}
		this.sprite.facing = mode;
		this.sprite.counter = 0;
		this.sprite.waitTicks = 0;
	}

	public final void setSpriteDir(byte dir) {
		if (this.sprite == null) {
			return;
		}
		this.sprite.stateB = dir;
	}

	public final void setFrameLimit(short v) {
		this.frameLimit = v;
	}

	public final void setActive(boolean v) {
		this.active = v;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final byte getWidthHalf() {
		return this.hitWidthHalf;
	}

	public final byte getHeightHalf() {
		return this.hitHeightHalf;
	}

	public final void setHp(short h) {
		this.hp = h;
	}

	public final short getHp() {
		return this.hp;
	}

	public final void countdown() {
		// While dying is set the timer stays frozen, so the death effect is armed once per dying
		// phase.
		if (dying) {
			return;
		}
		// timer counts calls. A frameLimit of 0 ends on the first call; otherwise dying is set on
		// the call where timer equals frameLimit, e.g. frameLimit 3 sets it on the third call.
		this.timer = (short) (this.timer + 1);
		if (this.frameLimit == 0) {
			this.dying = true;
			this.deathTimer = 3;
			effectSprite.dirIndex = 0;
			this.timer = 0;
			return;
		}
		if (this.timer != this.frameLimit) {
			return;
		}
		this.dying = true;
		this.deathTimer = 3;
		effectSprite.dirIndex = 0;
		this.timer = 0;
	}

	public final void drawEffect(int kind, int screenX, int screenY) {
		// Kinds 0 and 1 spawn nothing; any other kind queues effect 11 at the screen offset plus
		// origin.
		if (kind != 0 && kind != 1) {
			EffectQueue.spawn(screenX + this.originX,
					screenY + this.originY, 11, 0, 40);
		}
		return;
	}

	public final void render(int shade) {
		// Sprite id 1 passes its own path position because it is not drawn at centerX/centerY; all
		// other cases pass the center stored by the last moveTo.
		if (!dying) {
			return;
		}
		if (this.sprite != null) {
			if (this.sprite.id == 1) {
				renderer.drawFrame(this, shade,
						this.sprite.dx, this.sprite.dy, this.originX,
						this.originY, this.hp, this.kind);
				return;
			}
			renderer.drawFrame(this, shade, this.centerX,
					this.centerY, this.originX, this.originY, this.hp,
					this.kind);
			return;
		}
		renderer.drawFrame(this, shade, this.centerX,
				this.centerY, this.originX, this.originY, this.hp,
				this.kind);
	}

	public final void moveTo(byte type, int screenX, int screenY) {
		Agent weSprite = this.sprite;
		Agent effect = this.effectSprite;
		// The center is refreshed on every call, so getCenterX, getCenterY and render see the last
		// position passed here.
		this.centerX = screenX + this.originX;
		this.centerY = screenY + this.originY;
		if (weSprite != null) {
			if (weSprite.id == 1) {
				final int[][] path = { { 0, -14, 1 }, { 9, -11, 1 },
						{ 15, -10, 2 }, { 21, -4, 2 }, { 22, 4, 3 },
						{ 19, 8, 3 }, { 15, 11, 4 }, { 11, 14, 4 },
						{ 0, 14, 5 }, { -11, 15, 5 }, { -13, 11, 4 },
						{ -18, 8, 4 }, { -21, 2, 3 }, { -19, -7, 3 },
						{ -15, -8, 2 }, { -9, -13, 2 } };
				// While SpriteGame.flashing is set the path does not advance. Example: pathIndex 0
				// and screen (100,200) give dx 100, dy 200-14-20 = 166, dirIndex 1, and pathIndex
				// becomes 1; after index 15 it wraps to 0.
				if (!SpriteGame.flashing) {
					weSprite.dirIndex = (byte) path[this.pathIndex][2];
					weSprite.dx = screenX + path[this.pathIndex][0];
					weSprite.dy = screenY + path[this.pathIndex][1] - 20;
					this.pathIndex = (short) (this.pathIndex + 1);
					if (this.pathIndex >= path.length) {
						this.pathIndex = 0;
					}
				}
				weSprite.update();
				weSprite.render(this.shade);
			} else {
				weSprite.dx = this.centerX;
				weSprite.dy = this.centerY;
				weSprite.update();
				weSprite.render(this.shade);
			}
		}
		// The effect shows while deathTimer is positive: kinds 115, 117 and 119 face 2 and sit 42
		// pixels right of center, kinds 116, 118 and 120 face 3 and sit 42 left, both 8 up; other
		// kinds get none.
		if (this.deathTimer > 0) {
			if (this.kind == 115 || this.kind == 117 || this.kind == 119) {
				effect.facing = 2;
				effect.dx = this.centerX + 7 + 35;
				effect.dy = this.centerY - 8;
				effect.update();
				effect.render(15);
			} else if (this.kind == 116 || this.kind == 118 || this.kind == 120) {
				effect.facing = 3;
				effect.dx = this.centerX - 7 - 35;
				effect.dy = this.centerY - 8;
				effect.update();
				effect.render(15);
			}
		}

		if (this.flashPending) {
			EffectQueue.spawn(this.sprite.dx, this.sprite.dy,
					30, 0, 120);
			this.flashPending = false;
		}
	}

	public final void tick() {
		if (this.active) {
			this.script.executeOpcode(this);
		}
		// deathTimer drops one per tick and is clamped at 0, so after countdown sets 3 the effect
		// in moveTo shows for up to three ticks.
		this.deathTimer = (byte) (this.deathTimer - 1);
		if (this.deathTimer <= 0) {
			this.deathTimer = 0;
		}
	}
}
