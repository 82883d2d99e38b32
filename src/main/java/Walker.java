/**
 * A Sprite that drives itself from two ScriptPlayer scripts loaded by applyStats and stepped in
 * act once its cooldown reaches zero. Sprites of kind 4 also start charging, refill life in
 * 1000-unit steps up to the maximum energy, draw a sliding gauge beside the backdrop, and every
 * idleTickLimit active ticks spawn a Monster2 while the active actor's level is below 4.
 */
public final class Walker extends Sprite {

    private ScriptPlayer primaryPath;
    private ScriptPlayer secondaryPath;
    private short sourceIndex;
    private short cooldown;
    private byte bobOffset;

    private short idleTicks;
    static short idleTickLimit = 350;

    public Walker(final int screenIndex) {
        super(screenIndex);

        primaryPath = new ScriptPlayer();
        secondaryPath = new ScriptPlayer();
        sourceIndex = -1;

        // Every Walker construction raises the shared GameStage.maxCount by one.
        GameStage.maxCount++;
        bobOffset = 30;
        idleTicks = 0;
    }

    public final ScriptPlayer getScript() {
        return primaryPath;
    }

    public final void setDelay(final short cooldownValue) {
        cooldown = cooldownValue;
    }

    public final void setCharge(final short sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public final short getSourceIndex() {
        return sourceIndex;
    }

    public final void applyStats(final Stats stats) {
        super.applyStats(stats);
        primaryPath.loadScript(stats.getTable());
        secondaryPath.loadScript(stats.getTable2());
        setSpriteData(stats.getTable3());

        if (getKind() != 4) {
            charging = false;
        } else {
            setLifeTime(1000);
            charging = true;
        }
    }

    public final boolean isReady() {
        return primaryPath.isFinished();
    }

    public final void update() {
        super.update();

        if (getKind() == 4) {
            // bobOffset falls by 3 per update from 30 and is clamped at -5 (30, 27, ... -3, then
            // -6 clamped to -5), so the gauge settles after 12 updates; charging adds life only
            // once it has settled.
            bobOffset -= 3;

            if (bobOffset <= -5) {
                bobOffset = -5;

                if (charging) {
                    setLifeTime(getLifeTime() + 1000);

                    if (getLifeTime() >= getMaxEnergy()) {
                        setLifeTime(getMaxEnergy());
                        charging = false;
                    }
                }
            }

            GameGraphics.queueImageRegion(4, 11, Backdrop.x + 240 - 16 + bobOffset,
                    Backdrop.y + 40, 0, 0, 17, 210, (byte) 0, (byte) 0, 100);

            // The filled bar's height is life * 160 / maxEnergy and its top moves down by the
            // unfilled part: life 500 of 1000 gives height 80 at Backdrop.y + 145. getMaxEnergy
            // must be nonzero here.
            GameGraphics.queueImageRegion(4, 11, Backdrop.x + 240 - 16 + 6 + bobOffset,
                    Backdrop.y + 40 + 25 + (160 - (getLifeTime() * 160 / getMaxEnergy())), 23,
                    185 - (getLifeTime() * 160 / getMaxEnergy()),
                    7, (getLifeTime() * 160 / getMaxEnergy()), (byte) 0, (byte) 0, 100);
        }
        drawExtras();
    }

    public final void act() {
        super.act();

        if (charging) {
            return;
        }
        if (!active) {
            return;
        }

        // Counted only on ticks where the sprite is active and not charging; the static limit of
        // 350 applies to all Walkers.
        if (getKind() == 4 && ++idleTicks >= idleTickLimit) {
            idleTicks = 0;
            if (SpriteGame.actors[SpriteGame.activeIndex].getLevel() < 4) {
                Monster2.spawnFromTemplate(getPosX(), getPosY(), 0);
            }
        }

        // During action 25 neither the cooldown nor the scripts advance and collision is skipped,
        // while motion, frame and weapons still update.
        if (action != 25) {
            if (cooldown > 0) {
                cooldown--;
            } else {
                primaryPath.runStep(this);
                secondaryPath.applyStep(this);
            }
        }

        updateMotion();
        updateFrame();

        for (int j = 0; j < weapons.length; j++) {
            if (weapons[j] == null) {
                continue;
            }
            weapons[j].tick();
        }

        if (action != 25) {
            updateCollision();
        }
    }

}
