import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {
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
    private static short[][] sceneScript;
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

    public static void clearCounters() {
        for (int i = 0; i < ScriptEvaluator.eventFlags.length; i++) {
            ScriptEvaluator.eventFlags[i] = 0;
        }
    }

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

    public static void loadScene(int i) throws IOException {
        loaded = true;
        activeIndices = null;
        DataInputStream openStream = GameGraphics.openStream("/scene/sPackage.dat");
        int seekEntry = GameDataLoader.seekEntry(openStream, new StringBuffer().append("").append(i).toString());
        if (seekEntry == -1) {
            openStream.close();
            return;
        }
        sceneScript = new short[openStream.readByte()][];
        for (int i2 = 0; i2 < sceneScript.length; i2++) {
            sceneScript[i2] = new short[openStream.readByte()];
            for (int i3 = 0; i3 < sceneScript[i2].length; i3++) {
                sceneScript[i2][i3] = openStream.readShort();
            }
        }
        readSection(openStream, true, true, true);
        activeIndices = spriteIndices;
        strings = sceneStrings;
        intValues = sceneInts;
        shorts = sceneShortTable;
        DelayController.loadSettings(objectIds);
        DelayController.loadTable(sceneTables);
        sprites = sceneSprites;
        for (int i4 = 0; i4 < sprites.length; i4++) {
            sprites[i4].mode = (byte) 0;
            sprites[i4].init();
        }
        openStream.close();
        clearLoaded();
    }

    public static void loadGlobal() throws IOException {
        DataInputStream openStream = GameGraphics.openStream("/scene/global.dat");
        if (openStream == null) {
            return;
        }
        boolean hasObjects = openStream.readByte() == 1;
        boolean hasTables = openStream.readByte() == 1;
        boolean hasSprites = openStream.readByte() == 1;
        readSection(openStream, hasObjects, hasTables, hasSprites);
        localStrings = sceneStrings;
        localInts = sceneInts;
        localShorts = sceneShortTable;
        if (hasObjects) {
            SpriteGame.reset();
        }
        if (hasTables) {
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
                activeSprites[i2].mode = (byte) 1;
                activeSprites[i2].init();
            }
        }
        openStream.close();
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

    private static void readSection(DataInputStream dataInputStream, boolean hasObjects, boolean hasTables, boolean hasSprites) throws IOException {
        if (hasObjects) {
            objectIds = new short[dataInputStream.readShort()];
            for (int i = 0; i < objectIds.length; i++) {
                objectIds[i] = dataInputStream.readShort();
            }
        }
        if (hasTables) {
            sceneTables = new short[dataInputStream.readShort()][];
            for (int i2 = 0; i2 < sceneTables.length; i2++) {
                sceneTables[i2] = new short[dataInputStream.readShort()];
                for (int i3 = 0; i3 < sceneTables[i2].length; i3++) {
                    sceneTables[i2][i3] = dataInputStream.readShort();
                }
            }
        }
        if (hasSprites) {
            short readShort = dataInputStream.readShort();
            Vector vector = new Vector();
            sceneSprites = new ScriptRunner[readShort];
            for (int i4 = 0; i4 < readShort; i4++) {
                sceneSprites[i4] = new ScriptRunner();
                short readShort2 = dataInputStream.readShort();
                sceneSprites[i4].operands = new short[readShort2];
                for (int i5 = 0; i5 < readShort2; i5++) {
                    sceneSprites[i4].operands[i5] = dataInputStream.readShort();
                }
                short readShort3 = dataInputStream.readShort();
                short[][] script = new short[readShort3][];
                for (int i6 = 0; i6 < readShort3; i6++) {
                    script[i6] = new short[dataInputStream.readShort()];
                    for (int i7 = 0; i7 < script[i6].length; i7++) {
                        script[i6][i7] = dataInputStream.readShort();
                    }
                }
                sceneSprites[i4].load(script);
                switch (sceneSprites[i4].evalInt(sceneSprites[i4].operands[0])) {
                    case 1:
                    case 3:
                        vector.addElement(new StringBuffer().append("").append(i4).toString());
                        break;
                }
            }
            if (!vector.isEmpty()) {
                spriteIndices = new byte[vector.size()];
                for (int i8 = 0; i8 < spriteIndices.length; i8++) {
                    spriteIndices[i8] = Byte.parseByte(vector.elementAt(i8).toString());
                }
            }
        }
        sceneStrings = new String[dataInputStream.readShort()];
        for (int i9 = 0; i9 < sceneStrings.length; i9++) {
            byte[] textBytes = new byte[dataInputStream.readShort()];
            dataInputStream.readFully(textBytes);
            sceneStrings[i9] = new String(textBytes, "UTF-8");
        }
        sceneInts = new int[dataInputStream.readShort()];
        for (int i10 = 0; i10 < sceneInts.length; i10++) {
            sceneInts[i10] = dataInputStream.readInt();
        }
        sceneShortTable = new short[dataInputStream.readShort()][];
        for (int i11 = 0; i11 < sceneShortTable.length; i11++) {
            sceneShortTable[i11] = new short[dataInputStream.readShort()];
            for (int i12 = 0; i12 < sceneShortTable[i11].length; i12++) {
                sceneShortTable[i11][i12] = dataInputStream.readShort();
            }
        }
    }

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
