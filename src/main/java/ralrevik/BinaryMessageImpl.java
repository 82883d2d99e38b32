package ralrevik;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

public class BinaryMessageImpl implements BinaryMessage {
	private String address;
	private byte[] data;
	private final Date timestamp = new Date();

	public BinaryMessageImpl(String messageType, String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public byte[] getPayloadData() {
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}
}
