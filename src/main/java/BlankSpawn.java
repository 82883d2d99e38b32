/**
 * Both constructors discard their arguments, so instances carry no state.
 */
public final class BlankSpawn {
   public BlankSpawn() {
   }

   public BlankSpawn(int x, int y, int width, int height) {
   }
}
