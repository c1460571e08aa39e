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

      for(int var0 = 0; var0 < 4; ++var0) {
         typePool.addElement(new Integer(var0));
      }

   }

   /**
    * Returns an actor already attached to the sector. Type 1 recurses into a fresh pick once the
    * zone holds five spawners.
    */
   public static final Actor createRandom(Sector var0) {
      Actor var1 = null;
      int var2 = Resources.randomInt(typePool.size());
      switch((Integer)typePool.elementAt(var2)) {
      case 0:
         var1 = new Walker();
         break;
      case 1:
         // at most five spawners per zone; pick again otherwise
         if (var0.zone.spawners.size() < 5) {
            var1 = new Spawner();
            break;
         }

         return createRandom(var0);
      case 2:
         var1 = new Caster();
         break;
      case 3:
         var1 = new Healer();
      }

      if (var1 != null) {
         var1.attachTo(var0);
      }

      return var1;
   }

   public static void loadAssets() {
      Resources.loadImage(41, true);
      Resources.loadImage(42, true);
   }

   protected void attachTo(Sector var1) {
      this.level = var1;
      // The start position is the world coordinate divided by 100, minus the camera offset; for
      // example, worldX 12345 with offsetX 20 gives 123 - 20 = 103.
      this.screenX = var1.worldX / 100 - Game.world.view.camera.offsetX;
      this.screenY = var1.worldY / 100 - Game.world.view.camera.offsetY;
      var1.zone.actors.addElement(this);
   }

   protected void detach() {
      this.level.zone.actors.removeElement(this);
   }

   /**
    * Subtracts 40 per call, so lifetime 100 detaches on the third call (60, 20, -20).
    */
   public final void decay() {
      this.lifetime += -40;
      if (this.lifetime <= 0) {
         this.detach();
      }

   }

   public final int draw(Graphics var1, int var2, int var3) {
      int var4 = this.getSpriteId();
      int var5;
      if (this.level.zone == Game.world.playerZone) {
         // The target sits left of var2 by 2 plus half the width of image 41 in the player zone,
         // and otherwise to the right past image 36's width.
         var5 = var2 - (2 + (Resources.getImageWidth(41) >> 1));
      } else {
         var5 = var2 + (Resources.getImageWidth(36) + 2 + (Resources.getImageWidth(41) >> 1));
      }

      int var6 = var3 + (Resources.getImageHeight(41) >> 1);
      Resources.drawFrame(var1, this.screenX, this.screenY, 41 + this.level.zone.spriteBase, var4);
      // State 1 counts stateTimer down by 40 per draw: from 250 it reaches -30 on the seventh draw
      // and switches to moving.
      switch(this.state) {
      case 1:
         this.stateTimer += -40;
         if (this.stateTimer <= 0) {
            this.state = 2;
         }
         break;
      case 2:
         if (var5 == this.screenX && var6 == this.screenY) {
            this.state = 3;
            break;
         }

         // move a fifth of the remaining distance, at least one pixel
         int var7 = Math.max(1, Math.abs(var5 - this.screenX) * 20 / 100);
         int var8 = Math.max(1, Math.abs(var6 - this.screenY) * 20 / 100);
         if (var5 > this.screenX) {
            this.screenX += var7;
         } else if (var5 < this.screenX) {
            this.screenX += -var7;
         }

         if (var6 > this.screenY) {
            this.screenY += var8;
         } else if (var6 < this.screenY) {
            this.screenY += -var8;
         }
         break;
      case 3:
         if (this.screenX != var5 || this.screenY != var6) {
            this.state = 2;
         }
      }

      return Resources.getImageWidth(41);
   }

   protected abstract int getSpriteId();

   /**
    * Writes six ints. load reads a type code first and then these six ints in the same order.
    */
   public void save(DataOutputStream var1) throws IOException {
      var1.writeInt(this.level.id);
      var1.writeInt(this.lifetime);
      var1.writeInt(this.screenX);
      var1.writeInt(this.screenY);
      var1.writeInt(this.state);
      var1.writeInt(this.stateTimer);
   }

   public static Actor load(DataInputStream var1) throws IOException {
      Actor var2 = null;
      // An unrecognised type code returns null without reading the remaining fields.
      switch(var1.readInt()) {
      case 0:
         var2 = new Walker();
         break;
      case 1:
         var2 = new Spawner();
         break;
      case 2:
         var2 = new Caster();
         break;
      case 3:
         var2 = new Healer();
      }

      if (var2 != null) {
         // The sector is resolved by id through Game.world.findSector, and the screen position is
         // restored as saved rather than recomputed from the camera.
         var2.level = Game.world.findSector(var1.readInt());
         var2.lifetime = var1.readInt();
         var2.screenX = var1.readInt();
         var2.screenY = var1.readInt();
         var2.state = var1.readInt();
         var2.stateTimer = var1.readInt();
      }

      return var2;
   }
}
