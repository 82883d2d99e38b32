import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the game once through MicroEmulator's headless host, whose MIDlet class loader serves the
 * game's resources, and reaches into the running game by reflection.
 */
final class Game {
    /**
     * The loader doubles as the started flag: the game starts once per JVM and all tests share it.
     * Classes must come through this loader to see the running game's statics.
     */
    private static ClassLoader loader;
    /** What the game asked the phone to open through platformRequest. */
    static final Vector opened = new Vector();

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                String message = event.getMessage();
                if (message != null && message.indexOf("handle the following URL") >= 0) {
                    // The URL is taken as the last space-separated word of the log line.
                    opened.addElement(message.substring(message.lastIndexOf(' ') + 1));
                }
            }
        });
        Headless.main(new String[] { "--device", "feiji/device.xml", "--appclasspath", "target/classes",
                "--propertiesjad", "emulator/feiji.jad", "GMIDlet" });
        // Polls up to 200 × 50 ms = 10 s for the MIDlet.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** From the splash through the music prompt (sound off) and the title to the main menu; from anywhere else
     *  the way the pause menu returns to it (SpriteGame.setPending(3, 18)), with any pop-up closed. */
    static void toMainMenu() throws Exception {
        start();
        // States -2 to -4 come before the menu; -22 is sent only once state -2 is reached.
        if (state() == -2 || state() == -3 || state() == -4) {
            waitFor(-2);
            key(-22);
            waitFor(0);
        }
        if (state() == 0) {
            key(-5);
            waitFor(18);
        }
        // Clearing subState and the purchase state first keeps a dialog or offer from blocking the
        // return.
        if (state() != 18) {
            set("GameScreen", "subState", new Byte((byte) 0));
            set("SmsPurchase", "state", new Integer(0));
            call("SpriteGame", "setPending", new Object[] { new Byte((byte) 3), new Byte((byte) 18) });
            waitFor(18);
        }
    }

    static Class type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    static Object get(String type, String name) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        // A non-static field is read from GameScreen.instance, so only fields that object has can
        // be read this way.
        return field.get(Modifier.isStatic(field.getModifiers()) ? null : get("GameScreen", "instance"));
    }

    static void set(String type, String name, Object value) throws Exception {
        Field field = type(type).getDeclaredField(name);
        field.setAccessible(true);
        // The target is null, so only static fields can be set.
        field.set(null, value);
    }

    /** The main menu with no save on the phone, as on a first start. */
    static void toMainMenuWithoutSave() throws Exception {
        toMainMenu();
        try {
            // Deleting a store that does not exist throws, which is ignored. Re-entering state 18
            // makes the menu see that there is no save.
            RecordStore.deleteRecordStore("SG_FEIJI");
        } catch (Exception none) {
        }
        call("GameScreen", "changeState", new Object[] { new Byte((byte) 18), new Integer(0) });
    }

    /** The first line of the open dialog. */
    static String dialog() throws Exception {
        return new String(((char[][][]) get("GameScreen", "dialogLines"))[0][0]).trim();
    }

    static void closeDialog() throws Exception {
        for (int i = 0; i < 100 && number("GameScreen", "subState") == 1; i++) {
            key(-5);
        }
    }

    /** Picks entry `slot` of the pause menu or the shop once it has slid in to `ready`. */
    static void pickEntry(int ready, int slot) throws Exception {
        for (int i = 0; i < 100 && number("GameScreen", "scrollY") < ready; i++) {
            Thread.sleep(50);
        }
        // If slot is not reached within 6 presses, whatever is selected gets picked.
        for (int i = 0; i < 6 && number("GameScreen", "selectedSlot") != slot; i++) {
            key(-2);
        }
        key(-5);
    }

    /** Calls the game's static method `name` that takes args.length arguments. */
    static Object call(String type, String name, Object[] args) throws Exception {
        Method[] methods = type(type).getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first match by name and argument count wins; the target is null, so the method
            // must be static.
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(null, args);
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    static int number(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    static int state() throws Exception {
        return ((Number) get("GameScreen", "state")).intValue();
    }

    /** A key press and release on the game's canvas, as the phone sends them. */
    static void key(int code) throws Exception {
        Object canvas = get("GameScreen", "instance");
        type("GameScreen").getMethod("keyPressed", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        type("GameScreen").getMethod("keyReleased", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        // The pause gives the game loop time to see the key.
        Thread.sleep(150);
    }

    /** Holds a key down for `millis`, then lets it go. */
    static void hold(int code, int millis) throws Exception {
        Object canvas = get("GameScreen", "instance");
        type("GameScreen").getMethod("keyPressed", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        Thread.sleep(millis);
        type("GameScreen").getMethod("keyReleased", new Class[] { int.class }).invoke(canvas, new Object[] { new Integer(code) });
        Thread.sleep(100);
    }

    /** Presses `code` until the screen state is `state` (a screen takes keys only once it is ready). */
    static boolean pressUntil(int code, int state) throws Exception {
        for (int i = 0; i < 60 && state() != state; i++) {
            // No keys are sent while the state is 14 or 1; it is polled again after 250 ms.
            if (state() != 14 && state() != 1) {
                key(code);
            }
            Thread.sleep(250);
        }
        // Up to 15 s of pressing, then up to 20 s more of waiting.
        return waitFor(state);
    }

    /** New game from a phone with no save, plane 0, straight into stage 1 once the plane's intro is over. */
    static void play() throws Exception {
        toMainMenuWithoutSave();
        menu(0);
        pressUntil(-5, 21);
        pressUntil(-5, 7);
        untilThePlaneFlies();
    }

    /** The plane takes keys once its entry is over. */
    static void untilThePlaneFlies() throws Exception {
        for (int i = 0; i < 200 && !((Boolean) get("GameStage", "isActive")).booleanValue(); i++) {
            Thread.sleep(50);
        }
    }

    static Object player() throws Exception {
        return ((Object[]) get("SpriteGame", "actors"))[number("SpriteGame", "activeIndex")];
    }

    static int playerNumber(String getter) throws Exception {
        // getMethod finds public methods only.
        return ((Number) player().getClass().getMethod(getter, new Class[0]).invoke(player(), new Object[0])).intValue();
    }

    /** Waits up to 20 s for the screen state, resuming with -22 as a player does when the game pauses itself. */
    static boolean waitFor(int state) throws Exception {
        // 400 × 50 ms = 20 s. State 9 is the auto-pause (see MenuTest). After a match, 200 ms more
        // let the screen settle.
        for (int i = 0; i < 400; i++) {
            if (state() == state) {
                Thread.sleep(200);
                return true;
            }
            if (state() == 9 && state != 9) {
                key(-22);
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Picks main-menu entry `slot` (0 new game, 1 continue, 2 help, 3 about, 4 sound, 5 more games, 6 homepage, 7 exit). */
    static void menu(int slot) throws Exception {
        toMainMenu();
        // Keys are taken only at menuState 4; after the pick, this waits for menuState 1.
        for (int i = 0; i < 400 && ((Number) get("GameScreen", "menuState")).intValue() != 4; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 8 && ((Number) get("GameScreen", "selectedSlot")).intValue() != slot; i++) {
            key(-2);
        }
        key(-5);
        for (int i = 0; i < 100 && ((Number) get("GameScreen", "menuState")).intValue() != 1; i++) {
            Thread.sleep(50);
        }
    }
}
