/*
 * Loads scene and global data from resources into static tables that the script runners read.
 * loadScene finds the scene's entry in /scene/sPackage.dat, reads its command lines, then calls
 * readSection, which fills the staging fields; loadScene copies those into the public fields and
 * clearLoaded drops the staging references. loadGlobal does the same for /scene/global.dat into
 * the local* fields and activeSprites. updateScene is the per-frame step that drives the runners,
 * and readText reads a whole UTF-8 resource.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {
    /**
     * Runners of the current scene; activeIndices lists the positions of those whose first operand
     * evaluated to 1 or 3.
     */
    static ScriptRunner[] sprites;
    static ScriptRunner[] activeSprites;
    private static byte[] activeIndices;
    static String[] strings;
    static String[] localStrings;
    static int[] intValues;
    static int[] localInts;
    static short[][] shorts;
    static short[][] localShorts;
    static boolean loaded = true;
    private static int activeIndex = -1;
    private static int cursor = -1;
    /**
     * Command lines of the scene read by loadScene; clearLoaded leaves this one in place.
     */
    private static short[][] sceneScript;
    /**
     * This field and those below are staged by readSection and nulled by clearLoaded once copied.
     */
    private static short[] objectIds;
    private static short[][] sceneTables;
    private static ScriptRunner[] sceneSprites;
    private static byte[] spriteIndices;
    private static String[] sceneStrings;
    private static int[] sceneInts;
    private static short[][] sceneShortTable;

    public static void unloadAll() {
        clearLoaded();
        activeIndices = null;
        sprites = null;
    }

    /**
     * Zeroes every ScriptEvaluator event flag.
     */
    public static void clearCounters() {
        for (int i = 0; i < ScriptEvaluator.eventFlags.length; i++) {
            ScriptEvaluator.eventFlags[i] = 0;
        }
    }

    /**
     * Skipped while GameScreen.subState is 1, 2 or 7, and while ScriptRunner.sharedValue is
     * positive, which counts down one per call as a pause. Otherwise the first ready runner in
     * activeIndices order is updated alone; with none ready every listed runner updates. The
     * cursor field must be -1 for any update to run.
     */
    public static void updateScene() {
        if (GameScreen.subState == 2 || GameScreen.subState == 7 || GameScreen.subState == 1) {
            return;
        }
        if (ScriptRunner.sharedValue > 0) {
            ScriptRunner.sharedValue--;
            return;
        }
        if (cursor == -1) {
            activeIndex = -1;
            for (int i = 0; i < activeIndices.length; i++) {
                if (sprites[activeIndices[i]].ready) {
                    activeIndex = i;
                    break;
                }
            }
            if (activeIndex == -1) {
                for (int i2 = 0; i2 < activeIndices.length; i2++) {
                    sprites[activeIndices[i2]].update();
                }
                return;
            }
            sprites[activeIndices[activeIndex]].update();
        }
    }

    /**
     * The entry is keyed by the scene number as text; -1 means it was not found, and the method
     * returns with activeIndices null. Command lines are stored as a byte count, then per line a
     * byte length and that many shorts; readSection then reads all three optional parts.
     */
    public static void loadScene(int scene) throws IOException {
        loaded = true;
        activeIndices = null;
        DataInputStream stream = GameGraphics.openStream("/scene/sPackage.dat");
        int length = GameDataLoader.seekEntry(stream, String.valueOf(scene));
        if (length == -1) {
            stream.close();
            return;
        }
        sceneScript = new short[stream.readByte()][];
        for (int i2 = 0; i2 < sceneScript.length; i2++) {
            sceneScript[i2] = new short[stream.readByte()];
            for (int i3 = 0; i3 < sceneScript[i2].length; i3++) {
                sceneScript[i2][i3] = stream.readShort();
            }
        }
        readSection(stream, true, true, true);
        activeIndices = spriteIndices;
        strings = sceneStrings;
        intValues = sceneInts;
        shorts = sceneShortTable;
        // Object ids and tables go to DelayController, then each runner starts in mode 0 through
        // init.
        DelayController.loadSettings(objectIds);
        DelayController.loadTable(sceneTables);
        sprites = sceneSprites;
        for (int i4 = 0; i4 < sprites.length; i4++) {
            sprites[i4].mode = 0;
            sprites[i4].init();
        }
        stream.close();
        clearLoaded();
    }

    /**
     * Three leading bytes, 1 meaning present, say which optional parts the file holds. Runners
     * loaded here start in mode 1 and go to activeSprites.
     */
    public static void loadGlobal() throws IOException {
        DataInputStream stream = GameGraphics.openStream("/scene/global.dat");
        if (stream == null) {
            return;
        }
        boolean hasObjects = stream.readByte() == 1;
        boolean hasTables = stream.readByte() == 1;
        boolean hasSprites = stream.readByte() == 1;
        readSection(stream, hasObjects, hasTables, hasSprites);
        localStrings = sceneStrings;
        localInts = sceneInts;
        localShorts = sceneShortTable;
        if (hasObjects) {
            SpriteGame.reset();
        }
        if (hasTables) {
            // Each table's first entry is decoded as text and its second as a number, using the
            // global strings and ints just loaded.
            String[] tableNames = new String[sceneTables.length];
            short[] tableValues = new short[sceneTables.length];
            for (int i = 0; i < tableNames.length; i++) {
                tableNames[i] = ScriptEvaluator.decodeText(sceneTables[i][0], localStrings);
                tableValues[i] = (short) ScriptEvaluator.decodeIntOperand(sceneTables[i][1], localStrings, localInts);
            }
        }
        if (hasSprites) {
            activeSprites = sceneSprites;
            for (int i2 = 0; i2 < activeSprites.length; i2++) {
                activeSprites[i2].mode = 1;
                activeSprites[i2].init();
            }
        }
        stream.close();
        clearLoaded();
    }

    private static void clearLoaded() {
        objectIds = null;
        sceneTables = null;
        sceneSprites = null;
        spriteIndices = null;
        sceneStrings = null;
        sceneInts = null;
        sceneShortTable = null;
    }

    /**
     * Layout, all counts as shorts: optional object ids; optional tables, each a length and
     * shorts; optional runners, each an operand list and a script of length-prefixed rows; then
     * always strings as length-prefixed UTF-8 bytes, ints, and a table of length-prefixed short
     * rows.
     */
    private static void readSection(DataInputStream stream, boolean hasObjects, boolean hasTables, boolean hasSprites) throws IOException {
        if (hasObjects) {
            objectIds = new short[stream.readShort()];
            for (int i = 0; i < objectIds.length; i++) {
                objectIds[i] = stream.readShort();
            }
        }
        if (hasTables) {
            sceneTables = new short[stream.readShort()][];
            for (int i2 = 0; i2 < sceneTables.length; i2++) {
                sceneTables[i2] = new short[stream.readShort()];
                for (int i3 = 0; i3 < sceneTables[i2].length; i3++) {
                    sceneTables[i2][i3] = stream.readShort();
                }
            }
        }
        if (hasSprites) {
            short spriteCount = stream.readShort();
            Vector vector = new Vector();
            sceneSprites = new ScriptRunner[spriteCount];
            for (int i4 = 0; i4 < spriteCount; i4++) {
                sceneSprites[i4] = new ScriptRunner();
                short operandCount = stream.readShort();
                sceneSprites[i4].operands = new short[operandCount];
                for (int i5 = 0; i5 < operandCount; i5++) {
                    sceneSprites[i4].operands[i5] = stream.readShort();
                }
                short lineCount = stream.readShort();
                short[][] script = new short[lineCount][];
                for (int i6 = 0; i6 < lineCount; i6++) {
                    script[i6] = new short[stream.readShort()];
                    for (int i7 = 0; i7 < script[i6].length; i7++) {
                        script[i6][i7] = stream.readShort();
                    }
                }
                sceneSprites[i4].load(script);
                // Operand 0 is evaluated after load; runners yielding 1 or 3 are listed in
                // spriteIndices.
                switch (sceneSprites[i4].evalInt(sceneSprites[i4].operands[0])) {
                    case 1:
                    case 3:
                        // Positions go through String and Byte.parseByte, so only runner positions
                        // up to 127 can be listed.
                        vector.addElement(String.valueOf(i4));
                        break;
                }
            }
            // With no qualifying runner spriteIndices stays null.
            if (!vector.isEmpty()) {
                spriteIndices = new byte[vector.size()];
                for (int i8 = 0; i8 < spriteIndices.length; i8++) {
                    spriteIndices[i8] = Byte.parseByte(vector.elementAt(i8).toString());
                }
            }
        }
        sceneStrings = new String[stream.readShort()];
        for (int i9 = 0; i9 < sceneStrings.length; i9++) {
            byte[] textBytes = new byte[stream.readShort()];
            stream.readFully(textBytes);
            sceneStrings[i9] = new String(textBytes, "UTF-8");
        }
        sceneInts = new int[stream.readShort()];
        for (int i10 = 0; i10 < sceneInts.length; i10++) {
            sceneInts[i10] = stream.readInt();
        }
        sceneShortTable = new short[stream.readShort()][];
        for (int i11 = 0; i11 < sceneShortTable.length; i11++) {
            sceneShortTable[i11] = new short[stream.readShort()];
            for (int i12 = 0; i12 < sceneShortTable[i11].length; i12++) {
                sceneShortTable[i11][i12] = stream.readShort();
            }
        }
    }

    /**
     * Reads the resource in 2048-byte chunks until read returns 0 or less and decodes the bytes as
     * UTF-8. Any failure, including a missing resource, is caught and null is returned.
     */
    static String readText(String str) {
        InputStream resourceAsStream = "".getClass().getResourceAsStream(str);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        String text = null;
        byte[] buffer = new byte[2048];
        try {
            for (int read = resourceAsStream.read(buffer); read > 0; read = resourceAsStream.read(buffer)) {
                dataOutputStream.write(buffer, 0, read);
            }
            text = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            resourceAsStream.close();
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
