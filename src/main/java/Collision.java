import java.util.Vector;

/**
 * Whether sprites meet each other, the walls or the screen's edge. Sizes are the sprites' images'.
 */
public final class Collision {
    private Collision() {
    }

    /**
     * Whether the sprite has left the screen or overlaps a wall other than itself.
     */
    public static boolean collides(Sprite s, Arena a) {
        int kind = HG.kindOf(s);
        int halfWidth = 100 * GameMath.widthOf(kind) / 2;
        int halfHeight = 100 * GameMath.heightOf(kind) / 2;
        if (s.posX < halfWidth || s.posY < halfHeight || s.posX + halfWidth > 100 * GameMath.screenWidth
            || s.posY + halfHeight > 100 * GameMath.screenHeight) {
            return true;
        }
        Vector walls = HG.state.walls.walls;
        for (int i = 0; i < walls.size(); ++i) {
            Sprite wall = (Sprite)walls.elementAt(i);
            if (wall != s && overlaps(s, wall)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the two touch; classic compares their cells instead. With apply, both are hit.
     */
    public static boolean checkHit(Sprite a, Sprite b, boolean classic, boolean apply) {
        boolean hit;
        if (classic) {
            // Each sprite has its own cell array, so a's survives the call on b.
            int[] cellA = a.getCell();
            int[] cellB = b.getCell();
            hit = cellA[0] == cellB[0] && cellA[1] == cellB[1];
        } else {
            hit = overlaps(a, b);
        }
        if (hit && apply) {
            a.onHit(b);
            b.onHit(a);
        }
        return hit;
    }

    // The two are closer than half their images' sizes added, on both axes.
    private static boolean overlaps(Sprite a, Sprite b) {
        int kindA = HG.kindOf(a);
        int kindB = HG.kindOf(b);
        return 2 * Math.abs(a.posX - b.posX) < 100 * (GameMath.widthOf(kindA) + GameMath.widthOf(kindB))
            && 2 * Math.abs(a.posY - b.posY) < 100 * (GameMath.heightOf(kindA) + GameMath.heightOf(kindB));
    }
}
