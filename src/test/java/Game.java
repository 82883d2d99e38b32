import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once through MicroEmulator's headless host, whose MIDlet class loader serves the
 * game's resources, and reaches into the running game by reflection.
 */
final class Game {
    private static ClassLoader loader;

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        Headless.main(new String[] { "--device", "feiji/device.xml", "--appclasspath", "target/classes",
                "--propertiesjad", "emulator/feiji.jad", "GMIDlet" });
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** From the splash through the music prompt (sound off) and the title to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        if (state() != 18) {
            waitFor(-2);
            key(-22);
            waitFor(0);
            key(-5);
            waitFor(18);
        }
    }

    static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    static Object get(String type, String name) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(String type, String name, Object value) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static int state() throws Exception {
        return ((Number) get("GameScreen", "state")).intValue();
    }

    /** A key press and release on the game's canvas, as the phone sends them. */
    static void key(int code) throws Exception {
        Object canvas = get("GameScreen", "instance");
        type("GameScreen").getMethod("keyPressed", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        type("GameScreen").getMethod("keyReleased", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        Thread.sleep(150);
    }

    /** Waits up to 20 s for the screen state. */
    static boolean waitFor(int state) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (state() == state) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
