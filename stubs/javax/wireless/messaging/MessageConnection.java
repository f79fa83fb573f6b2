// Stands in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only what
// the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection
    extends Connection
{
    /**
     * Only the one-argument newMessage exists here; JSR 120 also has newMessage with an address,
     * plus receive and listener methods.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
