/*
 * Starts the MIDlet in the emulator and checks what the loop thread does by itself: the canvas is
 * current and full-screen, the screen gets painted, and a single UP press keeps the tank moving
 * without the test ticking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

public class HGTest {
    @Test
    public void startsTheFullScreenCanvasPaintsItAndRunsTheLoop() throws Exception {
        HG hg = Emulator.start();
        assertSame(HG.canvas, MIDletBridge.getMIDletAccess(hg).getDisplayAccess().getCurrent());
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        assertEquals(display.getFullWidth(), GameMath.screenWidth);
        assertEquals(display.getFullHeight(), GameMath.screenHeight);
        // The loop repaints every 50 ms.
        BufferedImage screen = null;
        // Polls up to 100 times, 20 ms apart, until the top-left pixel shows the opaque background
        // colour.
        for (int i = 0; i < 100 && (screen == null || screen.getRGB(0, 0) != (0xFF000000 | GameMath.color(15))); ++i) {
            Thread.sleep(20);
            screen = (BufferedImage)((J2SEMutableImage)display.getDisplayImage()).getImage();
        }
        assertEquals(display.getFullWidth(), screen.getWidth());
        assertEquals(GameMath.color(15), screen.getRGB(0, 0) & 0xFFFFFF);
        Sprite player = HG.state.world.player;
        // The pixel under the tank's centre is its position divided by 100.
        assertEquals("the tank's placeholder", 0x28A028, screen.getRGB(player.posX / 100, player.posY / 100) & 0xFFFFFF);

        int y = player.posY;
        Emulator.press(Canvas.UP);
        for (int i = 0; i < 100 && player.posY > y - 500; ++i) {
            Thread.sleep(20);
        }
        // 500 is five cells, which only the running loop's ticks can cover.
        assertTrue("the loop drives the tank on", player.posY <= y - 500);
    }
}
