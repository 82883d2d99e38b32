import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenuWithResourcesLoaded() throws Exception {
        Game.toMainMenu();
        // 18 is the main-menu state, reached only after the roles and pay points have loaded.
        assertEquals("main menu", 18, Game.state());
        assertEquals(3, ((Object[]) Game.get("GameDataLoader", "roles")).length);
        assertNotNull(Game.get("SmsPurchase", "ppContext"));
    }
}
