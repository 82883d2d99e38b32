/**
 * Static lookup tables shared across the package; every field starts null.
 */
public final class GameTables {
   static short[][][] frames3d;
   static short[] shorts;
   static String[] labels;
   static int[] ints;
   static short[][] shortRows;
}
