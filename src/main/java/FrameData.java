/**
 * Bundles a mode byte with four frame-id arrays, all initially null.
 */
public final class FrameData {
   byte mode = 0;
   short[] frames;
   short[] frameSetA = null;
   short[] frameSetB = null;
   short[] frameSetC;

   public FrameData() {
      this.frames = null;
      this.frameSetC = null;
   }
}
