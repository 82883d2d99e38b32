package ralrevik;

import java.util.Date;

import javax.wireless.messaging.Message;

/** What the text and binary messages share: the address and the time they were made. */
abstract class MessageImpl implements Message {
	private String address;
	private final Date timestamp = new Date();

	MessageImpl(String address) {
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
}
