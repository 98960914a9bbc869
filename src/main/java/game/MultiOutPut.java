package game;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text table and text output. The table holds the texts of the language game_2.sLang names, read
 * from a UTF-8 resource in which each language is a block: a line "[fr]" (or de, en, es, it, pt)
 * followed by one line per text id, in id order. Texts are drawn in the small monospace font,
 * 5 px a character on the emulator, which is what the screens size their boxes by.
 */
class MultiOutPut {

    /**
     * Texts of the chosen language, by id.
     */
    public String[] sTrad;

    private int width;
    private int height;
    private int color;
    private Font font;

    /**
     * width and height are the screen the flags centre on; fontId is the one font the game has
     * and color the colour of the text. The texts are read at once.
     */
    public MultiOutPut(int width, int height, int fontId, int color, String path) {
        this.width = width;
        this.height = height;
        this.color = color;
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.sTrad = readTexts(path, "[" + game_2.sLang + "]");
    }

    /**
     * Returns the lines that follow header up to the next header or the end of the file; none
     * when the resource or the language is missing.
     */
    private String[] readTexts(String path, String header) {
        Vector lines = new Vector();
        try {
            InputStream is = getClass().getResourceAsStream(path);
            InputStreamReader in = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            boolean inBlock = false;
            boolean end = false;
            while (!end) {
                int c = in.read();
                if (c == '\r') {
                    continue;
                }
                if (c != '\n' && c != -1) {
                    line.append((char) c);
                    continue;
                }
                end = c == -1;
                String s = line.toString();
                line.setLength(0);
                if (s.startsWith("[")) {
                    if (inBlock) {
                        break;
                    }
                    inBlock = s.equals(header);
                } else if (inBlock && !(end && s.length() == 0)) {
                    lines.addElement(s);
                }
            }
            in.close();
        } catch (Exception ex) {
        }
        String[] texts = new String[lines.size()];
        lines.copyInto(texts);
        return texts;
    }

    public int getStrTradLength(int id) {
        return this.sTrad[id].length();
    }

    public void print(Graphics g, int x, int y, int id) {
        print(g, x, y, this.sTrad[id], 0);
    }

    public void print(Graphics g, int x, int y, String s) {
        print(g, x, y, s, 0);
    }

    /**
     * flags as in Image2: 2 centres the text across the width with x as an offset, 1 centres it
     * down the height with y as an offset; other bits (0x10, the top) change nothing.
     */
    public void print(Graphics g, int x, int y, int id, int flags) {
        print(g, x, y, this.sTrad[id], flags);
    }

    public void printValue(Graphics g, int x, int y, int value) {
        print(g, x, y, String.valueOf(value), 0);
    }

    public void printChar(Graphics g, int x, int y, char c) {
        print(g, x, y, String.valueOf(c), 0);
    }

    /**
     * Draws s with its top left at x, y after the centring flags. The whole screen is made the
     * clip first, since the sprites leave a single cell clipped.
     */
    private void print(Graphics g, int x, int y, String s, int flags) {
        if ((flags & 2) != 0) {
            x += (this.width - this.font.stringWidth(s)) / 2;
        }
        if ((flags & 1) != 0) {
            y += (this.height - this.font.getHeight()) / 2;
        }
        g.setClip(0, 0, this.width, this.height);
        g.setFont(this.font);
        g.setColor(this.color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
