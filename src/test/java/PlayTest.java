import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PlayTest {
    private static int size(String type, String name) throws Exception {
        return ((Vector) Game.get(type, name)).size();
    }

    private static String dialog() throws Exception {
        return new String(((char[][][]) Game.get("GameScreen", "dialogLines"))[0][0]).trim();
    }

    private static void closeDialog() throws Exception {
        for (int i = 0; i < 100 && Game.number("GameScreen", "subState") == 1; i++) {
            Game.key(-5);
        }
    }

    /** Presses `code` until a dialog opens (the plane choice takes keys once its stat bars have filled). */
    private static String pressForDialog(int code) throws Exception {
        for (int i = 0; i < 100 && Game.number("GameScreen", "subState") != 1; i++) {
            Game.key(code);
        }
        return dialog();
    }

    private static void pressForPlane(int plane) throws Exception {
        for (int i = 0; i < 100 && Game.number("SpriteGame", "level") != plane; i++) {
            Game.key(-4);
        }
        assertEquals(plane, Game.number("SpriteGame", "level"));
    }

    @Test
    public void planeChoiceCyclesAndGatesThePlanes() throws Exception {
        Game.toMainMenuWithoutSave();
        Game.menu(0);
        assertTrue(Game.waitFor(2));
        pressForPlane(1);
        assertEquals("plane 1 needs the level pack", "需要购买开通关卡才能开启", pressForDialog(-5));
        closeDialog();
        pressForPlane(2);
        assertEquals("plane 2 needs its parts", "集齐3个部件后开启", pressForDialog(-5));
        closeDialog();
        assertTrue("then its offer", Game.waitFor(99));
        assertEquals(0, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue(Game.waitFor(2));
        pressForPlane(0);
        assertTrue("an open plane goes on", Game.pressUntil(-5, 21));
        Game.toMainMenu();
    }

    /** Stage 1 from a new game: waves, flying, shots that kill, results, the roulette, and the level pack's gate. */
    @Test
    public void aStagePlaysThroughResultsAndRouletteToTheNextStagesGate() throws Exception {
        Game.play();
        assertTrue("a wave", size("Sprite", "sprites") > 0);
        int x = Game.playerNumber("getPosX");
        Game.hold(-4, 3000);
        assertTrue("flies right", Game.playerNumber("getPosX") > x);
        assertTrue("stays on screen", Game.playerNumber("getPosX") <= 240);
        for (int i = 0; i < 40 && Math.abs(Game.playerNumber("getPosX") - 120) > 10; i++) {
            Game.hold(Game.playerNumber("getPosX") > 120 ? -3 : -4, 60);
        }
        assertTrue("its shots", size("Enemy", "actors") > 0);
        for (int i = 0; i < 120 && Game.number("GameStage", "energyCount") == 0; i++) {
            Thread.sleep(250);
        }
        assertTrue("an enemy shot down", Game.number("GameStage", "energyCount") > 0);
        assertTrue("its score", Game.number("GameStage", "targetScore") > 0);
        assertTrue("the results", Game.pressUntil(0, 20));
        assertTrue("the roulette's prize: the first super-plane part", Game.pressUntil(-5, 21));
        assertEquals(1, ((byte[]) Game.get("GameScreen", "ownedItems"))[0]);
        assertTrue("the next stage asks for the level pack", Game.pressUntil(-5, 99));
        assertEquals(6, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue("unpaid: back to the menu", Game.waitFor(18));
        assertEquals(1, ((byte[]) Game.get("GameScreen", "unlockedLevels"))[1]);
        Game.set("SpriteGame", "gameRank", new Byte((byte) 0));
        Game.call("SaveStore", "loadProgress", new Object[] { new Integer(0) });
        assertEquals("saved at stage 2", 1, Game.number("SpriteGame", "gameRank"));
    }
}
