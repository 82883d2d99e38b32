/**
 * Mutable holder for one frame's values, filled through setters after the no-argument constructor
 * runs. Most fields have a matching getter and setter that store and return the value unchanged,
 * with no checks or conversions.
 */
public final class FrameData2 {

    /**
     * Every numeric field starts at zero until its setter runs.
     */
    private short frameId = 0;
    private short originX = 0;
    private short originY = 0;
    /**
     * Byte fields are signed, so they hold only -128 to 127; a caller casting 200 to byte stores
     * -56.
     */
    private byte hitWidthHalf = 0;
    private byte hitHeightHalf = 0;
    private short hp = 0;
    private short kind = 0;
    private byte frameLimit = 0;
    private byte monsterId = 0;
    private byte paletteIndex = 0;
    /**
     * Starts null, so getScript returns null until setScript is called.
     */
    private short[] script = null;

    public FrameData2() {
    }

    public final void setFrameId(final short frameId) {
        this.frameId = frameId;
    }

    public final short getFrameId() {
        return frameId;
    }

    public final void setOriginX(final short originX) {
        this.originX = originX;
    }

    public final short getOriginX() {
        return originX;
    }

    public final void setOriginY(final short originY) {
        this.originY = originY;
    }

    public final short getOriginY() {
        return originY;
    }

    public final void setHitWidthHalf(final byte hitWidthHalf) {
        this.hitWidthHalf = hitWidthHalf;
    }

    public final byte getHitWidthHalf() {
        return hitWidthHalf;
    }

    public final void setHitHeightHalf(final byte hitHeightHalf) {
        this.hitHeightHalf = hitHeightHalf;
    }

    public final byte getHitHeightHalf() {
        return hitHeightHalf;
    }

    public final void setFrameLimit(final byte frameLimit) {
        this.frameLimit = frameLimit;
    }

    public final byte getFrameLimit() {
        return frameLimit;
    }

    public final void setMonsterId(final byte monsterId) {
        this.monsterId = monsterId;
    }

    public final byte getMonsterId() {
        return monsterId;
    }

    public final void setHp(final short hp) {
        this.hp = hp;
    }

    public final short getHp() {
        return hp;
    }

    public final void setKind(final short kind) {
        this.kind = kind;
    }

    public final short getKind() {
        return kind;
    }

    /**
     * The array is kept by reference, not copied, so later writes by the caller show through
     * getScript.
     */
    public final void setScript(final short[] script) {
        this.script = script;
    }

    public final short[] getScript() {
        return script;
    }
}
