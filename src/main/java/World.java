/*
 * Holds one playfield: its grid size, a camera, and Vectors of actors, props, pickups, projectiles
 * and effects, plus a selection state driven by key and pointer input. create builds a 4 by 4
 * world, registers it as Game.instance.world, centres the camera and spawns paired units. update
 * then advances the camera, timers, shake decay, the shared Game and the stage once per call, and
 * render draws the result in a fixed layer order. handleKey, handlePointer and setState move
 * between states 0, 1, 2, 3 and 100, passing selected sprites between target and savedTarget. save
 * and load use one field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class World {
	/**
	 * Input mode that handleKey and handlePointer branch on (0, 1, 2, 3, 100); update runs the
	 * countdown only in 100, and save writes it as a byte.
	 */
	public int state;
	
	/**
	 * setState(2) moves target into savedTarget and nulls target; setState(1) moves it back.
	 */
	public Sprite target, savedTarget;
	
	private int columns, rows;
	
	/**
	 * World size in pixels: columns times the tile width of image 6, rows times its height. With
	 * tileWidth(6) at 32 that is 128, so the camera starts at 64.
	 */
	public int pixelWidth, pixelHeight;
	
	/**
	 * Static, so one array serves every World; create reads entries 0 and 1 as unit kinds, so it
	 * needs at least two, and load replaces it for all.
	 */
	public static int[] tileIds;
	
	/**
	 * reset replaces these with new empty Vectors, so it must run before update, render or load
	 * use them.
	 */
	public Vector actors, props, pickups, projectiles, effects;
	
	public Camera camera;
	
	/**
	 * Integer.MAX_VALUE means no countdown is running. Otherwise update lowers it by 50 per call
	 * while state is 100, and key 9 or a pointer event in state 100 sets it to 0 so the next
	 * update ends it.
	 */
	public int countdown = Integer.MAX_VALUE;
	
	/**
	 * Sets Game.instance.world before the camera and units are built, and calls reset only after
	 * the camera exists, because reset recentres it.
	 */
	public static World create(int width, int height) {
		World w = new World();
		
		w.columns = 4;
		w.rows = 4;
		
		Game.instance.world = w;

		w.pixelWidth = w.columns * Utils.tileWidth(6);
		w.pixelHeight = w.rows * Utils.tileHeight(6);
		
		w.camera = new Camera(w.pixelWidth >> 1, w.pixelHeight >> 1, w);
		
		w.reset();
		
		
		// spawn actors in pairs, mirrored around the world centre
		for (int n = 0; n < 2; n++) {
			// The first unit of a pair takes its kind from tileIds[n] and is initialised before
			// its fields are copied.
			Unit a = new Unit();
			a.kind = tileIds[n];
			a.init();
			
			Unit a2 = a;
			
			// The second unit copies position, hit box, shake and kind from the first, so the two
			// start alike except for the positions set below.
			a = new Unit();
			((Entity)a).x = ((Entity)a2).x;
			((Entity)a).y = ((Entity)a2).y;
			((Entity)a).hitWidth = ((Entity)a2).hitWidth;
			((Entity)a).hitHeight = ((Entity)a2).hitHeight;
			((Entity)a).shake = ((Entity)a2).shake;
			a.kind = a2.kind;
			a.init();
			
			Unit actor2 = a;
			
			// The offsets depend only on the world size, not on n, so both passes place their pair
			// on the same two points, one up and left of the centre and its mirror down and right;
			// four units result.
			int offsetX = Utils.spanOf(w.pixelWidth >> 1) / 2,
				offsetY = Utils.spanOf(w.pixelHeight >> 1) / 2;
				
				
			a2.setPosition((w.pixelWidth >> 1) - offsetX,
					(w.pixelHeight >> 1) - offsetY);
					
			actor2.setPosition((w.pixelWidth >> 1) + offsetX,
					(w.pixelHeight >> 1) + offsetY);
					
			w.actors.addElement(a2);
			w.actors.addElement(actor2);
		}
		
		return w;
	}

	private World() {
	}

	/**
	 * One fixed step, in order: camera, effects, actors, player and enemy layers, pickups,
	 * projectiles, Game.tick, props, stage, countdown.
	 */
	public final void update() {
		Camera camera = this.camera;
		
		// While a sprite is followed, its position goes to snapTo every step, ahead of the easing
		// below.
		if (camera.followed != null) {
			int[] targetPosition = camera.followed.position();
			camera.snapTo(targetPosition[0], targetPosition[1]);
		}

		if (camera.targetX != camera.x || camera.targetY != camera.y) {
			int factor = 20;

			// Moves 20% of the remaining gap per step: targetX 100 and x 60 give 40*20/100 = 8, so
			// x becomes 68. Below a gap of 5 the division yields 0 and the branch below steps one
			// pixel instead, so the camera still lands exactly on target.
			int offsetX = (camera.targetX - camera.x) * factor / 100;
			int offsetY = (camera.targetY - camera.y) * factor / 100;

			if (Math.abs(offsetX) == 0) {
				if (camera.x > camera.targetX) {
					camera.x--;
				} else if (camera.x < camera.targetX) {
					camera.x++;
				}
			} else {
				camera.x += offsetX;
			}

			if (Math.abs(offsetY) == 0) {
				if (camera.y > camera.targetY) {
					camera.y--;
				} else if (camera.y < camera.targetY) {
					camera.y++;
				}
			} else {
				camera.y += offsetY;
			}
		}

		// camera.x and y are the view centre; the offsets are the world pixel at the screen's
		// top-left, used by render and the pointer hit tests.
		camera.offsetX = camera.x - (Utils.screenWidth >> 1);
		camera.offsetY = camera.y - (Utils.screenHeight >> 1);
		
		// Fixed amount added to effect timers each step; the countdown uses the same 50. maxDur
		// sets the shake decay rate.
		int passed = 50;
		int maxDur = 250;
		
		// update effects
		for (int n = effects.size(); --n >= 0; ) {
			Effect effect = (Effect)effects.elementAt(n);
			boolean flag = false;
			
			effect.timer += passed;
			
			// Type 0 advances a frame every 1500 (30 steps), 1 every 3000, 3 every 150. Type 2
			// never advances and expires past 30000. Type 4 ticks every step, expires once its
			// timer passes 750 (the 16th step) and skips the shake code. Other types only get
			// shake handling.
			switch (effect.type) {
			case 0:
				flag = effect.timer >= 1500;
				break;

			case 1:
				flag = effect.timer >= 3000;
				break;

			case 2:
				if (effect.timer > 30000) {
					effect.expire();
					continue;
				}
	
				break;

			case 3:
				flag = effect.timer >= 150;
				break;

			case 4:
				effect.tick();
				
				if (effect.timer > 750) {
					effect.expire();
				}
				continue;
			}
			
			if (flag){
				effect.frame++;
				effect.timer = 0;

				// Each frame advance resets the timer, so the next waits a full period; the effect
				// expires once frame reaches Utils.randomInt(effect.seed, 2).
				if (effect.frame >= Utils.randomInt(effect.seed, 2)) {
					effect.expire();
				}
			}
			
			// effect shake movements
			if (effect.shake > 0) {
				// shakeStep equals the shake magnitude. Shake drops by the larger of 5 (250/50)
				// and 5% of itself: 200 falls by 10 to 190, 40 by 5 to 35, and it is clamped at 0.
				// Effects enter only with positive shake, so the negative branch does not run for
				// them.
				int shakeStep = Math.abs(maxDur - (maxDur - effect.shake));
	
				if (effect.shake > 0) {
					effect.shake -= Math.max(maxDur / 50, shakeStep * 5 / 100);
	
					if (effect.shake < 0) {
						effect.shake = 0;
					}
				} else {
					effect.shake += Math.max(maxDur / 50, shakeStep * 5 / 100);
	
					if (effect.shake > 0) {
						effect.shake = 0;
					}
				}
	
				effect.tick();
			}
		}
		
		// update actors
		for (int n = actors.size(); --n >= 0; ) {
			Unit actor = (Unit)actors.elementAt(n);
			
			// Previous position is recorded before any tick can move the actor.
			actor.prevX = actor.x;
			actor.prevY = actor.y;
			
			// Same decay in both directions: -200 rises by 10 to -190 and is clamped at 0. tick
			// runs only while shake is non-zero.
			if (actor.shake != 0) {
				int shakeStep = Math.abs(maxDur - (maxDur - actor.shake));

				if (actor.shake > 0) {
					actor.shake -= Math.max(maxDur / 50, shakeStep * 5 / 100);

					if (actor.shake < 0) {
						actor.shake = 0;
					}
				} else {
					actor.shake += Math.max(maxDur / 50, shakeStep * 5 / 100);

					if (actor.shake > 0) {
						actor.shake = 0;
					}
				}

				actor.tick();
			}
		}

		// update player layer
		for (int n = Game.instance.playerLayer.sprites.size(); --n >= 0; ){
			((Sprite)Game.instance.playerLayer.sprites.elementAt(n)).tick();
		}
		
		// update enemy layer
		for (int n = Game.instance.enemyLayer.sprites.size(); --n >= 0; ){
			((Sprite)Game.instance.enemyLayer.sprites.elementAt(n)).tick();
		}
		
		// update pickups
		for (int n = pickups.size(); --n >= 0; ) {
			Pickup pickup = (Pickup)pickups.elementAt(n);
			
			// An inactive pickup is expired but still gets the shake step below in this pass.
			if (!pickup.active) pickup.expire();
				
			// pickup shake movements
			if (pickup.shake != 0) {
				int shakeStep = Math.abs(maxDur - (maxDur - pickup.shake));
	
				if (pickup.shake > 0) {
					pickup.shake -= Math.max(maxDur / 50, shakeStep * 5 / 100);
	
					if (pickup.shake < 0) {
						pickup.shake = 0;
					}
				} else {
					pickup.shake += Math.max(maxDur / 50, shakeStep * 5 / 100);
	
					if (pickup.shake > 0) {
						pickup.shake = 0;
					}
				}
	
				pickup.tick();
			}
		}

		// projectiles: animation frame runs up and back down over the travelled range
		for (int n = projectiles.size(); --n >= 0; ) {
			Bullet pr = (Bullet)projectiles.elementAt(n);
			
			pr.tick();
			
			long d;
			int calc;
			// calc1 is twice Utils.randomInt(47, 2); the frame climbs with distance up to calc4
			// and then mirrors back down.
			int calc1 = Utils.randomInt(47, 2) << 1,
				calc3 = calc1 - 1,
				calc4 = (calc1 >> 1) - 1;
			
			// Frame is travelled distance divided by range/calc3, the divisor kept at least 1 so a
			// short range cannot divide by zero. With randomInt 4: calc1 8, calc3 7, calc4 3;
			// range 700 gives steps of 100, so distance 250 shows frame 2 and 500 gives 5,
			// mirrored to 3-(5-3) = 1.
			if ((calc = (int)((d = 
					Utils.distance((long)(pr.x - pr.startX), (long)(pr.y - pr.startY))) 
					/ Math.max(1L, pr.spec.range / calc3))) > calc4){
				calc = (calc4 - (calc - calc4));
			}
				
			pr.frame = calc;
				
			
			// Distance is in raw coordinates, which render divides by 100; the frame is assigned
			// before the bullet expires.
			if (d >= pr.spec.range){
				pr.expire();
			}
		}
		
		Game.instance.tick();
		
		// world props
		for (int n = 0, max = props.size(); n < max; n++) {
			((Entity)props.elementAt(n)).update(true, false, n);
		}
		
		if (Game.instance.stage != null) {
			Game.instance.stage.process(2);
			
			// level indicators
			for (int n = Game.instance.stage.indicators.size(); --n >= 0; ) {
				((Indicator) Game.instance.stage.indicators.elementAt(n)).tick();
			}
		}
		
		// game over countdown
		if (countdown != Integer.MAX_VALUE && state == 100){
			// A countdown of 1000 ends after 20 steps. Then it goes idle, setState(2) may move
			// target into savedTarget, and the camera follows savedTarget.
			countdown -= 50;
			
			if (countdown <= 0){
				countdown = Integer.MAX_VALUE;
				setState(2);
				this.camera.follow(savedTarget, true);
			}
		}
	}

	/**
	 * Draws back to front: floor tiles, two wall strips, effect passes 1 and 2, actors, pickups,
	 * three sprite passes (render, renderOverlay, renderTop, each player before enemy), effect
	 * pass 3, then bullets. Stored positions are divided by 100 for pixels.
	 */
	public final void render(Graphics g) {
		int width = Utils.cellWidth(6, 0),
			height = Utils.cellHeight(6, 0);
		
		int offsetX = camera.offsetX,
			offsetY = camera.offsetY;
		
		// The first visible column and row. Example: width 32, offsetX 70 gives column 2, drawn
		// from x = 64-70 = -6.
		int firstColumn = offsetX / width,
		    firstRow = offsetY / height;
		
		
		// One extra column and row covers partly visible tiles, clamped to the grid: screen 240,
		// width 32 and first column 2 give 2+7+1 = 10, clamped to 3 on 4 columns.
		int lastColumn = 		Math.min((columns - 1),
				((offsetX / width) + (Utils.screenWidth / width) + 1)),
		    lastRow = 		Math.min((rows - 1),
				((offsetY / height) + (Utils.screenHeight / height) + 1));
		
		
		int x = firstColumn * width - offsetX,
		    y = firstRow * height - offsetY;
		
		
		int xMin = x;
		
		for (int row = firstRow; row <= lastRow; row++) {     
			for (int column = firstColumn; column <= lastColumn; column++) {
				Utils.drawTile(g, x, y, 6, 0);          
				x += width;                                 
			}                                               
			                                                   
			x = xMin;                              
			y += height;                               
		}                                              
		
		
		// Two wall strips sit a tenth of the width in from each side: pixelWidth 128 puts them at
		// 12 and 12+128-25 = 115, shifted by offsetX.
		int wallStartX = (pixelWidth / 10) - offsetX;
		
		int wallIncY = Utils.cellHeight(7, 0);

		// Strips stack from the world top (screen -offsetY) in steps of image 7's cell height; the
		// bound compares screen y against pixelHeight.
		for (int screenY = -offsetY; screenY < pixelHeight; screenY += wallIncY) {
			Utils.drawImage(g, wallStartX, screenY, 7);
			Utils.drawImage(g, wallStartX + pixelWidth - 2 * pixelWidth / 10, screenY, 7);
		}
		
		// Counted once and reused by all three effect passes.
		int effectCount = effects.size();
		
		// draw effects
		for (int n = 0; n < effectCount; n++) {
			((Effect)effects.elementAt(n)).render(g, offsetX, offsetY, 1);
		}
		
		// draw effects
		for (int n = 0; n < effectCount; n++) {
			((Effect)effects.elementAt(n)).render(g, offsetX, offsetY, 2);
		}
		
		// draw unit actors
		for (int n = actors.size(); --n >= 0; ) {
			Unit actor = (Unit)actors.elementAt(n);
			int screenX = actor.x / 100 - offsetX,
				screenY = actor.y / 100 - offsetY;
			
			if (actor.isOnScreen(screenX, screenY, actor.kind)) {
				Utils.drawImage(g, screenX, screenY, actor.kind);
			}
		}
		
		// draw pickups
		for (int n = pickups.size(); --n >= 0; ) {
			Pickup pickup = (Pickup)pickups.elementAt(n);
			int screenX = pickup.x / 100 - offsetX,
				screenY = pickup.y / 100 - offsetY;
			
			if (pickup.isOnScreen(screenX, screenY, 28)) {
				Utils.drawImage(g, screenX, screenY, 28);
			}
		}
		
		// player sprites
		for (int n = Game.instance.playerLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.playerLayer.sprites.elementAt(n)).render(g, offsetX, offsetY);
		}
		
		// enemy sprites
		for (int n = Game.instance.enemyLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.enemyLayer.sprites.elementAt(n)).render(g, offsetX, offsetY);
		}
		
		// player sprites
		for (int n = Game.instance.playerLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.playerLayer.sprites.elementAt(n)).renderOverlay(g, offsetX, offsetY);
		}
		
		// enemy sprites
		for (int n = Game.instance.enemyLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.enemyLayer.sprites.elementAt(n)).renderOverlay(g, offsetX, offsetY);
		}
		
		// player sprites
		for (int n = Game.instance.playerLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.playerLayer.sprites.elementAt(n)).renderTop(g, offsetX, offsetY);
		}
		
		// enemy sprites
		for (int n = Game.instance.enemyLayer.sprites.size(); --n >= 0; ) {
			((Sprite)Game.instance.enemyLayer.sprites.elementAt(n)).renderTop(g, offsetX, offsetY);
		}
		
		// draw effects
		for (int n = 0; n < effectCount; n++) {
			((Effect)effects.elementAt(n)).render(g, offsetX, offsetY, 3);
		}
		
		// draw bullets
		for (int n = projectiles.size(); --n >= 0; ) {
			Bullet projectile = (Bullet)projectiles.elementAt(n);
			int screenX = projectile.x / 100 - offsetX,
				screenY = projectile.y / 100 - offsetY;
			
			if (projectile.isOnScreen(screenX, screenY, 47)) {
				Utils.drawTile(g, screenX, screenY, 47, projectile.frame);
			}
		}
	}

	/**
	 * Recentres the camera, sets state 0 and replaces every list with a new empty Vector; target,
	 * savedTarget and countdown keep their values.
	 */
	public final void reset() {
		camera.centerAt(pixelWidth >> 1, pixelHeight >> 1);
		
		state = 0;
		props = new Vector(20);
		actors = new Vector(4);
		projectiles = new Vector(5);
		pickups = new Vector(5);
		effects = new Vector(10);
	}
	
	/**
	 * handled is never set, so returning it gives false and returning !handled gives true; true
	 * marks a key the world consumed.
	 */
	public final boolean handleKey(int keyCode){
		boolean handled = false;
		
		// While Game is disabled only key 9 in state 100 acts, ending the countdown on the next
		// update; the key is still reported unhandled.
		if (!Game.instance.enabled) {
			if (state == 100 && keyCode == 9) {
				if (countdown != Integer.MAX_VALUE) {
					countdown = 0;
				}
			}
			
			return false;
		}
		
		switch (state){
			case 0:
				switch (keyCode){
					// Keys 2, 5, 7 and 8 pan the camera 10 up, down, left and right and report
					// unhandled; 9 enters state 1, which picks the stage sprite at the camera
					// centre.
					case 2:
						camera.pan(0, -10);
						return handled;
	
					case 5:
						camera.pan(0, 10);
						return handled;
	
					case 7:
						camera.pan(-10, 0);
						return handled;
	
					case 8:
						camera.pan(10, 0);
						return handled;
						
					case 9:
						setState(1);
						break;
					
					default:
						return handled;
				}
				
				return !handled;
			case 1:
				switch(keyCode){
					case 9:
						setState(2);
						break;
					// The stage resolves a sprite from the current target and the camera follows
					// it; other keys go to target.onKey.
					case 11:{
						target = Game.instance.stage.resolve(target);
						camera.follow(target, true);
					}
						break;
					default:{
						if(target != null)target.onKey(keyCode, state);
					}
					return handled;
				}
				return !handled;
			case 2:
				switch (keyCode){
					
					// Enters state 3 only when a sprite is saved, yet reports handled either way.
					case 6:
						if (savedTarget != null) setState(3);
						break;
					
					case 10:
						setState(1);
						break;
					
					// Sets state 1 directly, skipping setState, so resolveAt is not used; the
					// stage resolves from savedTarget, which is then cleared.
					case 11:{
						state = 1;
						target = Game.instance.stage.resolve(savedTarget);
						camera.follow(target, true);
						savedTarget = null;
					}
						break;
						
					default:{
						if(savedTarget != null)savedTarget.onKey(keyCode, state);
					}
					return handled;
				}
				return !handled;
			case 3:
				switch (keyCode){
					// Keys 10 and 11 act only if the saved sprite is not canceled: both end the
					// turn and set its control to mode 3; 10 returns to state 2 keeping it saved,
					// 11 moves to state 1 following the stage's resolution of it. Both report
					// handled either way.
					case 10: {
					if(!savedTarget.canceled) {
						Game.instance.endTurn();
						setState(2);
						savedTarget.control.setMode(3);
						}
					}
					return !handled;
					case 11: {
						if(!savedTarget.canceled) {
						state = 1;
						Game.instance.endTurn();
						target = Game.instance.stage.resolve(savedTarget);
						camera.follow(target, true);
						savedTarget.control.setMode(3);
						savedTarget = null;
						}
					}
					return !handled;
					default: {
						if(savedTarget != null)savedTarget.onKey(keyCode, state);
					}
					return handled;
				}
			// Every state 3 branch returns, so nothing falls into this case.
			case 100:
				switch(keyCode){
				case 9:
					if (countdown != Integer.MAX_VALUE) {
						countdown = 0;
					}
					break;
					
					default:
					return handled;
				}
			return !handled;
			default:
				break;
		}
		
		return handled;
	}
	
	/**
	 * x and y are screen pixels; presses select, and other events may still be forwarded.
	 */
	public final boolean handlePointer(int x, int y, boolean pressed){
		boolean handled = false;
		
		if (!Game.instance.enabled) {
			if (state == 100) {
				if (countdown != Integer.MAX_VALUE) {
					countdown = 0;
				}
			}
			
			return false;
		}
		
		// find the topmost stage sprite under the pointer
		int viewOffsetX = Game.instance.world.camera.offsetX,
			viewOffsetY = Game.instance.world.camera.offsetY,
			pickX = Utils.tileWidth(8) >> 1,
			pickY = Utils.tileHeight(8) >> 1;
		
		Sprite picked = null;
		
		// Scans stage sprites from last to first and stops at the first hit, so the later-listed
		// of overlapping sprites wins; the box spans half of image 8's tile each side of the
		// sprite.
		for (int n = Game.instance.stage.sprites.size(); --n >= 0; ) {
			Sprite sprite = (Sprite)Game.instance.stage.sprites.elementAt(n);
			int spriteX = sprite.x / 100 - viewOffsetX,
				spriteY = sprite.y / 100 - viewOffsetY;
			
			if (x >= spriteX - pickX && x <= spriteX + pickX &&
					y >= spriteY - pickY && y <= spriteY + pickY) {
				picked = sprite;
				break;
			}
		}
		
		// A pick equal to target or savedTarget counts as no pick.
		Sprite use = picked != target &&
				picked != savedTarget ? picked : null;
				
		switch (state) {
		case 1: {
			int baseViewportX = Utils.tileWidth(45) >> 1,
				baseViewportY = Utils.tileHeight(45),
				originX = Game.instance.originX,
				originY = Game.instance.originY;
			
			// A fresh pick, or a press in the base area (originX plus or minus half tile 45 wide,
			// from originY down one tile 45 high), selects the pick or else the stage's resolution
			// of target; releases there are unhandled.
			if (use != null || (x >= originX - baseViewportX && x <= originX + baseViewportX &&
							y >= originY && y <= originY + baseViewportY)) {
				if (pressed) {
					if (use != null) {
						target = use;
					} else {
						target = Game.instance.stage.resolve(target);
					}
					
					camera.follow(target, true);
					
					return true;
				}
				
				return handled;
			} else {
				if (target != null) {
					
					int offX = (target).x / 100 - camera.offsetX,
						offY = (target).y / 100 - camera.offsetY,
						viewX = Utils.tileWidth(8) >> 1,
						viewY = Utils.tileHeight(8) >> 1;
					
					
					// Pressing on the current target saves it (state 2); a pointer elsewhere goes
					// to the target.
					if (x >= offX - viewX && x <= offX + viewX &&
							y >= offY - viewY && y <= offY + viewY) {
						if (pressed) {
							setState(2);
							
							return true;
						}
						
						return handled;
					} else {
						target.onPointer(x, y, pressed, state);
					}
				}
				
				return handled;
			}
		}
		
		case 2: {
			int baseViewportX = Utils.tileWidth(45) >> 1,
				baseViewportY = Utils.tileHeight(45),
				originX = Game.instance.originX,
				originY = Game.instance.originY;
			
			if (use != null || (x >= originX - baseViewportX && x <= originX + baseViewportX &&
							y >= originY && y <= originY + baseViewportY)) {
				if (pressed) {
					state = 1;
					
					if (use != null) {
						target = use;
					} else {
						target = Game.instance.stage.resolve(savedTarget);
					}
					
					camera.follow(target, true);
					savedTarget = null;
					
					return true;
				}
				
				return handled;
			} else {
				if (savedTarget != null) {
					
					int offX = (savedTarget).x / 100 - camera.offsetX,
						offY = (savedTarget).y / 100 - camera.offsetY,
						viewX = Utils.tileWidth(8) >> 1,
						viewY = Utils.tileHeight(8) >> 1;
					
					
					// Pressing on the saved sprite enters state 3, which recycles it through Game;
					// elsewhere the event goes to the saved sprite.
					if (x >= offX - viewX && x <= offX + viewX &&
							y >= offY - viewY && y <= offY + viewY) {
						if (pressed) {
							setState(3);
							
							return true;
						}
						
						return handled;
					} else {
						savedTarget.onPointer(x, y, pressed, state);
					}
				}
				
				return handled;
			}
		}
		
		case 3: {
			// The panel is centred with width 2*x_pad + slotWidth*cols. As optionsHeight equals
			// tileHeight(31), yOffset reduces to screenHeight - footerHeight, and the panel is one
			// tile 31 high from there.
			int x_pad = Utils.tileWidth(30),
				cols = Utils.tileWidth(31),
				optionsWidth = cols * Game.instance.slotWidth + (x_pad << 1),
				optionsHeight = Utils.tileHeight(31),
				xOffset = (Utils.screenWidth - 
							 ((x_pad << 1) + (Game.instance.slotWidth * cols))) / 2,
				yOffset = Utils.screenHeight + Utils.tileHeight(31) - 
							Game.instance.footerHeight - optionsHeight;

			// Any event inside the panel, pressed or not, marks the saved sprite canceled, which
			// blocks keys 10 and 11 in state 3.
			if (savedTarget != null) {
				if (x >= xOffset && 
						x <= xOffset + optionsWidth &&
						y >= yOffset && 
						y <= yOffset + optionsHeight) {
					(savedTarget).canceled = true;
					return handled;
				}
			}
			
			int baseViewportX = Utils.tileWidth(45) >> 1,
				baseViewportY = Utils.tileHeight(45),
				originX = Game.instance.originX,
				originY = Game.instance.originY;
			
			// A press on a new pick or the base area ends the turn, returns to state 1 with the
			// pick or the stage's resolution of the saved sprite, and sets that sprite's control
			// to mode 3.
			if (use != null || (x >= originX - baseViewportX && x <= originX + baseViewportX &&
							y >= originY && y <= originY + baseViewportY)) {
				if (pressed) {
						state = 1;
						Game.instance.endTurn();
						
						if (use != null) {
							target = use;
						} else {
						target = Game.instance.stage.resolve(savedTarget);
						}
						
						camera.follow(target, true);
						savedTarget.control.setMode(3);
						savedTarget = null;
						
						return true;
				}
			}
			
			return handled;
		}
		
		
		// Any pointer event in state 100 is consumed and ends a running countdown on the next
		// update.
		case 100: {
			if (countdown != Integer.MAX_VALUE) {
				countdown = 0;
			}
		}
		return true;
		
		}
		
		return handled;
	}
	
	/**
	 * Side effects run before state is assigned; values without a case, such as 100, only set
	 * state.
	 */
	public final void setState(int newState) {
		switch (newState) {
		case 0:
			target = null;
			savedTarget = null;
			camera.follow(null, false);
			break;
			
		case 1:
			if (savedTarget != null) {
				target = savedTarget;
			} else {
			// With nothing saved, takes the stage sprite at the camera centre, scaled by 100 into
			// stored coordinates.
			target = Game.instance.stage.resolveAt(
					camera.x * 100,
					camera.y * 100);
			}
			savedTarget = null;
			camera.follow(target, true);
			break;

		case 2:
			// With no target, savedTarget keeps whatever it held.
			if (target != null) {
				savedTarget = target;
				target = null;
			}
			
			break;
			
		case 3:
			// Passes the saved sprite to Game.recycle but keeps the reference, which state 3
			// handlers still use.
			Game.instance.recycle(savedTarget);
			break;
		}
		
		state = newState;
	}
	
	/**
	 * The field order must match load exactly; props are not written.
	 */
	public final void save(DataOutputStream stream) throws IOException {
		stream.writeByte(state);
		
		stream.writeInt(pixelWidth);
		stream.writeInt(pixelHeight);
		stream.writeInt(columns);
		stream.writeInt(rows);
		stream.writeInt(countdown);
		
		stream.writeInt(tileIds.length);
		
		for (int n = 0; n < tileIds.length; n++) {
			stream.writeInt(tileIds[n]);
		}
		
		// Each list is written as a count followed by each entry's own save output.
		int count = actors.size();
		
		stream.writeInt(count);
		
		for (int n = 0; n < count; n++) {
			((Entity)actors.elementAt(n)).save(stream);
		}
		
		count = pickups.size();
		
		stream.writeInt(count);
		
		for (int n = 0; n < count; n++) {
			((Entity)pickups.elementAt(n)).save(stream);
		}
		
		count = projectiles.size();
		
		stream.writeInt(count);
		
		for (int n = 0; n < count; n++) {
			((Entity)projectiles.elementAt(n)).save(stream);
		}
		
		count = effects.size();
		
		stream.writeInt(count);
		
		for (int n = 0; n < count; n++) {
			((Entity)effects.elementAt(n)).save(stream);
		}
		
		Camera c = camera;
		
		stream.writeInt(c.x);
		stream.writeInt(c.y);
		stream.writeInt(c.targetX);
		stream.writeInt(c.targetY);
		stream.writeInt(c.offsetX);
		stream.writeInt(c.offsetY);
	}
	
	/**
	 * Needs the lists created by reset; reads in save order and replaces the static tileIds for
	 * every World.
	 */
	public final void load(DataInputStream stream) throws IOException {
			
		state = stream.readByte();
		
		pixelWidth = stream.readInt();
		pixelHeight = stream.readInt();
		columns = stream.readInt();
		rows = stream.readInt();
		countdown = stream.readInt();
		
		// props are emptied and not refilled, since save writes none.
		props.removeAllElements();
			
		
		tileIds = new int[stream.readInt()];
		
		for (int n = 0; n < tileIds.length; n++) {
			tileIds[n] = stream.readInt();
		}
		
		int count = stream.readInt();
		
		actors.removeAllElements();
		
		actors.ensureCapacity(count);
		
		for (int n = 0; n < count; n++) {
			actors.addElement(Unit.load(stream));
		}
		
		count = stream.readInt();
		
		pickups.removeAllElements();
		
		pickups.ensureCapacity(count);
		
		for (int n = 0; n < count; n++) {
			pickups.addElement(Pickup.load(stream));
		}
		
		count = stream.readInt();
		
		projectiles.removeAllElements();
		
		projectiles.ensureCapacity(count);
		
		for (int n = 0; n < count; n++) {
			projectiles.addElement(Bullet.load(stream));
		}
		
		count = stream.readInt();
		
		effects.removeAllElements();
		
		effects.ensureCapacity(count);
		
		for (int n = 0; n < count; n++) {
			effects.addElement(Effect.load(stream));
		}
		
		// The followed sprite is not restored; update eases from x and y toward targetX and
		// targetY.
		Camera c = camera;
		
		c.x = stream.readInt();
		c.y = stream.readInt();
		c.targetX = stream.readInt();
		c.targetY = stream.readInt();
		c.offsetX = stream.readInt();
		c.offsetY = stream.readInt();
	}
}
