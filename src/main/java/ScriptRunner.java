/*
 * Runs one event script as a tree of commands and advances it a little on each call to update.
 * load turns flat command rows into nested Vectors whose leaves carry a path label kept in
 * strings. update checks the trigger and walks the tree with executeTree; executeOp performs a
 * leaf's command and then calls runNode, which marks that leaf done through resolveNode and moves
 * the cursors of its enclosing blocks. Commands that wait (timed moves, sprite slots, outside
 * callbacks) return without finishing their leaf, and a later runNode call with the saved label
 * index resumes them. The move and slot state is static, so it is shared by every runner.
 */
import java.util.Vector;

public final class ScriptRunner {
    /**
     * Selects which SceneLoader tables operands are decoded against: 0 uses the global strings,
     * ints and short arrays, 1 the local ones, and any other value passes null tables.
     */
    byte mode;
    /**
     * Path labels of every leaf in creation order; a leaf's element [1], and the cmd[1] values
     * passed to runNode, are indexes into this list. buildTree only appends here and load does not
     * clear it, so earlier indexes keep their positions.
     */
    private Vector strings = new Vector();
    private Vector tree = new Vector();
    /**
     * Index into ScriptEvaluator.eventFlags; a nonzero flag there stops update for this runner,
     * and a negative slot means the runner has no flag.
     */
    private int slot;
    static int sharedValue;
    /**
     * Raw operand codes, read once by init, which then sets this to null.
     */
    short[] operands;
    /**
     * Set by opcode 32 so that update ends the run even when the root is not complete.
     */
    private boolean assigned = false;
    /**
     * 0 when the trigger is an expression, -1 otherwise; with -1, update never sets ready itself.
     */
    private int kind;
    private String expression;
    /**
     * True while the script runs; update clears it when the run ends.
     */
    boolean ready;
    /**
     * Number of shift steps done so far by the current opcode 73 move.
     */
    private static short tick = 0;
    /**
     * True while sprite slots registered by opcode 81 may still be waiting.
     */
    private static boolean active = false;
    /**
     * Per-slot index into Sprite.sprites, -1 for a free slot; slot numbers come from opcode 81's
     * last operand, so they must be 0 to 9.
     */
    private static int[] slotTargets = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Per-slot lifetime threshold: the slot fires once its sprite's lifetime is at or below this
     * value.
     */
    private static int[] slotDelays = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Per-slot value given to the sprite as its priority when the slot fires.
     */
    private static int[] slotSpeeds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * -1 means no move is running; any other value makes update shift all sprites.
     */
    private static int moveCount = -1;
    /**
     * Number of updates the shift lasts; moveDx and moveDy are added to every sprite on each of
     * them.
     */
    private static int moveLimit = -1;
    private static int moveDx = -1;
    private static int moveDy = -1;
    /**
     * Runner and leaf label index that are resumed when the move ends; a later opcode 73 replaces
     * both.
     */
    private static ScriptRunner pendingOwner;
    private static short pendingId;
    /**
     * Runner resumed when any slot fires; a single owner serves all ten slots, namely the runner
     * that last ran opcode 81.
     */
    private static ScriptRunner slotOwner;
    /**
     * Per-slot leaf label index to resume, -99 when nothing waits in that slot.
     */
    private static short[] slotIds = { -99, -99, -99, -99, -99, -99, -99, -99, -99, -99 };

    /**
     * Returns the string table for mode, or null for any mode other than 0 or 1.
     */
    private String[] stringTable() {
        switch (mode) {
        case 0:
            return SceneLoader.strings;
        case 1:
            return SceneLoader.localStrings;
        default:
            return null;
        }
    }

    /**
     * Decodes an operand to an int; mode 0 pairs SceneLoader.strings with intValues, and mode 1
     * pairs localStrings with localInts.
     */
    final int evalInt(short operand) {
        String[] ss = stringTable();
        int[] intValues;
        switch (mode) {
        case 0:
            intValues = SceneLoader.intValues;
            break;
        case 1:
            intValues = SceneLoader.localInts;
            break;
        default:
            intValues = null;
            break;
        }
        return ScriptEvaluator.decodeIntOperand(operand, ss, intValues);
    }

    private boolean evalBool(short operand) {
        return ScriptEvaluator.decodeBoolOperand(operand, stringTable());
    }

    private String evalString(short operand) {
        return ScriptEvaluator.decodeText(operand, stringTable());
    }

    /**
     * Decodes an operand to a short array from mode's table of short arrays; opcode 5 allows a
     * null result, while opcode 48 indexes the result directly.
     */
    private short[] evalArgs(short operand) {
        short[][] arrays;
        switch (mode) {
        case 0:
            arrays = SceneLoader.shorts;
            break;
        case 1:
            arrays = SceneLoader.localShorts;
            break;
        default:
            arrays = null;
            break;
        }
        return ScriptEvaluator.decodeArray(operand, arrays);
    }

    /**
     * Rebuilds the tree as a sequential root (kind 1) covering every row, then clears the static
     * move and slot state. That state is shared, so loading one script cancels any move or slot
     * wait that another runner started.
     */
    public final void load(short[][] nodes) {
        tree = buildTree(nodes, 0, nodes.length, "", 1);
        active = false;
        slotTargets = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        slotDelays = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        slotSpeeds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        moveCount = -1;
        moveLimit = -1;
        moveDx = -1;
        moveDy = -1;
        tick = 0;
        pendingOwner = null;
        slotOwner = null;
        slotIds = new short[] { -99, -99, -99, -99, -99, -99, -99, -99, -99, -99 };
    }

    public final void init() {
        // operands[1] gives the event slot and operands[2] the trigger text.
        slot = evalInt(operands[1]);
        String text = evalString(operands[2]);
        // Drops everything up to the first space and splits the rest on commas. Example: "x
        // expression,a>1" gives the tokens "expression" and "a>1", so kind becomes 0 and the
        // expression is "a>1". With no space, indexOf returns -1 and the whole text is kept. An
        // "expression" token needs a second token after it.
        String[] ss = ScriptEvaluator.splitTokens(text.substring(text.indexOf(' ') + 1, text.length()), ",");
        if (ss[0].equals("expression")) {
            this.kind = 0;
            this.expression = ss[1];
        } else {
            this.kind = -1;
        }
        // The boolean is decoded, but its value is not kept.
        evalBool(operands[3]);
        // Operands are read only once; calling init a second time would throw on the null array.
        operands = null;
    }

    public final void update() {
        // A nonzero event flag means this script has already fired, so the rest of update is
        // skipped, including the shared slot and move handling below.
        if (slot >= 0 && ScriptEvaluator.eventFlags[slot] != 0) {
            return;
        }
        if (!ready) {
            // With kind 0 the expression is tested on every call until it holds; ready then stays
            // true until the run ends.
            switch (this.kind) {
            case 0:
                if (ScriptEvaluator.evalLogic(this.expression)) {
                    this.ready = true;
                }
                break;
            default:
                break;
            }
        }
        if (ready) {
            executeTree(tree);
            // The run ends when opcode 32 has written the event flag or when the root's state is
            // 2, meaning all of its steps are done.
            if (assigned || ScriptEvaluator.evalInt((String) tree.elementAt(1)) == 2) {
                // The tree is reset only while the flag is still clear, so the script can trigger
                // again; a nonzero value written by opcode 32 leaves the tree as it ended.
                if (slot < 0 || ScriptEvaluator.eventFlags[slot] == 0) {
                    resetTree(tree);
                }
                ready = false;
                assigned = false;
            }
        }
        if (active) {
            // Each slot registered by opcode 81 is checked; several slots can fire in the same
            // update.
            l2: for (int i = 0; i < slotTargets.length; i++) {
                // A slot fires when its sprite is not done and its lifetime has dropped to the
                // stored threshold or below. The sprite is then pinned at that threshold, given
                // type 10 and the stored priority, shrunk to zero size, made inactive and set to
                // its current position.
                if (slotTargets[i] != -1 && !((Sprite) Sprite.sprites
                        .elementAt(slotTargets[i])).isDone()
                        && ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                                .getLifeTime() <= slotDelays[i]) {
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setLifeTime(slotDelays[i]);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setType((byte) 10);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setPriority((short) slotSpeeds[i]);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setWidth(0);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setHeight(0);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setActive(false);
                    ((Sprite) Sprite.sprites.elementAt(slotTargets[i]))
                            .setPosition(
                                    ((Sprite) Sprite.sprites
                                            .elementAt(slotTargets[i]))
                                            .getPosX(),
                                    ((Sprite) Sprite.sprites
                                            .elementAt(slotTargets[i]))
                                            .getPosY());
                    // The slot's target, threshold and priority are cleared before the owner
                    // resumes.
                    slotTargets[i] = -1;
                    slotDelays[i] = -1;
                    slotSpeeds[i] = -1;
                    // With no owner the slot is only cleared, and active stays as it is.
                    if (slotOwner != null) {
                        // Resumes the owner at the waiting leaf, which completes it and moves its
                        // block on.
                        slotOwner.runNode(slotIds[i]);
                        slotIds[i] = -99;
                        // stay active while any slot still waits
                        for (int i2 = 0; i2 < slotIds.length; i2++) {
                            // Any slot still waiting keeps the owner and the active flag and moves
                            // on to the next slot.
                            if (slotIds[i2] != -99) {
                                continue l2;
                            }
                        }
                        // No slot waits any more, so the owner is dropped and the slot check stops
                        // running.
                        slotOwner = null;
                        active = false;
                    }
                }
            }
        }
        // While a move runs, each update shifts every sprite once and returns. Example: a limit of
        // 3 with dx 2 moves every sprite 6 units right over three updates; the fourth update ends
        // the move and resumes the pending owner.
        if (moveCount != -1) {
            if (tick < moveLimit) {
                for (int i = 0; i < Sprite.sprites.size(); i++) {
                    ((Sprite) Sprite.sprites.elementAt(i))
                            .setPosX(((Sprite) Sprite.sprites
                                    .elementAt(i)).getPosX() + moveDx);
                    ((Sprite) Sprite.sprites.elementAt(i))
                            .setPosY(((Sprite) Sprite.sprites
                                    .elementAt(i)).getPosY() + moveDy);
                }
                tick++;
                return;
            }
            // Only moveCount is tested as the running flag, but all four values and tick are reset
            // so the next opcode 73 starts from zero.
            moveCount = -1;
            moveLimit = -1;
            moveDx = -1;
            moveDy = -1;
            tick = 0;
            // Resuming the owner completes its opcode 73 leaf.
            if (pendingOwner != null) {
                pendingOwner.runNode(pendingId);
                pendingOwner = null;
            }
        }
    }

    // leaf layout: [0] state, [1] index of its path label, then the command
    private void addNode(Vector nodes, short opcode, String label, short[] args) {
        short[] node;
        (node = new short[args.length + 2])[0] = 0;
        String text = label;
        this.strings.addElement(text);
        // The leaf stores its label's position in strings, which is the number runNode takes.
        node[1] = (short) (this.strings.size() - 1);
        System.arraycopy(args, 0, node, 2, args.length);
        nodes.addElement(node);
    }

    // branch layout: [0] kind, [1] state, [2] cursor, then children;
    // opcodes 249, 251, 253 and 255 open nested blocks
    private Vector buildTree(short[][] nodes, int from, int to, String prefix,
            int kindCode) {
        // labelIndex is the Vector position that the next child will take, starting after the
        // three header slots, so each label is the path of positions from the root. Example: root
        // children get "|3", "|4" and so on; a block at root position 5 gets the prefix "|5", its
        // opener the label "|5|3" and its body "|5|4" onward.
        int labelIndex = 3;
        Vector children;
        (children = new Vector())
                .addElement(new StringBuffer().append("").append(kindCode)
                        .toString());
        children.addElement("0");
        children.addElement("3");
        // In a nested block the opening row, one before from, becomes the first child at position
        // 3, where the starting cursor of 3 finds it.
        if (from > 0) {
            StringBuffer buffer = new StringBuffer().append(prefix)
                    .append("|");
            labelIndex++;
            addNode(children, (short) 0,
                    buffer.append(3).toString(), nodes[from - 1]);
        }
        for (int index = from; index < to; index++) {
            String childPrefix = new StringBuffer()
                    .append(prefix).append("|").append(labelIndex++).toString();
            short opcode = nodes[index][0];
            short opcode2 = opcode;
            short opcode3 = opcode;
            switch (opcode) {
            // 249 opens a kind 0 block whose body children all run together; 251, 253 and 255 open
            // kind 1 blocks that run one child at a time.
            case 249: {
                int end = findMatchingEnd(nodes, index, (short) 249,
                        (short) 248);
                // The range includes the closing row, which becomes the block's last child; index
                // then jumps to that row so the loop carries on after the block.
                children.addElement(buildTree(nodes, index + 1, end + 1,
                        childPrefix, 0));
                index = end;
                break;
            }
            case 251: {
                int end = findMatchingEnd(nodes, index, (short) 251,
                        (short) 250);
                children.addElement(buildTree(nodes, index + 1, end + 1,
                        childPrefix, 1));
                index = end;
                break;
            }
            case 253: {
                int end = findMatchingEnd(nodes, index, (short) 253,
                        (short) 252);
                children.addElement(buildTree(nodes, index + 1, end + 1,
                        childPrefix, 1));
                index = end;
                break;
            }
            case 255: {
                int end = findMatchingEnd(nodes, index, (short) 255,
                        (short) 254);
                children.addElement(buildTree(nodes, index + 1, end + 1,
                        childPrefix, 1));
                index = end;
                break;
            }
            default:
                // Every other row becomes a leaf, including closing rows and the 247 marker.
                addNode(children, (short) 0, childPrefix, nodes[index]);
                break;
            }
        }
        return children;
    }

    /**
     * Returns the position of the first leaf whose opcode ([2]) is 247, searching from position 3,
     * or -1 if there is none; opcode 255 uses it to jump past the marker when its condition is
     * false.
     */
    private int findEndIndex(Vector nodes) {
        for (int i = 3; i < nodes.size(); i++) {
            Object node;
            if (!((node = nodes.elementAt(i)) instanceof Vector)) {
                short[] cmd = (short[]) node;
                short op = cmd[2];
                short op2 = op;
                short op3 = op;
                if (op == 247) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts nesting: each open row raises depth and each close row lowers it, and the row that
     * brings depth back to 0 is the match, so inner blocks of the same kind are skipped. Example:
     * rows 251, 251, 250, 250 from start 0 give depths 1, 2, 1, 0 and return 3. Returns -1 when no
     * row matches.
     */
    private int findMatchingEnd(short[][] nodes, int start, short open,
            short close) {
        int depth = 0;
        for (int j = start; j < nodes.length; j++) {
            short op = nodes[j][0];
            short op2 = op;
            short op3 = op;
            if (op == open) {
                depth++;
            } else if (op3 == close && --depth == 0) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Marks the leaf with this label index as done, starting from the root; every command
     * completes this way, and every waiting command resumes this way.
     */
    public final void runNode(int index) {
        String name = (String) strings.elementAt(index);
        resolveNode(tree, name);
    }

    /**
     * Follows the label path one level per call and returns the branch's new state, 2 for done and
     * 0 otherwise; an empty branch counts as done.
     */
    private short resolveNode(Vector node, String path) {
        int size;
        if ((size = node.size()) <= 0) {
            return 2;
        }
        int indexOf;
        // The first segment runs from position 1 up to the next '|'. Example: "|5|4" gives index 5
        // and passes "|4" on to the child.
        if ((indexOf = path.indexOf('|', 1)) == -1) {
            indexOf = path.length();
        }
        int kind = ScriptEvaluator.evalInt((String) node.elementAt(0));
        int index = ScriptEvaluator.evalInt(path.substring(1, indexOf));
        switch (kind) {
        // In a kind 0 block the target child is resolved and every body child at positions 4 to
        // size-2 is checked, skipping the opener and the closer; the block is done only when all
        // of them are in state 2.
        case 0: {
            int result = 2;
            for (int i = 4; i < node.size() - 1; i++) {
                Object o1;
                if ((o1 = node.elementAt(i)) instanceof Vector) {
                    Vector child = (Vector) o1;
                    if (i == index) {
                        short r;
                        if ((r = resolveNode(child,
                                path.substring(indexOf, path.length()))) != 2) {
                            result = 0;
                        }
                    } else {
                        int r;
                        if ((r = ScriptEvaluator.evalInt((String) child.elementAt(1))) != 2) {
                            result = 0;
                        }
                    }
                } else {
                    short[] leaf = (short[]) o1;
                    if (i == index) {
                        leaf[0] = 2;
                    }
                    if (leaf[0] != 2) {
                        result = 0;
                    }
                }
            }
            node.setElementAt(new StringBuffer().append("").append(result)
                    .toString(), 1);
            return (short) result;
        }
        // In a kind 1 block the cursor moves on by one when the target child finishes; the block
        // is done once its last child, the closer or the root's last row, completes.
        case 1: {
            Object o1;
            if ((o1 = node.elementAt(index)) instanceof Vector) {
                short r;
                if ((r = resolveNode((Vector) o1, path.substring(indexOf,
                        path.length()))) == 2) {
                    node
                            .setElementAt(new StringBuffer()
                                    .append("")
                                    .append(
                                            ScriptEvaluator.evalInt((String) node
                                                    .elementAt(2)) + 1)
                                    .toString(), 2);
                    if (index == node.size() - 1) {
                        node.setElementAt("2", 1);
                        return 2;
                    }
                    return 0;
                }
                return 0;
            }
            node.setElementAt(new StringBuffer().append("").append(
                    ScriptEvaluator.evalInt((String) node.elementAt(2)) + 1).toString(), 2);
            short[] leaf;
            (leaf = (short[]) node.elementAt(index))[0] = 2;
            if (index == node.size() - 1) {
                node.setElementAt("2", 1);
                return 2;
            }
            return 0;
        }
        default:
            return 2;
        }
    }

    /**
     * Skips branches in state 2. A kind 0 block tries every body child, while a kind 1 block looks
     * only at the child under its cursor. Structural rows move the cursor and recurse without
     * calling executeOp, and ordinary leaves go to executeOp.
     */
    private void executeTree(Vector node) {
        if (node.size() <= 0) {
            return;
        }
        if (ScriptEvaluator.evalInt((String) node.elementAt(1)) == 2) {
            return;
        }
        int kind;
        switch (kind = ScriptEvaluator.evalInt((String) node.elementAt(0))) {
        case 0:
            // executeOp skips leaves that have already started, so calling this on every update
            // runs each body command once.
            for (int i = 4; i < node.size() - 1; i++) {
                Object o1;
                if ((o1 = node.elementAt(i)) instanceof Vector) {
                    executeTree((Vector) o1);
                } else {
                    executeOp((short[]) o1);
                }
            }
            break;
        case 1: {
            // The cursor is a Vector position, starting at 3.
            int argIndex = ScriptEvaluator.evalInt((String) node.elementAt(2));
            Object o1;
            if ((o1 = node.elementAt(argIndex)) instanceof Vector) {
                executeTree((Vector) o1);
                return;
            }
            short[] cmd = (short[]) o1;
            short[] cmdCopy = cmd;
            short opcode = cmdCopy[2];
            short opcode2 = opcode;
            short opcode3 = opcode;
            switch (opcode) {
            // 247 marks the end of the then-part of a 255 block: the cursor jumps to the closer,
            // and completing the closer finishes the whole block.
            case 247: {
                int i = node.size() - 1;
                node
                        .setElementAt(new StringBuffer().append("").append(i)
                                .toString(), 2);
                runNode(((short[]) node.elementAt(i))[1]);
                break;
            }
            // Reaching a closer completes it through runNode, which marks the block done and
            // advances the parent's cursor.
            case 248:
            case 250:
            case 254:
                node
                        .setElementAt(new StringBuffer().append("").append(
                                ScriptEvaluator.evalInt((String) node.elementAt(2)) + 1)
                                .toString(), 2);
                runNode(((short[]) o1)[1]);
                break;
            // An opener is stepped over without running, and the next child is tried at once.
            case 249:
            case 251:
                node
                        .setElementAt(new StringBuffer().append("").append(
                                ScriptEvaluator.evalInt((String) node.elementAt(2)) + 1)
                                .toString(), 2);
                executeTree(node);
                break;
            // 252 closes a 253 loop: the cursor goes back to the opener at position 3 so the
            // condition is tested again.
            case 252:
                node
                        .setElementAt(
                                new StringBuffer().append("").append(3)
                                        .toString(), 2);
                executeTree(node);
                break;
            // 253 is a loop head. When its condition holds, the whole block is reset so its leaves
            // can run again, and the cursor moves to the first body child at position 4. When it
            // fails, the cursor jumps to the closer, whose completion ends the block.
            case 253: {
                boolean cond;
                if (cond = evalBool(cmd[3])) {
                    resetTree(node);
                    argIndex++;
                    node.setElementAt(new StringBuffer().append("").append(
                            argIndex).toString(), 2);
                    executeTree(node);
                    break;
                }
                int i = node.size() - 1;
                node.setElementAt(
                        new StringBuffer().append("").append(i).toString(), 2);
                runNode(((short[]) node.elementAt(i))[1]);
                return;
            }
            // 255 is a conditional head: true enters the body at position 4, and false jumps to
            // just after the 247 marker, or finishes the block when there is no marker.
            case 255: {
                boolean cond;
                if (cond = evalBool(cmd[3])) {
                    argIndex++;
                } else {
                    int endIndex;
                    if ((endIndex = findEndIndex(node)) == -1) {
                        int i = node.size() - 1;
                        node
                                .setElementAt(
                                        new StringBuffer().append("").append(i)
                                                .toString(), 2);
                        runNode(((short[]) node.elementAt(i))[1]);
                        return;
                    }
                    argIndex = endIndex + 1;
                }
                node.setElementAt(new StringBuffer().append("")
                        .append(argIndex).toString(), 2);
                executeTree(node);
                break;
            }
            default:
                executeOp((short[]) o1);
                return;
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Returns a branch and all of its descendants to the not-run state: state "0", cursor "3" and
     * every leaf at 0, while the kind at [0] is kept.
     */
    private void resetTree(Vector node) {
        for (int i = 0; i < node.size(); i++) {
            Object child = node.elementAt(i);
            switch (i) {
            case 0:
                break;
            case 1:
                node.setElementAt("0", 1);
                break;
            case 2:
                node.setElementAt("3", 2);
                break;
            default: {
                if (child instanceof Vector) {
                    resetTree((Vector) child);
                    break;
                }
                short[] leaf;
                (leaf = (short[]) child)[0] = 0;
                break;
            }
            }
        }
    }

    /**
     * Runs one leaf command. A leaf runs only from state 0 and is set to 1 first, so repeated
     * executeTree calls do not repeat it. Commands that break are completed by runNode at the end;
     * commands that return either wait for a later runNode call with cmd[1], the leaf's label
     * index, or, like opcode 1, leave the leaf in the started state.
     */
    private void executeOp(short[] cmd) {
        if (cmd[0] != 0) {
            return;
        }
        cmd[0] = 1;
        short[] cmdCopy = cmd;
        short opcode = cmdCopy[2];
        short opcode2 = opcode;
        short opcode3 = opcode;
        switch (opcode) {
        case 1:
            return;
        case 2: {
            int type = evalInt(cmd[3]);
            int posX = evalInt(cmd[4]);
            int posY = evalInt(cmd[5]);
            int flip = evalInt(cmd[6]) == 0 ? 0 : 1;
            int duration = evalInt(cmd[7]);
            int frame = evalInt(cmd[8]);
            int layer = evalInt(cmd[9]);
            int style = evalInt(cmd[10]);
            // The fifth argument to EffectQueue.add depends on layer: 0 gives posY+1000, 1 gives
            // 6000, 2 gives 0 and any other value posY+1016. Example: posY 50 with layer 3 gives
            // 1066.
            int speed = posY + 1000 + 16;
            switch (layer) {
            case 0:
                speed = posY + 1000;
                break;
            case 1:
                speed = 6000;
                break;
            case 2:
                speed = 0;
                break;
            default:
                break;
            }
            EffectQueue.add(posX, posY, type, flip, speed, duration, style, 0,
                    frame, 0);
            break;
        }
        case 3: {
            int tag;
            EffectQueue.removeByTag(tag = evalInt(cmd[3]));
            break;
        }
        // Opcode 4 reads cmd[3] and cmd[5] to cmd[11], skips cmd[4], and passes its values to
        // EffectQueue.add in a different order than opcode 2.
        case 4: {
            int type = evalInt(cmd[3]);
            int posX = evalInt(cmd[5]);
            int posY = evalInt(cmd[6]);
            int flip = evalInt(cmd[7]) == 0 ? 0 : 1;
            int frame = evalInt(cmd[8]);
            int layer = evalInt(cmd[9]);
            int style = evalInt(cmd[10]);
            int speed = evalInt(cmd[11]);
            // style 1 gives 6000, 2 gives 0, and anything else posY+1016; for example, posY 20
            // with style 0 gives 1036.
            int duration = posY + 1000 + 16;
            switch (style) {
            case 1:
                duration = 6000;
                break;
            case 2:
                duration = 0;
                break;
            default:
                break;
            }
            EffectQueue.add(posX, posY, type, flip, duration, frame, speed, 0,
                    layer, 0);
            break;
        }
        case 5: {
            // Opcode 5 clears every flag and then sets only those whose index appears in the
            // decoded array; indexes outside the flag range are ignored, and a null array leaves
            // all flags false.
            short[] ids = evalArgs(cmd[3]);
            for (int i = 0; i < SpriteGame.flags.length; i++) {
                SpriteGame.flags[i] = false;
            }
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    for (int j = 0; j < SpriteGame.flags.length; j++) {
                        if (ids[i] == j) {
                            SpriteGame.flags[j] = true;
                            break;
                        }
                    }
                }
            }
            break;
        }
        case 7:
            SpriteGame.startShake(evalInt(cmd[3]), evalInt(cmd[4]));
            break;
        case 8:
            SpriteGame.quakeTicks = evalInt(cmd[3]);
            break;
        case 32: {
            // Opcode 32 writes the event flag when there is a slot and always sets assigned, which
            // makes update end the run after this pass; a nonzero value also keeps the tree from
            // being reset.
            int value = evalInt(cmd[3]);
            if (slot >= 0) {
                ScriptEvaluator.eventFlags[slot] = (byte) value;
            }
            assigned = true;
            break;
        }
        case 33: {
            int type = evalInt(cmd[3]);
            int value = evalInt(cmd[4]);
            // Type 0 always passes the value 1.
            if (type == 0) {
                value = 1;
            }
            GameScreen.showScrollText((byte) type, (byte) value,
                    evalInt(cmd[5]), evalString(cmd[6]),
                    evalString(cmd[7]));
            break;
        }
        case 34:
            SceneLoader.loaded = evalBool(cmd[3]);
            break;
        case 35:
            ScriptEvaluator.setValue(evalString(cmd[3]), evalString(cmd[4]));
            break;
        case 36:
            // The field is static, so the value is visible to every runner.
            sharedValue = evalInt(cmd[3]);
            break;
        case 37: {
            boolean cond = evalBool(cmd[3]);
            GameScreen.showList(evalString(cmd[4]),
                    ScriptEvaluator.splitTokens(evalString(cmd[5]), ","), cond);
            break;
        }
        case 39: {
            // The random result is stored under the named key as a decimal string.
            int result = GameGraphics.randomRange(evalInt(cmd[4]),
                    evalInt(cmd[5]));
            ScriptEvaluator.setValue(evalString(cmd[3]),
                    new StringBuffer().append(result).append("").toString());
            break;
        }
        case 40: {
            String[] parts;
            // The text is split on '/' and each part goes to the dialog as a separate entry.
            GameScreen.showDialog(parts = ScriptEvaluator.splitTokens(
                    evalString(cmd[3]), "/"));
            break;
        }
        case 41: {
            int index;
            if (SmsPurchase.canSend(index = evalInt(cmd[3]))) {
                SmsPurchase.selectItem(index);
            }
            break;
        }
        case 42: {
            // Opcode 42 rearms another runner: it clears that runner's event flag when it has a
            // slot and resets its tree, so that runner can run again.
            int index = evalInt(cmd[3]);
            if (SceneLoader.sprites[index].slot >= 0) {
                ScriptEvaluator.eventFlags[SceneLoader.sprites[index].slot] = 0;
            }
            SceneLoader.sprites[index].resetTree(SceneLoader.sprites[index].tree);
            break;
        }
        case 43: {
            // Opcode 43 decodes two operands and discards them.
            evalString(cmd[3]);
            evalInt(cmd[4]);
            break;
        }
        case 44: {
            String text;
            GameScreen.showDialog(GameScreen
                    .splitLines(text = evalString(cmd[3]), 8));
            break;
        }
        case 48: {
            // Opcode 48 calls Agent.spawnAll with the first two values of the decoded array, which
            // must hold at least two entries, and the queue found for code. For rank 8 with code
            // 39, and rank 9 with code 162, it first swaps images in group 3.
            int code = evalInt(cmd[3]);
            short[] args = evalArgs(cmd[4]);
            switch (SpriteGame.gameRank) {
            case 8:
                if (code == 39) {
                    int[] ids = { 0, 50, 3, 9, 2, 21, 5, 16, 42 };
                    for (int i = 0; i < ids.length; i++) {
                        GameGraphics.removeImage(3, ids[i]);
                    }
                    GameGraphics.loadImages(3, new String[] { "31" });
                }
                break;
            case 9:
                if (code == 162) {
                    int[] ids = { 30, 54 };
                    for (int i = 0; i < ids.length; i++) {
                        GameGraphics.removeImage(3, ids[i]);
                    }
                    GameGraphics.loadImages(3, new String[] { "62", "63", "64", "65",
                            "66", "67", "68" });
                }
                break;
            default:
                break;
            }
            Agent.spawnAll(args[0], args[1], GameDataLoader.findQueue(code));
            break;
        }
        case 49: {
            int delay;
            // Opcode 49 sets DelayController.maxTicks and hands this runner and the leaf's label
            // index to SpriteGame.world; the leaf stays unfinished until runNode is called with
            // that index.
            DelayController.maxTicks = delay = evalInt(cmd[3]);
            SpriteGame.world.attach(this, cmd[1]);
            return;
        }
        case 50: {
            int posX = evalInt(cmd[3]);
            int posY = evalInt(cmd[4]);
            // Opcode 50 moves the active actor, applies and clears the last item, then sets the
            // slot count and lifetime by level.
            SpriteGame.actors[SpriteGame.activeIndex].setPosX(posX);
            SpriteGame.actors[SpriteGame.activeIndex].setPosY(posY);
            GameScreen.applyItem(GameScreen.lastItem, true);
            GameScreen.lastItem = -1;
            if (SpriteGame.level == 0) {
                GameStage.maxSlots = 6;
                // Lifetime is target/15 times the slot count, with the integer division done
                // first: a target of 100 at level 0 gives 100/15 = 6, times 6 = 36; at level 1 the
                // shift by 3 multiplies by 8 instead, giving 48.
                SpriteGame.actors[SpriteGame.activeIndex]
                        .setLifeTime(SpriteGame.actors[SpriteGame.activeIndex].getTarget() / 15 * 6);
            } else if (SpriteGame.level == 1) {
                GameStage.maxSlots = 8;
                SpriteGame.actors[SpriteGame.activeIndex].setLifeTime(SpriteGame.actors[SpriteGame.activeIndex]
                        .getTarget() / 15 << 3);
            } else if (SpriteGame.level == 2) {
                GameStage.maxSlots = 10;
                SpriteGame.actors[SpriteGame.activeIndex]
                        .setLifeTime(SpriteGame.actors[SpriteGame.activeIndex].getTarget() / 15 * 10);
            }
            // When messageCountToSend[2] is 0 this overrides the level values with 15 slots and
            // the full target as lifetime.
            if (SmsPurchase.messageCountToSend[2] == 0) {
                GameStage.maxSlots = 15;
                SpriteGame.actors[SpriteGame.activeIndex]
                        .setLifeTime(SpriteGame.actors[SpriteGame.activeIndex].getTarget());
            }
            break;
        }
        case 51:
            GameStage.flashActive = true;
            // The effect is spawned at an offset of (120, 80) from the backdrop's position.
            EffectQueue.spawn(Backdrop.x + 120, Backdrop.y + 80, 33, 0, 100);
            break;
        case 52: {
            int selectedId;
            // The id is stored before the pending pair (12, 7) is set.
            SpriteGame.settingId = selectedId = evalInt(cmd[3]);
            SpriteGame.setPending((byte) 12, (byte) 7);
            break;
        }
        case 53:
            // The first operand is decoded and discarded; only the second is stored.
            evalInt(cmd[3]);
            int value;
            Backdrop.scrollBonus = (short) (value = evalInt(cmd[4]));
            break;
        case 54:
            // Opcodes 54 and 56 hand the runner and label index to Sprite.run and wait for it to
            // call runNode.
            Sprite.run(this, cmd[1]);
            return;
        case 55:
            // Opcode 55 starts a fresh Monster2 list, sets the boost phase, registers this leaf to
            // be resumed by GameStage, and waits.
            Monster2.instances = new Vector();
            GameStage.boostPhase = 1;
            GameStage.setOnDone(this, cmd[1]);
            SpriteGame.actors[SpriteGame.activeIndex].setPriority((short) 0);
            SpriteGame.bannerShowing = false;
            return;
        case 56:
            Sprite.run(this, cmd[1]);
            return;
        case 57:
            SpriteGame.flashing = true;
            break;
        case 64:
            // When the first operand is 3 and no bombs are left, one insured item is added before
            // the gift is shown.
            if (evalInt(cmd[3]) == 3 && GameStage.bombCount == 0) {
                SmsPurchase.addInsured(1);
            }
            GameScreen.showGift(evalInt(cmd[3]), evalInt(cmd[4]));
            break;
        case 65:
            SpriteGame.flashing = false;
            break;
        case 67:
            SpriteGame.showBanner(0);
            break;
        case 68:
            // The old active index is saved in SpriteGame.stage, and the new actor copies its
            // state; an index above 2 falls back to 0. Level and sub-level are copied one lower,
            // and the priority comes from the old actor's getFlag. Example: switching from actor 0
            // at level 5 to actor 1 gives actor 1 level 4.
            SpriteGame.stage = SpriteGame.activeIndex;
            if ((SpriteGame.activeIndex = (byte) evalInt(cmd[3])) > 2) {
                SpriteGame.activeIndex = 0;
            }
            SpriteGame.actors[SpriteGame.activeIndex].setLevel(SpriteGame.actors[SpriteGame.stage]
                    .getLevel() - 1);
            SpriteGame.actors[SpriteGame.activeIndex].setSubLevel(SpriteGame.actors[SpriteGame.stage]
                    .getSubLevel() - 1);
            SpriteGame.actors[SpriteGame.activeIndex].setPosX(SpriteGame.actors[SpriteGame.stage].getPosX());
            SpriteGame.actors[SpriteGame.activeIndex].setPosY(SpriteGame.actors[SpriteGame.stage].getPosY());
            SpriteGame.actors[SpriteGame.activeIndex].setLifeTime(SpriteGame.actors[SpriteGame.stage]
                    .getLifeTime());
            SpriteGame.actors[SpriteGame.activeIndex].setPriority(SpriteGame.actors[SpriteGame.stage].getFlag());
            break;
        case 69:
            // Opcode 69 swaps group 3 images for ranks 0, 6 and 7, then plays the music given by
            // the operand, passing -1 as the second argument.
            switch (SpriteGame.gameRank) {
            case 0: {
                int[] ids = { 3, 9, 2, 21, 4, 6, 44, 17, 5, 7, 12, 25, 28, 29,
                        23 };
                for (int i = 0; i < ids.length; i++) {
                    GameGraphics.removeImage(3, ids[i]);
                }
                GameGraphics.loadImages(3, new String[] { "16" });
                break;
            }
            case 6: {
                int[] ids = { 5, 9, 2, 3, 21, 6, 44, 7, 12, 25, 28, 29, 17, 53,
                        27, 24, 4, 23 };
                for (int i = 0; i < ids.length; i++) {
                    GameGraphics.removeImage(3, ids[i]);
                }
                GameGraphics.loadImages(3, new String[] { "54" });
                break;
            }
            case 7: {
                int[] ids = { 4, 9, 2, 21, 3, 28, 44, 29, 12, 17, 25, 7, 53,
                        24, 5, 6, 15, 23 };
                for (int i = 0; i < ids.length; i++) {
                    GameGraphics.removeImage(3, ids[i]);
                }
                GameGraphics.loadImages(3, new String[] { "62", "63", "64", "65",
                        "66", "67", "68" });
                break;
            }
            default:
                break;
            }
            MusicPlayer.play(evalInt(cmd[3]), -1);
            break;
        case 70:
            ScriptEvaluator.tempValue = SpriteGame.actors[SpriteGame.activeIndex].getLevel();
            break;
        case 71:
            Walker.idleTickLimit = (short) evalInt(cmd[3]);
            break;
        case 72:
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .setWidth(evalInt(cmd[4]));
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .setHeight(evalInt(cmd[5]));
            // A width of 0 makes the sprite inactive and any other width makes it active; the
            // sprite index is decoded again on each access.
            if (evalInt(cmd[4]) == 0) {
                ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                        .setActive(false);
                break;
            }
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .setActive(true);
            break;
        case 73: {
            // Opcode 73 starts the shared move handled in update and makes this runner the pending
            // owner, then waits without completing its leaf.
            moveCount = evalInt(cmd[3]);
            moveLimit = evalInt(cmd[4]);
            moveDx = evalInt(cmd[5]);
            moveDy = evalInt(cmd[6]);
            short pendingIdValue = cmd[1];
            pendingOwner = this;
            pendingId = pendingIdValue;
            return;
        }
        case 80:
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .setPriority((short) evalInt(cmd[4]));
            break;
        case 81: {
            // Opcode 81 puts sprite cmd[3] in slot cmd[6] with threshold cmd[4] and priority
            // cmd[5], and records this leaf to resume. slotOwner is a single field, so whichever
            // runner registered last is resumed for every slot.
            slotTargets[evalInt(cmd[6])] = evalInt(cmd[3]);
            slotDelays[evalInt(cmd[6])] = evalInt(cmd[4]);
            slotSpeeds[evalInt(cmd[6])] = evalInt(cmd[5]);
            if (!active) {
                active = true;
            }
            short slotScript = cmd[1];
            int slotIndex = evalInt(cmd[6]);
            short slotValue = slotScript;
            slotOwner = this;
            slotIds[slotIndex] = slotValue;
            return;
        }
        case 82:
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .setLifeTime(evalInt(cmd[4]));
            ((Sprite) Sprite.sprites.elementAt(evalInt(cmd[3])))
                    .attachTo(((Sprite) Sprite.sprites
                            .elementAt(evalInt(cmd[3]))));
            break;
        default:
            break;
        }
        // Completes the leaf, which moves its block's cursor on; the next command runs on a later
        // executeTree pass.
        runNode(cmd[1]);
    }
}
