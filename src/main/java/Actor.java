/**
 * Base type for game objects. It stores position, size, frame, speed, lifetime, layer, priority
 * and target. Nearly all behaviour methods are empty or return 0, false or null, and subclasses
 * override the ones they use.
 */
public class Actor {
	private byte type = 0;

	private int posX = 0;

	private int posY = 0;

	private int width = 0;

	private int height = 0;

	private short frame = 0;

	private short speed = 0;

	/**
	 * Lifetime starts at 10, not 0. Subclasses such as Turret end an actor by setting it to 0.
	 */
	private int lifeTime = 10;

	private short layer = 0;

	private short priority = 0;

	private int target = 0;

	public Actor() {
	}

	/**
	 * The type is narrowed to byte, and frame, speed, layer and priority to short, so larger
	 * arguments wrap. The reserved argument is not stored.
	 */
	public Actor(int type, int posX, int posY, int width, int height, int frame, int speed, int lifeTime, int target, int reserved, int layer, int priority) {
		this.type = (byte) type;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.frame = (short) frame;
		this.speed = (short) speed;
		this.lifeTime = lifeTime;
		this.target = target;
		this.layer = (short) layer;
		this.priority = (short) priority;
	}

	public final void setType(byte type) {
		this.type = type;
	}

	public final byte getType() {
		return this.type;
	}

	public final void setPosX(int posX) {
		this.posX = posX;
	}

	public final int getPosX() {
		return this.posX;
	}

	public final void setPosY(int posY) {
		this.posY = posY;
	}

	public final int getPosY() {
		return this.posY;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setFrame(short frame) {
		this.frame = frame;
	}

	public void onFrameEnd() {
	}

	public final short getFrame() {
		return this.frame;
	}

	public final void setSpeed(short speed) {
		this.speed = speed;
	}

	public final short getSpeed() {
		return this.speed;
	}

	public final void setLifeTime(int lifeTime) {
		this.lifeTime = lifeTime;
	}

	public final int getLifeTime() {
		return this.lifeTime;
	}

	public final void setTarget(int target) {
		this.target = target;
	}

	public final int getTarget() {
		return this.target;
	}

	public final void setLayer(short layer) {
		this.layer = layer;
	}

	public final short getLayer() {
		return this.layer;
	}

	public final void setPriority(short priority) {
		this.priority = priority;
	}

	public final short getPriority() {
		return this.priority;
	}

	public void attack() {
	}

	public void updatePosition() {
	}

	/**
	 * The default never reports a hit. Turret overrides this with a centred-box test.
	 */
	public boolean hitTest(int x, int y, int width, int height) {
		return false;
	}

	public boolean collidesWith(Actor other) {
		return false;
	}

	public void onHit(int value) {
	}

	public void onRelease(int value) {
	}

	public void applyStats(Stats stats) {
	}

	public void onStart() {
	}

	/**
	 * The default never reports completion.
	 */
	public boolean isDone() {
		return false;
	}

	public void setPosition(int x, int y) {
	}

	public short lookup(int index) {
		return 0;
	}

	public void onDamage(int amount) {
	}

	public void onRecover(int amount) {
	}

	public void onCharge(int amount) {
	}

	public int getCount() {
		return 0;
	}

	public void attachTo(Actor other) {
	}

	public void interact(Actor other, int value) {
	}

	public void applyEffect(int kind, short amount, boolean enabled) {
	}

	public void onSignal(int signal) {
	}

	public void setDelay(short delay) {
	}

	public short getPower() {
		return 0;
	}

	public void setCharge(short charge) {
	}

	public void onAction(int action) {
	}

	public int getScore() {
		return 0;
	}

	public int getCharge() {
		return 0;
	}

	public void setMode(int mode) {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public int getKind() {
		return 0;
	}

	public void setPaused(boolean paused) {
	}

	public void onPhase(int phase) {
	}

	public void adjust(int dx, int dy) {
	}

	/**
	 * Returns null unless overridden, so callers must handle a null script.
	 */
	public ScriptPlayer getScript() {
		return null;
	}

	public void onFinish() {
	}

	public void clearState() {
	}

	public void onCollide(Actor other) {
	}

	/**
	 * Returns null unless overridden.
	 */
	public Creature getCreature(int index) {
		return null;
	}

	/**
	 * Returns null unless overridden, not an empty array.
	 */
	public Creature[] getCreatures() {
		return null;
	}

	public void setOffset(int x, int y) {
	}

	public void setScale(int x, int y) {
	}

	public int getId() {
		return 0;
	}

	public void onUpdate() {
	}

	public byte getFlag() {
		return 0;
	}

	public short getDamage() {
		return 0;
	}

	public void setVisible(boolean visible) {
	}

	public void onSpawn() {
	}

	public void onDeath() {
	}

	public boolean canSee(Actor other) {
		return false;
	}

	public void onHide() {
	}

	public void setMana(int mana) {
	}

	public short getOrder() {
		return 0;
	}

	public void onStep() {
	}

	public boolean isReady() {
		return false;
	}

	public void setActive(boolean active) {
	}

	public void setStage(int stage) {
	}

	public void onLoad() {
	}
}
