/**
 * Holds the sprite that the keys drive.
 */
public final class Selector {
    public Sprite selected;

    public void select(Sprite s, boolean on) {
        if (on) {
            selected = s;
        } else if (selected == s) {
            selected = null;
        }
    }
}
