/**
 * Holds an entity's display and movement record on top of Stats. Scalar fields are filled through
 * setters, loadFromTable copies movement values from a planes entry, and buildFrames and
 * buildBackFrames resolve two frame lists from machines. Accessors map to fields by position, not
 * by name: setHp writes frameWidth and getSpeed reads hitWidth. The frame getters return null
 * until the matching build method has run.
 */
public final class EntityState extends Stats {
   private short spriteId = 0;
   private byte layer = 0;
   private short frameWidth = 0;
   private short frameHeight = 0;
   private short offsetX = 0;
   private short offsetY = 0;
   private short hitWidth = 0;
   private short hitHeight = 0;
   private int flags = 0;
   private FrameData2[] frames;
   private FrameData2[] backFrames;
   private short[] attributes = null;

   public EntityState() {
      this.frames = null;
      this.backFrames = null;
   }

   public final void setTable2(short[] attributes) {
      this.attributes = attributes;
   }

   public final short[] getTable3() {
      return this.attributes;
   }

   public final void setLevel(short level) {
      this.spriteId = level;
   }

   public final short getLevel() {
      return this.spriteId;
   }

   public final void setState(byte state) {
      this.layer = state;
   }

   public final byte getState() {
      return this.layer;
   }

   public final FrameData2[] getFrames() {
      return this.frames;
   }

   public final FrameData2[] getBoxes() {
      return this.backFrames;
   }

   public final void setHp(short value) {
      this.frameWidth = value;
   }

   public final short getHp() {
      return this.frameWidth;
   }

   public final void setMaxHp(short value) {
      this.frameHeight = value;
   }

   public final short getMaxHp() {
      return this.frameHeight;
   }

   public final void setAtk(short value) {
      this.offsetX = value;
   }

   public final short getAtk() {
      return this.offsetX;
   }

   public final void setDef(short value) {
      this.offsetY = value;
   }

   public final short getDef() {
      return this.offsetY;
   }

   public final short getSpeed() {
      return this.hitWidth;
   }

   public final short getMana() {
      return this.hitHeight;
   }

   public final int getCount() {
      return this.flags;
   }

   /**
    * Scans every planes entry without stopping, so with duplicate ids the last match wins. With no
    * match nothing changes, and X and Y are zeroed only when an entry matches.
    */
   public final void loadFromTable(int id) {
      for(int i = 0; i < GameDataLoader.planes.length; ++i) {
         if(id == GameDataLoader.planes[i].getId()) {
            this.setX(0);
            this.setY(0);
            this.setSpeedX((short)GameDataLoader.planes[i].getSpeedX());
            this.setSpeedY((short)GameDataLoader.planes[i].getSpeedY());
            this.hitWidth = GameDataLoader.planes[i].getWidth();
            this.hitHeight = GameDataLoader.planes[i].getHeight();
            this.flags = GameDataLoader.planes[i].getFrameCount();
         }
      }

   }

   /**
    * Resolves each id to the machines entry with the same frame id, keeping slot order. A -1 id
    * and an id with no match both leave the slot null, and a duplicated frame id resolves to the
    * last entry. For example, ids {3, -1} yield {the entry with id 3, null}.
    */
   public final void buildFrames(short[] ids) {
      this.frames = new FrameData2[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         if(ids[i] != -1) {
            for(int i1 = 0; i1 < GameDataLoader.machines.length; ++i1) {
               if(GameDataLoader.machines[i1].getFrameId() == ids[i]) {
                  this.frames[i] = GameDataLoader.machines[i1];
               }
            }
         } else {
            this.frames[i] = null;
         }
      }

   }

   public final void buildBackFrames(short[] ids) {
      this.backFrames = new FrameData2[ids.length];

      for(int i = 0; i < this.backFrames.length; ++i) {
         if(ids[i] != -1) {
            for(int i1 = 0; i1 < GameDataLoader.machines.length; ++i1) {
               if(GameDataLoader.machines[i1].getFrameId() == ids[i]) {
                  this.backFrames[i] = GameDataLoader.machines[i1];
               }
            }
         } else {
            this.backFrames[i] = null;
         }
      }

   }
}
