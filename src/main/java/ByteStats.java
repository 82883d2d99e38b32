/**
 * Extends Stats with four byte values: three origin coordinates and an extra byte, each kept by a
 * plain setter and getter pair. As bytes, each holds only -128 to 127, so a wider value that a
 * caller casts down wraps around.
 */
public final class ByteStats extends Stats {
   private byte originX;
   private byte originY;
   private byte originZ;
   private byte extra;

   public final void setOriginX(byte originX) {
      this.originX = originX;
   }

   public final byte getOriginX() {
      return this.originX;
   }

   public final void setOriginY(byte originY) {
      this.originY = originY;
   }

   public final byte getOriginY() {
      return this.originY;
   }

   public final void setOriginZ(byte originZ) {
      this.originZ = originZ;
   }

   public final byte getOriginZ() {
      return this.originZ;
   }

   public final void setExtra(byte extra) {
      this.extra = extra;
   }

   public final byte getExtra() {
      return this.extra;
   }
}
