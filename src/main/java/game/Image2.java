/*
 * Loads a sprite sheet from a resource path, splits it into a grid of equal cells, and draws
 * either the whole sheet or one cell onto a Graphics. Each draw call loads the sheet first if it
 * is not loaded, and draws nothing if loading fails. Every position is shifted by the shared
 * static offsetX and offsetY. Alignment flags place content within the shared areaWidth by
 * areaHeight area.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    /**
     * Shared by every instance and added to every drawn x and y.
     */
    public static int offsetY;
    public static int offsetX;

    /**
     * Size of the area that alignment positions against; the static initializer sets it to 176 by
     * 208.
     */
    public static int areaWidth;
    public static int areaHeight;

    private String path;
    private int rows;
    private int columns;
    public Image image;
    public Image altImage;
    public int imageWidth;
    public int imageHeight;
    public int cellWidth;
    public int cellHeight;
    public boolean loaded;
    private boolean alternating;

    /**
     * With instant false, loading waits until the first draw. A zero columns or rows makes load
     * throw on division, which is caught and leaves loaded false.
     */
    public Image2(String path, int columns, int rows, boolean instant) {
        altImage = null;
        alternating = false;
        this.columns = 1;
        this.rows = 1;
        imageWidth = 0;
        imageHeight = 0;
        cellWidth = 1;
        cellHeight = 1;
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        image = null;
        loaded = false;
        if (instant)
            load();
    }

    /**
     * Drops both sheets; the next draw loads the sheet at path again, cut into the same cells.
     */
    public void release() {
        image = null;
        altImage = null;
        loaded = false;
    }

    /**
     * Graphics.BOTTOM aligns to the bottom and Graphics.RIGHT to the right. Flag 2 then centers
     * horizontally and 1 vertically; centering runs later, so it overrides. Example: areaWidth
     * 176, cellWidth 32 gives right 144, center 72.
     */
    public void draw(Graphics g, int dx, int dy, int align) {
        if (!loaded)
            load();
        if (loaded) {
            int x = 0;
            int y = 0;
            if ((align & Graphics.BOTTOM) != 0)
                y = areaHeight - cellHeight;
            if ((align & Graphics.RIGHT) != 0)
                x = areaWidth - cellWidth;
            if ((align & 2) != 0)
                x = (areaWidth - cellWidth) / 2;
            if ((align & 1) != 0)
                y = (areaHeight - cellHeight) / 2;
            draw(g, x + dx, y + dy);
        }
    }

    /**
     * Draws the whole sheet with its top-left corner at dx, dy plus the shared offset; anchor 0
     * means top-left.
     */
    public void draw(Graphics g, int dx, int dy) {
        if (!loaded)
            load();
        if (loaded)
            g.drawImage(image, offsetX + dx, offsetY + dy, 0);
    }

    /**
     * Clips to one cell at sx, sy and draws the full sheet shifted so cell n, counted left to
     * right then top to bottom, lands in the clip. Example: columns 4, cellWidth 32, cellHeight
     * 16, n 6 gives col 2, row 1, so the sheet is drawn 64 left and 16 up. The clip stays set
     * after the call.
     */
    public void drawFrame(Graphics g, int sx, int sy, int n) {
        boolean swap = false;
        // When alternating, frame numbers in the upper half map onto the same grid in altImage.
        if (alternating) {
            int half = (columns * rows) >> 1;
            if (n >= half) {
                n -= half;
                swap = true;
            }
        }
        if (!loaded)
            load();
        if (loaded) {
            g.setClip(offsetX + sx, offsetY + sy, cellWidth, cellHeight);
            int col = n % columns;
            if (col < 0)
                col = -col;
            int row = n / columns;
            int x = sx - col * cellWidth;
            int y = sy - row * cellHeight;
            if (swap) {
                g.drawImage(altImage, offsetX + x, offsetY + y, 0);
                return;
            }
            g.drawImage(image, offsetX + x, offsetY + y, 0);
        }
    }

    /**
     * Uses the same alignment rules as the aligned draw, but sizes by one cell.
     */
    public void drawFrameAligned(Graphics g, int dx, int dy, int n, int align) {
        if (!loaded)
            load();
        if (loaded) {
            int x = 0;
            int y = 0;
            if ((align & Graphics.BOTTOM) != 0)
                y = areaHeight - cellHeight;
            if ((align & Graphics.RIGHT) != 0)
                x = areaWidth - cellWidth;
            if ((align & 2) != 0)
                x = (areaWidth - cellWidth) / 2;
            if ((align & 1) != 0)
                y = (areaHeight - cellHeight) / 2;
            drawFrame(g, x + dx, y + dy, n);
        }
    }

    /**
     * Integer division sets the cell size, so leftover pixels at the right or bottom are never
     * shown; any exception leaves loaded false.
     */
    public boolean load() {
        try {
            image = Image.createImage(path);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            cellWidth = imageWidth / columns;
            cellHeight = imageHeight / rows;
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
        return loaded;
    }

    static {
        offsetX = offsetY = 0;
        areaWidth = 176;
        areaHeight = 208;
    }
}
