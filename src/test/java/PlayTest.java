import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** Main menu, new game, plane and parts, then a stage: waves spawn, shots kill, results lead to the roulette. */
    @Test
    public void aStagePlaysThroughToTheResultsAndRoulette() throws Exception {
        Game.toMainMenuWithoutSave();
        for (int i = 0; i < 8 && Game.state() != 7; i++) {
            Thread.sleep(2500);
            Game.key(-5);
        }
        assertTrue("playing", Game.waitFor(7));
        for (int i = 0; i < 120 && ((Number) Game.get("GameStage", "energyCount")).intValue() == 0; i++) {
            Thread.sleep(500);
        }
        assertTrue("an enemy shot down", ((Number) Game.get("GameStage", "energyCount")).intValue() > 0);
        assertTrue("its score", ((Number) Game.get("GameStage", "targetScore")).intValue() > 0);
        for (int i = 0; i < 120 && Game.state() != 20; i++) {
            Thread.sleep(500);
        }
        assertTrue("results, then the reward roulette", Game.state() == 20);
    }
}
