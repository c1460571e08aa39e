/*
 * Every live tank: Tank adds itself here and leaves on removal.
 */
import java.util.Vector;

public final class Tanks {
    public Vector tanks = new Vector();
}
