/**
 * Draws the screen background: an optional scrolling overlay chosen by mode, then either a solid
 * fill or a vertically repeating image layer, depending on SpriteGame.gameRank. The layer is taken
 * from GameDataLoader.extras at index DelayController.speed. All state is static and shared: the
 * constructor only sets size and origin, setMode followed by setUp configures the overlay, and
 * draw reads it. Overlay and layer advance only in frames where SpriteGame.flashing is false,
 * GameScreen.state is 7 and subState is 0. Their offsets wrap so the repeated copies keep covering
 * the 320-pixel height.
 */
public final class Backdrop {

    /**
     * Origin of the play area; Airplane and HelpMenu add it to their screen coordinates.
     */
    static int x;
    static int y;
    static int width;
    static int height;
    /**
     * speedBonus and scrollBonus are both added to the layer offset in each scrolling frame, and
     * scrollBonus is also added to overlay speed; a negative scrollBonus stops the overlay but not
     * the layer.
     */
    static short speedBonus;
    static short scrollBonus;
    private static int mode = 0;
    /**
     * Each row is one overlay entry holding x, y and per-frame y speed; setUp allocates it only in
     * modes 1 and 4.
     */
    private static short[][] stars;
    /**
     * Becomes true only when setUp runs in mode 1 or 4; until then draw skips the overlay.
     */
    private static boolean active;
    
    public Backdrop(final int w, final int h) {
        width = 240;
        height = 320;
        reset(0, 0);
        scrollBonus = 0;
    }
    
    public final void draw() {
        if (active) {
            switch (mode) {
                case 1: {
                    for (int i = 0; i < stars.length; ++i) {
                        // Entries move only when not flashing, GameScreen.state is 7, subState is
                        // 0 and scrollBonus is not negative; otherwise they are redrawn in place.
                        if (!SpriteGame.flashing && GameScreen.state == 7 && GameScreen.subState == 0 && scrollBonus >= 0) {
                            stars[i][1] += stars[i][2] + scrollBonus;
                        }
                        // Wrapping by 246 keeps y in 0..245 as long as one step stays below 246: y
                        // 244 plus speed 2 plus bonus 3 gives 249, which wraps to 3.
                        if (stars[i][1] >= 246) {
                            stars[i][1] -= 246;
                        }
                        // Each copy is a 240 by 246 block built from four calls at x offsets 0 and
                        // 120 and y offsets 0 and 123, each with its own byte value 0 to 3. Copies
                        // at y + 246, y, y - 246 and y - 492 keep the screen covered wherever y
                        // sits in its range; with y 200, the copies at -46 and 200 span the full
                        // 320 pixels.
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] + 246, (byte)0, (byte)0, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] + 246, (byte)0, (byte)1, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] + 246 + 123, (byte)0, (byte)2, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] + 246 + 123, (byte)0, (byte)3, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1], (byte)0, (byte)0, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1], (byte)0, (byte)1, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] + 123, (byte)0, (byte)2, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] + 123, (byte)0, (byte)3, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] - 246, (byte)0, (byte)0, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] - 246, (byte)0, (byte)1, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] - 492, (byte)0, (byte)0, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] - 492, (byte)0, (byte)1, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] - 246 + 123, (byte)0, (byte)2, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] - 246 + 123, (byte)0, (byte)3, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0], stars[i][1] - 492 + 123, (byte)0, (byte)2, 3);
                        GameGraphics.queueImage(6, 15, stars[i][0] + 120, stars[i][1] - 492 + 123, (byte)0, (byte)3, 3);
                    }
                    break;
                }
                case 4: {
                    for (int i = 0; i < stars.length; ++i) {
                        if (!SpriteGame.flashing && GameScreen.state == 7 && GameScreen.subState == 0 && scrollBonus >= 0) {
                            stars[i][1] += stars[i][2] + scrollBonus;
                        }
                        // Once an entry passes the bottom at 320 it restarts between 50 and 1600
                        // pixels above the top, so it returns after a random delay.
                        if (stars[i][1] >= 320) {
                            stars[i][1] = (short)(-SpriteGame.randomRange(50, 1600));
                        }
                    }
                    break;
                }
            }
        }
        // Ranks 0 to 3 get only a solid fill, ranks 6 to 9 get the fill beneath the scrolling
        // layer, and any other rank gets the layer alone.
        final byte rank = SpriteGame.gameRank;
        if (rank != 0 && rank != 1 && rank != 2 && rank != 3) {
            if (rank == 6 || rank == 7 || rank == 8 || rank == 9) {
                GameGraphics.queueRect(x, y, width, height, true, (byte)0, 200495, 0);
            }
            // The layer scrolls only when its entry's getHeight() is 0 and the same screen
            // conditions as the overlay hold.
            if (GameDataLoader.extras[DelayController.speed].getHeight() == 0 && !SpriteGame.flashing && GameScreen.state == 7 && GameScreen.subState == 0) {
                GameDataLoader.extras[DelayController.speed].setOffset(GameDataLoader.extras[DelayController.speed].getOffset() + speedBonus + scrollBonus);
                // getLevel() is the repeat distance, and the offset wraps back by one level: level
                // 160 and offset 170 becomes 10.
                if (GameDataLoader.extras[DelayController.speed].getOffset() >= GameDataLoader.extras[DelayController.speed].getLevel()) {
                    GameDataLoader.extras[DelayController.speed].setOffset(GameDataLoader.extras[DelayController.speed].getOffset() - GameDataLoader.extras[DelayController.speed].getLevel());
                }
            }
            // getDepth() is passed as the image argument and getBaseValue() as x. Copies at
            // offset, offset - level, offset - 2 level, offset + level and offset + 2 level stack
            // vertically; with level 160 and offset 40 they sit at 40, -120, -280, 200 and 360.
            GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset(), (byte)0, (byte)0, 0);
            // some layers also need their mirrored right half and/or bottom half
            final boolean drawRight = GameDataLoader.extras[DelayController.speed].getDepth() == 3 || GameDataLoader.extras[DelayController.speed].getDepth() == 7 || GameDataLoader.extras[DelayController.speed].getDepth() == 14;
            final boolean drawBottom = GameDataLoader.extras[DelayController.speed].getDepth() == 3 || GameDataLoader.extras[DelayController.speed].getDepth() == 7;
            // Depths 3, 7 and 14 add a copy 120 pixels to the right; only 3 and 7 also add the two
            // copies 120 pixels lower, giving four calls per row against two for depth 14.
            if (drawRight) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset(), (byte)0, (byte)1, 0);
            }
            if (drawBottom) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() + 120, (byte)0, (byte)2, 0);
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() + 120, (byte)0, (byte)3, 0);
            }
            GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() - GameDataLoader.extras[DelayController.speed].getLevel(), (byte)0, (byte)0, 0);
            if (drawRight) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() - GameDataLoader.extras[DelayController.speed].getLevel(), (byte)0, (byte)1, 0);
            }
            if (drawBottom) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() - GameDataLoader.extras[DelayController.speed].getLevel() + 120, (byte)0, (byte)2, 0);
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() - GameDataLoader.extras[DelayController.speed].getLevel() + 120, (byte)0, (byte)3, 0);
            }
            GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() - (GameDataLoader.extras[DelayController.speed].getLevel() << 1), (byte)0, (byte)0, 0);
            if (drawRight) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() - (GameDataLoader.extras[DelayController.speed].getLevel() << 1), (byte)0, (byte)1, 0);
            }
            if (drawBottom) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() - (GameDataLoader.extras[DelayController.speed].getLevel() << 1) + 120, (byte)0, (byte)2, 0);
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() - (GameDataLoader.extras[DelayController.speed].getLevel() << 1) + 120, (byte)0, (byte)3, 0);
            }
            GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() + GameDataLoader.extras[DelayController.speed].getLevel(), (byte)0, (byte)0, 0);
            if (drawRight) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() + GameDataLoader.extras[DelayController.speed].getLevel(), (byte)0, (byte)1, 0);
            }
            if (drawBottom) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() + GameDataLoader.extras[DelayController.speed].getLevel() + 120, (byte)0, (byte)2, 0);
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() + GameDataLoader.extras[DelayController.speed].getLevel() + 120, (byte)0, (byte)3, 0);
            }
            GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() + (GameDataLoader.extras[DelayController.speed].getLevel() << 1), (byte)0, (byte)0, 0);
            if (drawRight) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() + (GameDataLoader.extras[DelayController.speed].getLevel() << 1), (byte)0, (byte)1, 0);
            }
            if (drawBottom) {
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue(), GameDataLoader.extras[DelayController.speed].getOffset() + (GameDataLoader.extras[DelayController.speed].getLevel() << 1) + 120, (byte)0, (byte)2, 0);
                GameGraphics.queueImage(6, GameDataLoader.extras[DelayController.speed].getDepth(), GameDataLoader.extras[DelayController.speed].getBaseValue() + 120, GameDataLoader.extras[DelayController.speed].getOffset() + (GameDataLoader.extras[DelayController.speed].getLevel() << 1) + 120, (byte)0, (byte)3, 0);
            }
        } else {
            GameGraphics.queueRect(x, y, width, height, true, (byte)0, 200495, 0);
        }
    }
    
    /**
     * setMode must run before setUp, which builds the overlay for the mode stored here; draw reads
     * the mode every frame.
     */
    static void setMode(final int mode) {
        Backdrop.mode = mode;
    }
    
    /**
     * Mode 0 returns without enabling the overlay, modes 1 and 4 build a single entry and enable
     * drawing, and mode 5 or any other value leaves the previous overlay state as it was.
     */
    static void setUp(final boolean flag, final int value) {
        switch (mode) {
            case 0: {
                return;
            }
            case 1: {
                // Mode 1 places its entry at the origin, moving 2 pixels per frame plus
                // scrollBonus.
                stars = new short[1][3];
                for (int i = 0; i < stars.length; ++i) {
                    stars[i][0] = 0;
                    stars[i][1] = 0;
                    stars[i][2] = 2;
                }
                active = true;
                break;
            }
            case 4: {
                stars = new short[1][3];
                for (int i = 0; i < stars.length; ++i) {
                    stars[i][0] = 0;
                    // Mode 4 starts its entry 50 to 1600 pixels above the screen, with a random
                    // speed from 5 to 10.
                    stars[i][1] = (short)-SpriteGame.randomRange(50, 1600);
                    stars[i][2] = (short)SpriteGame.randomRange(5, 10);
                }
                active = true;
                break;
            }
            case 5: {
                break;
            }
        }
    }
    
    /**
     * Puts the origin back at 0, 0, the point that the clip and text positions of other classes
     * are offset from.
     */
    public static void reset(final int px, final int py) {
        x = 0;
        y = 0;
    }
    
}
