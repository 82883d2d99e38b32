import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void helpAndAboutTurnPagesAndReturn() throws Exception {
        Game.menu(2);
        assertTrue("help", Game.waitFor(5));
        int page = Game.number("HelpMenu", "currentPage");
        Game.key(-4);
        // The next page is clamped to the last, so a single page stays put.
        assertEquals(Math.min(page + 1, Game.number("HelpMenu", "pageCount") - 1), Game.number("HelpMenu", "currentPage"));
        Game.key(-22);
        assertTrue(Game.waitFor(18));
        Game.menu(3);
        assertTrue("about", Game.waitFor(6));
        Game.key(-22);
        assertTrue(Game.waitFor(18));
    }

    @Test
    public void soundSettingTurnsMusicOffAndOn() throws Exception {
        Game.menu(4);
        assertTrue(Game.waitFor(4));
        Game.key(-22);
        assertTrue(Game.waitFor(18));
        // -22 leaves music off (state 1); -21 turns it on (state 0) at track 0.
        assertEquals("off", 1, Game.number("MusicPlayer", "state"));
        Game.menu(4);
        assertTrue(Game.waitFor(4));
        Game.key(-21);
        assertTrue(Game.waitFor(18));
        assertEquals("on", 0, Game.number("MusicPlayer", "state"));
        assertEquals(0, Game.number("MusicPlayer", "track"));
    }

    @Test
    public void moreGamesCyclesItsEntriesOpensTheLinkAndReturns() throws Exception {
        Game.menu(5);
        assertTrue(Game.waitFor(28));
        Game.key(-4);
        Game.key(-3);
        assertEquals("one entry: the cycle wraps", 0, Game.number("GameScreen", "menuIndex"));
        Game.key(-21);
        assertEquals("the descriptor's Tj1Url", "http://localhost/games", Game.opened.lastElement());
        assertEquals(28, Game.state());
        Game.key(-22);
        assertTrue(Game.waitFor(18));
    }

    @Test
    public void homepageOpensTheLinkStandIn() throws Exception {
        Game.menu(6);
        // The request shows up in the log a little later, so this polls for up to 5 s.
        for (int i = 0; i < 100 && !Game.opened.contains("http://localhost/"); i++) {
            Thread.sleep(50);
        }
        assertTrue(Game.opened.contains("http://localhost/"));
        assertEquals(18, Game.state());
    }

    @Test
    public void exitAsksAndMinus22ReturnsToTheMenu() throws Exception {
        Game.menu(7);
        assertTrue(Game.waitFor(25));
        Game.key(-22);
        assertTrue(Game.waitFor(18));
    }

    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        Game.toMainMenuWithoutSave();
        Game.menu(1);
        // The dialog opens over the menu: the state stays 18 and subState becomes 1.
        assertEquals("dialog", 1, Game.number("GameScreen", "subState"));
        assertEquals("没有存档", Game.dialog());
        assertEquals(18, Game.state());
        Game.closeDialog();
    }

    /** A save at stage 3: continue resumes it; new game asks to wipe it first. */
    @Test
    public void continueResumesTheSaveAndNewGameAsksToWipeIt() throws Exception {
        Game.toMainMenu();
        // Saves stage 3 (gameRank 3) to slot 0. Re-entering 18 makes the menu see it. With a save,
        // entry 1 asks to wipe it (state 30) and entry 0 continues (state 2).
        Game.set("SpriteGame", "gameRank", new Byte((byte) 3));
        Game.call("SaveStore", "saveProgress", new Object[] { new Integer(0) });
        Game.call("GameScreen", "changeState", new Object[] { new Byte((byte) 18), new Integer(0) });
        Game.menu(1);
        assertTrue("wipe the save?", Game.waitFor(30));
        Game.key(-22);
        assertTrue(Game.waitFor(18));
        Game.menu(0);
        assertTrue("continue: plane choice", Game.waitFor(2));
        assertEquals("the saved stage", 3, Game.number("SpriteGame", "gameRank"));
        Game.toMainMenu();
        Game.menu(1);
        assertTrue(Game.waitFor(30));
        Game.key(-21);
        assertTrue("new game: the level map", Game.waitFor(22));
        assertEquals(0, Game.number("SpriteGame", "gameRank"));
        assertEquals(0, Game.number("GameScreen", "selectedSlot"));
        Game.key(-22);
        assertTrue("the level map's -22: back to the plane choice", Game.waitFor(2));
    }

    @Test
    public void autoPauseStopsAndAKeyResumes() throws Exception {
        Game.toMainMenu();
        Object canvas = Game.get("GameScreen", "instance");
        // hideNotify pauses at once (state 9), and -22 goes straight back to 18 with no wait.
        Game.type("GameScreen").getMethod("hideNotify", new Class[0]).invoke(canvas, new Object[0]);
        assertEquals(9, Game.state());
        Game.key(-22);
        assertEquals(18, Game.state());
    }
}
