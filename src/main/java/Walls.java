/*
 * The sprites Collision treats as walls and kindOf reports as 2.
 */
import java.util.Vector;

public final class Walls {
    public Vector walls = new Vector();
}
