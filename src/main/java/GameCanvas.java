/*
 * Full-screen MIDP canvas that passes painting, key presses and key releases to HG, pauses the
 * midlet when hidden, and on being shown or resized hands the new size to HG, resuming after it is
 * shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
    extends Canvas
{   
    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        HG.paint(g);
    }
    
    protected final void keyPressed(int key) {
        HG.handleKey(key, true);
    }
    
    protected final void keyReleased(int key) {
        HG.handleKey(key, false);
    }
    
    protected final void hideNotify() {
        HG.midlet.pauseApp();
    }
    
    protected final void showNotify() {
        HG.resize(getWidth(), getHeight());
        HG.resume();
    }
    
    protected final void sizeChanged(int w, int h) {
        HG.resize(w, h);
    }
}
