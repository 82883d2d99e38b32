import java.util.Vector;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void explore() throws Exception {
        Game.play();
        for (int i = 0; i < 40; i++) {
            Vector v = (Vector) Game.get("Sprite", "sprites");
            StringBuffer b = new StringBuffer();
            for (int k = 0; k < v.size(); k++) {
                Object o = v.elementAt(k);
                b.append(" [" + Game.type("Actor").getMethod("getPosX", new Class[0]).invoke(o, new Object[0]) + "," + Game.type("Actor").getMethod("getPosY", new Class[0]).invoke(o, new Object[0]) + " life=" + Game.type("Actor").getMethod("getLifeTime", new Class[0]).invoke(o, new Object[0]) + " w=" + Game.type("Actor").getMethod("getWidth", new Class[0]).invoke(o, new Object[0]) + "]");
            }
            Vector shots = (Vector) Game.get("Enemy", "actors");
            String sh = shots.size() > 0 ? Game.type("Actor").getMethod("getPosX", new Class[0]).invoke(shots.elementAt(0), new Object[0]) + "," + Game.type("Actor").getMethod("getPosY", new Class[0]).invoke(shots.elementAt(0), new Object[0]) : "";
            System.out.println("DBG state=" + Game.state() + " player=" + Game.playerNumber("getPosX") + "," + Game.playerNumber("getPosY") + " action=" + "?" + " shots=" + shots.size() + " first=" + sh + b);
            Thread.sleep(500);
        }
    }
}
