/**
 * 玩家战机：飞行、武器、技能动画与战斗 HUD。
 */
public final class GameStage extends Sprite {

    /**
     * Weapon creatures, one per fire level, built in applyStats from the stats boxes and indexed
     * by level. A null box gives a null entry. A kind of -1 or -2 makes update and enableEnemies
     * use the wingman attachments instead of a plain shot pattern. Its length sets the top level,
     * length - 1.
     */
    private Creature[] skeletons;
    /** 碰撞框相对坐标原点的边距，用于限制战机不出屏幕。 */
    private short boxLeft;
    /**
     * Together with boxLeft, these margins come from the stats' hp, maxHp, atk and def fields in
     * applyStats. act() uses them to keep the box inside the 240x320 play area.
     */
    private short boxTop;
    private short boxRight;
    private short boxBottom;
    /**
     * Bomb sequence state. first is a frame counter: 0 means idle, the bomb key sets it to 1, and
     * act() then adds one each frame. second counts the scripted spawns done so far; both go back
     * to 0 when the script runs out.
     */
    private ShortPair comboTracker;
    /**
     * Both counters start at 2 and grow by 2 each act() frame while the ship moves under a held
     * key, capped at maxSlots. onKeyRelease resets both to 2.
     */
    private short hitPoints;
    private short shieldPoints;
    /**
     * Set at the end of every onKeyPress that gets past its guards, and cleared by onKeyRelease;
     * act() grows hitPoints and shieldPoints only while it is set.
     */
    private boolean isLocked;
    /** 入场动画结束后为 true，此前不响应按键。 */
    private static boolean isActive;
    /**
     * Set true by the constructor, applyStats and reset. The settlement screen clears it, which
     * stops fireShots and hides the wingmen until the next reset.
     */
    private boolean isStartup;
    /**
     * Taken down by one per bomb in onKeyPress, and drawn as a two-digit number in the HUD.
     */
    public static short bombCount;
    /**
     * Distance the intro has travelled; update() adds Backdrop.speedBonus + introSpeed each frame
     * and ends the intro once it passes 440.
     */
    private static short introY;
    /**
     * Speed of the intro fly-in. It ramps up to 7 while introY is between 80 and 270, then ramps
     * down to no less than 2 until introY reaches 440.
     */
    private static short introSpeed;
    /** 技能动画各阶段的帧计数。 */
    static short phaseTimer;
    /**
     * Each effect agent is moved to the ship's position every frame while it plays. effectA plays
     * for skill A, effectD for skill B and effectE for skill C. effectB plays under all three
     * during phase 2, and effectC marks the HUD portrait.
     */
    static Agent effectA;
    static Agent effectD;
    static Agent effectE;
    private static Agent effectB;
    /**
     * While false, the gift countdown, its icon and the gift hint banner are left out of the
     * combat HUD.
     */
    static boolean hudVisible = true;
    /**
     * Set when the gift countdown drops below zero. The gift key (49) works only while it is set,
     * and the gift icon blinks.
     */
    static boolean countdownFinished;
    /**
     * Hundredths part of the gift countdown. It is taken down by one on each tick that is a
     * multiple of 24 while subState is 0, and refilled to 60 each time countdownSeconds drops.
     */
    static short frameTick;
    /** 礼包领取进度，最大为 6。 */
    static short tutorialStep;
    /**
     * -1 shows the gift hint banner for 30 ticks, after which update() sets it back to 0 and moves
     * tutorialStep on.
     */
    private static short tutorialFlag;
    private static short tutorialTimer;
    /**
     * Whole-second part of the gift countdown. resetCountdown starts it at 2, so two full 60-count
     * rounds play before countdownFinished is set.
     */
    static short countdownSeconds;
    /**
     * Ten attachments that follow the ship each act(). Slots 0 and 1 show for kind -1 and slots 2,
     * 6, 7, 8 and 9 for kind -2. Slots 3, 4 and 5 are drawn only during phase 2 of skills A and C.
     */
    private Airplane[] enemies;
    /**
     * Wingman owned flag. While set, markShotsFired and the per-frame check in update() keep the
     * two weapon slots from weaponSlot upward active, and fireShots draws them.
     */
    public static boolean hasShield;
    /**
     * Must be set before the super-fire key (42) can start a skill; otherwise a dialog is shown
     * instead.
     */
    public static boolean hasSuperFire;
    /** 各机型技能阶段：0=未激活，1=启动动画，2=技能持续，3=收尾动画。 */
    static byte skillStateA;
    static byte skillStateB;
    static byte skillStateC;
    /**
     * Beam creature copied from machine entry 147. Skills B and C tick, fire and move it onto the
     * ship every frame of phase 2.
     */
    private static Creature laserBeam;
    private static Agent effectC;
    /**
     * Wingman summon animation. 1 pauses the game for 17 frames, then grants hasShield and goes
     * back to 0.
     */
    static byte laserState;
    /**
     * Frame counter for the summon animation. The side effects spawn only on frame 0, and the
     * animation ends at 17.
     */
    private short laserTimer;
    /**
     * Five recent ship positions used for the model 2 trail, newest at index 0.
     */
    private static short[][] trailPoints;
    private short spareCounter = 0;
    /**
     * maxCount and energyCount set the first settlement bar's target, energyCount * 100 / maxCount
     * percent; a maxCount of 0 forces that bar to 0.
     */
    public static short maxCount;
    public static short energyCount;
    /**
     * Added to the second settlement bar's target and taken off the rating in computePingTier at
     * 10 points a unit.
     */
    public static short damageBonus;
    /**
     * Target for the third settlement counter, gaugeC, which climbs by 2 per frame until it
     * reaches this value.
     */
    public static short killTarget;
    /**
     * Score shown in the HUD and counted up to on the settlement screen; reset() sets it back to
     * 0.
     */
    public static int targetScore;
    /**
     * Animated settlement counters. Each climbs by 2 per frame toward its target, and gaugeA also
     * feeds computePingTier.
     */
    public static short gaugeA;
    public static short gaugeB;
    public static short gaugeC;
    /**
     * Score figure shown on the settlement screen. It climbs by 1000 per frame and is then snapped
     * to targetScore.
     */
    public static int scoreDisplay;
    /** 结算画面阶段，非 0 时显示结算且不响应按键。 */
    public static byte boostPhase;
    /**
     * One-shot script run by fireOnDone when the settlement finishes; it is cleared after it runs.
     */
    private static ScriptRunner onDone;
    private static short onDoneArg;
    /**
     * Per-star animation counter on the settlement screen. A value of 3 or more selects the second
     * entry of pingFrames, the settled star.
     */
    private byte[] starProgress = {0, 0, 0, 0, 0};
    /**
     * Number of stars currently shown. It grows as each star finishes, never past the rating, and
     * is reset to 1 after the settlement.
     */
    private byte pingCount = 1;

    /** 火力槽能量，上限 15000。 */
    public static short energy;
    public static boolean isGameOver;
    public static byte lives;
    public static boolean limitedMode = true;
    /**
     * Offsets of the sliding stage title. reset() puts them at -200 and -153 so the title starts
     * off screen.
     */
    private static short titleX = -200;
    private static short titleY = -200;
    /**
     * Stage title state: 1 slides in, 2 holds, 3 slides out. At 0 or 4 and above, drawStageTitle
     * draws nothing.
     */
    private static short introPhase;
    /**
     * Hold counter for title phase 2; the title starts sliding out once it reaches 20.
     */
    private static short introWait;
    /**
     * Stage names indexed by gameRank, one character per entry, drawn as a vertical column by
     * drawStageTitle.
     */
    private static String[][] stageTitles = {
        {"\u6df7", "\u4e71", "\u7684", "\u7edf", "\u6cbb"}, // 混乱的统治
        {"\u5351", "\u52a3", "\u7684", "\u74e6", "\u89e3"}, // 卑劣的瓦解
        {"\u89e3", "\u653e"}, // 解放
        {"\u5e73", "\u53db", "\u4e4b", "\u706b"}, // 平叛之火
        {"\u7f16", "\u7ec7", "\u8272", "\u5f69"}, // 编织色彩
        {"\u91ce", "\u517d", "\u7684", "\u672b", "\u65e5"}, // 野兽的末日
        {"\u60e9", "\u7f5a"}, // 惩罚
        {"\u672a", "\u6765", "\u56de", "\u54cd"}, // 未来回响
        {"\u7a76", "\u6781", "\u9ed1", "\u6697"}, // 究极黑暗
        {"\u80cc", "\u6c34", "\u4e00", "\u6218"}, // 背水一战
    };
    /**
     * Red flash overlay. flashTimer counts up on even ticks, so the flash lasts 24 counts, about
     * 48 ticks, with the overlay drawn on three of every four ticks.
     */
    public static boolean flashActive;
    private static short flashTimer;
    /**
     * act() frames left before another bomb may be dropped; each bomb sets it to 45.
     */
    private static short bombCooldown;
    /** HUD 图块在图片中的区域：{x, y, w, h}。 */
    private int[][] hudRects;
    /** 火力槽上来回移动的高光位置与方向。 */
    private short gaugeX;
    /**
     * 0 moves the highlight right by 4 px per frame, 1 moves it left.
     */
    private short gaugeDir;
    /**
     * Number of life cells. The life cap is getMaxEnergy() / 15 * maxSlots, and the charge
     * counters and the second settlement bar are scaled by it.
     */
    public static byte maxSlots = 6;
    /**
     * Counts the frames the inherited flashing flag stays on in the combat HUD; the flag is
     * cleared after four frames.
     */
    private byte flashTicks;
    static byte resetMark;
    /**
     * Vertical offset of the bottom HUD bar, taken down by 3 each frame and held at 0.
     */
    private byte bottomBarOffset;

    /**
     * The hint banner reads entries 8 to 11 by the rule 8 + hintIds[tutorialStep] - 116. For
     * example, step 3 maps to 119 and so to entry 11.
     */
    static String[] giftTexts = {
        "\u795e\u79d8\u8d85\u7ea7\u6218\u673a \u5927\u793c\u5305\uff01",
        "\u50da\u673a \u5927\u793c\u5305\uff01",
        "\u7ec8\u6781\u9632\u5fa1 \u5927\u793c\u5305\uff01",
        "\u8d85\u7ea7\u8c6a\u534e\u5f39\u836f \u5927\u793c\u5305\uff01",
        "\u65e0\u5c3d\u80fd\u91cf \u5927\u793c\u5305\uff01",
        "\u7ec8\u6781\u6b66\u5668 \u5927\u793c\u5305\uff01",
        "\u7acb\u5373\u5f00\u542f",
        "\u7acb\u5373\u5f00\u542f",
        "\u83b7\u5f97 \u706b\u529b\u5168\u6ee1",
        "\u83b7\u5f97 \u4fdd\u9669 + 1",
        "\u50da\u673a\u4f53\u9a8c \u5927\u793c\u5305\uff01",
        "\u83b7\u5f97 \u80fd\u91cf\u84c4\u6ee1",
    };

    // ===================================================================
    // 构造 & 初始化
    // ===================================================================

    public GameStage(int index) {
        // The Sprite super constructor runs first, so getPosX() and getPosY() already hold a
        // position when the effects and trail are placed below.
        super(index);

        short[] thresholds = {30, 60, 100, 150, 200};

        // Row 1 is the charge bar region, whose 77 px width is scaled by energy. Row 3 is an empty
        // life cell, and rows 4 and 5 are the lower corner buttons.
        hudRects = new int[][]{
            {0, 0, 146, 29},
            {0, 30, 77, 7},
            {79, 29, 10, 8},
            {89, 29, 10, 8},
            {0, 38, 68, 23},
            {69, 38, 68, 23},
        };
        gaugeX = 0;
        gaugeDir = 0;

        int[] colors = {
            0xF60B16, 0xE20A14, 0xC90811,
            0xAC060E, 0x93050C,
        };
        flashTicks = 0;
        bottomBarOffset = 0;

        comboTracker = new ShortPair();

        // Level starts at 5 here; applyStats sets it back to 0 and reset() to 0 or 3.
        level = 5;
        hitPoints = 2;
        shieldPoints = 2;

        isLocked = false;
        // In combat state 7 the ship starts inactive so the intro fly-in runs before keys are
        // accepted.
        if (GameScreen.state == 7) {
            isActive = false;
        } else {
            isActive = true;
        }
        introY = 0;
        introSpeed = 0;
        isStartup = true;

        enemies = new Airplane[10];
        // Pairs 0/1, 4/5, 6/7 and 8/9 differ only in the sign of the second argument, so each pair
        // is a left/right mirror of the other.
        enemies[0] = new Airplane(28, -15, -10, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 37);
        enemies[1] = new Airplane(28, 15, -10, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 37);
        enemies[2] = new Airplane(72, 0, -15, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 49);
        enemies[3] = new Airplane(30, 5, 0, 86, 320, 39, 113, 1, 10, 10, 120, 10, 38, 39);
        enemies[4] = new Airplane(71, -30, 0, 5, 320, 15, 30, 2, 10, 10, 0, 10, -1, -1);
        enemies[5] = new Airplane(71, 30, 0, 5, 320, 15, 30, 2, 10, 10, 0, 10, -1, -1);
        enemies[6] = new Airplane(72, -20, -10, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 49);
        enemies[7] = new Airplane(72, 20, -10, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 49);
        enemies[8] = new Airplane(28, -10, 0, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 37);
        enemies[9] = new Airplane(28, 10, 0, 14, 320, 34, 99, 3, 10, 10, 20, 10, 36, 37);

        skillStateA = 0;
        skillStateB = 0;
        phaseTimer = 0;

        // 技能动画
        effectA = new Agent((short) 40);
        effectA.dx = getPosX();
        effectA.dy = getPosY();
        effectA.stateB = 0;
        effectA.stateA = 0;
        effectA.facing = 2;
        effectA.visible = true;
        effectB = new Agent((short) 41);
        effectB.dx = getPosX();
        effectB.dy = getPosY();
        effectB.stateB = 0;
        effectB.stateA = 0;
        effectB.facing = 2;
        effectB.visible = true;
        effectC = new Agent((short) 52);
        effectC.dx = getPosX();
        effectC.dy = getPosY();
        effectC.stateB = 0;
        effectC.stateA = 0;
        effectC.facing = 2;
        effectC.visible = true;
        effectD = new Agent((short) 59);
        effectD.dx = getPosX();
        effectD.dy = getPosY();
        effectD.stateB = 0;
        effectD.stateA = 0;
        effectD.facing = 2;
        effectD.visible = true;
        effectE = new Agent((short) 69);
        effectE.dx = getPosX();
        effectE.dy = getPosY();
        effectE.stateB = 0;
        effectE.stateA = 0;
        effectE.facing = 2;
        effectE.visible = true;

        // Copies every field of machine entry 147 into a fresh creature, so this ship owns its own
        // beam state.
        laserBeam = new Creature(
                GameDataLoader.machines[147].getOriginX(),
                GameDataLoader.machines[147].getOriginY(),
                GameDataLoader.machines[147].getHitWidthHalf(),
                GameDataLoader.machines[147].getHitHeightHalf(),
                GameDataLoader.machines[147].getHp(),
                GameDataLoader.machines[147].getKind(),
                GameDataLoader.machines[147].getFrameLimit(),
                GameDataLoader.machines[147].getMonsterId(),
                GameDataLoader.machines[147].getScript());

        // 拖尾位置全部从当前坐标开始
        trailPoints = new short[5][2];
        // Every trail point starts on the ship, so the first model 2 trail frames are drawn
        // stacked on it.
        for (int point = 0; point < trailPoints.length; point++) {
            trailPoints[point][0] = (short) getPosX();
            trailPoints[point][1] = (short) getPosY();
        }
    }

    /**
     * 载入数据：碰撞框、武器骨架，并重置状态。
     */
    public final void applyStats(Stats stats) {
        // The super call goes first; the four stats fields below are then read as collision box
        // margins, not as combat values.
        super.applyStats(stats);
        boxLeft = stats.getHp();
        boxTop = stats.getMaxHp();
        boxRight = stats.getAtk();
        boxBottom = stats.getDef();
        setSpriteData(stats.getTable3());

        // The array has one slot per box, and a null box stays null. Level indexes this array, so
        // fireShots checks for null while update() and enableEnemies read kind directly.
        skeletons = new Creature[stats.getBoxes().length];
        for (int index = 0; index < skeletons.length; index++) {
            if (stats.getBoxes()[index] == null) {
                skeletons[index] = null;
            } else {
                skeletons[index] = new Creature(
                        stats.getBoxes()[index].getOriginX(),
                        stats.getBoxes()[index].getOriginY(),
                        stats.getBoxes()[index].getHitWidthHalf(),
                        stats.getBoxes()[index].getHitHeightHalf(),
                        stats.getBoxes()[index].getHp(),
                        stats.getBoxes()[index].getKind(),
                        stats.getBoxes()[index].getFrameLimit(),
                        stats.getBoxes()[index].getMonsterId(),
                        stats.getBoxes()[index].getScript());
            }
        }

        // Weapon slot 4 means fireShots and markShotsFired use slots 4 and 5.
        level = 0;
        weaponSlot = 4;
        hitPoints = 2;
        shieldPoints = 2;
        isLocked = false;
        // Unlike the constructor, this checks state 2, not 7, so which state skips the intro
        // differs between the two entry points.
        if (GameScreen.state == 2) {
            isActive = false;
        } else {
            isActive = true;
        }
        introY = 0;
        introSpeed = 0;
        isStartup = true;
    }

    // ===================================================================
    // 存档 & 等级控制
    // ===================================================================

    /**
     * 进入关卡前重置：播放入场动画，恢复火力等级和能量。
     */
    public final void reset() {
        hitPoints = 2;
        shieldPoints = 2;
        isLocked = false;
        isActive = false;
        introY = 0;
        introSpeed = 0;
        isStartup = true;
        // titleY starts 53 px further in than titleX, so sliding in by 20 per frame both clamp on
        // frame 13. X goes -200 to 60, clamped to 56; Y goes -153 to 107, clamped to 103.
        setAction((byte) 0);
        titleX = -200;
        titleY = -153;
        introPhase = 1;
        introWait = 0;
        // Action 23 is the pre-launch pose. The intro in update() switches to state 22 once introY
        // reaches 130 while this action is still set.
        lastAction = 23;
        action = 23;
        // The level floor depends on purchase slot 5. While it still has messages to send the ship
        // restarts at level 0, otherwise at 3. retreatLevel and the top-level timeout in act() use
        // the same floor.
        if (SmsPurchase.messageCountToSend[5] != 0) {
            level = 0;
        } else {
            level = 3;
        }
        targetScore = 0;
        // refillEnergy fills the life cells, while the static energy is the separate super-fire
        // charge, which starts empty.
        refillEnergy();
        energy = 0;
    }

    /** @return 火力等级（从 1 开始） */
    public final int getLevel() {
        // Callers see levels from 1 while setLevel takes the raw index, which is why the ship
        // switch passes getLevel() - 1.
        return level + 1;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /** @return 武器槽位（从 1 开始） */
    public final int getSubLevel() {
        // Like getLevel, this is one-based while setSubLevel stores the raw slot index.
        return weaponSlot + 1;
    }

    public final void setSubLevel(int subLevel) {
        weaponSlot = subLevel;
    }

    /**
     * 火力等级 +1，达到最高级时停在最高级。
     */
    public final void advanceLevel() {
        level++;
        // The level is clamped to the last skeleton index. With 6 skeletons, going from level 4
        // gives 5, which is the cap, so effect 31 plays instead of effect 17. No effect is spawned
        // in state 20.
        if (level >= skeletons.length - 1) {
            level = skeletons.length - 1;
            if (GameScreen.state != 20) {
                EffectQueue.spawn(getPosX(), getPosY(), 31, 0, 45);
                return;
            }
        } else if (GameScreen.state != 20) {
            EffectQueue.spawn(getPosX(), getPosY(), 17, 0, 45);
            return;
        }
    }

    /**
     * 能量 +3，不超过上限。
     */
    public final void addEnergy(int amount) {
        // The lifetime grows by 3 per call and is capped at getMaxEnergy() / 15 * maxSlots. For
        // example, with a max of 150 and 6 slots the cap is 10 * 6 = 60.
        setLifeTime(getLifeTime() + 3);
        if (getLifeTime() >= getMaxEnergy() / 15 * maxSlots) {
            setLifeTime(getMaxEnergy() / 15 * maxSlots);
        }
    }

    /**
     * 火力等级 -1，下限取决于是否已购买对应道具。
     */
    public final void retreatLevel() {
        // Rank 0 never loses levels.
        if (SpriteGame.gameRank == 0) {
            return;
        }
        // Levels drop only while hitTimer is not running, so repeated hits inside that window cost
        // just one level.
        if (hitTimer <= 0) {
            if (level > 0) {
                EffectQueue.spawn(getPosX(), getPosY(), 25, 0, 45);
            }
            // The level may briefly go negative before the floor below lifts it back to 0 or 3.
            level--;
            if (SmsPurchase.messageCountToSend[5] != 0) {
                if (level <= 0) {
                    level = 0;
                }
            } else if (level <= 3) {
                level = 3;
            }
            // Re-enables the wingman weapon slots when a wingman is owned, then restarts the
            // top-level hold timer used in act().
            markShotsFired();
            Sprite.downgradeTimer = 0;
        }
    }

    /**
     * 注册结算结束时执行的脚本回调。
     *
     * @param handler 回调脚本
     * @param arg     回调参数
     */
    public static void setOnDone(ScriptRunner handler, short arg) {
        onDone = handler;
        onDoneArg = arg;
    }

    /** 执行并清除已注册的回调。 */
    private static void fireOnDone() {
        if (onDone != null) {
            // The handler runs before being cleared, so a handler that calls setOnDone again has
            // its new registration wiped.
            onDone.runNode((int) onDoneArg);
            onDone = null;
        }
    }

    // ===================================================================
    // 结算
    // ===================================================================

    /**
     * 结算评级（1~5）。
     */
    private static int computePingTier() {
        // Rank 0 always rates 5.
        if (SpriteGame.gameRank == 0) {
            return 5;
        }
        int hitScore = gaugeA;
        // Each damageBonus unit costs 10 of the 100 bonus points. For example, gaugeA 60 and
        // damageBonus 5 give (60 + 50) * 100 / 180 = 61, which is tier 3. gaugeA 100 and
        // damageBonus 0 give 111, clamped to tier 5.
        int bonusScore = 100 - damageBonus * 10;
        int scaled = (hitScore + bonusScore) * 100 / 180;
        int tier = scaled / 20;
        return Math.min(Math.max(1, tier), 5);
    }

    /**
     * 绘制数值并在其后绘制百分号图标。
     */
    private static void drawScoreBox(int value, int unusedA, int unusedB, int x, int y, int unusedC, int unusedD, int width, byte flag, int unusedE, int unusedF, int unusedG, int unusedH, int unusedI, int unusedJ) {
        // Queues the number first; the loop below then places the percent icon after its digits.
        GameGraphics.queueNumber(value, 4, 27, x, y, 10, width, (byte) 0, 100);

        // 按位数计算图标位置
        int digits = 1;
        int rest = value;
        // Counts decimal digits: 0 gives 1 and 100 gives 3. The icon then sits 9 px per digit plus
        // width plus 2 px to the right of x.
        while (rest / 10 != 0) {
            digits++;
            rest /= 10;
        }
        GameGraphics.queueImageRegion(4, 27, x + 9 * digits + width + 2, y, 90, 0, 9, 13, (byte) 0, (byte) 0, 100);
    }

    /**
     * 关卡标题动画：滑入、停留、滑出。
     */
    private static void drawStageTitle(int x, int y, int stage) {
        if (introPhase >= 4 || introPhase <= 0) {
            return;
        }

        // Phase 1 moves both offsets by 20 per frame and moves on only once both are clamped at 56
        // and 103.
        if (introPhase == 1) {
            titleX += 20;
            titleY += 20;
            if (titleX >= 56) titleX = 56;
            if (titleY >= 103) titleY = 103;
            if (titleX == 56 && titleY == 103) introPhase = 2;
        } else if (introPhase == 2) {
            // Phase 2 holds for 20 frames; because the next check is a separate if, the frame that
            // ends the hold already starts the slide out.
            if (++introWait >= 20) introPhase = 3;
        }

        if (introPhase == 3) {
            // Going from 56 and 103, X clamps at 250 after 10 frames and Y at 330 after 12. Phase
            // 4, which stops all drawing, is reached only when both are clamped.
            titleX += 20;
            titleY += 20;
            if (titleX >= 250) titleX = 250;
            if (titleY >= 330) titleY = 330;
            if (titleX == 250 && titleY == 330) introPhase = 4;
        }

        GameGraphics.queueText("S T A G E " + (stage + 1), x + titleX + 8, y + 225 + 9, (byte) 0, 0xC2DEEA, 100);
        GameGraphics.queueRect(x + titleX, y + 230 + 20, 256, 1, true, (byte) 0, 0xE9F4FF, 100);
        GameGraphics.queueText("第", x + 170 + 8, y + titleY + 8, (byte) 0, 0xC2DEEA, 100);
        // The number is moved right by 3 px only when it has a single digit, to centre it in the
        // column.
        GameGraphics.queueText("" + (stage + 1), x + 170 + 8 + (stage + 1 < 10 ? 3 : 0), y + titleY + 8 + 25, (byte) 0, 0xC2DEEA, 100);
        GameGraphics.queueText("章", x + 170 + 8, y + titleY + 8 + 50, (byte) 0, 0xC2DEEA, 100);
        GameGraphics.queueRect(x + 175 + 21, y + titleY, 1, 255, true, (byte) 0, 0xE9F4FF, 100);

        // 画关卡名称
        for (int charIndex = 0; charIndex < stageTitles[stage].length; charIndex++) {
            GameGraphics.queueText(stageTitles[stage][charIndex], x + 175 + 22 + 10, y + 26 + titleY + 7 + charIndex * 20, (byte) 0, 0xC2DEEA, 100);
        }
    }

    /** 能量补满。 */
    public final void refillEnergy() {
        // Fills every life cell: getMaxEnergy() / 15 per cell, times maxSlots cells.
        setLifeTime(getMaxEnergy() / 15 * maxSlots);
    }

    /** 重置礼包倒计时。 */
    public static void resetCountdown(int unusedA, int unusedB) {
        countdownFinished = false;
        // Starting at 2 seconds with frameTick 0 makes the first HUD frame refill frameTick to 60
        // and show 1 second, so the display reads 1:60 down to 0:00.
        countdownSeconds = 2;
        frameTick = 0;
    }

    /** 在能量格处播放提示特效。 */
    public final void drawTutorialHint(int unusedA) {
        // The first effect lands on the cell index given by the argument, using the same 7 px
        // spacing as the life cells drawn in update().
        EffectQueue.spawn(Backdrop.x + 33 + unusedA * 7, Backdrop.y + 23, 20, 0, 103);
        EffectQueue.spawn(Backdrop.x + 7, Backdrop.y + 27, 21, 0, 101);
    }

    // ===================================================================
    // 每帧绘制
    // ===================================================================

    public final void update() {
        // The base update runs first, then the skill, summon, HUD, intro and weapon drawing below,
        // in that fixed order each frame.
        super.update();

        // Re-enables the wingman slots every frame while no skill runs, so slots switched off
        // elsewhere come back as long as a wingman is owned.
        if (skillStateA == 0 && skillStateB == 0 && skillStateC == 0 && GameStage.hasShield) {
            markShotsFired();
        }

        // -------- 机型 A 技能 --------
        if (skillStateA != 0 && GameScreen.subState != 7) {
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x + 11, Backdrop.y + 37, 135, 145, 31);
                }
                if (skillStateA == 1) {
                    // Phase 1 pauses the game and dims the screen for 34 frames while the start
                    // animation plays.
                    SpriteGame.paused = true;
                    if (GameScreen.state != 2) {
                        GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0, 3);
                    }
                    GameStage self = this;
                    effectA.dx = self.getPosX();
                    effectA.dy = self.getPosY();
                    effectA.update();
                    Agent columnRef = effectA;
                    columnRef.render(31);
                    // phaseTimer is shared by all three skills; only one runs at a time, because
                    // the super-fire key starts just the skill matching the current model.
                    self.phaseTimer++;
                    if (self.phaseTimer >= 34) {
                        byte nextState = 1;
                        Agent columnRef2 = effectA;
                        columnRef2.stateB = nextState;
                        self.skillStateA = 2;
                        self.phaseTimer = 0;
                    }
                } else if (skillStateA == 2) {
                    // Phase 2 resumes the game and lays attachments 3, 4 and 5 onto the ship.
                    // Attachment 3 also fires.
                    SpriteGame.paused = false;
                    GameStage self = this;
                    effectA.dx = self.getPosX();
                    effectA.dy = self.getPosY();
                    effectA.update();
                    Agent columnRef = effectA;
                    columnRef.render(31);
                    effectB.dx = self.getPosX();
                    effectB.dy = self.getPosY();
                    effectB.update();
                    Agent columnRef3 = effectB;
                    columnRef3.render(25);
                    self.enemies[3].setPosX((short) self.getPosX());
                    self.enemies[3].setPosY((short) self.getPosY());
                    self.enemies[3].updateAttachments();
                    self.enemies[3].draw();
                    self.enemies[3].lockTarget(false);
                    self.enemies[3].collectBonuses();
                    self.enemies[4].setPosX((short) self.getPosX());
                    self.enemies[4].setPosY((short) self.getPosY());
                    self.enemies[4].updateAttachments();
                    self.enemies[4].draw();
                    self.enemies[5].setPosX((short) self.getPosX());
                    self.enemies[5].setPosY((short) self.getPosY());
                    self.enemies[5].updateAttachments();
                    self.enemies[5].draw();
                    // The drain is 150 per frame, so a full charge of 15000 lasts 100 frames
                    // before the end animation.
                    energy -= 150;
                    if (energy <= 0) {
                        energy = 0;
                        byte nextState = 2;
                        Agent columnRef4 = effectA;
                        columnRef4.stateB = nextState;
                        self.skillStateA = 3;
                    }
                } else if (skillStateA == 3) {
                    GameStage self = this;
                    effectA.dx = self.getPosX();
                    effectA.dy = self.getPosY();
                    effectA.update();
                    Agent columnRef = effectA;
                    columnRef.render(31);
                    self.phaseTimer++;
                    // Phase 3 lasts 9 frames; clearing hitTimer at the end leaves the ship open to
                    // hits again right away.
                    if (self.phaseTimer >= 9) {
                        byte nextState = 0;
                        Agent columnRef4 = effectA;
                        columnRef4.stateB = nextState;
                        self.skillStateA = 0;
                        self.phaseTimer = 0;
                        self.hitTimer = 0;
                    }
                }
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x, Backdrop.y, 240, 320, 31);
                }
            }

        // -------- 机型 B 技能 --------
        if (skillStateB != 0 && GameScreen.subState != 7) {
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x + 11, Backdrop.y + 37, 135, 145, 31);
                }
                if (skillStateB == 1) {
                    SpriteGame.paused = true;
                    if (GameScreen.state != 2) {
                        GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0, 3);
                    }
                    GameStage self = this;
                    effectD.dx = self.getPosX();
                    effectD.dy = self.getPosY();
                    effectD.update();
                    Agent columnRef5 = effectD;
                    columnRef5.render(31);
                    self.phaseTimer++;
                    if (self.phaseTimer >= 21) {
                        byte nextState = 1;
                        Agent columnRef2 = effectD;
                        columnRef2.stateB = nextState;
                        self.skillStateB = 2;
                        self.phaseTimer = 0;
                    }
                } else if (skillStateB == 2) {
                    SpriteGame.paused = false;
                    GameStage self = this;
                    effectD.dx = self.getPosX();
                    effectD.dy = self.getPosY();
                    effectD.update();
                    Agent columnRef5 = effectD;
                    columnRef5.render(31);
                    effectB.dx = self.getPosX();
                    effectB.dy = self.getPosY();
                    effectB.update();
                    Agent columnRef3 = effectB;
                    columnRef3.render(25);
                    // The beam is ticked, fired with the ship's kind and then moved onto the ship,
                    // so its position is updated after it draws.
                    laserBeam.tick();
                    laserBeam.countdown();
                    laserBeam.render(self.getKind());
                    laserBeam.moveTo((byte) 0, self.getPosX(), self.getPosY());
                    energy -= 150;
                    if (energy <= 0) {
                        energy = 0;
                        byte nextState = 2;
                        Agent columnRef5_2 = effectD;
                        columnRef5_2.stateB = nextState;
                        self.skillStateB = 3;
                    }
                } else if (skillStateB == 3) {
                    GameStage self = this;
                    effectD.dx = self.getPosX();
                    effectD.dy = self.getPosY();
                    effectD.update();
                    Agent columnRef7 = effectD;
                    columnRef7.render(31);
                    self.phaseTimer++;
                    if (self.phaseTimer >= 9) {
                        byte nextState = 0;
                        Agent columnRef5_2 = effectD;
                        columnRef5_2.stateB = nextState;
                        self.skillStateB = 0;
                        self.phaseTimer = 0;
                        self.hitTimer = 0;
                    }
                }
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x, Backdrop.y, 240, 320, 31);
                }
            }

        // -------- 机型 C 技能 --------
        if (skillStateC != 0 && GameScreen.subState != 7) {
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x + 11, Backdrop.y + 37, 135, 145, 31);
                }
                if (skillStateC == 1) {
                    SpriteGame.paused = true;
                    if (GameScreen.state != 2) {
                        GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0, 3);
                    }
                    GameStage self = this;
                    effectE.dx = self.getPosX();
                    effectE.dy = self.getPosY();
                    effectE.update();
                    Agent columnRef7 = effectE;
                    columnRef7.render(31);
                    self.phaseTimer++;
                    if (self.phaseTimer >= 33) {
                        byte nextState = 1;
                        Agent columnRef3 = effectE;
                        columnRef3.stateB = nextState;
                        self.skillStateC = 2;
                        self.phaseTimer = 0;
                    }
                } else if (skillStateC == 2) {
                    SpriteGame.paused = false;
                    GameStage self = this;
                    effectE.dx = self.getPosX();
                    effectE.dy = self.getPosY();
                    effectE.update();
                    Agent columnRef5 = effectE;
                    columnRef5.render(31);
                    effectB.dx = self.getPosX();
                    effectB.dy = self.getPosY();
                    effectB.update();
                    Agent columnRef3 = effectB;
                    columnRef3.render(25);
                    self.enemies[3].setPosX((short) self.getPosX());
                    self.enemies[3].setPosY((short) self.getPosY());
                    self.enemies[3].updateAttachments();
                    self.enemies[3].draw();
                    self.enemies[3].lockTarget(false);
                    self.enemies[3].collectBonuses();
                    self.enemies[4].setPosX((short) self.getPosX());
                    self.enemies[4].setPosY((short) self.getPosY());
                    self.enemies[4].updateAttachments();
                    self.enemies[4].draw();
                    self.enemies[5].setPosX((short) self.getPosX());
                    self.enemies[5].setPosY((short) self.getPosY());
                    self.enemies[5].updateAttachments();
                    self.enemies[5].draw();
                    laserBeam.tick();
                    laserBeam.countdown();
                    laserBeam.render(self.getKind());
                    laserBeam.moveTo((byte) 0, self.getPosX(), self.getPosY());
                    energy -= 150;
                    if (energy <= 0) {
                        energy = 0;
                        byte nextState = 2;
                        Agent columnRef3_2 = effectE;
                        columnRef3_2.stateB = nextState;
                        self.skillStateC = 3;
                    }
                } else if (skillStateC == 3) {
                    GameStage self = this;
                    effectE.dx = self.getPosX();
                    effectE.dy = self.getPosY();
                    effectE.update();
                    Agent columnRef8 = effectE;
                    columnRef8.render(31);
                    self.phaseTimer++;
                    if (self.phaseTimer >= 13) {
                        byte nextState = 0;
                        Agent columnRef3_2 = effectE;
                        columnRef3_2.stateB = nextState;
                        self.skillStateC = 0;
                        self.phaseTimer = 0;
                        self.hitTimer = 0;
                    }
                }
                if (GameScreen.state == 2) {
                    GameGraphics.queueClip(Backdrop.x, Backdrop.y, 240, 320, 31);
                }
            }

        // -------- 僚机召唤特效 --------
        if (laserState != 0 && GameScreen.subState != 7) {
            // The summon pauses the game for 17 frames. Its side effects use the active actor's
            // position, not this instance's.
            if (laserState == 1) {
                SpriteGame.paused = true;
                if (GameScreen.state != 2) {
                    GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0, 24);
                }
                if (laserTimer == 0) {
                    GameStage player = (GameStage) SpriteGame.actors[SpriteGame.activeIndex];
                    int playerX = player.getPosX();
                    int playerY = player.getPosY();
                    // The effect variant is chosen by screen third. For example, at x = 100 the
                    // left effect uses variant 1 and the right one variant 0; below 80 both use 0,
                    // and from 160 both use 1.
                    if (playerX < 80) {
                        EffectQueue.spawn(playerX - 25, playerY, 32, 0, 100);
                        EffectQueue.spawn(playerX + 25, playerY, 32, 0, 100);
                    } else if (playerX >= 80 && playerX < 160) {
                        EffectQueue.spawn(playerX - 25, playerY, 32, 1, 100);
                        EffectQueue.spawn(playerX + 25, playerY, 32, 0, 100);
                    } else if (playerX >= 160) {
                        EffectQueue.spawn(playerX - 25, playerY, 32, 1, 100);
                        EffectQueue.spawn(playerX + 25, playerY, 32, 1, 100);
                    }
                }
                laserTimer++;
                if (laserTimer >= 17) {
                    // On the last frame a white flash is drawn, play resumes, and the wingman is
                    // granted with its two weapon slots switched on.
                    GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0xFFFFFF, 120);
                    SpriteGame.paused = false;
                    laserState = 0;
                    laserTimer = 0;
                    GameStage.hasShield = true;
                    for (int slot = weaponSlot; slot < weaponSlot + 2; slot++) {
                        if (weapons[slot] != null) {
                            weapons[slot].setActive(true);
                        }
                    }
                }
            }
        }

        // Draws the current level's weapon creature on the ship each frame, before the HUD.
        if (skeletons[level] != null) {
            skeletons[level].moveTo((byte) 0, getPosX(), getPosY());
            skeletons[level].drawEffect(getKind(), getPosX(), getPosY());
        }

        // -------- 战斗 HUD (state==7) --------
        if (GameScreen.state == 7) {
                if (flashing) {
                    flashTicks++;
                    if (flashTicks > 3) {
                        flashTicks = 0;
                        flashing = false;
                    }
                }
                GameGraphics.queueImage(4, 96, Backdrop.x, Backdrop.y, (byte) 0, (byte) 0, 100);
                // Each model has its own 17 px row in image 97, chosen by SpriteGame.level.
                GameGraphics.queueImageRegion(4, 97, Backdrop.x, Backdrop.y + 12, 0, SpriteGame.level * 17, 152, 17, (byte) 0, (byte) 0, 100);

                GameGraphics.queueImage(4, 7, Backdrop.x + 148, Backdrop.y, (byte) 0, (byte) 0, 100);
                GameGraphics.queueImageRegion(4, 2, Backdrop.x + 164, Backdrop.y + 27, 80, 0, 8, 7, (byte) 0, (byte) 0, 100);

                // 炸弹数
                GameGraphics.queueNumber(bombCount, 4, 2, Backdrop.x + 172, Backdrop.y + 27, 12, 2, (byte) 0, 100);
                // A charge above 15000 is clamped here, and the full-charge glow cycles through 8
                // frames, changing every 2 ticks.
                if (energy >= 15000) {
                    energy = 15000;
                    GameGraphics.queueImageRegion(4, 34, Backdrop.x + 37, Backdrop.y, 0, GameScreen.tick / 2 % 8 * 12, 103, 12, (byte) 0, (byte) 0, 102);
                }
                // 火力槽
                GameGraphics.queueImageRegion(4, 3, Backdrop.x + 60, Backdrop.y + 3, hudRects[1][0], hudRects[1][1], hudRects[1][2] * energy / 15000, hudRects[1][3], (byte) 0, (byte) 0, 100);

                // 火力槽高光来回移动
                if (gaugeDir == 0) {
                    gaugeX += 4;
                } else {
                    gaugeX -= 4;
                }
                // The highlight bounces between 0 and 12 px short of the filled width, moving 4 px
                // per frame.
                int gaugeWidth = hudRects[1][2] * energy / 15000;
                if (gaugeX >= gaugeWidth - 12) {
                    gaugeDir = 1;
                }
                if (gaugeX <= 0) {
                    gaugeDir = 0;
                }
                // The highlight is hidden below 4000 charge and while any skill phase timer is
                // running.
                if (energy >= 4000 && phaseTimer == 0) {
                    GameGraphics.queueImage(4, 9, Backdrop.x + 60 + gaugeX - 6, Backdrop.y + 2, (byte) 0, (byte) 0, 100);
                }

                // 分数
                GameGraphics.queueImage(4, 10, Backdrop.x + 190, Backdrop.y + 2 - 4, (byte) 0, (byte) 0, 100);
                GameGraphics.queueNumber(targetScore, 4, 31, Backdrop.x + 212, Backdrop.y + 18 - 4, 10, -2, (byte) 3, 100);

                // 底栏滑入
                bottomBarOffset -= 3;
                if (bottomBarOffset <= 0) {
                    bottomBarOffset = 0;
                }

                GameGraphics.queueImage(4, 19, Backdrop.x + 63, Backdrop.y + 320 - 27 + bottomBarOffset, (byte) 0, (byte) 0, 100);
                // The super-fire button animates, switching between two frames every 6 ticks, only
                // when the charge is full and super fire is enabled.
                if (energy >= 15000 && hasSuperFire) {
                    GameGraphics.queueImageRegion(4, 20, Backdrop.x + 63 + 41 - 32 + 6, Backdrop.y + 287 + bottomBarOffset + 5, GameScreen.tick / 6 % 2 * 27, 0, 27, 26, (byte) 0, (byte) 0, 100);
                }
                // The active ship's portrait is picked by activeIndex, 17 px per ship.
                GameGraphics.queueImageRegion(4, 33, Backdrop.x + 63 + 87, Backdrop.y + 308 + bottomBarOffset, SpriteGame.activeIndex * 17, 0, 17, 20, (byte) 4, (byte) 0, 100);

                // The marker over the portrait plays only while no wingman is owned and outside
                // rank 0.
                if (!hasShield && SpriteGame.gameRank != 0) {
                    effectC.dx = Backdrop.x + 63 + 87;
                    effectC.dy = Backdrop.y + 308 + bottomBarOffset;
                    effectC.update();
                    effectC.render(100);
                }

                // 左右下角按钮
                GameGraphics.queueImageInts(4, 3, Backdrop.x, Backdrop.y + 320 + bottomBarOffset, hudRects[4], (byte) 2, (byte) 0, 100);
                // The right-hand corner button is hidden in rank 0.
                if (SpriteGame.gameRank != 0) {
                    GameGraphics.queueImageInts(4, 3, Backdrop.x + 240, Backdrop.y + 320 + bottomBarOffset, hudRects[5], (byte) 8, (byte) 0, 100);
                }

                // 能量格
                int gaugeMax = getMaxEnergy() / 15;
                int fillCount = getLifeTime() / gaugeMax;
                for (int cell = 0; cell < fillCount; cell++) {
                    int imageId;
                    if (SpriteGame.level == 0) {
                        imageId = 98;
                    } else if (SpriteGame.level == 1) {
                        imageId = 99;
                    } else {
                        imageId = 121;
                    }
                    int slotIdx = cell;
                    int boundary;
                    if (SpriteGame.level == 0) {
                        boundary = 6;
                    } else if (SpriteGame.level == 1) {
                        boundary = 8;
                    } else {
                        boundary = 10;
                    }
                    if (slotIdx >= boundary) {
                        slotIdx++;
                    }
                    GameGraphics.queueImage(4, imageId, Backdrop.x + 33 + slotIdx * 7, Backdrop.y + 23, (byte) 2, (byte) 0, 102);
                }
                // 空能量格
                int loBound;
                if (SpriteGame.level == 0) {
                    loBound = 6;
                } else if (SpriteGame.level == 1) {
                    loBound = 8;
                } else {
                    loBound = 10;
                }
                int hiBound = 15;
                // Empty cell outlines fill every slot from the base count up to cell 14, using the
                // same shifted positions.
                for (int cell = loBound; cell < hiBound; cell++) {
                    GameGraphics.queueImageInts(4, 3, Backdrop.x + 33 + (cell + 1) * 7, Backdrop.y + 23, hudRects[3], (byte) 2, (byte) 0, 102);
                }
                // 超出机型基础格数的能量格
                int dimLo;
                if (SpriteGame.level == 0) {
                    dimLo = 6;
                } else if (SpriteGame.level == 1) {
                    dimLo = 8;
                } else {
                    dimLo = 10;
                }
                // These overlays start at the base count, so they appear only once maxSlots is
                // raised above that count.
                if (dimLo < maxSlots) {
                    for (int cell = dimLo; cell < fillCount; cell++) {
                        GameGraphics.queueImage(4, 93, Backdrop.x + 33 + (cell + 1) * 7, Backdrop.y + 23, (byte) 2, (byte) 0, 102);
                    }
                }

                // 能量过低时屏幕边框闪烁
                if (getLifeTime() <= 2) {
                    int[] colors = {0xF60B16, 0xE20A14, 0xC90811, 0xAC060E, 0x93050C};
                    int colorIdx = GameScreen.tick / 2 % 5;
                    GameGraphics.queueRect(Backdrop.x, Backdrop.y, Backdrop.width - 1, Backdrop.height - 1, false, (byte) 0, colors[colorIdx], 105);
                    GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 1, Backdrop.width - 2, Backdrop.height - 2, false, (byte) 0, colors[colorIdx], 105);
                    GameGraphics.queueRect(Backdrop.x + 2, Backdrop.y + 2, Backdrop.width - 4, Backdrop.height - 4, false, (byte) 0, colors[colorIdx], 105);
                    GameGraphics.queueRect(Backdrop.x + 3, Backdrop.y + 3, Backdrop.width - 6, Backdrop.height - 6, false, (byte) 0, colors[colorIdx], 105);
                    GameGraphics.queueRect(Backdrop.x + 4, Backdrop.y + 4, Backdrop.width - 8, Backdrop.height - 8, false, (byte) 0, colors[colorIdx], 105);
                }

                // 礼包倒计时
                if (hudVisible) {
                    // Once the countdown is finished, this block no longer counts or draws digits.
                    if (countdownSeconds >= 0 && !countdownFinished) {
                        if (GameScreen.tick % 24 == 0 && GameScreen.subState == 0) {
                            frameTick--;
                        }
                        if (frameTick <= 0) {
                            frameTick = 60;
                            countdownSeconds--;
                            // Going below zero ends the countdown at 0:00 and arms the gift key.
                            if (countdownSeconds < 0) {
                                countdownSeconds = 0;
                                frameTick = 0;
                                countdownFinished = true;
                            }
                        }
                        if (countdownSeconds >= 0) {
                            GameGraphics.queueNumber(countdownSeconds, 4, 2, Backdrop.x + 225 - 15 - 5, Backdrop.y + 235 + 17, 12, 0, (byte) 0, 100);
                            GameGraphics.queueImageRegion(4, 2, Backdrop.x + 225 - 6 - 5, Backdrop.y + 235 + 17, 91, 0, 3, 7, (byte) 0, (byte) 0, 100);
                            // A leading 0 is drawn for single-digit hundredths. For example, 7 is
                            // drawn as 0 at x + 218 and 7 at x + 226, while 45 is drawn whole at x
                            // + 218.
                            if (frameTick < 10) {
                                GameGraphics.queueNumber(0, 4, 2, Backdrop.x + 225 - 2 - 5, Backdrop.y + 235 + 17, 12, 0, (byte) 0, 100);
                            }
                            GameGraphics.queueNumber(frameTick, 4, 2, Backdrop.x + 225 + (frameTick < 10 ? 6 : -2) - 5, Backdrop.y + 235 + 17, 12, 0, (byte) 0, 100);
                        }
                    }
                    // 倒计时结束后图标闪烁
                    if (countdownFinished) {
                        GameGraphics.queueImageRegion(4, 32, Backdrop.x + 226, Backdrop.y + 252 + 22, GameScreen.tick / 2 % 2 * 25, 0, 25, 26, (byte) 4, (byte) 0, 100);
                    } else {
                        GameGraphics.queueImageRegion(4, 32, Backdrop.x + 226, Backdrop.y + 252 + 22, 0, 0, 25, 26, (byte) 4, (byte) 0, 100);
                    }

                    // 礼包领取提示
                    if (tutorialFlag == -1) {
                        // The banner is set by the gift key for steps 0 to 4 only, matching the
                        // five entries of hintIds.
                        tutorialTimer++;
                        if (tutorialTimer < 30) {
                            int[] hintIds = {116, 117, 118, 119, 117};
                            GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 160 - 30, 238, 77, true, (byte) 0, 0x81E3FF, 43);
                            GameGraphics.queueRect(Backdrop.x + 2, Backdrop.y + 160 - 30 + 1, 236, 74, true, (byte) 0, 0x0E3C, 43);
                            GameGraphics.queueText(giftTexts[8 + hintIds[tutorialStep] - 116], Backdrop.x + 120, Backdrop.y + 160, (byte) 3, 0xFFFFFF, 100);
                        } else {
                            tutorialFlag = 0;
                            tutorialTimer = 0;
                            // After 30 ticks the banner closes and the step moves on, capped at 6,
                            // where every later gift press falls through to the random offer.
                            tutorialStep++;
                            if (tutorialStep >= 6) {
                                tutorialStep = 6;
                            }
                        }
                    }
                }

                // 结算画面
                if (boostPhase > 0) {
                    GameStage self = this;
                    GameGraphics.queueImage(4, 17, Backdrop.x + 34, Backdrop.y + 63, (byte) 0, (byte) 0, 100);
                    GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, Backdrop.width, Backdrop.height, 0x77000000, 100);

                    // Bars are 51 px at 100 percent, so a count of 50 draws 25 px.
                    GameGraphics.queueImageRegion(4, 18, Backdrop.x + 108, Backdrop.y + 92 + 2, 0, 0, gaugeA * 51 / 100, 9, (byte) 0, (byte) 0, 100);

                    GameGraphics.queueImageRegion(4, 18, Backdrop.x + 108, Backdrop.y + 115 + 2, 0, 0, gaugeB * 51 / 100, 9, (byte) 0, (byte) 0, 100);

                    // gaugeA climbs by 2 toward energyCount * 100 / maxCount. For example, 30 of
                    // 40 gives a target of 75, and counting from an even start it stops at 76.
                    if (maxCount == 0) {
                        gaugeA = 0;
                    } else if (gaugeA < energyCount * 100 / maxCount) {
                        gaugeA += 2;
                    }
                    drawScoreBox(gaugeA, 4, 27, Backdrop.x + 157 + 3, Backdrop.y + 90 + 3, 9, 10, 1, (byte) 0, 100, 27, 90, 0, 9, 13);

                    // The target is 100 minus the share of life left, plus damageBonus, capped at
                    // 100. For example, 3 of 6 slots with damageBonus 4 gives 50 + 4 = 54.
                    if (gaugeB < 100 - self.getLifeTime() * 100 / maxSlots + damageBonus) {
                        gaugeB += 2;
                        if (gaugeB >= 100) {
                            gaugeB = 100;
                        }
                    }
                    drawScoreBox(gaugeB, 4, 27, Backdrop.x + 157 + 3, Backdrop.y + 113 + 3, 9, 10, 0, (byte) 0, 100, 27, 90, 0, 9, 13);

                    if (gaugeC < killTarget) {
                        gaugeC += 2;
                    }
                    GameGraphics.queueNumber(gaugeC, 4, 27, Backdrop.x + 157 + 3, Backdrop.y + 135 + 3, 10, 0, (byte) 3, 100);

                    // The score climbs by 1000 per frame and then snaps to targetScore, so
                    // overshooting never shows on the final frame.
                    if (scoreDisplay < targetScore) {
                        scoreDisplay += 1000;
                    } else {
                        scoreDisplay = targetScore;
                    }
                    GameGraphics.queueNumber(scoreDisplay, 4, 27, Backdrop.x + 157 + 3, Backdrop.y + 159 + 3, 10, 0, (byte) 3, 100);

                    // 所有数值滚动到位后进入评级阶段
                    boolean allFull = boostPhase == 1
                            && (maxCount == 0 || gaugeA >= energyCount * 100 / maxCount)
                            && gaugeB >= (100 - self.getLifeTime() * 100 / maxSlots + damageBonus >= 100 ? 100 : 100 - self.getLifeTime() * 100 / maxSlots + damageBonus)
                            && gaugeC >= killTarget
                            && scoreDisplay >= targetScore;
                    if (allFull) {
                        boostPhase = 2;
                    }

                    // 评级星星
                    if (boostPhase >= 2) {
                        GameGraphics.queueImage(4, 16, Backdrop.x + 82 + 12, Backdrop.y + 172 + 13, (byte) 0, (byte) 0, 100);
                        // Only pingCount stars are drawn. Each one's counter climbs by one per
                        // frame; on reaching the rating it is set to 3, the screen shakes and one
                        // more star appears, up to the rating.
                        for (int star = 0; star < self.pingCount; star++) {
                            if (star < 5) {
                                int[][] pingFrames = {
                                    {2, 2, 40, 39},
                                    {55, 12, 22, 22},
                                };
                                GameGraphics.queueImageInts(4, 14, Backdrop.x + 60 + star * 30, Backdrop.y + 232, pingFrames[self.starProgress[star] / 3], (byte) 4, (byte) 0, 100);
                                System.out.println("getPing()==" + computePingTier() + "  ==" + self.starProgress[star]);
                                if (self.starProgress[star] < computePingTier()) {
                                    self.starProgress[star]++;
                                    if (self.starProgress[star] >= computePingTier()) {
                                        self.starProgress[star] = 3;
                                        SpriteGame.quakeTicks = 2;
                                        self.pingCount++;
                                        if (self.pingCount > computePingTier()) {
                                            self.pingCount = (byte) computePingTier();
                                        }
                                    }
                                }
                            }
                        }

                        // From phase 2 boostPhase counts frames, and the result is applied once it
                        // passes 70.
                        boostPhase++;
                        if (boostPhase > 70) {
                            fireOnDone();

                            for (int star = 0; star < self.starProgress.length; star++) {
                                self.starProgress[star] = 0;
                            }
                            // In rank 0 a wingman granted for that stage does not carry over.
                            if (SpriteGame.gameRank == 0) {
                                hasShield = false;
                            }
                            for (int star = 0; star < self.starProgress.length; star++) {
                                self.starProgress[star] = 0;
                            }
                            self.pingCount = 1;

                            // Rank 9 and ratings of 3 or below send the ship to state 20 and close
                            // the screen. Otherwise slots are set up for rank 0 or ratings 4 and
                            // 5; those branches leave boostPhase as it is.
                            if (SpriteGame.gameRank != 9) {
                                if (SpriteGame.gameRank == 0) {
                                    GameScreen.setupSlots(3);
                                } else if (computePingTier() == 4) {
                                    GameScreen.setupSlots(2);
                                } else if (computePingTier() == 5) {
                                    GameScreen.setupSlots(3);
                                } else {
                                    self.setState(20);
                                    boostPhase = 0;
                                }
                            } else {
                                self.setState(20);
                                boostPhase = 0;
                            }
                        } else {
                            // While the star frames are still counting, the ship is held in state
                            // 0.
                            self.setState(0);
                        }
                    }

                    // Firing and wingman drawing stop here until reset() sets this back.
                    if (isStartup) {
                        isStartup = false;
                    }
                }
            }

        // -------- 闪屏 --------
        if (flashActive) {
                // flashTimer moves on even ticks only, so the flash ends after about 48 ticks.
                if (GameScreen.tick % 2 == 0) {
                    flashTimer++;
                }
                if (GameScreen.tick % 4 != 0) {
                    GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, 240, 320, 0x77FF0000, 3);
                }
                if (flashTimer >= 24) {
                    flashActive = false;
                    flashTimer = 0;
                }
            }

        // -------- 入场动画 --------
        if (!isActive && GameScreen.state != 2) {
            // The intro runs outside state 2 until introY passes 440, drawing the stage title with
            // the current rank as its index.
            drawStageTitle(Backdrop.x, Backdrop.y, SpriteGame.gameRank);

            // Between 80 and 270 the ship speeds up, by 1 every other tick to a maximum of 7, and
            // climbs.
            if (introY > 80 && introY < 270) {
                if (GameScreen.tick % 2 == 0) {
                    introSpeed++;
                }
                if (introSpeed > 7) {
                    introSpeed = 7;
                }
                setPosY(getPosY() - introSpeed);
            }
            // The state switch fires once introY reaches 130, but only while the pre-launch action
            // 23 set by reset() is still current.
            if (introY >= 130 && action == 23) {
                setState(22);
            }
            // Between 270 and 440 the ship slows to no less than 2 and moves back down, settling
            // into play.
            if (introY > 270 && introY < 440) {
                if (GameScreen.tick % 2 == 0) {
                    introSpeed--;
                }
                if (introSpeed < 2) {
                    introSpeed = 2;
                }
                setPosY(getPosY() + introSpeed);
            }
            introY += Backdrop.speedBonus + introSpeed;

            GameGraphics.queueImage(6, 26, Backdrop.x + 120 - 105 + 6, introY + 80 + 145, (byte) 0, (byte) 0, 4);
            GameGraphics.queueImage(6, 27, Backdrop.x + 120 - 105 + 36, introY + 80, (byte) 0, (byte) 0, 4);

            // The second pair uses the same two images flipped, giving a mirrored image on the
            // right.
            GameGraphics.queueImage(6, 26, Backdrop.x + 120 + 6 - 6 + 36 - 10 + 36, introY + 80 + 145, (byte) 0, (byte) 1, 4);
            GameGraphics.queueImage(6, 27, Backdrop.x + 120 + 6 - 36 - 6 + 36, introY + 80, (byte) 0, (byte) 1, 4);

            if (introY > 440) {
                isActive = true;
            }
        }

        // -------- 副武器 --------
        if (skeletons[level].kind == -1 || (SpriteGame.level == 2 && level > 3)) {
            if (skillStateA == 0 && skillStateB == 0 && skillStateC == 0) {
                if (isStartup && isActive) {
                    enemies[0].draw();
                    enemies[1].draw();
                }
            }
        }
        // The five-attachment set draws for kind -2 skeletons, or on model 2 above level 4, under
        // the same conditions as the pair above.
        if (skeletons[level].kind == -2 || (SpriteGame.level == 2 && level > 4)) {
            if (skillStateA == 0 && skillStateB == 0 && skillStateC == 0) {
                if (isStartup && isActive) {
                    enemies[8].draw();
                    enemies[9].draw();
                    enemies[2].draw();
                    enemies[6].draw();
                    enemies[7].draw();
                }
            }
        }

        // Shots and the trail are drawn last, after the HUD has been queued.
        fireShots();

        drawTrail();
    }

    // ===================================================================
    // 每帧逻辑
    // ===================================================================

    public final void act() {
        super.act();
        // Movement keys set actions 4, 5 or 21 together with a direction; each act() frame moves
        // the ship 8 px that way.
        switch (action) {
            case 4: // 横向移动
            case 5: // 纵向移动
            case 21: // 横向移动（技能中）
                switch (direction) {
                    case 0:  setPosY(getPosY() - 8); break;          // 向上
                    case 1:  setPosX(getPosX() + 8); break;          // 向右
                    case 2:  setPosY(getPosY() + 8); break;          // 向下
                    case 3:  setPosX(getPosX() - 8); break;          // 向左
                }
                // Both counters grow only while a key is held, capped at maxSlots; for example,
                // with 6 slots they go 2, 4, 6 and stay at 6.
                if (isLocked) {
                    hitPoints += 2;
                    if (hitPoints >= maxSlots) {
                        hitPoints = maxSlots;
                    }
                    shieldPoints += 2;
                    if (shieldPoints >= maxSlots) {
                        shieldPoints = maxSlots;
                    }
                }
                break;
        }

        // 限制在屏幕内
        if (GameScreen.state == 7 && (action != 6 && action != 20)) {
            resetMark = 0;
            if (getPosX() - boxLeft <= Backdrop.x) {
                setPosX(Backdrop.x + boxLeft);
            }
            if (getPosX() + boxRight - boxLeft >= Backdrop.x + 240) {
                setPosX(Backdrop.x + 240 - boxRight + boxLeft);
            }
            if (getPosY() - boxTop <= Backdrop.y) {
                setPosY(Backdrop.y + boxTop);
            }
            // The lowest 30 px are kept clear for the bottom HUD bar.
            if (getPosY() + boxBottom - boxTop >= Backdrop.y + 320 - 30) {
                setPosY(Backdrop.y + 320 - 30 - boxBottom + boxTop);
            }
        }

        // 副武器跟随战机
        enemies[0].setPosX((short) getPosX()); enemies[0].setPosY((short) getPosY());
        enemies[1].setPosX((short) getPosX()); enemies[1].setPosY((short) getPosY());
        enemies[0].updateAttachments(); enemies[1].updateAttachments();

        enemies[2].setPosX((short) getPosX()); enemies[2].setPosY((short) getPosY());
        enemies[2].updateAttachments();
        enemies[6].setPosX((short) getPosX()); enemies[6].setPosY((short) getPosY());
        enemies[6].updateAttachments();
        enemies[7].setPosX((short) getPosX()); enemies[7].setPosY((short) getPosY());
        enemies[7].updateAttachments();

        enemies[8].setPosX((short) getPosX()); enemies[8].setPosY((short) getPosY());
        enemies[8].updateAttachments();
        enemies[9].setPosX((short) getPosX()); enemies[9].setPosY((short) getPosY());
        enemies[9].updateAttachments();

        // Every weapon slot is ticked, not just the two in use, so the timers of inactive slots
        // keep running.
        for (int slot = 0; slot < weapons.length; slot++) {
            if (weapons[slot] != null) {
                weapons[slot].tick();
            }
        }

        if (skeletons[level] != null) {
            skeletons[level].tick();
        }

        // 炸弹：按配置逐帧生成
        ShortPair combo = comboTracker;
        // Only box entries with mode 3 script the bomb. While one runs, the screen shakes and
        // combo.first counts frames.
        int boxMode = 3;
        if (combo.first >= 1) {
            SpriteGame.shakeRange = 6;
            SpriteGame.quakeTicks = 4;
            combo.first++;
            for (int boxIndex = 0; boxIndex < GameDataLoader.boxes.length; boxIndex++) {
                if (boxMode == GameDataLoader.boxes[boxIndex].mode) {
                    // The bomb ends once the spawn count reaches the script's frames length minus
                    // one; both counters go back to 0, which allows the next bomb.
                    if (combo.second >= GameDataLoader.boxes[boxIndex].frames.length - 1) {
                        combo.first = 0;
                        combo.second = 0;
                        break;
                    }
                    for (int k = 0; k < GameDataLoader.boxes[boxIndex].frameSetC.length; k++) {
                        // A spawn fires when the frame counter equals an entry in frameSetC. Every
                        // bullet definition whose amount matches the scripted id adds one Enemy at
                        // that entry's frameSetA and frameSetB point.
                        if (combo.first == GameDataLoader.boxes[boxIndex].frameSetC[k]) {
                            short enemyId = GameDataLoader.boxes[boxIndex].frames[k];
                            short spawnX = GameDataLoader.boxes[boxIndex].frameSetA[k];
                            short spawnY = GameDataLoader.boxes[boxIndex].frameSetB[k];
                            short posX = spawnX;
                            short id = enemyId;
                            for (int bulletIndex = 0; bulletIndex < GameDataLoader.bullets.length; bulletIndex++) {
                                if (GameDataLoader.bullets[bulletIndex].getAmount() == id) {
                                    Enemy enemy = new Enemy(
                                            5, posX, spawnY,
                                            GameDataLoader.bullets[bulletIndex].getWidth(), GameDataLoader.bullets[bulletIndex].getHeight(),
                                            GameDataLoader.bullets[bulletIndex].getX(), GameDataLoader.bullets[bulletIndex].getY(),
                                            10, 10, 50, 10,
                                            GameDataLoader.bullets[bulletIndex].getStacks(), GameDataLoader.bullets[bulletIndex].getPriorityLevel(),
                                            GameDataLoader.bullets[bulletIndex].getAmount(),
                                            1, 0, 0, 0, GameDataLoader.bullets[bulletIndex].getKind());
                                    Enemy.actors.addElement(enemy);
                                }
                            }
                            combo.second++;
                        }
                    }
                }
            }
        }

        if (bombCooldown > 0) {
            bombCooldown--;
        }

        // 最高火力等级只维持 180 帧
        if (level == skeletons.length - 1 && GameScreen.state != 2) {
            Sprite.downgradeTimer++;
            if (Sprite.downgradeTimer >= 180) {
                if (hitTimer <= 0) {
                    if (level > 0) {
                        EffectQueue.spawn(getPosX(), getPosY(), 25, 0, 45);
                    }
                    level--;
                    if (SmsPurchase.messageCountToSend[5] != 0) {
                        if (level <= 0) {
                            level = 0;
                        }
                    } else if (level <= 3) {
                        level = 3;
                    }
                }
                Sprite.downgradeTimer = 0;
            }
        }

        // Collisions are checked after every move and spawn this frame, and the hitbox is
        // refreshed last.
        checkCollisions();
        updateHitbox();
    }

    /**
     * 拖尾位置全部重置为当前坐标。
     */
    public final void resetTrail() {
        trailPoints = new short[5][2];
        for (int index = 0; index < trailPoints.length; index++) {
            trailPoints[index][0] = (short) getPosX();
            trailPoints[index][1] = (short) getPosY();
        }
    }

    /**
     * 机型 2 绘制拖尾残影，其他机型走默认绘制。
     */
    private void drawTrail() {
        // The trail is skipped in state 2. Other models keep it collapsed on the ship, so
        // switching to model 2 does not draw old positions.
        if (GameScreen.state == 2) {
            return;
        }
        if (SpriteGame.level != 2) {
            resetTrail();
            return;
        }
        // Shifts positions from the oldest end first, so each point takes its neighbour's old
        // value before it is overwritten.
        trailPoints[4][0] = trailPoints[3][0];
        trailPoints[4][1] = trailPoints[3][1];
        trailPoints[3][0] = trailPoints[2][0];
        trailPoints[3][1] = trailPoints[2][1];
        trailPoints[2][0] = trailPoints[1][0];
        trailPoints[2][1] = trailPoints[1][1];
        trailPoints[1][0] = trailPoints[0][0];
        trailPoints[1][1] = trailPoints[0][1];
        trailPoints[0][0] = (short) getPosX();
        trailPoints[0][1] = (short) getPosY();
        // The newest point uses frame 0, the next frame 1 and the rest frame 2. Drawing from the
        // oldest puts the newest on top.
        byte[] offsets = {0, 1, 2, 2, 2};
        for (int idx = trailPoints.length - 1; idx >= 0; idx--) {
            GameGraphics.queueImageRegion(4, 122, trailPoints[idx][0], trailPoints[idx][1], 37 * offsets[idx], 0, 37, 34, (byte) 4, (byte) 0, 13);
        }
    }

    // ===================================================================
    // 武器系统
    // ===================================================================

    /**
     * 按当前火力等级开启副武器射击。
     */
    public final void enableEnemies() {
        // Arms the attachments under the same conditions update() uses to draw them, so only
        // visible attachments lock on and fire.
        if ((skeletons[level].kind == -1 || (SpriteGame.level == 2 && level > 3))
                && skillStateA == 0 && skillStateB == 0 && skillStateC == 0
                && isStartup && isActive) {
            enemies[0].lockTarget(true); enemies[1].lockTarget(true);
            enemies[0].collectBonusesOfType(); enemies[1].collectBonusesOfType();
        }
        if ((skeletons[level].kind == -2 || (SpriteGame.level == 2 && level > 4))
                && skillStateA == 0 && skillStateB == 0 && skillStateC == 0
                && isStartup && isActive) {
            enemies[2].lockTarget(true); enemies[2].collectBonusesOfType();
            enemies[6].lockTarget(true); enemies[6].collectBonusesOfType();
            enemies[7].lockTarget(true); enemies[7].collectBonusesOfType();
            enemies[8].lockTarget(true); enemies[8].collectBonusesOfType();
            enemies[9].lockTarget(true); enemies[9].collectBonusesOfType();
        }
    }

    /**
     * 发射主武器和僚机武器。
     */
    public final void fireShots() {
        // Nothing fires in subStates 1, 2 or 7, or outside states 7 and 2.
        if (GameScreen.subState == 2
                || GameScreen.subState == 7
                || GameScreen.subState == 1) {
            return;
        }
        if (GameScreen.state != 7 && GameScreen.state != 2) {
            return;
        }

        // Firing also waits for the intro to end, for a reset after the settlement, for weapons to
        // exist and for no skill to be running.
        if (!isStartup) return;
        if (!isActive) return;
        if (weapons == null) return;
        if (skillStateA != 0) return;
        if (skillStateB != 0) return;
        if (skillStateC != 0) return;

        for (int slot = weaponSlot; slot < weaponSlot + 2; slot++) {
            // A kind 0 ship runs its wingman slot timers even when a slot is inactive; the slots
            // are drawn only while a wingman is owned.
            if (weapons[slot] != null && (getKind() == 0 || weapons[slot].isActive())) {
                weapons[slot].countdown();
            }
        }
        for (int slot = weaponSlot; slot < weaponSlot + 2; slot++) {
            if (weapons[slot] != null && hasShield) {
                weapons[slot].render(getKind());
            }
        }

        if (skeletons == null) return;
        if (level == -1) return;
        if (skeletons[level] == null) return;
        // For any kind other than 0, an inactive main weapon does not fire.
        if (getKind() != 0 && !skeletons[level].isActive()) return;

        skeletons[level].countdown();
        skeletons[level].render(getKind());

        // 枪口火光
        if (skeletons[level].kind != -1 && skeletons[level].kind != -2 && GameScreen.tick % 5 == 0) {
            if (GameScreen.state == 7) {
                EffectQueue.spawnDelayed(getPosX(), getPosY() - 10, 5, 0, 25, 1);
            } else {
                EffectQueue.spawn(getPosX(), getPosY(), 5, 0, 25);
            }
        }
    }

    private void setShotMode(int mode) {
        // Applies the mode to every weapon slot, including ones not in use, so a later slot change
        // keeps the current mode.
        if (weapons == null) return;
        for (int slot = 0; slot < weapons.length; slot++) {
            if (weapons[slot] != null) {
                weapons[slot].setSpriteMode(mode);
            }
        }
    }

    private void setShotFlag(int flag) {
        // Like setShotMode, this reaches every slot. Key presses set -2 and releases set -1.
        if (weapons == null) return;
        for (int slot = 0; slot < weapons.length; slot++) {
            if (weapons[slot] != null) {
                weapons[slot].setSpriteDir((byte) flag);
            }
        }
    }

    // ===================================================================
    // 按键交互
    // ===================================================================

    public final void onKeyPress(int key) {
        // 动作 22/24 期间只响应炸弹键
        if ((action == 22 || action == 24) && key != 48) {
            return;
        }

        // Keys are ignored during the intro, the settlement, non-combat states, actions 6 and 20,
        // and while the game is paused.
        if (!isActive) return;
        if (boostPhase != 0) return;
        if (GameScreen.state != 7) return;

        if (action == 6 || action == 20) {
            return;
        }

        if (SpriteGame.paused) return;

        switch (key) {
            // Key -22 queues pending screen 23, but not in rank 0; key -21 queues pending screen
            // 3.
            case -22:
                if (SpriteGame.gameRank == 0) {
                    return;
                } else {
                    GameScreen.instance.hintShown = 0;
                    SpriteGame.setPending((byte) 14, (byte) 23);
                }
                break;
            case -21:
                SpriteGame.setPending((byte) 14, (byte) 3);
                break;
            case 54: // 向右
            case -4:
                if (skillStateA != 0 && skillStateB != 0 && skillStateC != 0) {
                    setAction((byte) 21);
                } else {
                    setAction((byte) 4);
                }
                // The shot mode matches the direction code (0 up, 1 right, 2 down, 3 left), so
                // weapons steer along with the ship.
                setDirection(1);
                setShotFlag(-2);
                setShotMode(1);
                break;
            case 52: // 向左
            case -3:
                if (skillStateA != 0 && skillStateB != 0 && skillStateC != 0) {
                    setAction((byte) 21);
                } else {
                    setAction((byte) 4);
                }
                setDirection(3);
                setShotFlag(-2);
                setShotMode(3);
                break;
            case 56: // 向下
            case -2:
                setAction((byte) 5);
                setDirection(2);
                setShotFlag(-2);
                setShotMode(2);
                break;
            case 50: // 向上
            case -1:
                setAction((byte) 5);
                setDirection(0);
                setShotFlag(-2);
                setShotMode(0);
                break;
            case 42: // 超级火力
                // Super fire needs the feature enabled and the current model's skill to be idle,
                // and starts only at a full 15000 charge.
                if (!hasSuperFire) {
                    GameScreen.showDialog(new String[]{"\u8d85\u7ea7\u706b\u529b\u529f\u80fd\u672a\u5f00\u542f"});
                    return;
                }
                if (SpriteGame.level == 0) {
                    if (skillStateA != 0) return;
                } else if (SpriteGame.level == 1) {
                    if (skillStateB != 0) return;
                } else if (SpriteGame.level == 2) {
                    if (skillStateC != 0) return;
                }
                if (energy >= 15000) {
                    if (SpriteGame.level == 0) {
                        if (skillStateA == 0) skillStateA = 1;
                    } else if (SpriteGame.level == 1) {
                        if (skillStateB == 0) skillStateB = 1;
                    } else if (SpriteGame.level == 2) {
                        if (skillStateC == 0) skillStateC = 1;
                    }
                } else if (SpriteGame.gameRank == 0) {
                    GameScreen.setTip(1);
                } else if (SmsPurchase.messageCountToSend[4] != 0) {
                    GameScreen.instance.hintShown = 1;
                    SmsPurchase.selectItem(4);
                }
                break;
            case 48: // 炸弹
                if (bombCount > 0) {
                        // The cooldown spaces bombs 45 act() frames apart. The bomb script starts
                        // only if none is running, so a new bomb never restarts one in progress.
                        if (bombCooldown == 0) {
                            bombCount--;
                            setAction((byte) 2);
                            setDirection(4);
                            if (comboTracker.first == 0) {
                                comboTracker.first = 1;
                            }
                            setShotMode(4);
                            bombCooldown = 45;
                        }
                    } else {
                        // With no bombs left, rank 0 shows tip 0 and other ranks offer item 3.
                        if (SpriteGame.gameRank == 0) {
                            GameScreen.setTip(0);
                        } else {
                            GameScreen.instance.hintShown = 1;
                            SmsPurchase.selectItem(3);
                        }
                    }
                break;
            case 49: // 领取礼包
                if (hudVisible && countdownFinished) {
                    short[] stringIds = {108, 109, 110, 111, 112, 113};
                    short[] stringFlags = {-1, -1, -1, -1, -1, -1};
                    int choice = SpriteGame.randomBelow(6);
                    // Step 2 grants the wingman, so it is skipped to step 3 when one is already
                    // owned.
                    if (tutorialStep == 2) {
                        if (GameStage.hasShield == true) {
                            tutorialStep = 3;
                        }
                    }
                    switch (tutorialStep) {
                        case 0:
                            // Step 0 sets the active ship to raw level 5.
                            SpriteGame.actors[SpriteGame.activeIndex].setLevel(5);
                            tutorialFlag = -1;
                            tutorialTimer = 0;
                            GameScreen.scrolled = true;
                            break;
                        case 1:
                            SmsPurchase.addInsured(1);
                            // At 99 or more bombs the step moves on at once with no banner;
                            // otherwise the banner shows and update() moves it on.
                            if (bombCount >= 99) {
                                tutorialFlag = 0;
                                tutorialTimer = 0;
                                tutorialStep++;
                                if (tutorialStep >= 6) {
                                    tutorialStep = 6;
                                }
                            } else {
                                tutorialFlag = -1;
                                tutorialTimer = 0;
                            }
                            break;
                        case 2:
                            GameStage.hasShield = true;
                            tutorialFlag = -1;
                            tutorialTimer = 0;
                            break;
                        case 3:
                            energy = 15000;
                            tutorialFlag = -1;
                            tutorialTimer = 0;
                            break;
                        case 4:
                            SmsPurchase.addInsured(1);
                            tutorialFlag = -1;
                            tutorialTimer = 0;
                            break;
                        default: // 随机推荐一个未购买的礼包
                            // Later steps redraw until the item chosen still has messages to send,
                            // then show the matching gift.
                            while (SmsPurchase.messageCountToSend[choice] == 0) {
                                choice = SpriteGame.randomBelow(6);
                            }
                            GameScreen.showGift(stringIds[choice], 10);
                            break;
                    }
                    // Every gift press restarts the two-second countdown and hides the banner.
                    resetCountdown(2, 0);
                    countdownFinished = false;
                    SpriteGame.bannerShowing = false;
                    SpriteGame.bannerTicks = 0;
                }
                break;
            case 35: // 切换僚机
                // Outside rank 0, while item 1 still has messages to send, the purchase is offered
                // and the switch does not happen.
                if (SmsPurchase.messageCountToSend[1] != 0 && SpriteGame.gameRank != 0) {
                    GameScreen.instance.hintShown = 1;
                    SmsPurchase.selectItem(1);
                    return;
                }

                // Once item 1 has no messages left to send, the wingman is granted here, so
                // switching then always goes ahead.
                if (SmsPurchase.messageCountToSend[1] == 0) {
                    GameStage.hasShield = true;
                }
                if (GameStage.hasShield == false) {
                    GameScreen.showDialog(new String[]{"\u50da\u673a\u529f\u80fd\u5c1a\u672a\u5f00\u542f"});
                    return;
                }

                // The current ship is put into state 0 and its index kept in SpriteGame.stage.
                // activeIndex then cycles 0, 1, 2, 0.
                SpriteGame.actors[SpriteGame.activeIndex].setState(0);
                SpriteGame.stage = SpriteGame.activeIndex;
                SpriteGame.activeIndex++;
                if (SpriteGame.activeIndex > 2) {
                    SpriteGame.activeIndex = 0;
                }
                GameStage previous = (GameStage) SpriteGame.actors[SpriteGame.stage];
                GameStage next = (GameStage) SpriteGame.actors[SpriteGame.activeIndex];
                // getLevel and getSubLevel are one-based, so subtracting 1 copies the raw level
                // and slot to the next ship, along with position, life and state.
                next.setLevel(previous.getLevel() - 1);
                next.setSubLevel(previous.getSubLevel() - 1);
                next.setPosX(previous.getPosX());
                next.setPosY(previous.getPosY());
                next.setLifeTime(previous.getLifeTime());
                next.setState(previous.getState());
                next.markShotsFired();
                for (int slot = weaponSlot; slot < weaponSlot + 2; slot++) {
                    if (weapons[slot] != null && GameStage.hasShield) {
                        weapons[slot].setActive(true);
                    }
                }
                break;
            default:
                break;
        }

        // Any key that gets this far, including ones with no case, marks the ship as held.
        isLocked = true;
    }

    public final void markShotsFired() {
        // Switches on only the two slots in use, and only while a wingman is owned; nothing is
        // switched off.
        for (int slot = weaponSlot; slot < weaponSlot + 2; slot++) {
            if (weapons[slot] != null && GameStage.hasShield) {
                weapons[slot].setActive(true);
            }
        }
    }

    public final void onKeyRelease(int key) {
        // 动作 22/24 期间只响应炸弹键
        if ((action == 22 || action == 24) && key != 48) {
            return;
        }

        if (!isActive) return;
        if (boostPhase != 0) return;
        if (GameScreen.state != 7) return;

        if (action == 6 || action == 20) {
            return;
        }

        if (SpriteGame.paused) return;

        // 回到待机
        setAction((byte) 0);
        setDirection(4);
        setShotFlag(-1);
        setShotMode(4);

        hitPoints = 2;
        shieldPoints = 2;

        isLocked = false;
    }
}
