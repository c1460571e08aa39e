/**
 * Where the panel is drawing: the current label's and row's top.
 */
public final class Layout {
    public static int labelY;
    public static int rowY;
}
