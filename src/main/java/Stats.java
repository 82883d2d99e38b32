/**
 * Holds an object's position, size and per-axis speed behind final accessors. The remaining
 * accessors are non-final defaults that store nothing, and their getters return 0 or null, so a
 * subclass overrides only the ones its kind of object uses.
 */
public class Stats {

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Speeds are stored as short, unlike the int position and size, so callers cast before calling
     * setSpeedX or setSpeedY.
     */
    private short speedX;
    private short speedY;

    public final void setX(int x) {
        this.x = x;
    }

    public final int getX() {
        return this.x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getY() {
        return this.y;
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

    public final void setSpeedX(short speedX) {
        this.speedX = speedX;
    }

    public final short getSpeedX() {
        return this.speedX;
    }

    public final void setSpeedY(short speedY) {
        this.speedY = speedY;
    }

    public final short getSpeedY() {
        return this.speedY;
    }

    /**
     * Setters in this group discard their argument, so a value set here reads back as 0 unless a
     * subclass overrides both the setter and the getter.
     */
    public void setLevel(short level) {}

    public short getLevel() { return 0; }

    public void setState(byte state) {}

    public byte getState() { return 0; }

    /**
     * Array getters here return null, so code holding a base Stats must handle a missing frame
     * list or table.
     */
    public FrameData2[] getFrames() { return null; }

    public FrameData2[] getBoxes() { return null; }

    public void setHp(short hp) {}

    public short getHp() { return 0; }

    public void setMaxHp(short maxHp) {}

    public short getMaxHp() { return 0; }

    public void setAtk(short atk) {}

    public short getAtk() { return 0; }

    public void setDef(short def) {}

    public short getDef() { return 0; }

    public short getSpeed() { return 0; }

    public short getMana() { return 0; }

    public int getCount() { return 0; }

    public short[] getTable() { return null; }

    public void setTable(short[] row) {}

    public short[] getTable2() { return null; }

    public void setTable2(short[] row) {}

    public short[] getTable3() { return null; }

    public void setTable3(short[] row) {}

    public short[] getTable4() { return null; }

    public void setFlag(byte flag) {}

    public byte getFlag() { return 0; }

    public void setOffset(short offset) {}

    public short getOffset() { return 0; }
}
