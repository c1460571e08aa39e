/**
 * A tank: it drives along its heading until it stops or meets a wall, and is pushed away by what
 * hits it.
 */
public final class Tank
    extends Sprite
{
    public Tank() {
        HG.state.tanks.tanks.addElement(this);
    }

    public void remove() {
        super.remove();
        HG.state.tanks.tanks.removeElement(this);
    }

    public boolean isTargetable() {
        return true;
    }

    public void update() {
        // Home is where the tank last stood, so a collision snaps it back there.
        this.homeX = this.posX;
        this.homeY = this.posY;
        move();
    }

    public void onHit(Sprite attacker) {
        pushAwayFrom(attacker);
    }
}
