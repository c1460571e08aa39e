/*
 * Exercises a new game's arena directly. Each test starts from Emulator.newGame, whose loop is
 * stopped, and advances time only through HG.tick, so positions after n ticks are exact. The tests
 * cover driving and firing by key, snapping back from walls and the screen's edge, the blast's
 * fall-off, pushing away, and the pairwise hit pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ArenaTest {
    private Sprite player;
    private Sprite other;
    private Sprite wall;

    @Before
    public void newGame() throws Exception {
        Emulator.newGame();
        player = HG.state.world.player;
        other = (Sprite)HG.state.tanks.tanks.elementAt(1);
        wall = (Sprite)HG.state.walls.walls.elementAt(0);
    }

    @Test
    public void keysDriveThePlayerIntoTheWallAndItsShotBlastsTheOtherTankAway() throws Exception {
        assertSame(player, HG.state.world.selector.selected);
        int otherY = other.posY;
        // The shot flies up at the other tank, whose blast push must exceed 30 cells.
        Emulator.press(Canvas.FIRE);
        assertEquals(1, player.shots.size());
        Emulator.ticks(60);
        assertTrue("pushed up the screen", other.posY < otherY - 3000);
        assertEquals("the shot is gone", 0, player.shots.size());
        assertEquals(4, HG.state.world.sprites.size());

        for (int i = 0; i < 6; ++i) {
            Emulator.press(Canvas.RIGHT);
        }
        // Six RIGHT presses of 15 degrees turn heading 90 to 0, facing the wall.
        assertEquals(0, player.heading);
        Emulator.press(Canvas.UP);
        Emulator.ticks(200);
        assertEquals(0, player.moveDistance);
        assertEquals(wall.posY, player.posY);
        // Stopped where it last stood before touching the wall: the tank is 10 wide, the wall 8.
        assertEquals(wall.posX - 900, player.posX);
    }

    @Test
    public void aMoveIntoAWallOrOffTheScreenSnapsBackHomeAndStops() {
        player.setCell(wall.posX / 100 - 10, wall.posY / 100);
        // One tick sets home to the new cell.
        Emulator.ticks(1);
        player.launch(0, 500);
        // Moving 500 leaves the tank 500 from the wall's centre, under the 900 the two half-widths
        // need, so it snaps back home 1000 away.
        assertEquals(wall.posX - 1000, player.posX);
        assertEquals(0, player.moveDistance);

        other.setCell(5, 5);
        Emulator.ticks(1);
        other.launch(180, 100);
        // A 10-wide tank needs its centre 500 from the left edge; moving left to 400 leaves the
        // screen, so it snaps back to 500.
        assertEquals(500, other.posX);
        assertEquals(0, other.moveDistance);
    }

    @Test
    public void theBlastFallsOffWithDistanceAndSkipsTheSpriteOnTheBlastPoint() {
        Sprite blast = new Sprite();
        blast.setCell(88, 110);
        player.setCell(88, 110);
        other.setCell(88, 90);
        wall.setCell(88, 140);
        blast.explode(300, 40);
        assertEquals(0, player.moveDistance);
        assertEquals(90, other.heading);
        assertEquals(270, wall.heading);
        assertTrue(other.moveDistance > wall.moveDistance);
        assertTrue(wall.moveDistance > 0);

        other.moveDistance = 0;
        // Now 50 cells above the blast point, beyond its reach of 40.
        other.setCell(88, 60);
        blast.explode(300, 40);
        assertEquals("out of reach", 0, other.moveDistance);
    }

    @Test
    public void pushAwayFromMovesOthersAndNeverThePlayer() {
        other.setCell(50, 50);
        player.setCell(60, 60);
        other.pushAwayFrom(player);
        assertEquals(62, other.moveDistance);
        // The other tank is 10 cells up and left of the player, with y counted downward, so the
        // push points at heading 135.
        assertEquals("up and left, away from the player", 135, other.heading);
        player.pushAwayFrom(other);
        assertEquals(0, player.moveDistance);
    }

    @Test
    public void attackOthersTestsEachPairOnceAndCheckFirstOnlyAppliesNothing() {
        HG.state.world.sprites.removeAllElements();
        HG.state.tanks.tanks.removeAllElements();
        HG.state.walls.walls.removeAllElements();
        Counter a = new Counter();
        Counter b = new Counter();
        Counter c = new Counter();
        // Three counters on one cell all touch; each gets two hits, one from each of the others,
        // so each pair is tested once.
        HG.tick();
        assertEquals(2, a.hits);
        assertEquals(2, b.hits);
        assertEquals(2, c.hits);

        // With the second flag set the touch is reported but no hit is applied.
        assertTrue(a.attackOthers(false, true, 0));
        assertEquals(2, a.hits);
        assertEquals(2, b.hits);

        // Checking first hits only passes over tanks.
        HG.state.world.sprites.removeElement(b);
        HG.state.world.sprites.removeElement(c);
        Tank tank = new Tank();
        tank.setCell(50, 50);
        assertFalse(a.attackOthers(false, true, 0));
        assertTrue(a.attackOthers(false, false, 0));
    }

    // A targetable sprite in the screen's corner that counts its hits.
    private static final class Counter extends Sprite {
        int hits;

        Counter() {
            setCell(50, 50);
        }

        public boolean isTargetable() {
            return true;
        }

        public void onHit(Sprite attacker) {
            ++hits;
        }
    }
}
