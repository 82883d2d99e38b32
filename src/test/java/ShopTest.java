import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    private static byte[] bought() throws Exception {
        // A 0 at a pay point's index reads as bought. With [1] at 0, the wingman entry reports it
        // already bought.
        return (byte[]) Game.get("SmsPurchase", "messageCountToSend");
    }

    /** Stage 2 from a save at stage 2: the shop and the offers are closed on stage 1. */
    private static void playStage2() throws Exception {
        Game.toMainMenuWithoutSave();
        // Rank 1 is stage 2, where the shop and offers are open.
        Game.set("SpriteGame", "gameRank", new Byte((byte) 1));
        Game.call("SaveStore", "saveProgress", new Object[] { new Integer(0) });
        Game.set("GameScreen", "fromSave", Boolean.FALSE);
        Game.call("GameScreen", "changeState", new Object[] { new Byte((byte) 18), new Integer(0) });
        Game.menu(0);
        Game.pressUntil(-5, 21);
        Game.pressUntil(-5, 7);
        Game.untilThePlaneFlies();
        assertEquals(1, Game.number("SpriteGame", "gameRank"));
    }

    /** -22 in play opens the shop; bought items and the bomb cap say so; OK on an item opens its purchase, which fails unpaid. */
    @Test
    public void shopPurchaseEndsUnsentWithNothingGranted() throws Exception {
        playStage2();
        assertTrue("shop", Game.pressUntil(-22, 23));
        // Restored in finally, so a failure here cannot leave the wingman marked bought for other
        // tests.
        bought()[1] = 0;
        try {
            Game.pickEntry(-35, 1);
            assertEquals("已购买僚机", Game.dialog());
        } finally {
            bought()[1] = 1;
        }
        Game.closeDialog();
        // 99 bombs hits the cap, so this entry opens only the cap dialog.
        Game.set("GameStage", "bombCount", new Short((short) 99));
        Game.pickEntry(-35, 3);
        assertEquals("保险已达到上限！", Game.dialog());
        Game.closeDialog();
        Game.set("GameStage", "bombCount", new Short((short) 0));
        Game.pickEntry(-35, 4);
        assertTrue("purchase", Game.waitFor(99));
        assertEquals(4, Game.number("SmsPurchase", "PPIndex"));
        assertTrue("price and messages", ((String[]) Game.get("SmsPurchase", "orderDescription"))[4].indexOf("需支付信息费2元，需发送1条短信") >= 0);
        Game.key(-21);
        // Waits up to 5 s while the send is still under way in state 1.
        for (int i = 0; i < 100 && Game.number("SmsPurchase", "state") == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals("发送失败", 3, Game.number("SmsPurchase", "state"));
        // The failed send leaves the count at 1: not bought.
        assertEquals("nothing counted", 1, bought()[4]);
        assertTrue("nothing granted", !((Boolean) Game.get("GameStage", "isGameOver")).booleanValue());
        Game.key(-5);
        assertTrue("back to the shop", Game.waitFor(23));
    }

    /** -22 on the purchase sends nothing and returns where it came from; the bomb cap sends nothing either. */
    @Test
    public void offersInPlayCancelBackToPlay() throws Exception {
        playStage2();
        Game.call("Monster2", "spawnFromTemplate", new Object[] { new Integer(Game.playerNumber("getPosX")), new Integer(Game.playerNumber("getPosY")), new Integer(2) });
        assertTrue("the energy pickup offers the armour", Game.waitFor(99));
        assertEquals(2, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue(Game.waitFor(7));
        Game.set("GameStage", "bombCount", new Short((short) 0));
        // 48 is the MIDP key code of '0'.
        Game.key(48);
        assertTrue("bombs offer", Game.waitFor(99));
        assertEquals(3, Game.number("SmsPurchase", "PPIndex"));
        // Raised after the offer opened, so the cap is checked at confirm time and nothing is
        // sent.
        Game.set("GameStage", "bombCount", new Short((short) 99));
        Game.key(-21);
        assertEquals("您的保险已达到购买上限99个", Game.dialog());
        assertEquals("nothing sent", 0, Game.number("SmsPurchase", "state"));
        Game.closeDialog();
        Game.key(-22);
        assertTrue("cancel: back to play", Game.waitFor(7));
        assertEquals(99, Game.number("GameStage", "bombCount"));
        // 35 is the MIDP key code of '#'.
        Game.key(35);
        assertTrue("wingman offer", Game.waitFor(99));
        assertEquals(1, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue(Game.waitFor(7));
        assertEquals(1, bought()[1]);
        Game.call("GameScreen", "showGift", new Object[] { new Integer(108), new Integer(10) });
        // Waits up to 5 s for gift phase 2 before OK can open its offer.
        for (int i = 0; i < 100 && Game.number("GameScreen", "giftPhase") != 2; i++) {
            Thread.sleep(50);
        }
        Game.key(-5);
        assertTrue("the gift's offer", Game.waitFor(99));
        assertEquals(0, Game.number("SmsPurchase", "PPIndex"));
        Game.key(-22);
        assertTrue(Game.waitFor(7));
        assertTrue("the pause menu", Game.pressUntil(-21, 3));
        // Waits while scrollY is still negative, up to 5 s, so OK reaches the settled menu.
        for (int i = 0; i < 100 && Game.number("GameScreen", "scrollY") < 0; i++) {
            Thread.sleep(50);
        }
        Game.key(-5);
        assertTrue("its shop entry", Game.waitFor(23));
    }
}
