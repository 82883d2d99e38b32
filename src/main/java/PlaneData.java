/**
 * 物理参数表（db.pak 的 2_wuli）：编号、横纵速度、碰撞宽高与生命值。
 */
public final class PlaneData {
    /**
     * Setters store values unchecked: id, height and frameCount are bytes (-128 to 127), and
     * speedY and width are shorts (-32768 to 32767). Only speedX is a full int.
     */
    private byte id;
    private int speedX;
    private short speedY;
    private short width;
    private byte height;
    private byte frameCount;

    public final void setId(byte id) {
        this.id = id;
    }

    public final byte getId() {
        return id;
    }

    public final void setSpeedX(int speedX) {
        this.speedX = speedX;
    }

    public final int getSpeedX() {
        return speedX;
    }

    public final void setSpeedY(short speedY) {
        this.speedY = speedY;
    }

    public final short getSpeedY() {
        return speedY;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final short getWidth() {
        return width;
    }

    public final void setHeight(byte height) {
        this.height = height;
    }

    public final byte getHeight() {
        return height;
    }

    public final void setFrameCount(byte frameCount) {
        this.frameCount = frameCount;
    }

    public final byte getFrameCount() {
        return frameCount;
    }
}
