/*
 * Loads pay point definitions from a text resource when constructed, then drives an SMS purchase
 * screen as a small state machine whose data lives in static fields. selectItem stores the chosen
 * pay point in PPIndex and switches the game to the purchase screen. render draws the prompt,
 * sending, success or failure text for the current state, and onKey moves between these states,
 * scheduling a SendTask on the timer when sending starts. messageCountToSend holds how many
 * messages remain for each pay point, and the reward dialog appears only once it reaches zero.
 * indexChoiced applies rewards, addInsured caps the bomb count at 99, and handleChoice returns to
 * a game screen after a cancel or failure.
 */
import java.util.Timer;
import java.util.Vector;

import sms.pay.core.SmsAgent;

public final class SmsPurchase {
    /**
     * Runs each SendTask on the timer's own background thread, so onKey returns at once and render
     * can show the sending state meanwhile.
     */
    private Timer timer;
    /**
     * Supplies orders for operator type 1 through getOrder; for other operator types only its
     * static helpers are used.
     */
    SmsAgent engine;
    /**
     * Set to the first element of getServiceInfo(2) for operator type 0; it starts each message
     * body that loadPayPoints builds.
     */
    private static String operatorPrefix;
    private static String appId;
    private static String channelId;
    private static String serviceId;
    private static String provinceCode;
    private static String operatorCode;
    private static String deviceId;
    private static String simNumber;
    private static String appVersion;
    /**
     * Set from each pay point's reward kind for operator type 0; a kind outside 0 to 8 leaves the
     * value from the previous line in place.
     */
    private static String messageContent;
    /**
     * Set to the pay point's index as at least two digits, for example index 3 gives "03" and
     * index 12 gives "12".
     */
    private static String enhancedServiceId;
    private static String phoneNumber;
    /**
     * Read once in the constructor; loadPayPoints builds messages differently for 0 and 1, and any
     * other value keeps the number and text read from the file.
     */
    private int operatorId;
    /**
     * Holds the reward kind of each pay point; render, onKey, indexChoiced and handleChoice all
     * branch on it.
     */
    static byte[] needSMSCount;
    /**
     * Remaining messages per pay point, first set to needPayPT divided by payAmountPerSMS; zero
     * means the purchase is complete, and canSend then refuses it.
     */
    static byte[] messageCountToSend;
    private static String[] orderContent;
    private static String[] orderDescription;
    /**
     * Total price per pay point, which also becomes the points added by indexChoiced.
     */
    private static byte[] needPayPT;
    private static byte[] payAmountPerSMS;
    /**
     * Message body to send for each pay point; it becomes empty when getOrder returns null.
     */
    static String[] ppContext;
    /**
     * Destination number for each pay point, taken from the file unless the operator type replaces
     * it.
     */
    static String[] PPNumber;
    /**
     * A nonzero entry lets refreshCount restore the full message count, so that pay point can be
     * bought again.
     */
    private static byte[] isChoiced;
    /**
     * Index of the pay point on screen; every per-point array is read at this index while the
     * purchase screen is shown.
     */
    public static int PPIndex;
    static int extraPoints;
    /**
     * 0 is the prompt, 1 is sending, 2 is success and 3 is failure, going by the text render draws
     * for each.
     */
    static int state;
    /**
     * Bomb count just before indexChoiced applies reward kind 7, so onKey can later say how many
     * bombs the purchase really added.
     */
    private static int bombCountBefore;

    public SmsPurchase() {
        this.timer = new Timer();
        // The static block has already run by now, so appId is set before loadPayPoints parses it
        // for operator type 1.
        this.engine = new SmsAgent(GMIDlet.instance);
        this.operatorId = SmsAgent.getOperatorType();
        // Needs operatorId to be set first, because each pay point's message is built per operator
        // type.
        this.loadPayPoints();
    }

    private void loadPayPoints() {
        // Lines after the two-line header describe one pay point each, fields separated by '#'.
        final String[] split = ScriptEvaluator.splitTokens(SceneLoader.readText("/payPoint.txt"), "\n");
        // Each line needs at least eight '#' fields and byte-sized numbers; fewer fields throw an
        // ArrayIndexOutOfBoundsException and out-of-range numbers throw a NumberFormatException.
        SmsPurchase.messageCountToSend = new byte[split.length - 2];
        SmsPurchase.payAmountPerSMS = new byte[split.length - 2];
        SmsPurchase.ppContext = new String[split.length - 2];
        SmsPurchase.PPNumber = new String[split.length - 2];
        SmsPurchase.needSMSCount = new byte[split.length - 2];
        SmsPurchase.needPayPT = new byte[split.length - 2];
        SmsPurchase.isChoiced = new byte[split.length - 2];
        SmsPurchase.orderContent = new String[split.length - 2];
        SmsPurchase.orderDescription = new String[split.length - 2];
        for (int i = 0; i < split.length - 2; ++i) {
            final String[] parts;
            payAmountPerSMS[i] = Byte.parseByte((parts = ScriptEvaluator.splitTokens(split[i + 2], "#"))[0]);
            ppContext[i] = parts[1];
            PPNumber[i] = parts[2];
            needSMSCount[i] = Byte.parseByte(parts[3]);
            needPayPT[i] = Byte.parseByte(parts[4]);
            isChoiced[i] = Byte.parseByte(parts[5]);
            orderContent[i] = parts[6];
            final byte[] messageCountToSend = SmsPurchase.messageCountToSend;
            final int n = i;
            // A zero amount per message throws ArithmeticException here; for example a price of 4
            // at 2 per message gives 2 messages to send.
            final byte b2 = (byte)(SmsPurchase.needPayPT[i] / SmsPurchase.payAmountPerSMS[i]);
            messageCountToSend[n] = b2;
            switch (this.operatorId) {
                case 0: {
                    switch (needSMSCount[i]) {
                        case 0:
                        case 8: {
                            SmsPurchase.messageContent = "08";
                            break;
                        }
                        case 1: {
                            SmsPurchase.messageContent = "04";
                            break;
                        }
                        case 2: {
                            SmsPurchase.messageContent = "07";
                            break;
                        }
                        case 3: {
                            SmsPurchase.messageContent = "03";
                            break;
                        }
                        case 4: {
                            SmsPurchase.messageContent = "17";
                            break;
                        }
                        case 5: {
                            SmsPurchase.messageContent = "12";
                            break;
                        }
                        case 6: {
                            SmsPurchase.messageContent = "01";
                            break;
                        }
                        case 7: {
                            SmsPurchase.messageContent = "02";
                            break;
                        }
                    }
                    final String[] serviceInfo;
                    // Index 0 of the service info is the message prefix and index 1 is the
                    // destination number, which replaces the number read from the file.
                    operatorPrefix = (serviceInfo = SmsAgent.getServiceInfo(2))[0];
                    SmsPurchase.phoneNumber = serviceInfo[1];
                    SmsPurchase.provinceCode = SmsAgent.getProvinceCode();
                    SmsPurchase.operatorCode = SmsAgent.getOperatorCode();
                    SmsPurchase.deviceId = SmsAgent.getDeviceId();
                    SmsPurchase.simNumber = SmsAgent.getSimNumber();
                    SmsPurchase.appVersion = SmsAgent.getAppVersion();
                    if (i < 10) {
                        SmsPurchase.enhancedServiceId = "0".concat(Integer.toString(i));
                    }
                    else {
                        SmsPurchase.enhancedServiceId = Integer.toString(i);
                    }
                    SmsPurchase.PPNumber[i] = SmsPurchase.phoneNumber;
                    System.out.println(new StringBuffer().append("PPNumber[index]===").append(SmsPurchase.PPNumber[i]).toString());
                    // The message body joins twelve space-separated fields, ending with the
                    // two-digit index and the service id again.
                    SmsPurchase.ppContext[i] = new StringBuffer().append(operatorPrefix).append(" ").append(SmsPurchase.appId).append(" ").append(SmsPurchase.channelId).append(" ").append(SmsPurchase.serviceId).append(" ").append(SmsPurchase.provinceCode).append(" ").append(SmsPurchase.operatorCode).append(" ").append(SmsPurchase.deviceId).append(" ").append(SmsPurchase.simNumber).append(" ").append(SmsPurchase.appVersion).append(" ").append(SmsPurchase.messageContent).append(" ").append(SmsPurchase.enhancedServiceId).append(" ").append(SmsPurchase.serviceId).toString();
                    break;
                }
                case 1: {
                    // For this operator type one message carries the whole price, so a price of 4
                    // becomes 4 per message and 1 message.
                    SmsPurchase.payAmountPerSMS[i] = SmsPurchase.needPayPT[i];
                    SmsPurchase.messageCountToSend[i] = 1;
                    // Reward kinds 0 to 4 and 8 map to fee type 2, kind 6 maps to 1, and any other
                    // kind maps to 3.
                    int feeType;
                    switch (needSMSCount[i]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 8: {
                            feeType = 2;
                            break;
                        }
                        case 6: {
                            feeType = 1;
                            break;
                        }
                        default: {
                            feeType = 3;
                            break;
                        }
                    }
                    final String[] order;
                    if ((order = this.engine.getOrder(feeType, Integer.parseInt(SmsPurchase.appId))) == null) {
                        // With no order the pay point keeps empty body and number strings rather
                        // than null, so later string handling does not fail.
                        SmsPurchase.ppContext[i] = "";
                        SmsPurchase.PPNumber[i] = "";
                        System.out.println(new StringBuffer().append("gangangangnagnangan index===").append(i).toString());
                    }
                    else {
                        SmsPurchase.ppContext[i] = order[0];
                        SmsPurchase.PPNumber[i] = order[1];
                    }
                    System.out.println(new StringBuffer().append("DODOODDOPPContext[index====").append(i).append("]=============").append(SmsPurchase.ppContext[i]).toString());
                    break;
                }
            }
            // Built after the operator switch so it shows the final price, count and amount per
            // message; the eighth field of the line is put in front.
            final String string = new StringBuffer().append("需支付信息费").append(SmsPurchase.needPayPT[i]).append("元，需发送").append(SmsPurchase.messageCountToSend[i]).append("条短信，").append(SmsPurchase.payAmountPerSMS[i]).append("元/条（不含通信费），是否发送？").toString();
            SmsPurchase.orderDescription[i] = new StringBuffer().append(parts[7]).append(string).toString();
        }
    }

    /**
     * A negative index changes nothing and returns false; otherwise music stops, the game moves to
     * screen state 99 and PPIndex records the choice.
     */
    public static boolean selectItem(final int n) {
        if (n < 0) {
            return false;
        }
        MusicPlayer.stop();
        GameScreen.musicChanged = true;
        GameScreen.changeState((byte)99, 1);
        SmsPurchase.PPIndex = n;
        return true;
    }

    public final void render(final int n, final int n2, final int n3) {
        // Queues a filled 240 by 320 rectangle at the given origin as the purchase screen's
        // background, before the state's text is drawn.
        GameGraphics.queueRect(n, n2, 240, 320, true, (byte)0, 0, 7000);
        switch (SmsPurchase.state) {
            case 0: {
                // Nothing beyond the background is drawn while subState is 1.
                if (GameScreen.subState == 1) {
                    return;
                }
                String s = orderDescription[PPIndex];
                // A remaining count below the full count means part of the purchase has already
                // been sent, so a progress prompt replaces the description; for example with 2
                // total and 1 left it reports 1 sent and asks about message 2.
                if (SmsPurchase.messageCountToSend[SmsPurchase.PPIndex] != SmsPurchase.needPayPT[SmsPurchase.PPIndex] / SmsPurchase.payAmountPerSMS[SmsPurchase.PPIndex]) {
                    final int n4 = SmsPurchase.needPayPT[SmsPurchase.PPIndex] / SmsPurchase.payAmountPerSMS[SmsPurchase.PPIndex];
                    s = new StringBuffer().append("您选择了[").append(SmsPurchase.orderContent[SmsPurchase.PPIndex]).append("]功能，需要花费").append(SmsPurchase.needPayPT[SmsPurchase.PPIndex]).append("元，发送").append(n4).append("条短信, ").append(SmsPurchase.payAmountPerSMS[SmsPurchase.PPIndex]).append("元/条（不含通信费）。您已经发送了").append(n4 - SmsPurchase.messageCountToSend[PPIndex]).append("条短信，是否继续发送第").append(n4 - SmsPurchase.messageCountToSend[PPIndex] + 1).append("条？").toString();
                }
                HelpMenu.drawWrappedText(s, n + 120, n2 + 20, 25, 16777215, 7000, 10, (byte)3);
                GameScreen.drawSoftKeys("确定", "返回", 7000);
                return;
            }
            case 1: {
                HelpMenu.drawWrappedText("正在发送", n + 120 - 30, n2 + 160, 25, 16777215, 7000, 10, (byte)1);
                return;
            }
            case 2: {
                HelpMenu.drawWrappedText("发送成功！", n + 120, n2 + 160, 25, 16777215, 7000, 10, (byte)4);
                GameScreen.drawSoftKeys("确定", "", 7000);
                return;
            }
            case 3: {
                HelpMenu.drawWrappedText("发送失败", n + 120, n2 + 160, 25, 16777215, 7000, 10, (byte)4);
                GameScreen.drawSoftKeys("确定", "", 7000);
                break;
            }
        }
    }

    /**
     * n is a key code: -21 starts sending from the prompt and -22 abandons it; on the success and
     * failure screens any key moves on.
     */
    public final void onKey(final int n) {
        switch (SmsPurchase.state) {
            case 0: {
                if (n == -22) {
                    // Abandoning hands control to handleChoice for this reward kind, then resets
                    // to the prompt state for the next visit.
                    handleChoice(SmsPurchase.needSMSCount[SmsPurchase.PPIndex]);
                    SmsPurchase.state = 0;
                    return;
                }
                if (n == -21) {
                    // This check uses the pay point index, not the reward kind, so it applies only
                    // to pay point 3.
                    if (3 == SmsPurchase.PPIndex && GameStage.bombCount >= 99) {
                        GameScreen.showDialog(new String[] { "您的保险已达到购买上限99个" });
                        return;
                    }
                    // The state changes before scheduling, so render already shows the sending
                    // text if the task runs late.
                    SmsPurchase.state = 1;
                    this.timer.schedule(new SendTask(this), 0L);
                    return;
                }
                return;
            }
            case 2: {
                // A nonzero remaining count skips the reward and goes back to the prompt, which
                // then shows the progress text so the next message can be sent.
                if (SmsPurchase.messageCountToSend[SmsPurchase.PPIndex] == 0) {
                    switch (SmsPurchase.needSMSCount[SmsPurchase.PPIndex]) {
                        case 0: {
                            // This branch returns early after refreshing the count, restarting
                            // music, resetting the state and saving, so the shared steps below are
                            // not repeated.
                            if (GameScreen.instance.hintShown == 2) {
                                GameScreen.changeState((byte)2, 0);
                                SmsPurchase.extraPoints = 10;
                                GameScreen.showDialog(new String[] { "“超级战机”开启成功", "可在战机选择界面驾驭" });
                                refreshCount();
                                MusicPlayer.play(MusicPlayer.track, MusicPlayer.loops);
                                SmsPurchase.state = 0;
                                SaveStore.saveSettings();
                                return;
                            }
                            GameGraphics.loadGroup(11);
                            GameScreen.changeState((byte)21, 0);
                            GameScreen.showDialog(new String[] { "“超级战机”开启成功", "可在战机选择界面驾驭" });
                            break;
                        }
                        case 1: {
                            GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                            GameScreen.showDialog(new String[] { "“僚机”开启成功！" });
                            break;
                        }
                        case 2: {
                            GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                            GameScreen.showDialog(new String[] { "“超级护甲”开启成功！" });
                            break;
                        }
                        case 3: {
                            GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                            GameScreen.showDialog(new String[] { "获得10个“保险”！" });
                            break;
                        }
                        case 4: {
                            GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                            GameScreen.showDialog(new String[] { "“无尽能量”开启成功！" });
                            break;
                        }
                        case 5: {
                            GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                            GameScreen.showDialog(new String[] { "“终极火力”开启成功！" });
                            break;
                        }
                        case 6: {
                            GameScreen.showDialog(new String[] { "获得10个“保险”,2号战机开启！" });
                            break;
                        }
                        case 7: {
                            GameScreen.changeState((byte)7, 0);
                            SpriteGame.actors[SpriteGame.activeIndex].refillEnergy();
                            // bombCountBefore above 96 means the cap cut the reward; for example
                            // 98 reports the limit as nearly reached with 1 bomb gained, and 99
                            // reports it reached with 0.
                            if (SmsPurchase.bombCountBefore > 96) {
                                GameScreen.showDialog(new String[] { new StringBuffer().append("保险个数").append((SmsPurchase.bombCountBefore == 99) ? "已达到" : "已接近").append("上限,获得").append(99 - SmsPurchase.bombCountBefore).append("个“保险”！").toString() });
                                break;
                            }
                            GameScreen.showDialog(new String[] { "获得3个“保险”！" });
                            break;
                        }
                        case 8: {
                            GameScreen.changeState((byte)2, 0);
                            GameScreen.showDialog(new String[] { "2号战机开启成功" });
                            break;
                        }
                    }
                    // Restores the full count for repeatable pay points, so a finished purchase
                    // can be bought again.
                    refreshCount();
                    MusicPlayer.play(MusicPlayer.track, MusicPlayer.loops);
                    System.out.println(new StringBuffer().append("PPData[PPIndex] ==").append(SmsPurchase.messageCountToSend[SmsPurchase.PPIndex]).toString());
                }
                // Always returns to the prompt state and saves settings, whether or not the
                // purchase finished.
                SmsPurchase.state = 0;
                SaveStore.saveSettings();
                return;
            }
            case 3: {
                handleChoice(SmsPurchase.needSMSCount[SmsPurchase.PPIndex]);
                SmsPurchase.state = 0;
                break;
            }
        }
    }

    /**
     * n selects the reward and also indexes needPayPT at the end, so the points added are the
     * price of pay point n rather than of PPIndex.
     */
    static void indexChoiced(final int n) {
        switch (n) {
            case 0: {
                GameScreen.ownedItems[0] = 1;
                GameScreen.ownedItems[1] = 1;
                GameScreen.ownedItems[2] = 1;
                // Resets extraPoints to 10 before the price is added below, so a price of 6 leaves
                // 16 whatever the earlier total was.
                SmsPurchase.extraPoints = 10;
                GameScreen.fromPurchase = true;
                break;
            }
            case 1: {
                GameStage.hasShield = true;
                GameStage.laserState = 1;
                break;
            }
            case 2: {
                GameStage.maxSlots = 15;
                SpriteGame.actors[SpriteGame.activeIndex].refillEnergy();
                break;
            }
            case 3: {
                addInsured(10);
                break;
            }
            case 4: {
                GameStage.energy = 15000;
                GameStage.isGameOver = true;
                break;
            }
            case 5: {
                SpriteGame.actors[SpriteGame.activeIndex].setLevel(3);
                break;
            }
            case 6: {
                GameScreen.fromSave = true;
                // Settings are saved here while fromSave is true, before the rank and unlocked
                // level change, and then saved again at the end.
                SaveStore.saveSettings();
                SpriteGame.gameRank = 1;
                GameScreen.unlockedLevels[SpriteGame.gameRank] = 1;
                addInsured(10);
                break;
            }
            case 7: {
                // Recorded before the bombs are added so onKey can report the real gain; above 96
                // only the room left below 99 is added, for example 97 gains 2.
                SmsPurchase.bombCountBefore = GameStage.bombCount;
                if (GameStage.bombCount > 96) {
                    addInsured(99 - GameStage.bombCount);
                    break;
                }
                addInsured(3);
                break;
            }
            case 8: {
                SmsPurchase.extraPoints = 10;
                break;
            }
        }
        SmsPurchase.extraPoints += SmsPurchase.needPayPT[n];
        SaveStore.saveSettings();
        SaveStore.saveProgress(0);
    }

    /**
     * Adds bombCount bombs; a total above 99 is clamped to 99 and a limit dialog is shown, for
     * example 95 plus 10 gives 99.
     */
    static void addInsured(final int bombCount) {
        final int bombCount2;
        if ((bombCount2 = GameStage.bombCount + bombCount) > 99) {
            GameStage.bombCount = 99;
            GameScreen.showDialog(new String[] { "保险已到上限99个" });
            return;
        }
        // The sum is at most 99 here, so the cast to short cannot overflow.
        GameStage.bombCount = (short) bombCount2;
    }

    /**
     * Chooses which game screen to return to after a cancel or failure, by reward kind n, and
     * restarts the music track at the end.
     */
    private static void handleChoice(final int n) {
        switch (n) {
            case 0: {
                // This branch restarts the music itself and returns, so the shared play call at
                // the end is skipped.
                if (GameScreen.instance.hintShown == 2) {
                    GameScreen.changeState((byte)2, 0);
                    refreshCount();
                    MusicPlayer.play(MusicPlayer.track, MusicPlayer.loops);
                    return;
                }
                if (GameScreen.giftShown) {
                    GameScreen.changeState((byte)7, 0);
                    GameScreen.giftShown = false;
                }
                else {
                    byte b;
                    // When the screen has not scrolled, the boost phase is reset and state 21 is
                    // used; when it has, state 21 is kept only if it was the previous state.
                    if (!GameScreen.scrolled) {
                        GameStage.boostPhase = 0;
                        b = 21;
                        System.out.println("xxxxxxxxxxxxxxxxxxST_MENUSUPER");
                    }
                    else if (GameScreen.prevState == 21) {
                        b = 21;
                        System.out.println("yyyyyyyyyyyyyST_MENUSUPER");
                    }
                    else {
                        b = (byte)((GameScreen.instance.hintShown == 1) ? 7 : 23);
                    }
                    GameScreen.changeState(b, 0);
                }
                // Cleared on every path except the early return above, so the next visit starts
                // unscrolled.
                GameScreen.scrolled = false;
                break;
            }
            case 1: {
                GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                break;
            }
            case 2: {
                GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                break;
            }
            case 3: {
                GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                break;
            }
            case 4: {
                GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                break;
            }
            case 5: {
                GameScreen.changeState((byte)((GameScreen.instance.hintShown == 1) ? 7 : 23), 0);
                break;
            }
            case 6: {
                GameScreen.fromSave = true;
                SpriteGame.gameRank = 1;
                GameScreen.unlockedLevels[SpriteGame.gameRank] = 1;
                SaveStore.saveSettings();
                SaveStore.saveProgress(0);
                SpriteGame.setPending((byte)3, (byte)18);
                break;
            }
            case 7: {
                SpriteGame.setPending((byte)3, (byte)18);
                // Fresh vectors drop every sprite, enemy, projectile and monster instance left
                // from the interrupted session.
                Sprite.sprites = new Vector();
                Enemy.actors = new Vector();
                Enemy.projectiles = new Vector();
                Monster2.instances = new Vector();
                break;
            }
            case 8: {
                GameScreen.changeState((byte)2, 0);
                break;
            }
        }
        MusicPlayer.play(MusicPlayer.track, MusicPlayer.loops);
    }

    /**
     * When isChoiced is zero the count stays at zero, so canSend keeps refusing that pay point.
     */
    static void refreshCount() {
        if ((SmsPurchase.isChoiced[SmsPurchase.PPIndex] & 0xFF) != 0x0) {
            SmsPurchase.messageCountToSend[SmsPurchase.PPIndex] = (byte)(SmsPurchase.needPayPT[SmsPurchase.PPIndex] / SmsPurchase.payAmountPerSMS[SmsPurchase.PPIndex]);
        }
    }

    static boolean canSend(final int n) {
        // False during a first run or once no messages remain for pay point n.
        return !GameScreen.isFirstRun && SmsPurchase.messageCountToSend[n] > 0;
    }

    /**
     * Flags a pending exit, then picks the next pending screen from nextScreen; values other than
     * 0 and 1 only set the flag.
     */
    public static void openMenu() {
        GameScreen.exitPending = true;
        switch (GameScreen.nextScreen) {
            case 0: {
                GameScreen.createCursor();
                SpriteGame.setPending((byte)-1, (byte)22);
                return;
            }
            case 1: {
                SpriteGame.refreshSprites();
                // Takes the reset path only while pay point 0 still has messages left, meaning it
                // has not been bought.
                if (GameScreen.needsReset && SmsPurchase.messageCountToSend[0] != 0) {
                    GameGraphics.removeImageGroup(10);
                    GameGraphics.loadGroup(11);
                    SpriteGame.setPending((byte)-1, (byte)21);
                    GameScreen.instance.initSprites();
                }
                else {
                    GameScreen.needsReset = false;
                    SpriteGame.gameRank = (byte)GameScreen.selectedSlot;
                    SpriteGame.setPending((byte)2, (byte)7);
                }
                // The slot is cleared on both branches, after the else branch has copied it into
                // gameRank.
                GameScreen.selectedSlot = 0;
                break;
            }
        }
    }

    static {
        // Runs when the class loads, before any constructor, so loadPayPoints can rely on these
        // identifiers.
        SmsPurchase.appId = "83";
        SmsPurchase.channelId = "195";
        SmsPurchase.serviceId = "Z600";
        SmsPurchase.extraPoints = 0;
        SmsPurchase.state = 0;
        SmsPurchase.bombCountBefore = 0;
    }
}
