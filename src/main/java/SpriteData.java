/**
 * Holds a sprite's data on top of Stats, filled from the GameDataLoader tables. loadById scans
 * planes for entries with a matching id and copies speeds, width, height and frame count; with no
 * match nothing changes, and with several the last wins. resolveNodes builds an array parallel to
 * the given ids, holding the machines entry whose frame id matches, or null for -1 or no match.
 * Accessors pair with differently named fields: getSpeed returns width, getMana height, getTable
 * frames, setTable/getTable2 sounds, setTable2/getTable3 ids, setTable3/getTable4 paths, and
 * setOffset/getOffset speed.
 */
public final class SpriteData extends Stats {
    private short type = 0;
    private byte direction = 0;
    private short width = 0;
    private short height = 0;
    private int frameCount = 0;
    private short[] frames = null;
    private short[] sounds = null;
    private FrameData2[] nodes = null;
    private short[] ids = null;
    private short[] paths = null;
    private short speed;

    public final void setLevel(short s) {
        this.type = s;
    }

    public final short getLevel() {
        return this.type;
    }

    public final void setState(byte b) {
        this.direction = b;
    }

    public final byte getState() {
        return this.direction;
    }

    public final FrameData2[] getFrames() {
        return this.nodes;
    }

    public final short getSpeed() {
        return this.width;
    }

    public final short getMana() {
        return this.height;
    }

    public final int getCount() {
        return this.frameCount;
    }

    public final void setFrames(short[] values) {
        this.frames = values;
    }

    public final short[] getTable() {
        return this.frames;
    }

    public final void setTable(short[] values) {
        this.sounds = values;
    }

    public final short[] getTable2() {
        return this.sounds;
    }

    public final void setTable2(short[] values) {
        this.ids = values;
    }

    public final short[] getTable3() {
        return this.ids;
    }

    public final void setTable3(short[] values) {
        this.paths = values;
    }

    public final short[] getTable4() {
        return this.paths;
    }

    public final void loadById(int i) {
        for (int i2 = 0; i2 < GameDataLoader.planes.length; i2++) {
            if (i == GameDataLoader.planes[i2].getId()) {
                PlaneData plane = GameDataLoader.planes[i2];
                setSpeedX((short) 0);
                PlaneData plane2 = GameDataLoader.planes[i2];
                setSpeedY((short) 0);
                setSpeedX((short) GameDataLoader.planes[i2].getSpeedX());
                setSpeedY((short) GameDataLoader.planes[i2].getSpeedY());
                this.width = GameDataLoader.planes[i2].getWidth();
                this.height = GameDataLoader.planes[i2].getHeight();
                this.frameCount = GameDataLoader.planes[i2].getFrameCount();
            }
        }
    }

    public final void resolveNodes(short[] nodeIds) {
        this.nodes = new FrameData2[nodeIds.length];
        for (int i = 0; i < nodeIds.length; i++) {
            if (nodeIds[i] != -1) {
                for (int i2 = 0; i2 < GameDataLoader.machines.length; i2++) {
                    if (GameDataLoader.machines[i2].getFrameId() == nodeIds[i]) {
                        this.nodes[i] = GameDataLoader.machines[i2];
                    }
                }
            } else {
                this.nodes[i] = null;
            }
        }
    }

    public final void setOffset(short s) {
        this.speed = s;
    }

    public final short getOffset() {
        return this.speed;
    }
}
