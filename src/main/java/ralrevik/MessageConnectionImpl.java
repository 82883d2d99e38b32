/*
 * Simulates a messaging connection without transmitting anything: it builds text or binary
 * messages by type name, and send only prints status lines around a half-second pause. Receiving
 * throws, the stored listener is never invoked here, and close does nothing.
 */
package ralrevik;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {
	private final String type;
	private MessageListener listener;
	private static final long TIMER_LENGTH = 500;
	public MessageConnectionImpl(String messageType){
		type=messageType;
		listener=null;
	}
	/**
	 * Only "text" and "binary" are recognized; any other type, including null, yields null, which
	 * the address overload returns without setting an address.
	 */
	public Message newMessage(String messageType) {
		if("text".equals(messageType)){
			return new TextMessageImpl(messageType,null);
		}else if("binary".equals(messageType)){
			return new BinaryMessageImpl(messageType,null);
		}else{
			return null;
		}
	}
	public Message newMessage(String messageType, String address) {
		Message message = newMessage(messageType);
		if (message != null) {
			message.setAddress(address);
		}
		return message;
	}

	public Message receive() throws IOException, InterruptedIOException {
		throw new IOException("receive is not supported");
	}

	public void setMessageListener(MessageListener l) throws IOException {
		listener = l;
	}

	public int numberOfSegments(Message msg) {
		// Every message counts as one segment regardless of its content.
		return 1;
	}

	@Override
	public void send(Message m) throws IOException, InterruptedIOException {
		if(m==null){
			throw new IllegalArgumentException("parameter can not be null");
		}else{
			// Simulated send: only waits and prints status messages
			System.out.println("开始发送短信,请等待"+TIMER_LENGTH+"毫秒...");
			try {
				// An interrupt during the pause is caught and ignored, so the completion line
				// still prints.
				Thread.sleep(TIMER_LENGTH);
			} catch (InterruptedException e) {
			}
			System.out.println("发送完毕，请查看模拟器所显示的结果");
		}
	}

	@Override
	public void close() throws IOException {
		
	}

}
