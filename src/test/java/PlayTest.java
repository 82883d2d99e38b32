import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs in name order. All tests share one running game, so each starts from play() or the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static int size(String type, String name) throws Exception {
        return ((Vector) Game.get(type, name)).size();
    }

    /** Presses `code` until a dialog opens (the plane choice takes keys once its stat bars have filled). */
    private static String pressForDialog(int code) throws Exception {
        // Up to 100 presses of 150 ms each, about 15 s.
        for (int i = 0; i < 100 && Game.number("GameScreen", "subState") != 1; i++) {
            Game.key(code);
        }
        return Game.dialog();
    }

    private static void pressForPlane(int plane) throws Exception {
        // The plane choice is kept in SpriteGame.level.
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
        Game.closeDialog();
        pressForPlane(2);
        assertEquals("plane 2 needs its parts", "集齐3个部件后开启", pressForDialog(-5));
        Game.closeDialog();
        // A closed parts dialog leads to the super-plane offer (PPIndex 0); the stage's parts
        // screen offers the same.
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
        // Taps of 60 ms bring the plane within 10 of x 120 so its shots meet the wave.
        for (int i = 0; i < 40 && Math.abs(Game.playerNumber("getPosX") - 120) > 10; i++) {
            Game.hold(Game.playerNumber("getPosX") > 120 ? -3 : -4, 60);
        }
        assertTrue("its shots", size("Enemy", "actors") > 0);
        // Waits up to 30 s for a kill.
        for (int i = 0; i < 120 && Game.number("GameStage", "energyCount") == 0; i++) {
            Thread.sleep(250);
        }
        assertTrue("an enemy shot down", Game.number("GameStage", "energyCount") > 0);
        assertTrue("its score", Game.number("GameStage", "targetScore") > 0);
        assertTrue("the results", Game.pressUntil(0, 20));
        assertTrue("the roulette's prize: the first super-plane part", Game.pressUntil(-5, 21));
        assertEquals(1, ((byte[]) Game.get("GameScreen", "ownedItems"))[0]);
        assertTrue("the parts screen offers the super plane", Game.pressUntil(-22, 99));
        assertEquals(0, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue(Game.waitFor(21));
        assertTrue("the next stage asks for the level pack", Game.pressUntil(-5, 99));
        // PPIndex 6 is the level pack; the last test marks its slot 6 as bought.
        assertEquals(6, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue("unpaid: back to the menu", Game.waitFor(18));
        // Stage 2 is unlocked and saved even unpaid. Setting gameRank to 0 first shows the load
        // restores 1.
        assertEquals(1, ((byte[]) Game.get("GameScreen", "unlockedLevels"))[1]);
        Game.set("SpriteGame", "gameRank", new Byte((byte) 0));
        Game.call("SaveStore", "loadProgress", new Object[] { new Integer(0) });
        assertEquals("saved at stage 2", 1, Game.number("SpriteGame", "gameRank"));
    }

    private static Object sprite(int index) throws Exception {
        return ((Vector) Game.get("Sprite", "sprites")).elementAt(index);
    }

    private static int life(Object actor) throws Exception {
        return ((Number) Game.type("Actor").getMethod("getLifeTime", new Class[0]).invoke(actor, new Object[0])).intValue();
    }

    /** Key 0: without bombs stage 1 shows its tip; with one, the blasts hit every enemy on screen. */
    @Test
    public void bombKeyUsesABombAndHitsEveryEnemyOnScreen() throws Exception {
        Game.play();
        // With bombCount 0, key 0 shows tip 0; addInsured(1) then supplies the one bomb used.
        Game.set("GameStage", "bombCount", new Short((short) 0));
        Game.key(48);
        assertTrue("tip", Game.number("GameScreen", "tipTimer") >= 1);
        assertEquals("保险数量不足！", 0, Game.number("GameScreen", "tipValue"));
        Game.call("SmsPurchase", "addInsured", new Object[] { new Integer(1) });
        int[] before = new int[size("Sprite", "sprites")];
        for (int i = 0; i < before.length; i++) {
            before[i] = life(sprite(i));
        }
        Game.key(48);
        assertEquals(0, Game.number("GameStage", "bombCount"));
        Thread.sleep(1500);
        for (int i = 0; i < before.length; i++) {
            // Enemies already dead (life 0) are exempt; 1.5 s lets the blasts land.
            assertTrue("enemy " + i, before[i] == 0 || life(sprite(i)) < before[i]);
        }
    }

    /** Key *: the gift that opens super fire answers *, an empty gauge shows its tip, a full one fires. */
    @Test
    public void superFireKeyNeedsTheFeatureAndAFullGauge() throws Exception {
        Game.play();
        // Forced off so the first * shows the locked dialog.
        Game.set("GameStage", "hasSuperFire", Boolean.FALSE);
        Game.key(42);
        assertEquals("超级火力功能未开启", Game.dialog());
        Game.closeDialog();
        // * counts as taking the gift only once giftPhase reaches 2.
        Game.call("GameScreen", "showGift", new Object[] { new Integer(2), new Integer(0) });
        for (int i = 0; i < 100 && Game.number("GameScreen", "giftPhase") != 2; i++) {
            Thread.sleep(50);
        }
        Game.key(42);
        assertTrue("the gift opened it", ((Boolean) Game.get("GameStage", "hasSuperFire")).booleanValue());
        Game.waitFor(7);
        // Play resumes with no overlay (subState 0) before the gauge is tested.
        for (int i = 0; i < 100 && Game.number("GameScreen", "subState") != 0; i++) {
            Thread.sleep(50);
        }
        Game.set("GameStage", "energy", new Short((short) 0));
        Game.key(42);
        assertEquals("能量未满！", 1, Game.number("GameScreen", "tipValue"));
        // This item fills the gauge enough for * to start super fire.
        Game.call("GameScreen", "applyItem", new Object[] { new Integer(3), Boolean.FALSE });
        Game.key(42);
        assertEquals("super fire starts", 1, Game.number("GameStage", "skillStateA"));
        for (int i = 0; i < 200 && Game.number("GameStage", "skillStateA") != 0; i++) {
            Thread.sleep(50);
        }
        // Super fire ends (skillStateA back to 0) with the gauge empty.
        assertEquals("and burns the gauge", 0, Game.number("GameStage", "energy"));
    }

    /** Key #: no wingman, its dialog; with one, the next plane takes over where the last one was. */
    @Test
    public void wingmanKeySwitchesPlanesWhenOwned() throws Exception {
        Game.play();
        Game.set("GameStage", "hasShield", Boolean.FALSE);
        Game.key(35);
        assertEquals("僚机功能尚未开启", Game.dialog());
        Game.closeDialog();
        Game.set("GameStage", "hasShield", Boolean.TRUE);
        int x = Game.playerNumber("getPosX");
        Game.key(35);
        // Switching keeps the position; three presses cycle activeIndex 0 → 1 → 2 → 0.
        assertEquals(1, Game.number("SpriteGame", "activeIndex"));
        assertEquals(x, Game.playerNumber("getPosX"));
        Game.key(35);
        Game.key(35);
        assertEquals("the cycle of three planes", 0, Game.number("SpriteGame", "activeIndex"));
    }

    /** An enemy bullet on the plane costs one energy cell and counts as damage taken; a fire pickup raises the fire level. */
    @Test
    public void enemyBulletsLowerThePlanesEnergy() throws Exception {
        Game.play();
        int energy = Game.playerNumber("getLifeTime");
        int x = Game.playerNumber("getPosX");
        int y = Game.playerNumber("getPosY");
        // The bullet is spawned 20 above the plane; the loop below waits up to 5 s for a hit.
        Game.call("Enemy", "spawnActor", new Object[] { new Integer(1), new Integer(x), new Integer(y - 20), new Integer(180), new Integer(4),
                new Integer(1), new Integer(0), new Integer(0), new Integer(0), new Integer(0) });
        for (int i = 0; i < 100 && Game.playerNumber("getLifeTime") == energy; i++) {
            Thread.sleep(50);
        }
        // One bullet costs exactly one cell: a hit sets hitTimer, which ignores further hits for
        // 20 calls. damageBonus is expected to start a new stage at 0.
        assertEquals(energy - 1, Game.playerNumber("getLifeTime"));
        assertEquals(1, Game.number("GameStage", "damageBonus"));
        int level = Game.playerNumber("getLevel");
        // Template 0 is the fire pickup, dropped on the plane.
        Game.call("Monster2", "spawnFromTemplate", new Object[] { new Integer(x), new Integer(y), new Integer(0) });
        for (int i = 0; i < 100 && Game.playerNumber("getLevel") == level; i++) {
            Thread.sleep(50);
        }
        assertEquals("the fire pickup", level + 1, Game.playerNumber("getLevel"));
    }

    /** Key 1 takes the gift once its countdown has run out: the first gift is full fire power. */
    @Test
    public void giftKeyTakesTheGiftAfterItsCountdown() throws Exception {
        Game.play();
        // tutorialStep 0 selects the first gift. Zeroing countdownSeconds with frameTick 1 lets
        // the countdown finish on the next tick.
        Game.set("GameStage", "tutorialStep", new Short((short) 0));
        Game.key(49);
        assertTrue("not before the countdown", Game.playerNumber("getLevel") < 6);
        Game.set("GameStage", "countdownSeconds", new Short((short) 0));
        Game.set("GameStage", "frameTick", new Short((short) 1));
        for (int i = 0; i < 200 && !((Boolean) Game.get("GameStage", "countdownFinished")).booleanValue(); i++) {
            Thread.sleep(50);
        }
        Game.key(49);
        assertEquals("fire level 6", 6, Game.playerNumber("getLevel"));
        for (int i = 0; i < 100 && Game.number("GameStage", "tutorialStep") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("the next gift", 1, Game.number("GameStage", "tutorialStep"));
    }

    /** -21 in play: resume, sound, help, and back to the main menu through its confirm. */
    @Test
    public void pauseMenuResumesAndLeavesForTheMainMenu() throws Exception {
        Game.play();
        // -21 opens the pause menu (state 3); entries are picked once scrollY reaches 0.
        assertTrue(Game.pressUntil(-21, 3));
        Game.pickEntry(0, 1);
        assertTrue("resume", Game.waitFor(7));
        assertTrue(Game.pressUntil(-21, 3));
        Game.pickEntry(0, 2);
        assertTrue("sound", Game.waitFor(4));
        Game.key(-22);
        assertTrue(Game.waitFor(3));
        Game.pickEntry(0, 3);
        assertTrue("help", Game.waitFor(5));
        Game.key(-22);
        assertTrue(Game.waitFor(3));
        Game.pickEntry(0, 4);
        // Entry 4 asks to confirm (state 29): -22 backs out to the pause menu, -21 leaves.
        assertTrue("confirm", Game.waitFor(29));
        Game.key(-22);
        assertTrue(Game.waitFor(3));
        Game.pickEntry(0, 4);
        assertTrue(Game.waitFor(29));
        Game.key(-21);
        assertTrue("main menu", Game.waitFor(18));
    }

    /** With the level pack paid (the test's own call), stage 2 follows stage 1; continuing at stage 10 ends in the ending. */
    @Test
    public void withTheLevelPackTheNextStageFollowsAndTheLastEndsTheGame() throws Exception {
        Game.play();
        byte[] bought = (byte[]) Game.get("SmsPurchase", "messageCountToSend");
        // Slot 6 at 0 counts as the level pack bought; finally puts back 2 so later tests still
        // meet the gate.
        bought[6] = 0;
        try {
            assertTrue("results, then the roulette", Game.pressUntil(0, 20));
            assertTrue(Game.pressUntil(-5, 21));
            Game.pressUntil(-5, 7);
            for (int i = 0; i < 100 && Game.number("SpriteGame", "gameRank") != 1; i++) {
                Thread.sleep(50);
            }
            assertEquals("stage 2", 1, Game.number("SpriteGame", "gameRank"));
            assertEquals(7, Game.state());
            assertEquals("unlocked", 1, ((byte[]) Game.get("GameScreen", "unlockedLevels"))[1]);
            Game.toMainMenu();
            // gameRank is zero-based, so 9 is stage 10. With a save, entry 0 opens the level map
            // with its cursor on the saved stage.
            Game.set("SpriteGame", "gameRank", new Byte((byte) 9));
            Game.call("SaveStore", "saveProgress", new Object[] { new Integer(0) });
            Game.call("GameScreen", "changeState", new Object[] { new Byte((byte) 18), new Integer(0) });
            Game.menu(0);
            assertTrue("continue: the level map", Game.waitFor(22));
            assertEquals("its cursor on the saved stage", 9, Game.number("GameScreen", "selectedSlot"));
            Game.pressUntil(-5, 21);
            Game.pressUntil(-5, 7);
            assertEquals("stage 10", 9, Game.number("SpriteGame", "gameRank"));
            // State 16 is the ending, which then returns to the menu.
            assertTrue("after the last stage, the ending", Game.pressUntil(0, 16));
            assertTrue("then the menu", Game.waitFor(18));
        } finally {
            bought[6] = 2;
        }
    }
}
