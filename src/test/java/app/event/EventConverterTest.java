/*
 * Checks that EventConverter turns a received NetworkEvent into a MessageEvent, and a MessageEvent
 * back into a NetworkEvent. Each conversion keeps the type, the message id and the message sizes.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.opencensus.trace.MessageEvent;
import io.opencensus.trace.NetworkEvent;

import org.junit.Test;

public class EventConverterTest {

    @Test
    public void convertsEachEventTypeIntoTheOther() {
        NetworkEvent received = NetworkEvent.builder(NetworkEvent.Type.RECV, 7)
                .setUncompressedMessageSize(300).setCompressedMessageSize(120).build();
        MessageEvent local = EventConverter.toLocalEvent(received);
        assertEquals(MessageEvent.Type.RECEIVED, local.getType());
        assertEquals(7, local.getMessageId());
        assertEquals(300, local.getUncompressedMessageSize());
        assertEquals(120, local.getCompressedMessageSize());
        // A value that is already a MessageEvent is returned as the very same instance, not
        // rebuilt.
        assertSame(local, EventConverter.toLocalEvent(local));

        MessageEvent sent = MessageEvent.builder(MessageEvent.Type.SENT, 9).setUncompressedMessageSize(50).build();
        NetworkEvent remote = EventConverter.toRemoteEvent(sent);
        assertEquals(NetworkEvent.Type.SENT, remote.getType());
        assertEquals(9, remote.getMessageId());
        assertEquals(50, remote.getUncompressedMessageSize());
        // The local event carries RECEIVED, so converting it again gives the network type RECV.
        assertEquals(NetworkEvent.Type.RECV, EventConverter.toRemoteEvent(local).getType());
    }
}
