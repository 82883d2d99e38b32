/**
 * Turns an animation entry from GameDataLoader.spriteInfos into spawned actors, one per slot j of
 * its parallel arrays. drawSprites fires every slot of each matching entry in one call, while
 * drawFrame is called repeatedly and fires each slot only on the call where its counter reaches
 * that slot's hit limit, keeping the counters in this instance between calls. In both, the slot
 * item's bullet duration picks the spawnSpecialActor or spawnActor path, and the slot's type picks
 * the angle value passed.
 */
public final class SpriteDrawer {

    /**
     * Per-slot call counts for the sequence drawFrame is running; null means no sequence is in
     * progress, and it is cleared again once every slot has passed its limit.
     */
    private short[] counters = null;

    public SpriteDrawer() {
    }


    /**
     * Each call adds one to every slot's counter, and a slot fires when its counter equals its hit
     * limit before the increment, so with limits {0, 3} slot 0 fires on the first call and slot 1
     * on the fourth. targetX and targetY are used only by type 500 slots.
     */
    public final void drawFrame(final Creature creature, final int actor, final int x, final int y,
            final int targetX, final int targetY, final int angleOffset, final int spriteId) {
        // Every entry is scanned, but the early return below ends the call as soon as one matching
        // entry still has slots pending.
        for (int i = 0; i < GameDataLoader.spriteInfos.length; i++) {
            if (spriteId != GameDataLoader.spriteInfos[i].getId()) {
                continue;
            }
            // The counters are sized from the entry that matches while they are null, then reused
            // on later calls until the sequence ends.
            if (counters == null) {
                counters = new short[GameDataLoader.spriteInfos[i].getTypes().length];
            }
            for (int j = 0; j < GameDataLoader.spriteInfos[i].getTypes().length; j++) {
                // Slots whose item's bullet duration is neither -1 nor 99 take the
                // spawnSpecialActor path; the else-if below covers -1 and 99 with spawnActor or
                // Monster.spawn.
                if (GameDataLoader.bullets[GameDataLoader.spriteInfos[i].getItemIndices()[j]].getDuration() != -1
                        && GameDataLoader.bullets[GameDataLoader.spriteInfos[i].getItemIndices()[j]].getDuration() != 99) {
                    if (counters[j] == GameDataLoader.spriteInfos[i].getHitLimits()[j]) {
                        // Types 361 to 400 pass GameGraphics.angleBetween of the active actor's
                        // position and (x, y) instead of their own value; any other type passes
                        // type plus angleOffset, e.g. type 90 with offset 30 gives 120.
                        if (GameDataLoader.spriteInfos[i].getTypes()[j] > 360
                                && GameDataLoader.spriteInfos[i].getTypes()[j] <= 400) {
                            Enemy.spawnSpecialActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                                    y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                    GameGraphics.angleBetween(SpriteGame.actors[SpriteGame.activeIndex].getPosX(),
                                    SpriteGame.actors[SpriteGame.activeIndex].getPosY(), x, y),
                                    GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                    GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                    GameDataLoader.spriteInfos[i].getFlags()[j],
                                    GameDataLoader.spriteInfos[i].getFlips()[j],
                                    GameDataLoader.spriteInfos[i].getPalettes()[j],
                                    GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                        } else {
                            Enemy.spawnSpecialActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                                    y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                    (GameDataLoader.spriteInfos[i].getTypes()[j] + angleOffset),
                                    GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                    GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                    GameDataLoader.spriteInfos[i].getFlags()[j],
                                    GameDataLoader.spriteInfos[i].getFlips()[j],
                                    GameDataLoader.spriteInfos[i].getPalettes()[j],
                                    GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                        }
                    }
                } else if (counters[j] == GameDataLoader.spriteInfos[i].getHitLimits()[j]) {
                    // Type 500 is tested before the 361 to 400 range and is the only case that
                    // calls Monster.spawn, passing targetX, targetY and a literal 0.
                    if (GameDataLoader.spriteInfos[i].getTypes()[j] == 500) {
                        Monster.spawn(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j], y
                                + GameDataLoader.spriteInfos[i].getOffsetsY()[j], targetX, targetY,
                                GameDataLoader.spriteInfos[i].getFrameIds()[j], 0,
                                GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                GameDataLoader.spriteInfos[i].getFlags()[j],
                                GameDataLoader.spriteInfos[i].getFlips()[j],
                                GameDataLoader.spriteInfos[i].getPalettes()[j],
                                GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                    } else if (GameDataLoader.spriteInfos[i].getTypes()[j] > 360
                            && GameDataLoader.spriteInfos[i].getTypes()[j] <= 400) {
                        Enemy.spawnActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                                y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                GameGraphics.angleBetween(SpriteGame.actors[SpriteGame.activeIndex].getPosX(),
                                SpriteGame.actors[SpriteGame.activeIndex].getPosY(), x, y),
                                GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                GameDataLoader.spriteInfos[i].getFlags()[j],
                                GameDataLoader.spriteInfos[i].getFlips()[j],
                                GameDataLoader.spriteInfos[i].getPalettes()[j],
                                GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                    } else {
                        Enemy.spawnActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j], y
                                + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                (GameDataLoader.spriteInfos[i].getTypes()[j] + angleOffset),
                                GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                GameDataLoader.spriteInfos[i].getFlags()[j],
                                GameDataLoader.spriteInfos[i].getFlips()[j],
                                GameDataLoader.spriteInfos[i].getPalettes()[j],
                                GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                    }
                }
                // The counter grows on every call, fired or not, so a slot fires once per sequence
                // because it passes its limit right after.
                counters[j]++;
            }

            // The sequence ends only when every counter is past its limit; a counter at or below
            // its limit returns here, leaving counters and creature.dying unchanged. In the {0, 3}
            // example the counters are {4, 4} after the fourth call, so that call ends it, while
            // after the third they are {3, 3} and slot 1 still holds it open.
            for (int j = 0; j < GameDataLoader.spriteInfos[i].getTypes().length; j++) {
                if (counters[j] <= GameDataLoader.spriteInfos[i].getHitLimits()[j]) {
                    return;
                }
            }

            // Nulling counters lets the next call start a fresh sequence sized from its entry, and
            // creature.dying is cleared only at this point.
            counters = null;
            creature.dying = false;
        }
    }

    /**
     * Fires every slot of each entry whose id equals animationId in one call, with no counters, so
     * each call spawns the whole set again. Unlike drawFrame it treats every type above 360 as
     * aimed with no 400 upper bound, has no type 500 case, and passes the type without any offset.
     */
    public static void drawSprites(final int actor, final int x, final
            int y, final int reserved, final int animationId) {
        for (int i = 0; i < GameDataLoader.spriteInfos.length; i++) {
            if (animationId != GameDataLoader.spriteInfos[i].getId()) {
                continue;
            }
            for (int j = 0; j < GameDataLoader.spriteInfos[i].getTypes().length; j++) {
                // Each slot processed bumps that entry's hitCounts; this is the only write to an
                // AnimationData2 in this class.
                GameDataLoader.spriteInfos[i].recordHit(j);

                if (GameDataLoader.bullets[GameDataLoader.spriteInfos[i].getItemIndices()[j]].getDuration() != -1
                        && GameDataLoader.bullets[GameDataLoader.spriteInfos[i].getItemIndices()[j]].getDuration() != 99) {
                    if (GameDataLoader.spriteInfos[i].getTypes()[j] > 360) {
                        Enemy.spawnSpecialActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                                y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                GameGraphics.angleBetween(SpriteGame.actors[SpriteGame.activeIndex].getPosX(),
                                SpriteGame.actors[SpriteGame.activeIndex].getPosY(), x, y),
                                GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                GameDataLoader.spriteInfos[i].getFlags()[j],
                                GameDataLoader.spriteInfos[i].getFlips()[j],
                                GameDataLoader.spriteInfos[i].getPalettes()[j],
                                GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                    } else {
                        Enemy.spawnSpecialActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                                y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                                GameDataLoader.spriteInfos[i].getTypes()[j],
                                GameDataLoader.spriteInfos[i].getFrameIds()[j],
                                GameDataLoader.spriteInfos[i].getItemIndices()[j],
                                GameDataLoader.spriteInfos[i].getFlags()[j],
                                GameDataLoader.spriteInfos[i].getFlips()[j],
                                GameDataLoader.spriteInfos[i].getPalettes()[j],
                                GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                    }
                } else if (GameDataLoader.spriteInfos[i].getTypes()[j] > 360) {
                    Enemy.spawnActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                            y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                            GameGraphics.angleBetween(SpriteGame.actors[SpriteGame.activeIndex].getPosX(),
                            SpriteGame.actors[SpriteGame.activeIndex].getPosY(), x, y),
                            GameDataLoader.spriteInfos[i].getFrameIds()[j],
                            GameDataLoader.spriteInfos[i].getItemIndices()[j],
                            GameDataLoader.spriteInfos[i].getFlags()[j],
                            GameDataLoader.spriteInfos[i].getFlips()[j],
                            GameDataLoader.spriteInfos[i].getPalettes()[j],
                            GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                } else {
                    Enemy.spawnActor(actor, x + GameDataLoader.spriteInfos[i].getOffsetsX()[j],
                            y + GameDataLoader.spriteInfos[i].getOffsetsY()[j],
                            GameDataLoader.spriteInfos[i].getTypes()[j],
                            GameDataLoader.spriteInfos[i].getFrameIds()[j],
                            GameDataLoader.spriteInfos[i].getItemIndices()[j],
                            GameDataLoader.spriteInfos[i].getFlags()[j],
                            GameDataLoader.spriteInfos[i].getFlips()[j],
                            GameDataLoader.spriteInfos[i].getPalettes()[j],
                            GameDataLoader.spriteInfos[i].getPixelSets()[j]);
                }
            }

        }
    }
}
