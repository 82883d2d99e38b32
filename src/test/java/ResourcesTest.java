import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

public class ResourcesTest {
    private static int length(String type, String name) throws Exception {
        // Throws ClassCastException, not an assertion failure, when the field is not an object
        // array.
        return ((Object[]) Game.get(type, name)).length;
    }

    /** What the start loaded through the game's readers, then each stage script and global.dat. */
    @Test
    public void everyResourceReadsThroughTheGamesReaders() throws Exception {
        Game.toMainMenu();
        // GameStage reads index 147, so at least 148 entries must be loaded.
        assertTrue("mounts, GameStage reads 147", length("GameDataLoader", "machines") >= 148);
        assertEquals(3, length("GameDataLoader", "roles2"));
        assertEquals(3, length("GameDataLoader", "roles3"));
        assertTrue(length("GameDataLoader", "bullets") > 0 && length("GameDataLoader", "enemies") > 0);
        assertTrue(length("GameDataLoader", "items") > 0 && length("GameDataLoader", "boxes") > 0);
        // findQueue is static, so it is invoked with a null receiver.
        assertNotNull("queue 0", Game.type("GameDataLoader").getMethod("findQueue", new Class[] { int.class }).invoke(null, new Object[] { new Integer(0) }));
        assertNotNull("sprite.pak", ((Object[]) Game.get("GameDataLoader", "motionData"))[0]);
        // Index 65 must exist, so this bank needs at least 66 entries or the test dies on the
        // index.
        assertNotNull("bullet.pak", ((Object[]) Game.get("GameDataLoader", "altMotionData"))[65]);
        assertNotNull("effect.pak", ((Object[]) Game.get("GameDataLoader", "extraMotionData"))[12]);
        assertTrue("ai.dat", length("AiDataLoader", "behaviours") > 0);
        assertTrue("shot.dat", length("GameTables", "frames3d") > 0);
        assertEquals("shot.dat operand from its ints table", 12, ((short[][][]) Game.get("GameTables", "frames3d"))[0][0][5]);
        assertEquals("payPoint.txt", 9, length("SmsPurchase", "ppContext"));
        // Stages 0 to 9. Each load leaves exactly one sprite set, so a stage's sprites never pile
        // onto the last one's.
        for (int stage = 0; stage < 10; stage++) {
            Game.type("SceneLoader").getMethod("loadScene", new Class[] { int.class }).invoke(null, new Object[] { new Integer(stage) });
            assertEquals("stage " + stage, 1, length("SceneLoader", "sprites"));
        }
        Game.type("SceneLoader").getMethod("loadGlobal", new Class[0]).invoke(null, new Object[0]);
        InputStream music = Game.type("GMIDlet").getResourceAsStream("/mid/0.mid");
        byte[] head = new byte[4];
        music.read(head);
        // A standard MIDI file opens with "MThd". ISO-8859-1 maps each byte to one char.
        assertEquals("MThd", new String(head, "ISO-8859-1"));
    }
}
