/*
 * Runs homing projectiles that are built from bullet templates, pick a target in Sprite.sprites
 * and fly toward it. spawn builds one Monster per template of the requested kind, runs seekTarget
 * once and registers it in the shared static sprites list. tickAll drives updatePosition, which
 * re-aims, jitters during the first ticks, then moves along the line from a recorded launch point
 * to the target point. animateAll draws each projectile through attack() and drops those whose
 * lifetime reached zero, while processHits removes those touching their target. Each projectile
 * carries a laser Agent that follows the target point for a limited countdown.
 */
import java.util.Vector;

public final class Monster extends Actor {

    private short frame;
    private short typeCode;
    /**
     * Shared list of live projectiles. seekTarget scans it so that projectiles avoid choosing the
     * same Sprite.sprites index while an unchosen one is available, and processHits removes
     * entries from it.
     */
    public static Vector sprites = new Vector();
    private short direction;
    private short opacity;
    /**
     * Calls left on the current animation frame; it is reloaded from the frame's motion data when
     * it reaches zero.
     */
    private int delay;
    private short loop;
    /**
     * Launch point recorded when the drift phase ends; every later position is computed from here
     * rather than accumulated step by step.
     */
    private short hx;
    private short hy;
    /**
     * Distance travelled from the launch point, fed into the scaling in updatePosition; it starts
     * at the constructor's distance argument, which spawn passes as 0.
     */
    private short size;
    private short accel;
    private short maxSpeed;
    private short useAltPos;
    /**
     * Drift sign taken from spawn's drift argument: negative drifts left, positive drifts right,
     * and zero leaves the position alone during the early ticks.
     */
    private int TYPE;
    private short ticks;
    /**
     * Set once the drift phase is over and hx/hy are fixed; from then on movement follows the line
     * to the target.
     */
    private boolean done;
    /**
     * Index into Sprite.sprites: -1 before any choice and -99 when nothing could be chosen. A
     * value of -99 is never replaced, because seekTarget re-picks only on -1 or on an index past
     * the end of the list.
     */
    private int targeted;
    /**
     * Index passed to getCreature on the target, drawn with randomRange over the length of the
     * target's creatures array.
     */
    private int targetpart;
    private int targetx;
    private int targety;
    /**
     * Beam aimed at the target point. It is null only with the no-arg constructor, where ltime is
     * 0, so the ltime-guarded laser steps never run.
     */
    private Agent laser;
    /**
     * Laser countdown in ticks, starting at 30. It is forced to 0 on a hit or when the target is
     * lost, and the aim stops refreshing once it is 0.
     */
    private byte ltime;

    public Monster() {
        this.frame = 0;
        this.typeCode = 0;
        this.direction = 0;
        this.opacity = 15;
        this.delay = 0;
        this.loop = 0;
        this.hx = 0;
        this.hy = 0;
        this.size = 0;
        this.accel = 0;
        this.maxSpeed = 0;
        this.useAltPos = 0;
        this.TYPE = 0;
        this.ticks = 0;
        this.done = false;
        this.targeted = -1;
        this.targetpart = -1;
        this.laser = null;
        this.ltime = 0;
    }

    /**
     * Called only by spawn. Fixed values 10, 10, 10, 60 and 10 go to Actor alongside the geometry.
     * The kind argument is not stored, and direction picks both the flip and the X offset used in
     * attack().
     */
    private Monster(int data, int x, int y, int drift, int unused4, int width, int height, int extra, int distance, int unused8, int unused9, int unused10, int unused11, int typeCode, int direction, int kind, int loop, int accel, int maxSpeed, int useAltPos) {
        super(data, x, y, width, height, extra, distance, 10, 10, 10, 60, 10);
        this.frame = 0;
        this.typeCode = (short) typeCode;
        this.direction = (short) direction;
        this.opacity = 15;
        this.delay = 0;
        this.loop = (short) loop;
        this.hx = (short) x;
        this.hy = (short) y;
        this.size = (short) distance;
        this.accel = (short) accel;
        this.maxSpeed = (short) maxSpeed;
        this.useAltPos = (short) useAltPos;
        this.TYPE = drift;
        this.ticks = 0;
        this.done = false;
        this.targeted = -1;
        this.targetpart = -1;
        this.laser = new Agent((short) 32);
        // targetx and targety still hold 0 here, so the laser points at the origin until setTarget
        // or updatePosition re-aims it.
        this.laser.dx = this.targetx;
        this.laser.dy = this.targety;
        Agent agent = this.laser;
        this.laser.stateB = -1;
        agent.stateA = -1;
        this.laser.facing = 3;
        this.laser.visible = true;
        this.ltime = 30;
    }

    public final int getTargeted() {
        return targeted;
    }

    /**
     * Keeps the laser's destination equal to the target point, so the two always change together.
     */
    public final void setTarget(int targetx, int targety) {
        this.targetx = targetx;
        this.targety = targety;
        this.laser.dx = this.targetx;
        this.laser.dy = this.targety;
    }

    public final void setTargeted(int target, int part) {
        this.targeted = target;
        this.targetpart = part;
    }

    /**
     * Draws the current animation frame and advances the animation, but never moves the
     * projectile. Lifetime drops to 0 when the image for typeCode is missing or the position
     * leaves the 240x320 screen by more than one width or height. Drawing still happens on that
     * call, and animateAll does the removal.
     */
    public final void attack() {
        if (GameGraphics.getImage(5, typeCode) == null) {
            setLifeTime(0);
        }
        if (getPosX() < -getWidth() || getPosX() > 240 + getWidth() || getPosY() < -getHeight() || getPosY() > 320 + getHeight()) {
            setLifeTime(0);
        }
        // Motion row columns used here: 0 is the clip index, 1 the flip flag, 2 the frame delay, 3
        // and 4 the X offsets for direction 0 and 1, and 5 the Y offset. The offsets are negated,
        // so they are subtracted from the draw position.
        byte[][] frames = GameDataLoader.altMotionData[typeCode][0];
        int index = GameGraphics.readMotionValue(frames[this.frame], 0);
        int flipped = GameGraphics.readMotionValue(frames[this.frame], 1);
        // Direction 1 mirrors the frame by toggling the low bit of the stored flip flag.
        byte flippedValue = direction == 1 ? (byte) (flipped ^ 1) : (byte) flipped;
        int offsetX = -GameGraphics.readMotionValue(frames[this.frame], 3);
        int offsetX2 = -GameGraphics.readMotionValue(frames[this.frame], 4);
        int offsetY = -GameGraphics.readMotionValue(frames[this.frame], 5);
        GameGraphics.loadImages(5, new String[]{"" + this.typeCode});
        // The draw X comes from the active actor instead of this projectile when useAltPos is 1.
        // Which of the three draw calls runs depends on which per-type clip and frame tables are
        // loaded.
        if (GameDataLoader.altClipData[typeCode] == null) {
            GameGraphics.queueImage(5, typeCode, (useAltPos == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : getPosX()) + (direction == 0 ? offsetX : offsetX2), getPosY() + offsetY, (byte) 2, flippedValue, opacity);
        } else {
            if (GameDataLoader.altFrameData[typeCode] == null) {
                GameGraphics.queueImageBytes(5, typeCode, (useAltPos == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : getPosX()) + (direction == 0 ? offsetX : offsetX2), getPosY() + offsetY, GameDataLoader.altClipData[typeCode][index], (byte) 2, flippedValue, opacity);
            } else {
                GameGraphics.queueSpriteSet(5, typeCode, GameDataLoader.altFrameData[typeCode], GameDataLoader.altClipData[typeCode], (useAltPos == 1 ? SpriteGame.actors[SpriteGame.activeIndex].getPosX() : getPosX()) + (direction == 0 ? offsetX : offsetX2), getPosY() + offsetY, index, flippedValue != 0, (byte) 2, opacity);
            }
        }
        // A delay of n keeps a frame for n calls: it is loaded when it reaches 0, and the frame
        // advances on the call that brings it back to 0. For delay 3 the sequence is load, then 2,
        // 1, 0, then advance. A stored delay of 0 or 1 advances on every call.
        if (delay <= 0) {
            delay = GameGraphics.readMotionValue(frames[this.frame], 2);
        }
        // advance to the next frame once the current frame's delay has run out
        if (--delay <= 0 && ++this.frame >= frames.length) {
            // Past the last frame, a nonzero loop ends the projectile's life, while zero wraps
            // back to frame 0.
            if (loop != 0) {
                if (this.frame >= frames.length) {
                    setLifeTime(0);
                }
            } else {
                this.frame = (short) 0;
            }
        }
        if (ltime > 0) {
            laser.render(100);
        }
    }

    /**
     * Re-aims through seekTarget before moving, so each step uses the latest target point. The
     * projectile jitters for six ticks, holds until getFrame()+7 ticks, and then locks its launch
     * point and flies toward the target.
     */
    public final void updatePosition() {
        seekTarget();
        this.ticks = (short) (ticks + 1);

        // Ticks 1 to 6 move randomRange(2, 5) pixels in the TYPE direction and randomRange(3, 7)
        // pixels vertically, with chance(50) picking the vertical sign. TYPE 0 leaves the position
        // untouched.
        if (this.ticks < 7 && !done) {
            if (TYPE < 0) {
                setPosX(getPosX() - SpriteGame.randomRange(2, 5));
                setPosY(getPosY() + (SpriteGame.chance(50) ? SpriteGame.randomRange(3, 7) : -SpriteGame.randomRange(3, 7)));
            } else if (TYPE > 0) {
                setPosX(getPosX() + SpriteGame.randomRange(2, 5));
                setPosY(getPosY() + (SpriteGame.chance(50) ? SpriteGame.randomRange(3, 7) : -SpriteGame.randomRange(3, 7)));
            }
        }
        // The first tick past getFrame()+7 records the current position as the launch point; until
        // then, after tick 6, the projectile stays still.
        if (this.ticks > getFrame() + 7 && !done) {
            hx = (short) getPosX();
            hy = (short) getPosY();
            done = true;
        }
        if (done) {
            // move from the launch point toward the target by the distance travelled so far
            int angle = GameGraphics.angleBetween(hx, hy, targetx, targety);
            // The cosine is scaled by 100, shifted right 16 bits and multiplied by size; divRound
            // then divides by 10 and this line divides by 100. For a scaled value of 70 and size
            // 200: 70*200=14000, divRound gives 1400, and the offset is 14 px. Because the angle
            // is recomputed from hx/hy each tick, a moving target bends the path.
            int x = divRound((GameGraphics.cosDeg(angle) * 100 >> 16) * size) / 100;
            int y = divRound((GameGraphics.sinDeg(angle) * 100 >> 16) * size) / 100;
            setPosX(hx + x);
            // Y is subtracted, so a positive sine lowers the Y coordinate.
            setPosY(hy - y);

            // Distance grows by speed*10 each tick, using the speed from before this tick's
            // acceleration.
            size = (short) (size + (getSpeed() * 10));
            if (accel != 0) {
                // accel/10 truncates toward zero, so an accel between -9 and 9 never changes
                // speed, and accel 25 adds 2 per tick. Speed is then clamped to maxSpeed from
                // below for negative accel and from above for positive accel.
                setSpeed((short) (getSpeed() + (accel / 10)));
                if (accel < 0) {
                    if (getSpeed() <= maxSpeed) {
                        setSpeed(maxSpeed);
                    }
                } else {
                    if (getSpeed() >= maxSpeed) {
                        setSpeed(maxSpeed);
                    }
                }
            }
        }
        if (ltime > 0) {
            laser.dx = targetx;
            laser.dy = targety;
            laser.update();
        }
        // The countdown drops every tick and is held at 0 instead of going negative.
        ltime = (byte) (ltime - 1);
        if (ltime <= 0) {
            ltime = (byte) 0;
        }
    }

    /**
     * Divides by 10, rounding halves up for non-negative input: 14 gives 1 and 15 gives 2. A
     * negative remainder never reaches 5, so negative input truncates toward zero and -15 gives
     * -1.
     */
    private static int divRound(int num) {
        if (num % 10 >= 5) {
            return (num / 10) + 1;
        }
        return num / 10;
    }

    /**
     * Damage is this projectile's getLayer() minus the target's getPriority(), never less than 1,
     * and is taken off the target's lifetime. For example, layer 10 against priority 12 still
     * removes 1. A target reporting isDone is left alone.
     */
    public final void attack(Actor sprite) {
        if (sprite.isDone()) {
            return;
        }
        short oppatk = sprite.getPriority();
        int dif = getLayer() - oppatk;
        if (dif < 1) {
            dif = 1;
        }
        sprite.setLifeTime(sprite.getLifeTime() - dif);
    }

    /**
     * Ignores its four arguments. It tests the projectile's box, centred on its position, against
     * a 40x40 box centred on the target point. A hit zeroes both the laser countdown and the
     * lifetime, and for typeCode 50 it also queues an EffectQueue entry at the target point.
     */
    public final boolean hitTest(int plx, int ply, int plw, int plh) {
        int hitX = targetx;
        int hitY = targety;
        if (GameGraphics.rectTouches(getPosX() - (getWidth() / 2), getPosY() - (getHeight() / 2), getWidth(), getHeight(), hitX - 20, hitY - 20, 40, 40)) {
            ltime = (byte) 0;
            setLifeTime(0);
            if (typeCode == 50) {
                EffectQueue.spawn(hitX, hitY, 19, 0, 40);
            }
            return true;
        }
        return false;
    }

    /**
     * Creates one projectile per bullet template whose getKind equals kind, offset by the
     * template's X/Y and sized and typed from it. The first projectile that finds no target (-99)
     * stops the loop and is not added, so later matching templates are skipped. With
     * Sprite.sprites empty, seekTarget does nothing and nothing is added.
     */
    public static void spawn(int data, int x, int y, int drift, int unused4, int extra, int unused6, int kind, int loop, int accel, int maxSpeed, int useAltPos) {
        for (int i = 0; i < GameDataLoader.bullets.length; i++) {
            if (GameDataLoader.bullets[i].getKind() == kind) {
                Monster monster = new Monster(data, x + GameDataLoader.bullets[i].getX(), y + GameDataLoader.bullets[i].getY(), drift, unused4, GameDataLoader.bullets[i].getWidth(), GameDataLoader.bullets[i].getHeight(), extra, 0, 10, 10, 60, 10, GameDataLoader.bullets[i].getStacks(), GameDataLoader.bullets[i].getPriorityLevel(), GameDataLoader.bullets[i].getKind(), loop, accel, maxSpeed, useAltPos);
                monster.seekTarget();
                if (monster.getTargeted() == -99) {
                    break;
                }
                if (Sprite.sprites.size() > 0) {
                    sprites.addElement(monster);
                }
            }
        }
    }

    /**
     * With nothing chosen yet, takes the first Sprite.sprites entry that is on screen, has nonzero
     * size and is not already chosen by a listed projectile. If none qualifies it falls back to
     * findTarget, which allows sharing. Otherwise it refreshes the aim while the laser is still
     * counting down.
     */
    public final void seekTarget() {
        if (Sprite.sprites.size() > 0) {
            int selected = -99;
            if (targeted == -1 || targetpart == -1) {
                int index = 0;
                while (true) {
                    if (index < Sprite.sprites.size()) {
                        Actor candidate = (Sprite) Sprite.sprites.elementAt(index);
                        int closest = index;
                        // skip sprites another monster is already aiming at
                        for (int i = 0; i < sprites.size(); i++) {
                            // A projectile still at -1 or -99 never matches an index, so the
                            // calling projectile does not block its own choice.
                            if (closest == ((Monster) sprites.elementAt(i)).getTargeted()) {
                                closest = -99;
                            }
                        }
                        if (closest != -99 && inBounds(candidate) && candidate.getWidth() != 0 && candidate.getHeight() != 0) {
                            selected = closest;
                            break;
                        }
                        index++;
                    } else {
                        break;
                    }
                }
                if (selected == -99) {
                    int target = findTarget();
                    if (target == -99) {
                        setTargeted(-99, -99);
                        setTarget(-99, -99);
                    } else {
                        Actor sprite = (Sprite) Sprite.sprites.elementAt(target);
                        // The part is picked at random. The aim is that part's centre clamped into
                        // the sprite's box, which spans its position plus or minus half its width
                        // and height; when the part is null, the aim is the sprite's position.
                        // Position 100, width 40 and a part centre at 130 give 120.
                        int rand = SpriteGame.randomRange(0, sprite.getCreatures().length);
                        setTargeted(target, rand);
                        if (sprite.getCreature(rand) == null) {
                            setTarget(sprite.getPosX(), sprite.getPosY());
                        } else {
                            int anchorX = sprite.getCreature(rand).getCenterX();
                            int anchorY = sprite.getCreature(rand).getCenterY();
                            if (anchorX <= sprite.getPosX() - (sprite.getWidth() / 2)) {
                                anchorX = sprite.getPosX() - (sprite.getWidth() / 2);
                            } else if (anchorX >= sprite.getPosX() + (sprite.getWidth() / 2)) {
                                anchorX = sprite.getPosX() + (sprite.getWidth() / 2);
                            }
                            if (anchorY <= sprite.getPosY() - (sprite.getHeight() / 2)) {
                                anchorY = sprite.getPosY() - (sprite.getHeight() / 2);
                            } else if (anchorY >= sprite.getPosY() + (sprite.getHeight() / 2)) {
                                anchorY = sprite.getPosY() + (sprite.getHeight() / 2);
                            }
                            setTarget(anchorX, anchorY);
                        }
                    }
                } else {
                    // Same part choice and clamping as the fallback branch, applied to the
                    // unshared target.
                    Actor sprite2 = (Sprite) Sprite.sprites.elementAt(selected);
                    int rand2 = SpriteGame.randomRange(0, sprite2.getCreatures().length);
                    setTargeted(selected, rand2);
                    if (sprite2.getCreature(rand2) == null) {
                        setTarget(sprite2.getPosX(), sprite2.getPosY());
                    } else {
                        int anchorX2 = sprite2.getCreature(rand2).getCenterX();
                        int anchorY2 = sprite2.getCreature(rand2).getCenterY();
                        if (anchorX2 <= sprite2.getPosX() - (sprite2.getWidth() / 2)) {
                            anchorX2 = sprite2.getPosX() - (sprite2.getWidth() / 2);
                        } else if (anchorX2 >= sprite2.getPosX() + (sprite2.getWidth() / 2)) {
                            anchorX2 = sprite2.getPosX() + (sprite2.getWidth() / 2);
                        }
                        if (anchorY2 <= sprite2.getPosY() - (sprite2.getHeight() / 2)) {
                            anchorY2 = sprite2.getPosY() - (sprite2.getHeight() / 2);
                        } else if (anchorY2 >= sprite2.getPosY() + (sprite2.getHeight() / 2)) {
                            anchorY2 = sprite2.getPosY() + (sprite2.getHeight() / 2);
                        }
                        setTarget(anchorX2, anchorY2);
                    }
                }
            } else if (Sprite.sprites.size() > 0) {
                // The list has shrunk past the stored index. Only the index is re-picked here, so
                // the target point keeps its old value until the next call, and a -99 result
                // sticks.
                if (targeted >= Sprite.sprites.size()) {
                    targeted = findTarget();
                } else if (targeted != -99 && ltime != 0) {
                    Actor sprite4 = (Sprite) Sprite.sprites.elementAt(targeted);
                    // An out-of-range part index is re-rolled over the current creatures array.
                    if (targetpart >= sprite4.getCreatures().length) {
                        targetpart = SpriteGame.randomRange(0, sprite4.getCreatures().length);
                    }
                    if (sprite4.getCreature(targetpart) == null) {
                        setTarget(sprite4.getPosX(), sprite4.getPosY());
                    } else {
                        int anchorX4 = sprite4.getCreature(targetpart).getCenterX();
                        int anchorY4 = sprite4.getCreature(targetpart).getCenterY();
                        if (anchorX4 <= sprite4.getPosX() - (sprite4.getWidth() / 2)) {
                            anchorX4 = sprite4.getPosX() - (sprite4.getWidth() / 2);
                        } else if (anchorX4 >= sprite4.getPosX() + (sprite4.getWidth() / 2)) {
                            anchorX4 = sprite4.getPosX() + (sprite4.getWidth() / 2);
                        }
                        if (anchorY4 <= sprite4.getPosY() - (sprite4.getHeight() / 2)) {
                            anchorY4 = sprite4.getPosY() - (sprite4.getHeight() / 2);
                        } else if (anchorY4 >= sprite4.getPosY() + (sprite4.getHeight() / 2)) {
                            anchorY4 = sprite4.getPosY() + (sprite4.getHeight() / 2);
                        }
                        setTarget(anchorX4, anchorY4);
                    }
                }
            }
        }
        // Switches the laser off for good when there are no sprites, no valid target, or the
        // target's lifetime has run out; nothing sets ltime above 0 again. The movement target is
        // left unchanged.
        if (Sprite.sprites.size() <= 0 || targeted == -99 || targeted >= Sprite.sprites.size() || ((Sprite) Sprite.sprites.elementAt(targeted)).getLifeTime() <= 0) {
            ltime = (byte) 0;
        }
    }

    /**
     * Returns the first on-screen Sprite.sprites entry with nonzero width and height, regardless
     * of other projectiles' choices, or -99 when there is none.
     */
    private int findTarget() {
        for (int i = 0; i < Sprite.sprites.size(); i++) {
            Actor sprite = (Sprite) Sprite.sprites.elementAt(i);
            if (inBounds(sprite) && sprite.getWidth() != 0 && sprite.getHeight() != 0) {
                return i;
            }
        }
        return -99;
    }

    /**
     * Inclusive check on the actor's position only, over 0..240 by 0..320, so a sprite sitting
     * exactly on an edge still counts.
     */
    private static boolean inBounds(Actor actor) {
        if (actor.getPosX() < 0 || actor.getPosX() > 240 || actor.getPosY() < 0 || actor.getPosY() > 320) {
            return false;
        }
        return true;
    }

    /**
     * Draws each actor through attack() and removes it once its lifetime is 0 or less. Stepping i
     * back after a removal keeps the next element from being skipped.
     */
    public static void animateAll(Vector vec) {
        for (int i = 0; i < vec.size(); i++) {
            Actor actor = (Actor) vec.elementAt(i);
            actor.attack();
            if (actor.getLifeTime() <= 0) {
                vec.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Calls updatePosition once per actor; removal is left to animateAll and processHits.
     */
    public static void tickAll(Vector vec) {
        for (int i = 0; i < vec.size(); i++) {
            Actor actor = (Actor) vec.elementAt(i);
            actor.updatePosition();
        }
    }

    /**
     * Each projectile in the shared list that touches its target point calls interact and attachTo
     * on its target sprite, when the index is below the list size, and is then removed. Stepping i
     * back keeps the scan aligned after the removal.
     */
    public static void processHits() {
        for (int i = 0; i < sprites.size(); i++) {
            Monster monster = (Monster) sprites.elementAt(i);
            if (monster.hitTest(0, 0, 0, 0)) {
                if (monster.getTargeted() < Sprite.sprites.size()) {
                    Actor sprite = (Sprite) Sprite.sprites.elementAt(monster.getTargeted());
                    sprite.interact(sprite, 30);
                    sprite.attachTo(sprite);
                }
                sprites.removeElementAt(i);
                i--;
            }
        }
    }
}
