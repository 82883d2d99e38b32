package ralrevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class MessageConnectionImplTest {
    private final MessageConnection connection = new MessageConnectionImpl("text");

    @Test
    public void textAndBinaryMessagesKeepAddressAndPayloadAndAreSent() throws Exception {
        TextMessage text = (TextMessage) connection.newMessage("text", "sms://10086");
        text.setPayloadText("开启关卡包");
        BinaryMessage binary = (BinaryMessage) connection.newMessage("binary", "sms://10010");
        binary.setPayloadData(new byte[] { 1, 2, 3 });
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush with UTF-8, so the captured text decodes back to the Chinese marker.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            connection.send(text);
            connection.send(binary);
        } finally {
            // Restored in finally, so a failing send does not swallow later output.
            System.setOut(out);
        }
        assertEquals("sms://10086", text.getAddress());
        assertEquals("开启关卡包", text.getPayloadText());
        assertEquals("sms://10010", binary.getAddress());
        assertArrayEquals(new byte[] { 1, 2, 3 }, binary.getPayloadData());
        // A limit of -1 keeps a trailing empty part, so n markers always give n + 1 parts: two
        // sends give 3.
        String[] sends = printed.toString("UTF-8").split("发送完毕", -1);
        assertEquals("each send finished", 3, sends.length);
    }

    @Test
    public void unknownTypeGivesNullAndNullMessageIsRefused() throws Exception {
        // An unknown type gives null rather than throwing.
        assertNull(connection.newMessage("multipart", "sms://10086"));
        try {
            // Must throw IllegalArgumentException. Returning normally fails the test.
            connection.send(null);
            fail("send(null)");
        } catch (IllegalArgumentException expected) {
        }
    }
}
