public final class FrameData2 {

    private short frameId = 0;
    private short duration = 0;
    private short offsetX = 0;
    private byte width = 0;
    private byte height = 0;
    private short pixelOffset = 0;
    private short sourceOffset = 0;
    private byte flipX = 0;
    private byte flipY = 0;
    private byte paletteIndex = 0;
    private short[] pixels = null;

    public FrameData2() {
    }

    public final void setFrameId(final short frameId) {
        this.frameId = frameId;
    }

    public final short getFrameId() {
        return frameId;
    }

    public final void setDuration(final short duration) {
        this.duration = duration;
    }

    public final short getDuration() {
        return duration;
    }

    public final void setOffsetX(final short offsetX) {
        this.offsetX = offsetX;
    }

    public final short getOffsetX() {
        return offsetX;
    }

    public final void setWidth(final byte width) {
        this.width = width;
    }

    public final byte getWidth() {
        return width;
    }

    public final void setHeight(final byte height) {
        this.height = height;
    }

    public final byte getHeight() {
        return height;
    }

    public final void setFlipX(final byte flipX) {
        this.flipX = flipX;
    }

    public final byte getFlipX() {
        return flipX;
    }

    public final void setFlipY(final byte flipY) {
        this.flipY = flipY;
    }

    public final byte getFlipY() {
        return flipY;
    }

    public final void setPixelOffset(final short pixelOffset) {
        this.pixelOffset = pixelOffset;
    }

    public final short getPixelOffset() {
        return pixelOffset;
    }

    public final void setSourceOffset(final short sourceOffset) {
        this.sourceOffset = sourceOffset;
    }

    public final short getSourceOffset() {
        return sourceOffset;
    }

    public final void setPixels(final short[] pixels) {
        this.pixels = pixels;
    }

    public final short[] getPixels() {
        return pixels;
    }
}
