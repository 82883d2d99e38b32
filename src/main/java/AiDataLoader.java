import java.io.DataInputStream;
import java.io.IOException;

public final class AiDataLoader {
	static short[][][] behaviours;
	private static short[]                frameData;
	private static String[]               names;
	private static int[]                  values;
	static short[][]                      actions;

	static int lookupName(short index) {
		return ScriptEvaluator.decodeIntOperand(index, names, values);
	}

	static void load() {
		DataInputStream stream = GameGraphics.openStream("/data/ai.dat");
		try {
			if (stream != null) {
				// Load behaviours
				short behaviourCount;
				behaviours = new short[behaviourCount = stream.readShort()][][];
				for (int index = 0; index < behaviourCount; index++) {
					short frameCount;
					frameData = new short[frameCount = stream.readShort()];
					for (int j = 0; j < frameCount; j++) {
						frameData[j] = stream.readShort();
					}
					short actionCount = stream.readShort();
					behaviours[index] = new short[actionCount][];
					for (int j = 0; j < actionCount; j++) {
						short stepCount = stream.readShort();
						behaviours[index][j] = new short[stepCount];
						behaviours[index][j][0] = stream.readShort();
						for (int k = 1; k < stepCount; k++) {
							behaviours[index][j][k] = stream.readShort();
						}
					}
				}

				// Load names
				short nameCount;
				names = new String[nameCount = stream.readShort()];
				for (int index = 0; index < nameCount; index++) {
					short byteCount;
					byte[] bs = new byte[byteCount = stream.readShort()];
					stream.readFully(bs);
					names[index] = new String(bs, "UTF-8");
				}

				// Load values
				short valueCount;
				values = new int[valueCount = stream.readShort()];
				for (int index = 0; index < valueCount; index++) {
					values[index] = stream.readInt();
				}

				// Load actions
				short actionRows;
				actions = new short[actionRows = stream.readShort()][];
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
			error.printStackTrace();
		}
	}
}
