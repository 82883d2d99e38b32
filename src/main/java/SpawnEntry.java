/**
 * Pairs a kind and an offset with an Agent placed at the spawn point plus that offset, created
 * visible with both states set to -1. The no-argument form leaves the agent null.
 */
public final class SpawnEntry {
   Agent sprite;
   byte kind;
   short offsetX;
   short offsetY;

   public SpawnEntry() {
      this.sprite = null;
      this.kind = 0;
      this.offsetX = 0;
      this.offsetY = 0;
   }

   public SpawnEntry(int id, int kind, int x, int y, int offsetX, int offsetY) {
      this.sprite = new Agent((short)id);
      this.sprite.dx = x + offsetX;
      this.sprite.dy = y + offsetY;
      this.sprite.stateB = -1;
      this.sprite.stateA = -1;
      this.sprite.visible = true;
      this.kind = (byte)kind;
      this.offsetX = (short)offsetX;
      this.offsetY = (short)offsetY;
   }
}
