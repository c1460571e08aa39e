/*
 * JUnit tests checking that a game paused mid-play comes back on a fresh start, and that an empty
 * "HG" record store leads to a new game. Setup starts a game, moves and fires, sets setting 4 to
 * 70 and pauses; each test then calls Emulator.fresh and compares the resulting state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SavingTest {
    /**
     * Player from setup, kept so the first test can compare its position with the rebuilt one.
     */
    private Sprite player;

    @Before
    public void moveThePlayer() throws Exception {
        Emulator.newGame();
        player = HG.state.world.player;
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.UP);
        Emulator.ticks(20);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        HG.setSetting(4, 70);
        HG.midlet.pauseApp();
    }

    @Test
    public void aPausedGameComesBackInAFreshStart() throws Exception {
        // Zeroed in memory so the later check for 70 passes only if fresh reloads the paused
        // value.
        HG.setSetting(4, 0);
        Emulator.fresh();
        Sprite restored = HG.state.world.player;
        assertNotSame(player, restored);
        assertSame(restored, HG.state.world.selector.selected);
        assertSame(restored, HG.state.tanks.tanks.elementAt(0));
        assertEquals(player.posX, restored.posX);
        assertEquals(player.posY, restored.posY);
        assertEquals(105, restored.heading);
        assertEquals(70, HG.getSetting(4));
        assertEquals("the shot in flight is not kept", 4, HG.state.world.sprites.size());
        assertEquals(2, HG.state.tanks.tanks.size());
        assertEquals(1, HG.state.walls.walls.size());
        assertEquals(1, HG.state.world.hazards.size());
    }

    @Test
    public void aStoreWithNoGameStartsANewOne() throws Exception {
        // Recreating the store empty means fresh finds a store but no saved game.
        RecordStore.deleteRecordStore("HG");
        RecordStore.openRecordStore("HG", true).closeRecordStore();
        Emulator.fresh();
        Sprite fresh = HG.state.world.player;
        // Division comes before scaling, so a width of 240 gives 60 * 100 = 6000.
        assertEquals(GameMath.screenWidth / 4 * 100, fresh.posX);
        assertEquals(GameMath.screenHeight / 4 * 300, fresh.posY);
        assertEquals(90, fresh.heading);
        assertEquals(4, HG.state.world.sprites.size());
    }
}
