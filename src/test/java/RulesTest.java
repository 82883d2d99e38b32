import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The rules the jobs rest on, run on the started game's own classes. */
public class RulesTest {
    /** A script operand holding the literal v (0xA000|v). */
    private static short lit(int v) {
        // Bits 0 to 12 are free. A v above 0x1FFF, or a negative one, runs into the tag bits.
        // lit(5) is 0xA005, negative as a short.
        return (short) (0xA000 | v);
    }

    /**
     * Takes the first declared constructor with the same argument count, whatever its types. With
     * two of one arity the pick is arbitrary. Boxed Integers unwrap into int parameters.
     */
    private static Object make(String type, Object[] args) throws Exception {
        Constructor[] constructors = Game.type(type).getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (constructors[i].getParameterTypes().length == args.length) {
                constructors[i].setAccessible(true);
                return constructors[i].newInstance(args);
            }
        }
        throw new NoSuchMethodException(type);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void put(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static Object invoke(Object owner, String name, Object[] args) throws Exception {
        // Public methods only, inherited ones included. The first with the name and arity wins.
        Method[] methods = owner.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                return methods[i].invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Integer[] ints(int[] values) {
        Integer[] boxed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = new Integer(values[i]);
        }
        return boxed;
    }

    private static int brightness(int argb) {
        // Alpha is ignored, so the range is 0 to 765. 0xFF808080 gives 384.
        return (argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF);
    }

    /** The main menu dims its background with a translucent black layer. */
    @Test
    public void theMenuBackgroundIsDimmed() throws Exception {
        Game.toMainMenu();
        // Gives the menu time to paint a frame before the pixel at (5, 5) is read.
        Thread.sleep(500);
        int[] shown = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(shown, 0, 1, 5, 5, 1, 1);
        int[] raw = new int[1];
        ((Image) Game.call("GameGraphics", "getImage", ints(new int[] { 2, 0 }))).getRGB(raw, 0, 1, 5, 5, 1, 1);
        // A near-black background would make the ratio checks below meaningless.
        assertTrue(brightness(raw[0]) > 60);
        String seen = Integer.toHexString(shown[0]) + " over " + Integer.toHexString(raw[0]);
        // For raw 300, shown must fall in 76..224: darker than three quarters, brighter than a
        // quarter.
        assertTrue("dimmed: " + seen, brightness(shown[0]) < brightness(raw[0]) * 3 / 4);
        assertTrue("still showing through: " + seen, brightness(shown[0]) > brightness(raw[0]) / 4);
    }

    private static int eval(String expression) throws Exception {
        return ((Integer) Game.call("ScriptEvaluator", "evalArith", new Object[] { expression })).intValue();
    }

    /** Script numbers may have spaces around them; ^ negates the first operand; * / % bind first, left to right. */
    @Test
    public void scriptArithmeticFollowsTheUsualRules() throws Exception {
        Game.toMainMenu();
        assertEquals(7, eval(" 7 "));
        assertEquals(-2, eval("^5+3"));
        // -5-3-2. Only the first operand is negated.
        assertEquals(-10, eval("^5-3-2"));
        assertEquals(10, eval("2*3+4"));
        // Right to left would give 9.
        assertEquals(5, eval("10-3-2"));
        // Right to left would give 2.
        assertEquals(8, eval("8/2*2"));
    }

    /** Each command of a parallel block keeps its own count: waits of 2 and 5 ticks end the block after 6. */
    @Test
    public void parallelCommandsKeepTheirOwnState() throws Exception {
        Game.start();
        Object interpreter = make("Interpreter", new Object[0]);
        Object actor = make("Actor", new Object[0]);
        short[][] script = { { 8, lit(2) }, { 4, lit(2) }, { 4, lit(5) } };
        // Counts the call that returns true as a tick. The cap of 20 turns a block that never ends
        // into a failure instead of a hang.
        int ticks = 1;
        while (ticks < 20 && !((Boolean) invoke(interpreter, "execute", new Object[] { actor, script[0], script })).booleanValue()) {
            ticks++;
        }
        assertEquals(6, ticks);
    }

    /** A move along an angle ends at its distance whichever way it points (0 is up). */
    @Test
    public void angularMoveEndsUpwardsToo() throws Exception {
        Game.start();
        Object player = make("ScriptPlayer", new Object[0]);
        put(player, "state", make("Interpreter", new Object[0]));
        put(player, "script", make("CellGrid", new Object[] { new Integer(1), new short[][] { { 16, lit(0), lit(50), lit(20) } } }));
        put(player, "running", Boolean.TRUE);
        Object creature = make("Creature", new Object[0]);
        invoke(creature, "setCenterX", new Object[] { new Integer(100) });
        invoke(creature, "setCenterY", new Object[] { new Integer(100) });
        for (int i = 0; i < 20 && !((Boolean) invoke(player, "isFinished", new Object[0])).booleanValue(); i++) {
            invoke(player, "executeOpcode", new Object[] { creature });
        }
        assertTrue(((Boolean) invoke(player, "isFinished", new Object[0])).booleanValue());
        // Starting from y 100, the move must carry the creature at least 20 upward.
        assertTrue(((Integer) invoke(creature, "getCenterY", new Object[0])).intValue() <= 80);
    }

    /** A spawn entry places its sprite at the position plus its offsets. */
    @Test
    public void spawnEntryAddsItsOffsets() throws Exception {
        Game.start();
        Object entry = make("SpawnEntry", ints(new int[] { 0, 0, 100, 50, 7, -9 }));
        Object sprite = field(entry, "sprite");
        // 100 + 7.
        assertEquals(107, ((Number) field(sprite, "dx")).intValue());
        // 50 + (-9).
        assertEquals(41, ((Number) field(sprite, "dy")).intValue());
    }

    /** chance(p) holds about p times in a hundred. */
    @Test
    public void chanceFollowsItsPercent() throws Exception {
        Game.start();
        int held = 0;
        for (int i = 0; i < 1000; i++) {
            if (((Boolean) Game.call("SpriteGame", "chance", ints(new int[] { 10 }))).booleanValue()) {
                held++;
            }
        }
        // About 100 are expected. The wide bounds keep the random draw from failing the test by
        // chance.
        assertTrue("held " + held + " of 1000", held > 30 && held < 250);
    }

    private static Object sprite(int x, int y) throws Exception {
        Object sprite = make("Sprite", ints(new int[] { 1 }));
        invoke(sprite, "setPosX", ints(new int[] { x }));
        invoke(sprite, "setPosY", ints(new int[] { y }));
        invoke(sprite, "setWidth", ints(new int[] { 10 }));
        invoke(sprite, "setHeight", ints(new int[] { 10 }));
        // A life time below 100 afterwards shows the sprite was hit.
        invoke(sprite, "setLifeTime", ints(new int[] { 100 }));
        return sprite;
    }

    /** The beam locks onto the sprite in it nearest the plane, not onto the first sprite of the stage. */
    @Test
    public void beamLocksOntoTheNearestSpriteInIt() throws Exception {
        Game.toMainMenu();
        Object plane = make("Airplane", ints(new int[] { 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 5, 0, -1, -1 }));
        invoke(plane, "setPosX", ints(new int[] { 120 }));
        invoke(plane, "setPosY", ints(new int[] { 300 }));
        Vector saved = (Vector) Game.get("Sprite", "sprites");
        Vector sprites = new Vector();
        // Off the plane's line, though first in the list. It must stay untouched.
        sprites.addElement(sprite(200, 250));
        // Distance 200 from the plane at y 300.
        sprites.addElement(sprite(120, 100));
        // Distance 100. The nearest, so it is the one locked.
        sprites.addElement(sprite(120, 200));
        Game.set("Sprite", "sprites", sprites);
        try {
            invoke(plane, "lockTarget", new Object[] { Boolean.FALSE });
        } finally {
            // Restores the shared static list so later tests see the stage's own sprites.
            Game.set("Sprite", "sprites", saved);
        }
        assertEquals(100, ((Integer) field(plane, "targetDistance")).intValue());
        assertEquals(100, ((Integer) invoke(sprites.elementAt(0), "getLifeTime", new Object[0])).intValue());
        assertTrue(((Integer) invoke(sprites.elementAt(2), "getLifeTime", new Object[0])).intValue() < 100);
    }

    /** Removing effects by tag passes over the fixed number effects. */
    @Test
    public void removingTaggedEffectsPassesFixedOnes() throws Exception {
        Game.toMainMenu();
        Vector effects = (Vector) Game.get("EffectQueue", "effects");
        // The list is static and shared across tests, so it is cleared before and after.
        effects.removeAllElements();
        Game.call("EffectQueue", "add", ints(new int[] { 10, 10, 12, 0, 0, 1, 7, 100, 0, 0 }));
        Game.call("EffectQueue", "addFixedEffect", ints(new int[] { 10, 10, 5, 0, 0 }));
        Game.call("EffectQueue", "removeByTag", ints(new int[] { 7 }));
        assertEquals(1, effects.size());
        // The survivor must be the fixed effect, whose slot 3 holds -99.
        assertEquals(-99, ((int[]) effects.elementAt(0))[3]);
        effects.removeAllElements();
    }
}
