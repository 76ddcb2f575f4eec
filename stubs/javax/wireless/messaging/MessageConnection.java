// Stands in for the phone's WMA API (javax.wireless.messaging, JSR 120), written from the game's calls.
// The emulator serves no "sms://" connection: Connector.open fails there before this is reached.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
