/*
 * Loads the game's packed data files into static tables and looks entries up by id. Both pack
 * files begin with a header that readHeader parses into resourceNames and resourceOffsets. That
 * header state is shared: each loader reads it and then clears it, so a header must be read just
 * before any use. loadSpriteFile reads numerically named entries into per-id clip, frame and
 * motion byte arrays through readSpriteEntry. loadDatabaseFile hands each named entry of db.pak to
 * a reader that fills one typed table. loadSpriteInfos and loadShapes build their tables from
 * GameTables and AiDataLoader arrays instead.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameDataLoader {
    /**
     * Filled by readRoles from the db.pak entry named 6_role; roles2 and roles3 come from 92_role2
     * and 93_role3 in the same record layout, and findRole chooses among the three by table
     * number.
     */
    public static EntityState[] roles;
    public static EntityState[] roles2;
    public static EntityState[] roles3;
    /**
     * Filled by readEnemies from the 7_enemy entry; each remains null until loadDatabaseFile meets
     * that entry.
     */
    public static SpriteData[] enemies;
    public static Attributes[] fires;
    public static PlaneData[] planes;
    public static FrameData2[] machines;
    /**
     * Built by loadSpriteInfos with one element per row group of GameTables.frames3d, so its
     * length always equals that table's outer length.
     */
    public static AnimationData2[] spriteInfos;
    public static Buff[] bullets;
    public static MoveData[] extras;
    /**
     * Built by loadShapes, one CellGrid per element of AiDataLoader.behaviours, in the same order.
     */
    public static CellGrid[] shapes;
    public static FrameData[] boxes;
    /**
     * Private, so other code reaches these records only through findQueue, which matches on the
     * index read from the file rather than on array position.
     */
    private static AnimationData[] queues;
    public static BlankSpawn[] slots;
    public static ByteStats[] items;
    /**
     * Indexed by the numeric name of a sprite.pak entry, so clipData[5] holds the entry named "5".
     * The three arrays are sized together on the first loadSpriteFile call and kept on later
     * calls, which only overwrite slots.
     */
    static byte[][][] clipData;
    static byte[][][] frameData;
    static byte[][][][] motionData;
    static byte[][][] extraClipData;
    static byte[][][] extraFrameData;
    static byte[][][][] extraMotionData;
    static byte[][][] altClipData;
    static byte[][][] altFrameData;
    static byte[][][][] altMotionData;
    /**
     * Entry names from the most recent readHeader call, parallel to resourceOffsets; both loaders
     * set these to null when they finish, while seekEntry leaves them populated.
     */
    static String[] resourceNames;
    /**
     * End offset of each entry, counted from the first byte after the header, so entry i spans
     * from resourceOffsets[i - 1] (or 0 for i == 0) up to resourceOffsets[i].
     */
    static int[] resourceOffsets;
    /**
     * Returns the first role in the chosen table whose getLevel equals id, or null when none
     * matches. Table 0 selects roles, 1 selects roles2 and any other value selects roles3, so 7
     * behaves like 2. loadDatabaseFile must already have filled the chosen table.
     */
    public static EntityState findRole(final int id, final int table) {
        final EntityState[] candidates = (table == 0) ? GameDataLoader.roles : ((table == 1) ? GameDataLoader.roles2 : GameDataLoader.roles3);
        for (int i = 0; i < candidates.length; ++i) {
            if (candidates[i].getLevel() == id) {
                return candidates[i];
            }
        }
        return null;
    }
    /**
     * Converts each group of GameTables.frames3d into one AnimationData2 by splitting its rows
     * column-wise into parallel arrays. Column 0 of a row is not read here. Columns 6, 7 and 10
     * are narrowed to byte, so a stored 200 becomes -56.
     */
    public static void loadSpriteInfos() {
        GameDataLoader.spriteInfos = new AnimationData2[GameTables.frames3d.length];
        for (int i = 0; i < GameTables.frames3d.length; ++i) {
            final short[] itemIndices = new short[GameTables.frames3d[i].length];
            final short[] offsetsX = new short[GameTables.frames3d[i].length];
            final short[] offsetsY = new short[GameTables.frames3d[i].length];
            final short[] types = new short[GameTables.frames3d[i].length];
            final short[] frameIds = new short[GameTables.frames3d[i].length];
            final byte[] hitLimits = new byte[GameTables.frames3d[i].length];
            final byte[] flags = new byte[GameTables.frames3d[i].length];
            final short[] flips = new short[GameTables.frames3d[i].length];
            final short[] palettes = new short[GameTables.frames3d[i].length];
            final byte[] pixelSets = new byte[GameTables.frames3d[i].length];
            // Row j of group i feeds element j of every parallel array, keeping the arrays aligned
            // so index j describes the same frame in each.
            for (int j = 0; j < GameTables.frames3d[i].length; ++j) {
                itemIndices[j] = GameTables.frames3d[i][j][1];
                offsetsX[j] = GameTables.frames3d[i][j][2];
                offsetsY[j] = GameTables.frames3d[i][j][3];
                types[j] = GameTables.frames3d[i][j][4];
                frameIds[j] = GameTables.frames3d[i][j][5];
                hitLimits[j] = (byte)GameTables.frames3d[i][j][6];
                flags[j] = (byte)GameTables.frames3d[i][j][7];
                flips[j] = GameTables.frames3d[i][j][8];
                palettes[j] = GameTables.frames3d[i][j][9];
                pixelSets[j] = (byte)GameTables.frames3d[i][j][10];
            }
            // The group's position i is passed as the object's id, so spriteInfos[i] always
            // carries id i.
            GameDataLoader.spriteInfos[i] = new AnimationData2(i, itemIndices, offsetsX, offsetsY, types, frameIds, hitLimits, flags, flips, palettes, pixelSets);
        }
    }
    /**
     * AiDataLoader.behaviours must be filled before this runs, since its length sizes the table
     * and each element is passed with its index.
     */
    public static void loadShapes() {
        GameDataLoader.shapes = new CellGrid[AiDataLoader.behaviours.length];
        for (int i = 0; i < AiDataLoader.behaviours.length; ++i) {
            GameDataLoader.shapes[i] = new CellGrid(i, AiDataLoader.behaviours[i]);
        }
    }
    /**
     * Linear search for the first queue whose stored index equals n; returns null when none
     * matches. Because the match is on the stored index, queue 3 may sit at any array position or
     * appear more than once, in which case the earliest wins.
     */
    public static AnimationData findQueue(final int n) {
        for (int i = 0; i < GameDataLoader.queues.length; ++i) {
            if (GameDataLoader.queues[i].getIndex() == n) {
                return GameDataLoader.queues[i];
            }
        }
        return null;
    }
    /**
     * Reads every numerically named entry of sprite.pak in a single forward pass. The variable
     * position tracks how far past the header the stream has advanced, so each skip only moves
     * forward. Any exception, including a non-numeric entry name, stops the pass. The stream is
     * then closed, and slots already filled stay filled.
     */
    static void loadSpriteFile() {
        final DataInputStream stream = GameGraphics.openStream("/data/sprite.pak");
        try {
            readHeader(stream);
            // Sizing happens only on the first call; maxIndex makes the length one more than the
            // largest name, so names "0", "3" and "7" give arrays of length 8.
            if (GameDataLoader.clipData == null) {
                GameDataLoader.clipData = new byte[maxIndex(GameDataLoader.resourceNames)][][];
                GameDataLoader.frameData = new byte[GameDataLoader.clipData.length][][];
                GameDataLoader.motionData = new byte[GameDataLoader.clipData.length][][][];
            }
            // Lists the ids "0" to length - 1. An entry whose numeric name falls outside the
            // arrays sized by the first call is never matched and so is never read.
            final String[] wanted = new String[GameDataLoader.clipData.length];
            for (int i = 0; i < wanted.length; ++i) {
                wanted[i] = i + "";
            }
            // The header positions come back sorted ascending; because offsets grow with position,
            // the reads below never need to move backward in the stream.
            final int[] entries = matchIndices(GameDataLoader.resourceNames, wanted);
            int position = 0;
            for (int j = 0; j < entries.length; ++j) {
                final int entry = entries[j];
                final int id = Integer.parseInt(GameDataLoader.resourceNames[entry]);
                // Trace with offsets {120, 300, 450} and entries {0, 2}. Entry 0 starts at 0, so
                // nothing is skipped and position becomes 120. Entry 2 starts at 300, so 180 bytes
                // are skipped and position becomes 450.
                final int start = (entry == 0) ? 0 : GameDataLoader.resourceOffsets[entry - 1];
                stream.skipBytes(start - position);
                // The fourth element, from an 'o' section, is not kept by this loader; a section
                // the entry lacks leaves its slot null.
                final Object[] spriteEntry = readSpriteEntry(stream);
                GameDataLoader.clipData[id] = (byte[][])spriteEntry[0];
                GameDataLoader.frameData[id] = (byte[][])spriteEntry[1];
                GameDataLoader.motionData[id] = (byte[][][])spriteEntry[2];
                // Jumping position to the entry's recorded end assumes readSpriteEntry consumed
                // exactly up to that end; otherwise the next skip lands off by the difference.
                position = GameDataLoader.resourceOffsets[entry];
            }
            stream.close();
        }
        catch (Exception ex) {
            System.out.println("read sprite.pak error!");
            ex.printStackTrace();
            try {
                stream.close();
            }
            catch (Exception closed) {}
        }
        // Clearing the header state here means seekEntry or another loader must call readHeader
        // again before resourceNames can be used.
        GameDataLoader.resourceNames = null;
        GameDataLoader.resourceOffsets = null;
    }
    /**
     * Walks db.pak's entries in header order and hands each known name to the reader for its
     * table. Recognised entries are read in place with no realignment to resourceOffsets, so each
     * reader must consume exactly its entry's bytes for the next entry to start at the right
     * place.
     */
    static void loadDatabaseFile() {
        final DataInputStream stream = GameGraphics.openStream("/data/db.pak");
        try {
            readHeader(stream);
            for (int i = 0; i < GameDataLoader.resourceNames.length; ++i) {
                if (GameDataLoader.resourceNames[i].equals("1_bullet")) {
                    try {
                        // Each record-based reader starts with a signed 16-bit count. A negative
                        // count throws, and the local catch then prints a message and leaves the
                        // table empty or partly filled.
                        GameDataLoader.bullets = new Buff[stream.readShort()];
                        for (int j = 0; j < GameDataLoader.bullets.length; ++j) {
                            GameDataLoader.bullets[j] = new Buff();
                            GameDataLoader.bullets[j].setAmount(stream.readShort());
                            GameDataLoader.bullets[j].setStacks(stream.readByte());
                            GameDataLoader.bullets[j].setWidth(stream.readShort());
                            GameDataLoader.bullets[j].setHeight(stream.readShort());
                            // Duration and flags are stored as two-byte values but kept as one
                            // byte; a stored 300 keeps its low byte and becomes 44.
                            GameDataLoader.bullets[j].setDuration((byte)stream.readShort());
                            GameDataLoader.bullets[j].setFlags((byte)stream.readShort());
                            GameDataLoader.bullets[j].setPriorityLevel(stream.readByte());
                            GameDataLoader.bullets[j].setKind(stream.readByte());
                            // The timer is not read from the file: every bullet starts at 10
                            // regardless of the data.
                            GameDataLoader.bullets[j].setTimer((byte)10);
                        }
                    }
                    catch (Exception ex) {
                        System.out.println("bullet data error!");
                    }
                }
                else if (GameDataLoader.resourceNames[i].equals("2_wuli")) {
                    try {
                        GameDataLoader.planes = new PlaneData[stream.readShort()];
                        for (int k = 0; k < GameDataLoader.planes.length; ++k) {
                            GameDataLoader.planes[k] = new PlaneData();
                            GameDataLoader.planes[k].setId(stream.readByte());
                            // Fields in this record mix widths: one byte, a four-byte int, three
                            // two-byte shorts and then two bytes, 13 bytes per plane in all.
                            GameDataLoader.planes[k].setSpeedX(stream.readInt());
                            GameDataLoader.planes[k].setSpeedY(stream.readShort());
                            GameDataLoader.planes[k].setWidth(stream.readShort());
                            GameDataLoader.planes[k].setHeight(stream.readByte());
                            GameDataLoader.planes[k].setFrameCount(stream.readByte());
                        }
                    }
                    catch (Exception ex2) {
                        System.out.println("PlaneData data error!");
                    }
                }
                else if (GameDataLoader.resourceNames[i].equals("4_machine")) {
                    try {
                        GameDataLoader.machines = new FrameData2[stream.readShort()];
                        for (int l = 0; l < GameDataLoader.machines.length; ++l) {
                            GameDataLoader.machines[l] = new FrameData2();
                            GameDataLoader.machines[l].setFrameId(stream.readShort());
                            GameDataLoader.machines[l].setOriginX(stream.readShort());
                            GameDataLoader.machines[l].setOriginY(stream.readShort());
                            GameDataLoader.machines[l].setHitWidthHalf(stream.readByte());
                            GameDataLoader.machines[l].setHitHeightHalf(stream.readByte());
                            GameDataLoader.machines[l].setHp(stream.readShort());
                            GameDataLoader.machines[l].setKind(stream.readShort());
                            GameDataLoader.machines[l].setFrameLimit(stream.readByte());
                            GameDataLoader.machines[l].setMonsterId(stream.readByte());
                            // The script is a two-byte length followed by that many UTF-8 bytes of
                            // comma-separated numbers.
                            final byte[] b = new byte[stream.readShort()];
                            stream.readFully(b);
                            final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                            final short[] array = new short[splitTokens.length];
                            for (int n = 0; n < splitTokens.length; ++n) {
                                // Each number is parsed as an int and narrowed to short, so
                                // "70000" is kept as 4464 (70000 - 65536); a non-numeric token
                                // throws NumberFormatException, caught below.
                                array[n] = (short)Integer.parseInt(splitTokens[n]);
                            }
                            GameDataLoader.machines[l].setScript(array);
                        }
                    }
                    catch (Exception ex3) {
                        System.out.println("Machine data error!");
                    }
                }
                else if (GameDataLoader.resourceNames[i].equals("5_fire")) {
                    readFires(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("6_role")) {
                    readRoles(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("7_enemy")) {
                    readEnemies(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("8_bomb")) {
                    readBoxes(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("9_queue")) {
                    readQueues(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("91_item")) {
                    readItems(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("92_role2")) {
                    readRoles2(stream);
                }
                else if (GameDataLoader.resourceNames[i].equals("93_role3")) {
                    readRoles3(stream);
                }
                else {
                    // Unknown entries are skipped by their byte length, the difference between
                    // their end offset and the previous one. For offsets {40, 95} at i == 1, 55
                    // bytes are skipped.
                    final int n2 = (i == 0) ? 0 : GameDataLoader.resourceOffsets[i - 1];
                    stream.skipBytes(GameDataLoader.resourceOffsets[i] - n2);
                }
            }
            stream.close();
        }
        catch (Exception ex4) {
            System.out.println("read db.pak error!");
            ex4.printStackTrace();
            try {
                stream.close();
            }
            catch (Exception closed) {}
        }
        GameDataLoader.resourceNames = null;
        GameDataLoader.resourceOffsets = null;
    }
    /**
     * Each box record is a one-byte mode followed by four length-prefixed comma-separated number
     * lists. These become frames, frameSetA, frameSetB and frameSetC, in that order. An exception
     * anywhere ends the loop, leaving later boxes null.
     */
    static void readBoxes(final DataInputStream in) {
        try {
            GameDataLoader.boxes = new FrameData[in.readShort()];
            for (int i = 0; i < GameDataLoader.boxes.length; ++i) {
                GameDataLoader.boxes[i] = new FrameData();
                GameDataLoader.boxes[i].mode = in.readByte();
                // List layout: a two-byte byte count, then that many UTF-8 bytes. The text "2,15"
                // yields the short array {2, 15}.
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.boxes[i].frames = array;
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final short[] array2 = new short[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    array2[k] = (short)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.boxes[i].frameSetA = array2;
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.boxes[i].frameSetB = array3;
                final byte[] b4 = new byte[in.readShort()];
                in.readFully(b4);
                final String[] splitTokens4 = ScriptEvaluator.splitTokens(new String(b4, "UTF-8"), ",");
                final short[] array4 = new short[splitTokens4.length];
                for (int n = 0; n < splitTokens4.length; ++n) {
                    array4[n] = (short)Integer.parseInt(splitTokens4[n]);
                }
                GameDataLoader.boxes[i].frameSetC = array4;
            }
        }
        catch (Exception ex) {
            System.out.println("Box data error!");
        }
    }
    /**
     * Each fire record is two bytes followed by three shorts, eight bytes in total; a failure
     * stops the loop and leaves the remaining elements null.
     */
    static void readFires(final DataInputStream in) {
        try {
            GameDataLoader.fires = new Attributes[in.readShort()];
            for (int i = 0; i < GameDataLoader.fires.length; ++i) {
                GameDataLoader.fires[i] = new Attributes();
                GameDataLoader.fires[i].setKind(in.readByte());
                GameDataLoader.fires[i].setLevel(in.readByte());
                GameDataLoader.fires[i].setPower(in.readShort());
                GameDataLoader.fires[i].setSpeed(in.readShort());
                GameDataLoader.fires[i].setRange(in.readShort());
            }
        }
        catch (Exception ex) {
            System.out.println("fire data error!");
        }
    }
    /**
     * Each item record is four single bytes, two four-byte ints and two more bytes, 14 bytes in
     * total, read in exactly this order.
     */
    static void readItems(final DataInputStream in) {
        try {
            GameDataLoader.items = new ByteStats[in.readShort()];
            for (int i = 0; i < GameDataLoader.items.length; ++i) {
                GameDataLoader.items[i] = new ByteStats();
                GameDataLoader.items[i].setOriginX(in.readByte());
                GameDataLoader.items[i].setOriginY(in.readByte());
                GameDataLoader.items[i].setOriginZ(in.readByte());
                GameDataLoader.items[i].setExtra(in.readByte());
                GameDataLoader.items[i].setX(in.readInt());
                GameDataLoader.items[i].setY(in.readInt());
                GameDataLoader.items[i].setSpeedX(in.readByte());
                GameDataLoader.items[i].setSpeedY(in.readByte());
            }
        }
        catch (Exception ex) {
            System.out.println("Item data error!");
        }
    }
    /**
     * Each queue record is a two-byte index followed by six comma-separated lists in a fixed
     * order. The kind table is narrowed to byte and the other five lists to short. findQueue later
     * searches these records by the stored index.
     */
    static void readQueues(final DataInputStream in) {
        try {
            GameDataLoader.queues = new AnimationData[in.readShort()];
            for (int i = 0; i < GameDataLoader.queues.length; ++i) {
                GameDataLoader.queues[i] = new AnimationData();
                GameDataLoader.queues[i].setIndex(in.readShort());
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.queues[i].setIdTable(array);
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final byte[] array2 = new byte[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    // Values here are narrowed to byte, so "130" is kept as -126 (130 - 256).
                    array2[k] = (byte)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.queues[i].setKindTable(array2);
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.queues[i].setOffsetXTable(array3);
                final byte[] b4 = new byte[in.readShort()];
                in.readFully(b4);
                final String[] splitTokens4 = ScriptEvaluator.splitTokens(new String(b4, "UTF-8"), ",");
                final short[] array4 = new short[splitTokens4.length];
                for (int n = 0; n < splitTokens4.length; ++n) {
                    array4[n] = (short)Integer.parseInt(splitTokens4[n]);
                }
                GameDataLoader.queues[i].setOffsetYTable(array4);
                final byte[] b5 = new byte[in.readShort()];
                in.readFully(b5);
                final String[] splitTokens5 = ScriptEvaluator.splitTokens(new String(b5, "UTF-8"), ",");
                final short[] array5 = new short[splitTokens5.length];
                for (int n2 = 0; n2 < splitTokens5.length; ++n2) {
                    array5[n2] = (short)Integer.parseInt(splitTokens5[n2]);
                }
                GameDataLoader.queues[i].setChargeTable(array5);
                final byte[] b6 = new byte[in.readShort()];
                in.readFully(b6);
                final String[] splitTokens6 = ScriptEvaluator.splitTokens(new String(b6, "UTF-8"), ",");
                final short[] array6 = new short[splitTokens6.length];
                for (int n3 = 0; n3 < splitTokens6.length; ++n3) {
                    array6[n3] = (short)Integer.parseInt(splitTokens6[n3]);
                }
                GameDataLoader.queues[i].setDelayTable(array6);
            }
        }
        catch (Exception ex) {
            System.out.println("queue data error!");
        }
    }
    /**
     * Each enemy record holds a short, a byte and three ints, then four comma-separated lists,
     * then a trailing short offset. The first list goes to resolveNodes rather than to a plain
     * setter.
     */
    static void readEnemies(final DataInputStream in) {
        try {
            GameDataLoader.enemies = new SpriteData[in.readShort()];
            for (int i = 0; i < GameDataLoader.enemies.length; ++i) {
                GameDataLoader.enemies[i] = new SpriteData();
                GameDataLoader.enemies[i].setLevel(in.readShort());
                GameDataLoader.enemies[i].setState(in.readByte());
                GameDataLoader.enemies[i].setWidth(in.readInt());
                GameDataLoader.enemies[i].setHeight(in.readInt());
                // The third int is passed to loadById instead of being stored through a setter.
                GameDataLoader.enemies[i].loadById(in.readInt());
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.enemies[i].resolveNodes(array);
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final short[] array2 = new short[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    array2[k] = (short)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.enemies[i].setFrames(array2);
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.enemies[i].setTable2(array3);
                final byte[] b4 = new byte[in.readShort()];
                in.readFully(b4);
                final String[] splitTokens4 = ScriptEvaluator.splitTokens(new String(b4, "UTF-8"), ",");
                final short[] array4 = new short[splitTokens4.length];
                for (int n = 0; n < splitTokens4.length; ++n) {
                    array4[n] = (short)Integer.parseInt(splitTokens4[n]);
                }
                GameDataLoader.enemies[i].setTable(array4);
                final byte[] b5 = new byte[in.readShort()];
                in.readFully(b5);
                final String[] splitTokens5 = ScriptEvaluator.splitTokens(new String(b5, "UTF-8"), ",");
                final short[] array5 = new short[splitTokens5.length];
                for (int n2 = 0; n2 < splitTokens5.length; ++n2) {
                    array5[n2] = (short)Integer.parseInt(splitTokens5[n2]);
                }
                GameDataLoader.enemies[i].setTable3(array5);
                // The offset comes after all four lists, so a list whose byte-length prefix is
                // wrong shifts this read and every later record.
                GameDataLoader.enemies[i].setOffset(in.readShort());
            }
        }
        catch (Exception ex) {
            System.out.println("Enemy data error!");
        }
    }
    /**
     * Role records share one layout across all three role readers. It is a short, a byte, two
     * ints, four shorts and a byte, then three comma-separated lists. The first list goes to
     * buildFrames, the second to setTable2 and the third to buildBackFrames.
     */
    static void readRoles(final DataInputStream in) {
        try {
            GameDataLoader.roles = new EntityState[in.readShort()];
            for (int i = 0; i < GameDataLoader.roles.length; ++i) {
                GameDataLoader.roles[i] = new EntityState();
                GameDataLoader.roles[i].setLevel(in.readShort());
                GameDataLoader.roles[i].setState(in.readByte());
                GameDataLoader.roles[i].setWidth(in.readInt());
                GameDataLoader.roles[i].setHeight(in.readInt());
                GameDataLoader.roles[i].setHp(in.readShort());
                GameDataLoader.roles[i].setMaxHp(in.readShort());
                GameDataLoader.roles[i].setAtk(in.readShort());
                GameDataLoader.roles[i].setDef(in.readShort());
                // The single byte read here is handed to loadFromTable, not stored through a
                // setter.
                GameDataLoader.roles[i].loadFromTable(in.readByte());
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.roles[i].buildFrames(array);
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final short[] array2 = new short[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    array2[k] = (short)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.roles[i].setTable2(array2);
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.roles[i].buildBackFrames(array3);
            }
        }
        catch (Exception ex) {
            System.out.println("Role data error!");
        }
    }
    /**
     * Same record layout and order of calls as readRoles, writing into roles2; a failure prints
     * the same message as readRoles.
     */
    static void readRoles2(final DataInputStream in) {
        try {
            GameDataLoader.roles2 = new EntityState[in.readShort()];
            for (int i = 0; i < GameDataLoader.roles2.length; ++i) {
                GameDataLoader.roles2[i] = new EntityState();
                GameDataLoader.roles2[i].setLevel(in.readShort());
                GameDataLoader.roles2[i].setState(in.readByte());
                GameDataLoader.roles2[i].setWidth(in.readInt());
                GameDataLoader.roles2[i].setHeight(in.readInt());
                GameDataLoader.roles2[i].setHp(in.readShort());
                GameDataLoader.roles2[i].setMaxHp(in.readShort());
                GameDataLoader.roles2[i].setAtk(in.readShort());
                GameDataLoader.roles2[i].setDef(in.readShort());
                GameDataLoader.roles2[i].loadFromTable(in.readByte());
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.roles2[i].buildFrames(array);
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final short[] array2 = new short[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    array2[k] = (short)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.roles2[i].setTable2(array2);
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.roles2[i].buildBackFrames(array3);
            }
        }
        catch (Exception ex) {
            System.out.println("Role data error!");
        }
    }
    /**
     * Same record layout and order of calls as readRoles, writing into roles3; findRole reaches
     * this table for any table number other than 0 or 1.
     */
    static void readRoles3(final DataInputStream in) {
        try {
            GameDataLoader.roles3 = new EntityState[in.readShort()];
            for (int i = 0; i < GameDataLoader.roles3.length; ++i) {
                GameDataLoader.roles3[i] = new EntityState();
                GameDataLoader.roles3[i].setLevel(in.readShort());
                GameDataLoader.roles3[i].setState(in.readByte());
                GameDataLoader.roles3[i].setWidth(in.readInt());
                GameDataLoader.roles3[i].setHeight(in.readInt());
                GameDataLoader.roles3[i].setHp(in.readShort());
                GameDataLoader.roles3[i].setMaxHp(in.readShort());
                GameDataLoader.roles3[i].setAtk(in.readShort());
                GameDataLoader.roles3[i].setDef(in.readShort());
                GameDataLoader.roles3[i].loadFromTable(in.readByte());
                final byte[] b = new byte[in.readShort()];
                in.readFully(b);
                final String[] splitTokens = ScriptEvaluator.splitTokens(new String(b, "UTF-8"), ",");
                final short[] array = new short[splitTokens.length];
                for (int j = 0; j < splitTokens.length; ++j) {
                    array[j] = (short)Integer.parseInt(splitTokens[j]);
                }
                GameDataLoader.roles3[i].buildFrames(array);
                final byte[] b2 = new byte[in.readShort()];
                in.readFully(b2);
                final String[] splitTokens2 = ScriptEvaluator.splitTokens(new String(b2, "UTF-8"), ",");
                final short[] array2 = new short[splitTokens2.length];
                for (int k = 0; k < splitTokens2.length; ++k) {
                    array2[k] = (short)Integer.parseInt(splitTokens2[k]);
                }
                GameDataLoader.roles3[i].setTable2(array2);
                final byte[] b3 = new byte[in.readShort()];
                in.readFully(b3);
                final String[] splitTokens3 = ScriptEvaluator.splitTokens(new String(b3, "UTF-8"), ",");
                final short[] array3 = new short[splitTokens3.length];
                for (int l = 0; l < splitTokens3.length; ++l) {
                    array3[l] = (short)Integer.parseInt(splitTokens3[l]);
                }
                GameDataLoader.roles3[i].buildBackFrames(array3);
            }
        }
        catch (Exception ex) {
            System.out.println("Role data error!");
        }
    }
    // Header: marker 'A', entry count, entry names, then the end offset of each entry.
    public static int readHeader(final DataInputStream in) throws IOException {
        // The marker is read as a two-byte value and compared with 'A'. On a mismatch, -1 is
        // returned and resourceNames and resourceOffsets keep their previous contents.
        final char c = (char)in.readShort();
        if (c != 'A') {
            System.out.println("file format error");
            return -1;
        }
        // The entry count is signed 16-bit, so one header holds at most 32767 entries.
        final int count = in.readShort();
        GameDataLoader.resourceNames = new String[count];
        GameDataLoader.resourceOffsets = new int[count];
        for (int i = 0; i < count; ++i) {
            // Each name has a one-byte unsigned length prefix, so names are at most 255 UTF-8
            // bytes.
            final byte[] b = new byte[in.read()];
            in.readFully(b);
            GameDataLoader.resourceNames[i] = new String(b, "UTF-8");
        }
        // All names come first and all offsets after them, so offsets can be read only once the
        // names are consumed. The stream is left at the first byte of entry 0.
        for (int j = 0; j < count; ++j) {
            GameDataLoader.resourceOffsets[j] = in.readInt();
        }
        return count;
    }
    /**
     * Returns the largest numeric name plus one, usable as an array length. Names {"0", "5", "2"}
     * give 6. Because max starts at 0, an empty array or all-negative names give 1. A non-numeric
     * name throws NumberFormatException.
     */
    static int maxIndex(final String[] names) {
        int max = 0;
        for (int i = 0; i < names.length; ++i) {
            final int value = Integer.parseInt(names[i]);
            if (value > max) {
                max = value;
            }
        }
        return max + 1;
    }
    /**
     * Returns the header positions whose names match any wanted value numerically, so "07" matches
     * "7". Duplicate names each contribute their own position. For names {"3", "0", "1"} and
     * wanted "0" to "3", the matches are collected as 1, 2, 0 and returned sorted as {0, 1, 2}.
     */
    static int[] matchIndices(final String[] names, final String[] wanted) {
        final Vector vector = new Vector();
        for (int i = 0; i < wanted.length; ++i) {
            for (int j = 0; j < names.length; ++j) {
                if (Integer.parseInt(names[j]) == Integer.parseInt(wanted[i])) {
                    // Positions are stored as strings in the Vector and parsed back to int below.
                    vector.addElement("" + j);
                }
            }
        }
        final int[] indices = new int[vector.size()];
        for (int k = 0; k < indices.length; ++k) {
            indices[k] = Integer.parseInt(vector.elementAt(k).toString());
        }
        // sort ascending, swapping with xor
        for (int l = 0; l < indices.length; ++l) {
            for (int n = l + 1; n < indices.length; ++n) {
                if (indices[l] > indices[n]) {
                    indices[l] ^= indices[n];
                    indices[n] = (indices[l] ^ indices[n]);
                    indices[l] ^= indices[n];
                }
            }
        }
        return indices;
    }
    /**
     * Reads the header, finds the first entry named exactly name, and skips to that entry's start.
     * It returns the entry's length in bytes, or -1 if the name is absent or reading fails. Trace
     * with offsets {100, 260} and name at position 1: 100 bytes are skipped and 160 is returned.
     */
    public static int seekEntry(final DataInputStream in, final String name) {
        try {
            readHeader(in);
            int entry = -1;
            for (int j = 0; j < GameDataLoader.resourceNames.length; ++j) {
                if (GameDataLoader.resourceNames[j].equals(name)) {
                    entry = j;
                    break;
                }
            }
            if (entry == -1) {
                return -1;
            }
            final int start = (entry == 0) ? 0 : GameDataLoader.resourceOffsets[entry - 1];
            final int length = GameDataLoader.resourceOffsets[entry] - start;
            // The skip counts from just after the header, which readHeader has just consumed, so
            // the stream must be freshly opened when this is called.
            in.skipBytes(start);
            return length;
        }
        catch (Exception ex) {
            return -1;
        }
    }
    /**
     * An entry is a one-byte section count followed by sections, each tagged with a two-byte char.
     * Tag 'c' fills slot 0, 'f' slot 1 and 'm' slot 2, while 'o' fills slot 3 using the same
     * layout as 'c'. An unrecognised tag reads no body and moves to the next tag, and sections
     * absent from the entry stay null.
     */
    public static Object[] readSpriteEntry(final DataInputStream in) throws IOException {
        final byte count = in.readByte();
        final Object[] entry = new Object[4];
        for (int i = 0; i < count; ++i) {
            switch (in.readChar()) {
                case 'c': {
                    entry[0] = readClipData(in);
                    break;
                }
                case 'f': {
                    entry[1] = readFrameData(in);
                    break;
                }
                case 'm': {
                    entry[2] = readMotionData(in);
                    break;
                }
                case 'o': {
                    entry[3] = readClipData(in);
                    break;
                }
            }
        }
        return entry;
    }
    /**
     * A flag byte of 0 selects 4-byte records, and any other value selects 8-byte records; a
     * two-byte count follows. Three 4-byte records consume 1 + 2 + 12 = 15 bytes. If reading
     * fails, the result is null or a partly filled array.
     */
    private static byte[][] readClipData(final DataInputStream in) {
        byte[][] array = null;
        try {
            final int size = (in.readByte() == 0) ? 4 : 8;
            final int count = in.readShort();
            array = new byte[count][size];
            for (int i = 0; i < count; ++i) {
                for (int j = 0; j < size; ++j) {
                    array[i][j] = in.readByte();
                }
            }
        }
        catch (Exception ex) {
            System.out.println("read ClipData error!");
            ex.printStackTrace();
        }
        return array;
    }
    private static byte[][] readFrameData(final DataInputStream in) {
        byte[][] array = null;
        try {
            // The frame count is a signed byte, so a stored value above 127 is negative and the
            // allocation throws, leaving the result null.
            array = new byte[in.readByte()][];
            for (int i = 0; i < array.length; ++i) {
                // A stored n gives (n - 4) * 5 + 4 bytes: n = 4 gives 4 and n = 6 gives 14. Any n
                // below 4 makes the length negative and ends the read by exception.
                final int length = (in.readByte() - 4) * 5 + 4;
                array[i] = new byte[length];
                for (int j = 0; j < length; ++j) {
                    array[i][j] = in.readByte();
                }
            }
        }
        catch (Exception ex) {
            System.out.println("read frameData error!");
            ex.printStackTrace();
        }
        return array;
    }
    /**
     * Motions are stored sparsely as a one-byte motion id, a one-byte row count and rows of 7
     * bytes each. Ids not present in the data stay null in the result.
     */
    private static byte[][][] readMotionData(final DataInputStream in) {
        byte[][][] array = null;
        try {
            final byte count = in.readByte();
            // The table always has 20 slots, so a motion id outside 0 to 19 throws and the read
            // stops there; a repeated id replaces the earlier rows.
            array = new byte[20][][];
            for (int i = 0; i < count; ++i) {
                final byte motion = in.readByte();
                array[motion] = new byte[in.readByte()][7];
                for (int j = 0; j < array[motion].length; ++j) {
                    for (int k = 0; k < array[motion][j].length; ++k) {
                        array[motion][j][k] = in.readByte();
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println("read motionData error!");
            ex.printStackTrace();
        }
        return array;
    }
}
