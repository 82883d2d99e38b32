/*
 * Persists game state in a MIDP RecordStore named by saveName. initRecords seeds three records on
 * a new store. Record 1 holds progress, written by saveProgress and read by loadProgress in the
 * same field order, and record 3 holds settings: the SmsPurchase.messageCountToSend bytes plus
 * GameScreen.fromSave. Every public operation opens the store first and catches its own failures,
 * so no exception reaches callers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    private static String saveName = "SG_FEIJI";
    private static byte saveVersion = 2;
    /**
     * Row 0 holds month (1-12), day, hour and minute of the last save or load; only row 0 is used
     * here.
     */
    static byte[][] timestamp = new byte[2][4];
    private static RecordStore store;

    private static void openStore() {
        try {
            // Passing true creates the store when it does not exist.
            store = RecordStore.openRecordStore(saveName, true);
        } catch (Exception e) {
        }
    }

    private static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Seeds a new store with three records, whose ids run 1, 2, 3 in a fresh RecordStore; record 3
     * is sized to messageCountToSend so loadSettings can read it back. A store that already has
     * records is left as is.
     */
    public static void initRecords() {
        openStore();
        try {
            if (store.getNumRecords() < 1) {
                byte[] emptyRecord = {0, 0, 0, 0};
                store.addRecord(emptyRecord, 0, emptyRecord.length);
                store.addRecord(emptyRecord, 0, emptyRecord.length);
                store.addRecord(SmsPurchase.messageCountToSend, 0, SmsPurchase.messageCountToSend.length);
            }
        } catch (Exception e) {
        }
        closeStore();
    }

    static void loadSettings() {
        openStore();
        try {
            // Reads the message counts from record 3; fromSave is taken only when no reset is
            // pending, so while GameScreen.needsReset is set the in-memory flag is kept.
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
            dataInputStream.read(SmsPurchase.messageCountToSend);
            if (!GameScreen.needsReset) {
                GameScreen.fromSave = dataInputStream.readBoolean();
            }
            dataInputStream.close();
        } catch (Exception e) {
        }
        closeStore();
    }

    public static void saveSettings() {
        openStore();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Same layout loadSettings reads: the message counts, then one boolean.
            dataOutputStream.write(SmsPurchase.messageCountToSend);
            dataOutputStream.writeBoolean(GameScreen.fromSave);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            store.setRecord(3, byteArray, 0, byteArray.length);
            byteArrayOutputStream.close();
            dataOutputStream.close();
        } catch (Exception e) {
        }
        closeStore();
    }

    /**
     * Writes the progress record; the order of writes must match loadProgress byte for byte.
     */
    static boolean saveProgress(int i) {
        openStore();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so 1 is added.
            timestamp[0][0] = (byte) (calendar.get(Calendar.MONTH) + 1);
            timestamp[0][1] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
            timestamp[0][2] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            timestamp[0][3] = (byte) calendar.get(Calendar.MINUTE);
            for (int i3 = 0; i3 < timestamp[0].length; i3++) {
                dataOutputStream.writeByte(timestamp[0][i3]);
            }
            dataOutputStream.writeByte(SpriteGame.gameRank);
            dataOutputStream.writeByte(GameStage.bombCount);
            System.out.println(new StringBuffer().append("write:").append((int) GameStage.bombCount).toString());
            dataOutputStream.writeBoolean(GameScreen.needsReset);
            dataOutputStream.writeBoolean(GameStage.hasShield);
            dataOutputStream.writeBoolean(GameStage.hasSuperFire);
            dataOutputStream.writeBoolean(GameScreen.isNew);
            dataOutputStream.writeShort(GameStage.tutorialStep);
            // Arrays are written without a length, so loadProgress reads as many bytes as the
            // current arrays hold; resizing them shifts every later field of saved records.
            dataOutputStream.write(GameScreen.unlockedLevels);
            dataOutputStream.write(GameScreen.ownedItems);
            dataOutputStream.writeInt(SmsPurchase.extraPoints);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            try {
                // Falls back to addRecord when record 1 cannot be set, such as on a store with no
                // records.
                store.setRecord(1, byteArray, 0, byteArray.length);
            } catch (Exception e) {
                store.addRecord(byteArray, 0, byteArray.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the progress record back in write order; on failure the fields read before it keep
     * their new values, the store is closed and false is returned.
     */
    static boolean loadProgress(int i) {
        openStore();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i3 = 0; i3 < timestamp[0].length; i3++) {
                timestamp[0][i3] = dataInputStream.readByte();
            }
            SpriteGame.gameRank = dataInputStream.readByte();
            GameStage.bombCount = dataInputStream.readByte();
            System.out.println(new StringBuffer().append("read:").append((int) GameStage.bombCount).toString());
            GameScreen.needsReset = dataInputStream.readBoolean();
            GameStage.hasShield = dataInputStream.readBoolean();
            GameStage.hasSuperFire = dataInputStream.readBoolean();
            GameScreen.isNew = dataInputStream.readBoolean();
            GameStage.tutorialStep = dataInputStream.readShort();
            dataInputStream.read(GameScreen.unlockedLevels);
            for (int i4 = 0; i4 < GameScreen.unlockedLevels.length; i4++) {
                System.out.println(new StringBuffer().append("GCanvas.isChoose[i==").append(i4).append("]==").append(GameScreen.unlockedLevels[i4]).toString());
            }
            dataInputStream.read(GameScreen.ownedItems);
            SmsPurchase.extraPoints = dataInputStream.readInt();
            byteArrayInputStream.close();
            dataInputStream.close();
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeStore();
            return false;
        }
    }
}
