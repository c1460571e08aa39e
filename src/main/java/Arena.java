import java.util.Vector;

/**
 * The field the sprites live on.
 */
public final class Arena {
    // Every live sprite; each adds itself on construction.
    public Vector sprites = new Vector();
    public Sprite player;
    public Selector selector = new Selector();
    // A percentage that scales every blast.
    public int blastRadius = 100;
    public Vector hazards = new Vector();
}
