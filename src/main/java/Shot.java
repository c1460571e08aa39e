/**
 * A tank's shot: it flies along the tank's heading and explodes when it stops, hits something or
 * has flown its range.
 */
public final class Shot
    extends Sprite
{
    private static final int SPEED = 400;
    private static final int RANGE = 16000;
    // Far enough ahead of the tank that the shot does not touch it.
    private static final int AHEAD = 900;
    private static final int MAGNITUDE = 300;
    // In cells.
    private static final int BLAST = 30;

    private final Sprite tank;
    private int travelled;

    public Shot(Sprite tank) {
        this.tank = tank;
        tank.addShot(this);
        this.posX = this.homeX = tank.posX + AHEAD * GameMath.cos(tank.heading) / 255;
        this.posY = this.homeY = tank.posY - AHEAD * GameMath.sin(tank.heading) / 255;
        launch(tank.heading, SPEED);
    }

    public boolean isTargetable() {
        return true;
    }

    public void update() {
        this.homeX = this.posX;
        this.homeY = this.posY;
        move();
        this.travelled += SPEED;
        if (this.moveDistance == 0 || this.travelled >= RANGE) {
            explode(MAGNITUDE, BLAST);
            destroy();
        }
    }

    /**
     * A hit stops the shot, and its next update explodes it: the hit pass is still walking the
     * sprite list, which must not shrink under it.
     */
    public void onHit(Sprite attacker) {
        this.moveDistance = 0;
    }

    public void remove() {
        super.remove();
        this.tank.shots.removeElement(this);
    }
}
