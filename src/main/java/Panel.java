/*
 * Holds a screen's rows and draws them centred over the game. add links each widget back to this
 * panel and keeps count equal to the row count, which handleKey uses to wrap the selection. paint
 * sizes the visible rows, fills their total height with palette colour 16, then draws each one
 * after setting Layout.rowY to its top, so Layout is shared by whichever paint is running.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of widgets drawn over the game, one of them selected.
 */
public final class Panel {
    public int count;
    public int selected;
    public int left;
    public int right;
    public int width;
    private final int id;
    private final Vector widgets = new Vector(2);

    public Panel(int id) {
        this.id = id;
    }

    public void add(Widget w) {
        w.panel = this;
        this.widgets.addElement(w);
        this.count = this.widgets.size();
    }

    public Widget get(int i) {
        return (Widget)this.widgets.elementAt(i);
    }

    /**
     * Whether the panel with this id is the one on screen.
     */
    public boolean isActive(int id) {
        return HG.panel == this && this.id == id;
    }

    public void drawText(Graphics g, String text, int font, int anchor, int fill, int color, int border, int y) {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, font == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        // Centred text sits midway between the margins; other text starts two pixels inside the
        // left one.
        int x = ((anchor & Graphics.HCENTER) != 0) ? (this.left + this.right) / 2 : this.left + 2;
        g.setFont(f);
        g.setColor(border);
        // A nonzero fill paints a band in the border colour behind the text; otherwise the border
        // colour draws a one-pixel shadow.
        if (fill != 0) {
            g.fillRect(this.left, y, this.width, f.getHeight());
        } else {
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Lays the visible rows out from the top down, centred on the screen, and draws them.
     */
    public void paint(Graphics g) {
        this.left = GameMath.screenWidth / 8;
        this.right = GameMath.screenWidth - this.left;
        this.width = this.right - this.left;
        int height = 0;
        for (int i = 0; i < this.count; ++i) {
            // Hidden rows are neither laid out nor counted, so they take no space.
            if (get(i).visible) {
                get(i).layout();
                height += get(i).height;
            }
        }
        // Two 20-high rows on a 320-high screen start at y 140.
        int y = (GameMath.screenHeight - height) / 2;
        g.setColor(GameMath.color(16));
        g.fillRect(this.left, y, this.width, height);
        for (int i = 0; i < this.count; ++i) {
            Widget w = get(i);
            if (w.visible) {
                Layout.rowY = y;
                ((Slider)w).drawSlider(g);
                y += w.height;
            }
        }
    }
}
