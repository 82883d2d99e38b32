import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads /data/ai.dat in a fixed order: behaviours, names, values, actions. Counts are big-endian
 * shorts. If the file cannot be opened, every table stays null.
 */
public final class AiDataLoader {
	static short[][][] behaviours;
	private static short[]                frameData;
	private static String[]               names;
	private static int[]                  values;
	static short[][]                      actions;

	/**
	 * Resolves a script operand against the loaded name and value tables.
	 */
	static int lookupName(short index) {
		return ScriptEvaluator.decodeIntOperand(index, names, values);
	}

	static void load() {
		DataInputStream stream = GameGraphics.openStream("/data/ai.dat");
		try {
			if (stream != null) {
				// Load behaviours
				short behaviourCount = stream.readShort();
				behaviours = new short[behaviourCount][][];
				for (int index = 0; index < behaviourCount; index++) {
					short frameCount = stream.readShort();
					// This buffer is replaced for each behaviour, so after loading it holds only
					// the last behaviour's frames.
					frameData = new short[frameCount];
					for (int j = 0; j < frameCount; j++) {
						frameData[j] = stream.readShort();
					}
					short actionCount = stream.readShort();
					behaviours[index] = new short[actionCount][];
					for (int j = 0; j < actionCount; j++) {
						short stepCount = stream.readShort();
						behaviours[index][j] = new short[stepCount];
						// Each step list must hold at least one entry, because index 0 is written
						// before the loop.
						behaviours[index][j][0] = stream.readShort();
						for (int k = 1; k < stepCount; k++) {
							behaviours[index][j][k] = stream.readShort();
						}
					}
				}

				// Load names
				short nameCount = stream.readShort();
				names = new String[nameCount];
				for (int index = 0; index < nameCount; index++) {
					// Each name is a short byte length followed by that many UTF-8 bytes.
					byte[] bs = new byte[stream.readShort()];
					stream.readFully(bs);
					names[index] = new String(bs, "UTF-8");
				}

				// Load values
				short valueCount = stream.readShort();
				values = new int[valueCount];
				for (int index = 0; index < valueCount; index++) {
					values[index] = stream.readInt();
				}

				// Load actions
				short actionRows = stream.readShort();
				actions = new short[actionRows][];
				for (int index = 0; index < actionRows; index++) {
					short rowLen = stream.readShort();
					actions[index] = new short[rowLen];
					for (int j = 0; j < rowLen; j++) {
						actions[index][j] = stream.readShort();
					}
				}
				stream.close();
			}
		} catch (IOException error) {
			// After a read error, tables not yet reached stay null.
			error.printStackTrace();
		}
	}
}
