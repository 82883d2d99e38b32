/*
 * Drives the game's full-screen 240 by 320 canvas as a state machine: the static byte state picks
 * what paint draws each frame and how keyPressed reacts, and subState lays a dialog, paged text,
 * list or gift banner over every state except the pause screen 9. Most drawing is queued through
 * GameGraphics with a layer number and flushed once at the end of paint. changeState switches
 * screens at once or after a fade over flashColors, while many screens ask SpriteGame.setPending
 * for the switch instead. Pointer taps are turned into the same key codes through touchRegions.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {
	static boolean isFirstRun = true;
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Height of the small font, used as the line pitch of dialogs and the pop-up list, and as the
	 * unit for the list box size.
	 */
	public static int fontHeight = smallFont.getHeight();
	/**
	 * Current screen code read by paint, keyPressed and pointerPressed; it starts at -4, so the
	 * first frames show the white splash, which moves on to -3 and then to the sound prompt -2.
	 */
	static byte state = -4;
	/**
	 * Screen that was active before the last changeState, except that leaving the loading screen 1
	 * does not overwrite it, so it keeps the screen shown before loading.
	 */
	static byte prevState = -4;
	/**
	 * Target of a running fade; paint copies it into state once flashIndex has passed the last
	 * colour.
	 */
	private static byte pendingState = -4;
	/**
	 * Frames spent in the current screen; changeState resets it to zero, and the splash, loading
	 * and clear screens count it up to decide when to move on.
	 */
	private static int stateTicks = 0;
	/**
	 * Global frame counter, raised once per paint; blink and animation frames are taken from it
	 * with modulo, for example tick % 6 / 2 for the loading dots.
	 */
	static int tick = 0;
	SpriteGame renderer;
	static GameScreen instance;
	SmsPurchase overlay;
	private static Graphics graphics;
	static boolean paused = false;
	/**
	 * Frames painted since the last key press; at 600, paint calls hideNotify, which puts any
	 * normal screen into the pause state.
	 */
	private int idleTicks = 0;
	/**
	 * Number of cards in the item draw, 2 or 3, set by setupSlots; it picks the card x positions
	 * and how far the spread animation goes.
	 */
	private static byte playerCount = 0;
	/**
	 * Index of the card the player is pointing at during the draw; it wraps within 0 to
	 * playerCount - 1.
	 */
	private static byte selectedIndex = 0;
	/**
	 * Phase of the card draw animation run by drawSlotReel, from 1 (spread) to 9 (done);
	 * keyPressed only accepts a choice in phase 6.
	 */
	private static byte animPhase = 0;
	private static byte phaseStep = 0;
	private static byte countdown = 0;
	private static byte phaseCounter = 0;
	private static short offsetLeft = 0;
	private static short offsetRight = 0;
	/**
	 * Item number held by each card; the numbers index itemNames and are the cases of applyItem.
	 */
	private static byte[] slotTypes;
	/**
	 * Names shown after a draw, indexed by item number: 0 and 1 raise firepower, 2 insurance, 3
	 * energy, 4 score, 5 to 7 the three super fighter parts.
	 */
	private static String[] itemNames = { "火力+2", "火力+4", "保险X1", "能量", "分数2000",
			"超级战机组件1", "超级战机组件2", "超级战机组件3" };
	/**
	 * Item number won by the last draw, or -1 while a draw is running.
	 */
	static byte lastItem = -1;
	public static boolean keyHeld = false;
	/**
	 * Fade mode of the last changeState: 0 switches at once, 1 sets the new state now and plays
	 * the fade backwards, 2 keeps the old state until the fade ends.
	 */
	private static byte transitionMode;
	/**
	 * True when a save was found the last time the main menu 18 was entered; the first menu entry
	 * then continues instead of starting a new game.
	 */
	private static boolean hasItemSet;
	// fade overlay colours, from almost transparent to opaque black
	private static int[] flashColors = { 285212672, 570425344, 855638016,
			1140850688, 1426063360, 1711276032, 1996488704, -2013265920,
			-1728053248, -1442840576, -1157627904, -872415232, -587202560,
			-301989888, -16777216 };
	/**
	 * Position in flashColors of the running fade; reset to zero when the fade completes.
	 */
	private static byte flashIndex;
	private static boolean flashing;
	private Image splashImage;
	private byte returnFlag = 0;
	private static byte tipTimer = 0;
	private static short tipValue = 0;
	static short selectedSlot = 0;
	/**
	 * Current fill of each of the three bars on the plane selection screen; it grows by 3 per
	 * frame up to the matching slotCapacity value.
	 */
	private int[] slotProgress = { 0, 0, 0 };
	/**
	 * Bar targets, one row per SpriteGame.level and one column per bar; every 25 points is one of
	 * four cells, so a target of 40 ends at 2 cells, 60 at 3 and 100 at 4.
	 */
	private int[][] slotCapacity = { { 40, 40, 60 }, { 60, 60, 60 },
			{ 100, 100, 100 } };
	/**
	 * Source rectangles in image 10 of group 2 for a full cell and an empty cell of a bar.
	 */
	private int[][] barRegions = { { 0, 0, 16, 11 }, { 16, 0, 16, 11 } };
	/**
	 * Four Agents drawn on the plane selection screen, created once by initSprites; index 3 is
	 * drawn only when the swap animation is at rest.
	 */
	private Agent[] sprites = new Agent[4];
	/**
	 * Vertical wobble of the plane picture and bar decorations; it steps every second frame
	 * between -3 and 3, reversing at each end.
	 */
	private static byte bobOffset = 0;
	private static byte bobDirection = 0;
	/**
	 * While true, the item menu shows its information box, and confirming on the plane screen or
	 * level map sends the player through the item menu; handleConfirmKey clears it.
	 */
	static boolean needsReset = true;
	static boolean canContinue = true;
	private static boolean barFilled = false;
	static boolean isNew = false;
	private static int animIndex = 0;
	private static int animTicks = 0;
	private static int animFrame;
	private static byte animMode;
	static boolean inShop = false;
	static boolean hasBought = false;
	static boolean scrolled;
	/**
	 * Ownership flags of the three super fighter parts, items 5, 6 and 7; fillRandomSlots never
	 * deals an owned part again.
	 */
	static byte[] ownedItems = { 0, 0, 0 };
	/**
	 * Frames left in which the item menu blinks the owned parts; keys on that menu are ignored
	 * while it is positive and an owned part is shown.
	 */
	private byte flashCountdown = 24;
	// x, y and level icon of every point on the level map
	private static short[][] slotPositions = { { 67, 236, 75 },
			{ 144, 229, 76 }, { 61, 166, 77 }, { 38, 90, 78 }, { 69, 32, 79 },
			{ 125, 61, 80 }, { 196, 50, 81 }, { 208, 113, 103 },
			{ 196, 183, 104 }, { 132, 131, 105 } };
	/**
	 * One flag per level map point; a point whose flag is 1 gets its level icon drawn, and
	 * handleSlotKey sets flags 0 to gameRank.
	 */
	static byte[] unlockedLevels = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static Agent cursorSprite;
	static int nextScreen = 0;
	static boolean exitPending = false;
	static boolean gameOverFlag = false;
	/**
	 * Vertical slide offset of the in-game menu and shop panels; it starts at -200 and the draw
	 * methods add 30 per frame until their resting value.
	 */
	private short scrollY = -200;
	static boolean shopShown = false;
	private byte introStep = 0;
	private byte blinkTimer = 0;
	static boolean fromSave = false;
	static boolean fromPurchase = false;
	/**
	 * Row position of each main menu button during slide-in and slide-out, and the label row used
	 * for it; a save swaps the first two.
	 */
	private static byte[] menuOrder = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Main menu phase: 1 slide in, 2 reveal labels, 4 wait for input, 5 slide out, 6 run the
	 * chosen entry.
	 */
	private static byte menuState = 1;
	private static byte slideStep = 0;
	/**
	 * Button x positions; even buttons start at 400 off the right edge and slide left, odd ones
	 * start at -160 off the left edge and slide right.
	 */
	private static short[] slideX = { 400, -160, 400, -160, 400, -160, 400,
			-160 };
	static boolean shaking = false;
	static byte shakeIndex = 0;
	static byte splashTicks = 0;
	static byte subState;
	private static byte giftType = 0;
	private static byte giftId = 0;
	/**
	 * Horizontal offset of the gift image; it slides from 480 to 120 in 12 frames of 30, waits,
	 * then leaves to -120 in 8 more frames.
	 */
	private static short giftOffset = 480;
	/**
	 * Gift banner phase: 1 slide in, 2 wait for the matching key, 3 slide out, 4 apply the gift
	 * and close the banner.
	 */
	private static byte giftPhase = 0;
	static boolean giftShown = false;
	byte hintShown = 0;
	private static byte textIndex;
	private static char[][][] dialogLines;
	// horizontal slide offsets of the dialog box, one per animation step
	private int[] dialogOffsets = { 120, 60, 30, 0, -30, -60, -120, -240 };
	/**
	 * Width of one line of paged text; a page holds charsPerLine * maxLines characters, 22 with
	 * these values.
	 */
	private static byte charsPerLine = 11;
	private static byte maxLines = 2;
	private static char[][] scrollText = new char[2][];
	private static int scrollStart;
	private static int scrollPos;
	private static int iconId;
	private static int iconSide;
	private static String scrollTitle;
	private static boolean advanceRequested;
	static int menuSelection;
	private static String listTitle;
	private static String[] listItems;
	private static boolean listCancelable;
	private byte savedState;
	static boolean musicChanged = false;
	private static int savedCursorX = 0;
	private static int savedCursorY;
	// touch areas: x, y, width, height
	private int[][] touchRegions = { { 0, 290, 60, 28 }, { 180, 290, 60, 28 },
			{ 59, 269, 119, 31 }, { 63, 49, 113, 28 }, { 63, 80, 113, 28 },
			{ 63, 114, 113, 28 }, { 63, 147, 113, 28 }, { 63, 177, 113, 28 },
			{ 63, 212, 113, 28 }, { 63, 248, 113, 28 }, { 63, 278, 113, 28 },
			{ 0, 155, 56, 52 }, { 177, 155, 59, 64 }, { 0, 203, 38, 43 },
			{ 199, 204, 39, 47 }, { 29, 122, 50, 76 }, { 95, 122, 50, 76 },
			{ 160, 122, 50, 76 }, { 45, 122, 50, 76 }, { 145, 122, 50, 76 },
			{ 47, 90, 155, 40 }, { 47, 133, 155, 30 }, { 47, 165, 155, 30 },
			{ 47, 196, 155, 30 }, { 47, 225, 155, 30 }, { 47, 64, 155, 30 },
			{ 47, 99, 155, 30 }, { 47, 131, 155, 30 }, { 47, 166, 155, 30 },
			{ 47, 198, 155, 30 }, { 47, 228, 155, 30 }, { 68, 287, 37, 31 },
			{ 104, 287, 37, 31 }, { 139, 287, 37, 31 }, { 185, 233, 55, 53 } };
	/**
	 * Width of one CJK glyph in the small font, measured in the static block and used to centre
	 * the promotional title and description lines.
	 */
	private static int cjkCharWidth;
	private static String[] menuTitles = new String[] { "机甲神龟-复仇利刃" };
	private static String[] menuDescriptions = new String[] { "儿时最经典的FC游戏完美重制手机版，带给你不一样的感动！" };
	private int menuIndex;
	private byte menuTicks;
	private byte charsPerRow = 11;

	/**
	 * Makes the canvas full screen and publishes it through the static instance so static methods
	 * such as showDialog can reach per-instance fields; the renderer draws the play screen and the
	 * overlay draws the purchase screen 99.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		instance = this;
		renderer = new SpriteGame();
		overlay = new SmsPurchase();
	}

	/**
	 * Runs one frame: updates the fade, the shake counter and the current screen, then any
	 * overlay, then EffectQueue, and finally flushes all queued drawing onto grx.
	 */
	protected final void paint(Graphics grx) {
		// Counts painted frames without input; the pause screen is excluded so it does not call
		// hideNotify again while already paused.
		if (++idleTicks >= 600 && state != 9) {
			hideNotify();
		}
		graphics = grx;
		// Drawing is clipped to the fixed 240 by 320 area that every screen lays itself out in.
		grx.setClip(0, 0, 240, 320);
		graphics.setFont(smallFont);
		tick++;
		SpriteGame.updateShake();

		// Fade step: one colour per frame is queued over the backdrop. Mode 1 reads the table from
		// its end, so with 15 colours the first frame uses index 14, the second 13, and so on.
		if (flashing) {
			int idx = transitionMode == 1 ? (flashColors.length - 1 - flashIndex)
					: (int) flashIndex;
			int color = flashColors[idx];
			GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, Backdrop.width,
					Backdrop.height, color, 8000);
			boolean wrapped;
			if (++flashIndex >= flashColors.length) {
				flashIndex = 0;
				wrapped = true;
			} else {
				wrapped = false;
			}
			// After the fifteenth frame the fade ends and pendingState becomes the screen; in mode
			// 1 state already equals it, so only flashing changes.
			if (wrapped) {
				state = pendingState;
				flashing = false;
				flashIndex = 0;
			}
		}

		// Counts shakeIndex through 12 frames and then clears shaking.
		if (shaking) {
			byte[] shakeFrames = { 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };
			byte[] shakeLayers = { 2, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2 };
			short[] shakeOffsets = { 0, 0, -2, -2, 0, 0, -30, -30, -80, -80,
					-150, -150 };
			if (++shakeIndex >= shakeOffsets.length) {
				shaking = false;
				shakeIndex = 0;
			}
		}

		switch (state) {
		case -4: {
			Graphics g = graphics;
			if (stateTicks == 0) {
				SpriteGame.scheduleTask((byte) 0);
			}
			fillScreen(g, 16777215);
			// The image is loaded on one frame and drawn on later frames; it is dropped when the
			// screen ends, so the next splash loads its own file.
			if (this.splashImage == null) {
				this.splashImage = GameGraphics.loadImageFile("/sp.png");
			} else {
				g.drawImage(this.splashImage, 120, 160, 3);
			}
			// The ++ runs on every frame because it is the left operand, so stateTicks counts up
			// even while pendingAction is still false.
			if (++stateTicks >= 20 && SpriteGame.pendingAction) {
				GameDataLoader.loadDatabaseFile();
				GameDataLoader.loadSpriteFile();
				changeState((byte) -3, 0);
				this.splashImage = null;
			}
			break;
		}
		case -3: {
			Graphics g = graphics;
			if (stateTicks == 0) {
				SpriteGame.scheduleTask((byte) 6);
			}
			fillScreen(g, 0);
			if (this.splashImage == null) {
				this.splashImage = GameGraphics.loadImageFile("/cp.png");
			} else {
				g.drawImage(this.splashImage, 120, 160, 3);
			}
			if (++stateTicks >= 20 && SpriteGame.pendingAction) {
				changeState((byte) -2, 0);
				this.splashImage = null;
			}
			break;
		}
		// The first sound prompt; screen 4 shows the same prompt when reached from a menu, and
		// keyPressed tells them apart.
		case -2:
			drawSoundPrompt();
			break;
		case -1:
			fillScreen(graphics, 0);
			drawLoading(Backdrop.x, Backdrop.y);
			break;
		// Title screen with a prompt image that alternates halves: blinkTimer runs 0 to 9, rows 0
		// to 17 show for six frames and rows 17 to 34 for four.
		case 0: {
			GameGraphics.queueImage(2, 0, Backdrop.x, Backdrop.y, (byte) 0,
					(byte) 0, 0);
			blinkTimer++;
			if (blinkTimer >= 10)
				blinkTimer = 0;
			if (blinkTimer <= 5) {
				GameGraphics.queueImageRegion(2, 3, Backdrop.x + 120,
						Backdrop.y + 285, 0, 0, 113, 17, (byte) 4, (byte) 0, 0);
			} else {
				GameGraphics.queueImageRegion(2, 3, Backdrop.x + 120,
						Backdrop.y + 285, 0, 17, 113, 17, (byte) 4, (byte) 0, 0);
			}
			break;
		}
		// Loading screen: black with a dot count cycling every six frames, since tick % 6 / 2
		// gives 0, 0, 1, 1, 2, 2 for one, two and three dots.
		case 1: {
			GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true,
					(byte) 0, 0, 0);
			int loadingFrame = tick % 6 / 2;
			GameGraphics.queueText(
					(new StringBuffer()).append("加载中")
							.append(loadingFrame == 0 ? "." : loadingFrame != 1 ? "..."
									: "..").toString(),
					0 + Backdrop.width / 2, 0 + Backdrop.height / 2,
					(byte) 1, 0xffffff, 0);
			// The task is scheduled on the second frame of this screen, after the loading text has
			// been queued once.
			if (stateTicks == 1) {
				SpriteGame.scheduleTask(SpriteGame.mode);
			}
			stateTicks++;
			break;
		}
		case 2:
			drawSlotScreen(0);
			break;
		case 3:
			drawMainMenu(1000);
			break;
		case 4:
			drawSoundPrompt();
			break;
		case 5:
			HelpMenu.drawHelpPage(HelpMenu.helpTexts);
			break;
		case 6:
			HelpMenu.drawHelpPage(HelpMenu.aboutTexts);
			break;
		case 7:
			SpriteGame.update();
			this.renderer.render(graphics);
			break;
		case 8:
			fillScreen(graphics, 0);
			break;
		// Pause screen, drawn straight onto the Graphics rather than queued; the text is red on
		// every third frame. Overlays and EffectQueue are skipped while paused.
		case 9: {
			Graphics gg = graphics;
			gg.setColor(0);
			gg.fillRect(0, 0, 240, 320);
			gg.setColor(tick % 3 == 0 ? 16711680 : 16777215);
			gg.drawString("暂 停", 120, 160, 17);
			gg.drawString("点击屏幕返回", 120, 180, 17);
			break;
		}
		// Counts splashTicks through 16 frames and then moves to the loading screen 1.
		case 14: {
			byte[] shakeFrames = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0,
					0 };
			byte[] shakeLayers = { 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2,
					2 };
			short[] shakeOffsets = { -150, -150, -50, -50, 0, 0, -2, -2, 0, 0,
					0, 0, 0, 0, 0, 0 };
			if (++splashTicks >= shakeOffsets.length) {
				splashTicks = 0;
				changeState((byte) 1, 0);
			}
			break;
		}
		case 16:
			fillScreen(graphics, 0);
			drawClearScreen();
			break;
		case 17:
			fillScreen(graphics, 0);
			break;
		case 18:
			drawSlideMenu(0);
			break;
		case 20:
			this.renderer.render(graphics);
			drawSlotReel();
			break;
		case 21:
			drawItemMenu(0);
			break;
		case 22:
			drawSelectScreen(0);
			break;
		case 23:
			drawTitleScroll(1000);
			break;
		case 24:
			fillScreen(graphics, 0);
			break;
		case 25:
			fillScreen(grx, 0);
			GameGraphics.queueText("是否退出游戏", Backdrop.x + 120,
					Backdrop.y + 160, (byte) 4, 0xFFFFFF, 0);
			drawSoftKeys("是", "否", 0);
			break;
		// Promotional page: title, a description wrapped at 10 characters and images, with the
		// entry changing after 51 frames; left and right keys change it at once and reset the
		// timer.
		case 28: {
			int sx2 = Backdrop.x;
			int tx2 = Backdrop.y;
			fillScreen(graphics, 0);
			GameGraphics.queueImage(9, 5, sx2 + 32, tx2 + 30, (byte) 0,
					(byte) 0, 1);
			GameGraphics.queueText(menuTitles[menuIndex], sx2
					+ (240 - 9 * cjkCharWidth) / 2, tx2 + 110, (byte) 0,
					0xFFFFFF, 1);
			String[] tt = GameGraphics.splitText(menuDescriptions[menuIndex], 10);
			for (int idx = 0; idx < tt.length; idx++) {
				GameGraphics.queueText(tt[idx], sx2 + (240 - 10 * cjkCharWidth)
						/ 2, tx2 + 130 + idx * 20, (byte) 0, 0xFFFFFF, 1);
			}
			GameGraphics.queueImage(9, 2, sx2 + 40, tx2 + 30 + 165 + 10,
					(byte) 0, (byte) 0, 1);
			// menuTicks must exceed 50, so each entry stays for 51 frames before menuIndex wraps
			// to the next.
			if (++menuTicks > 50) {
				menuTicks = 0;
				menuIndex = (menuIndex == menuTitles.length - 1) ? 0
						: (menuIndex + 1);
			}
			String leftText = "返回菜单";
			String rightText = "免费下载";
			if (rightText != "") {
				GameGraphics.queueText(rightText, Backdrop.x + 5, Backdrop.y
						+ 320 - 1, (byte) 2, 16776192, 50);
			}
			if (leftText != "") {
				GameGraphics.queueText(leftText, Backdrop.x + 240 - 5,
						Backdrop.y + 320 - 1, (byte) 8, 16776192, 50);
			}
			break;
		}
		case 29:
			SpriteGame.drawBlackout(0, 0);
			GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true,
					(byte) 0, 0, 0);
			GameGraphics.queueText("是否返回主菜单", 120, 130, (byte) 4, 0xFFFFFF, 0);
			drawSoftKeys("确定", "返回", 0);
			break;
		case 30: {
			fillScreen(graphics, 0);
			String text = "重新开始游戏会清除存档，是否重新开始(游戏中购买的道具将清零)";
			// Wraps the message at charsPerRow characters, one row per 20 pixels. The 31-character
			// text gives 31 / 11 + 1 = 3 rows: 0 to 11, 11 to 22 and 22 to 31; an exact multiple
			// of 11 would end with an empty string.
			for (int j1 = 0; j1 < text.length() / charsPerRow + 1; j1++) {
				int end = ((j1 + 1) * charsPerRow > text.length()) ? text.length()
						: (j1 + 1) * charsPerRow;
				GameGraphics.queueText(text.substring(j1 * charsPerRow, end),
						Backdrop.x + 120, Backdrop.y + 160 - 30 + j1 * 20,
						(byte) 3, 0xFFFFFF, 8000);
			}
			GameGraphics.queueText("是", Backdrop.x, Backdrop.y + 320,
					(byte) 2, 0xFFFFFF, 8000);
			GameGraphics.queueText("否", Backdrop.x + 240, Backdrop.y + 320,
					(byte) 8, 0xFFFFFF, 8000);
			break;
		}
		case 99:
			overlay.render(Backdrop.x, Backdrop.y, 7000);
			break;
		default:
			break;
		}

		// Overlays are drawn on every screen except the pause screen, so a pause hides an open
		// dialog without closing it.
		if (state != 9) {
			switch (subState) {
			case 1:
				drawDialog(Backdrop.x, Backdrop.y, 7000);
				break;
			// Paged text with a portrait: one more character is revealed per frame until the page
			// of 22 characters or the text is shown; the confirm key then completes the page,
			// turns to the next page or closes.
			case 2: {
				int by = Backdrop.y + 26;
				int bx = Backdrop.x;
				int totalChars = scrollText[0].length;
				// Example with 50 characters: frames reveal 0 to 22; a press sets scrollStart to
				// 22 and reveal goes on to 44; another press starts at 44 and ends at 50; a press
				// at 50 closes the overlay. A press while still revealing jumps to the page end.
				if (advanceRequested) {
					advanceRequested = false;
					if (scrollPos >= totalChars) {
						subState = 0;
						break;
					}
					if (scrollPos < scrollStart + charsPerLine * maxLines) {
						scrollPos = Math.min(scrollStart + charsPerLine
								* maxLines, totalChars);
					} else {
						scrollStart = scrollPos;
					}
				}
				drawBox(bx, by + 320 - 23, 7000);
				GameGraphics.queueImage(4, iconId, bx + (iconSide == 0 ? 0 : 240),
						by + 320 - 23 - 73, iconSide == 0 ? (byte) 2 : (byte) 8,
						iconSide == 0 ? (byte) 0 : (byte) 1, 7000);
				int py = by + 320 - 73 - 23;
				// The text "null" is used as the no-title marker, here and in drawList.
				if (!scrollTitle.equals("null")) {
					GameGraphics.queueTextShadow(scrollTitle, bx + (iconSide == 1 ? 10
							: 145), py + 3, (byte) 0, 3091200, 0xffffff, 7000);
				}
				GameGraphics.queueCharGridOffset(scrollText, 20, by + 320 - 49
						- 23, fontHeight, 20, scrollStart, scrollPos,
						charsPerLine, (byte) 0, 7000);
				// Reveal stops at the smaller of the page end and the text length, so scrollPos
				// never passes the text.
				if (scrollPos < Math.min(scrollStart + charsPerLine * maxLines,
						totalChars)) {
					scrollPos++;
				}
				break;
			}
			case 4:
				drawList(Backdrop.x, Backdrop.y, 6000);
				break;
			// Gift banner: the gift image slides in, waits in phase 2 for the key that matches its
			// type, slides out and applies the effect in phase 4. Shop gift types 108 and above
			// show text only and never move.
			case 7: {
				int cx = Backdrop.x;
				int cy = Backdrop.y + 160;
				// Slide in from 480 by 30 per frame; on the twelfth frame it reaches 120 and waits
				// in phase 2.
				if (giftPhase == 1 && (giftOffset -= 30) <= 120) {
					giftOffset = 120;
					giftPhase = 2;
				}
				// Slide out after the matching key, from 120 to -120 in 8 frames, then phase 4
				// applies the gift.
				if (giftPhase == 3 && (giftOffset -= 30) <= -120) {
					giftOffset = -120;
					giftPhase = 4;
				}
				if (giftPhase == 4) {
					subState = 0;
					if (giftType == 0) {
						// switch to actor 2, copying the state of the current one
						SpriteGame.stage = SpriteGame.activeIndex;
						SpriteGame.activeIndex = 2;
						SpriteGame.actors[SpriteGame.activeIndex]
								.setLevel(SpriteGame.actors[SpriteGame.stage]
										.getLevel() - 1);
						SpriteGame.actors[SpriteGame.activeIndex]
								.setSubLevel(SpriteGame.actors[SpriteGame.stage]
										.getSubLevel() - 1);
						SpriteGame.actors[SpriteGame.activeIndex]
								.setPosX(SpriteGame.actors[SpriteGame.stage]
										.getPosX());
						SpriteGame.actors[SpriteGame.activeIndex]
								.setPosY(SpriteGame.actors[SpriteGame.stage]
										.getPosY());
						SpriteGame.actors[SpriteGame.activeIndex]
								.setLifeTime(SpriteGame.actors[SpriteGame.stage]
										.getLifeTime());
						SpriteGame.actors[SpriteGame.activeIndex]
								.setType(SpriteGame.actors[SpriteGame.stage]
										.getType());
						SpriteGame.actors[SpriteGame.activeIndex].setSubLevel(4);
					}
					// Types 1 to 3 replay a key code on the active actor, so the gift triggers the
					// same action as pressing that key in play.
					if (giftType == 1) {
						SpriteGame.actors[SpriteGame.activeIndex].onKeyPress(49);
					} else if (giftType == 2) {
						SpriteGame.actors[SpriteGame.activeIndex].onKeyPress(42);
					} else if (giftType == 3) {
						SpriteGame.actors[SpriteGame.activeIndex].onKeyPress(48);
					}
					giftPhase = 0;
				}

				System.out.println("sysImgIn===" + giftType);

				// Shop gifts: type 108 shows GameStage.giftTexts[0], 109 shows [1], and so on,
				// inside the large framed box; the break skips the image banner below.
				if (giftType >= 108) {
					GameGraphics.queueText(GameStage.giftTexts[giftType - 108],
							Backdrop.x + 120, Backdrop.y + 160, (byte) 3,
							0xffffff, 8010);
					GameGraphics.queueText("恭喜获得", Backdrop.x + 120, Backdrop.y
							+ 160 - 30, (byte) 3, 0xffffff, 8010);
					GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 160 - 61,
							238, 125, true, (byte) 0, 8512511, 8009);
					GameGraphics.queueRect(Backdrop.x + 2, Backdrop.y + 160 + 1
							- 61, 236, 122, true, (byte) 0, 3644, 8009);
					break;
				}
				// Ids 46, 47 and 48 show hints[0], [1] and [2] as text instead of an image, and
				// 123 its own line.
				if (giftId != 46 && giftId != 47 && giftId != 48 && giftId != 123) {
					GameGraphics.queueImage(4, giftId, cx + giftOffset, cy,
							(byte) 4, (byte) 0, 8010);
				} else {
					String[] hints = { "点击礼物图标领取奖励", "点击S图标释放超级火力",
							"点击小飞机召唤/切换僚机！" };
					GameGraphics.queueText(giftId == 123 ? "点击B图标释放保险"
							: hints[giftId - 46], Backdrop.x + 120, cy,
							(byte) 3, 3981626, 8010);
				}
				GameGraphics.queueRect(Backdrop.x + 1, cy - 25, 238, 67, true,
						(byte) 4, 8512511, 8009);
				GameGraphics.queueRect(Backdrop.x + 2, cy - 25 + 1, 236, 64,
						true, (byte) 4, 3644, 8009);
				break;
			}
			default:
				break;
			}
		}

		// Effects are not advanced on the pause screen and screen 24, so they stay frozen there.
		if (state != 9 && state != 24) {
			EffectQueue.updateAll();
		}
		// Draws everything queued this frame, whatever the screen.
		GameGraphics.flushQueue(graphics);
	}

	// fills slots with distinct random values below bound, skipping items that
	// are already owned or not available at this level
	private static void fillRandomSlots(byte[] slots, int bound) {
		// Each value is redrawn by stepping i back whenever a rule rejects it. The owner and rank
		// checks do not depend on j, so they reject on the first inner pass; the last check
		// compares with every other slot. Callers must leave at least slots.length allowed values
		// below bound, or the loop keeps redrawing.
		for (int i = 0; i < slots.length; i++) {
			slots[i] = (byte) SpriteGame.randomBelow(bound);
			for (int j = 0; j < slots.length; j++) {
				if (ownedItems[0] == 1 && slots[i] == 5) {
					i--;
					break;
				}
				if (ownedItems[1] == 1 && slots[i] == 6) {
					i--;
					break;
				}
				if (ownedItems[2] == 1 && slots[i] == 7) {
					i--;
					break;
				}
				if (slots[i] == 6 && SpriteGame.gameRank == 0) {
					i--;
					break;
				}
				// With bound equal to the slot count every allowed value must appear once, which
				// yields a permutation; drawSlotReel relies on this to shuffle, for example 3
				// slots giving an order such as 2, 0, 1.
				if (slots[i] == slots[j] && i != j) {
					i--;
					break;
				}
			}
		}
	}

	/**
	 * Prepares a card draw and switches to screen 20, where drawSlotReel animates it; mode -1
	 * picks 2 or 3 cards at random, any other mode is the card count. All animation counters
	 * restart so a second draw begins in phase 1.
	 */
	public static void setupSlots(int mode) {
		GameGraphics.loadImages(11, new String[] { "61", "63" });
		lastItem = -1;
		changeState((byte) 20, 0);
		if (mode == -1) {
			playerCount = (byte) SpriteGame.randomRange(2, 3);
		} else {
			playerCount = (byte) mode;
		}
		selectedIndex = 0;
		animPhase = 1;
		phaseStep = 0;
		countdown = 0;
		phaseCounter = 0;
		offsetLeft = 0;
		offsetRight = 0;
		slotTypes = new byte[playerCount];

		// Two cards only ever deal items 0 to 4.
		if (playerCount == 2) {
			fillRandomSlots(slotTypes, 5);
			return;
		}
		// At rank 0, with part 1 not owned and its purchase still open, one of three cards is
		// overwritten with part 1 (item 5); the other values stay distinct because 0 to 4 never
		// equal 5.
		if (SpriteGame.gameRank == 0 && ownedItems[0] == 0
				&& SmsPurchase.messageCountToSend[0] != 0) {
			fillRandomSlots(slotTypes, 5);
			int extraIdx = SpriteGame.randomBelow(3);
			slotTypes[extraIdx] = 5;
			return;
		}
		// Once the part purchase count has reached zero, three cards deal items 0 to 4 only.
		if (SmsPurchase.messageCountToSend[0] == 0) {
			fillRandomSlots(slotTypes, 5);
			return;
		}
		// Otherwise three cards deal items 0 to 6, parts 1 and 2 included, part 3 never.
		fillRandomSlots(slotTypes, 7);
	}

	/**
	 * Animates the card draw one frame at a time, driven by animPhase; phases end after counted
	 * frames in phaseCounter, so the whole sequence runs without input until phase 6 waits for the
	 * player.
	 */
	private void drawSlotReel() {
		// Five source rectangles of card image 35 with widths 50, 24, 2, 24 and 50; stepping
		// phaseStep through them makes a card appear to flip.
		int[][] reel = new int[][] { { 0, 0, 50, 74 }, { 50, 0, 24, 74 },
				{ 74, 0, 2, 74 }, { 76, 0, 24, 74 }, { 100, 0, 50, 74 } };
		short[] slotPositions = { 70, 170 };
		short[] slotPositions3 = { 55, 120, 185 };

		GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, Backdrop.width,
				Backdrop.height, 1996488704, 43);
		if (SmsPurchase.messageCountToSend[0] != 0) {
			GameGraphics.queueImage(11, 61, Backdrop.x, Backdrop.y, (byte) 0,
					(byte) 0, 43);
		}
		GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 160 - 61, 238, 125,
				true, (byte) 0, 8512511, 43);
		GameGraphics.queueRect(Backdrop.x + 2, Backdrop.y + 160 + 1 - 61,
				236, 122, true, (byte) 0, 3644, 43);
		GameGraphics.queueImage(4, 50, Backdrop.x + 8, Backdrop.y + 99,
				(byte) 0, (byte) 0, 44);

		// Phase 1 spreads the cards from the centre by 5 pixels per frame to 120 ± 65 for three
		// cards or 120 ± 50 for two, matching the fixed positions below, then holds for 21 frames.
		if (animPhase == 1) {
			offsetLeft -= 5;
			if (offsetLeft <= (playerCount == 3 ? -65 : -50))
				offsetLeft = (short) (playerCount == 3 ? -65 : -50);
			offsetRight += 5;
			if (offsetRight >= (playerCount == 3 ? 65 : 50))
				offsetRight = (short) (playerCount == 3 ? 65 : 50);
			if (offsetLeft == (playerCount == 3 ? -65 : -50)) {
				phaseCounter++;
				if (phaseCounter > 20) {
					phaseCounter = 0;
					animPhase = 2;
				}
			}
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetLeft,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetRight,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			if (playerCount == 3) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + 120,
						Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			}
		} else if (animPhase == 2) {
			// Phase 2 flips every card to its last frame; from then on each card's item picture is
			// drawn on layer 100 for 51 frames before phase 3.
			phaseStep++;
			if (phaseStep > reel.length - 1) {
				phaseStep = (byte) (reel.length - 1);
			}
			if (phaseStep == reel.length - 1) {
				for (int i = 0; i < slotTypes.length; i++) {
					GameGraphics.queueImageRegion(11, 63,
							Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
									: (int) slotPositions3[i]),
							Backdrop.y + 160, slotTypes[i] * 45, 0, 45, 59,
							(byte) 4, (byte) 0, 100);
				}
				phaseCounter++;
				if (phaseCounter > 50) {
					phaseCounter = 0;
					animPhase = 3;
				}
			}
			for (int i = 0; i < playerCount; i++) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
						: (int) slotPositions3[i]), Backdrop.y + 160,
						reel[phaseStep], (byte) 4, (byte) 0, 45);
			}
		} else if (animPhase == 3) {
			// Phase 3 flips the cards back, waits 21 frames and then reorders slotTypes by a
			// random permutation, so the player cannot follow where each item went.
			phaseStep--;
			if (phaseStep <= 0) {
				phaseStep = 0;
			}
			if (phaseStep == 0) {
				phaseCounter++;
				if (phaseCounter > 20) {
					phaseCounter = 0;
					animPhase = 4;
					// shuffle the slot contents with a random permutation
					byte[] temp = new byte[playerCount];
					for (int m = 0; m < temp.length; m++) {
						temp[m] = slotTypes[m];
					}
					byte[] newOrder = new byte[playerCount];
					fillRandomSlots(newOrder, playerCount);
					for (int m = 0; m < slotTypes.length; m++) {
						slotTypes[m] = temp[newOrder[m]];
					}
				}
			}
			for (int i = 0; i < playerCount; i++) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
						: (int) slotPositions3[i]), Backdrop.y + 160,
						reel[phaseStep], (byte) 4, (byte) 0, 45);
			}
		} else if (animPhase == 4) {
			// Phase 4 gathers the cards back to the centre by 5 pixels per frame, then holds for
			// 21 frames.
			offsetLeft += 5;
			if (offsetLeft >= 0)
				offsetLeft = 0;
			offsetRight -= 5;
			if (offsetRight <= 0)
				offsetRight = 0;
			if (offsetLeft == 0) {
				phaseCounter++;
				if (phaseCounter > 20) {
					phaseCounter = 0;
					animPhase = 5;
				}
			}
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetLeft,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetRight,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			if (playerCount == 3) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + 120,
						Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			}
		} else if (animPhase == 5) {
			// Phase 5 spreads them again and holds for 11 frames before waiting for a choice.
			offsetLeft -= 5;
			if (offsetLeft <= (playerCount == 3 ? -65 : -50))
				offsetLeft = (short) (playerCount == 3 ? -65 : -50);
			offsetRight += 5;
			if (offsetRight >= (playerCount == 3 ? 65 : 50))
				offsetRight = (short) (playerCount == 3 ? 65 : 50);
			if (offsetLeft == (playerCount == 3 ? -65 : -50)) {
				phaseCounter++;
				if (phaseCounter > 10) {
					phaseCounter = 0;
					animPhase = 6;
				}
			}
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetLeft,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			GameGraphics.queueImageInts(4, 35, Backdrop.x + 120 + offsetRight,
					Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			if (playerCount == 3) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + 120,
						Backdrop.y + 160, reel[0], (byte) 4, (byte) 0, 45);
			}
		} else if (animPhase == 6) {
			// Phase 6 waits for the player: arrows on both sides of the selected card, and a
			// prompt image below; keyPressed and pointerPressed move selectedIndex and start phase
			// 7.
			GameGraphics.queueImage(4, 60,
					Backdrop.x
							+ (playerCount == 2 ? slotPositions[selectedIndex]
									: slotPositions3[selectedIndex]) - 14,
					Backdrop.y + 160, (byte) 4, (byte) 0, 100);
			GameGraphics.queueImage(4, 60,
					Backdrop.x
							+ (playerCount == 2 ? slotPositions[selectedIndex]
									: slotPositions3[selectedIndex]) + 14,
					Backdrop.y + 160, (byte) 4, (byte) 3, 100);
			for (int i = 0; i < playerCount; i++) {
				GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
						: (int) slotPositions3[i]), Backdrop.y + 160, reel[0],
						(byte) 4, (byte) 0, 45);
			}
			GameGraphics.queueImage(4, 4, Backdrop.x + 95, Backdrop.y + 160
					+ 42, (byte) 0, (byte) 0, 100);
		} else if (animPhase == 7) {
			// Phase 7 flips only the chosen card; when it is face up an effect is spawned once, on
			// the frame where phaseCounter is still zero, and 21 frames later phase 8 starts.
			phaseStep++;
			if (phaseStep > reel.length - 1) {
				phaseStep = (byte) (reel.length - 1);
			}
			if (phaseStep == reel.length - 1) {
				GameGraphics.queueImageRegion(11, 63,
						Backdrop.x + (playerCount == 2 ? (int) slotPositions[selectedIndex]
								: (int) slotPositions3[selectedIndex]),
						Backdrop.y + 160, slotTypes[selectedIndex] * 45, 0, 45,
						59, (byte) 4, (byte) 0, 100);
				// phaseCounter is zero only on the first face-up frame, which keeps the effect
				// from spawning every frame.
				if (phaseCounter == 0) {
					EffectQueue.spawn(
							Backdrop.x + (playerCount == 2 ? (int) slotPositions[selectedIndex]
									: (int) slotPositions3[selectedIndex]),
							Backdrop.y + 160, 22, 0, 120);
				}
				phaseCounter++;
				if (phaseCounter > 20) {
					phaseCounter = 0;
					animPhase = 8;
				}
			}
			for (int i = 0; i < playerCount; i++) {
				if (i == selectedIndex) {
					GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
							: (int) slotPositions3[i]), Backdrop.y + 160,
							reel[phaseStep], (byte) 4, (byte) 0, 45);
				} else {
					GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
							: (int) slotPositions3[i]), Backdrop.y + 160,
							reel[0], (byte) 4, (byte) 0, 45);
				}
			}
		} else if (animPhase == 8) {
			// Phase 8 flips the other cards using countdown, shows the prize name, and after 21
			// frames for part 1 or 41 for other items applies the item and saves.
			countdown++;
			if (countdown > reel.length - 1) {
				countdown = (byte) (reel.length - 1);
			}
			if (countdown == reel.length - 1) {
				for (int i = 0; i < slotTypes.length; i++) {
					if (i != selectedIndex) {
						GameGraphics.queueImageRegion(11, 63,
								Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
										: (int) slotPositions3[i]),
								Backdrop.y + 160, slotTypes[i] * 45, 0,
								45, 59, (byte) 4, (byte) 0, 100);
					}
				}
				phaseCounter++;
				// The prize is applied once because animPhase moves to 9, which no branch handles,
				// so later frames draw only the background and box.
				if (phaseCounter > (slotTypes[selectedIndex] == 5 ? 20 : 40)) {
					lastItem = slotTypes[selectedIndex];
					applyItem(slotTypes[selectedIndex], false);
					animPhase = 9;
					phaseCounter = 0;
					SaveStore.saveProgress(0);
					// Ordinary items return to play on screen 7; the three parts open the item
					// menu 21, which shows the collected parts.
					if (slotTypes[selectedIndex] != 5
							&& slotTypes[selectedIndex] != 6
							&& slotTypes[selectedIndex] != 7) {
						changeState((byte) 7, 0);
						SpriteGame.actors[SpriteGame.activeIndex].setType((byte) 20);
					} else {
						GameGraphics.loadGroup(11);
						System.out.println("44444444444444");
						changeState((byte) 21, 0);
					}
				}
			}
			GameGraphics.queueImageRegion(11, 63,
					Backdrop.x + (playerCount == 2 ? (int) slotPositions[selectedIndex]
							: (int) slotPositions3[selectedIndex]), Backdrop.y
							+ 160, slotTypes[selectedIndex] * 45, 0, 45,
					59, (byte) 4, (byte) 0, 100);
			GameGraphics.queueText("获得:", Backdrop.x + 48, Backdrop.y + 160
					+ 42, (byte) 0, 12800525, 100);
			GameGraphics.queueText(itemNames[slotTypes[selectedIndex]],
					Backdrop.x + 83, Backdrop.y + 160 + 42, (byte) 0, 485600,
					100);
			for (int i = 0; i < playerCount; i++) {
				if (i == selectedIndex) {
					GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
							: (int) slotPositions3[i]), Backdrop.y + 160,
							reel[phaseStep], (byte) 4, (byte) 0, 45);
				} else {
					GameGraphics.queueImageInts(4, 35, Backdrop.x + (playerCount == 2 ? (int) slotPositions[i]
							: (int) slotPositions3[i]), Backdrop.y + 160,
							reel[countdown], (byte) 4, (byte) 0, 45);
				}
			}
		}
	}

	/**
	 * Applies item number item from a draw or gift to the active actor or the shared game values.
	 * Item 2 only adds insurance when isBonus is true; a draw passes false, so drawing it has no
	 * effect here.
	 */
	public static void applyItem(int item, boolean isBonus) {
		switch (item) {
		case 0:
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			return;
		case 1:
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			SpriteGame.actors[SpriteGame.activeIndex].advanceLevel();
			return;
		case 2:
			// Insurance is added through SmsPurchase, which keeps its count.
			if (isBonus) {
				SmsPurchase.addInsured(1);
				return;
			}
			break;
		case 3:
			GameStage.energy = 15000;
			return;
		case 4:
			GameStage.targetScore += 2000;
			return;
		case 5:
			ownedItems[0] = 1;
			return;
		case 6:
			ownedItems[1] = 1;
			return;
		case 7:
			ownedItems[2] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Adds 0 to 3 dots to the initial loading text; stateTicks % 8 / 2 gives 0, 0, 1, 1, 2, 2, 3,
	 * 3, so the cycle repeats every 8 frames.
	 */
	private static void drawLoading(int x, int y) {
		String text = "初始加载中";
		// drawLoading advances stateTicks itself, so this count only runs while the loading text
		// is shown.
		int dotCount = stateTicks % 8 / 2;
		for (int idx = 1; idx <= dotCount; idx++) {
			text = text.concat(".");
		}
		GameGraphics.queueText(text, x + 240 - 120, y + 320, (byte) 2,
				0xFFFFFF, 7000);
		stateTicks++;
	}

	/**
	 * Handles a key: resets the idle count, lets the pause screen resume, lets any open overlay
	 * take the key, then dispatches on state. Keys are ignored until SceneLoader.loaded is true.
	 */
	public final void keyPressed(int keyCode) {
		idleTicks = 0;

		// Only -22 and -11 leave the pause: the saved screen comes back and the last track
		// restarts with its loop count.
		if (state == 9) {
			if (keyCode == -22 || keyCode == -11) {
				state = savedState;
				MusicPlayer.play(MusicPlayer.track, MusicPlayer.loops);
				keyHeld = false;
			}
			return;
		}

		// an open overlay takes the key first
		boolean handled = true;
		switch (subState) {
		case 0:
			handled = false;
			break;
		case 1:
			// A dialog parked in the centre (textIndex 3) resumes sliding out on any key.
			if (textIndex == 3) {
				textIndex = 4;
			}
			break;
		case 2:
			handleScrollKey(keyCode);
			break;
		case 4:
			// The list closes with -22 only when cancelable, leaving menuSelection at -1; -21 and
			// -5 close it keeping the choice; -2 and -1 move the choice, clamped to the first and
			// last item.
			switch (keyCode) {
			case -22:
				if (listCancelable) {
					subState = 0;
					menuSelection = -1;
				}
				break;
			case -21:
			case -5:
				subState = 0;
				break;
			case -2:
				menuSelection = Math.min(menuSelection + 1, listItems.length - 1);
				break;
			case -1:
				menuSelection = Math.max(menuSelection - 1, 0);
				break;
			default:
				break;
			}
			break;
		case 7:
			hintShown = 0;
			// A gift waits for its own key: 35 for type 0, 42 for type 2, 48 for type 3 and 49 for
			// type 1. Other keys set hintShown and, for shop gifts 108 to 113, open purchase item
			// type - 108.
			switch (keyCode) {
			case 35:
				if (giftPhase == 2 && giftType == 0) {
					giftPhase = 3;
					GameStage.resetMark = 1;
				}
				break;
			case 42:
				if (giftPhase == 2 && giftType == 2) {
					giftPhase = 3;
					GameStage.hasSuperFire = true;
				}
				break;
			case 48:
				if (giftPhase == 2 && giftType == 3) {
					giftPhase = 3;
				}
				break;
			case 49:
				if (giftPhase == 2 && giftType == 1) {
					giftPhase = 3;
				}
				break;
			default:
				hintShown = 1;
				if (giftPhase == 2 && giftType == 108) {
					SmsPurchase.selectItem(0);
					giftShown = true;
					giftPhase = 3;
					subState = 0;
				} else if (giftPhase == 2 && giftType == 109) {
					SmsPurchase.selectItem(1);
					giftPhase = 3;
					subState = 0;
				} else if (giftPhase == 2 && giftType == 110) {
					SmsPurchase.selectItem(2);
					giftPhase = 3;
					subState = 0;
				} else if (giftPhase == 2 && giftType == 111) {
					// Insurance above 89 is not offered; 99 reports the limit as reached, 90 to 98
					// as nearly reached.
					if (GameStage.bombCount > 89) {
						showDialog(new String[] { GameStage.bombCount == 99 ? "保险已达到上限！"
								: "保险已接近上限！" });
					} else {
						SmsPurchase.selectItem(3);
					}
					giftPhase = 3;
					subState = 0;
				} else if (giftPhase == 2 && giftType == 112) {
					SmsPurchase.selectItem(4);
					giftPhase = 3;
					subState = 0;
				} else if (giftPhase == 2 && giftType == 113) {
					SmsPurchase.selectItem(5);
					giftPhase = 3;
					subState = 0;
				}
				break;
			}
			break;
		default:
			break;
		}

		// An open overlay consumes the key even when it did nothing with it, so the screen below
		// never sees it.
		if (handled) {
			return;
		}
		if (!SceneLoader.loaded) {
			return;
		}
		if (keyCode == -5 || keyCode == -21)
			keyHeld = true;

		switch (state) {
		// Sound prompt: -22 turns music off, -21 or -5 turns it on at volume 60 with track 0
		// looping; both load image 23 of group 1 and ask SpriteGame for the next screen.
		case -2:
			switch (keyCode) {
			case -22:
				MusicPlayer.state = 1;
				savedCursorX = 0;
				MusicPlayer.track = 0;
				MusicPlayer.loops = -1;
				savedCursorY = -1;
				MusicPlayer.stop();
				GameGraphics.loadImages(1, new String[] { "23" });
				SpriteGame.setPending((byte) 7, (byte) 0);
				break;
			case -21:
			case -5:
				MusicPlayer.volume = 60;
				MusicPlayer.state = 0;
				MusicPlayer.play(0, -1);
				GameGraphics.loadImages(1, new String[] { "23" });
				SpriteGame.setPending((byte) 7, (byte) 0);
				break;
			default:
				break;
			}
			return;
		// Title screen: -5 or 53 requests screens 8 and 18.
		case 0:
			switch (keyCode) {
			case -5:
			case 53:
				SpriteGame.setPending((byte) 8, (byte) 18);
				break;
			default:
				break;
			}
			return;
		case 2:
			handleSlotKey(keyCode);
			return;
		// In-game menu with five entries that wrap from 4 to 0 and back.
		case 3:
			// Keys count only after the panel has slid fully in, which is when drawMainMenu has
			// clamped scrollY to 0.
			if (scrollY >= 0) {
				switch (keyCode) {
				case -22:
					SpriteGame.setPending((byte) 15, (byte) 7);
					selectedSlot = 0;
					scrollY = -200;
					break;
				case -21:
				case -5:
				case 53:
					scrollY = -200;
					switch (selectedSlot) {
					case 0:
						hintShown = 0;
						if (SpriteGame.gameRank == 0) {
							showDialog(new String[] { "此功能未开启" });
						} else {
							changeState((byte) 23, 0);
						}
						break;
					case 1:
						SpriteGame.setPending((byte) 15, (byte) 7);
						break;
					case 2:
						// returnFlag 1 makes the sound screen return to this menu, and the current
						// track and loop count are kept in savedCursorX and savedCursorY so they
						// can be restored.
						returnFlag = 1;
						savedCursorX = MusicPlayer.track;
						savedCursorY = MusicPlayer.loops;
						changeState((byte) 4, 0);
						break;
					case 3:
						// introStep 1 makes the help screen return to this menu instead of the
						// main menu.
						introStep = 1;
						initSprites();
						needsReset = true;
						shakeIndex = 0;
						splashTicks = 0;
						GameGraphics.loadImages(2, new String[] { "6", "12",
								"19" });
						changeState((byte) 5, 0);
						break;
					case 4:
						changeState((byte) 29, 0);
						break;
					default:
						break;
					}
					selectedSlot = 0;
					break;
				case -2:
				case 56:
					if (selectedSlot < 4) {
						selectedSlot++;
					} else {
						selectedSlot = 0;
					}
					break;
				case -1:
				case 50:
					if (selectedSlot > 0) {
						selectedSlot--;
					} else {
						selectedSlot = 4;
					}
					break;
				default:
					break;
				}
			}
			return;
		// Sound screen reached from a menu; both answers return to the main menu 18 when
		// returnFlag is 0, else to the in-game menu 3.
		case 4:
			switch (keyCode) {
			case -22:
				MusicPlayer.volume = 0;
				initSprites();
				MusicPlayer.state = 1;
				MusicPlayer.volume = 0;
				MusicPlayer.stop();
				if (returnFlag == 0) {
					changeState((byte) 18, 0);
				} else {
					changeState((byte) 3, 0);
				}
				break;
			case -21:
			case -5:
				initSprites();
				MusicPlayer.volume = 60;
				musicChanged = true;
				MusicPlayer.state = 0;
				// Restarts the kept track; when coming from the main menu the title track 0
				// replaces it right after.
				MusicPlayer.play(savedCursorX, savedCursorY);
				if (returnFlag == 0) {
					MusicPlayer.play(0, -1);
					changeState((byte) 18, 0);
				} else {
					changeState((byte) 3, 0);
				}
				break;
			default:
				break;
			}
			return;
		// Help and about pages: -4 or 54 goes forward and -3 or 52 back, clamped to 0 through
		// pageCount - 1.
		case 5:
		case 6:
			switch (keyCode) {
			case -22:
				if (introStep == 0) {
					initSprites();
					shakeIndex = 0;
					splashTicks = 0;
					changeState((byte) 18, 0);
				} else {
					changeState((byte) 3, 0);
				}
				break;
			case -4:
			case 54:
				if (HelpMenu.currentPage < HelpMenu.pageCount - 1) {
					HelpMenu.currentPage++;
				}
				break;
			case -3:
			case 52:
				if (HelpMenu.currentPage > 0) {
					HelpMenu.currentPage--;
				}
				break;
			default:
				break;
			}
			return;
		// During play every key goes to the active actor; keyReleased forwards releases the same
		// way.
		case 7:
			SpriteGame.actors[SpriteGame.activeIndex].onKeyPress(keyCode);
			return;
		case 8:
			return;
		case 12:
			return;
		// Main menu input is read only after the buttons have settled (menuState 4).
		case 18:
			if (menuState == 4) {
				switch (keyCode) {
				case -21:
				case -5:
				case 53:
					// Entry 1 needs a save; without one a message appears and the menu does not
					// slide out.
					if (selectedSlot == 1 && !SaveStore.loadProgress(0)) {
						showDialog(new String[] { "没有存档" });
						break;
					}
					menuState = 5;
					break;
				case -4:
				case -2:
				case 54:
				case 56:
					if (selectedSlot < menuOrder.length - 1) {
						selectedSlot++;
					} else {
						selectedSlot = 0;
					}
					break;
				case -3:
				case -1:
				case 50:
				case 52:
					if (selectedSlot > 0) {
						selectedSlot--;
					} else {
						selectedSlot = (short) (menuOrder.length - 1);
					}
					break;
				default:
					break;
				}
			}
			return;
		// Card draw: only phase 6 takes input; the left and right keys wrap selectedIndex over the
		// cards.
		case 20:
			if (animPhase == 6) {
				switch (keyCode) {
				case -21:
				case -5:
				case 53:
					animPhase = 7;
					// At rank 0 with part 1 unbought, the card holding item 5 is swapped into the
					// chosen position, so the pick always reveals part 1; return leaves the loop
					// after the first swap.
					if (SpriteGame.gameRank == 0 && ownedItems[0] == 0
							&& SmsPurchase.messageCountToSend[0] != 0) {
						// make sure the chosen slot holds the first plane part
						for (int i = 0; i < slotTypes.length; i++) {
							if (slotTypes[i] == 5) {
								byte temp = slotTypes[selectedIndex];
								slotTypes[selectedIndex] = slotTypes[i];
								slotTypes[i] = (byte) temp;
								return;
							}
						}
					}
					break;
				case -4:
				case 54:
					if (++selectedIndex > playerCount - 1) {
						selectedIndex = 0;
						return;
					}
					break;
				case -3:
				case 52:
					if (--selectedIndex < 0) {
						selectedIndex = (byte) (playerCount - 1);
						return;
					}
					break;
				default:
					break;
				}
			}
			break;
		case 21:
			handleConfirmKey(keyCode);
			return;
		// Level map screen: -22 goes back to the plane selection screen with level 0 and resets
		// the skill, effect and energy values used there.
		case 22:
			switch (keyCode) {
			case -22:
				selectedSlot = 0;
				gameOverFlag = true;
				SpriteGame.level = (byte) selectedSlot;
				GameGraphics.removeImageGroup(10);
				SpriteGame.setPending((byte) 3, (byte) 2);
				initSprites();
				barFilled = false;
				GameStage.skillStateA = 0;
				GameStage.skillStateB = 0;
				GameStage.skillStateC = 0;
				GameStage.effectA.counter = 0;
				GameStage.effectA.stateB = (byte) (0);
				GameStage.effectD.counter = 0;
				GameStage.effectD.stateB = (byte) (0);
				GameStage.effectE.counter = 0;
				GameStage.effectE.stateB = (byte) (0);
				GameStage.phaseTimer = 0;
				GameStage.energy = 0;
				animIndex = 0;
				animTicks = 0;
				animFrame = 9;
				animMode = 0;
				break;
			case -21:
			case -5:
			case 53:
				// With the level purchase still open and the item menu already passed, confirming
				// opens purchase item 6 instead of starting the level.
				if (SmsPurchase.messageCountToSend[6] != 0 && !needsReset) {
					SmsPurchase.selectItem(6);
					nextScreen = 1;
					break;
				}
				SpriteGame.refreshSprites();
				// If the item menu has not been passed yet and part 1 is still unbought, the item
				// menu comes first; otherwise the level at the cursor starts as gameRank.
				if (needsReset && SmsPurchase.messageCountToSend[0] != 0) {
					GameGraphics.removeImageGroup(10);
					GameGraphics.loadGroup(11);
					System.out.println("bbbbbbbbbbbbbb");
					SpriteGame.setPending((byte) -1, (byte) 21);
					initSprites();
				} else {
					needsReset = false;
					System.out.println("bbbbbbbbbbbbbbaaaaaaaaaaaaaaaaaaaaaaaaaa");
					SpriteGame.gameRank = (byte) selectedSlot;
					SpriteGame.continueFlag = false;
					SpriteGame.setPending((byte) 2, (byte) 7);
				}
				selectedSlot = 0;
				break;
			default:
				break;
			}
			return;
		// Shop with six entries wrapping from 5 to 0; input starts once drawTitleScroll has
		// clamped the panel at -35.
		case 23:
			if (scrollY >= -35) {
				switch (keyCode) {
				case -22:
					shopShown = false;
					SpriteGame.setPending((byte) 15, (byte) 7);
					scrollY = -200;
					selectedSlot = 0;
					break;
				case -21:
				case -5:
				case 53:
					// An entry whose purchase count is zero is already bought, so a message
					// replaces the purchase; entry 3 is insurance, which is limited by count
					// instead.
					if (selectedSlot == 0 && SmsPurchase.messageCountToSend[0] == 0) {
						showDialog(new String[] { "已购买超级战机" });
						break;
					}
					if (selectedSlot == 1 && SmsPurchase.messageCountToSend[1] == 0) {
						showDialog(new String[] { "已购买僚机" });
						break;
					}
					if (selectedSlot == 2 && SmsPurchase.messageCountToSend[2] == 0) {
						showDialog(new String[] { "已购买超级护甲" });
						break;
					}
					if (selectedSlot == 4 && SmsPurchase.messageCountToSend[4] == 0) {
						showDialog(new String[] { "已购买无尽能量" });
						break;
					}
					if (selectedSlot == 5 && SmsPurchase.messageCountToSend[5] == 0) {
						showDialog(new String[] { "已购买终极火力" });
						break;
					}
					instance.hintShown = 0;
					if (selectedSlot == 3 && GameStage.bombCount > 89) {
						showDialog(new String[] { GameStage.bombCount == 99 ? "保险已达到上限！"
								: "保险已接近上限！" });
						break;
					}
					SmsPurchase.selectItem(selectedSlot);
					scrollY = -200;
					selectedSlot = 0;
					break;
				case -2:
				case 56:
					if (selectedSlot < 5) {
						selectedSlot++;
					} else {
						selectedSlot = 0;
					}
					break;
				case -1:
				case 50:
					if (selectedSlot > 0) {
						selectedSlot--;
					} else {
						selectedSlot = 5;
					}
					break;
				default:
					break;
				}
			}
			return;
		case 24:
			return;
		// Exit question: -22 returns to the main menu, -21 or -5 ends the application.
		case 25:
			switch (keyCode) {
			case -22:
				changeState((byte) 18, 0);
				break;
			case -21:
			case -5:
				GMIDlet.exitApp();
				break;
			default:
				break;
			}
			return;
		case 27:
			return;
		// Promotional page: -22 goes back through the loading screen, -21 opens the link for the
		// shown entry, -4 and -3 change the entry.
		case 28:
			switch (keyCode) {
			case -22:
				changeState((byte) 1, 0);
				SpriteGame.setPending((byte) 5, (byte) 18);
				break;
			case -21:
				GMIDlet.instance.openTjLink(menuIndex);
				break;
			case -4:
				menuTicks = 0;
				menuIndex = (menuIndex == menuTitles.length - 1) ? 0
						: (menuIndex + 1);
				break;
			case -3:
				menuTicks = 0;
				menuIndex = (menuIndex == 0) ? menuTitles.length - 1
						: (menuIndex - 1);
				break;
			default:
				break;
			}
			return;
		// Back-to-menu question: -22 returns to the in-game menu, -21 leaves play.
		case 29:
			switch (keyCode) {
			case -22:
				changeState((byte) 3, 0);
				break;
			case -21:
				SpriteGame.setPending((byte) 3, (byte) 18);
				// Fresh Vectors replace the shared sprite, enemy, projectile and monster lists, so
				// the next game starts without leftovers.
				Sprite.sprites = new Vector();
				Enemy.actors = new Vector();
				Enemy.projectiles = new Vector();
				Monster2.instances = new Vector();
				break;
			default:
				break;
			}
			return;
		// Restart question: -22 returns to the main menu; -21 clears progress and either opens the
		// level map (level purchase still open) or starts a new game through screen 9 with all
		// parts and unlocks cleared.
		case 30:
			switch (keyCode) {
			case -22:
				changeState((byte) 18, 0);
				break;
			case -21:
				if (SmsPurchase.messageCountToSend[6] != 0) {
					createCursor();
					SpriteGame.setPending((byte) 13, (byte) 22);
					SpriteGame.gameRank = 0;
					hasBought = false;
					unlockedLevels = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
					break;
				}
				SpriteGame.settingId = 0;
				canContinue = false;
				needsReset = true;
				gameOverFlag = false;
				SpriteGame.setPending((byte) 9, (byte) 2);
				initSprites();
				animIndex = 0;
				animTicks = 0;
				animFrame = 9;
				animMode = 0;
				hasBought = false;
				GameStage.tutorialStep = 0;
				GameStage.isGameOver = false;
				GameStage.hasSuperFire = false;
				unlockedLevels = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				ownedItems = new byte[] { 0, 0, 0 };
				SpriteGame.gameRank = 0;
				selectedSlot = 0;
				SpriteGame.level = (byte) 0;
				break;
			default:
				break;
			}
			return;
		case 99:
			overlay.onKey(keyCode);
			return;
		default:
			break;
		}
	}

	/**
	 * Any release clears keyHeld; during play the release also reaches the active actor.
	 */
	public final void keyReleased(int key) {
		keyHeld = false;
		switch (state) {
		case 7:
			SpriteGame.actors[SpriteGame.activeIndex].onKeyRelease(key);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the screen and resets stateTicks and keyHeld. transitionType 0 switches at once; 1
	 * switches at once and plays the fade from dark to clear; 2 keeps the current screen until the
	 * fade from clear to dark has run its 15 frames.
	 */
	public static void changeState(byte newState, int transitionType) {
		// Entering the main menu checks for a save each time, so its button order and the meaning
		// of the first entry follow the current save.
		if (newState == 18) {
			if (SaveStore.loadProgress(0)) {
				menuOrder = new byte[] { 1, 0, 2, 3, 4, 5, 6, 7 };
				hasItemSet = true;
			} else {
				menuOrder = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
				hasItemSet = false;
			}
		}
		stateTicks = 0;
		// Leaving the loading screen keeps prevState pointing at the screen before loading.
		if (state != 1) {
			prevState = state;
		}
		transitionMode = (byte) transitionType;
		switch (transitionMode) {
		case 0:
			state = newState;
			flashing = false;
			break;
		// Case 1 falls through into case 2, so it also sets pendingState and starts the fade.
		case 1:
			state = newState;
		case 2:
			pendingState = newState;
			flashIndex = 0;
			flashing = true;
			break;
		default:
			break;
		}
		keyHeld = false;
	}

	/**
	 * Music question over a blacked-out backdrop, with the on and off choices on the soft keys.
	 */
	private void drawSoundPrompt() {
		SpriteGame.drawBlackout(0, 0);
		GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true,
				(byte) 0, 0, 0);
		GameGraphics.queueText("是否开启音乐", 120, 130, (byte) 4, 0xffffff, 0);
		GameGraphics.queueText("(关闭音乐可使得游戏", 120, 160, (byte) 4, 0xffffff, 0);
		GameGraphics.queueText("更加流畅)", 120, 190, (byte) 4, 0xffffff, 0);
		drawSoftKeys("开启", "关闭", 0);
	}

	/**
	 * Starts a short warning box; tipType 0 warns about too little insurance, any other value that
	 * energy is not full.
	 */
	public static void setTip(int tipType) {
		tipTimer = 1;
		tipValue = (short) tipType;
	}

	/**
	 * Queues the warning for 22 calls after setTip: tipTimer goes 2 to 23 while drawing, then
	 * reaching 24 turns it off.
	 */
	public static void drawTipNow() {
		if (tipTimer >= 1) {
			if (++tipTimer < 24) {
				GameGraphics.queueRect(Backdrop.x, Backdrop.y + 160, 238, 67,
						true, (byte) 2, 8512511, 8000);
				GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 160 - 1,
						236, 64, true, (byte) 2, 3644, 8000);
				GameGraphics.queueText(tipValue == 0 ? "保险数量不足！" : "能量未满！",
						Backdrop.x + 120, Backdrop.y + 160 - 38, (byte) 4,
						11429887, 8000);
				return;
			}
			tipTimer = 0;
		}
	}

	/**
	 * Resets the bar fills and the four selection-screen Agents' counters; the Agents are created
	 * only the first time, when sprites[0] is still null.
	 */
	public final void initSprites() {
		for (int i = 0; i < slotProgress.length; i++) {
			this.slotProgress[i] = 0;
		}
		if (sprites[0] == null) {
			sprites[0] = new Agent((short) 46);
			sprites[0].dx = 170;
			sprites[0].dy = 48;
			sprites[0].stateA = sprites[0].stateB = (byte) 3;
			sprites[0].facing = 3;
			sprites[0].visible = true;

			sprites[1] = new Agent((short) 47);
			sprites[1].dx = 170;
			sprites[1].dy = 93;
			sprites[1].stateA = sprites[1].stateB = (byte) 3;
			sprites[1].facing = 3;
			sprites[1].visible = true;

			sprites[2] = new Agent((short) 48);
			sprites[2].dx = 170;
			sprites[2].dy = 138;
			sprites[2].stateA = sprites[2].stateB = (byte) 3;
			sprites[2].facing = 3;
			sprites[2].visible = true;

			sprites[3] = new Agent((short) 45);
			sprites[3].dx = 157;
			sprites[3].dy = 227;
			sprites[3].stateA = sprites[3].stateB = (byte) -1;
			sprites[3].facing = 3;
			sprites[3].visible = true;
		}
		// Resetting counters restarts the Agents' animations each time the screen is prepared.
		sprites[0].counter = 0;
		sprites[1].counter = 0;
		sprites[2].counter = 0;
		sprites[3].counter = 0;
	}

	/**
	 * Draws the plane selection screen: a slide-in driven by animIndex through ten offsets, three
	 * filling bars, the Agents, the plane swap animation driven by animFrame, and a counter that
	 * raises the level shown until the bars are armed. It also marks inShop so later confirms
	 * return to the game.
	 */
	private void drawSlotScreen(int mode) {
		inShop = true;
		int cxSlot = Backdrop.x;
		int cySlot = Backdrop.y;

		GameGraphics.queueRect(cxSlot, cySlot, 240, 320, true, (byte) 0,
				132116, 0);

		// Ten-step slide-in tables are indexed by animIndex, which stops at 9 where every offset
		// is 0.
		int[] bgOffsets = { -36, -36, -27, -27, -18, -18, -9, -9, 0, 0 };
		GameGraphics.queueImage(2, 5, cxSlot, cySlot + 1 + bgOffsets[animIndex],
				(byte) 0, (byte) 0, 0);
		GameGraphics.queueImage(2, 20, cxSlot + 6, cySlot + 7
				+ bgOffsets[animIndex], (byte) 0, (byte) 0, 0);

		int[] offsets = { -200, -200, -110, -110, -70, -70, -30, -30, 0, 0 };
		int[] offsets1 = { 300, 300, 60, 60, 40, 40, 20, 20, 0, 0 };

		// fill bars: each full bar cell stands for 25 points
		for (int n = 0; n < 3; n++) {
			// A bar stops exactly at its target. The cell count rounds up while the value is not a
			// multiple of 25 and under 100; otherwise the target decides, so target 60 reaching 60
			// shows 60 / 25 + 1 = 3 cells, and target 100 shows 4.
			if (slotProgress[n] >= slotCapacity[SpriteGame.level][n]) {
				slotProgress[n] = slotCapacity[SpriteGame.level][n];
			} else {
				slotProgress[n] += 3;
			}
			int offset = offsets1[animIndex];
			int row = n;
			int filled;
			if (slotProgress[row] % 25 != 0 && slotProgress[row] < 100) {
				filled = slotProgress[row] / 25 + 1;
			} else {
				filled = slotCapacity[SpriteGame.level][row] / 25;
			}
			for (int i = 0; i < filled; i++) {
				GameGraphics.queueImageInts(2, 10, offset + cxSlot + 168 + i
						* 14, 0 + cySlot + 62 + row * 48, barRegions[0],
						(byte) 2, (byte) 0, 102);
			}
			for (int i = filled; i < 4; i++) {
				GameGraphics.queueImageInts(2, 10, offset + cxSlot + 168 + i
						* 14, 0 + cySlot + 62 + row * 48, barRegions[1],
						(byte) 2, (byte) 0, 102);
			}
		}
		// The wobble changes every second frame and turns at ±3, giving a 12-frame cycle.
		if (tick % 2 == 0) {
			if (bobDirection == 0) {
				if (++bobOffset >= 3) {
					bobDirection = 1;
				}
			} else if (bobDirection == 1 && --bobOffset <= -3) {
				bobDirection = 0;
			}
		}

		if (sprites != null) {
			for (int idx = 0; idx < sprites.length; idx++) {
				if (idx == 3) {
					// The fourth Agent is drawn only when no swap is running (frame 0 or 9), with
					// its x depending on which plane is selected.
					if (animFrame == 0 || animFrame == 9) {
						sprites[idx].dx = (selectedSlot != 0 && selectedSlot != 2 ? 162
								: 157) + offsets1[animIndex];
						sprites[idx].dy = selectedSlot == 0 ? 227 + bobOffset
								: 215 + bobOffset;
						sprites[idx].update();
						sprites[idx].render(2);
					}
				} else {
					sprites[idx].dx = 170 + offsets1[animIndex];
					sprites[idx].update();
					sprites[idx].render(2);
				}
			}
		}
		// Swap offsets: animMode 1 counts animFrame 0 to 9, so the picture at offsets2 enters from
		// the right while the one at offsets3 leaves to the left; animMode 2 counts 9 to 0, the
		// reverse.
		int[] offsets2 = { 240, 240, 170, 170, 100, 100, 50, 50, 0, 0 };
		int[] offsets3 = { 0, 0, -50, -50, -100, -100, -170, -170, -240, -240 };

		// Each plane has its own pair of pictures, chosen by the direction of the swap; the second
		// picture is added only after the slide-in has finished.
		if (selectedSlot == 2) {
			if (animMode == 2) {
				GameGraphics.queueImage(2, 18, cxSlot + 24
						+ offsets1[animIndex] + offsets2[animFrame], cySlot
						+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 32, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			} else {
				GameGraphics.queueImage(2, 32, cxSlot + 24
						+ offsets1[animIndex] + offsets2[animFrame], cySlot
						+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 1, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			}
		} else if (selectedSlot == 1) {
			if (animMode == 2) {
				GameGraphics.queueImage(2, 1, cxSlot + 24
						+ offsets1[animIndex] + offsets2[animFrame], cySlot
						+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 18, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			} else {
				GameGraphics.queueImage(2, 18, cxSlot + 24
						+ offsets1[animIndex] + offsets2[animFrame], cySlot
						+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 32, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			}
		} else if (selectedSlot == 0) {
			if (animMode == 2) {
				GameGraphics.queueImage(2, 32, cxSlot + 24
						+ offsets1[animIndex] + offsets2[animFrame], cySlot
						+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 1, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			} else {
				GameGraphics.queueImage(2, 1, cxSlot + 24 + offsets1[animIndex]
						+ offsets2[animFrame], cySlot + 180 + bobOffset,
						(byte) 0, (byte) 0, 3);
				if (animIndex >= offsets1.length - 1) {
					GameGraphics.queueImage(2, 18, cxSlot + 24
							+ offsets1[animIndex] + offsets3[animFrame], cySlot
							+ 180 + bobOffset, (byte) 0, (byte) 0, 3);
				}
			}
		}
		GameGraphics.queueImage(2, 7, cxSlot + 120, cySlot + 292,
				(byte) 3, (byte) 0, 0);
		GameGraphics.queueImage(2, selectedSlot == 0 ? 23 : 24, cxSlot + 120,
				cySlot + 292, (byte) 3, (byte) 0, 1);

		// The third bar full adds two side decorations whose frame alternates every two ticks.
		if (slotProgress[2] >= slotCapacity[SpriteGame.level][2]) {
			GameGraphics.queueImageRegion(2, 12, cxSlot + 13 - bobOffset,
					cySlot + 220, tick / 2 % 2 * 25, 0, 25, 34, (byte) 0,
					(byte) 0, 0);
			GameGraphics.queueImageRegion(2, 12, cxSlot + 207 + bobOffset,
					cySlot + 220, tick / 2 % 2 * 25, 0, 25, 34, (byte) 0,
					(byte) 1, 0);
		}

		GameGraphics.queueImage(2, 4, cxSlot, cySlot + 320 - 23, (byte) 0,
				(byte) 0, 0);
		GameGraphics.queueImage(2, 19, cxSlot + 240 - 68, cySlot + 320 - 23,
				(byte) 0, (byte) 0, 0);

		// The stage preview is clipped to its window, then the clip is widened back to the full
		// screen for the rest.
		GameGraphics.queueClip(cxSlot + 11, cySlot + 37, 135, 150, 15);
		SpriteGame.previewStage(offsets[animIndex], 0,
				animIndex == offsets1.length - 1);
		GameGraphics.queueClip(cxSlot, cySlot, 240, 320, 15);

		GameGraphics.queueImage(2, 27, cxSlot + 103 + offsets[animIndex],
				cySlot + 46, (byte) 0, (byte) 0, 25);

		if (barFilled) {
			GameGraphics.queueImage(2, 31, cxSlot + 110, cySlot + 54,
					(byte) 0, (byte) 0, 25);
		} else {
			GameGraphics.queueImage(2, 29, cxSlot + 111 + offsets[animIndex],
					cySlot + 52, (byte) 0, (byte) 0, 25);
			GameGraphics.queueNumber(
					SpriteGame.spriteGroups[selectedSlot][0].getLevel(), 2,
					28, cxSlot + 129 + offsets[animIndex], cySlot + 53, 10, 1,
					(byte) 0, 100);
		}

		// Every 40 frames, while getLevel() stays under 6, an effect is spawned and setLevel is
		// called; once it reports 6 or more, barFilled stops this counter.
		if (tick % 40 == 0 && !barFilled) {
			if (SpriteGame.spriteGroups[selectedSlot][0].getLevel() < 6) {
				EffectQueue.spawn(cxSlot + 111 - 5, cySlot + 52 - 5, 29, 0, 100);
				SpriteGame.spriteGroups[selectedSlot][0]
						.setLevel(SpriteGame.spriteGroups[selectedSlot][0]
								.getLevel() - 1 + 1);
			} else {
				barFilled = true;
			}
		}

		// Once armed, energy is fixed at 15000 and the selected plane's skill state is moved from
		// 0 to 1 once.
		if (barFilled) {
			GameStage.energy = 15000;
			if (selectedSlot == 0) {
				if (GameStage.skillStateA == 0) {
					GameStage.skillStateA = 1;
				}
			} else if (selectedSlot == 1) {
				if (GameStage.skillStateB == 0) {
					GameStage.skillStateB = 1;
				}
			} else if (selectedSlot == 2 && GameStage.skillStateC == 0) {
				GameStage.skillStateC = 1;
			}
		}

		// animTicks is not reset here, so after the first 12 frames animIndex and animFrame
		// advance every frame until they reach their ends; the Agent counters restart at each
		// slide-in step.
		if (++animTicks >= 12) {
			if (++animIndex >= offsets1.length) {
				animIndex = offsets1.length - 1;
			} else {
				sprites[0].counter = 0;
				sprites[1].counter = 0;
				sprites[2].counter = 0;
				sprites[3].counter = 0;
			}
			if (animMode == 1) {
				if (++animFrame >= offsets2.length) {
					animFrame = offsets2.length - 1;
					return;
				}
			} else if (animMode == 2 && --animFrame <= 0) {
				animFrame = 0;
			}
		}
	}

	/**
	 * Keys on the plane selection screen: nothing happens until all three bars reach their
	 * targets. -22 returns to the main menu, confirm moves on to the level map or item menu, and
	 * left and right change the plane, resetting the bars and the values shown there.
	 */
	private void handleSlotKey(int mode) {
		// Returning early here also blocks the back key while bars are still filling.
		for (int n = 0; n < 3; n++) {
			if (slotProgress[n] < slotCapacity[SpriteGame.level][n]) {
				return;
			}
		}

		switch (mode) {
		case -22:
			SpriteGame.setPending((byte) 10, (byte) 18);
			initSprites();
			barFilled = false;
			GameStage.skillStateA = 0;
			GameStage.skillStateB = 0;
			GameStage.skillStateC = 0;
			GameStage.effectA.counter = 0;
			GameStage.effectA.stateB = (byte) (0);
			GameStage.effectD.counter = 0;
			GameStage.effectD.stateB = (byte) (0);
			GameStage.effectE.counter = 0;
			GameStage.effectE.stateB = (byte) (0);
			GameStage.phaseTimer = 0;
			GameStage.energy = 0;
			SpriteGame.spriteGroups[0][0].setLevel(4);
			SpriteGame.spriteGroups[1][0].setLevel(4);
			SpriteGame.spriteGroups[2][0].setLevel(4);
			selectedSlot = 0;
			SpriteGame.level = 0;
			return;
		case -21:
		case -5:
		case 53:
			// Plane 1 needs the level purchase and plane 2 needs part 1 bought; otherwise a
			// message explains why the choice is refused.
			if (SmsPurchase.messageCountToSend[6] != 0 && selectedSlot == 1) {
				showDialog(new String[] { "需要购买开通关卡才能开启" });
				return;
			}
			if (selectedSlot == 2 && SmsPurchase.messageCountToSend[0] != 0) {
				showDialog(new String[] { "集齐3个部件后开启" });
				return;
			}
			System.out.println("00000000");
			// A game already past the item menu goes straight to the map, through screen 1 when
			// something was bought or -1 when not.
			if (!needsReset) {
				System.out.println("11111111");
				if (hasBought) {
					System.out.println("22222222");
					SpriteGame.setPending((byte) 1, (byte) 22);
				} else {
					System.out.println("33333333");
					SpriteGame.setPending((byte) -1, (byte) 22);
				}
				System.out.println("44444444");
				createCursor();
				System.out.println("66666666");
				initSprites();
			} else {
				System.out.println("55555555");
				// With part 1 bought, levels up to gameRank are unlocked, the four selection
				// images are released and the map opens; the return skips the resets below.
				if (SmsPurchase.messageCountToSend[0] == 0) {
					System.out.println("88888888");
					createCursor();
					System.out.println("engine.gameRank==" + SpriteGame.gameRank);
					// For gameRank 2, for example, flags 0, 1 and 2 become 1 and the rest 0.
					for (int i = 0; i < unlockedLevels.length; i++) {
						if (i <= SpriteGame.gameRank) {
							unlockedLevels[i] = 1;
						} else {
							unlockedLevels[i] = 0;
						}
					}
					GameGraphics.removeImage(3, 46);
					GameGraphics.removeImage(3, 47);
					GameGraphics.removeImage(3, 45);
					GameGraphics.removeImage(3, 48);
					SpriteGame.setPending((byte) 1, (byte) 22);
					GameStage.skillStateA = 0;
					GameStage.skillStateB = 0;
					GameStage.skillStateC = 0;
					GameStage.effectA.counter = 0;
					GameStage.effectA.stateB = (byte) (0);
					GameStage.effectD.counter = 0;
					GameStage.effectD.stateB = (byte) (0);
					GameStage.effectE.counter = 0;
					GameStage.effectE.stateB = (byte) (0);
					GameStage.phaseTimer = 0;
					System.out.println("engine.gameRank111=="
							+ SpriteGame.gameRank);
					return;
				}
				System.out.println("7777777777");
				prevState = 2;
				GameGraphics.loadGroup(11);
				SpriteGame.setPending((byte) 1, (byte) 21);
				initSprites();
			}
			SpriteGame.spriteGroups[0][0].setLevel(4);
			SpriteGame.spriteGroups[1][0].setLevel(4);
			SpriteGame.spriteGroups[2][0].setLevel(4);
			barFilled = false;
			GameStage.skillStateA = 0;
			GameStage.skillStateB = 0;
			GameStage.skillStateC = 0;
			GameStage.effectA.counter = 0;
			GameStage.effectA.stateB = (byte) (0);
			GameStage.effectD.counter = 0;
			GameStage.effectD.stateB = (byte) (0);
			GameStage.effectE.counter = 0;
			GameStage.effectE.stateB = (byte) (0);
			GameStage.phaseTimer = 0;
			GameStage.energy = 0;
			break;
		// Next plane: selectedSlot wraps 0, 1, 2, 0 and becomes SpriteGame.level; animMode 2 with
		// animFrame 9 plays the swap from the left.
		case -4:
		case -2:
		case 54:
		case 56:
			if (selectedSlot < 2) {
				selectedSlot++;
			} else {
				selectedSlot = 0;
			}
			SpriteGame.level = (byte) selectedSlot;
			SpriteGame.spriteGroups[0][0].setLevel(4);
			SpriteGame.spriteGroups[1][0].setLevel(4);
			SpriteGame.spriteGroups[2][0].setLevel(4);
			initSprites();
			barFilled = false;
			GameStage.skillStateA = 0;
			GameStage.skillStateB = 0;
			GameStage.skillStateC = 0;
			GameStage.effectA.counter = 0;
			GameStage.effectA.stateB = (byte) (0);
			GameStage.effectD.counter = 0;
			GameStage.effectD.stateB = (byte) (0);
			GameStage.effectE.counter = 0;
			GameStage.effectE.stateB = (byte) (0);
			GameStage.phaseTimer = 0;
			GameStage.energy = 0;
			animMode = 2;
			animFrame = 9;
			return;
		// Previous plane: wraps 2, 1, 0, 2; animMode 1 with animFrame 0 plays the swap from the
		// right.
		case -3:
		case -1:
		case 50:
		case 52:
			if (selectedSlot > 0) {
				selectedSlot--;
			} else {
				selectedSlot = 2;
			}
			SpriteGame.level = (byte) selectedSlot;
			SpriteGame.spriteGroups[0][0].setLevel(4);
			SpriteGame.spriteGroups[1][0].setLevel(4);
			SpriteGame.spriteGroups[2][0].setLevel(4);
			initSprites();
			barFilled = false;
			GameStage.skillStateA = 0;
			GameStage.skillStateB = 0;
			GameStage.skillStateC = 0;
			GameStage.effectA.counter = 0;
			GameStage.effectA.stateB = (byte) (0);
			GameStage.effectD.counter = 0;
			GameStage.effectD.stateB = (byte) (0);
			GameStage.effectE.counter = 0;
			GameStage.effectE.stateB = (byte) (0);
			GameStage.phaseTimer = 0;
			GameStage.energy = 0;
			animMode = 1;
			animFrame = 0;
			return;
		default:
			break;
		}
	}

	/**
	 * Item menu showing the collected super fighter parts; it draws nothing until image 61 of
	 * group 11 is loaded.
	 */
	private void drawItemMenu(int mode) {
		if (GameGraphics.getImage(11, 61) == null) {
			return;
		}
		GameGraphics.queueImage(11, 61, Backdrop.x, Backdrop.y, (byte) 0,
				(byte) 0, 0);

		int[][] positions = { { 28, 43 }, { 50, 211 }, { 180, 193 } };

		// owned parts blink for a while before they stay visible
		if (flashCountdown > 0) {
			// For 24 frames owned parts are hidden on every third frame, which makes them blink;
			// after that they are always drawn.
			if (tick % 3 != 0) {
				for (int i = 0; i < ownedItems.length; i++) {
					if (ownedItems[i] == 1) {
						GameGraphics.queueImageRegion(11, 63, Backdrop.x + 10
								+ positions[i][0], Backdrop.y + 42
								+ positions[i][1], (i + 5) * 45, 0, 45, 59,
								(byte) 4, (byte) 0, 0);
					}
				}
			}
			// The count stops at -1, so the steady branch below takes over for good.
			if (--flashCountdown <= -1) {
				flashCountdown = -1;
			}
		} else {
			for (int i = 0; i < ownedItems.length; i++) {
				if (ownedItems[i] == 1) {
					GameGraphics.queueImageRegion(11, 63, Backdrop.x + 10
							+ positions[i][0], Backdrop.y + 42
							+ positions[i][1], (i + 5) * 45, 0, 45, 59,
							(byte) 4, (byte) 0, 0);
				}
			}
		}

		// While needsReset is set, an information box and a prompt blink with the same 6-of-10
		// frame rhythm as the title screen.
		if (needsReset) {
			GameGraphics.queueRect(Backdrop.x, Backdrop.y + 200 - 83, 238, 67,
					true, (byte) 4, 8512511, 0);
			GameGraphics.queueRect(Backdrop.x + 1, Backdrop.y + 200 - 83 + 1,
					236, 64, true, (byte) 4, 3644, 0);
			GameGraphics.queueImage(11, 68, Backdrop.x + 120, Backdrop.y + 150,
					(byte) 4, (byte) 0, 0);
			blinkTimer++;
			if (blinkTimer >= 10)
				blinkTimer = 0;
			if (blinkTimer <= 5) {
				GameGraphics.queueImageRegion(11, 87, Backdrop.x + 120,
						Backdrop.y + 285 + 14, 0, 0, 109, 17, (byte) 4,
						(byte) 0, 0);
			} else {
				GameGraphics.queueImageRegion(11, 87, Backdrop.x + 120,
						Backdrop.y + 285 + 14, 0, 17, 109, 17, (byte) 4,
						(byte) 0, 0);
			}
		}

		if (GameGraphics.getImage(4, 64) == null) {
			GameGraphics.loadImages(4, new String[] { "64" });
		}
		GameGraphics.queueImage(4, 64, Backdrop.x, Backdrop.y + 320 - 23,
				(byte) 0, (byte) 0, 0);
		// The animated purchase button appears only when part 1 is owned and the information box
		// is gone; its frame steps every three ticks through three rows.
		if (ownedItems[0] != 0 && !needsReset) {
			GameGraphics.queueImageRegion(11, 62, Backdrop.x + 240 - 73,
					Backdrop.y + 320 - 28, 0, tick / 3 % 3 * 24, 69, 24,
					(byte) 0, (byte) 0, 0);
		}
	}

	/**
	 * Keys on the item menu; all are ignored while owned parts are still blinking.
	 */
	private void handleConfirmKey(int key) {
		for (int i = 0; i < ownedItems.length; i++) {
			if (ownedItems[i] == 1 && flashCountdown > 0) {
				return;
			}
		}
		switch (key) {
		// -22 reports part 1 as already bought when its purchase count is zero, or opens the
		// purchase when part 1 is owned and the box is closed.
		case -22:
			if (SmsPurchase.messageCountToSend[0] == 0) {
				showDialog(new String[] { "已购买超级战机" });
				return;
			}
			if (ownedItems[0] != 0 && !needsReset) {
				SmsPurchase.selectItem(0);
				return;
			}
			break;
		case -21:
		case -5:
		case 53:
			// Confirm clears the information box, frees group 11 and marks the level's actor
			// before choosing where to go next.
			needsReset = false;
			GameGraphics.removeImageGroup(11);
			SpriteGame.actors[SpriteGame.level].markShotsFired();
			// The order of these checks decides the route: a draw started from the selection
			// screen, a shop gift, a purchase return, an open level purchase, then the default
			// return to play.
			if (inShop) {
				shakeIndex = 0;
				SpriteGame.setPending((byte) 11, (byte) 7);
			} else if (giftShown) {
				System.out.println("2222222222222");
				changeState((byte) 7, 0);
				giftShown = false;
			} else if (fromPurchase) {
				System.out.println("33333333333333333");
				SpriteGame.setPending((byte) 15, (byte) 7);
				fromPurchase = false;
			} else if (SmsPurchase.messageCountToSend[6] != 0) {
				SmsPurchase.selectItem(6);
			} else if (SmsPurchase.messageCountToSend[0] == 0) {
				SpriteGame.setPending((byte) 11, (byte) 7);
			} else {
				System.out.println("4");
				SpriteGame.setPending((byte) 11, (byte) 7);
				SpriteGame.actors[SpriteGame.activeIndex].setType((byte) 20);
			}
			flashCountdown = 24;
			return;
		default:
			// Any other key only closes the information box.
			if (needsReset) {
				needsReset = false;
			}
			break;
		}
	}

	/**
	 * Loads the level map images and puts a new cursor Agent at the map point of gameRank, which
	 * also becomes selectedSlot.
	 */
	public static void createCursor() {
		GameGraphics.loadGroup(10);
		selectedSlot = (short) SpriteGame.gameRank;
		cursorSprite = new Agent((short) 50);
		cursorSprite.dx = Backdrop.x + slotPositions[selectedSlot][0];
		cursorSprite.dy = Backdrop.y + slotPositions[selectedSlot][1];
		cursorSprite.stateB = 0;
		cursorSprite.stateA = 0;
		cursorSprite.facing = 3;
		cursorSprite.visible = true;
	}

	/**
	 * Draws the level map; selectedSlot is forced back to gameRank every frame, so the cursor
	 * always sits on the current level.
	 */
	private static void drawSelectScreen(int mode) {
		if (selectedSlot != SpriteGame.gameRank) {
			selectedSlot = (short) SpriteGame.gameRank;
		}
		GameGraphics.queueImage(10, 73, Backdrop.x, Backdrop.y, (byte) 0,
				(byte) 0, 0);
		// A small marker below the map moves 15 pixels per level, for example x 75 for level 2.
		GameGraphics.queueRect(Backdrop.x + 45 + selectedSlot * 15,
				Backdrop.y + 271, 12, 9, true, (byte) 0, 13206799, 0);
		GameGraphics.queueImage(10, 74, Backdrop.x
				+ slotPositions[selectedSlot][0], Backdrop.y
				+ slotPositions[selectedSlot][1] + 25, (byte) 4, (byte) 0, 0);

		// Only unlocked points get their level icon, and an icon id of -1 is skipped.
		for (int n = 0; n < unlockedLevels.length; n++) {
			if (unlockedLevels[n] == 1 && slotPositions[n][2] != -1) {
				GameGraphics.queueImage(10, slotPositions[n][2], Backdrop.x
						+ slotPositions[n][0], Backdrop.y + slotPositions[n][1],
						(byte) 4, (byte) 0, 0);
			}
		}

		// Four double lines reach 320 pixels out from the cursor, leaving a gap of about 27 pixels
		// around it, so they cross the whole screen.
		cursorSprite.dx = Backdrop.x + slotPositions[selectedSlot][0];
		cursorSprite.dy = Backdrop.y + slotPositions[selectedSlot][1];
		cursorSprite.update();
		cursorSprite.render(0);

		// cross-hair lines through the cursor
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] - 27 - 320,
				Backdrop.y + slotPositions[selectedSlot][1], 320, 3, true,
				(byte) 0, 11630954, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] - 28 - 318,
				Backdrop.y + slotPositions[selectedSlot][1] + 1, 318, 1,
				true, (byte) 0, 16755829, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] + 27,
				Backdrop.y + slotPositions[selectedSlot][1], 320, 3, true,
				(byte) 0, 11630954, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] + 28,
				Backdrop.y + slotPositions[selectedSlot][1] + 1, 318, 1,
				true, (byte) 0, 16755829, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0],
				Backdrop.y + slotPositions[selectedSlot][1] - 24 - 320, 3,
				320, true, (byte) 0, 11630954, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] + 1,
				Backdrop.y + slotPositions[selectedSlot][1] - 25 - 318, 1,
				318, true, (byte) 0, 16755829, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0],
				Backdrop.y + slotPositions[selectedSlot][1] + 24, 3, 320,
				true, (byte) 0, 11630954, 0);
		GameGraphics.queueRect(
				Backdrop.x + slotPositions[selectedSlot][0] + 1,
				Backdrop.y + slotPositions[selectedSlot][1] + 25, 1, 318,
				true, (byte) 0, 16755829, 0);
		if (GameGraphics.getImage(4, 64) == null) {
			GameGraphics.loadImages(4, new String[] { "64" });
		}
		if (GameGraphics.getImage(4, 120) == null) {
			GameGraphics.loadImages(4, new String[] { "120" });
		}
		GameGraphics.queueImage(4, 64, Backdrop.x, Backdrop.y + 320 - 23,
				(byte) 0, (byte) 0, 0);
		GameGraphics.queueImage(4, 120, Backdrop.x + 240 - 68,
				Backdrop.y + 320 - 23, (byte) 0, (byte) 0, 0);
	}

	private void drawTitleScroll(int mode) {
		GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true,
				(byte) 0, 0, 0);
		if (!shopShown) {
			shopShown = true;
		}
		// The shop panel slides down 30 pixels per frame from -200 and rests at -35 after six
		// frames; keyPressed waits for that value.
		scrollY += 30;
		if (scrollY >= -35) {
			scrollY = -35;
		}
		int i = Backdrop.x;
		GameGraphics.queueImage(12, 106, i + 42, Backdrop.y + 56 + scrollY,
				(byte) 0, (byte) 0, 1000);
		GameGraphics.queueImage(12, 21, i + 98, Backdrop.y + 67 + scrollY,
				(byte) 0, (byte) 0, 1000);
		// Row pitch is 32 pixels (selectedSlot << 5), so the arrows for entry 3 sit 96 pixels
		// below those for entry 0.
		GameGraphics.queueImage(12, 1, i + 120 + 5 - 36, Backdrop.y + 113 + 4
				+ (selectedSlot << 5) + scrollY, (byte) 4, (byte) 0, 1000);
		GameGraphics.queueImage(12, 1, i + 120 + 5 + 36, Backdrop.y + 113 + 4
				+ (selectedSlot << 5) + scrollY, (byte) 4, (byte) 3, 1000);

		short[][] screen = new short[][] { { 0, 0, 86, 28 }, { 0, 28, 86, 17 },
				{ 0, 45, 86, 17 }, { 0, 62, 86, 17 }, { 0, 79, 86, 17 },
				{ 0, 96, 86, 17 } };
		for (int idx = 0; idx < screen.length; idx++) {
			GameGraphics.queueImageShorts(12, 6, i + 120 + 3, Backdrop.y + 113
					+ 4 + (idx << 5) + scrollY, screen[idx], (byte) 4,
					(byte) 0, 1000);
		}

		GameGraphics.queueImage(4, 82, Backdrop.x, Backdrop.y + 320 - 23,
				(byte) 0, (byte) 0, 1000);
		GameGraphics.queueImage(4, 83, Backdrop.x + 240 - 68, Backdrop.y + 320
				- 23, (byte) 0, (byte) 0, 1000);
	}

	/**
	 * Draws the in-game menu; the panel slides from -200 to 0 in seven frames of 30 pixels before
	 * keys are accepted.
	 */
	private void drawMainMenu(int mode) {
		scrollY += 30;
		if (scrollY >= 0) {
			scrollY = 0;
		}
		GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true,
				(byte) 0, 0, 0);
		int ix = Backdrop.x;
		int iy = Backdrop.y + scrollY;
		GameGraphics.queueImageRegion(12, 106, ix + 42, Backdrop.y + 53
				+ scrollY, 0, 0, 163, 202, (byte) 0, (byte) 0, 1000);
		GameGraphics.queueImageRegion(12, 106, ix + 42, Backdrop.y + 53
				+ scrollY + 171, 0, 202, 163, 42, (byte) 0, (byte) 0, 1000);
		GameGraphics.queueImage(12, 22, ix + 98 + 5, iy + 65 + 6,
				(byte) 0, (byte) 0, 1000);

		// Arrow height per entry: 30 pixels each, 4 pixels higher for entry 0 and 1 lower for
		// entries 3 and 4, to line up with the label rows.
		GameGraphics.queueImage(12, 1, ix + 120 + 5 - 36,
				iy + 113 + 4 + selectedSlot * 30 + (selectedSlot == 0 ? -4 : 0)
						+ (selectedSlot != 3 && selectedSlot != 4 ? 0 : 1),
				(byte) 4, (byte) 0, 1000);
		GameGraphics.queueImage(12, 1, ix + 120 + 5 + 36,
				iy + 113 + 4 + selectedSlot * 30 + (selectedSlot == 0 ? -4 : 0)
						+ (selectedSlot != 3 && selectedSlot != 4 ? 0 : 1),
				(byte) 4, (byte) 3, 1000);

		// The selected entry's label comes from image 25 and the others from image 24, at a
		// 31-pixel pitch; entry 0 uses its own animated label from image 23.
		if (selectedSlot != 0) {
			GameGraphics.queueImageRegion(12, 25, ix + 120 + 3, iy + 113 + 4
					+ selectedSlot * 31, 0, (selectedSlot - 1) * 18, 76, 18,
					(byte) 4, (byte) 0, 1000);
		}
		GameGraphics.queueImageRegion(12, 23, ix + 120 + 3, iy + 111 - 3 + 7,
				0, tick / 2 % 5 * 18, 69, 18, (byte) 4, (byte) 0, 1000);

		for (int idx = 1; idx < 5; idx++) {
			if (idx != selectedSlot) {
				GameGraphics.queueImageRegion(12, 24, ix + 120 + 3, iy + 113
						+ 4 + idx * 31, 0, (idx - 1) * 18, 76, 18, (byte) 4,
						(byte) 0, 1000);
			}
		}

		GameGraphics.queueImage(4, 82, Backdrop.x, Backdrop.y + 320 - 23,
				(byte) 0, (byte) 0, 1000);
		GameGraphics.queueImage(12, 19, Backdrop.x + 240 - 68, Backdrop.y + 320
				- 23, (byte) 0, (byte) 0, 1);
	}

	// main menu: buttons slide in (1), labels appear (2), selection (4),
	// buttons slide out (5), then the chosen entry is run (6)
	private void drawSlideMenu(int mode) {
		GameGraphics.queueImage(2, 0, Backdrop.x, Backdrop.y, (byte) 0, (byte) 0, 0);
		GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, Backdrop.width,
				Backdrop.height, 1996488704, 0);
		for (int i = 0; i < slideX.length; i++) {
			// Even buttons move left 30 per frame until clamped at 120; when button 1 reaches 120
			// the phase turns to 2, so the remaining buttons of that frame are drawn by the next
			// branch.
			if (menuState == 1) {
				if (i % 2 == 0) {
					if (slideX[i] <= 120) {
						slideX[i] = 120;
					} else {
						slideX[i] -= 30;
					}
				} else if (slideX[i] >= 120) {
					slideX[i] = 120;
					menuState = 2;
				} else {
					slideX[i] += 30;
				}
				GameGraphics.queueImageShorts(2, 21, Backdrop.x + slideX[i],
						Backdrop.y + 50 + menuOrder[i] * 33, new short[] { 0,
								27, 115, 27 }, (byte) 3, (byte) 0, 0);
			} else if (menuState == 2) {
				GameGraphics.queueImageShorts(2, 21, Backdrop.x + slideX[i],
						Backdrop.y + 50 + menuOrder[i] * 33, new short[] { 0,
								27, 115, 27 }, (byte) 3, (byte) 0, 0);
				GameGraphics.queueImageRegion(2, 15, Backdrop.x + slideX[i],
						Backdrop.y + 50 + menuOrder[i] * 33, 0,
						17 * (slideStep / 6), 159, 17, (byte) 3, (byte) 0, 0);
				// slideStep rises once per button per frame, so eight buttons reach 17 during the
				// third frame and the menu starts waiting for input.
				if (++slideStep >= 17) {
					menuState = 4;
				}
			} else if (menuState == 4) {
				// Settled buttons sit in order at 33-pixel rows; the selected one shows its lit
				// frame on five of every six frames.
				if (selectedSlot == i) {
					GameGraphics.queueImageShorts(2, 21, Backdrop.x + 120,
							Backdrop.y + 50 + i * 33,
							tick % 6 != 0 && selectedSlot == i ? new short[] {
									0, 0, 115, 27 }
									: new short[] { 0, 27, 115, 27 },
							(byte) 3, (byte) 0, 0);
					GameGraphics.queueImageRegion(2, 17, Backdrop.x + 120,
							Backdrop.y + 55 + i * 33, 0, menuOrder[i] * 17, 90,
							17, (byte) 3, (byte) 0, 0);
				} else {
					GameGraphics.queueImageShorts(2, 21, Backdrop.x + 120,
							Backdrop.y + 50 + i * 33, new short[] { 0, 27, 115,
									27 }, (byte) 3, (byte) 0, 0);
					GameGraphics.queueImageRegion(2, 17, Backdrop.x + 120,
							Backdrop.y + 55 + i * 33, 0, menuOrder[i] * 17, 90,
							17, (byte) 3, (byte) 0, 0);
				}
			} else if (menuState == 5) {
				// Even buttons leave to the right and odd ones to the left; when button 0 reaches
				// 320 the chosen entry runs.
				if (i % 2 == 0) {
					if (slideX[i] >= 320) {
						slideX[i] = 320;
						menuState = 6;
					} else {
						slideX[i] += 30;
					}
				} else if (slideX[i] <= -80) {
					slideX[i] = -80;
				} else {
					slideX[i] -= 30;
				}
				GameGraphics.queueImageRegion(2, 15, Backdrop.x + slideX[i],
						Backdrop.y + 50 + menuOrder[i] * 33, 0, 17, 159, 17,
						(byte) 3, (byte) 0, 0);
			} else if (menuState == 6) {
				// The entry runs inside the per-button loop, but menuState is set back to 1
				// afterwards, so it runs once and the next buttons start sliding in.
				switch (selectedSlot) {
				case 0:
					// Without a save the first entry starts a new game: all progress flags are
					// cleared and screens 9 and 2 are requested.
					if (!hasItemSet) {
						SpriteGame.settingId = 0;
						canContinue = false;
						needsReset = true;
						gameOverFlag = false;
						SpriteGame.setPending((byte) 9, (byte) 2);
						initSprites();
						animIndex = 0;
						animTicks = 0;
						animFrame = 9;
						animMode = 0;
						hasBought = false;
						GameStage.tutorialStep = 0;
						GameStage.isGameOver = false;
						GameStage.hasSuperFire = false;
						unlockedLevels = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0,
								0 };
						ownedItems = new byte[] { 0, 0, 0 };
						SpriteGame.gameRank = 0;
						selectedSlot = 0;
						SpriteGame.level = (byte) 0;
						break;
					}
					// With a save the first entry continues: settings are saved first, then the
					// level map opens if the level purchase is done, or the item menu when coming
					// from a save with it still open.
					canContinue = true;
					needsReset = true;
					GameStage.isGameOver = false;
					GameStage.hasSuperFire = false;
					unlockedLevels = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
					ownedItems = new byte[] { 0, 0, 0 };
					SpriteGame.gameRank = 0;
					SaveStore.saveSettings();
					if (SmsPurchase.messageCountToSend[6] == 0) {
						SaveStore.loadProgress(0);
						System.out.println("ST_MENUCHOOSEbbbbbbbbbbbbb============");
						SpriteGame.setPending((byte) 13, (byte) 22);
						break;
					}
					if (fromSave) {
						needsReset = false;
						SaveStore.loadProgress(0);
						if (SmsPurchase.messageCountToSend[6] != 0) {
							createCursor();
							SpriteGame.setPending((byte) 13, (byte) 22);
							break;
						}
						GameGraphics.loadGroup(11);
						System.out.println("bbbbbbbbbbbbbbbbbbbbbbb");
						SpriteGame.setPending((byte) 1, (byte) 21);
						break;
					}
					// A non-zero value in this save field counts as something bought and reloads
					// the progress before the plane selection screen opens.
					if (SaveStore.timestamp[0][1] == 0) {
						hasBought = false;
					} else {
						hasBought = true;
						SaveStore.loadProgress(0);
						System.out.println("aaaaaaaaaaaaaaaaaaaa");
					}
					SpriteGame.setPending((byte) -1, (byte) 2);
					initSprites();
					animIndex = 0;
					animTicks = 0;
					animFrame = 9;
					animMode = 0;
					selectedSlot = 0;
					SpriteGame.level = (byte) 0;
					break;
				case 1:
					changeState((byte) 30, 0);
					break;
				case 2:
					initSprites();
					shakeIndex = 0;
					splashTicks = 0;
					needsReset = true;
					introStep = 0;
					changeState((byte) 5, 0);
					break;
				case 3:
					changeState((byte) 6, 0);
					break;
				case 4:
					returnFlag = 0;
					savedCursorX = MusicPlayer.track;
					savedCursorY = MusicPlayer.loops;
					changeState((byte) 4, 0);
					break;
				case 5:
					changeState((byte) 1, 0);
					SpriteGame.setPending((byte) 4, (byte) 28);
					break;
				case 6:
					GMIDlet.instance.openHomepage();
					break;
				case 7:
					changeState((byte) 25, 0);
					break;
				default:
					break;
				}
				// Resets the menu for the next visit: no selection, slide-in phase and buttons
				// back off both edges.
				selectedSlot = 0;
				menuState = 1;
				slideStep = 0;
				for (int i2 = 0; i2 < slideX.length; i2++) {
					if (i2 % 2 == 0) {
						slideX[i2] = 400;
					} else {
						slideX[i2] = -160;
					}
				}
			}
		}
	}

	/**
	 * End screen shown after the last level; it returns to the main menu after 30 frames.
	 */
	private void drawClearScreen() {
		Backdrop.reset(0, 0);
		SpriteGame.drawBlackout(0, 0);
		String[] lines = { "已通关", "敬请期待下一部", "感谢使用！" };
		for (int j = 0; j < lines.length; j++) {
			GameGraphics.queueText(lines[j], 120, 130 + j * 20, (byte) 4,
					0xFFFFFF, 20);
		}
		if (++stateTicks >= 30) {
			changeState((byte) 18, 0);
		}
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	// soft key labels in the bottom left and bottom right corners
	public static void drawSoftKeys(String left, String right, int size) {
		if (left != null) {
			GameGraphics.queueText(left, Backdrop.x + 2, Backdrop.y + 320 - 2,
					(byte) 2, 16775337, size);
		}
		if (right != null) {
			GameGraphics.queueText(right, Backdrop.x + 240 - 2, Backdrop.y
					+ 320 - 2, (byte) 8, 16775337, size);
		}
	}

	// splits text into lines of at most 8 characters
	public static String[] splitLines(String text, int width) {
		// The width argument does not change the result; lines are always 8 characters.
		byte count;
		// Rounds up, so 20 characters give (20 + 7) / 8 = 3 lines of 8, 8 and 4; empty text gives
		// no lines.
		String[] lines = new String[count = (byte) ((text.length() + 8 - 1) / 8)];
		for (int i = 0; i < count; i++) {
			lines[i] = text.substring(i << 3, Math.min((i << 3) + 8,
					text.length()));
		}
		return lines;
	}

	/**
	 * Opens the gift banner with an image or hint id; the banner starts off screen at 480 and
	 * slides in on the next frames.
	 */
	public static void showGift(int type, int id) {
		System.out.println("礼物===========" + type);
		subState = 7;
		giftType = (byte) type;
		giftId = (byte) id;
		giftOffset = 480;
		giftPhase = 1;
		// Type 1 also resets GameStage's countdown and shows its HUD.
		if (giftType == 1) {
			GameStage.frameTick = 0;
			GameStage.countdownSeconds = 0;
			GameStage.hudVisible = true;
			GameStage.countdownFinished = true;
		}
	}

	/**
	 * Opens the centred message box; each line is split by HelpMenu into two character rows, and
	 * textIndex 0 starts the slide in.
	 */
	public static void showDialog(String[] lines) {
		textIndex = 0;
		int length;
		dialogLines = new char[length = lines.length][2][];
		for (int i = 0; i < length; i++) {
			HelpMenu.splitColoredText(lines[i], dialogLines[i]);
		}
		subState = 1;
	}

	/**
	 * Draws the message box at the slide offset of textIndex and then advances it; with eight
	 * offsets the box slides in over frames 0 to 3, waits, slides out over 4 to 7 and closes when
	 * textIndex reaches 8.
	 */
	private void drawDialog(int x, int y, int layer) {
		if (dialogLines == null) {
			return;
		}
		int centerY = y + 160;
		// Three bands: a 1-pixel line, the 41-pixel body and another 1-pixel line, all shifted
		// together by the slide offset.
		GameGraphics.queueRect(x + dialogOffsets[textIndex], centerY + 12 + 30
				+ 3 + 17 - 45 - 32, 240, 1, true, (byte) 0, 8050682, 7000);
		GameGraphics.queueRect(x + dialogOffsets[textIndex], centerY + 12 + 30
				+ 3 + 18 - 45 - 32, 240, 41, true, (byte) 0, 2757429, 7000);
		GameGraphics.queueRect(x + dialogOffsets[textIndex], centerY + 12 + 30
				+ 3 + 17 + 42 - 45 - 32, 240, 1, true, (byte) 0, 8050682, 7000);
		int lineX = x + 120 + dialogOffsets[textIndex];
		int lineY = centerY - fontHeight / 2;
		for (int i = 0; i < dialogLines.length; i++) {
			// A single line is laid out with a width of 11, several lines with 99.
			GameGraphics.queueCharGrid(dialogLines[i], lineX, lineY
					+ fontHeight * i - 1, fontHeight, fontHeight,
					dialogLines.length == 1 ? 11 : 99, (byte) 3, 7000);
		}
		// the box stops in the centre until a key is pressed
		if (textIndex != 3) {
			textIndex++;
		}
		if (textIndex == dialogOffsets.length) {
			subState = 0;
			// Closing a message on the purchase screen with PPIndex 6 reopens the purchase menu,
			// and closing it on the plane screen at level 2 with part 1 unbought opens that
			// purchase.
			if (state == 99 && SmsPurchase.PPIndex == 6) {
				SmsPurchase.openMenu();
			}
			if (state == 2 && SpriteGame.level == 2
					&& SmsPurchase.messageCountToSend[0] != 0) {
				hintShown = 2;
				SmsPurchase.selectItem(0);
			}
		}
	}

	/**
	 * Opens paged text with portrait icon on the side given by side, 0 for left and any other
	 * value for right, and the title "null" for none.
	 */
	public static void showScrollText(int icon, int side, int unused,
			String title, String text) {
		iconId = icon;
		iconSide = side;
		scrollStart = 0;
		scrollPos = 0;
		scrollTitle = title;
		if (!title.equals("null")) {
		}
		// The text is split into scrollText, whose first row length is the total used for paging
		// in paint.
		HelpMenu.splitColoredText(text, scrollText);
		subState = 2;
	}

	/**
	 * Only -5 and 53 advance paged text; pointerPressed sends -5 for any tap.
	 */
	private static void handleScrollKey(int keyCode) {
		switch (keyCode) {
		case -5:
		case 53:
			advanceRequested = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Framed box: an outer rectangle and a slightly smaller inner one drawn over it on the same
	 * layer.
	 */
	private static void drawBox(int x, int y, int layer) {
		GameGraphics.queueRect(x + 1, y - 5, 238, 67, true, (byte) 2, 8512511,
				layer);
		GameGraphics.queueRect(x + 2, y - 5 - 1, 236, 64, true, (byte) 2, 3644,
				layer);
	}

	/**
	 * Opens the pop-up list with the first item chosen; keyPressed moves menuSelection and closes
	 * the list.
	 */
	static void showList(String title, String[] items, boolean cancelable) {
		listTitle = title;
		listItems = items;
		menuSelection = 0;
		listCancelable = cancelable;
		subState = 4;
	}

	/**
	 * Draws the list centred on screen. With a font height of 16 and 3 items the box is 116 by 52
	 * pixels at x 62 and y 134, and the highlight is (52 - 7) / 3 = 15 pixels high.
	 */
	private static void drawList(int x, int y, int layer) {
		int boxWidth = 7 * fontHeight + 4;
		int boxHeight = listItems.length * fontHeight + 4;
		int left = x + (240 - boxWidth) / 2;
		int top = y + (320 - boxHeight) / 2;
		int[] colors = { 5453607, 6833457, 8147514, 6833457 };
		// The highlight colour cycles through four values, one per frame.
		GameGraphics.queueRect(left + 3, top + 3 + menuSelection * fontHeight,
				boxWidth - 6, (boxHeight - 7) / listItems.length, true,
				(byte) 0, colors[tick % colors.length], 6000);
		for (int i = 0; i < listItems.length; i++) {
			GameGraphics.queueText(listItems[i], left + boxWidth / 2, top + 2
					+ fontHeight / 2 + i * fontHeight, (byte) 4,
					i == menuSelection ? 16777215 : 0, 6000);
		}
		// A real title is drawn wrapped inside a box along the bottom edge.
		if (!listTitle.equals("null")) {
			drawBox(x, y + 320, 6000);
			HelpMenu.drawWrappedText(listTitle, x + 10, y + 320 - 42, 20, 0,
					6000, charsPerLine, (byte) 0);
		}
	}

	/**
	 * Pauses every screen from 0 up except pause and purchase: the screen is kept in savedState,
	 * music stops and musicChanged is set; splash screens below 0 keep running.
	 */
	public final void showNotify() {
		if (state >= 0 && state != 9 && state != 99) {
			savedState = state;
			state = 9;
			MusicPlayer.stop();
			musicChanged = true;
		}
		repaint();
	}

	/**
	 * Same pause as showNotify; paint also calls this after 600 idle frames.
	 */
	public final void hideNotify() {
		if (state >= 0 && state != 9 && state != 99) {
			savedState = state;
			state = 9;
			MusicPlayer.stop();
			musicChanged = true;
		}
		repaint();
	}

	/**
	 * Turns a tap into key codes: a few screen-wide shortcuts first, then every touch region
	 * containing the point, whose action depends on the current screen.
	 */
	public final void pointerPressed(int x, int y) {
		// A tap releases a parked dialog like any key.
		if (subState == 1 && textIndex == 3) {
			textIndex = 4;
		}
		// On the title screen, and on the item menu while its information box shows, any tap acts
		// as confirm.
		if (state == 21 && needsReset || state == 0) {
			keyPressed(-5);
		}
		if (state == 9) {
			keyPressed(-22);
		}
		if (subState == 2) {
			handleScrollKey(-5);
		}

		// Regions are checked inclusively, so a region 60 wide covers 61 pixels, and every
		// matching region acts, not just the first.
		for (int i = 0; i < touchRegions.length; i++) {
			// Tapping a main menu button selects it; tapping the selected button confirms it, and
			// the same two-tap rule applies to cards, the in-game menu and the shop.
			if (x >= touchRegions[i][0]
					&& x <= touchRegions[i][0] + touchRegions[i][2]
					&& y >= touchRegions[i][1]
					&& y <= touchRegions[i][1] + touchRegions[i][3]) {
				switch (i) {
				case 0:
					if (state == 7 || state == 26) {
						keyPressed(-21);
					} else if (state == -2 || state == 4 || state == 99
							|| state == 5 || state == 6 || state == 28
							|| state == 2 || state == 21 || state == 22
							|| state == 3 || state == 23 || state == 26
							|| state == 25 || state == 29 || state == 30) {
						keyPressed(-21);
					}
					break;
				case 1:
					if (state == 7) {
						keyPressed(-22);
					} else if (state == -2 || state == 4 || state == 99
							|| state == 9 || state == 5 || state == 6
							|| state == 28 || state == 2 || state == 21
							|| state == 22 || state == 3 || state == 26
							|| state == 23 || state == 25 || state == 30
							|| state == 29) {
						keyPressed(-22);
					}
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					if (state == 18) {
						if (selectedSlot != i - 3) {
							selectedSlot = (short) (i - 3);
						} else {
							keyPressed(-5);
						}
					}
					break;
				case 11:
					if (state == 5 || state == 6) {
						keyPressed(-3);
					}
					break;
				case 12:
					if (state == 5 || state == 6) {
						keyPressed(-4);
					}
					break;
				case 13:
					if (state == 28 || state == 2) {
						keyPressed(-3);
					}
					break;
				case 14:
					if (state == 28 || state == 2) {
						keyPressed(-4);
					}
					break;
				case 15:
				case 16:
				case 17:
					// Card regions 15 to 17 apply to three-card draws and 18 to 19 to two-card
					// draws, since the card positions differ.
					if (state == 20 && playerCount == 3) {
						if (i - 15 != selectedIndex) {
							selectedIndex = (byte) (i - 15);
						} else {
							keyPressed(-5);
						}
					}
					break;
				case 18:
				case 19:
					if (state == 20 && playerCount == 2) {
						if (i - 18 != selectedIndex) {
							selectedIndex = (byte) (i - 18);
						} else {
							keyPressed(-5);
						}
					}
					break;
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					if (state == 3) {
						if (selectedSlot != i - 20) {
							selectedSlot = (short) (i - 20);
						} else {
							keyPressed(-5);
						}
					}
					break;
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					if (state == 23) {
						if (selectedSlot != i - 25) {
							selectedSlot = (short) (i - 25);
						} else {
							keyPressed(-5);
						}
					}
					break;
				// Regions 31 to 34 send the play keys 42, 48, 35 and 49; the first three also work
				// while a message box is open, which lets gift hints be answered.
				case 31:
					if (state == 7 || subState == 1)
						keyPressed(42);
					break;
				case 32:
					if (state == 7 || subState == 1)
						keyPressed(48);
					break;
				case 33:
					if (state == 7 || subState == 1)
						keyPressed(35);
					break;
				case 34:
					if (state == 7)
						keyPressed(49);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Any pointer release acts as releasing the confirm key.
	 */
	protected final void pointerReleased(int x, int y) {
		keyReleased(-5);
	}

	public final void pointerDragged(int x, int y) {
	}

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFont.getHeight();
		// Measures one CJK glyph so promotional text can be centred by character count.
		cjkCharWidth = smallFont.charWidth('字');
	}
}
