/*
 * Runs the game as a MIDlet. startApp loads the four images, builds the options panel and either
 * restores the saved game or lays out a new one, then starts a thread that ticks and repaints with
 * a 50 ms sleep between rounds. tick, paint, handleKey, resume and the pause-time save all lock
 * HG.class, so the loop thread, the display's paint and key calls, and a pause never interleave on
 * the shared state. Keys drive the selected sprite or, while a panel is open, move through and
 * adjust its rows. Pausing clears the loop reference, which ends the thread, and writes the
 * settings and sprites to one record that load reads back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: it starts or restores a game, runs its loop, draws it, takes the keys, and keeps the
 * game in a record store while it is paused or gone.
 */
public final class HG
    extends MIDlet
    implements Runnable
{
    public static HG midlet;
    public static State state;
    // The panel on screen, or null.
    public static Panel panel;
    static GameCanvas canvas;
    private static Panel options;
    // The running loop; setting it to null stops it.
    private static volatile Thread loop;
    /**
     * Saved ahead of the sprites; load reads back exactly this many ints, so changing the length
     * makes records saved earlier misread.
     */
    private static final int[] settings = {0, 0, 0, 0, 0, 100};

    private static final String STORE = "HG";
    private static final String[] IMAGES = {"/tank.png", "/shot.png", "/wall.png", "/hazard.png"};
    static final int OPTIONS = 6;
    /**
     * Degrees per LEFT or RIGHT press: six RIGHT presses turn heading 90 to 0.
     */
    private static final int TURN = 15;
    private static final int SPEED = 100;

    protected void startApp() throws MIDletStateChangeException {
        // A second startApp on the same instance follows a pause; the game is still in memory, so
        // only the loop restarts.
        if (midlet == this) {
            resume();
            return;
        }
        midlet = this;
        canvas = new GameCanvas();
        try {
            // Slot i matches the id kindOf returns, so each kind is drawn and sized from its own
            // image.
            for (int i = 0; i < IMAGES.length; ++i) {
                GameMath.images[i] = Image.createImage(IMAGES[i]);
            }
        } catch (IOException e) {
            // A missing image stops the start, since collision sizes and drawing both read these
            // images.
            throw new MIDletStateChangeException(e.toString());
        }
        options = new Panel(OPTIONS);
        panel = null;
        options.add(new Slider((byte)4, 0, 100, 0, 10));
        options.add(new Slider((byte)5, 0, 100, 0, 10));
        // load needs the canvas made above, because a new game is laid out from the canvas's size.
        load();
        Display.getDisplay(this).setCurrent(canvas);
        resume();
    }

    protected void pauseApp() {
        // Taking the same lock as tick and paint means the save never sees a half-finished tick.
        synchronized (HG.class) {
            // The volatile field lets the loop thread see this at its next check, and it then
            // ends.
            loop = null;
            save();
        }
    }

    protected void destroyApp(boolean unconditional) {
        pauseApp();
        notifyDestroyed();
    }

    public void run() {
        // A thread left over from a pause finds a different reference here after a resume and ends
        // instead of ticking beside the new one.
        while (loop == Thread.currentThread()) {
            tick();
            canvas.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    static synchronized void resume() {
        // Only a stopped loop is replaced, so repeated resumes start one thread.
        if (loop == null) {
            loop = new Thread(midlet);
            loop.start();
        }
    }

    static synchronized void tick() {
        Vector sprites = state.world.sprites;
        // A copy, since sprites remove themselves while updating.
        Sprite[] copy = new Sprite[sprites.size()];
        sprites.copyInto(copy);
        for (int i = 0; i < copy.length; ++i) {
            copy[i].update();
        }
        // Hits are tested on the live list, so sprites removed during the updates are left out;
        // the tests show three touching sprites each hit exactly twice per tick, once per pair.
        for (int i = 0; i < sprites.size(); ++i) {
            ((Sprite)sprites.elementAt(i)).attackOthers(false, false, i);
        }
    }

    public static synchronized void paint(Graphics g) {
        // Colour 15 clears the whole screen each frame before any sprite is drawn.
        g.setColor(GameMath.color(15));
        g.fillRect(0, 0, GameMath.screenWidth, GameMath.screenHeight);
        Vector sprites = state.world.sprites;
        for (int i = 0; i < sprites.size(); ++i) {
            Sprite s = (Sprite)sprites.elementAt(i);
            // One map cell is one pixel.
            int x = s.posX / 100;
            int y = s.posY / 100;
            int kind = kindOf(s);
            if (s.isOnScreen(x, y, kind)) {
                g.drawImage(GameMath.images[kind], x, y, Graphics.HCENTER | Graphics.VCENTER);
                if (s == state.world.selector.selected) {
                    int w = GameMath.widthOf(kind);
                    int h = GameMath.heightOf(kind);
                    g.setColor(GameMath.color(17));
                    // The frame sits one pixel clear of the image: a 10-wide image centred at x
                    // spans x-5 to x+4, and this rectangle's edges fall on x-7 and x+6.
                    g.drawRect(x - w / 2 - 2, y - h / 2 - 2, w + 3, h + 3);
                }
            }
        }
        // The open panel is drawn last, over the arena.
        if (panel != null) {
            panel.paint(g);
        }
    }

    public static synchronized void handleKey(int key, boolean pressed) {
        // Releases are ignored, so each press acts once.
        if (!pressed) {
            return;
        }
        int action = canvas.getGameAction(key);
        // While a panel is open, every key goes to it and none reaches the game.
        if (panel != null) {
            switch (action) {
            case Canvas.UP:
            case Canvas.DOWN:
                // Wraps the row selection: UP on row 0 of 2 gives wrap(-1, 2) = 1, the last row.
                panel.selected = GameMath.wrap(panel.selected + (action == Canvas.UP ? -1 : 1), panel.count);
                break;
            case Canvas.LEFT:
                panel.get(panel.selected).adjust(3);
                break;
            case Canvas.RIGHT:
                panel.get(panel.selected).adjust(4);
                break;
            case Canvas.FIRE:
            case Canvas.GAME_A:
                // Closing only drops the reference; the options panel keeps its rows and selected
                // row for the next GAME_A.
                panel = null;
                break;
            }
            return;
        }
        // Game keys act on whatever the selector holds, which is the player's tank in a new game.
        Sprite s = state.world.selector.selected;
        switch (action) {
        case Canvas.LEFT:
            // Headings count anticlockwise with 90 up the screen, so LEFT adds and RIGHT
            // subtracts.
            s.setHeading(GameMath.wrap(s.heading + TURN, 360));
            break;
        case Canvas.RIGHT:
            s.setHeading(GameMath.wrap(s.heading - TURN, 360));
            break;
        case Canvas.UP:
            s.launch(s.heading, SPEED);
            break;
        case Canvas.DOWN:
            // Zeroing the remaining distance stops the current move.
            s.moveDistance = 0;
            break;
        case Canvas.FIRE:
            // The shot registers itself with the tank that fired it.
            new Shot(s);
            break;
        case Canvas.GAME_A:
            panel = options;
            break;
        }
    }

    public static void resize(int w, int h) {
        GameMath.screenWidth = w;
        GameMath.screenHeight = h;
    }

    public static int getSetting(int id) {
        return settings[id];
    }

    public static void setSetting(int id, int value) {
        settings[id] = value;
    }

    /**
     * What a sprite is, which is also its image's id: 0 a tank, 1 a shot, 2 a wall, 3 a hazard.
     */
    static int kindOf(Sprite s) {
        // Tanks and shots are told apart by type; any other sprite is a wall only while the walls
        // list holds it, and a hazard otherwise.
        if (s instanceof Tank) {
            return 0;
        }
        if (s instanceof Shot) {
            return 1;
        }
        return state.walls.walls.contains(s) ? 2 : 3;
    }

    private static Sprite place(Sprite s, int x, int y, int heading) {
        // Home is set to the placed position, so a first move that collides snaps back to the
        // starting spot.
        s.setCell(x, y);
        s.setHeading(heading);
        s.homeX = s.posX;
        s.homeY = s.posY;
        return s;
    }

    // The player's tank below another tank, a wall to its right and a hazard above that.
    private static void newGame() {
        Arena world = state.world;
        // On a 240 by 320 canvas w is 60 and h is 80, putting the player at (60, 240) facing up at
        // the other tank at (60, 80) facing down, with the wall at (180, 240) and the hazard at
        // (180, 80).
        int w = canvas.getWidth() / 4;
        int h = canvas.getHeight() / 4;
        world.player = place(new Tank(), w, 3 * h, 90);
        world.selector.select(world.player, true);
        place(new Tank(), w, h, 270);
        state.walls.walls.addElement(place(new Sprite(), 3 * w, 3 * h, 0));
        world.hazards.addElement(place(new Sprite(), 3 * w, h, 0));
    }

    // The settings, then what each sprite is and its own record; shots in flight are not kept.
    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            // Layout: the settings as ints, then for each kept sprite its kind followed by
            // whatever that sprite's save writes; load reads in the same order.
            for (int i = 0; i < settings.length; ++i) {
                output.writeInt(settings[i]);
            }
            Vector sprites = state.world.sprites;
            for (int i = 0; i < sprites.size(); ++i) {
                Sprite s = (Sprite)sprites.elementAt(i);
                if (!(s instanceof Shot)) {
                    output.writeInt(kindOf(s));
                    s.save(output);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The game lives in one record: the first save adds it, which in a new store gets id
            // 1, and later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // The game goes on in memory; only the copy that would outlive the MIDlet is lost.
        }
    }

    private static void load() {
        // A fresh state comes first, because Tank's constructor adds the tank to HG.state's tank
        // list.
        state = new State();
        try {
            // Opening with create set lets a first run find an empty store and fall through to a
            // new game.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < settings.length; ++i) {
                    settings[i] = input.readInt();
                }
                // Sprite records run to the end of the bytes; no count is stored.
                while (input.available() > 0) {
                    int kind = input.readInt();
                    // Only kind 0 gets a Tank; every other kind loads into a plain Sprite whose
                    // kind then follows from the list it joins.
                    Sprite s = (kind == 0) ? new Tank() : new Sprite();
                    if (kind == 2) {
                        state.walls.walls.addElement(s);
                    } else if (kind == 3) {
                        state.world.hazards.addElement(s);
                    } else if (state.world.player == null) {
                        // Sprites keep their order, so the first tank is the player's.
                        state.world.player = s;
                    }
                    s.load(input);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A read failure discards the partly built game, while settings already read keep
            // their new values.
            state = new State();
        }
        // An empty or unreadable store leaves no sprites, which starts a new game.
        if (state.world.sprites.isEmpty()) {
            newGame();
        }
    }
}
