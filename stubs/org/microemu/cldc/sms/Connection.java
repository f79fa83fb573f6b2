// Stands in for the operator's premium-SMS billing, which is not rebuilt here. MicroEmulator's
// Connector opens "sms://" with this class. Every message is kept, then refused with an
// IOException (unpaid) unless a test's own call has set deliver.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection
    implements ClosedConnection, MessageConnection
{
    /** Only a test sets this; true delivers the messages, as a paid charge would. */
    public static boolean deliver = false;

    /** "address text" of each message sent, delivered or not, in order. */
    public static final Vector sent = new Vector();

    public javax.microedition.io.Connection open(final String name) {
        return new Connection();
    }

    /**
     * type is ignored and a Text is always returned, unlike JSR 120, where the binary type gives a
     * BinaryMessage.
     */
    public Message newMessage(final String type) {
        return new Text();
    }

    public void send(final Message message) throws IOException {
        final Text text = (Text) message;
        sent.addElement(text.address + " " + text.payload);
        if (!deliver) {
            throw new IOException("unpaid");
        }
    }

    public void close() {
    }

    private static final class Text
        implements TextMessage
    {
        String address;
        String payload;

        public void setAddress(final String address) {
            this.address = address;
        }

        public void setPayloadText(final String text) {
            this.payload = text;
        }
    }
}
