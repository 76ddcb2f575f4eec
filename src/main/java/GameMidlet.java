/*
 * Runs as the MIDlet entry point: the constructor gets the Display and builds a MainCanvas, and
 * startApp makes that canvas current. The rest is a static toolkit used by other screens. It has
 * lazy image loaders, sprite-sheet frame drawing under a temporary clip, and framed box and window
 * painters whose corners and digit frames come from images held in MenuScreen. It also measures
 * and wraps text. Those MenuScreen images must be loaded before the painters or digit helpers run.
 * drawButton and drawShadowText restore the caller's color, but the box and window painters leave
 * their last outline color set.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    public MainCanvas canvas;
    public Display display;
    /**
     * Defaults to true and is not read anywhere in this class.
     */
    public boolean musicEnabled = true;

    public GameMidlet() {
        this.display = Display.getDisplay(this);
        // The canvas gets a reference to this MIDlet, and startApp later shows it.
        this.canvas = new MainCanvas(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        this.display.setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Ends the MIDlet directly, whatever unconditional is.
        notifyDestroyed();
    }

    /**
     * Works as a lazy cache: callers pass the current field and store the result, so a non-null
     * image comes back untouched and nothing is read.
     */
    public static Image loadResourceImage(Image image, String path) {
        if (image != null) {
            return image;
        }
        try {
            // Locates the resource through the class of BattleScreen2.context, so that object must
            // already be set.
            InputStream inputStream = BattleScreen2.context.getClass().getResourceAsStream(path);
            // the resource starts with one extra byte before the image data
            inputStream.read();
            image = Image.createImage(inputStream);
            inputStream.close();
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the method returns null.
            System.out.println(e.toString());
        }
        return image;
    }

    /**
     * Like loadResourceImage, but it reads a plain image file with no leading byte, and it
     * silently returns null on failure.
     */
    public static Image loadImage(Image image, String path) {
        if (image != null) {
            return image;
        }
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * -1 means no skill and gives an empty string. Any other index selects from a fixed name table
     * that is rebuilt on each call, so an index outside the table throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getSkillName(byte index) {
        if (index == -1) {
            return "";
        }
        return new String[]{"柔云剑", "九宫八卦剑", "绕指柔剑", "玄虚剑", "太极剑", "武当长拳", "形意拳.虎", "形意拳.鹤", "八卦游龙拳", "太极拳", "武当心法", "太极功", "无极玄功", "玄虚功", "纯阳无极功", "九阳神功", "菩提棍", "韦陀棍", "普门杖法", "伏魔杖", "大文殊棍", "罗汉拳", "大摔碑手", "狮子吼", "千手如来掌", "般若禅手", "罗汉心经", "降龙伏象功", "心意混元功", "金刚不坏功", "菩提心法", "易筋经", "飘雪穿云剑", "玉女素心剑", "峨嵋剑.绝", "峨嵋剑.灭", "金顶九式", "莲花滴露功", "我佛慈悲", "养生术", "佛光普照", "九阴白骨爪", "峨嵋心法", "望月心法", "玉女心经", "峨嵋九阳功", "万相神功", "九阴真经", "太祖棍法", "大力金钢棍", "疯魔棍法", "翠竹棍法", "打狗棍法", "铜锤手", "莲花掌", "劈空掌", "逍遥游", "降龙十八掌", "金刚功", "叫花内功", "吐纳气功", "降龙伏虎功", "混天功", "武穆遗功", "两仪剑法", "希夷剑法", "君子剑法", "夺命三仙剑", "独孤九剑", "伏虎掌", "鹰蛇生死搏", "虎爪手", "劈石破玉掌", "混元掌", "华山心法", "太岳三清功", "正气决", "抱元功", "三光神功", "紫霞神功", "拈花指", "多罗叶指", "摩诘指", "一阳指", "六脉神剑", "无相刀", "大罗汉刀", "慈悲刀法", "燃木刀法", "火焰刀", "段家心法", "小无相功", "苦禅功", "大无相功", "一阳神功", "枯荣禅功", "追心剑", "含沙射影", "子母连环", "满天花雨", "梅花霹雳", "碎尸指", "探囊手", "千蛛手", "摧心指", "天蝉指", "唐门心经", "七刹决", "万毒浊天功", "夺魂心法", "神木王鼎功", "唐门天书", "日月同辉", "修罗阴功", "百蛊心经", "天斩功", "日月神功", "葵花宝典"}[index];
    }

    /**
     * Frames are numbered row by row across the sheet. For example, a 50-pixel-wide sheet with
     * spriteWidth 5 holds 10 frames per row, so index 13 is column 3, row 1. The sheet is then
     * drawn at (x-15, y-8), and the clip exposes only that 5x8 cell at (x, y).
     */
    public static void drawSpriteFrame(Graphics g, Image imageSprite, int x, int y, int spriteWidth, int spriteHeight, int spriteIndex) {
        int spritesPerRow = imageSprite.getWidth() / spriteWidth;
        int originalClipX = g.getClipX();
        int originalClipY = g.getClipY();
        int originalClipWidth = g.getClipWidth();
        int originalClipHeight = g.getClipHeight();
        g.setClip(x, y, spriteWidth, spriteHeight);
        g.drawImage(imageSprite, x - ((spriteIndex % spritesPerRow) * spriteWidth), y - ((spriteIndex / spritesPerRow) * spriteHeight), 0);
        // Restores the caller's clip so later drawing is not confined to this frame.
        g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
    }

    public static int randomInt(Random random, int n) {
        if (random != null) {
            // Masking the sign bit makes the value non-negative before the modulo, so the result
            // lies in 0..n-1. An n of 0 throws ArithmeticException.
            return (random.nextInt() & Integer.MAX_VALUE) % n;
        }
        // A null generator gives -1 instead of a random value.
        return -1;
    }

    public static void drawButton(Graphics graphics, int x, int y, int width, int height, int border, int highlight) {
        int color = graphics.getColor();
        // Layers from back to front: an outer rounded fill, an inset rounded fill in border, a
        // square fill in highlight, then two rounded outlines.
        graphics.setColor(12446446);
        graphics.fillRoundRect(x, y, width, height, 8, 8);
        graphics.setColor(border);
        graphics.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 8, 8);
        graphics.setColor(highlight);
        graphics.fillRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(3233761);
        graphics.drawRoundRect(x, y, width, height, 8, 8);
        graphics.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 8, 8);
        graphics.setColor(color);
    }

    public static void drawWindow(Graphics graphics, int x, int y, int width, int height, byte type) {
        // Types 0 to 2 choose the fill color. Any other type keeps whatever color is already set.
        switch (type) {
            case 0:
                graphics.setColor(7638934);
                break;
            case 1:
                graphics.setColor(8297351);
                break;
            case 2:
                graphics.setColor(7638934);
                break;
        }
        // The fill sits three pixels inside the edge, with three nested outlines drawn outward to
        // the outer rectangle.
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        graphics.setColor(5077840);
        graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
        graphics.setColor(1982500);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(1718816);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(3429430);
        graphics.drawRect(x, y, width, height);
        // Transforms 2, 3, 0 and 1 orient one corner image for each corner. The +1 is needed
        // because drawRect covers width+1 pixels, so it aligns the corner image with the outline's
        // far edge.
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, x, y, (byte) 2);
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, ((x + width) - MenuScreen.imageWindowCorner.getWidth()) + 1, y, (byte) 3);
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, x, ((y + height) - MenuScreen.imageWindowCorner.getHeight()) + 1, (byte) 0);
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, ((x + width) - MenuScreen.imageWindowCorner.getWidth()) + 1, ((y + height) - MenuScreen.imageWindowCorner.getHeight()) + 1, (byte) 1);
    }

    public static void drawBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(7638934);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(5077840);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(1982500);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(3429430);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Same layout as drawWindow, but it uses a different fill, dialog corner images on top and
     * window corner images, unrotated and flipped, at the bottom.
     */
    public static void drawDialogBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(7573141);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        graphics.setColor(5077840);
        graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
        graphics.setColor(1982500);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(1718816);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(3429430);
        graphics.drawRect(x, y, width, height);
        drawTransformedImage(graphics, MenuScreen.imageDialogCorner, x, y, (byte) 0);
        drawTransformedImage(graphics, MenuScreen.imageDialogCorner, ((x + width) - MenuScreen.imageDialogCorner.getWidth()) + 1, y, (byte) 1);
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, x, ((y + height) - MenuScreen.imageWindowCorner.getHeight()) + 1, (byte) 0);
        drawTransformedImage(graphics, MenuScreen.imageWindowCorner, ((x + width) - MenuScreen.imageWindowCorner.getWidth()) + 1, ((y + height) - MenuScreen.imageWindowCorner.getHeight()) + 1, (byte) 1);
    }

    public static void drawShadowText(Graphics graphics, String text, int colorEffect, int x, int y) {
        int color = graphics.getColor();
        graphics.setColor(16777215);
        // The first copy, in a fixed color and offset one pixel up and left, shows as an outline
        // behind the main text.
        graphics.drawString(text, x - 1, y - 1, 0);
        graphics.setColor(colorEffect);
        graphics.drawString(text, x, y, 0);
        graphics.setColor(color);
    }

    /**
     * Types 0 to 4 select plain, horizontal flip and three rotations through the Nokia
     * DirectGraphics API. Any other value draws nothing.
     */
    public static void drawTransformedImage(Graphics g, Image img, int x, int y, byte transformationType) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (transformationType) {
            case 0:
                g.drawImage(img, x, y, 0);
                return;
            case 1:
                // horizontal flip
                dg.drawImage(img, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                return;
            case 2:
                dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_270);
                return;
            case 3:
                dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_180);
                return;
            case 4:
                dg.drawImage(img, x, y, 0, DirectGraphics.ROTATE_90);
                return;
            default:
                return;
        }
    }

    public static void drawDigits(Graphics g, int x, int y, int value) {
        // Each character must be a decimal digit, because it is parsed as a frame index. A
        // negative value would put '-' through parseInt and throw NumberFormatException.
        String str = String.valueOf(value);
        for (int i = 0; i < str.length(); i++) {
            drawSpriteFrame(g, MenuScreen.imageDigits, x, y, 5, 8, Integer.parseInt(str.substring(i, i + 1)));
            // Digits are 5 pixels wide and advance by 7, which leaves a 2-pixel gap.
            x += 7;
        }
    }

    /**
     * value is a frame index in the 5x8 sign sheet.
     */
    public static void drawSign(Graphics g, int x, int y, int value) {
        drawSpriteFrame(g, MenuScreen.imageSigns, x, y, 5, 8, value);
    }

    // width of the text without the markup characters "r", "y", "@" and "g"
    public static int measureText(String str, Font font) {
        return font.stringWidth(removeSubstring(removeSubstring(removeSubstring(removeSubstring(str, "r"), "y"), "@"), "g"));
    }

    /**
     * Removes the first occurrence on each pass until none remain. For example, "a@b@" with "@"
     * becomes "ab@" and then "ab".
     */
    public static String removeSubstring(String s, String remove) {
        while (s.indexOf(remove) != -1) {
            s = new StringBuffer().append(s.substring(0, s.indexOf(remove))).append(s.substring(s.indexOf(remove) + remove.length(), s.length())).toString();
        }
        return s;
    }

    // splits text into lines of at most lineWidth pixels; "&" forces a line break
    public static Vector wrapText(String longText, int lineWidth, Font font) {
        if (longText == "") {
            return null;
        }
        Vector strVec = new Vector();
        String str = "";
        int len = longText.length();
        int idx = 0;
        while (idx < len) {
            // Measures the line so far without markup, and the next character with markup
            // included. If that character would push past lineWidth, the line is closed.
            if (measureText(str, font) + font.stringWidth(longText.substring(idx, idx + 1)) > lineWidth) {
                // A trailing "/:" or "/" is taken back off the line and idx is rewound, so the
                // marker starts the next line instead of ending this one.
                if (str.substring(str.length() - 2, str.length()).equals("/:")) {
                    str = str.substring(0, str.length() - 2);
                    idx -= 2;
                } else if (str.substring(str.length() - 1, str.length()).equals("/")) {
                    str = str.substring(0, str.length() - 1);
                    idx--;
                }
                strVec.addElement(str);
                // Cancels the idx++ below, so the character that overflowed is read again as the
                // first character of the new line. For example, with room for three characters,
                // "abcd" gives "abc", then "d".
                idx--;
                str = "";
            } else if (longText.substring(idx, idx + 1).equals("&")) {
                // The "&" itself is dropped, and only the text before it becomes a line.
                strVec.addElement(str);
                str = "";
            } else {
                str = new StringBuffer().append(str).append(longText.substring(idx, idx + 1)).toString();
                // Only reaching the last character flushes the final line, so text ending in "&"
                // or right after an overflow adds no extra line.
                if (idx == len - 1) {
                    strVec.addElement(str);
                }
            }
            idx++;
        }
        return strVec;
    }

    // reads a 4-byte big-endian length at the given offset, followed by the image data
    public Image loadPackedImage(String path, int offset) {
        byte[] buffer;
        try {
            // The path is made absolute by prefixing "/", and offset bytes are skipped to reach
            // the record.
            InputStream inputStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(path).toString());
            inputStream.skip(offset);
            // Reads four bytes as a big-endian length. For example, 00 00 01 2C gives a 300-byte
            // buffer.
            buffer = new byte[((inputStream.read() & 255) << 24) | ((inputStream.read() & 255) << 16) | ((inputStream.read() & 255) << 8) | (inputStream.read() & 255)];
            inputStream.read(buffer, 0, buffer.length);
            inputStream.close();
            inputStream = null;
            System.gc();
        } catch (Exception ex) {
            // Any read error gives null, so callers must check the result.
            buffer = null;
            ex.printStackTrace();
            System.gc();
            return null;
        }
        return Image.createImage(buffer, 0, buffer.length);
    }

    /**
     * Returns an empty string for every index.
     */
    public static String getBlankName(byte index) {
        return "";
    }
}
