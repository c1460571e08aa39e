import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The game's arithmetic, screen and image sizes, palette and sound.
 *
 * MicroEmulator's media API gives no player, so the sound is only kept here: setMode records
 * the sound that plays and reset stops it; nothing is heard.
 */
public final class GameMath {
    public static int screenWidth;
    public static int screenHeight;
    // Indexed by image id: the tank, the shot, the wall and the hazard (HG.kindOf).
    public static final Image[] images = new Image[4];
    // The sound that plays, -1 for none.
    public static int sound = -1;

    // Sines of 0..359 degrees times 255.
    private static final int[] SIN = new int[360];
    // Palette entries 14 to 22.
    private static final int[] PALETTE = {
        0xFFFFFF, 0x203020, 0x000040, 0xFFFF00, 0x4040A0, 0xC0C0C0, 0x808080, 0xFFFFFF, 0xFF8000
    };

    static {
        for (int i = 0; i < 360; ++i) {
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 255 + 0.5);
        }
    }

    private GameMath() {
    }

    public static int sin(int degrees) {
        return SIN[wrap(degrees, 360)];
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    public static int wrap(int value, int modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /**
     * The squared length of (dx, dy).
     */
    public static long squaredLength(int dx, int dy) {
        return (long) dx * dx + (long) dy * dy;
    }

    /**
     * The heading of vector b (0 is right, 90 is up the screen), taking vector a as 90.
     */
    public static int angle(int ax, int ay, int bx, int by) {
        return wrap(heading(bx, by) - heading(ax, ay) + 90, 360);
    }

    // The whole degree whose direction lies closest to (dx, dy) in screen coordinates.
    private static int heading(int dx, int dy) {
        int best = 0;
        double bestDot = -Double.MAX_VALUE;
        for (int degrees = 0; degrees < 360; ++degrees) {
            double radians = Math.toRadians(degrees);
            double dot = dx * Math.cos(radians) - dy * Math.sin(radians);
            if (dot > bestDot) {
                bestDot = dot;
                best = degrees;
            }
        }
        return best;
    }

    public static int widthOf(int id) {
        return images[id].getWidth();
    }

    public static int heightOf(int id) {
        return images[id].getHeight();
    }

    /**
     * n layout units in pixels; a unit is half the font height.
     */
    public static int scale(int n) {
        return n * Font.getDefaultFont().getHeight() / 2;
    }

    public static int color(int id) {
        return PALETTE[id - 14];
    }

    public static void setMode(int sound) {
        GameMath.sound = sound;
    }

    public static void reset() {
        sound = -1;
    }
}
