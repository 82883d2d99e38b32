/*
 * Models an actor whose body is a vertical column of animated sprite rows rising from its
 * position, with up to two attached weapon agents. lockTarget scans Sprite.sprites for live
 * on-screen sprites touching the column and picks the lowest one. With applyBeam set, it also
 * shrinks the column to reach that sprite and shows the secondary agent. updateAttachments then
 * moves the agents to follow the body, and draw renders the column and agents. attack turns layer
 * against priority into lifetime loss and energy, and the two collect methods remove overlapping
 * entries from Enemy.projectiles. The static candidates list is shared by every instance.
 */
import java.util.Vector;

public final class Airplane extends Actor {

    private short frame2;
    private short spriteId;
    private short alpha;
    private short offsetX;
    private short offsetY;
    private short frameCount;
    private short width2;
    private short frameHeight;
    /**
     * Created only when the constructor's primaryWeaponId is not -1 and left null otherwise, so
     * every use checks for null first.
     */
    private Agent primaryWeapon;
    private Agent secondaryWeapon;
    /**
     * Set only by lockTarget: true while a locked sprite holds the beam, false when none is found;
     * draw and updateAttachments both skip the secondary agent while it is false.
     */
    private boolean secondaryActive;

    /**
     * Vertical gap in pixels between the plane and the last locked sprite, stored by lockTarget
     * and used by updateAttachments to lift the secondary agent to that sprite's height.
     */
    private int targetDistance = 0;

    /**
     * Static, so one list serves every Airplane; it holds one-element int arrays with indices into
     * Sprite.sprites and is rebuilt on each lockTarget call.
     */
    private static Vector candidates = new Vector();
    
    public Airplane() {
        frame2 = 0;
        spriteId = 0;
        alpha = 20;
        offsetX = 0;
        offsetY = 0;
        frameCount = 0;
        secondaryActive = false;
    }

    public Airplane(int _spriteId, int _offsetX, int _offsetY, int _width, int reserved1,
            int _frameWidth, int _frameHeight, int _frameCount, int reserved2, int reserved3,
            int secondaryLifespan, int reserved4, int primaryWeaponId, int secondaryWeaponId) {
        super(0, 0, 0, _width, 320, 0, 0, 10, 10, 10, secondaryLifespan, 10);
        frame2 = 0;
        spriteId = (short) _spriteId;
        frameCount = (short) _frameCount;
        alpha = 20;
        offsetX = (short) _offsetX;
        offsetY = (short) _offsetY;
        width2 = (short) _frameWidth;
        frameHeight = (short) _frameHeight;
        // An id of -1 means no weapon; the agent starts at the body offset and is moved each frame
        // by updateAttachments.
        if (primaryWeaponId != -1) {
            primaryWeapon = new Agent((short) primaryWeaponId);
            primaryWeapon.dx = _offsetX;
            primaryWeapon.dy = _offsetY;
            primaryWeapon.stateA = primaryWeapon.stateB = -1;
            primaryWeapon.facing = 2;
            primaryWeapon.visible = true;
        }
        if (secondaryWeaponId != -1) {
            secondaryWeapon = new Agent((short) secondaryWeaponId);
            secondaryWeapon.dx = _offsetX;
            secondaryWeapon.dy = _offsetY;
            secondaryWeapon.stateA = secondaryWeapon.stateB = -1;
            secondaryWeapon.facing = 2;
            secondaryWeapon.visible = true;
            // The secondary agent stays hidden until lockTarget finds a target with applyBeam set.
            secondaryActive = false;
        }
    }

    public final void draw() {
        // While GameScreen.state is 2, the body and weapons are clipped to a 135 by 145 area
        // offset from the Backdrop origin.
        if (GameScreen.state == 2) {
            GameGraphics.queueClip(Backdrop.x + 11, Backdrop.y + 37, 135, 145, alpha);
        }
        // the body is tiled upwards in rows of frameHeight; sprite 30 is drawn as a mirrored pair
        int rest;
        // frameHeight must be nonzero. When the height divides evenly, every row is a full frame:
        // height 90 with frameHeight 30 draws three full rows at y offsets 0, -30 and -60.
        if ((rest = getHeight() % frameHeight) == 0) {
            int rows = getHeight() / frameHeight;
            for (int row = 0; row < rows; ++row) {
                if (spriteId == 30) {
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX - 23, getPosY() + offsetY - row * frameHeight, width2 * frame2, 0, width2, frameHeight, (byte) 5, (byte) 0, alpha);
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX + width2 - 23, getPosY() + offsetY - row * frameHeight, width2 * frame2, 0, width2, frameHeight, (byte) 5, (byte) 1, alpha);
                } else {
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX, getPosY() + offsetY - row * frameHeight, width2 * frame2, 0, width2, frameHeight, (byte) 5, (byte) 0, alpha);
                }
            }
        } else {
            // Otherwise one extra row is added and, being topmost, shows only the bottom rest
            // pixels of the frame: height 100 with frameHeight 30 gives rest 10 and four rows, the
            // last using source rows 20 to 29.
            int rows = getHeight() / frameHeight + 1;
            for (int row = 0; row < rows; ++row) {
                if (spriteId == 30) {
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX - 23, getPosY() + offsetY - row * frameHeight, width2 * frame2, (row == rows - 1) ? (frameHeight - rest) : 0, width2, (row == rows - 1) ? rest : frameHeight, (byte) 5, (byte) 0, alpha);
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX + width2 - 23, getPosY() + offsetY - row * frameHeight, width2 * frame2, (row == rows - 1) ? (frameHeight - rest) : 0, width2, (row == rows - 1) ? rest : frameHeight, (byte) 5, (byte) 1, alpha);
                } else {
                    GameGraphics.queueImageRegion(8, spriteId, getPosX() + offsetX, getPosY() + offsetY - row * frameHeight, width2 * frame2, (row == rows - 1) ? (frameHeight - rest) : 0, width2, (row == rows - 1) ? rest : frameHeight, (byte) 5, (byte) 0, alpha);
                }
            }
        }
        // frame2 runs from 0 through frameCount inclusive, so frameCount 3 cycles 0, 1, 2, 3, 0;
        // the source x of each row is width2 * frame2.
        if (++frame2 > frameCount) {
            frame2 = 0;
        }
        if (primaryWeapon != null) {
            primaryWeapon.render(20);
        }
        if (secondaryWeapon != null && secondaryActive) {
            secondaryWeapon.render(20);
        }
        // Restores the full 240 by 320 clip after the clipped drawing above.
        if (GameScreen.state == 2) {
            GameGraphics.queueClip(Backdrop.x, Backdrop.y, 240, 320, alpha);
        }
    }

    public final void updateAttachments() {
        if (primaryWeapon != null) {
            primaryWeapon.dx = getPosX() + offsetX;
            // Agent id 38 sits 5 pixels lower than the body offset point; every other primary
            // agent sits exactly on it.
            if (primaryWeapon.id == 38) {
                primaryWeapon.dy = getPosY() + offsetY + 5;
            } else {
                primaryWeapon.dy = getPosY() + offsetY;
            }
            primaryWeapon.update();
        }
        if (secondaryWeapon != null && secondaryActive) {
            secondaryWeapon.dx = getPosX() + offsetX;
            // Subtracting targetDistance raises the secondary agent to the locked sprite's height,
            // matching the column that reaches upward from the plane.
            secondaryWeapon.dy = getPosY() + offsetY - targetDistance;
            secondaryWeapon.update();
        }
    }

    public final void attack(final Actor target) {
        // Finished targets and the GameScreen.subState values 1, 2 and 7 leave both the target and
        // the energy untouched.
        if (target.isDone()) {
            return;
        }
        if (GameScreen.subState == 2 || GameScreen.subState == 7 || GameScreen.subState == 1) {
            return;
        }
        final short priority = target.getPriority();
        int damage;
        // Damage is this actor's layer minus the target's priority, floored at 1: layer 5 against
        // priority 3 deals 2, and layer 2 against priority 4 deals 1.
        if ((damage = getLayer() - priority) < 1) {
            damage = 1;
        }
        // Type 4 targets are handled as Sprites: they ignore hits while in state 25 and never fall
        // below lifetime 1 here, switching to state 25 when they reach it.
        if (target.getType() == 4) {
            if (((Sprite) target).getState() == 25) {
                return;
            }
            target.setLifeTime(Math.max(target.getLifeTime() - damage, 1));
            // Each hit adds energy: 8 while GameStage.isGameOver is set and 2 otherwise.
            if (GameStage.isGameOver) {
                GameStage.energy += 8;
            } else {
                GameStage.energy += 2;
            }
            if (target.getLifeTime() <= 1 && ((Sprite) target).getState() != 25) {
                target.setLifeTime(1);
                ((Sprite) target).setState(25);
            }
        } else {
            // Other targets lose the full damage with no floor, so their lifetime can reach zero
            // or below.
            target.setLifeTime(target.getLifeTime() - damage);
            if (GameStage.isGameOver) {
                GameStage.energy += 8;
                return;
            }
            GameStage.energy += 2;
        }
    }

    /**
     * The body box is centred horizontally on posX + offsetX and reaches getHeight() upward from
     * posY + offsetY, while the tested box is centred on (x, y); with posX 100, offsetX 0 and
     * width 20 the body spans x 90 to 110.
     */
    public final boolean hitTest(final int x, final int y, final int width, final int height) {
        // 碰撞检测
        if (GameGraphics.rectTouches(getPosX() + offsetX - getWidth() / 2, getPosY() + offsetY - getHeight(), getWidth(), getHeight(), x - width / 2, y - height / 2, width, height)) {
            return true;
        }
        return false;
    }

    public final void lockTarget(final boolean applyBeam) {
        if (!candidates.isEmpty()) {
            candidates.removeAllElements();
        }
        int[] entry = null;
        for (int i = 0; i < Sprite.sprites.size(); ++i) {
            final Sprite sprite = (Sprite) Sprite.sprites.elementAt(i);
            // A sprite qualifies only if its position lies within the 240 by 320 screen, it has
            // nonzero size and positive lifetime, and it overlaps the body box.
            final boolean onScreen = sprite.getPosX() >= 0 && sprite.getPosX() <= 240 && sprite.getPosY() >= 0 && sprite.getPosY() <= 320 && sprite.getWidth() != 0 && sprite.getHeight() != 0;
            int visible = 0;
            if (onScreen) {
                visible = 1;
            }
            if (visible != 0 && sprite.getLifeTime() > 0 && hitTest(sprite.getPosX(), sprite.getPosY(), sprite.getWidth(), sprite.getHeight())) {
                (entry = new int[1])[0] = i;
                candidates.addElement(entry);
            }
        }
        int index;
        // No hits gives index -1, and a single hit is taken directly.
        if (candidates.size() <= 0) {
            index = -1;
        } else if (candidates.size() == 1) {
            index = (entry = (int[]) candidates.elementAt(0))[0];
        } else {
            // the candidate lowest on the screen, nearest the plane
            index = ((int[]) candidates.elementAt(0))[0];
            Sprite chosen = (Sprite) Sprite.sprites.elementAt(index);
            // Because outer can equal inner, the test reduces to taking any candidate with a
            // larger posY than the current choice; ties keep the earlier one.
            for (int j = 0; j < candidates.size(); ++j) {
                final int[] outerEntry = (int[]) candidates.elementAt(j);
                final Sprite outer = (Sprite) Sprite.sprites.elementAt(outerEntry[0]);
                for (int k = 0; k < candidates.size(); ++k) {
                    final int[] innerEntry = (int[]) candidates.elementAt(k);
                    final Sprite inner = (Sprite) Sprite.sprites.elementAt(innerEntry[0]);
                    if (outer.getPosY() <= inner.getPosY() && inner.getPosY() > chosen.getPosY()) {
                        index = innerEntry[0];
                        chosen = inner;
                    }
                }
            }
        }
        int i = index;
        // With nothing found and applyBeam set, the body returns to height 320 and the secondary
        // agent is hidden; without applyBeam nothing changes.
        if (i < 0) {
            if (applyBeam) {
                setHeight(320);
                secondaryActive = false;
                return;
            }
        } else {
            final Sprite target;
            if ((target = (Sprite) Sprite.sprites.elementAt(i)).getWidth() == 0 || target.getHeight() == 0) {
                return;
            }
            // With applyBeam set, this distance becomes the body height, so the column and hit box
            // end at the target: a plane at y 300 and a target at y 120 give height 180.
            targetDistance = Math.abs(getPosY() - target.getPosY());
            if (applyBeam) {
                setHeight(targetDistance);
                secondaryActive = true;
            }
            // Effect 6 or 7 is spawned near the target with even chance; type 1 targets get
            // offsets from -4..4 and -10..10, others the wider -10..10 and -25..25.
            if (target.getType() == 1) {
                if (SpriteGame.chance(50)) {
                    EffectQueue.spawn(target.getPosX() + SpriteGame.randomRange(-4, 4), target.getPosY() - SpriteGame.randomRange(-10, 10), 6, 0, 40);
                } else {
                    EffectQueue.spawn(target.getPosX() + SpriteGame.randomRange(-4, 4), target.getPosY() - SpriteGame.randomRange(-10, 10), 7, 0, 40);
                }
            } else if (SpriteGame.chance(50)) {
                EffectQueue.spawn(target.getPosX() + SpriteGame.randomRange(-10, 10), target.getPosY() - SpriteGame.randomRange(-25, 25), 6, 0, 40);
            } else {
                EffectQueue.spawn(target.getPosX() + SpriteGame.randomRange(-10, 10), target.getPosY() - SpriteGame.randomRange(-25, 25), 7, 0, 40);
            }
            target.interact(target, getLayer());
            target.attachTo(target);
        }
    }

    public final void collectBonusesOfType() {
        // Only entries whose getKind() is 1 are taken; each overlapping one spawns effect 12 at
        // its position and is removed.
        for (int i = 0; i < Enemy.projectiles.size(); ++i) {
            final Enemy enemy;
            if ((enemy = (Enemy) Enemy.projectiles.elementAt(i)).getKind() == 1 && enemy.hitTest(getPosX() + offsetX, getPosY() + offsetY, getWidth(), getHeight())) {
                EffectQueue.spawn(enemy.getPosX(), enemy.getPosY(), 12, 0, 45);
                Enemy.projectiles.removeElementAt(i);
                // Stepping i back after removal re-checks the element that shifted into slot i, so
                // adjacent matches are not skipped.
                --i;
            }
        }
    }

    public final void collectBonuses() {
        // Works like collectBonusesOfType but takes every overlapping entry, whatever its kind.
        for (int i = 0; i < Enemy.projectiles.size(); ++i) {
            final Enemy enemy;
            if ((enemy = (Enemy) Enemy.projectiles.elementAt(i)).hitTest(getPosX() + offsetX, getPosY() + offsetY, getWidth(), getHeight())) {
                EffectQueue.spawn(enemy.getPosX(), enemy.getPosY(), 12, 0, 45);
                Enemy.projectiles.removeElementAt(i);
                --i;
            }
        }
    }

}
