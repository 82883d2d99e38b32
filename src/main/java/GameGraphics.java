/*
 * Collects draw requests from the rest of the game into a fixed pool of parallel arrays during a
 * frame, then renders them all in flushQueue, which sorts them by depth and branches on each
 * entry's kind. Each queue method turns its arguments into one enqueue call and gives the shared
 * fields kind-specific meanings: color may hold an image id, a number value or a buffer index, and
 * flushQueue reads them back the same way. Images come from .pak archives under /images, are
 * loaded whole or per item into imageCache by group, and must be cached before any call reads an
 * image's size. Queued positions are world coordinates; flushQueue subtracts Backdrop.x and
 * Backdrop.y, and at the end it clears the queue and the per-frame buffers, so queueing and
 * flushing alternate once per frame. Fixed-point trig, an angle lookup, rectangle tests and a
 * motion-data field decoder are static helpers in the same class.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 这是游戏渲染系统的核心类
public final class GameGraphics {
    //资源包的名字组成的数组
    private static String[] groupNames = {"deck", "effect", "open", "sprite",
            "game", "bullet", "map", "shandow", "public", "more", "menuchoose", "super", "menu"};
    //资源包的数量
    private static int groupCount=groupNames.length;
    //图片资源的二维数组
    private static Image[][] imageCache = new Image[groupCount + 5][];
    //锚点表，按索引取绘制锚点
    private static int[] anchors = {Graphics.TOP | Graphics.LEFT,
            Graphics.LEFT | Graphics.VCENTER,
            Graphics.BOTTOM | Graphics.LEFT,
            Graphics.TOP | Graphics.HCENTER,
            Graphics.VCENTER | Graphics.HCENTER,
            Graphics.BOTTOM | Graphics.HCENTER,
            Graphics.TOP | Graphics.RIGHT,
            Graphics.VCENTER | Graphics.RIGHT,
            Graphics.BOTTOM | Graphics.RIGHT};
    //已按需加载的图片编号记录
    static String loadedSprites = "";
    //用于确定数组中的位置，种类，大小，位置，深度和颜色，渲染方式，文本，以及黑边宽度
    private static int writeIndex = 0;
    /**
     * Number of entries queued this frame; it indexes drawOrder and is reset to 0 only at the end
     * of flushQueue.
     */
    private static short queueCount = 0;
    /**
     * Slot numbers in the order they were queued; because writeIndex wraps round the ring, one
     * frame's slots need not be contiguous, so flushQueue finds them only through this list.
     */
    private static short[] drawOrder = new short[1500];
    private static short[] srcX = new short[1500];
    private static short[] srcY = new short[1500];
    private static short[] width = new short[1500];
    private static short[] height = new short[1500];
    private static short[] posX = new short[1500];
    private static short[] posY = new short[1500];
    /**
     * Holds 99 for filled shapes, a flip code for images, the mirror flag for sprites, or the
     * per-row count for character grids.
     */
    private static byte[] mode = new byte[1500];
    /**
     * Entry kind that selects the branch of the switch in flushQueue.
     */
    private static byte[] type = new byte[1500];
    /**
     * RGB for shapes and text, but an image id (group * 600 + index) for images and sprites, the
     * value to print for digit numbers, and a pendingData index for character grids.
     */
    private static int[] color =new int[1500];
    /**
     * Sort key; values below 0 fall into no depth level and are never drawn.
     */
    private static short[] depth =new short[1500];
    /**
     * For most kinds an index into anchors; the shape branches test it against 2 to draw upward
     * from the given y.
     */
    private static byte[] flags =new byte[1500];
    private static String[] text = new String[1500];
    // 创建临时动态数组
    private static Vector pendingData = new Vector();
    /**
     * Colour mask ANDed into every pixel by drawScaledImage when non-zero; flushQueue resets it to
     * 0 after image and sprite entries.
     */
    private static int[] extraParam = new int[1500];
    // 创建随机数生成器
    private static Random random = new Random();
    //分为九个深度层
    private static short[] depthLevels = {0, 1000, 2000, 3000, 4000, 5000,
            6000, 7000, 8000};
    //每个深度层的绘制索引桶
    private static short[][] depthBuckets = new short[depthLevels.length][1000];
    //每个桶中的条目数
    private static short[] bucketCounts = new short[depthLevels.length];

    //位置偏移量
    private static byte[] waveOffsets={0,-6,-10,-11,-12,-11,-10,-6,0};

    //颜色常量定义
    private static final int COLOR_WHITE = 0xFFFFFF;
    private static final int COLOR_RED = 0xFF0000;
    private static final int COLOR_ORANGE = 0xFF6F18;
    private static final int COLOR_GREEN = 0x00FF00;
    private static final int COLOR_SILVER = 0xE6E8FA;
    private static final int COLOR_YELLOW = 0xF6E09D;
    private static final int COLOR_DEFAULT = 0x6DFFFC;


    /* 图片存储格式
     * imageCache  图片缓存   二维数组
     * 按分组加载: /images/分组名.pak
     */



    public static DataInputStream openStream(String name) {
        InputStream input;

        // A path without a leading slash would be resolved relative to String's package, so
        // callers pass absolute names such as /images/x.pak; a missing resource gives null.
        if ((input = "".getClass().getResourceAsStream(name)) == null)
            return null;
        return new DataInputStream(input);
    }

    /**
     * Maps the colour codes stored in a character grid's second row; 'A' and 'T' both give white,
     * and any other letter gets the default.
     */
    private static int charToColor(char c) {
        switch (c) {
            case 'A':
                return COLOR_WHITE;
            case 'B':
                return COLOR_RED;
            case 'C':
                return COLOR_ORANGE;
            case 'G':
                return COLOR_GREEN;
            case 'T':
                return COLOR_WHITE;
            case 'W':
                return COLOR_SILVER;
            case 'Y':
                return COLOR_YELLOW;
            default:
                return COLOR_DEFAULT;
        }
    }

    //根据index返回相对应的图片，实际是getImage（index/600，index%600）
    static private Image getImageByIndex(int index) {
        // Splits a packed image id back into group and slot, e.g. 1817 gives group 3 and index 17,
        // so slot indices must stay below 600 for ids to be unambiguous.
        return getImage(index / 600, index % 600);
    }

    //按分组和编号取缓存中的图片，未加载时返回 null
    public static Image getImage(int group, int index) {

        // Returns null both when the whole group has not been loaded and when only this slot is
        // empty; an index beyond the group's array still throws.
        if (imageCache[group] != null && imageCache[group][index] != null)
            return imageCache[group][index];
        else
            return null;
    }

    //加载pak中整组图片，并放到缓存里
    static public void loadGroup(int group) {
        System.out.println("全dir===="+group);
        int count = 0;
        // The header must be read first: it fills GameDataLoader.resourceNames and resourceOffsets
        // and leaves the stream at the first image's bytes.
        DataInputStream dataInputStream = openStream("/images/" + groupNames[group] + ".pak");
        try {
            GameDataLoader.readHeader(dataInputStream);

            // An existing array is kept, so images already loaded one by one stay in place; a new
            // array's size comes from GameDataLoader.maxIndex over the names.
            if (imageCache[group] == null) {
                int size = GameDataLoader.maxIndex(GameDataLoader.resourceNames);
                imageCache[group] = new Image[size];
            }
            for (int i = 0; i < GameDataLoader.resourceNames.length; i++) {
                // Offsets are cumulative end positions, so entry i spans from offsets[i-1] (0 for
                // the first) up to offsets[i]; with offsets {120, 300} the second image is 180
                // bytes. Entries are read back to back, so nothing is skipped.
                int startIndex = i == 0 ? 0 : GameDataLoader.resourceOffsets[i - 1];
                byte[] images = new byte[GameDataLoader.resourceOffsets[i] - startIndex];
                dataInputStream.readFully(images);
                Image image = Image.createImage(images, 0, images.length);
                // Each resource name is a decimal number that becomes the image's slot in the
                // group, independent of its position in the archive.
                count = Integer.parseInt(GameDataLoader.resourceNames[i]);
                imageCache[group][count] = image;
            }
            dataInputStream.close();
        } catch (Exception e) {
            // A failure stops the loop; images read before it stay cached, and count holds the
            // last slot stored.
            System.out.println("ooooooo:" + count);
            e.printStackTrace();
        }
    }
    //读取某个组的资源
    //通过loadImages加载组图片中对应的单张图片的图片数据，并跳过组中其他无用的图片数据

    public static boolean loadImages(int group, String[] subResourceNames) {
        // Only a single-name request can return early, when that one image is already cached; a
        // request for several names always reads the archive again.
        boolean loaded = false;
        for (int i = 0; i < subResourceNames.length; i++) {
            if (subResourceNames.length == 1
                    && getImage(group, Integer.parseInt(subResourceNames[0])) != null) {
                loaded = true;
            }
        }
        if (loaded) {
            return true;
        }

        // Names requested from group 5 and group 3 are appended, comma-separated, to
        // Enemy.loadedBullets and loadedSprites before loading starts, so they are recorded
        // whether or not the load succeeds.
        if(group==5){
            Enemy.loadedBullets=Enemy.loadedBullets+","+subResourceNames[0];
            System.out.println("Bullet. bulletType==="+Enemy.loadedBullets);
        }
        if(group==3){
            loadedSprites=loadedSprites+","+subResourceNames[0];
            System.out.println("save=="+loadedSprites);
        }
        DataInputStream dataInputStream = openStream("/images/" + groupNames[group] + ".pak");
        if (dataInputStream == null) {
            return false;
        }
        int[] resourceIndex = null;
        int startIndex = 0;
        try {
            // readHeader leaves the stream just past the header, which is where offset 0 of the
            // offset table begins.
            GameDataLoader.readHeader(dataInputStream);
            if (imageCache[group] == null) {
                int count = GameDataLoader.maxIndex(GameDataLoader.resourceNames);
                imageCache[group] = new Image[count];
            }

            //获取所需图片的范围
            resourceIndex = GameDataLoader.matchIndices(GameDataLoader.resourceNames, subResourceNames);
            // matchIndices gives positions in resourceNames for the requested names; when none
            // match, the stream is closed and false is returned.
            if (resourceIndex.length == 0) {
                dataInputStream.close();
                return false;
            }

            //将所需图片的图片数据读出来，position 为流中已读到的位置
            int position = 0;
            // The stream only moves forward, so the matched indices must come in ascending order;
            // skipBytes jumps from the end of the last image read to the start of the next. With
            // offsets {100, 250, 400} and matches {0, 2} it reads 100 bytes, skips 150, then reads
            // 150.
            for (int j = 0; j < resourceIndex.length; j++) {
                int index = resourceIndex[j];
                startIndex = index == 0 ? 0 : GameDataLoader.resourceOffsets[index - 1];
                byte[] bs = new byte[GameDataLoader.resourceOffsets[index] - startIndex];
                dataInputStream.skipBytes(startIndex - position);
                dataInputStream.readFully(bs);

                Image image = Image.createImage(bs, 0, bs.length);
                int count = Integer.parseInt(GameDataLoader.resourceNames[index]);
                imageCache[group][count] = image;
                position = GameDataLoader.resourceOffsets[index];
            }
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("ooooooo:" + subResourceNames);
            e.printStackTrace();
            // The stream is closed on failure too; an exception while closing is ignored.
            try {
                dataInputStream.close();
            } catch (Exception closed) {
            }
        }
        return true;
    }

    /**
     * Loads a standalone image file outside the pak archives; any failure, such as a missing file,
     * gives null.
     */
    static public Image loadImageFile(String filename) {
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (Exception e) {
        }
        return image;
    }

    //删除imagecache中某张图片
    static public void removeImage(int group, int index) {
        // Only upper bounds are checked and the group must already have an array; clearing the
        // slot makes the next getImage for it return null.
        if (group < imageCache.length && index < imageCache[group].length)
            imageCache[group][index] = null;
        else
            System.out.println("removeImage error!");
    }

    //删除imagecache中某个group
    static public void removeImageGroup(int group) {
        // Dropping the whole array makes every getImage for the group return null and lets the
        // next loadGroup or loadImages allocate a fresh one; System.gc is only a request to the
        // runtime.
        imageCache[group] = null;
        System.gc();
        System.out.println("removeImageGroup==" + group);
    }

    // 将裁剪矩形加入显示队列
    public static void queueClip(int left, int top, int right, int bottom, int depth) {
        // Kind 99 stores the third and fourth values as width and height, which flushQueue passes
        // straight to setClip; the clip then applies to every entry drawn after it in the same
        // flush.
        enqueue((byte) 99, left, top, 0, 0, right, bottom, depth, 0, (byte) 0, 0, null);
    }

    //字符串打印
    public static void queueText(String str, int x, int y, byte anchor, int color, int depth) {
        // The anchor byte is an index into anchors; drawText swaps vertically centred indices for
        // bottom ones before drawing.
        enqueue((byte) 4, x, y, 0, 0, 0, 0, depth, color, anchor, 0, str);
    }

    public static void queueCharGrid(char[][] chars, int x, int y, int charWidth, int lineHeight, int perRow, byte anchor, int depth) {
        // The grid is held in pendingData only until the next flushQueue, and the returned index
        // travels in the color field. This variant draws every character, from 0 to the row's
        // length, with anchor index 3, top and horizontally centred.
        int bufferIndex = addCharBuffer(chars);
        enqueue((byte) 10, x, y, 0, chars[0].length, charWidth, lineHeight, depth, bufferIndex, (byte) 3, perRow, null);
    }

    public static void queueCharGridOffset(char[][] chars, int x, int y, int charWidth, int lineHeight, int from, int to, int perRow, byte anchor, int depth) {
        int bufferIndex = addCharBuffer(chars);
        // from and to select a half-open range of characters, and positions are counted from from,
        // so the first drawn character sits at the grid's origin.
        enqueue((byte) 10, x, y, from, to, charWidth, lineHeight, depth, bufferIndex, anchor, perRow, null);
    }

    // 将数字图片加入显示队列
    public static void queueNumber(int value, int group, int index, int x, int y, int frames, int spacing, byte anchor, int depth) {
        // The value goes into color, spacing into width and the number of cells in the digit strip
        // into height; flushQueue divides the strip's width by that count to get one digit's
        // width.
        int imageId = group * 600 + index;
        enqueue((byte) 6, x, y, imageId, 0, spacing, frames, depth, value, anchor, 0, null);
    }

    //将精灵帧加入显示队列
    public static void queueSpriteSet(int group, int index, byte[][] frames, byte[][] clips, int aX, int aY, int frame, boolean reflectFlag, byte bk, int zIndex) {

        // Both arrays are kept in pendingData for this frame only; their indices travel in srcX
        // and srcY, and the frame number in width.
        int frameBuffer = GameGraphics.addByteBuffer(frames);//帧数据

        int clipBuffer = GameGraphics.addByteBuffer(clips);//切片矩形
        //mode=1 时水平翻转
        GameGraphics.enqueue((byte) 8, aX, aY, frameBuffer, clipBuffer, frame, 0, zIndex, group * 600 + index, (byte) 2, reflectFlag ? 1 : 0, null);

    }

    // 将矩形加入显示队列
    public static void queueRect(int x, int y, int width, int height, boolean filled, byte anchor, int color, int depth) {
        // Rectangles judged off-screen are dropped here and never reach the queue.
        if (!GameGraphics.isOnScreen(x, y, width, height, anchor)) {
            return;
        }

        // toFlagByte turns filled into 99, the value flushQueue checks to choose fillRect over
        // drawRect.
        GameGraphics.enqueue((byte) 1, x, y, 0, 0, width, height, depth, color, anchor, GameGraphics.toFlagByte(filled), null);
    }

    /**
     * 辅助方法：将 boolean 转换为 byte
     */
    private static byte toFlagByte(boolean filled) {
        return filled ? (byte) 99 : (byte) -1;  // true->99, false->-1
    }
    // 可见时将对象直接添加到显示队列,类型为11
    public static void queueIfVisible(int x, int y, int width, int height, int color, int depth) {
        // The colour should include the alpha byte: kind 11 builds an ARGB image from it, so
        // 0x80000000 draws roughly half-transparent black.
        if (!GameGraphics.isOnScreen(x, y, width, height, (byte) 0)) {
            return;
        }

        GameGraphics.enqueue((byte) 11, x, y, 0, 0, width, height, depth, color, (byte) 0, GameGraphics.toFlagByte(true), null);
    }

    // 将带阴影的文字加入显示队列
    public static void queueTextShadow(String str, int x, int y, byte anchor, int shadowWidth, int color, int depth) {
        // srcX and srcY are shorts, which cannot hold a 24-bit colour, so it travels as two halves
        // that flushQueue recombines as (47 << 16) | 11008.
        int shadowColorHigh = 47; // 阴影颜色 0x2F2B00 的高位
        int shadowColorLow = 11008; // 阴影颜色 0x2F2B00 的低位
        GameGraphics.enqueue((byte) 9, x, y, shadowColorHigh, shadowColorLow, 0, 0, depth, color, anchor, 0, str);
    }

    // 根据大小，颜色和位置将对象显示队列添加到显示队列上
    public static void queueImage(int group, int index, int x, int y, byte anchor, byte flip, int zIndex) {
        // The image must already be cached: its width and height are read here for the visibility
        // test and become the drawn region, starting at source 0,0.
        int imageId = group * 600 + index;
        int width = GameGraphics.getImageByIndex(imageId).getWidth();
        int height = GameGraphics.getImageByIndex(imageId).getHeight();
        if (!GameGraphics.isOnScreen(x, y, width, height, anchor)) {
            return;
        }
        GameGraphics.enqueue((byte) 5, x, y, 0, 0, width, height, zIndex, imageId, anchor, flip, null);
    }

    // 将图片区域加入显示队列
    public static void queueImageRegion(int group, int index, int x, int y, int xPos, int yPos, int width, int height, byte anchor, byte flip, int zIndex) {
        // Draws only the width-by-height region at xPos, yPos of the source image.
        int imageId = group * 600 + index;
        if (!GameGraphics.isOnScreen(x, y, width, height, anchor)) {
            return;
        }
        GameGraphics.enqueue((byte) 5, x, y, xPos, yPos, width, height, zIndex, imageId, anchor, flip, null);
    }

    // 将图片区域加入显示队列,区域由字节数组给出
    public static void queueImageBytes(int group, int index, int x, int y, byte[] bytes, byte anchor, byte flip, int zIndex) {
        int imageId = group * 600 + index;
        // The region may be packed as four one-byte or four two-byte values; both the visibility
        // test and the draw use anchor index 2, bottom-left.
        int[] coords = GameGraphics.decodeQuad(bytes);
        int xPos = coords[0];
        int yPos = coords[1];
        int width = coords[2];
        int height = coords[3];
        if (!GameGraphics.isOnScreen(x, y, width, height, (byte) 2)) {
            return;
        }
        GameGraphics.enqueue((byte) 5, x, y, xPos, yPos, width, height, zIndex, imageId, (byte) 2, flip, null);
    }

    // 将图片区域加入显示队列,区域由整型数组给出
    public static void queueImageInts(int group, int index, int x, int y, int[] rect, byte anchor, byte flip, int zIndex) {
        // rect holds source x, y, width and height in that order; the entry is queued with flip
        // code 0.
        int imageId = group * 600 + index;
        int xPos = rect[0];
        int yPos = rect[1];
        int width = rect[2];
        int height = rect[3];
        if (!GameGraphics.isOnScreen(x, y, width, height, anchor)) {
            return;
        }
        GameGraphics.enqueue((byte) 5, x, y, xPos, yPos, width, height, zIndex, imageId, anchor, 0, null);
    }

    public static void queueImageShorts(int group, int index, int x, int y, short[] shorts, byte anchor, byte flip, int zIndex) {
        // Same layout as queueImageInts, with the region given as shorts.
        int imageId = group * 600 + index;
        int xPos = shorts[0];
        int yPos = shorts[1];
        int width = shorts[2];
        int height = shorts[3];
        if (!GameGraphics.isOnScreen(x, y, width, height, anchor)) {
            return;
        }
        GameGraphics.enqueue((byte) 5, x, y, xPos, yPos, width, height, zIndex, imageId, anchor, 0, null);
    }

    /**
     * Treats the screen as 240 by 320 pixels offset by Backdrop.x and Backdrop.y; only anchor
     * indices 0 and 2 are tested, and every other anchor passes.
     */
    private static boolean isOnScreen(int x, int y, int width, int height, byte anchor) {
        switch (anchor) {
            case 0: {
                if (x - Backdrop.x > -width && x - Backdrop.x < 240 || y - Backdrop.y <= -height || y - Backdrop.y >= 320)
                    return true;
                return false;
            }
            case 2: {
                if (x - Backdrop.x > -width && x - Backdrop.x < 240 || y - Backdrop.y <= 0 || y - Backdrop.y >= height + 320)
                    return true;
                return false;
            }
        }
        return true;
    }

    /**
     * Reads four unsigned values; 8-byte input is read as big-endian pairs, so bytes 0x01, 0x02
     * give 258 for the first value. Any other length returns four zeros.
     */
    private static int[] decodeQuad(byte[] bytes) {
        int[] coord = new int[4];
        if (bytes.length == 4) {
            // 4 字节模式：每个字节直接作为坐标值
            for (int i = 0; i < coord.length; i++) {
                coord[i] = GameGraphics.toUnsigned(bytes[i]);
            }
        } else if (bytes.length == 8) {
            // 8 字节模式：每 2 字节组成一个坐标值（高字节 + 低字节）
            for (int i = 0; i < coord.length; i++) {
                coord[i] = (GameGraphics.toUnsigned(bytes[i << 1]) << 8) + GameGraphics.toUnsigned(bytes[(i << 1) + 1]);
            }
        }
        return coord;
    }

    /**
     * Records the slot just written and moves the write position round a ring of 1500 slots;
     * drawOrder itself does not wrap, so one frame must stay under 1500 entries, and each depth
     * level's bucket holds 1000.
     */
    private static void advanceQueue() {
        GameGraphics.drawOrder[GameGraphics.queueCount++] = (short) GameGraphics.writeIndex;
        if (++GameGraphics.writeIndex == 1500)
            GameGraphics.writeIndex = 0;
    }

    /**
     * Returns the element's index in pendingData, which stays valid only until flushQueue empties
     * the vector.
     */
    private static int addByteBuffer(byte[][] _buffer) {
        GameGraphics.pendingData.addElement(_buffer);
        return GameGraphics.pendingData.size() - 1;
    }

    private static int addCharBuffer(char[][] _buffer) {
        GameGraphics.pendingData.addElement(_buffer);
        return GameGraphics.pendingData.size() - 1;
    }

    /**
     * Writes one entry into every parallel array at writeIndex; values are narrowed, so positions,
     * sizes and depths must fit in a short and drawMode in a byte, or they wrap (40000 stored as a
     * short reads back as -25536).
     */
    private static void enqueue(byte kind, int x, int y, int sourceX, int sourceY, int width, int height, int depthVal, int colorVal, byte align, int drawMode, String str) {
        GameGraphics.type[GameGraphics.writeIndex] = kind;
        GameGraphics.srcX[GameGraphics.writeIndex] = (short) sourceX;
        GameGraphics.srcY[GameGraphics.writeIndex] = (short) sourceY;
        GameGraphics.width[GameGraphics.writeIndex] = (short) width;
        GameGraphics.height[GameGraphics.writeIndex] = (short) height;
        GameGraphics.posX[GameGraphics.writeIndex] = (short) x;
        GameGraphics.posY[GameGraphics.writeIndex] = (short) y;
        GameGraphics.depth[GameGraphics.writeIndex] = (short) depthVal;
        GameGraphics.color[GameGraphics.writeIndex] = colorVal;
        GameGraphics.flags[GameGraphics.writeIndex] = align;
        GameGraphics.mode[GameGraphics.writeIndex] = (byte) drawMode;
        GameGraphics.text[GameGraphics.writeIndex] = str;
        GameGraphics.advanceQueue();
    }

    // 只检查最低位
    private static boolean testFlag(int options, int bit) {
        // Callers pass Graphics anchor flags, and HCENTER is bit 0, so the result says whether an
        // anchor centres horizontally.
        if ((options & 1) == 1)
            return true;
        return false;
    }

    //取无符号数
    private static int toUnsigned(int b) {
        // Turns a sign-extended byte back into 0 to 255, e.g. -1 becomes 255 and -128 becomes 128.
        if (b < 0)
            b += 256;
        return b;
    }

    //判断两个几何体是否有重叠，几何体为长方形，位置为左下角
    public static boolean rectOverlap(int rect1X, int rect1Y, int rect1Height, int rect1Width, int rect2X, int rect2Y, int rect2Height, int rect2Width) {
        // The third argument is used as the horizontal extent and the fourth as the vertical one;
        // any zero extent means no overlap.
        if (rect1Width == 0 || rect1Height == 0 || rect2Width == 0 || rect2Height == 0) {
            return false;
        }
        // Moves each y from the bottom edge up to the top edge by subtracting the vertical extent,
        // so the test below works on top-left rectangles.
        rect1Y -= rect1Width;
        rect2Y -= rect2Width;
        // Comparisons are strict, so rectangles that only share an edge don't overlap: (0,10,5,10)
        // and (5,10,5,10) meet at x = 5 and give false.
        if (rect1X < rect2X + rect2Height && rect2X < rect1X + rect1Height && rect1Y < rect2Y + rect2Width && rect2Y < rect1Y + rect1Width) {
            return true;
        }
        return false;
    }

    //判断两个几何体是否有接触，几何体为长方形，位置为左上角
    public static boolean rectTouches(int rect1X, int rect1Y, int rect1Height, int rect1Width, int rect2X, int rect2Y, int rect2Height, int rect2Width) {
        if (rect1Width == 0 || rect1Height == 0 || rect2Width == 0 || rect2Height == 0) {
            return false;
        }
        // Comparisons are inclusive, unlike rectOverlap, so shared edges and corners count: the
        // same two rectangles meeting at x = 5 give true here.
        if (rect1X + rect1Height >= rect2X && rect1X <= rect2X + rect2Height && rect1Y <= rect2Y + rect2Width && rect1Y + rect1Width >= rect2Y) {
            return true;
        }
        return false;
    }

    // 从动作数据中读取指定字段
    static int readMotionValue(byte[] motionData, int index) {
        // Field 0 is byte 0 unsigned, field 1 the low two bits of byte 1, and field 2 its upper
        // six bits as sign and magnitude; for byte 1 = 0xB6, field 1 is 2 and field 2 is bits
        // 101101, whose top bit makes it -13.
        int value = 0;
        long arrayValue = 0;
        switch (index) {
            case 0:
                return GameGraphics.toUnsigned(motionData[0]);
            case 1:
                return motionData[1] & 3;
            case 2:
                value = motionData[1] >> 2 & 63;
                return (value >> 5 & 1) == 0 ? value & 31 : -(value & 31);
            case 3:
            case 4:
            case 5:
            case 6:
                // Bytes 2 to 6 form a 40-bit big-endian value holding four 10-bit fields, field 3
                // in the top bits and field 6 in the bottom.
                arrayValue = ((long) GameGraphics.toUnsigned(motionData[2]) << 32) | ((long) GameGraphics.toUnsigned(motionData[3]) << 24) | ((long) GameGraphics.toUnsigned(motionData[4]) << 16) | ((long) GameGraphics.toUnsigned(motionData[5]) << 8) | ((long) GameGraphics.toUnsigned(motionData[6]));
                // Shifts by 30, 20, 10 or 0 for fields 3 to 6; bit 9 of each field is the sign and
                // the low nine bits the magnitude, so 0x205 reads as -5 and 0x005 as 5.
                value = (int) (arrayValue >> (30 - (index - 3) * 10) & 1023L);
                return (value & 512) == 0 ? value & 511 : -(value & 511);
        }
        // Field numbers outside 0 to 6 are logged and give Integer.MAX_VALUE.
        System.out.println("getMotionValue error!");
        return Integer.MAX_VALUE;
    }

    //返回给定范围的随机数
    public static int randomRange(int n1, int n2) {
        // Both bounds are inclusive and may come in either order: randomRange(5, 2) swaps to 2..5
        // and returns 2 plus a value in 0..3.
        if (n1 == n2)
            return n1;
        int swap;
        if (n1 > n2) {
            swap = n1;
            n1 = n2;
            n2 = swap;
        }
        return Math.abs(GameGraphics.random.nextInt()) % (n2 - n1 + 1) + n1;
    }

    //按深度排序显示队列，再按照每个对象的种类执行相应的渲染函数。

    static void flushQueue(Graphics g) {
        // Each entry goes into the highest depth level not above its depth, found by scanning from
        // the top: depth 2500 lands in level 2 (2000) and depth 9000 in level 8. Negative depths
        // match no level and are skipped.
        for (int i = 0; i < GameGraphics.queueCount; ++i) {
            for (int j = GameGraphics.depthLevels.length - 1; j >= 0; --j) {
                if (GameGraphics.depth[GameGraphics.drawOrder[i]] >= GameGraphics.depthLevels[j]) {
                    GameGraphics.depthBuckets[j][GameGraphics.bucketCounts[j]] = GameGraphics.drawOrder[i];
                    ++GameGraphics.bucketCounts[j];
                    break;
                }
            }
        }
        // Insertion sort within each level by exact depth; an entry only moves past strictly
        // greater depths, so equal depths keep the order they were queued in.
        for (int i = 0; i < GameGraphics.depthBuckets.length; ++i) {
            short currentEntry = GameGraphics.bucketCounts[i];
            short[] bucket = GameGraphics.depthBuckets[i];
            for (short j = 1; j < currentEntry; ++j) {
                if (GameGraphics.depth[bucket[j]] < GameGraphics.depth[bucket[j - 1]]) {
                    short rec = bucket[j];
                    short pos = (short) (j - 1);
                    do {
                        bucket[pos + 1] = bucket[pos];
                    } while (--pos >= 0 && GameGraphics.depth[rec] < GameGraphics.depth[bucket[pos]]);
                    bucket[pos + 1] = rec;
                }
            }
        }
        int j;
        // Levels are drawn from lowest to highest, so entries with larger depth values end up on
        // top.
        for (int i = 0; i < GameGraphics.depthBuckets.length; ++i) {
            for (int k = 0; k < GameGraphics.bucketCounts[i]; ++k) {
                j = GameGraphics.depthBuckets[i][k];
                // Queued positions are world coordinates; subtracting the Backdrop offset gives
                // screen positions.
                int x = GameGraphics.posX[j] - Backdrop.x;
                int y = GameGraphics.posY[j] - Backdrop.y;
                switch (GameGraphics.type[j]) {
                    case 0: //画圆角矩形
                        int top = y;
                        int arcWidth = GameGraphics.srcX[j];
                        int arcHeight = GameGraphics.srcY[j];
                        int roundWidth = GameGraphics.width[j];
                        int roundHeight = GameGraphics.height[j];
                        // flags 2 means the given y is the bottom edge, so the shape is drawn
                        // upward from it.
                        if (GameGraphics.flags[j] == 2) {
                            top = y - roundHeight;
                        }
                        g.setColor(GameGraphics.color[j]);

                        if (GameGraphics.mode[j] == 99) {
                            g.fillRoundRect(x, top, roundWidth, roundHeight, arcWidth, arcHeight);
                        } else
                            g.drawRoundRect(x, top, roundWidth, roundHeight, arcWidth, arcHeight);
                        break;
                    case 1:
                        int y1 = y;
                        int w = GameGraphics.width[j];
                        int h = GameGraphics.height[j];
                        if (GameGraphics.flags[j] == 2) {
                            y1 = y - h;
                        }
                        g.setColor(GameGraphics.color[j]);
                        if (GameGraphics.mode[j] == 99) {
                            if (w == 1)
                                g.drawLine(x, y1, x, y1 + h);
                            else if (h == 1)
                                g.drawLine(x, y1, x + w, y1);
                            g.fillRect(x, y1, w, h);
                        } else
                            g.drawRect(x, y1, w, h);
                        break;
                    case 2:
                        int y2 = y;
                        int startAngle = GameGraphics.srcX[j];
                        int arcAngle = GameGraphics.srcY[j];
                        w = GameGraphics.width[j];
                        h = GameGraphics.height[j];
                        // Any non-zero flags value here puts the arc's bounding box above the
                        // given y.
                        if (GameGraphics.flags[j] != 0) {
                            y2 = y - h;
                        }
                        g.setColor(GameGraphics.color[j]);
                        if (GameGraphics.mode[j] == 99)
                            g.fillArc(x, y2, w, h, startAngle, arcAngle);
                        else
                            g.drawArc(x, y2, w, h, startAngle, arcAngle);
                        break;
                    case 4:// 画文字
                        drawText(g, GameGraphics.text[j], x, y, GameGraphics.flags[j], GameGraphics.color[j]);
                        // The string is dropped once drawn, so the slot doesn't keep it until it
                        // is reused.
                        GameGraphics.text[j] = null;
                        break;
                    case 5:// 画图片
                        drawScaledImage(g, GameGraphics.color[j], x, y, GameGraphics.srcX[j], GameGraphics.srcY[j], GameGraphics.width[j], GameGraphics.height[j], GameGraphics.flags[j], GameGraphics.mode[j], GameGraphics.extraParam[j]);
                        // The mask applies to this one draw; clearing it stops a later entry in
                        // this slot from inheriting it.
                        GameGraphics.extraParam[j] = 0;
                        break;
                    case 6:// 用数字图片画数值
                        int digitImage = GameGraphics.srcX[j];
                        int space = GameGraphics.width[j];
                        int numCols = GameGraphics.height[j];
                        int align = GameGraphics.flags[j];
                        int dx = x;
                        int value = GameGraphics.color[j];
                        int digitCount = 0;
                        // Digits are collected least significant first, and a value of 0 still
                        // yields one digit; for 305 the array starts {5, 0, 3}.
                        int[] digits = new int[10];
                        do {
                            digits[digitCount++] = value % 10;
                            value /= 10;
                        } while (value > 0);
                        // The digit strip is split into numCols equal cells side by side, so digit
                        // d is the cell starting at d * digitWidth.
                        int digitWidth = GameGraphics.getImageByIndex(digitImage).getWidth() / numCols;
                        int digitHeight = GameGraphics.getImageByIndex(digitImage).getHeight();
                        // Anchor indices 0 to 2 start at x and run right; 3 to 5 centre on x by
                        // starting half the run to the left; 6 to 8 start at x with the last digit
                        // and run left. For 305 with 10-pixel digits and spacing 2, the centred
                        // start is x - 12.
                        switch (align) {
                            case 0:
                            case 1:
                            case 2:
                                for (int d = digitCount - 1; d >= 0; --d) {
                                    drawScaledImage(g, digitImage, dx, y, digits[d] * digitWidth, 0, digitWidth, digitHeight, (byte) align, 0, 0);
                                    dx += space + digitWidth;
                                }
                                // continue moves on to the next queued entry, which also keeps
                                // this case from falling into the menu frame case.
                                continue;
                            case 3:
                            case 4:
                            case 5:
                                int startX = dx - (digitWidth + space) * (digitCount - 1) / 2;
                                for (int d = digitCount - 1; d >= 0; --d) {
                                    drawScaledImage(g, digitImage, startX, y, digits[d] * digitWidth, 0, digitWidth, digitHeight, (byte) align, 0, 0);
                                    startX += space + digitWidth;
                                }
                                continue;
                            case 6:
                            case 7:
                            case 8:
                                for (int d = 0; d <= digitCount - 1; ++d) {
                                    drawScaledImage(g, digitImage, dx, y, digits[d] * digitWidth, 0, digitWidth, digitHeight, (byte) align, 0, 0);
                                    dx -= space + digitWidth;
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 7:// 画菜单边框条
                        // The strip is made of square cells as wide as the image is high: cell 0
                        // is the corner, cell 1 a horizontal edge, cell 2 a vertical edge.
                        int imageId = GameGraphics.color[j];
                        int frameWidth = GameGraphics.width[j];
                        int frameHeight = GameGraphics.height[j];
                        boolean fillFlag = false;
                        if (GameGraphics.mode[j] == 99)
                            fillFlag = true;
                        Image menuImage = GameGraphics.getImageByIndex(imageId);
                        // When filled, the interior takes the colour of the strip's top-left
                        // pixel, inset 3 pixels on every side.
                        if (fillFlag) {

                            int[] pixel = new int[1];

                            menuImage.getRGB(pixel, 0, 1, 0, 0, 1, 1);
                            g.setColor(pixel[0]);
                            g.fillRect(x + 3, y + 3, frameWidth - 6, frameHeight - 6);
                        }

                        int tile = menuImage.getHeight();
                        // Counts whole edge tiles between the corners; with frameWidth 100 and
                        // tile 8 that is (100 - 8 - 1) / 8 = 11 tiles, covering x+8 to x+96. The
                        // bottom edge reuses the top tile flipped top to bottom.
                        int tiles = (frameWidth - tile - 1) / tile;
                        for (int t = 0; t < tiles; t++) {
                            drawScaledImage(g, imageId, x + tile + t * tile, y, tile, 0, tile, tile, (byte) 0, 0, 0);
                            drawScaledImage(g, imageId, x + tile + t * tile, y + frameHeight - tile, tile, 0, tile, tile, (byte) 0, 2, 0);
                        }
                        tiles = (frameHeight - tile - 1) / tile;
                        for (int t = 0; t < tiles; t++) {
                            // Left and right edges use cell 2, the right one mirrored.
                            drawScaledImage(g, imageId, x, y + tile + t * tile, tile << 1, 0, tile, tile, (byte) 0, 0, 0);
                            drawScaledImage(g, imageId, x + frameWidth - tile, y + tile + t * tile, tile << 1, 0, tile, tile, (byte) 0, 1, 0);
                        }
                        // One corner image serves all four corners through flip codes 3, 2, 1 and
                        // 0: turned 180 degrees, flipped top to bottom, mirrored, and as is.
                        drawScaledImage(g, imageId, x, y, 0, 0, tile, tile, (byte) 0, 3, 0);
                        drawScaledImage(g, imageId, x + frameWidth - tile, y, 0, 0, tile, tile, (byte) 0, 2, 0);
                        drawScaledImage(g, imageId, x, y + frameHeight - tile, 0, 0, tile, tile, (byte) 0, 1, 0);
                        drawScaledImage(g, imageId, x + frameWidth - tile, y + frameHeight - tile, 0, 0, tile, tile, (byte) 0, 0, 0);

                        break;
                    case 8:// 画图片精灵
                        // srcX is the pendingData index of the frame list and width the frame
                        // number; a frame starts with two big-endian 16-bit values, width then
                        // height, followed by 5-byte parts.
                        byte[] frame = ((byte[][]) GameGraphics.pendingData.elementAt(GameGraphics.srcX[j]))[GameGraphics.width[j]];
                        short[] size = new short[2];
                        size[0] = (short) ((GameGraphics.toUnsigned(frame[0]) << 8) | GameGraphics.toUnsigned(frame[1]));
                        size[1] = (short) ((GameGraphics.toUnsigned(frame[2]) << 8) | GameGraphics.toUnsigned(frame[3]));
                        short anchorDx = 0, anchorDy = 0;
                        // The anchor index moves the origin back by the frame's size: indices 1,
                        // 2, 6, 7 and 8 shift by half or full height and by full width; anything
                        // else uses the top-left.
                        switch (GameGraphics.flags[j]) {
                            case 1:
                                anchorDx = 0;
                                anchorDy = (short) (size[1] / 2);
                                break;
                            case 2:
                                anchorDx = 0;
                                anchorDy = size[1];
                                break;
                            case 6:
                                anchorDx = size[0];
                                anchorDy = 0;
                                break;
                            case 7:
                                anchorDx = size[0];
                                anchorDy = (short) (size[1] / 2);
                                break;
                            case 8:
                                anchorDx = size[0];
                                anchorDy = size[1];
                                break;
                            case 0:
                            default:
                                anchorDx = 0;
                                anchorDy = 0;
                                break;
                        }
                        int spriteImage = GameGraphics.color[j];
                        int colorMask = GameGraphics.extraParam[j];
                        int originX = x - anchorDx;
                        int originY = y - anchorDy;
                        byte[][] clips = ((byte[][]) GameGraphics.pendingData.elementAt(GameGraphics.srcY[j]));
                        int[] clip = null;
                        // Each part holds a clip index into the clips list, an x offset, a y
                        // offset, an x offset used when mirrored, and a flip code; with mode 1 the
                        // mirrored offset is used and the flip code's low bit is toggled, so 0
                        // becomes 1 and 1 becomes 0.
                        for (int part = 4; part < frame.length; part += 5) {
                            clip = GameGraphics.decodeQuad(clips[frame[part]]);
                            drawScaledImage(g, spriteImage, originX + GameGraphics.toUnsigned(frame[part + ((GameGraphics.mode[j] != 1) ? 1 : 3)]), originY + GameGraphics.toUnsigned(frame[part + 2]), clip[0], clip[1], clip[2], clip[3], (byte) 0, (GameGraphics.mode[j] == 1) ? (frame[part + 4] ^ 1) : frame[part + 4], colorMask);
                        }
                        GameGraphics.extraParam[j] = 0;
                        break;
                    case 9:// 打印文字，且有阴影
                        // Anchor index 4 adds half a font height to y before drawText applies its
                        // own adjustment for that anchor.
                        int textY = y + ((GameGraphics.flags[j] == 4) ? (GameScreen.fontHeight / 2) : 0);

                        int shadowHigh = GameGraphics.srcX[j];
                        int shadowLow = GameGraphics.srcY[j];
                        int shadowColor = (shadowHigh << 16) | shadowLow;
                        // The shadow is drawn three times, one pixel right, right and down, and
                        // down, before the text goes on top in its own colour.
                        drawText(g, GameGraphics.text[j], x + 1, textY, GameGraphics.flags[j], shadowColor);
                        drawText(g, GameGraphics.text[j], x + 1, textY + 1, GameGraphics.flags[j], shadowColor);
                        drawText(g, GameGraphics.text[j], x, textY + 1, GameGraphics.flags[j], shadowColor);
                        drawText(g, GameGraphics.text[j], x, textY, GameGraphics.flags[j], GameGraphics.color[j]);
                        GameGraphics.text[j] = null;
                        break;
                    case 10: // 画文字表,彩色
                        // Row 0 of the grid holds the characters and row 1 a colour code for each
                        // character, read through charToColor.
                        char[][] table = ((char[][]) GameGraphics.pendingData.elementAt(GameGraphics.color[j]));
                        int anchor = anchors[GameGraphics.flags[j]];
                        short charWidth = GameGraphics.width[j];
                        short lineHeight = GameGraphics.height[j];
                        short from = GameGraphics.srcX[j];
                        short to = GameGraphics.srcY[j];
                        byte perRow = GameGraphics.mode[j];

                        // Width of one laid-out row: with 8 characters, perRow 5, charWidth 12 and
                        // fontHeight 10 it is 5 * 12 - (12 - 10) = 58, so a centred grid starts at
                        // x - 29.
                        int rowWidth = Math.min(table[0].length, perRow) * charWidth - (charWidth - GameScreen.fontHeight);
                        int left = x;
                        if (testFlag(anchor, 1))
                            left = x - rowWidth / 2;
                        for (int n = from; n < to; ++n) {
                            g.setColor(charToColor(table[1][n]));
                            // Character n sits at column (n - from) % perRow and row (n - from) /
                            // perRow, so with from 0 and perRow 5 the character at n = 7 is in
                            // column 2, row 1.
                            g.drawChar(table[0][n], left + ((n - from) % perRow) * charWidth, y + ((n - from) / perRow) * lineHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 12:
                        // Same data as kind 10 laid out in columns: characters run down a column
                        // perColumn at a time, and each further column moves left by columnWidth.
                        char[][] columns = ((char[][]) GameGraphics.pendingData.elementAt(GameGraphics.color[j]));
                        int columnAnchor = anchors[GameGraphics.flags[j]];
                        short columnWidth = GameGraphics.width[j];
                        short charHeight = GameGraphics.height[j];
                        short columnFrom = GameGraphics.srcX[j];
                        short columnTo = GameGraphics.srcY[j];
                        byte perColumn = GameGraphics.mode[j];
                        int columnsWidth = Math.min(columns[0].length, perColumn) * columnWidth - (columnWidth - GameScreen.fontHeight);
                        int right = x;
                        if (testFlag(columnAnchor, 1))
                            right = x - columnsWidth / 2;
                        for (int n = columnFrom; n < columnTo; ++n) {
                            g.setColor(charToColor(columns[1][n]));
                            g.drawChar(columns[0][n], right - ((n - columnFrom) / perColumn) * columnWidth, y + ((n - columnFrom) % perColumn) * charHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 11: // 画半透明矩形,颜色带透明度,逐行画一行宽的带透明度图片
                        // createRGBImage with alpha processing keeps the colour's top byte as
                        // transparency; one image a single pixel high is built and drawn once per
                        // row.
                        int[] row = new int[GameGraphics.width[j]];
                        for (int c = 0; c < row.length; c++) {
                            row[c] = GameGraphics.color[j];
                        }
                        Image line = Image.createRGBImage(row, row.length, 1, true);
                        for (int r = 0; r < GameGraphics.height[j]; r++) {
                            g.drawImage(line, x, y + r, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    case 14: // 画缩放图片
                        // Passing -1 for both source offsets tells drawScaledImage to scale the
                        // whole image first.
                        drawScaledImage(g, GameGraphics.color[j], x, y, -1, -1, GameGraphics.width[j], GameGraphics.height[j], GameGraphics.flags[j], GameGraphics.mode[j], GameGraphics.extraParam[j]);
                        break;
                    case 99: // 画裁剪矩形
                        // The clip is not restored within this flush, so it limits every entry
                        // drawn after this one.
                        g.setClip(x, y, GameGraphics.width[j], GameGraphics.height[j]);
                        break;
                    default:
                        break;
                }
            }
        }
        // Clears the per-frame state, and the pendingData indices handed out this frame become
        // invalid; writeIndex is not reset and continues round the ring next frame.
        for (int l = 0; l < GameGraphics.bucketCounts.length; ++l) {
            GameGraphics.bucketCounts[l] = 0;
        }
        GameGraphics.queueCount = 0;
        GameGraphics.pendingData.removeAllElements();
    }

    /**
     * Folds any angle into 0..90 through the table's symmetry; adding 3600 first keeps the modulo
     * non-negative for angles down to -3600. For -30: 3570 % 360 = 330, so the result is
     * -sineTable[30].
     */
    public static int cosDeg(int deg) {
        deg += 3600;
        deg %= 360;
        if (deg <= 90)
            return GameGraphics.sineTable[deg];
        else if (deg <= 180)
            return GameGraphics.sineTable[180 - deg];
        else if (deg <= 270)
            return -GameGraphics.sineTable[deg - 180];
        else
            return -GameGraphics.sineTable[360 - deg];
    }

    /**
     * Built on cosDeg by shifting the angle: 30 gives cosDeg(60) and 120 gives -cosDeg(30).
     */
    public static int sinDeg(int deg) {
        deg += 3600;
        deg %= 360;
        if (deg <= 90)
            return GameGraphics.cosDeg(90 - deg);
        else if (deg <= 180)
            return -GameGraphics.cosDeg(deg - 90);
        else if (deg <= 270)
            return -GameGraphics.cosDeg(270 - deg);
        else
            return GameGraphics.cosDeg(deg - 270);
    }


    /**
     * Finds the first threshold above arg and returns the angle of whichever neighbouring
     * threshold is closer, with ties going to the lower one: arg 4 lies between 3 and 5, the
     * distances tie, and the result is angleTable[2] = 2. Args at or above the last threshold give
     * 90.
     */
    private static int lookupAngle(int arg) {
        int ret = 0;
        try {
            if (arg >= ratioSteps[ratioSteps.length - 1])
                ret = 90;
            else
                for (int i = 0; i < ratioSteps.length; ++i) {
                    if (i == ratioSteps.length - 1)
                        ret = 90;
                    else if (arg < ratioSteps[i]) {
                        if (arg - ratioSteps[i - 1] > ratioSteps[i] - arg)
                            ret = angleTable[i];
                        else
                            ret = angleTable[i - 1];
                        break;
                    }
                }
        } catch (Exception ex) {
            System.out.println("aaaaaaaaaa:" + arg + " ");
        }
        return ret;
    }

    /**
     * dx and dy are absolute values, so the quadrant comes from the signs of x1 - x2 and y1 - y2,
     * and lookupAngle sees only the slope.
     */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        // Vertical pairs are settled before the division by dx: 0 when y1 < y2, otherwise 180.
        if (dx == 0) {
            if (y1 < y2)
                return 0;
            else
                return 180;
        }
        // Slope scaled by 100, e.g. dy 3 and dx 4 give 75.
        int ratio = dy * 100 / dx;
        int ret = 0;
        // x1 right of x2 gives angles around 90 and x1 left of x2 around 270; the looked-up angle
        // is added or subtracted depending on which point has the larger y.
        if (x1 > x2) {
            if (y1 <= y2)
                ret = 90 - lookupAngle(ratio);
            else
                ret = 90 + lookupAngle(ratio);
        } else if (x1 >= x2) {
            if (y1 > y2)
                ret = 90 + lookupAngle(ratio);
            else
                ret = 180;
        } else {
            if (y1 >= y2)
                ret = 270 - lookupAngle(ratio);
            else
                ret = 270 + lookupAngle(ratio);
        }
        return ret;
    }

    /**
     * Indexed by a whole degree from 0 to 90; cosDeg and sinDeg reach every other angle through
     * it.
     */
    private static final int[] sineTable = {0, 1143, 2287, 3429, 4571, 5711,
            6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961,
            18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655,
            27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693,
            36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852,
            44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931,
            51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755,
            57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
            61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103,
            64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446,
            65496, 65526, 65536};

    /**
     * Ascending thresholds compared with the slope ratio from angleBetween; entry i pairs with
     * angleTable[i].
     */
    private static final int[] ratioSteps = {0, 1, 3, 5, 6, 8, 10, 12, 14, 15,
            17, 19, 21, 23, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46, 48,
            50, 53, 55, 57, 60, 62, 64, 67, 70, 72, 75, 78, 80, 83, 86, 90, 93,
            96, 99, 103, 107, 111, 115, 119, 123, 127, 132, 137, 142, 148, 153,
            160, 166, 173, 180, 188, 196, 205, 214, 224, 235, 247, 260, 274,
            290, 307, 327, 348, 373, 401, 433, 470, 514, 567, 631, 711, 814,
            951, 1143, 1430, 1908, 2863, 5728};

    private static final int[] angleTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
            11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
            28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44,
            45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
            62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78,
            79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89};

    // 将字符串按每 10 个字符分段
    public static String[] splitText(String text, int pixels) {
        // Number of 10-character pieces, rounding up: 23 characters give 3 pieces of 10, 10 and 3,
        // and an empty string gives none.
        byte num = (byte) (text.length() / 10 + (text.length() % 10 == 0 ? 0 : 1));
        String[] separates = new String[num];
        for (int i = 0; i < num; i++)
            separates[i] = text.substring(i * 10, Math.min(
                    i * 10 + 10, text.length()));
        return separates;
    }

    // 按需缩放、按颜色掩码处理后绘制图片区域
    private static void drawScaledImage(Graphics g, int imgId, int x, int y,
                                        int x1, int y1, int w, int h, byte alignment, int flip, int alpha) {
        // The image must be cached; with x1 and y1 both -1, a scaled copy of the whole image is
        // built first and then drawn in full.
        Image image = getImageByIndex(imgId);
        if (x1 == -1 && y1 == -1) {
            int wid = image.getWidth();
            int hei = image.getHeight();
            int[] all_point = new int[wid * hei];

            // w and h act as a scale ratio, not a target size: both dimensions are multiplied by w
            // / h, so a 40 by 20 image with w 3 and h 2 becomes 60 by 30.
            int hStride = wid * w / h;
            int wStride = hei * w / h;
            image.getRGB(all_point, 0, wid, 0, 0, wid, hei);
            int x3 = 0;
            int y3 = 0;
            int p1 = 0;
            int q1 = 0;
            int big = hei > wStride ? hei : wStride;
            int[] histy = new int[wStride];
            // Steps through source rows and output rows together, recording for each output row
            // the source row it samples; the loop for histx below does the same for columns.
            for (int j = 0; j <= big; j++) {
                histy[y3] = x3;
                p1 += hei;
                q1 += wStride;
                if (p1 > big) {
                    p1 -= big;
                    x3++;
                }
                if (q1 > big) {
                    q1 -= big;
                    y3++;
                }
            }
            x3 = 0;
            y3 = 0;
            p1 = 0;
            q1 = 0;
            big = wid > hStride ? wid : hStride;
            int[] histx = new int[hStride];
            for (int j = 0; j <= big; j++) {
                histx[y3] = x3;
                p1 += wid;
                q1 += hStride;
                if (p1 > big) {
                    p1 -= big;
                    x3++;
                }
                if (q1 > big) {
                    q1 -= big;
                    y3++;
                }
            }
            int count = 0;
            int[] newPoint = new int[hStride * wStride];
            int last_starty = -1;
            int PtStart = 0;
            // An output row that samples the same source row as the one before is copied whole
            // from the previous output row instead of being sampled again.
            for (int i = 0; i < wStride; i++) {
                if (last_starty == histy[i]) {
                    System.arraycopy(newPoint, count - hStride, newPoint, count, hStride);
                } else {
                    int index = 0;
                    for (int k = 0; k < hStride; k++) {
                        newPoint[count + index] = all_point[PtStart + histx[k]];
                        index++;
                    }
                    PtStart = PtStart + wid * (histy[i] - last_starty);
                }
                last_starty = histy[i];
                count += hStride;
            }
            image = Image.createRGBImage(newPoint, hStride, wStride, true);
            x1 = 0;
            y1 = 0;
            w = image.getWidth();
            h = image.getHeight();
        }
        // Every pixel is ANDed with the mask, so a mask of 0x80FFFFFF keeps the colour and cuts an
        // opaque pixel's alpha from 0xFF to 0x80.
        if (alpha != 0) {
            int wid = image.getWidth();
            int hei = image.getHeight();
            int[] all_point = new int[wid * hei];
            image.getRGB(all_point, 0, wid, 0, 0, wid, hei);
            for (int i = 0; i < all_point.length; i++) {
                all_point[i] = all_point[i] & alpha;
            }
            image = Image.createRGBImage(all_point, wid, hei, true);
        }
        if (image == null)
            return;
        int trans = 0;
        // Flip codes: 0 as is, 1 mirrored left to right, 2 flipped top to bottom, 3 turned by 180
        // degrees; other values draw unflipped.
        switch (flip) {
            case 1:
                trans = Sprite.TRANS_MIRROR;
                break;
            case 2:
                trans = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
                trans = Sprite.TRANS_ROT180;
                break;
        }
        // Empty or negative regions are skipped, and a region running past the image's right or
        // bottom edge is cut back to fit: x1 30 with w 20 on a 40-pixel-wide image draws 10
        // columns.
        if (w <= 0 || h <= 0 || x1 < 0 || y1 < 0)
            return;
        if (x1 + w > image.getWidth())
            w = image.getWidth() - x1;
        if (y1 + h > image.getHeight())
            h = image.getHeight() - y1;
        // anchors[alignment] turns the stored anchor index into Graphics flags.
        g.drawRegion(image, x1, y1, w, h, trans, x, y, anchors[alignment]);

    }

    // 在指定的位置打印文字
    private static void drawText(Graphics g, String str, int x, int y,
                                 byte flags, int color) {
        // drawString does not accept VCENTER, so the vertically centred anchor indices 1, 4 and 7
        // become their bottom counterparts 2, 5 and 8, with y moved down half a font height.
        switch (flags) {
            case 1:
                y += GameScreen.fontHeight / 2;//判断位置
                flags = 2;
                break;
            case 4:
                y += GameScreen.fontHeight / 2;
                flags = 5;
                break;
            case 7:
                y += GameScreen.fontHeight / 2;
                flags = 8;
                break;
            default:
                break;
        }
        g.setColor(color);
        g.drawString(str, x, y, anchors[flags]);
    }
}
