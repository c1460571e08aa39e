/**
 * A row of a Panel.
 */
public abstract class Widget {
    public boolean visible;
    public int height;
    public Panel panel;

    public final boolean isSelected() {
        return this.panel.get(this.panel.selected) == this;
    }

    /**
     * Sets height for the panel's font.
     */
    public abstract void layout();

    /**
     * Acts on a key: 3 for left, 4 for right.
     */
    public abstract boolean adjust(int action);
}
