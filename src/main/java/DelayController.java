/**
 * Counts frames up to a limit and then runs one script node once. attach names the ScriptRunner
 * and node, reset restarts the count, and update, called each frame, advances it. The tick fields
 * are static, so every instance shares one countdown.
 */
public final class DelayController {

    static byte speed;
    static byte level;
    private static byte[] table;
    static int maxTicks;
    private static int ticks;
    private ScriptRunner target;
    private short targetId;

    public static void loadSettings(short[] settings) {
        ScriptEvaluator.decodeIntOperand(settings[0], SceneLoader.strings, SceneLoader.intValues);
        speed = (byte) ScriptEvaluator.decodeIntOperand(settings[1], SceneLoader.strings, SceneLoader.intValues);
        level = (byte) ScriptEvaluator.decodeIntOperand(settings[2], SceneLoader.strings, SceneLoader.intValues);
        ScriptEvaluator.decodeIntOperand(settings[3], SceneLoader.strings, SceneLoader.intValues);
    }

    public static void loadTable(short[][] rows) {
        // One byte per row, taken from the decoded first column only; further columns are not
        // read.
        table = new byte[rows.length];
        for (int i = 0; i < table.length; i++) {
            table[i] = (byte) ScriptEvaluator.decodeIntOperand(rows[i][0], SceneLoader.strings, SceneLoader.intValues);
        }
    }

    public final void reset() {
        maxTicks = 1700;
        ticks = 0;
    }

    public final void attach(final ScriptRunner target, final short targetId) {
        this.target = target;
        this.targetId = targetId;
    }

    public final void update() {
        // Outside state 7 the method returns before updating the scene or counting.
        if (GameScreen.state != 7) {
            return;
        }
        SceneLoader.updateScene();

        // Ticks advance only while ScriptRunner.sharedValue is zero or below, so a positive value
        // pauses the countdown without resetting it.
        if (ticks < maxTicks) {
            if (ScriptRunner.sharedValue <= 0) {
                ticks++;
            }
        } else {
            if (this.target != null) {
                this.target.runNode(this.targetId);
                // Clearing target makes the node run once per attach; later updates past the limit
                // do nothing.
                this.target = null;
            }
        }
    }
}
