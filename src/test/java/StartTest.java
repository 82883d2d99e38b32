import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenuWithResourcesLoaded() throws Exception {
        Game.start();
        assertTrue("music prompt", Game.waitFor(-2));
        Game.key(-22);
        assertTrue("title", Game.waitFor(0));
        Game.key(-5);
        assertTrue("main menu", Game.waitFor(18));
        assertEquals(3, ((Object[]) Game.get("GameDataLoader", "roles")).length);
        assertNotNull(Game.get("SmsPurchase", "ppContext"));
    }
}
