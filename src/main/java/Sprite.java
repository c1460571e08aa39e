/*
 * Base game object with a position in hundredths of a cell, a heading and a per-step move
 * distance. Building one appends it to the world's sprite list, and remove takes it out again.
 * launch sets heading and speed and then moves once, undoing the step on a collision; explode and
 * pushAwayFrom use it to knock sprites away. load and save stream the fields in one fixed order,
 * and attackOthers tests hits against sprites later in the list.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Sprite {   
    public int posX;
    public int posY;
    public int phase;
    public int homeX;
    public int homeY;
    public int baseHeading = 0;
    public int heading = 0;
    public int moveDistance;
    public Vector shots = new Vector(2);
    public int[] cell = new int[2];
    private int kind;
    
    /**
     * HG.state.world must exist before any sprite is built.
     */
    protected Sprite() {
        HG.state.world.sprites.addElement(this);
    }
    
    public void onHit(Sprite attacker) {}
    
    public void update() {}
    
    public void destroy() {
        remove();
    }
    
    // Pushes this sprite away from the target, unless it is the player.
    public final void pushAwayFrom(Sprite target) {
        if (HG.state.world.player != this) {
            int heading = GameMath.angle(0, -5000, (target.posX - posX), (target.posY - posY));
            heading = GameMath.wrap(heading + 180, 360);
            launch(heading, 62);
        }
    }
    
    /**
     * Reads the fields in exactly the order save writes them; a true trailing flag selects this
     * sprite again.
     */
    protected void load(DataInputStream input) throws IOException {
        this.posX = input.readInt();
        this.posY = input.readInt();
        this.phase = input.readInt();
        this.homeX = input.readInt();
        this.homeY = input.readInt();
        this.baseHeading = input.readInt();
        this.heading = input.readInt();
        this.moveDistance = input.readInt();
        this.kind = input.readInt();
        if (input.readBoolean()) {
            HG.state.world.selector.select(this, true);
        }
    }

    public void save(DataOutputStream output) throws IOException {
        output.writeInt(this.posX);
        output.writeInt(this.posY);
        output.writeInt(this.phase);
        output.writeInt(this.homeX);
        output.writeInt(this.homeY);
        output.writeInt(this.baseHeading);
        output.writeInt(this.heading);
        output.writeInt(this.moveDistance);
        output.writeInt(this.kind);
        output.writeBoolean((HG.state.world.selector.selected == this));
    }
    
    /**
     * Cell (3, 4) becomes position (300, 400); getCell divides by 100 to get back.
     */
    public final void setCell(int x, int y) {
        this.posX = 100 * x;
        this.posY = 100 * y;
    }

    public final void setHeading(int heading) {
        this.baseHeading = heading;
        this.heading = this.baseHeading;
    }

    public final long squaredDistanceTo(Sprite b) {
        return GameMath.squaredLength((posX - b.posX), (posY - b.posY));
    }
    
    /**
     * Returns the same shared array on every call, so a caller that keeps it sees later
     * overwrites.
     */
    public int[] getCell() {
        cell[0] = posX / 100;
        cell[1] = posY / 100;
        return cell;
    }
    
    public boolean isTargetable() { 
        return false; 
    }
    
    public int getLevel() { 
        return 0; 
    }
    
    /**
     * Steps moveDistance along heading, dividing by 255 to scale GameMath's trig values; y is
     * subtracted, so a positive sine moves up the screen. On a collision the sprite returns to its
     * home point and stops.
     */
    public final void move() {
        if (this.moveDistance != 0) {
            this.posX += this.moveDistance * GameMath.cos(this.heading) / 255;
            this.posY -= this.moveDistance * GameMath.sin(this.heading) / 255;
            if (Collision.collides(this, HG.state.world)) {
                this.posX = this.homeX;
                this.posY = this.homeY;
                this.moveDistance = 0;
            }
        }
    }
    
    public final void addShot(Shot shot) {
        this.shots.addElement(shot);
    }

    public void remove() {
        HG.state.world.sprites.removeElement(this);
    }
    
    /**
     * Moves one step right away after setting speed and heading.
     */
    public final void launch(int heading, int speed) {
        this.moveDistance = speed;
        this.heading = heading;
        move();
    }

    /**
     * maxRadius is scaled by the world's blastRadius percentage and by 100 into position units,
     * then squared as a long to avoid int overflow; e.g. maxRadius 3 at 50% gives 1, so radius 100
     * and radius2 10000.
     */
    public final void explode(int magnitude, int maxRadius) {
        int radius = maxRadius * HG.state.world.blastRadius / 100;
        radius *= 100;
        long radius2 = (long) radius * radius;
        damageNearby(HG.state.tanks.tanks, magnitude, radius2);
        damageNearby(HG.state.walls.walls, magnitude, radius2);
        damageNearby(HG.state.world.hazards, magnitude, radius2);
    }

    /**
     * Walks the list backwards and skips itself, targets at zero distance and targets outside the
     * radius. Force falls linearly with squared distance: at 2500 of 10000 the intensity is 75, so
     * magnitude 80 gives force 60, launched along the direction from this sprite to the target.
     */
    private void damageNearby(Vector targets, int magnitude, long radius2) {
        int i = targets.size();
        while (--i >= 0) {
            Sprite target = (Sprite)targets.elementAt(i);
            if (target != this) {
                long impactDistance = squaredDistanceTo(target);
                if (impactDistance < radius2 && impactDistance > 0L) {
                    int impactIntensity = 100 - (int)(impactDistance * 100L / radius2);
                    int force = magnitude * impactIntensity / 100;
                    target.launch(GameMath.angle(0, -5000, (target.posX - posX), (target.posY - posY)), force);
                }
            } 
        } 
    }
    
    /**
     * True when the image's box, centred on (x, y) with half sizes taken by >> 1, overlaps the
     * screen rectangle.
     */
    public boolean isOnScreen(int x, int y, int imageId) {
        int right = x + (GameMath.widthOf(imageId) >> 1);
        int left = x - (GameMath.widthOf(imageId) >> 1);
        int bottom = y + (GameMath.heightOf(imageId) >> 1);
        int top = y - (GameMath.heightOf(imageId) >> 1);
        return (right >= 0 && left <= GameMath.screenWidth && bottom >= 0 && top <= GameMath.screenHeight);
    }
    
    /**
     * The scan starts after startIndex, so passing this sprite's own index tests each pair once.
     * With checkFirstOnly and not classic, tanks are skipped and the first hit returns at once;
     * otherwise every hit is checked again with the last argument true.
     */
    public final boolean attackOthers(boolean classic, boolean checkFirstOnly, int startIndex) {
        boolean hit = false;
        if (isTargetable()) {
            Vector sprites = HG.state.world.sprites;
            Sprite target;
            int count = sprites.size();
            for (int i = startIndex + 1; i < count; ++i) {
                target = (Sprite)sprites.elementAt(i);
                if (target.isTargetable() && target != this 
                    && (classic || !checkFirstOnly || !(target instanceof Tank))
                    && Collision.checkHit(this, target, classic, false)) { 
                    hit = true;
                    if (checkFirstOnly) {
                        return hit;
                    }
                    Collision.checkHit(this, target, classic, true);
                } 
            } 
        } 
        return hit;
    }
}
