/*
 * Drives the options panel by key on a new game, starting each test with setting 4 at 0, setting 5
 * at 100 and the panel open on its first row. The tests pin the sliders' behaviour: steps of 10
 * clamped to 0..100, raising one setting drops the other to 0, an unchanged value touches neither,
 * and adjust returns false in each case tried.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class OptionsTest {
    @Before
    public void openThePanel() throws Exception {
        Emulator.newGame();
        HG.setSetting(4, 0);
        HG.setSetting(5, 100);
        Emulator.press(Canvas.GAME_A);
        assertNotNull(HG.panel);
    }

    @Test
    public void raisingOneSettingDropsTheOtherToItsMinimum() throws Exception {
        Emulator.press(Canvas.RIGHT);
        assertEquals(10, HG.getSetting(4));
        assertEquals(0, HG.getSetting(5));
        // The panel is drawn over the arena: its background shows left of the second row.
        Image screen = Image.createImage(GameMath.screenWidth, GameMath.screenHeight);
        HG.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, GameMath.screenWidth / 8 + 1, GameMath.screenHeight / 2, 1, 1);
        assertEquals(GameMath.color(16), pixel[0] & 0xFFFFFF);

        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.RIGHT);
        assertEquals(10, HG.getSetting(5));
        assertEquals(0, HG.getSetting(4));
        // The second slider's change also records sound 8, which GameMath only stores.
        assertEquals(8, GameMath.sound);

        Emulator.press(Canvas.GAME_A);
        assertNull(HG.panel);
    }

    @Test
    public void theRangeIsSteppedEvenlyAndClampedAtBothEnds() throws Exception {
        for (int i = 1; i <= 12; ++i) {
            Emulator.press(Canvas.RIGHT);
            // Presses 11 and 12 stay at 100, the top of the range.
            assertEquals(Math.min(10 * i, 100), HG.getSetting(4));
        }
        for (int i = 0; i < 12; ++i) {
            Emulator.press(Canvas.LEFT);
        }
        assertEquals(0, HG.getSetting(4));
    }

    @Test
    public void aChangeThatLeavesTheValueTouchesNeitherSetting() throws Exception {
        HG.setSetting(5, 50);
        // Setting 4 is already 0, so LEFT leaves it and setting 5 keeps its 50.
        Emulator.press(Canvas.LEFT);
        assertEquals(0, HG.getSetting(4));
        assertEquals(50, HG.getSetting(5));
    }

    @Test
    public void adjustAlwaysReportsFalse() {
        Widget slider = HG.panel.get(0);
        assertFalse(slider.adjust(4));
        assertFalse(slider.adjust(4));
        HG.setSetting(4, 100);
        // Even at the top of the range, where the value no longer moves.
        assertFalse(slider.adjust(4));
    }

    @Test
    public void aSliderWithANegativeIdDrawsItsOwnValue() {
        Panel local = new Panel(7);
        Slider slider = new Slider((byte)-1, 0, 100, 0, 2);
        local.add(slider);
        slider.adjust(4);
        Image screen = Image.createImage(GameMath.screenWidth, GameMath.screenHeight);
        // Layout is shared: hold HG's paint lock so a repaint of the options panel can't move the rows.
        synchronized (HG.class) {
            local.paint(screen.getGraphics());
        }
        // The selected handle's white core stands halfway along the track, under the label.
        int[] pixel = new int[1];
        // The row's top, centred as Panel.paint does for this single row, plus two layout units
        // and one pixel.
        int y = (GameMath.screenHeight - slider.height) / 2 + GameMath.scale(2) + 1;
        // Halfway along a track inset five pixels from each margin.
        screen.getRGB(pixel, 0, 1, local.left + 5 + (local.width - 10) / 2, y, 1, 1);
        assertEquals(GameMath.color(21), pixel[0] & 0xFFFFFF);
    }
}
