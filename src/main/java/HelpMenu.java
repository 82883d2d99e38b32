/**
 * Draws a paged text screen of eight lines per page with one of two fixed titles, chosen by
 * whether GameScreen.state is 5, plus page arrows and a fixed image. Also offers helpers that
 * split '#'-coded coloured text and break text at a fixed character count.
 */
public final class HelpMenu {

    static int pageCount;
    private static int pageStart;
    static int currentPage;
    static String[] aboutTexts = {
        "开发商:示例游戏", "工作室", "发行商:示例发行", "客服电话:", "000-00000000", "客服邮箱:", "service@studio.example"
    };
    static String[] helpTexts = {
        "【游戏背景】", "新历213年，新地", "球联邦政府统治逐", "渐腐败，各殖民星", "球爆发大规模叛乱，", "联邦政府无力镇压，", "各地陷入混乱的战", "火之中……", "【操作说明】　",
        "按方向键", "控制飞机移动", "点击B图标：保险", "点击小飞机：切换僚机", "点击S图标：",
        "释放超级火力", "点击菜单：进入菜单", "点击商城：进入商城"
    };

    public static void drawHelpPage(String[] pageLines) {
        GameGraphics.queueRect(Backdrop.x, Backdrop.y, 240, 320, true, (byte) 0, 0, 0);
        // The arrows use currentPage and the pageCount left by the previous call, since both are
        // recalculated below; their animation source x alternates between 0 and 25 every two
        // ticks.
        if (GameScreen.state == 5) {
            if (currentPage > 0) {
                GameGraphics.queueImageRegion(2, 12, Backdrop.x + 13, Backdrop.y + 160, GameScreen.tick / 2 % 2 * 25, 0, 25, 34, (byte) 0, (byte) 0, 1);
            }
            if (currentPage < pageCount - 1) {
                GameGraphics.queueImageRegion(2, 12, Backdrop.x + 207, Backdrop.y + 160, GameScreen.tick / 2 % 2 * 25, 0, 25, 34, (byte) 0, (byte) 1, 1);
            }
        }
        GameGraphics.queueText((GameScreen.state == 5) ? "游戏帮助" : "游戏关于", Backdrop.x + 120, Backdrop.y + 25, (byte) 3, 13037625, 3);
        // pageCount rounds up, so 17 lines give 3 pages and an empty array still gives 1; an
        // out-of-range page wraps, so with 3 pages -1 becomes 2 and 3 becomes 0.
        pageCount = (pageLines.length - 1) / 8 + 1;
        if (currentPage >= pageCount || currentPage < 0) {
            currentPage = (currentPage + pageCount) % pageCount;
        }
        pageStart = currentPage << 3;
        for (short n = 0; n < 8 && pageStart + n < pageLines.length; ++n) {
            GameGraphics.queueText(pageLines[pageStart + n], Backdrop.x + 120, Backdrop.y + n * 18 + 75, (byte) 3, 13037625, 3);
        }
        GameGraphics.queueImage(2, 19, Backdrop.x + 240 - 68, Backdrop.y + 320 - 23, (byte) 0, (byte) 0, 1);
    }

    /**
     * A '#' not followed by '键' starts a two-character colour marker: both characters are dropped,
     * and the second becomes the code for the characters after it, starting from 'A'. For example,
     * "ab#Bcd" gives out[0] abcd and out[1] AABB; out needs at least two slots.
     */
    public static void splitColoredText(final String s, final char[][] out) {
        final int length;
        int visibleLength = length = s.length();
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '#' && s.charAt(i + 1) != '键') {
                visibleLength -= 2;
            }
        }
        out[0] = new char[visibleLength];
        out[1] = new char[visibleLength];
        int pos = 0;
        char c = 'A';
        for (int j = 0; j < length; ++j) {
            char ch;
            if ((ch = s.charAt(j)) == '#' && s.charAt(j + 1) != '键') {
                c = s.charAt(++j);
            } else {
                out[0][pos] = ch;
                out[1][pos] = c;
                ++pos;
            }
        }
    }

    /**
     * Cuts s every charsPerLine characters, queuing one line each, and returns the line count: 25
     * characters at 10 per line give 3, and an empty string still gives 1. charsPerLine must be
     * positive for start to advance.
     */
    public static int drawWrappedText(final String s, final int x, final int y, final int lineHeight, final int color, final int layer, final int charsPerLine, final byte style) {
        int start = 0;
        int lineCount = 0;
        final int length = s.length();
        int min;
        do {
            min = Math.min(start + charsPerLine, length);
            String line;
            GameGraphics.queueText(line = s.substring(start, min), x, y + lineCount * lineHeight, style, color, layer);
            start = min;
            ++lineCount;
        } while (min < length);
        return lineCount;
    }
}
