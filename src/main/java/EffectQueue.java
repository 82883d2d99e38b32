import java.util.Vector;

/**
 * Each effect is an int[]. Slots: 0 x, 1 y, 2 frame, 3 type (-99 marks a number popup), 4 mirror
 * when 1, 5 draw depth, 6 ticks left on frame, 7 repeats (-1 forever), 8 tag, 9 start delay, 10
 * minimum frames, 11 follow active actor.
 */
public final class EffectQueue {
	private static Vector effects = new Vector();
	private static short currentType = 0;

	static {
		new Vector();
	}

	/**
	 * Counts down a finite repeat. At zero it removes the entry and returns index-1 so the
	 * caller's index++ reaches the next element; otherwise it rewinds to frame 0.
	 */
	private static int advanceOrRemove(int[] entry, int index) {
		if (entry[7] != -1 && --entry[7] == 0) {
			effects.removeElementAt(index);
			return index - 1;
		}
		entry[2] = 0;
		return index;
	}

	public static void updateAll() {
		int index = 0;
		while (index < effects.size()) {
			int[] entry = (int[]) effects.elementAt(index);
			// A popup is drawn for 11 ticks, then removed once slot 2 passes 9. Entries from
			// addFixedEffect show slot 6 in place for ticks 0-1, then slot 5 rising 2 pixels per
			// tick.
			if (entry[3] == -99) {
				if (entry[2] > 1 || entry[6] == -1) {
					GameGraphics.queueNumber(entry[4], 4, entry[5], entry[0], entry[1], 10, 1, (byte) 4, 100);
					entry[1] -= 2;
				} else {
					GameGraphics.queueNumber(entry[4], 4, entry[6], entry[0], entry[1], 10, 1, (byte) 4, 100);
				}
				if (entry[2]++ > 9) {
					effects.removeElementAt(index);
					index--;
				}
			} else if (entry[9] > 0) {
				entry[9]--;
			} else {
				short type = (short) entry[3];
				byte[][] frameTable = GameDataLoader.extraMotionData[type][0];
				// Past the last motion frame, counting continues until slot 10 is reached, holding
				// the effect for that long.
				if (entry[2] >= frameTable.length) {
					entry[2]++;
					if (entry[2] >= entry[10]) {
						index = advanceOrRemove(entry, index);
					}
				} else {
					currentType = type;
					// Type 16 draws from group 5 image 80, so it needs no group 1 image. Any other
					// type without its image is dropped.
					if (currentType != 16 && GameGraphics.getImage(1, currentType) == null) {
						effects.removeElementAt(index);
						index--;
					} else {
						int spriteIndex = entry[5];
						int effectFrame = GameGraphics.readMotionValue(frameTable[entry[2]], 0);
						int flip = GameGraphics.readMotionValue(frameTable[entry[2]], 1);
						flip = (byte) (entry[4] == 1 ? flip ^ 1 : flip);
						int offsetX = -GameGraphics.readMotionValue(frameTable[entry[2]], 3);
						int offsetY = -GameGraphics.readMotionValue(frameTable[entry[2]], 4);
						int offsetZ = -GameGraphics.readMotionValue(frameTable[entry[2]], 5);
						// The built-in table has 8 rows, so type 32 motion must not exceed 8
						// frames.
						if (entry[3] == 32) {
							short[][] projectileOffsets = { { 0, 0, 1, -235, 248, 310, -335 }, { 0, 0, 1, -207, 220, 303, -328 }, { 0, 0, 1, -165, 178, 287, -312 }, { 0, 0, 1, -118, 131, 259, -284 }, { 0, 0, 1, -71, 84, 216, -241 }, { 0, 0, 1, -32, 45, 161, -186 }, { 0, 0, 1, -7, 20, 96, -121 }, { 0, 0, 2, 6, 7, -8, -17 } };
							offsetX = -projectileOffsets[entry[2]][3];
							offsetY = -projectileOffsets[entry[2]][4];
							offsetZ = -projectileOffsets[entry[2]][5];
						}
						if (GameDataLoader.extraClipData[type] == null) {
							// When slot 11 is non-zero, the effect is placed relative to the
							// active actor. Mirrored entries take their x offset from column 4.
							GameGraphics.queueImage(1, currentType, (entry[11] == 0 ? entry[0] : SpriteGame.actors[SpriteGame.activeIndex].getPosX()) + (entry[4] == 0 ? offsetX : offsetY), (entry[11] == 0 ? entry[1] : SpriteGame.actors[SpriteGame.activeIndex].getPosY()) + offsetZ, (byte) 2, (byte) flip, spriteIndex);
						} else if (GameDataLoader.extraFrameData[type] == null) {
							GameGraphics.queueImageBytes(type == 16 ? 5 : 1, (int) (type == 16 ? '\u0050' : currentType), (entry[11] == 0 ? entry[0] : SpriteGame.actors[SpriteGame.activeIndex].getPosX()) + (entry[4] == 0 ? offsetX : offsetY), (entry[11] == 0 ? entry[1] : SpriteGame.actors[SpriteGame.activeIndex].getPosY()) + offsetZ, GameDataLoader.extraClipData[type][effectFrame], (byte) 2, (byte) flip, spriteIndex);
						} else {
							GameGraphics.queueSpriteSet(type == 16 ? 5 : 1, (int) (type == 16 ? '\u0050' : currentType), GameDataLoader.extraFrameData[type], GameDataLoader.extraClipData[type], (entry[11] == 0 ? entry[0] : SpriteGame.actors[SpriteGame.activeIndex].getPosX()) + (entry[4] == 0 ? offsetX : offsetY), (entry[11] == 0 ? entry[1] : SpriteGame.actors[SpriteGame.activeIndex].getPosY()) + offsetZ, effectFrame, flip != 0, (byte) 2, spriteIndex);
						}
						// The frame hold is loaded once and then counted down each tick.
						if (entry[6] <= 0) {
							entry[6] = GameGraphics.readMotionValue(frameTable[entry[2]], 2);
						}
						entry[6]--;
						if (entry[6] <= 0) {
							entry[2]++;
							// The max() means an entry runs at least slot 10 frames even if its
							// motion is shorter.
							if (entry[2] >= Math.max(entry[10], frameTable.length)) {
								index = advanceOrRemove(entry, index);
							}
						}
					}
				}
			}
			// Every removal above steps index back one, so this increment does not skip an entry.
			index++;
		}
	}

	public static void spawn(int x, int y, int type, int framePos, int direction) {
		add(x, y, type, framePos, direction, 1, -1, 0, 0, 0);
	}

	public static void addFixedEffect(int x, int y, int spriteIndex, int reserved, int flip) {
		// Popup entries have only 7 slots. Slots 7 and up are never read for type -99.
		effects.addElement(new int[] { x, y, 0, -99, spriteIndex, 31, 49 });
	}

	public static void spawnDelayed(int x, int y, int type, int unusedIndex, int direction, int targetFrame) {
		// Puts 1 in slot 11, so the effect tracks the active actor.
		add(x, y, type, 0, direction, 1, -1, 0, 0, 1);
	}

	public static void add(int x, int y, int type, int spriteIndex, int direction, int speed, int maxFrames, int someFlag, int extraParam, int delayNumber) {
		// Type 16 is queued as 8, and types 13, 14, 21, 22, 29 and 30 are never queued.
		if (type == 16) {
			type = 8;
		}
		if (type == 13 || type == 14 || type == 29 || type == 30 || type == 22 || type == 21) {
			return;
		}
		effects.addElement(new int[] { x, y, 0, type, spriteIndex, direction, 0, speed, maxFrames, someFlag, extraParam, delayNumber });
	}

	public static void removeByTag(int tag) {
		// Walks backwards so a removal does not shift entries still to be visited.
		for (int index = effects.size() - 1; index >= 0; index--) {
			int[] entry = (int[]) effects.elementAt(index);
			if (entry[3] != -99 && entry[8] == tag) {
				effects.removeElementAt(index);
			}
		}
	}
}
