package ralrevik;

import javax.wireless.messaging.BinaryMessage;

public class BinaryMessageImpl extends MessageImpl implements BinaryMessage {
	private byte[] data;

	public BinaryMessageImpl(String messageType, String address) {
		super(address);
	}

	public byte[] getPayloadData() {
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}
}
