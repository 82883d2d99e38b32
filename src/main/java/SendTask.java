import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 发送一条购买短信：发出后待发条数减一，全部发完即开通道具；任何失败都不计数、不开通。
 */
final class SendTask extends TimerTask {

    SendTask(final SmsPurchase purchase) {
    }

    public final void run() {
        final int index = SmsPurchase.PPIndex;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + SmsPurchase.PPNumber[index]);
            final TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(SmsPurchase.ppContext[index]);
            connection.send(message);
            SmsPurchase.messageCountToSend[index]--;
            if (SmsPurchase.messageCountToSend[index] == 0) {
                SmsPurchase.indexChoiced(index);
            }
            SmsPurchase.state = 2;
        } catch (Throwable error) {
            SmsPurchase.state = 3;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception error) {
            }
        }
    }
}
