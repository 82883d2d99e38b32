/*
 * Runs the game's top-level flow from static state. It loads resource packs and tables, builds the
 * player actors, and swaps image groups in and out as the game moves between title, menu, level
 * select, play and pause. Most transition methods unload some image groups, load others, then hand
 * control to GameScreen.changeState, often with the destination kept in nextState by setPending.
 * The mapLoaded, extraLoaded and stageLoaded flags record which shared image sets have been
 * requested, so later transitions skip them until resetLevel or resetFlags clears the flags. Each
 * frame, update moves everything while not paused, and render draws, removes dead enemies and
 * raises banners.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All game state lives in static fields so loaders, transition methods and per-frame code can
 * share it; the constructor only sets up instance, screen and world, and must run before update or
 * render dereference them.
 */
public final class SpriteGame {
   /**
    * Set by the constructor to the object being built; render is the only method here that needs
    * an object.
    */
   public static SpriteGame instance;
   static boolean[] flags = new boolean[10];
   /**
    * Created at 240 by 320 by the constructor; render calls draw on it every frame before any
    * actor or sprite is updated.
    */
   public static Backdrop screen;
   /**
    * Reset when a level starts (startGame, restartLevel, chooseLevel, resetAll) and stepped once
    * per update while the sub-state allows play, even when flashing stops other movement.
    */
   static DelayController world;
   /**
    * Stage index that picks the scene, the per-rank image lists, the group-6 image and the music
    * track; the switch tables handle 0 to 9, and any other value requests none of the
    * rank-specific images.
    */
   static byte gameRank = 0;
   /**
    * One GameStage per entry in GameDataLoader.roles, rebuilt by startGame and restartLevel;
    * activeIndex picks the one that acts and is drawn each frame, while update also indexes it by
    * level.
    */
   public static GameStage[] actors;
   public static byte activeIndex = 0;
   public static byte stage = 0;
   /**
    * Three preview lists built by loadBulletData from roles, roles2 and roles3, each actor placed
    * at (75, 140); previewStage reads spriteGroups[level][0], so level must be 0, 1 or 2 there.
    */
   public static GameStage[][] spriteGroups;
   /**
    * Twice the flash count set by startShake; updateShake counts it down and draws only on odd
    * values, so the colored overlay shows on every other call.
    */
   private static byte shakeTime = 0;
   /**
    * Color value taken from startShake's fixed table and passed to the overlay rectangle drawn by
    * updateShake.
    */
   private static int shakeColor = 0;
   /**
    * Frames of vertical screen shake left; update counts a positive value down to zero, while a
    * negative value is never decremented and keeps the shake going until something sets it to
    * zero.
    */
   static int quakeTicks = 0;
   /**
    * Pixel distance Backdrop.y swings to, alternately plus and minus, while quakeTicks is
    * non-zero.
    */
   static int shakeRange = 6;
   static boolean pendingAction;
   /**
    * Destination state stored by setPending; enterSubmenu, exitToMain, enterOptions, resetCurrent,
    * enterPause, restartLevel and resetAll pass it to GameScreen.changeState after swapping
    * images, and chooseLevel and resetAll compare it with 22 before dropping image group 10.
    */
   private static byte nextState;
   static byte mode = 0;
   /**
    * One shared Timer; every scheduleTask call queues onto it, so the timed actions run on the
    * timer's background thread rather than on the caller's.
    */
   private static Timer timer = new Timer();
   /**
    * True once the shared 42-name group-4 image set has been requested through a mapLoaded guard;
    * resetLevel and resetFlags clear it so the next load requests the set again.
    */
   private static boolean mapLoaded = false;
   /**
    * Second guard over the same group-4 set, checked by loadMapResources, backToMenu and resetAll;
    * cleared together with mapLoaded.
    */
   private static boolean extraLoaded = false;
   public static byte level = 0;
   /**
    * True once the group-6 images for the current rank are requested; startGame, chooseLevel,
    * resetLevel and resetFlags clear it so the next load picks the image for the new rank.
    */
   static boolean stageLoaded = false;
   /**
    * Rank picked on the selection screen; chooseLevel copies it into gameRank, except for 99,
    * which saves and leaves through setPending instead of starting a level.
    */
   static int settingId = 0;
   static boolean continueFlag;
   /**
    * While true, update does nothing at all; startGame, restartLevel, chooseLevel, resetAll and
    * resetFlags clear it.
    */
   public static boolean paused = false;
   /**
    * While true, render queues a full-backdrop rectangle and update stops moving actors, sprites,
    * enemies and the quake, though world still steps.
    */
   public static boolean flashing = false;
   /**
    * Shared source for chance, randomBelow and randomRange.
    */
   private static Random random = new Random();
   private static int counter = 0;
   /**
    * True while a banner is on screen; showBanner will not replace a banner until render has run
    * it to the end.
    */
   static boolean bannerShowing;
   private static byte bannerType;
   /**
    * Frames the current banner has been up; render ends it at 100.
    */
   static int bannerTicks;

   public SpriteGame() {
      instance = this;
      screen = new Backdrop(240, 320);
      world = new DelayController();
   }

   /**
    * Only clears SceneLoader's counters; the fields of this class keep their values.
    */
   static void reset() {
      SceneLoader.clearCounters();
   }

   /**
    * Called once per frame while a flash is active. Example: startShake(3, i) sets shakeTime to 6;
    * later calls see 5, 4, 3, 2, 1, 0 and draw on 5, 3 and 1. That gives three flashes on
    * alternate frames before the count stops at zero. A negative shakeTime is not decremented and
    * stays as it is.
    */
   static void updateShake() {
      if (shakeTime != 0) {
         if (shakeTime > 0) {
            --shakeTime;
         }

         if (shakeTime % 2 != 0) {
            GameGraphics.queueRect(Backdrop.x, Backdrop.y, Backdrop.width, Backdrop.height,
                  true, (byte)0, shakeColor, 4000);
         }

      }
   }

   /**
    * Doubles duration so updateShake can alternate on and off. The result is cast to byte, so it
    * stays positive only for durations up to 63; 64 becomes -128. colorIndex must be 0 to 5, the
    * size of the table, or the lookup throws ArrayIndexOutOfBoundsException.
    */
   static void startShake(int duration, int colorIndex) {
      int[] colors = new int[]{16777215, 16711680, 255, 16776960, '\uff00', 0};
      shakeTime = (byte)(duration << 1);
      shakeColor = colors[colorIndex];
   }

   /**
    * Queues a filled rectangle of color value 0 covering the backdrop plus 20 pixels above and 20
    * below; its position and size come only from Backdrop's fields.
    */
   static void drawBlackout(int x, int y) {
      GameGraphics.queueRect(Backdrop.x, Backdrop.y - 20, Backdrop.width, Backdrop.height + 40,
            true, (byte)0, 0, 0);
   }

   /**
    * Switches GameScreen to state 14 at once and stores the real destination in nextState and the
    * mode in mode. A later transition method such as enterSubmenu reads nextState to finish the
    * change. Calling this again before that replaces the stored destination.
    */
   public static void setPending(byte pendingMode, byte pendingState) {
      GameScreen.changeState((byte)14, 0);
      nextState = pendingState;
      mode = pendingMode;
   }

   /**
    * Clears pendingAction and queues a TimedAction on the shared timer after GMIDlet.frameDelay
    * milliseconds; the action runs on the timer's thread, and several calls queue several actions.
    */
   public static void scheduleTask(byte action) {
      pendingAction = false;
      timer.schedule(new TimedAction(action), GMIDlet.frameDelay);
   }

   /**
    * Requests 21 named images into group 3, then moves GameScreen to state 0; chooseLevel requests
    * the same list when it goes back to selection.
    */
   public static void enterTitle() {
      GameGraphics.loadImages(3, new String[]{
         "0",
         "51",
         "60",
         "36",
         "37",
         "49",
         "38",
         "39",
         "40",
         "41",
         "52",
         "59",
         "69",
         "35",
         "1",
         "8",
         "33",
         "34",
         "13",
         "14",
         "20"
      });
      GameScreen.changeState((byte)0, 1);
   }

   /**
    * Reads bullet.pak into GameDataLoader's alt tables, then loads the global scene data and saved
    * records, builds the fixed MoveData and spawn entries and the three preview groups, and moves
    * to state 18. spriteGroups is only built here, so previewStage does nothing until this has
    * run.
    */
   public static void loadBulletData() {
      DataInputStream stream = GameGraphics.openStream("/data/bullet.pak");

      int index;
      try {
         // readHeader fills GameDataLoader.resourceNames, whose entries give the numeric ids of
         // the sprites that follow in the stream.
         GameDataLoader.readHeader(stream);
         // The three alt arrays are sized only on the first call, from the largest id in the
         // names; later calls write into the arrays as they were sized then.
         if (GameDataLoader.altClipData == null) {
            int count = GameDataLoader.maxIndex(GameDataLoader.resourceNames);
            GameDataLoader.altClipData = new byte[count][][];
            GameDataLoader.altFrameData = new byte[count][][];
            GameDataLoader.altMotionData = new byte[count][][][];
         }

         for(index = 0; index < GameDataLoader.resourceNames.length; ++index) {
            // Entries are read in the same order as the names, and each comes back as an Object
            // array whose three slots hold clip, frame and motion data.
            Object[] entry = GameDataLoader.readSpriteEntry(stream);
            // Each name is parsed as the array index, so a name that is not a number throws
            // NumberFormatException and ends the loop through the catch below.
            int id = Integer.parseInt(GameDataLoader.resourceNames[index]);
            GameDataLoader.altClipData[id] = (byte[][])entry[0];
            GameDataLoader.altFrameData[id] = (byte[][])entry[1];
            GameDataLoader.altMotionData[id] = (byte[][][])entry[2];
         }

         stream.close();
      } catch (Exception e) {
         // An exception while reading ends the loop and is ignored; entries stored before it stay
         // in place and the method carries on.
         ;
      }

      // Names and offsets are cleared so the next pack loader starts from its own header;
      // loadEffectData does the same after its pack.
      GameDataLoader.resourceNames = null;
      GameDataLoader.resourceOffsets = null;

      try {
         // A failure while loading the global scene is printed, and the method goes on to the save
         // data.
         SceneLoader.loadGlobal();
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      // Records are set up before progress slot 0 and the settings are read from them.
      SaveStore.initRecords();
      SaveStore.loadProgress(0);
      SaveStore.loadSettings();

      // Six slots are made but only the first five are filled, so extras[5] stays null. startGame
      // and the level loaders read extras[DelayController.speed], which therefore needs speed in 0
      // to 4.
      GameDataLoader.extras = new MoveData[6];
      GameDataLoader.extras[0] = new MoveData(0, 0, 0, 0, 240, 240, 0,
            3, 0, 0, 0, 0,
            10);
      GameDataLoader.extras[1] = new MoveData(0, 0, 0, 0, 240, 240, 0,
            3, 0, 3, 0, 0,
            10);
      GameDataLoader.extras[2] = new MoveData(0, 0, 0, 0, 240, 240, 0,
            3, 0, 7, 0, 0,
            10);
      GameDataLoader.extras[3] = new MoveData(0, 0, 0, 0, 240, 177, 0,
            1, 0, 14, 0, 0,
            10);
      GameDataLoader.extras[4] = new MoveData(0, 0, 0, 0, 240, 240, 0,
            1, 0, 9, 0, 0,
            10);
      GameDataLoader.slots = new BlankSpawn[1];
      GameDataLoader.slots[0] = new BlankSpawn(0, 120, 30, 0);
      // Each group gets one GameStage per entry of its role table, with stats from findRole(index,
      // group) and a position of (75, 140).
      spriteGroups = new GameStage[3][];
      spriteGroups[0] = new GameStage[GameDataLoader.roles.length];

      for(index = 0; index < GameDataLoader.roles.length; ++index) {
         spriteGroups[0][index] = new GameStage(0);
         spriteGroups[0][index].applyStats(GameDataLoader.findRole(index, 0));
         spriteGroups[0][index].setPosX(75);
         spriteGroups[0][index].setPosY(140);
      }

      spriteGroups[1] = new GameStage[GameDataLoader.roles2.length];

      for(index = 0; index < GameDataLoader.roles2.length; ++index) {
         spriteGroups[1][index] = new GameStage(0);
         spriteGroups[1][index].applyStats(GameDataLoader.findRole(index, 1));
         spriteGroups[1][index].setPosX(75);
         spriteGroups[1][index].setPosY(140);
      }

      spriteGroups[2] = new GameStage[GameDataLoader.roles3.length];

      for(index = 0; index < GameDataLoader.roles3.length; ++index) {
         spriteGroups[2][index] = new GameStage(0);
         spriteGroups[2][index].applyStats(GameDataLoader.findRole(index, 2));
         spriteGroups[2][index].setPosX(75);
         spriteGroups[2][index].setPosY(140);
      }

      // The first actor of each group is set to level 4, so each role table needs at least one
      // entry.
      spriteGroups[0][0].setLevel(4);
      spriteGroups[1][0].setLevel(4);
      spriteGroups[2][0].setLevel(4);
      // The shared GameStage counters start at zero before the game moves to state 18.
      resetCounters();
      GameScreen.changeState((byte)18, 1);
   }

   /**
    * Leaves play toward selection. It drops image groups 4 and 6 and requests five group-2 images,
    * the same numbers backToMenu later removes. It clears all three load flags so the next level
    * load requests its images again, starts music track 0, and moves to state 18.
    */
   public static void resetLevel() {
      GameGraphics.removeImageGroup(4);
      GameGraphics.loadImages(2, new String[]{
         "0",
         "3",
         "15",
         "17",
         "21"
      });
      mapLoaded = false;
      extraLoaded = false;
      GameGraphics.removeImageGroup(6);
      stageLoaded = false;
      MusicPlayer.play(0, -1);
      GameScreen.changeState((byte)18, 1);
   }

   public static void loadMapResources() {
      System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb=======" + gameRank);
      // Images 46 to 48 of group 3 are removed before each rank's group-3 list is requested.
      GameGraphics.removeImage(3, 46);
      GameGraphics.removeImage(3, 47);
      GameGraphics.removeImage(3, 48);
      // Rank 0 also gets two extra group-4 images; chooseLevel and resetAll repeat this check.
      if (gameRank == 0) {
         GameGraphics.loadImages(4, new String[]{
            "37",
            "38"
         });
      }

      // The shared 42-name group-4 set is requested only while mapLoaded is false, and the flag
      // then stays set until resetLevel or resetFlags clears it.
      if (!mapLoaded) {
         GameGraphics.loadImages(4, new String[]{
            "10",
            "100",
            "11",
            "120",
            "121",
            "122",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "2",
            "20",
            "27",
            "3",
            "31",
            "32",
            "33",
            "34",
            "35",
            "4",
            "49",
            "50",
            "60",
            "64",
            "69",
            "7",
            "70",
            "82",
            "83",
            "89",
            "9",
            "90",
            "91",
            "93",
            "94",
            "96",
            "97",
            "98",
            "99",
            "124"
         });
         mapLoaded = true;
      }

      // These group-3 and group-5 images are requested for every rank and level.
      GameGraphics.loadImages(3, new String[]{
         "18",
         "19",
         "32"
      });
      GameGraphics.loadImages(5, new String[]{
         "50",
         "51",
         "52",
         "53",
         "17",
         "79"
      });
      // level picks extra group-5 images: 0 and 1 have their own lists, and every other value,
      // negative ones included, takes the default list.
      switch(level) {
      case 0:
         GameGraphics.loadImages(5, new String[]{
            "13",
            "14",
            "15"
         });
         break;
      case 1:
         GameGraphics.loadImages(5, new String[]{
            "54",
            "55",
            "58",
            "57",
            "60",
            "61",
            "59"
         });
         break;
      default:
         GameGraphics.loadImages(5, new String[]{
            "55",
            "13",
            "14",
            "57",
            "60",
            "61",
            "15",
            "16"
         });
      }

      // Each rank from 0 to 9 requests its own group-3 and group-5 lists; any other rank requests
      // neither.
      switch(gameRank) {
      case 0:
         GameGraphics.loadImages(3, new String[]{
            "3",
            "9",
            "2",
            "21",
            "4",
            "6",
            "44",
            "17",
            "5",
            "7",
            "12",
            "32",
            "25",
            "28",
            "29",
            "23"
         });
         GameGraphics.loadImages(5, new String[]{
            "16",
            "53",
            "51",
            "52",
            "30",
            "50",
            "17",
            "46",
            "28",
            "49",
            "29",
            "48",
            "47",
            "45",
            "37",
            "79",
            "27"
         });
         break;
      case 1:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "5",
            "9",
            "2",
            "21",
            "3",
            "15",
            "28",
            "44",
            "25",
            "27",
            "17",
            "29",
            "12",
            "24",
            "31"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "53",
            "51",
            "52",
            "45",
            "47",
            "46",
            "49",
            "29",
            "30",
            "25",
            "42",
            "43",
            "37",
            "79"
         });
         break;
      case 2:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "25",
            "24",
            "4",
            "17",
            "5",
            "42"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "45",
            "49",
            "46",
            "47",
            "28"
         });
         break;
      case 3:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "53",
            "2",
            "9",
            "21",
            "29",
            "12",
            "3",
            "25",
            "28",
            "44",
            "24",
            "17",
            "6",
            "5",
            "30"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "49",
            "27"
         });
         break;
      case 4:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "7",
            "28",
            "2",
            "9",
            "21",
            "3",
            "4",
            "61",
            "25",
            "17",
            "44",
            "23",
            "15",
            "27",
            "5",
            "55",
            "58",
            "57",
            "56"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "28",
            "49",
            "46",
            "48",
            "47",
            "45",
            "25",
            "27"
         });
         break;
      case 5:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "25",
            "4",
            "6",
            "44",
            "17",
            "5",
            "7",
            "12",
            "29",
            "15",
            "28",
            "24",
            "16"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "30",
            "37",
            "34",
            "45",
            "47",
            "46",
            "49",
            "25",
            "42",
            "43",
            "24",
            "48",
            "27",
            "28"
         });
         break;
      case 6:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "5",
            "9",
            "2",
            "3",
            "21",
            "6",
            "44",
            "7",
            "12",
            "25",
            "28",
            "29",
            "17",
            "53",
            "27",
            "24",
            "4",
            "23"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "44",
            "45",
            "29",
            "37",
            "34",
            "46",
            "28",
            "49",
            "47",
            "48",
            "27",
            "41"
         });
         break;
      case 7:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "4",
            "9",
            "2",
            "21",
            "3",
            "28",
            "44",
            "29",
            "12",
            "17",
            "25",
            "7",
            "53",
            "24",
            "5",
            "6",
            "15",
            "23"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "49",
            "29",
            "46",
            "47",
            "45",
            "25",
            "37",
            "34",
            "28",
            "48",
            "79",
            "17"
         });
         break;
      case 8:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "5",
            "16",
            "42"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "17",
            "16",
            "29",
            "24",
            "49",
            "27",
            "28",
            "37",
            "45"
         });
         break;
      case 9:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "53",
            "2",
            "9",
            "21",
            "5",
            "28",
            "44",
            "29",
            "12",
            "30",
            "3",
            "54",
            "4"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "17",
            "16",
            "29",
            "27",
            "37",
            "48",
            "47",
            "46",
            "49",
            "79"
         });
      }

      // Second guard on the same group-4 set, keyed on extraLoaded; the flag is set before the
      // request is made.
      if (!extraLoaded) {
         extraLoaded = true;
         GameGraphics.loadImages(4, new String[]{
            "10",
            "100",
            "11",
            "120",
            "121",
            "122",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "2",
            "20",
            "27",
            "3",
            "31",
            "32",
            "33",
            "34",
            "35",
            "4",
            "49",
            "50",
            "60",
            "64",
            "69",
            "7",
            "70",
            "82",
            "83",
            "89",
            "9",
            "90",
            "91",
            "93",
            "94",
            "96",
            "97",
            "98",
            "99",
            "124"
         });
      }

      System.out.println("mapbbbbbbbbbbbbbbbbbbb");
      // Group 6 gets images 26 and 27 plus one more chosen by rank: 15 for ranks 0 to 3, 3 for
      // ranks 4 and 5, and 7 for ranks 6 to 9. stageLoaded limits this to once until a later
      // method clears it.
      if (!stageLoaded) {
         stageLoaded = true;
         GameGraphics.loadImages(6, new String[]{
            "26",
            "27"
         });
         switch(gameRank) {
         case 0:
         case 1:
         case 2:
         case 3:
            GameGraphics.loadImages(6, new String[]{
               "15"
            });
            break;
         case 4:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 5:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 6:
         case 7:
         case 8:
         case 9:
            GameGraphics.loadImages(6, new String[]{
               "7"
            });
         }
      }

      GameScreen.changeState((byte)7, 1);
   }

   /**
    * Prepares the menu. It removes the five group-2 images that resetLevel requests and asks for
    * twelve menu images in group 5. It then repeats the rank-0, extraLoaded and stageLoaded loads
    * of loadMapResources and moves to state 2. Unlike loadMapResources, it does not check
    * mapLoaded or request the per-rank group-3 and group-5 lists.
    */
   public static void backToMenu() {
      System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
      System.out.println("SM_beftomenuaaaaaaaaaaaaaaaaaaaaaaaa");
      GameGraphics.removeImage(2, 0);
      GameGraphics.removeImage(2, 3);
      GameGraphics.removeImage(2, 15);
      GameGraphics.removeImage(2, 17);
      GameGraphics.removeImage(2, 21);
      GameGraphics.loadImages(5, new String[]{
         "65",
         "63",
         "68",
         "73",
         "69",
         "70",
         "71",
         "75",
         "74",
         "76",
         "77",
         "78"
      });
      if (gameRank == 0) {
         GameGraphics.loadImages(4, new String[]{
            "37",
            "38"
         });
      }

      if (!extraLoaded) {
         extraLoaded = true;
         GameGraphics.loadImages(4, new String[]{
            "10",
            "100",
            "11",
            "120",
            "121",
            "122",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "2",
            "20",
            "27",
            "3",
            "31",
            "32",
            "33",
            "34",
            "35",
            "4",
            "49",
            "50",
            "60",
            "64",
            "69",
            "7",
            "70",
            "82",
            "83",
            "89",
            "9",
            "90",
            "91",
            "93",
            "94",
            "96",
            "97",
            "98",
            "99",
            "124"
         });
      }

      System.out.println("mapbbbbbbbbbbbbbbbbbbb");
      if (!stageLoaded) {
         stageLoaded = true;
         GameGraphics.loadImages(6, new String[]{
            "26",
            "27"
         });
         switch(gameRank) {
         case 0:
         case 1:
         case 2:
         case 3:
            GameGraphics.loadImages(6, new String[]{
               "15"
            });
            break;
         case 4:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 5:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 6:
         case 7:
         case 8:
         case 9:
            GameGraphics.loadImages(6, new String[]{
               "7"
            });
         }
      }

      GameScreen.changeState((byte)2, 1);
   }

   /**
    * Drops image groups 4, 6, 10 and 11, clears all three load flags and paused, and loads group
    * 2, so the next map or menu load requests its image sets again.
    */
   public static void resetFlags() {
      GameGraphics.removeImageGroup(6);
      GameGraphics.removeImageGroup(4);
      GameGraphics.removeImageGroup(11);
      GameGraphics.removeImageGroup(10);
      mapLoaded = false;
      extraLoaded = false;
      stageLoaded = false;
      paused = false;
      GameGraphics.loadGroup(2);
   }

   /**
    * Loads group 8 and reads effect.pak into the extra tables, using the same header, numeric-id
    * and ignored-exception rules as loadBulletData. It then reads shot.dat into GameTables and
    * finally loads sprite infos, AI data and shapes.
    */
   public static void loadEffectData() {
      GameGraphics.loadGroup(8);
      DataInputStream stream = GameGraphics.openStream("/data/effect.pak");

      int index;
      try {
         GameDataLoader.readHeader(stream);
         // Sized once, on the first call, from the largest id named in the header.
         if (GameDataLoader.extraClipData == null) {
            int count = GameDataLoader.maxIndex(GameDataLoader.resourceNames);
            GameDataLoader.extraClipData = new byte[count][][];
            GameDataLoader.extraFrameData = new byte[count][][];
            GameDataLoader.extraMotionData = new byte[count][][][];
         }

         for(index = 0; index < GameDataLoader.resourceNames.length; ++index) {
            Object[] entry = GameDataLoader.readSpriteEntry(stream);
            int id = Integer.parseInt(GameDataLoader.resourceNames[index]);
            GameDataLoader.extraClipData[id] = (byte[][])entry[0];
            GameDataLoader.extraFrameData[id] = (byte[][])entry[1];
            GameDataLoader.extraMotionData[id] = (byte[][][])entry[2];
         }

         stream.close();
      } catch (Exception e) {
         ;
      }

      GameDataLoader.resourceNames = null;
      GameDataLoader.resourceOffsets = null;
      // A missing shot.dat gives null here and leaves GameTables as it was; an IOException partway
      // prints its trace and leaves the tables partly filled.
      DataInputStream shotStream = GameGraphics.openStream("/data/shot.dat");

      try {
         if (shotStream != null) {
            // shot table: frame lists, then labels, ints and plain rows
            int shotCount = shotStream.readShort();
            // Every count in this file is a signed 16-bit value read with readShort.
            GameTables.frames3d = new short[shotCount][][];

            short count;
            for(index = 0; index < shotCount; ++index) {
               count = shotStream.readShort();
               // Each shot's plain list replaces the previous one, so after the loop
               // GameTables.shorts holds only the last shot's list.
               GameTables.shorts = new short[count];

               short value;
               for(int i = 0; i < count; ++i) {
                  value = shotStream.readShort();
                  GameTables.shorts[i] = value;
               }

               value = shotStream.readShort();
               // The number of frame rows for this shot comes right after its plain list.
               GameTables.frames3d[index] = new short[value][];

               for(int row = 0; row < value; ++row) {
                  int length = shotStream.readShort();
                  GameTables.frames3d[index][row] = new short[length];
                  // Column 0 of each row is kept as read, and only columns from 1 on go through
                  // the later decode pass, so each row needs a length of at least 1.
                  GameTables.frames3d[index][row][0] = shotStream.readShort();

                  for(int col = 1; col < length; ++col) {
                     short operand = shotStream.readShort();
                     GameTables.frames3d[index][row][col] = operand;
                  }
               }
            }

            count = shotStream.readShort();
            GameTables.labels = new String[count];

            short length;
            // Each label is a short byte count followed by that many bytes decoded as UTF-8;
            // readFully throws EOFException if the file ends early.
            for(index = 0; index < count; ++index) {
               length = shotStream.readShort();
               byte[] bytes = new byte[length];
               shotStream.readFully(bytes);
               GameTables.labels[index] = new String(bytes, "UTF-8");
            }

            length = shotStream.readShort();
            GameTables.ints = new int[length];

            int value;
            // The integers are read as full 32-bit values, unlike every count before them.
            for(index = 0; index < length; ++index) {
               value = shotStream.readInt();
               GameTables.ints[index] = value;
            }

            // operands are decoded once the labels and ints they refer to are read
            for(index = 0; index < shotCount; ++index) {
               for(int row = 0; row < GameTables.frames3d[index].length; ++row) {
                  for(int col = 1; col < GameTables.frames3d[index][row].length; ++col) {
                     // The decoded value is cast back to short, so a result outside -32768 to
                     // 32767 keeps only its low 16 bits.
                     GameTables.frames3d[index][row][col] = (short)ScriptEvaluator.decodeIntOperand(GameTables.frames3d[index][row][col], GameTables.labels, GameTables.ints);
                  }
               }
            }

            // After the decode pass come the plain rows: a row count, then each row as a length
            // followed by that many shorts.
            value = shotStream.readShort();
            GameTables.shortRows = new short[value][];

            for(index = 0; index < value; ++index) {
               short rowLength = shotStream.readShort();
               GameTables.shortRows[index] = new short[rowLength];

               for(int i = 0; i < rowLength; ++i) {
                  short cell = shotStream.readShort();
                  GameTables.shortRows[index][i] = cell;
               }
            }

            shotStream.close();
         }
      } catch (IOException e) {
         IOException error = e;
         e.printStackTrace();
      }

      // These three loaders run whether or not shot.dat was found or read in full.
      GameDataLoader.loadSpriteInfos();
      AiDataLoader.load();
      GameDataLoader.loadShapes();
   }

   /**
    * Sets ten shared GameStage counters to zero; loadBulletData, startGame, restartLevel,
    * chooseLevel and resetAll each call it after building their state, and the zero boostPhase
    * lets render raise banners.
    */
   private static void resetCounters() {
      GameStage.maxCount = 0;
      GameStage.energyCount = 0;
      GameStage.damageBonus = 0;
      GameStage.killTarget = 0;
      GameStage.targetScore = 0;
      GameStage.gaugeA = 0;
      GameStage.gaugeB = 0;
      GameStage.bombCount = 0;
      GameStage.scoreDisplay = 0;
      GameStage.boostPhase = 0;
   }

   /**
    * Moves and steps the first actor of the preview group for the current level, placing it offset
    * pixels right of x 75. With updateEnemies it also moves, updates and removes dead Enemy.actors
    * and steps the Monster sprites. It does nothing before loadBulletData has built spriteGroups.
    */
   public static void previewStage(int offset, int unused, boolean updateEnemies) {
      if (spriteGroups != null) {
         spriteGroups[level][0].setPosX(offset + 75);
         spriteGroups[level][0].act();
         spriteGroups[level][0].update();
         if (updateEnemies) {
            Enemy.updateMotionAll(Enemy.actors);
            Enemy.updateAll(Enemy.actors);
            Enemy.removeDead(Enemy.actors);
            Monster.tickAll(Monster.sprites);
            Monster.animateAll(Monster.sprites);
         }

      }
   }

   /**
    * Starts play from scratch. It clears pause, gives Sprite, Enemy and Monster2 fresh empty
    * vectors and swaps image group 2 for group 1. It builds one actor per role with stats for the
    * current level, loads the scene for gameRank, and resets world and Backdrop. Lives are set to
    * 1 and energy to 0 before the save step.
    */
   public static void startGame() {
      paused = false;
      Sprite.sprites = new Vector();
      Enemy.actors = new Vector();
      Enemy.projectiles = new Vector();
      Monster2.instances = new Vector();
      GameGraphics.removeImageGroup(2);
      GameGraphics.loadGroup(1);
      stageLoaded = false;
      actors = new GameStage[GameDataLoader.roles.length];

      for(int i = 0; i < actors.length; ++i) {
         actors[i] = new GameStage(0);
      }

      for(int i = 0; i < actors.length; ++i) {
         actors[i].applyStats(GameDataLoader.findRole(i, level));
         actors[i].reset();
      }

      // The countdown is set before the scene swap; a failing loadScene is printed and setup
      // carries on.
      GameStage.resetCountdown(2, 0);
      SceneLoader.unloadAll();

      try {
         SceneLoader.loadScene(gameRank);
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      GameStage.lives = 1;
      GameStage.energy = 0;
      world.reset();
      // Backdrop takes its mode from DelayController.level after world.reset, and speedBonus is
      // the width of extras[DelayController.speed].
      Backdrop.setMode(DelayController.level);
      Backdrop.setUp(true, 1);
      Backdrop.speedBonus = (short)GameDataLoader.extras[DelayController.speed].getWidth();
      Backdrop.scrollBonus = 0;
      resetCounters();
      // When the player has bought or can continue, progress slot 0 is read back over the fresh
      // values; otherwise the fresh state is written to slot 0.
      if (GameScreen.hasBought || GameScreen.canContinue) {
         SaveStore.loadProgress(0);
      } else {
         SaveStore.saveProgress(0);
      }

   }

   /**
    * Swaps group 9 for group 2 and goes to the stored nextState; exitToMain does the opposite
    * swap.
    */
   public static void enterSubmenu() {
      GameGraphics.removeImageGroup(9);
      GameGraphics.loadGroup(2);
      GameScreen.changeState(nextState, 0);
   }

   /**
    * Swaps group 2 for group 9 before going to nextState, the reverse of enterSubmenu.
    */
   public static void exitToMain() {
      GameGraphics.removeImageGroup(2);
      GameGraphics.loadGroup(9);
      GameScreen.changeState(nextState, 0);
   }

   /**
    * Removes four group-4 images (34, 17, 3, 97) and loads group 12; enterPause drops group 12 and
    * requests those four back by name.
    */
   public static void enterOptions() {
      GameGraphics.removeImage(4, 34);
      GameGraphics.removeImage(4, 17);
      GameGraphics.removeImage(4, 3);
      GameGraphics.removeImage(4, 97);
      GameGraphics.loadGroup(12);
      GameScreen.changeState(nextState, 1);
   }

   /**
    * Drops groups 5 and 4, clears Enemy.loadedBullets and recreates the GameScreen cursor. It then
    * requests the twelve menu images into group 5 before going to nextState; backToMenu and
    * chooseLevel use the same twelve names.
    */
   public static void resetCurrent() {
      GameGraphics.removeImageGroup(5);
      Enemy.loadedBullets = "";
      GameGraphics.removeImageGroup(4);
      GameScreen.createCursor();
      GameGraphics.loadImages(5, new String[]{
         "65",
         "63",
         "68",
         "73",
         "69",
         "70",
         "71",
         "75",
         "74",
         "76",
         "77",
         "78"
      });
      GameScreen.changeState(nextState, 1);
   }

   /**
    * Undoes enterOptions: removes group 12 and requests the four group-4 images that enterOptions
    * removed, then goes to nextState.
    */
   public static void enterPause() {
      GameGraphics.removeImageGroup(12);
      GameGraphics.loadImages(4, new String[]{
         "34",
         "17",
         "3",
         "97"
      });
      GameScreen.changeState(nextState, 1);
   }

   /**
    * Reapplies the role stats for the current level to every actor and resets each one; actors
    * must already exist, so startGame or restartLevel has to have run.
    */
   public static void refreshSprites() {
      for(int i = 0; i < actors.length; ++i) {
         actors[i].applyStats(GameDataLoader.findRole(i, level));
         actors[i].reset();
      }

   }

   /**
    * Restarts play much as startGame does, with these differences: new actors are created but no
    * role stats are applied, lives are left unchanged and stageLoaded is not cleared. Progress
    * slot 0 is read back only when hasBought, and nothing is saved. It finishes by recreating the
    * cursor and moving to nextState.
    */
   public static void restartLevel() {
      paused = false;
      Sprite.sprites = new Vector();
      Enemy.actors = new Vector();
      Enemy.projectiles = new Vector();
      Monster2.instances = new Vector();
      GameGraphics.removeImageGroup(2);
      GameGraphics.loadGroup(1);
      actors = new GameStage[GameDataLoader.roles.length];

      for(int i = 0; i < actors.length; ++i) {
         actors[i] = new GameStage(0);
      }

      GameStage.resetCountdown(2, 0);
      SceneLoader.unloadAll();

      try {
         SceneLoader.loadScene(gameRank);
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      GameStage.energy = 0;
      world.reset();
      Backdrop.setMode(DelayController.level);
      Backdrop.setUp(true, 1);
      Backdrop.speedBonus = (short)GameDataLoader.extras[DelayController.speed].getWidth();
      Backdrop.scrollBonus = 0;
      resetCounters();
      if (GameScreen.hasBought) {
         System.out.println("isSave:" + GameScreen.hasBought);
         SaveStore.loadProgress(0);
         System.out.println("cccccccccccccccccccccccc");
      }

      GameScreen.createCursor();
      GameScreen.changeState(nextState, 1);
   }

   /**
    * Handles the rank choice in settingId. It always clears the countdown flag and the banner,
    * drops groups 3, 5 and 6 and clears Enemy.loadedBullets. With settingId 99 it saves and hands
    * off through setPending(3, 16). Otherwise it reloads the selection images, then opens purchase
    * item 6 if SmsPurchase.messageCountToSend[6] is non-zero. If not, it switches gameRank to
    * settingId and rebuilds the level, ending in state 22.
    */
   public static void chooseLevel() {
      GameStage.countdownFinished = false;
      bannerShowing = false;
      GameGraphics.removeImageGroup(6);
      GameGraphics.removeImageGroup(5);
      Enemy.loadedBullets = "";
      GameGraphics.removeImageGroup(3);
      if (settingId == 99) {
         GameScreen.isNew = true;
         SaveStore.saveProgress(0);
         SaveStore.saveSettings();
         setPending((byte)3, (byte)16);
      } else {
         GameGraphics.loadImages(5, new String[]{
            "65",
            "63",
            "68",
            "73",
            "69",
            "70",
            "71",
            "75",
            "74",
            "76",
            "77",
            "78"
         });
         GameGraphics.loadedSprites = "";
         GameGraphics.loadImages(3, new String[]{
            "0",
            "51",
            "60",
            "36",
            "37",
            "49",
            "38",
            "39",
            "40",
            "41",
            "52",
            "59",
            "69",
            "35",
            "1",
            "8",
            "33",
            "34",
            "13",
            "14",
            "20"
         });
         // stageLoaded is cleared just before the check, so the group-6 image is always requested
         // here; it is chosen by settingId because gameRank still holds the previous rank.
         stageLoaded = false;
         GameGraphics.loadImages(6, new String[]{
            "26",
            "27"
         });
         System.out.println("gameRank================" + gameRank + " id==" + settingId);
         if (!stageLoaded) {
            stageLoaded = true;
            switch(settingId) {
            case 0:
            case 1:
            case 2:
            case 3:
               GameGraphics.loadImages(6, new String[]{
                  "15"
               });
               break;
            case 4:
               GameGraphics.loadImages(6, new String[]{
                  "3"
               });
               break;
            case 5:
               GameGraphics.loadImages(6, new String[]{
                  "3"
               });
               break;
            case 6:
            case 7:
            case 8:
            case 9:
               GameGraphics.loadImages(6, new String[]{
                  "7"
               });
            }
         }

         if (SmsPurchase.messageCountToSend[6] != 0) {
            GameScreen.nextScreen = 0;
            SmsPurchase.selectItem(6);
         } else {
            System.out.println("GCanvas.isChoose[gameRank]==" + GameScreen.unlockedLevels[gameRank]);
            // Both the previous rank and the new one are marked unlocked before and after gameRank
            // changes; selectedSlot follows the new rank.
            GameScreen.unlockedLevels[gameRank] = 1;
            gameRank = (byte)settingId;
            GameScreen.unlockedLevels[gameRank] = 1;
            GameScreen.selectedSlot = (short)gameRank;
            mapLoaded = true;
            SaveStore.saveProgress(0);
            SaveStore.saveSettings();
            paused = false;
            Sprite.sprites = new Vector();
            Enemy.actors = new Vector();
            Enemy.projectiles = new Vector();
            Monster2.instances = new Vector();

            // Existing actors are reset rather than rebuilt, so actors must already have been
            // built by startGame or restartLevel.
            for(int i = 0; i < actors.length; ++i) {
               actors[i].reset();
            }

            // Group 10 is kept only when the pending destination is state 22.
            if (nextState != 22) {
               GameGraphics.removeImageGroup(10);
            }

            GameStage.resetCountdown(2, 0);
            SceneLoader.unloadAll();

            try {
               SceneLoader.loadScene(gameRank);
            } catch (Exception e) {
               Exception error = e;
               e.printStackTrace();
            }

            if (gameRank == 0) {
               GameGraphics.loadImages(4, new String[]{
                  "37",
                  "38"
               });
            }

            if (!mapLoaded) {
               mapLoaded = true;
               GameGraphics.loadImages(4, new String[]{
                  "10",
                  "100",
                  "11",
                  "120",
                  "121",
                  "122",
                  "14",
                  "15",
                  "16",
                  "17",
                  "18",
                  "19",
                  "2",
                  "20",
                  "27",
                  "3",
                  "31",
                  "32",
                  "33",
                  "34",
                  "35",
                  "4",
                  "49",
                  "50",
                  "60",
                  "64",
                  "69",
                  "7",
                  "70",
                  "82",
                  "83",
                  "89",
                  "9",
                  "90",
                  "91",
                  "93",
                  "94",
                  "96",
                  "97",
                  "98",
                  "99",
                  "124"
               });
            }

            world.reset();
            Backdrop.setMode(DelayController.level);
            Backdrop.setUp(true, 1);
            Backdrop.speedBonus = (short)GameDataLoader.extras[DelayController.speed].getWidth();
            resetCounters();
            // When messageCountToSend[0] is non-zero, limitedMode is turned off for this run.
            if (SmsPurchase.messageCountToSend[0] != 0) {
               GameStage.limitedMode = false;
            }

            GameScreen.createCursor();
            // After the switch to state 22, the screen shake starts from index 0 and the splash
            // counter restarts.
            GameScreen.changeState((byte)22, 0);
            GameScreen.shaking = true;
            GameScreen.shakeIndex = 0;
            GameScreen.splashTicks = 0;
            // Music alternates by rank parity: rank 0 plays track 1, rank 3 plays track 2.
            MusicPlayer.play(gameRank % 2 + 1, -1);
         }
      }

   }

   /**
    * Reloads the current rank in place. It empties the sprite and enemy lists, resets the existing
    * actors and reloads the scene for gameRank. It requests the rank's image sets, whose group-3
    * and group-5 lists differ a little from loadMapResources, then resets world and Backdrop and
    * goes to nextState. gameRank and level are left unchanged.
    */
   public static void resetAll() {
      System.out.println("SM_rank================================================");
      paused = false;
      Sprite.sprites = new Vector();
      Enemy.actors = new Vector();
      Enemy.projectiles = new Vector();
      Monster2.instances = new Vector();
      GameGraphics.removeImageGroup(2);

      for(int i = 0; i < actors.length; ++i) {
         actors[i].reset();
      }

      if (nextState != 22) {
         GameGraphics.removeImageGroup(10);
      }

      GameStage.resetCountdown(2, 0);
      SceneLoader.unloadAll();

      try {
         SceneLoader.loadScene(gameRank);
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

      GameGraphics.removeImage(3, 46);
      GameGraphics.removeImage(3, 47);
      GameGraphics.removeImage(3, 48);
      if (gameRank == 0) {
         GameGraphics.loadImages(4, new String[]{
            "37",
            "38"
         });
      }

      // && binds tighter than ||, so gameOverFlag alone requests the group-4 set even when
      // extraLoaded is already true. Otherwise the request needs exitPending or canContinue
      // together with extraLoaded false. Example: gameOverFlag true and extraLoaded true still
      // loads the set.
      if (GameScreen.gameOverFlag || (GameScreen.exitPending || GameScreen.canContinue) && !extraLoaded) {
         extraLoaded = true;
         GameGraphics.loadImages(4, new String[]{
            "10",
            "100",
            "11",
            "120",
            "121",
            "122",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "2",
            "20",
            "27",
            "3",
            "31",
            "32",
            "33",
            "34",
            "35",
            "4",
            "49",
            "50",
            "60",
            "64",
            "69",
            "7",
            "70",
            "82",
            "83",
            "89",
            "9",
            "90",
            "91",
            "93",
            "94",
            "96",
            "97",
            "98",
            "99",
            "124"
         });
      }

      GameGraphics.loadImages(3, new String[]{
         "18",
         "19",
         "32"
      });
      GameGraphics.loadImages(5, new String[]{
         "50",
         "51",
         "52",
         "53",
         "17",
         "79"
      });
      switch(level) {
      case 0:
         GameGraphics.loadImages(5, new String[]{
            "13",
            "14",
            "15"
         });
         break;
      case 1:
         GameGraphics.loadImages(5, new String[]{
            "54",
            "55",
            "58",
            "57",
            "60",
            "61",
            "59"
         });
         break;
      default:
         GameGraphics.loadImages(5, new String[]{
            "55",
            "13",
            "14",
            "57",
            "60",
            "61",
            "15",
            "16"
         });
      }

      switch(gameRank) {
      case 0:
         GameGraphics.loadImages(3, new String[]{
            "3",
            "9",
            "2",
            "21",
            "4",
            "6",
            "44",
            "17",
            "5",
            "7",
            "12",
            "32",
            "25",
            "28",
            "29",
            "23",
            "16"
         });
         GameGraphics.loadImages(5, new String[]{
            "16",
            "30",
            "17",
            "46",
            "28",
            "49",
            "29",
            "48",
            "47",
            "45",
            "37",
            "27"
         });
         break;
      case 1:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "5",
            "9",
            "2",
            "21",
            "3",
            "15",
            "28",
            "44",
            "25",
            "27",
            "17",
            "29",
            "12",
            "24",
            "31"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "45",
            "47",
            "46",
            "49",
            "29",
            "30",
            "25",
            "42",
            "43",
            "37"
         });
         break;
      case 2:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "25",
            "24",
            "4",
            "17",
            "5",
            "42"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "45",
            "49",
            "46",
            "47",
            "28"
         });
         break;
      case 3:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "53",
            "2",
            "9",
            "21",
            "29",
            "12",
            "3",
            "25",
            "28",
            "44",
            "24",
            "17",
            "6",
            "5",
            "30"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "49",
            "27"
         });
         break;
      case 4:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "7",
            "28",
            "2",
            "9",
            "21",
            "3",
            "4",
            "61",
            "25",
            "17",
            "44",
            "23",
            "15",
            "27",
            "5",
            "55",
            "58",
            "57",
            "56"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "28",
            "49",
            "46",
            "48",
            "47",
            "45",
            "25",
            "27"
         });
         break;
      case 5:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "25",
            "4",
            "6",
            "44",
            "17",
            "5",
            "7",
            "12",
            "29",
            "15",
            "28",
            "24",
            "16"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "29",
            "30",
            "37",
            "34",
            "45",
            "47",
            "46",
            "49",
            "25",
            "42",
            "43",
            "24",
            "48",
            "27",
            "28"
         });
         break;
      case 6:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "5",
            "9",
            "2",
            "3",
            "21",
            "6",
            "44",
            "7",
            "12",
            "25",
            "28",
            "29",
            "17",
            "53",
            "27",
            "24",
            "4",
            "23",
            "54"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "44",
            "45",
            "29",
            "37",
            "34",
            "46",
            "28",
            "49",
            "47",
            "48",
            "27",
            "41"
         });
         break;
      case 7:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "4",
            "9",
            "2",
            "21",
            "3",
            "28",
            "44",
            "29",
            "12",
            "17",
            "25",
            "7",
            "53",
            "24",
            "5",
            "6",
            "15",
            "23",
            "62",
            "65",
            "64",
            "63",
            "67",
            "68"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "16",
            "49",
            "29",
            "46",
            "47",
            "45",
            "25",
            "37",
            "34",
            "28",
            "48",
            "79",
            "17"
         });
         break;
      case 8:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "3",
            "9",
            "2",
            "21",
            "5",
            "16",
            "42",
            "31"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "17",
            "16",
            "29",
            "24",
            "49",
            "27",
            "28",
            "37",
            "45"
         });
         break;
      case 9:
         GameGraphics.loadImages(3, new String[]{
            "0",
            "50",
            "53",
            "2",
            "9",
            "21",
            "5",
            "28",
            "44",
            "29",
            "12",
            "30",
            "3",
            "54",
            "4",
            "62",
            "65",
            "64",
            "63",
            "67",
            "68"
         });
         GameGraphics.loadImages(5, new String[]{
            "65",
            "17",
            "16",
            "29",
            "27",
            "37",
            "48",
            "47",
            "46",
            "49"
         });
      }

      // Same rank-based group-6 choice as in loadMapResources, skipped while stageLoaded is set.
      if (!stageLoaded) {
         System.out.println("mapccccc");
         stageLoaded = true;
         GameGraphics.loadImages(6, new String[]{
            "26",
            "27"
         });
         switch(gameRank) {
         case 0:
         case 1:
         case 2:
         case 3:
            GameGraphics.loadImages(6, new String[]{
               "15"
            });
            break;
         case 4:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 5:
            GameGraphics.loadImages(6, new String[]{
               "3"
            });
            break;
         case 6:
         case 7:
         case 8:
         case 9:
            GameGraphics.loadImages(6, new String[]{
               "7"
            });
         }
      }

      if (gameRank == 0) {
         GameGraphics.loadImages(4, new String[]{
            "37",
            "38"
         });
      }

      // mapLoaded guards one more request of the group-4 set, which runs only when a prior
      // resetLevel or resetFlags cleared the flag.
      if (!mapLoaded) {
         mapLoaded = true;
         System.out.println("loadgamegamegamegamegamegamegamegamegamegame");
         GameGraphics.loadImages(4, new String[]{
            "10",
            "100",
            "11",
            "120",
            "121",
            "122",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "2",
            "20",
            "27",
            "3",
            "31",
            "32",
            "33",
            "34",
            "35",
            "4",
            "49",
            "50",
            "60",
            "64",
            "69",
            "7",
            "70",
            "82",
            "83",
            "89",
            "9",
            "90",
            "91",
            "93",
            "94",
            "96",
            "97",
            "98",
            "99",
            "124"
         });
      }

      world.reset();
      Backdrop.setMode(DelayController.level);
      Backdrop.setUp(true, 1);
      Backdrop.speedBonus = (short)GameDataLoader.extras[DelayController.speed].getWidth();
      resetCounters();
      // As in chooseLevel, a non-zero messageCountToSend[0] turns limitedMode off.
      if (SmsPurchase.messageCountToSend[0] != 0) {
         GameStage.limitedMode = false;
      }

      GameScreen.changeState(nextState, 0);
      GameScreen.shaking = true;
      GameScreen.shakeIndex = 0;
      GameScreen.splashTicks = 0;
      // Track 1 plays for even ranks and track 2 for odd ranks.
      MusicPlayer.play(gameRank % 2 + 1, -1);
   }

   /**
    * Looks up one motion value for a frame of a sprite's action through
    * GameGraphics.readMotionValue with the given group; a sprite with no motion data gives 0.
    * frame must be within the chosen action's frame list, whose length getFrameLength returns
    * using the same fallback.
    */
   public static int getFrameValue(short spriteId, byte action, byte group, int frame) {
      // falls back to action 0 when the requested action has no frames
      for(; GameDataLoader.motionData[spriteId] != null; action = 0) {
         if (GameDataLoader.motionData[spriteId][action] != null) {
            return GameGraphics.readMotionValue(GameDataLoader.motionData[spriteId][action][frame], group);
         }
      }

      return 0;
   }

   /**
    * Gives the number of frames in the action, or in action 0 when the action has none, and 0 when
    * the sprite has no motion data. Example: if action 2 is null and action 0 has 6 frames, the
    * result is 6.
    */
   public static int getFrameLength(short spriteId, byte action) {
      if (GameDataLoader.motionData[spriteId] != null) {
         return GameDataLoader.motionData[spriteId][action] != null ? GameDataLoader.motionData[spriteId][action].length : GameDataLoader.motionData[spriteId][0].length;
      } else {
         return 0;
      }
   }

   /**
    * Draws and advances one frame in a fixed order: tips and backdrop, the active actor, sprites,
    * enemies, projectiles and monsters, then the banner, sprite overlays and hit checks. Dead
    * enemies and projectiles are removed before the banner conditions are checked. It clears
    * GameScreen.paused on every call.
    */
   public final void render(Graphics graphics) {
      GameScreen.paused = false;
      if (flashing) {
         GameGraphics.queueIfVisible(Backdrop.x, Backdrop.y, Backdrop.width, Backdrop.height, 1996488704, 5000);
      }

      GameScreen.drawTipNow();
      screen.draw();
      // activeIndex must point at an existing actor, so startGame or restartLevel has to run
      // before the first frame.
      actors[activeIndex].update();
      Sprite.refreshSprites();
      Enemy.updateAll(Enemy.actors);
      Enemy.updateAll(Enemy.projectiles);
      Monster.animateAll(Monster.sprites);
      Monster2.updateAll();
      int offsetX = 100;
      int offsetY = 100;
      if (bannerShowing) {
         int imageId = 0;
         // Banner types 0, 1 and 2 map to group-4 images 90, 91 and 89; any other type leaves
         // imageId at 0.
         switch(bannerType) {
         case 0:
            imageId = 90;
            break;
         case 1:
            imageId = 91;
            break;
         case 2:
            imageId = 89;
            break;
         default:
            break;
         }

         // blinks: hidden for the last 4 ticks of every 20
         if (bannerTicks % 20 < 16) {
            GameGraphics.queueImage(4, imageId, Backdrop.x + 5, Backdrop.y + 35, (byte)0, (byte)0, 100);
         }

         // After 100 ticks, which is five blink cycles, the banner ends and its counter restarts,
         // letting showBanner start a new one.
         if (++bannerTicks >= 100) {
            bannerShowing = false;
            bannerTicks = 0;
         }
      }

      // Behind-drawn sprites and Monster2 hits are checked against the active actor after it was
      // updated above.
      Sprite.drawBehind(actors[activeIndex]);
      Monster2.removeHitBy(actors[activeIndex]);
      actors[activeIndex].enableEnemies();
      Sprite.drawOverlay();
      Enemy.removeDead(Enemy.actors);
      Enemy.removeDead(Enemy.projectiles);
      // Banners are raised only while boostPhase is 0 and the screen is not in state 20. A
      // finished countdown shows banner 1 and returns at once, so the energy banner is not checked
      // that frame. Otherwise, energy of 15000 or more with hasSuperFire shows banner 2.
      // showBanner ignores both while another banner is still up.
      if (GameStage.boostPhase == 0 && GameScreen.state != 20) {
         if (GameStage.countdownFinished) {
            showBanner(1);
            return;
         }

         if (GameStage.energy >= 15000 && GameStage.hasSuperFire) {
            showBanner(2);
         }
      }

   }

   /**
    * Advances game logic one step unless paused. Sub-states 1, 2 and 7 skip everything after the
    * rank-0 level floor. Otherwise world always steps, and while not flashing, the active actor,
    * sprites, projectiles, enemies and monsters move and the quake offset is applied.
    */
   public static void update() {
      if (!paused) {
         // On rank 0 the actor at index level is kept at level 3 or higher, even when the
         // sub-state blocks the rest.
         if (gameRank == 0 && actors[level].getLevel() < 3) {
            actors[level].setLevel(3);
         }

         if (GameScreen.subState != 2 && GameScreen.subState != 7 && GameScreen.subState != 1) {
            world.update();
            if (!flashing) {
               actors[activeIndex].act();
               Sprite.updateAll();
               Enemy.updateMotionAll(Enemy.projectiles);
               Enemy.updateMotionAll(Enemy.actors);
               Monster.tickAll(Monster.sprites);
               Monster2.moveAll();
               int offset;
               // Example: quakeTicks 3 with shakeRange 6 gives three shaken frames, each +6 or -6
               // by the parity of GameScreen.tick, then 0 once the count reaches zero. Backdrop.y
               // is overwritten on every moving frame, so it returns to 0 without a separate
               // reset.
               if (quakeTicks == 0) {
                  offset = 0;
               } else {
                  if (quakeTicks > 0) {
                     --quakeTicks;
                  }

                  offset = GameScreen.tick % 2 == 0 ? shakeRange : -shakeRange;
               }

               Backdrop.y = offset;
            }
         }
      }
   }

   /**
    * The unsigned shift makes the draw non-negative, so roll is 0 to 99 and the result is true for
    * percent of the 100 values. chance(30) is true for rolls 0 to 29; percent 0 never succeeds and
    * 100 or more always does.
    */
   public static boolean chance(int percent) {
      int roll = (random.nextInt() >>> 1) % 100;
      return roll < percent;
   }

   /**
    * Returns a non-negative value from 0 to bound - 1; randomBelow(4) gives 0 to 3. A bound of 0
    * throws ArithmeticException, and a negative bound gives 0 to -bound - 1.
    */
   public static int randomBelow(int bound) {
      int value = (random.nextInt() >>> 1) % bound;
      return value;
   }

   /**
    * Returns a value from the lower bound up to but not including the upper, in either argument
    * order. randomRange(7, 3) swaps to 3 and 7 and gives 3 to 6; equal bounds return that value
    * without a draw.
    */
   public static int randomRange(int min, int max) {
      if (min == max) {
         return min;
      } else {
         if (min > max) {
            int swap = max;
            max = min;
            min = swap;
         }

         int value = (random.nextInt() >>> 1) % (max - min) + min;
         return value;
      }
   }

   /**
    * Starts a banner of the given type only if none is showing and resets its tick count; a
    * request while one is up is dropped, not queued.
    */
   static void showBanner(int type) {
      if (!bannerShowing) {
         bannerShowing = true;
         bannerType = (byte)type;
         bannerTicks = 0;
      }

   }

   /**
    * Stores the delay as a short in GMIDlet.frameDelay, which scheduleTask uses for its timer;
    * values above 32767 wrap to negative.
    */
   static void setDelay(int delay) {
      GMIDlet.frameDelay = (short)delay;
   }

   /**
    * Gives other classes the destination last stored by setPending.
    */
   static byte getNextState() {
      return nextState;
   }
}
