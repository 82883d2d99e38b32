/*
 * Runs two shared pools, actors and projectiles, whose entries spawnActor and spawnSpecialActor
 * build from bullet templates. On each update, updateAll draws and animates every entry through
 * attack, updateMotionAll moves each entry along an expanding orbit, and removeDead drops entries
 * whose lifetime is 0 or less. attack is where a missing image, leaving the area, or the end of a
 * play-once animation zeroes the lifetime. The hit methods test projectiles against actors, or a
 * given rectangle against either pool, and remove entries and queue effects on contact.
 */
import java.util.Vector;

public final class Enemy extends Actor {
   /**
    * Holds entries of type 0 or 5, and every other type goes to projectiles. The hit methods cast
    * each element of either list to Enemy.
    */
   public static Vector actors = new Vector();
   public static Vector projectiles = new Vector();
   private short frameIndex = 0;
   private short typeId;
   private short facing;
   private short delay;
   /**
    * Calls left on the current motion row. When it reaches 0 it is reloaded from column 2 of that
    * row.
    */
   private int timer;
   /**
    * Nonzero plays the motion once and zeroes the lifetime at its end instead of wrapping to the
    * first row.
    */
   private short loopFlag;
   private short originX;
   private short originY;
   private short offsetX;
   private short offsetY;
   private short radius;
   private short accel;
   private short limit;
   private short followPlayer;
   /**
    * Kind copied from the template. handleBulletHits and applyHit skip kind 2 actors, and a kind 2
    * actor struck in handleProjectileHits drops a Monster2.
    */
   private byte kind;
   static String loadedBullets = "";

   public Enemy() {
      this.typeId = 0;
      this.facing = 0;
      this.delay = 35;
      this.timer = 0;
      this.loopFlag = 0;
      this.originX = 0;
      this.originY = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.radius = 0;
      this.accel = 0;
      this.limit = 0;
      this.followPlayer = 0;
      this.kind = 0;
   }

   public Enemy(int type, int x, int y, int width, int height, int angle, int radius, int unusedFirst, int unusedSecond, int baseValue, int unusedThird, int typeId, int facing, int templateId, int loopFlag, int accel, int limit, int followPlayer, int kind) {
      super(type, x, y, width, height, angle, radius, 10, 10, 10, baseValue, 10);
      this.typeId = (short)typeId;
      this.facing = (short)facing;
      this.delay = 35;
      this.timer = 0;
      this.loopFlag = (short)loopFlag;
      this.originX = (short)x;
      this.originY = (short)y;
      this.radius = (short)radius;
      this.accel = (short)accel;
      this.limit = (short)limit;
      this.followPlayer = (short)followPlayer;
      this.kind = (byte)kind;
   }

   public final int getKind() {
      return this.kind;
   }

   public final short getTypeId() {
      return this.typeId;
   }

   public final void attack() {
      if(this.getLifeTime() <= 0) {
         return;
      } else {
         if(this.getType() == 0) {
            this.delay = 15;
         } else {
            this.delay = 35;
         }

         // The lifetime is zeroed here but the method carries on, so the entry is drawn and
         // animated one last time before removeDead drops it.
         if(this.typeId != 80) {
            if(GameGraphics.getImage(5, this.typeId) == null) {
               this.setLifeTime(0);
            }
         }

         // The entry is killed only once it is wholly outside the area from -width to 240+width
         // and from -height to 320+height, so it can first sit partly past the edges.
         if(this.getPosX() < -this.getWidth() || this.getPosX() > 240 + this.getWidth() || this.getPosY() < -this.getHeight() || this.getPosY() > 320 + this.getHeight()) {
            this.setLifeTime(0);
         }

         byte[][] motion;
         if(this.typeId != 80) {
            motion = GameDataLoader.altMotionData[this.typeId][0];
         } else {
            motion = GameDataLoader.extraMotionData[8][0];
         }

         // Motion row columns: 0 is the frame, 1 the flip bit, 2 the tick count, and 3 to 5
         // offsets, which are negated here. Facing 0 shifts X by the column 3 offset, any other
         // facing by column 4, and column 5 shifts Y.
         int frame = GameGraphics.readMotionValue(motion[this.frameIndex], 0);
         int flip = GameGraphics.readMotionValue(motion[this.frameIndex], 1);
         byte mirror = (byte)(this.facing == 1 ? flip ^ 1 : flip);
         int offsetRight = -GameGraphics.readMotionValue(motion[this.frameIndex], 3);
         int offsetLeft = -GameGraphics.readMotionValue(motion[this.frameIndex], 4);
         int offsetTop = -GameGraphics.readMotionValue(motion[this.frameIndex], 5);
         if(this.typeId == 80) {
            GameGraphics.queueSpriteSet(1, 8, GameDataLoader.extraFrameData[8], GameDataLoader.extraClipData[8], (this.followPlayer == 1?SpriteGame.actors[SpriteGame.activeIndex].getPosX():this.getPosX()) + (this.facing == 0?offsetRight:offsetLeft), this.getPosY() + offsetTop, frame, mirror != 0, (byte)2, this.delay);
         } else {
            GameGraphics.loadImages(5, new String[]{"" + this.typeId});
            // The queue call depends on which alt tables exist: with no clip data the whole image
            // is queued, with clip data but no frame data the clip chosen by frame is queued, and
            // with both the sprite set is queued.
            if(GameDataLoader.altClipData[this.typeId] == null) {
               GameGraphics.queueImage(5, this.typeId, (this.followPlayer == 1?SpriteGame.actors[SpriteGame.activeIndex].getPosX():this.getPosX()) + (this.facing == 0?offsetRight:offsetLeft), this.getPosY() + offsetTop, (byte)2, mirror, this.delay);
            } else if(GameDataLoader.altFrameData[this.typeId] == null) {
               GameGraphics.queueImageBytes(5, this.typeId, (this.followPlayer == 1?SpriteGame.actors[SpriteGame.activeIndex].getPosX():this.getPosX()) + (this.facing == 0?offsetRight:offsetLeft), this.getPosY() + offsetTop, GameDataLoader.altClipData[this.typeId][frame], (byte)2, mirror, this.delay);
            } else {
               GameGraphics.queueSpriteSet(5, this.typeId, GameDataLoader.altFrameData[this.typeId], GameDataLoader.altClipData[this.typeId], (this.followPlayer == 1?SpriteGame.actors[SpriteGame.activeIndex].getPosX():this.getPosX()) + (this.facing == 0?offsetRight:offsetLeft), this.getPosY() + offsetTop, frame, mirror != 0, (byte)2, this.delay);
            }
         }

         if(SpriteGame.flashing) {
            return;
         } else {
            // With a row value of 3, the timer reloads to 3 and drops to 2, then 1, then 0, when
            // the frame advances. The next call reloads from the new row, so each row lasts 3
            // counted calls.
            if(this.timer <= 0) {
               this.timer = GameGraphics.readMotionValue(motion[this.frameIndex], 2);
            }

            // frames only advance while the game is in a running state
            boolean canAdvance = GameScreen.subState != 2 && GameScreen.subState != 7 && GameScreen.subState != 1 && (GameScreen.state == 7 || GameScreen.state == 2) && !SpriteGame.flashing;

            if(canAdvance) {
               if(--this.timer <= 0) {
                  // When loopFlag ends the entry, frameIndex is left at motion.length. Later calls
                  // never read that row because they return at the lifetime check first.
                  if(++this.frameIndex >= motion.length) {
                     if(this.loopFlag != 0) {
                        this.setLifeTime(0);
                        return;
                     }

                     this.frameIndex = 0;
                  }
               }
            }

         }
      }
   }

   public final void updatePosition() {
      // The offset is the fixed-point cosine (sine on the next line) of getFrame(), scaled to
      // hundredths, multiplied by radius, rounded to tenths and divided by 100, which gives about
      // radius/10 times the cosine. With a cosine of 65536 and radius 50: 100*50 = 5000, rounded
      // to 500, /100 = 5.
      this.offsetX = (short)(divideRounded10((GameGraphics.cosDeg(this.getFrame()) * 100 >> 16) * this.radius) / 100);
      this.offsetY = (short)(divideRounded10((GameGraphics.sinDeg(this.getFrame()) * 100 >> 16) * this.radius) / 100);
      this.setPosX(this.originX + this.offsetX);
      this.setPosY(this.originY - this.offsetY);
      this.radius = (short)(this.radius + this.getSpeed());
      // Speed grows by accel and is clamped at limit in its direction of travel: speed 2, accel 1,
      // limit 4 gives 3, 4, 4, and a negative accel stops at a lower limit instead. Radius has
      // already been grown by the old speed.
      if(this.accel != 0) {
         this.setSpeed((short)(this.getSpeed() + this.accel));
         if(this.accel < 0) {
            if(this.getSpeed() <= this.limit) {
               this.setSpeed(this.limit);
            }
         } else if(this.getSpeed() >= this.limit) {
            this.setSpeed(this.limit);
         }
      }

   }

   /**
    * Rounds halves up for non-negative input: 47 gives 5 and 44 gives 4. Java's remainder keeps
    * the sign of the value, so -47 gives -4.
    */
   private static int divideRounded10(int value) {
      return value % 10 >= 5?value / 10 + 1:value / 10;
   }

   public final boolean hitTest(int x, int y, int width, int height) {
      // Both rectangles are taken as centred on their x and y, so each is shifted by half its size
      // before rectTouches is called.
      if(GameGraphics.rectTouches(this.getPosX() - this.getWidth() / 2, this.getPosY() - this.getHeight() / 2, this.getWidth(), this.getHeight(), x - width / 2, y - height / 2, width, height)) {
         if(this.typeId == 17) {
            EffectQueue.spawn(this.getPosX() + SpriteGame.randomRange(-4, 4), y - SpriteGame.randomRange(10, 20), 10, 0, 45);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Adds one entry for each bullet template whose getAmount equals templateId, so duplicate
    * templates spawn several entries and no match spawns none. The template supplies the position
    * offset added to x and y, the size and the kind, and its stacks and priority level become
    * typeId and facing.
    */
   public static void spawnActor(int type, int x, int y, int angle, int radius, int templateId, int loopFlag, int accel, int limit, int followPlayer) {
      for(int i = 0; i < GameDataLoader.bullets.length; ++i) {
         if(GameDataLoader.bullets[i].getAmount() == templateId) {
            Vector list;
            if(type != 0 && 5 != type) {
               list = projectiles;
            } else {
               list = actors;
            }

            list.addElement(new Enemy(type, x + GameDataLoader.bullets[i].getX(), y + GameDataLoader.bullets[i].getY(), GameDataLoader.bullets[i].getWidth(), GameDataLoader.bullets[i].getHeight(), angle, radius, 10, 10, 10, 10, GameDataLoader.bullets[i].getStacks(), GameDataLoader.bullets[i].getPriorityLevel(), GameDataLoader.bullets[i].getAmount(), loopFlag, accel, limit, followPlayer, GameDataLoader.bullets[i].getKind()));
         }
      }

   }

   public static void spawnSpecialActor(int type, int x, int y, int angle, int radius, int templateId, int loopFlag, int accel, int limit, int followPlayer) {
      for(int i = 0; i < GameDataLoader.bullets.length; ++i) {
         if(GameDataLoader.bullets[i].getAmount() == templateId) {
            Vector list;
            if(type != 0 && 5 != type) {
               list = projectiles;
            } else {
               list = actors;
            }

            list.addElement(new Turret(type, x + GameDataLoader.bullets[i].getX(), y + GameDataLoader.bullets[i].getY(), GameDataLoader.bullets[i].getWidth(), GameDataLoader.bullets[i].getHeight(), angle, radius, 10, 10, 10, 10, GameDataLoader.bullets[i].getStacks(), GameDataLoader.bullets[i].getPriorityLevel(), GameDataLoader.bullets[i].getAmount(), loopFlag, GameDataLoader.bullets[i].getFlags(), GameDataLoader.bullets[i].getAmount(), accel, limit, followPlayer));
         }
      }

   }

   public static void updateAll(Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Actor actor;
         (actor = (Actor)list.elementAt(i)).attack();
      }

   }

   public static void updateMotionAll(Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Actor actor;
         (actor = (Actor)list.elementAt(i)).updatePosition();
      }

   }

   /**
    * Stepping i back after a removal keeps the element that slid into slot i from being skipped.
    */
   public static void removeDead(Vector list) {
      for(int i = 0; i < list.size(); ++i) {
         Actor actor;
         if((actor = (Actor)list.elementAt(i)).getLifeTime() <= 0) {
            list.removeElementAt(i);
            --i;
         }
      }

   }

   /**
    * Only type 5 actors that are not kind 2 are tested. Every projectile overlapping one is
    * removed, with effect 12 at the projectile's position, and the actor stays.
    */
   public static void handleBulletHits() {
      for(int i = 0; i < actors.size(); ++i) {
         Enemy actor;
         if((actor = (Enemy)actors.elementAt(i)).getType() == 5 && actor.getKind() != 2) {
            for(int i1 = 0; i1 < projectiles.size(); ++i1) {
               Enemy projectile;
               if((projectile = (Enemy)projectiles.elementAt(i1)).hitTest(actor.getPosX(), actor.getPosY(), actor.getWidth(), actor.getHeight())) {
                  EffectQueue.spawn(projectile.getPosX(), projectile.getPosY(), 12, 0, 45);
                  projectiles.removeElementAt(i1);
                  --i1;
               }
            }
         }
      }

   }

   public static void handleProjectileHits() {
      for(int i = 0; i < actors.size(); ++i) {
         Enemy actor = (Enemy)actors.elementAt(i);

         for(int i1 = 0; i1 < projectiles.size(); ++i1) {
            Enemy projectile;
            // A projectile is removed on contact only if it is kind 1, or if the actor is kind 2
            // or has typeId 76, 77 or 78; any other pair passes through. No actor is removed here.
            if(((projectile = (Enemy)projectiles.elementAt(i1)).getKind() == 1 || actor.getKind() == 2 || actor.getTypeId() == 76 || actor.getTypeId() == 77 || actor.getTypeId() == 78) && projectile.hitTest(actor.getPosX(), actor.getPosY(), actor.getWidth(), actor.getHeight())) {
               EffectQueue.spawn(projectile.getPosX(), projectile.getPosY(), 12, 0, 45);
               if(actor.getKind() == 2) {
                  // A kind 2 actor spawns Monster2 template 3 or 4 at even odds, once for each
                  // projectile that hits it.
                  if(SpriteGame.chance(50)) {
                     Monster2.spawnFromTemplate(actor.getPosX(), actor.getPosY(), 3);
                  } else {
                     Monster2.spawnFromTemplate(actor.getPosX(), actor.getPosY(), 4);
                  }
               }

               projectiles.removeElementAt(i1);
               --i1;
            }
         }
      }

   }

   /**
    * Tests a rectangle centred on x, y: targetType 0 checks projectiles and any other value checks
    * actors. Each projectile hit registers a hit on target, which is cast to Sprite, and removes
    * that projectile. The result is false on every path.
    */
   public static boolean applyHit(Actor attacker, Actor target, int targetType, int x, int y, int width, int height) {
      if(targetType == 0) {
         for(int i = 0; i < projectiles.size(); ++i) {
            Enemy projectile;
            if((projectile = (Enemy)projectiles.elementAt(i)).hitTest(x, y, width, height)) {
               ((Sprite) target).registerHit();
               attacker.onCollide(target);
               target.attachTo(target);
               projectiles.removeElementAt(i);
               --i;
            }
         }
      } else {
         for(int i = 0; i < actors.size(); ++i) {
            Enemy actor;
            // Kind 2 actors are ignored. Effect 6 or 7 is picked at even odds and scattered up to
            // 4 across and 10 up or down around the hit when targetType is 1, or up to 10 across
            // and 25 up or down otherwise.
            if((actor = (Enemy)actors.elementAt(i)).hitTest(x, y, width, height) && actor.getKind() != 2) {
               if(targetType == 1) {
                  if(SpriteGame.chance(50)) {
                     EffectQueue.spawn(actor.getPosX() + SpriteGame.randomRange(-4, 4), y - SpriteGame.randomRange(-10, 10), 6, 0, 40);
                  } else {
                     EffectQueue.spawn(actor.getPosX() + SpriteGame.randomRange(-4, 4), y - SpriteGame.randomRange(-10, 10), 7, 0, 40);
                  }
               } else if(SpriteGame.chance(50)) {
                  EffectQueue.spawn(actor.getPosX() + SpriteGame.randomRange(-10, 10), y - SpriteGame.randomRange(-25, 25), 6, 0, 40);
               } else {
                  EffectQueue.spawn(actor.getPosX() + SpriteGame.randomRange(-10, 10), y - SpriteGame.randomRange(-25, 25), 7, 0, 40);
               }

               // Type 5 actors stay and receive interact with 300. Actors with typeIds 51 to 53
               // stay after onCollide, and every other actor is removed.
               if(actor.getType() == 5) {
                  attacker.interact(target, 300);
                  target.attachTo(target);
               } else if(actor.getTypeId() != 51 && actor.getTypeId() != 52 && actor.getTypeId() != 53) {
                  attacker.onCollide(target);
                  target.attachTo(target);
                  actors.removeElementAt(i);
                  --i;
               } else {
                  attacker.onCollide(target);
                  target.attachTo(target);
               }
            }
         }
      }

      Monster.processHits();
      return false;
   }
}
