import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts HG once in MicroEmulator's Headless, as the README does, and gives the tests its keys.
 */
final class Emulator {
    private Emulator() {
    }

    static HG start() throws InterruptedException {
        if (HG.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "HG"});
            shown();
        }
        return HG.midlet;
    }

    /**
     * A fresh HG on an empty record store, which starts a new game.
     */
    static HG newGame() throws Exception {
        start().pauseApp();
        try {
            RecordStore.deleteRecordStore("HG");
        } catch (RecordStoreNotFoundException e) {
        }
        return fresh();
    }

    /**
     * A fresh HG on the same record store, with its loop stopped so that the test ticks it.
     */
    static HG fresh() throws Exception {
        HG hg = new HG();
        hg.startApp();
        shown();
        hg.pauseApp();
        return hg;
    }

    // Display.setCurrent shows the canvas through the emulator's event queue; this waits it out.
    private static void shown() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(HG.midlet).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    // A key goes through the same queue to GameCanvas.keyPressed and keyReleased.
    static void press(int gameAction) throws InterruptedException {
        int key = HG.canvas.getKeyCode(gameAction);
        MIDletBridge.getMIDletAccess(HG.midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(HG.midlet).getDisplayAccess().keyReleased(key);
        shown();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; ++i) {
            HG.tick();
        }
    }
}
