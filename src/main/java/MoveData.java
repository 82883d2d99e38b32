/**
 * Holds a few byte- and short-sized values set by a thirteen-argument constructor, an int offset
 * that can be changed later, and a static scale shared by every instance.
 */
public final class MoveData {

    /**
     * Public and static, so one value is shared by all instances and can be changed from anywhere.
     */
    public static byte scale = 0;

    private int baseValue = 0;
    private int offset = 0;
    private short level;
    private byte flag;
    private byte width;

    private byte height;
    private byte depth;

    public MoveData() {
        level = 0;
        flag = 0;
        width = 0;
        depth = 0;
    }

    public MoveData(final int first, final int second, final int third, final int fourth,
            final int fifth, final int level, final int seventh, final int width,
            final int height, final int depth, final int eleventh, final int twelfth,
            final int thirteenth) {

        // Each narrowing cast keeps only the low bits: a level of 70000 becomes 4464, and a width
        // of 200 becomes -56.
        this.level = (short) level;
        flag = 0;
        this.width = (byte) width;
        this.height = (byte) height;
        this.depth = (byte) depth;
    }

    public final int getBaseValue() {
        return baseValue;
    }

    public final void setOffset(final int offset) {
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    public final short getLevel() {
        return level;
    }

    public final byte getWidth() {
        return width;
    }

    public final byte getHeight() {
        return height;
    }

    public final byte getDepth() {
        return depth;
    }
}
