/**
 * Runs an actor's behaviour script one command per call: execute reads the opcode in program[0],
 * resolves each operand through AiDataLoader.lookupName and moves or reconfigures the actor. A
 * command that spans several calls keeps its progress in the instance fields, mostly firstRun,
 * accum and the counters slot numbered like the opcode. When a command completes, reset advances
 * scriptPos and clears that progress so the caller can supply the next command. Opcode 8 runs the
 * following commands side by side in child instances whose looping flag makes them report
 * completion by returning true instead of resetting.
 */
public final class Interpreter {
    /**
     * Index of the current command; reset adds one, resetAll sets it to 0, and opcode 8 also skips
     * past its block.
     */
    short scriptPos;
    /**
     * Per-command scratch slots; opcodes 3, 4, 7, 10, 11 and 16 each use the slot with their own
     * number, and 25 slots cover opcodes up to 24.
     */
    int[] counters;
    /**
     * Destination of opcode 1, captured on its first call and not cleared by reset.
     */
    int targetX = 0;
    int targetY = 0;
    /**
     * True until a command's first call has captured its starting values; reset sets it back.
     */
    boolean firstRun = true;
    /**
     * Actor type that opcode 3 restores when its timer ends; set by opcode 6, kept by reset,
     * cleared by resetAll and copied into parallel children.
     */
    private byte param = 0;
    /**
     * When set, a finished command returns true and keeps its state rather than resetting; set on
     * children and on the parent while opcode 8 runs, cleared by reset.
     */
    private boolean looping = false;
    /**
     * Running value that opcode 7 steps and writes back.
     */
    short value = 0;
    /**
     * Value saved by opcode 2 and reused by opcode 0; neither reset nor resetAll clears it, so it
     * carries over to later commands.
     */
    short lastValue = 0;
    /**
     * Distance moved so far by opcodes 11, 12 and 13, compared against each command's limit.
     */
    private short accum = 0;
    /**
     * Curve origin for opcodes 12 and 13: baseX is the vertex X, and offset is the added constant
     * for 12 or the vertex Y for 13.
     */
    private int baseX = 0;
    private int offset = 0;
    /**
     * Starting position saved on the first call of opcodes 13 and 16; opcode 12 saves only startY.
     */
    int startX = 0;
    int startY = 0;
    // one state for each command of a parallel block
    private Interpreter[] parts;

    public Interpreter() {
        this.scriptPos = 0;
        this.counters = new int[25];
    }

    /**
     * Completes the current command: steps scriptPos forward and clears progress and looping so
     * the next command starts fresh, while param, lastValue, targetX/targetY and the children
     * array are kept.
     */
    public final void reset() {
        this.scriptPos++;
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = 0;
        }
        this.firstRun = true;
        this.value = 0;
        this.looping = false;
        this.accum = 0;
        this.baseX = 0;
        this.offset = 0;
        this.startX = 0;
        this.startY = 0;
    }

    /**
     * Rewinds to the first command with the same clearing as reset, plus param.
     */
    public final void resetAll() {
        this.scriptPos = 0;
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = 0;
        }
        this.firstRun = true;
        this.param = 0;
        this.looping = false;
        this.value = 0;
        this.accum = 0;
        this.baseX = 0;
        this.offset = 0;
        this.startX = 0;
        this.startY = 0;
    }

    /**
     * Divides by 10, rounding up when the last digit is 5 or more: 47 gives 5, 44 gives 4. The
     * remainder of a negative number is not positive, so negatives truncate toward zero: -47 gives
     * -4.
     */
    public static int roundTenth(int i) {
        return i % 10 >= 5 ? (i / 10) + 1 : i / 10;
    }

    /**
     * program holds one command, opcode first and operands after; extraData is the full command
     * list, read only by opcode 8 at the entries following scriptPos. Returns true only when a
     * looping instance finishes its command or a parallel block completes; otherwise false, and
     * the caller sees progress through scriptPos.
     */
    public final boolean execute(Actor actor, short[] program, short[][] extraData) {
        switch (program[0]) {
            // Uses the same slot for priority, effect and adjustment, with lastValue from an
            // earlier opcode 2 as the adjustment.
            case 0:
                int spriteId = AiDataLoader.lookupName(program[1]);
                actor.setPriority((short) spriteId);
                actor.applyEffect(spriteId, (short) 10, false);
                actor.adjust(AiDataLoader.lookupName(program[1]), this.lastValue);
                // Completion pattern shared by the cases below: a looping child returns true and
                // keeps its state for the parent to see, while a top-level instance calls reset
                // and moves on.
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Steps X by getFrame and Y by getSpeed toward the target each call, snapping to the
            // target when a step would pass it: at X 95 with target 100 and step 10, 105 is
            // clamped to 100. It completes only when both axes match.
            case 1:
                int destX = AiDataLoader.lookupName(program[1]);
                int destY = AiDataLoader.lookupName(program[2]);
                // Captured once, so the destination stays fixed for the whole command.
                if (this.firstRun) {
                    this.targetX = destX;
                    this.targetY = destY;
                    this.firstRun = false;
                }
                if (actor.getPosX() < this.targetX) {
                    actor.setPosX(actor.getPosX() + actor.getFrame());
                    if (actor.getPosX() >= this.targetX) {
                        actor.setPosX(this.targetX);
                    }
                }
                if (actor.getPosX() > this.targetX) {
                    actor.setPosX(actor.getPosX() - actor.getFrame());
                    if (actor.getPosX() <= this.targetX) {
                        actor.setPosX(this.targetX);
                    }
                }
                if (actor.getPosY() < this.targetY) {
                    actor.setPosY(actor.getPosY() + actor.getSpeed());
                    if (actor.getPosY() >= this.targetY) {
                        actor.setPosY(this.targetY);
                    }
                }
                if (actor.getPosY() > this.targetY) {
                    actor.setPosY(actor.getPosY() - actor.getSpeed());
                    if (actor.getPosY() <= this.targetY) {
                        actor.setPosY(this.targetY);
                    }
                }
                if (actor.getPosX() == this.targetX && actor.getPosY() == this.targetY) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Applies the effect with flag true and saves the slot's resulting value in lastValue
            // for opcode 0.
            case 2:
                int animSlot = AiDataLoader.lookupName(program[1]);
                actor.applyEffect(animSlot, (short) AiDataLoader.lookupName(program[2]), true);
                this.lastValue = actor.lookup(animSlot);
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Timer that swaps the actor type: type program[1] is set on the first call, and on
            // the call where the count reaches program[2] the type returns to param. With
            // program[2] of 3, the swap happens on call 1 and the restore on call 3.
            case 3:
                if (this.counters[3] == 0) {
                    actor.setType((byte) AiDataLoader.lookupName(program[1]));
                }
                this.counters[3] = this.counters[3] + 1;
                if (this.counters[3] >= AiDataLoader.lookupName(program[2])) {
                    actor.setType(this.param);
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Wait: completes on the first call whose count exceeds program[1], so 2 waits three
            // calls and 0 completes at once.
            case 4:
                this.counters[4] = this.counters[4] + 1;
                if (this.counters[4] > AiDataLoader.lookupName(program[1])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Operands above 360 go to setMode; smaller ones adjust slot program[1] by program[2].
            case 5:
                if (AiDataLoader.lookupName(program[1]) > 360) {
                    actor.setMode(AiDataLoader.lookupName(program[1]));
                } else {
                    actor.adjust(AiDataLoader.lookupName(program[1]), AiDataLoader.lookupName(program[2]));
                }
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Stores the type that a later opcode 3 restores.
            case 6:
                this.param = (byte) AiDataLoader.lookupName(program[1]);
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Starts from the slot's current value and adds program[2] per step, writing each
            // result back. program[4] is a tick interval: 0 steps every call, otherwise only on
            // ticks divisible by it. It completes after program[3] + 1 steps: from 5 with step 2
            // and limit 1, the slot becomes 7, then 9.
            case 7:
                if (this.firstRun) {
                    this.value = actor.lookup(AiDataLoader.lookupName(program[1]));
                    this.firstRun = false;
                }
                if (AiDataLoader.lookupName(program[4]) == 0) {
                    this.value = (short) (this.value + AiDataLoader.lookupName(program[2]));
                    actor.adjust(AiDataLoader.lookupName(program[1]), this.value);
                    this.counters[7] = this.counters[7] + 1;
                } else if (GameScreen.tick % AiDataLoader.lookupName(program[4]) == 0) {
                    this.value = (short) (this.value + AiDataLoader.lookupName(program[2]));
                    actor.adjust(AiDataLoader.lookupName(program[1]), this.value);
                    this.counters[7] = this.counters[7] + 1;
                }
                if (this.counters[7] > AiDataLoader.lookupName(program[3])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Runs the program[1] commands that follow this one in extraData side by side, one
            // child instance each, created on first use with looping set and with param and
            // lastValue copied in. Each call steps every child once.
            case 8:
                if (!this.looping) {
                    this.looping = true;
                    this.parts = new Interpreter[AiDataLoader.lookupName(program[1])];
                }
                // Rebuilt each call, so the block completes only on a call in which every child
                // reports done.
                boolean[] finished = new boolean[AiDataLoader.lookupName(program[1])];
                int base = this.scriptPos;
                for (int i2 = 1; i2 <= AiDataLoader.lookupName(program[1]); i2++) {
                    if (this.parts[i2 - 1] == null) {
                        this.parts[i2 - 1] = new Interpreter();
                        this.parts[i2 - 1].looping = true;
                        this.parts[i2 - 1].param = this.param;
                        this.parts[i2 - 1].lastValue = this.lastValue;
                    }
                    if (this.parts[i2 - 1].execute(actor, extraData[base + i2], extraData)) {
                        finished[i2 - 1] = true;
                    }
                }
                // Scans while entries are true; reaching the last index means all are. Then
                // scriptPos skips the block and reset adds one more: at scriptPos 5 with two
                // children, commands 6 and 7, it ends at 8. Reset also clears looping, so the next
                // opcode 8 allocates new children.
                for (int i3 = 0; i3 < finished.length && finished[i3]; i3++) {
                    if (i3 >= finished.length - 1) {
                        this.scriptPos = (short) (this.scriptPos + AiDataLoader.lookupName(program[1]));
                        reset();
                        return true;
                    }
                }
                return false;
            // Clears looping before reset so this command always advances, even in a child.
            case 9:
                this.looping = false;
                reset();
                return false;
            // Decodes a list of x,y pairs and places the actor on the next pair each call;
            // counters[10] indexes the X of the pair, so a list of 6 values completes after 3
            // calls.
            case 10:
                short[] path = ScriptEvaluator.decodeArray(program[1], AiDataLoader.actions);
                actor.setPosX(path[this.counters[10]]);
                actor.setPosY(path[this.counters[10] + 1]);
                this.counters[10] = this.counters[10] + 2;
                if (this.counters[10] >= path.length) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Sway: X is the starting X, kept in counters[11], plus program[1] times the cosine of
            // (Y times program[2] plus program[3]), plus program[4]. The cosDeg result is shifted
            // 16 bits and scaled by 10000 so the amplitude multiply stays in integers. Y advances
            // by getFrame, and accum sums those steps until it reaches program[5].
            case 11:
                if (this.firstRun) {
                    this.counters[11] = actor.getPosX();
                    this.firstRun = false;
                }
                int wave = AiDataLoader.lookupName(program[1]) * ((GameGraphics.cosDeg((actor.getPosY() * AiDataLoader.lookupName(program[2])) + AiDataLoader.lookupName(program[3])) * 10000) >> 16) / 10000 + AiDataLoader.lookupName(program[4]);
                actor.setPosX(this.counters[11] + wave);
                actor.setPosY(actor.getPosY() + actor.getFrame());
                this.accum = (short) (this.accum + actor.getFrame());
                if (this.accum >= AiDataLoader.lookupName(program[5])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Parabola in Y over X: the vertex X is program[2] from the actor, or from Backdrop.x
            // when program[3] is nonzero, program[1] is the curvature in thousandths, and offset
            // makes the curve zero at the starting X so the path begins at startY.
            case 12:
                if (this.firstRun) {
                    if (AiDataLoader.lookupName(program[3]) == 0) {
                        this.baseX = actor.getPosX() + AiDataLoader.lookupName(program[2]);
                    } else {
                        this.baseX = Backdrop.x + AiDataLoader.lookupName(program[2]);
                    }
                    // With curvature 10, start X 0 and vertex 100, offset is -10*100*100/1000 =
                    // -100, so at the vertex Y is startY - 100.
                    this.offset = -(AiDataLoader.lookupName(program[1]) * (actor.getPosX() - this.baseX) * (actor.getPosX() - this.baseX)) / 1000;
                    this.startY = actor.getPosY();
                    this.firstRun = false;
                }
                // Computed from X before this call's step, so Y lags X by one step.
                int curve = (((AiDataLoader.lookupName(program[1]) * (actor.getPosX() - this.baseX)) * (actor.getPosX() - this.baseX)) / 1000) + this.offset;
                actor.setPosX(actor.getPosX() + actor.getFrame());
                actor.setPosY(this.startY + curve);
                // Absolute value so leftward moves also count toward program[4].
                this.accum = (short) (this.accum + Math.abs(actor.getFrame()));
                if (this.accum >= AiDataLoader.lookupName(program[4])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Sideways parabola: X is curvature program[1] times (Y minus the vertex Y) squared
            // over 1000, added to baseX, while Y advances by getFrame. The vertex is offset from
            // the actor, or from Backdrop when program[4] is nonzero. Curvature 5 at 20 from the
            // vertex gives 5*400/1000 = 2, so X is baseX + 2.
            case 13:
                if (this.firstRun) {
                    if (AiDataLoader.lookupName(program[4]) == 0) {
                        this.baseX = actor.getPosX() + AiDataLoader.lookupName(program[2]);
                        this.offset = actor.getPosY() + AiDataLoader.lookupName(program[3]);
                    } else {
                        this.baseX = Backdrop.x + AiDataLoader.lookupName(program[2]);
                        this.offset = Backdrop.y + AiDataLoader.lookupName(program[3]);
                    }
                    this.startX = actor.getPosX();
                    this.startY = actor.getPosY();
                    this.firstRun = false;
                }
                int curveX = ((AiDataLoader.lookupName(program[1]) * (actor.getPosY() - this.offset)) * (actor.getPosY() - this.offset)) / 1000;
                actor.setPosX(curveX + this.baseX);
                actor.setPosY(actor.getPosY() + actor.getFrame());
                this.accum = (short) (this.accum + Math.abs(actor.getFrame()));
                if (this.accum >= AiDataLoader.lookupName(program[5])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Sets the per-call X and Y step sizes that opcode 1 reads.
            case 14:
                actor.setFrame((short) AiDataLoader.lookupName(program[1]));
                actor.setSpeed((short) AiDataLoader.lookupName(program[2]));
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Straight line at angle program[1] from the saved start; step is the frame value in
            // tenths, with 10 when the frame is 0.
            case 16:
                if (this.firstRun) {
                    this.startX = (short) actor.getPosX();
                    this.startY = (short) actor.getPosY();
                    this.firstRun = false;
                }
                int angle = AiDataLoader.lookupName(program[1]);
                int step = actor.getFrame() == 0 ? 10 : actor.getFrame() * 10;
                // counters[16] is the distance travelled along the angle, in tenths
                int dx = roundTenth(((GameGraphics.cosDeg(angle) * 100) >> 16) * this.counters[16]) / 100;
                // Cosine and sine are shifted to hundredths and multiplied by the distance in
                // tenths; roundTenth and the division by 100 bring it back to units: a term of 100
                // with distance 30 gives 3000, then 300, then 3. dy is subtracted, so a positive
                // sine lowers Y.
                int dy = roundTenth(((GameGraphics.sinDeg(angle) * 100) >> 16) * this.counters[16]) / 100;
                actor.setPosX(this.startX + dx);
                actor.setPosY(this.startY - dy);
                this.counters[16] = this.counters[16] + step;
                // Keeps moving while the actor is strictly inside a square of half-size program[3]
                // around the start; the first call that leaves it completes the command.
                if (actor.getPosX() < this.startX + AiDataLoader.lookupName(program[3]) && actor.getPosX() > this.startX - AiDataLoader.lookupName(program[3])
                        && actor.getPosY() < this.startY + AiDataLoader.lookupName(program[3]) && actor.getPosY() > this.startY - AiDataLoader.lookupName(program[3])) {
                    return false;
                }
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Ramps the frame by program[1] every program[3] ticks and completes once it reaches
            // program[2], clamping to it; the sign of program[1] chooses the direction. The check
            // runs every call, so a frame already past the limit completes at once.
            case 17:
                if (GameScreen.tick % AiDataLoader.lookupName(program[3]) == 0) {
                    actor.setFrame((short) (actor.getFrame() + AiDataLoader.lookupName(program[1])));
                }
                if (AiDataLoader.lookupName(program[1]) < 0) {
                    if (actor.getFrame() <= AiDataLoader.lookupName(program[2])) {
                        actor.setFrame((short) AiDataLoader.lookupName(program[2]));
                        if (this.looping) {
                            return true;
                        }
                        reset();
                    }
                    return false;
                }
                if (actor.getFrame() >= AiDataLoader.lookupName(program[2])) {
                    actor.setFrame((short) AiDataLoader.lookupName(program[2]));
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Rewinds to the first command, clearing param too.
            case 18:
                resetAll();
                return false;
            // Waits until the actor's lifetime falls to program[1] or below.
            case 19:
                if (actor.getLifeTime() <= AiDataLoader.lookupName(program[1])) {
                    if (this.looping) {
                        return true;
                    }
                    reset();
                }
                return false;
            // Only the value -1 calls setPosition with the current position; others just advance.
            case 20:
                if (AiDataLoader.lookupName(program[1]) == -1) {
                    actor.setPosition(actor.getPosX(), actor.getPosY());
                }
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Clears actor state and deactivates creature 0; opcode 23 reactivates it.
            case 21:
                actor.clearState();
                actor.getCreature(0).setActive(false);
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            case 22:
                actor.getCreature(0).setSpriteMode(AiDataLoader.lookupName(program[1]));
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            case 23:
                actor.getCreature(0).setActive(true);
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Sets width from program[1] and height from program[2].
            case 25:
                actor.setWidth(AiDataLoader.lookupName(program[1]));
                actor.setHeight(AiDataLoader.lookupName(program[2]));
                if (this.looping) {
                    return true;
                }
                reset();
                return false;
            // Unhandled opcodes, among them 15 and 24, return false without reset, so scriptPos
            // stays on them.
            default:
                return false;
        }
    }
}
