/**
 * Holds one animation's parallel per-frame tables (ids, kinds, X and Y offsets, charges, delays)
 * and an index, filled and read through plain setter and getter pairs. Each table starts null and
 * is stored by reference, so changing an array after setting it changes what every later getter
 * returns. Nothing here checks that the tables share a length.
 */
public final class AnimationData {
   private short index = 0;
   private short[] idTable = null;
   private byte[] kindTable = null;
   private short[] offsetXTable = null;
   private short[] offsetYTable = null;
   /**
    * chargeTable has no initializer and is set to null in the constructor instead, so like the
    * other tables it starts null.
    */
   private short[] chargeTable;
   private short[] delayTable = null;

   public AnimationData() {
      this.chargeTable = null;
   }

   public final void setIndex(short index) {
      this.index = index;
   }

   public final short getIndex() {
      return this.index;
   }

   public final void setIdTable(short[] idTable) {
      this.idTable = idTable;
   }

   public final short[] getIdTable() {
      return this.idTable;
   }

   public final void setKindTable(byte[] kindTable) {
      this.kindTable = kindTable;
   }

   public final byte[] getKindTable() {
      return this.kindTable;
   }

   public final void setOffsetXTable(short[] offsetXTable) {
      this.offsetXTable = offsetXTable;
   }

   public final short[] getOffsetXTable() {
      return this.offsetXTable;
   }

   public final void setOffsetYTable(short[] offsetYTable) {
      this.offsetYTable = offsetYTable;
   }

   public final short[] getOffsetYTable() {
      return this.offsetYTable;
   }

   public final void setDelayTable(short[] delayTable) {
      this.delayTable = delayTable;
   }

   public final short[] getDelayTable() {
      return this.delayTable;
   }

   public final void setChargeTable(short[] chargeTable) {
      this.chargeTable = chargeTable;
   }

   public final short[] getChargeTable() {
      return this.chargeTable;
   }
}
