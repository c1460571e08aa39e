/*
 * Enemy-like actors are created into a sector's zone actor list, their type picked at random from
 * a pool of type codes. Each draw call runs a small state machine that waits, then slides the
 * sprite toward an anchor point next to the given coordinates, then rests until that anchor moves.
 * Repeated decay calls drain lifetime until the actor removes itself from its zone. Its position
 * and state fields are written to and read from data streams in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
   /**
    * Holds Integer type codes; resetTypePool refills it with 0 to 3, and createRandom picks
    * uniformly among the entries present.
    */
   private static Vector typePool = new Vector(4);
   protected Sector level;
   protected int lifetime;
   private int screenX;
   private int screenY;
   private int state = 1;
   private int stateTimer = 250;

   public static final void resetTypePool() {
      typePool.removeAllElements();

      for(int i = 0; i < 4; ++i) {
         typePool.addElement(new Integer(i));
      }

   }

   /**
    * Returns an actor already attached to the sector. Type 1 recurses into a fresh pick once the
    * zone holds five spawners.
    */
   public static final Actor createRandom(Sector sector) {
      Actor actor = null;
      int index = Resources.randomInt(typePool.size());
      switch((Integer)typePool.elementAt(index)) {
      case 0:
         actor = new Walker();
         break;
      case 1:
         // at most five spawners per zone; pick again otherwise
         if (sector.zone.spawners.size() < 5) {
            actor = new Spawner();
            break;
         }

         return createRandom(sector);
      case 2:
         actor = new Caster();
         break;
      case 3:
         actor = new Healer();
      }

      if (actor != null) {
         actor.attachTo(sector);
      }

      return actor;
   }

   public static void loadAssets() {
      Resources.loadImage(41, true);
      Resources.loadImage(42, true);
   }

   protected void attachTo(Sector sector) {
      this.level = sector;
      // The start position is the world coordinate divided by 100, minus the camera offset; for
      // example, worldX 12345 with offsetX 20 gives 123 - 20 = 103.
      this.screenX = sector.worldX / 100 - Game.world.view.camera.offsetX;
      this.screenY = sector.worldY / 100 - Game.world.view.camera.offsetY;
      sector.zone.actors.addElement(this);
   }

   protected void detach() {
      this.level.zone.actors.removeElement(this);
   }

   /**
    * Subtracts 40 per call, so lifetime 100 detaches on the third call (60, 20, -20).
    */
   public final void decay() {
      this.lifetime -= 40;
      if (this.lifetime <= 0) {
         this.detach();
      }

   }

   public final int draw(Graphics g, int x, int y) {
      int spriteId = this.getSpriteId();
      int targetX;
      if (this.level.zone == Game.world.playerZone) {
         // The target sits left of x by 2 plus half the width of image 41 in the player zone,
         // and otherwise to the right past image 36's width.
         targetX = x - (2 + (Resources.getImageWidth(41) >> 1));
      } else {
         targetX = x + (Resources.getImageWidth(36) + 2 + (Resources.getImageWidth(41) >> 1));
      }

      int targetY = y + (Resources.getImageHeight(41) >> 1);
      Resources.drawFrame(g, this.screenX, this.screenY, 41 + this.level.zone.spriteBase, spriteId);
      // State 1 counts stateTimer down by 40 per draw: from 250 it reaches -30 on the seventh draw
      // and switches to moving.
      switch(this.state) {
      case 1:
         this.stateTimer -= 40;
         if (this.stateTimer <= 0) {
            this.state = 2;
         }
         break;
      case 2:
         if (targetX == this.screenX && targetY == this.screenY) {
            this.state = 3;
            break;
         }

         // move a fifth of the remaining distance, at least one pixel
         int stepX = Math.max(1, Math.abs(targetX - this.screenX) * 20 / 100);
         int stepY = Math.max(1, Math.abs(targetY - this.screenY) * 20 / 100);
         if (targetX > this.screenX) {
            this.screenX += stepX;
         } else if (targetX < this.screenX) {
            this.screenX -= stepX;
         }

         if (targetY > this.screenY) {
            this.screenY += stepY;
         } else if (targetY < this.screenY) {
            this.screenY -= stepY;
         }
         break;
      case 3:
         if (this.screenX != targetX || this.screenY != targetY) {
            this.state = 2;
         }
      }

      return Resources.getImageWidth(41);
   }

   protected abstract int getSpriteId();

   /**
    * Writes six ints. load reads a type code first and then these six ints in the same order.
    */
   public void save(DataOutputStream output) throws IOException {
      output.writeInt(this.level.id);
      output.writeInt(this.lifetime);
      output.writeInt(this.screenX);
      output.writeInt(this.screenY);
      output.writeInt(this.state);
      output.writeInt(this.stateTimer);
   }

   public static Actor load(DataInputStream input) throws IOException {
      Actor actor = null;
      // An unrecognised type code returns null without reading the remaining fields.
      switch(input.readInt()) {
      case 0:
         actor = new Walker();
         break;
      case 1:
         actor = new Spawner();
         break;
      case 2:
         actor = new Caster();
         break;
      case 3:
         actor = new Healer();
      }

      if (actor != null) {
         // The sector is resolved by id through Game.world.findSector, and the screen position is
         // restored as saved rather than recomputed from the camera.
         actor.level = Game.world.findSector(input.readInt());
         actor.lifetime = input.readInt();
         actor.screenX = input.readInt();
         actor.screenY = input.readInt();
         actor.state = input.readInt();
         actor.stateTimer = input.readInt();
      }

      return actor;
   }
}
