public final class AnimationData {
   private short index = 0;
   private short[] frameTable = null;
   private byte[] flagTable = null;
   private short[] offsetTable = null;
   private short[] sizeTable = null;
   private short[] angleTable;
   private short[] colorTable = null;

   public AnimationData() {
      this.angleTable = null;
   }

   public final void setIndex(short index) {
      this.index = index;
   }

   public final short getIndex() {
      return this.index;
   }

   public final void setFrameTable(short[] frameTable) {
      this.frameTable = frameTable;
   }

   public final short[] getFrameTable() {
      return this.frameTable;
   }

   public final void setFlagTable(byte[] flagTable) {
      this.flagTable = flagTable;
   }

   public final byte[] getFlagTable() {
      return this.flagTable;
   }

   public final void setOffsetTable(short[] offsetTable) {
      this.offsetTable = offsetTable;
   }

   public final short[] getOffsetTable() {
      return this.offsetTable;
   }

   public final void setSizeTable(short[] sizeTable) {
      this.sizeTable = sizeTable;
   }

   public final short[] getSizeTable() {
      return this.sizeTable;
   }

   public final void setColorTable(short[] colorTable) {
      this.colorTable = colorTable;
   }

   public final short[] getColorTable() {
      return this.colorTable;
   }

   public final void setAngleTable(short[] angleTable) {
      this.angleTable = angleTable;
   }

   public final short[] getAngleTable() {
      return this.angleTable;
   }
}
