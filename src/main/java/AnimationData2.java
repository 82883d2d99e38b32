/**
 * Holds one animation entry as parallel arrays, where index j across itemIndices, offsetsX,
 * offsetsY, types, frameIds, hitLimits, flags, flips, palettes and pixelSets describes one spawn
 * slot that SpriteDrawer reads. A per-slot byte counter, hitCounts, has no getter and is only
 * raised through recordHit. The getters return the stored arrays themselves, so a caller that
 * writes into one changes this object too.
 */
public final class AnimationData2 {

    private short id;
    private short[] itemIndices;
    private short[] offsetsX;
    private short[] offsetsY;
    private short[] types;
    private short[] frameIds;
    private byte[] hitLimits;
    private byte[] hitCounts;
    private byte[] flags;
    private short[] flips;
    private short[] palettes;
    private byte[] pixelSets;

    public AnimationData2() {
        id = 0;

        itemIndices = null;
        types = null;
        frameIds = null;
        hitLimits = null;

        hitCounts = null;
        flags = null;
        offsetsX = null;
        offsetsY = null;
        flips = null;
        palettes = null;
        pixelSets = null;
    }

    public AnimationData2(final int id, final short[] itemIndices,
            final short[] offsetsX, final short[] offsetsY,
            final short[] types, final short[] frameIds,
            final byte[] hitLimits, final byte[] flags,
            final short[] flips, final short[] palettes,
            final byte[] pixelSets) {

        // The int id is narrowed to 16 bits, so values above 32767 wrap: 40000 is stored as
        // -25536.
        this.id = (short) id;

        this.itemIndices = itemIndices;
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
        this.types = types;
        this.frameIds = frameIds;
        this.hitLimits = hitLimits;
        this.flags = flags;
        this.flips = flips;
        this.palettes = palettes;
        this.pixelSets = pixelSets;

        // hitCounts gets one counter per hitLimits entry, so hitLimits must be non-null here or
        // construction throws NullPointerException.
        hitCounts = new byte[this.hitLimits.length];
        for (int i = 0; i < hitCounts.length; i++) {
            hitCounts[i] = 0;
        }
    }

    /**
     * Throws when index is outside hitCounts, and throws NullPointerException on an instance from
     * the no-argument constructor, which leaves hitCounts null; a counter past 127 wraps to -128.
     */
    public final void recordHit(final int index) {
        hitCounts[index]++;
    }

    public final short getId() {
        return id;
    }

    public final short[] getTypes() {
        return types;
    }

    public final short[] getOffsetsX() {
        return offsetsX;
    }

    public final short[] getOffsetsY() {
        return offsetsY;
    }

    public final short[] getFrameIds() {
        return frameIds;
    }

    public final byte[] getHitLimits() {
        return hitLimits;
    }

    public final short[] getItemIndices() {
        return itemIndices;
    }

    public final byte[] getFlags() {
        return flags;
    }

    public final short[] getFlips() {
        return flips;
    }

    public final short[] getPalettes() {
        return palettes;
    }

    public final byte[] getPixelSets() {
        return pixelSets;
    }
}
