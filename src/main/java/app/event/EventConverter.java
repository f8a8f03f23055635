package app.event;

import io.opencensus.internal.Utils;

import io.opencensus.trace.BaseMessageEvent;
import io.opencensus.trace.MessageEvent;
import io.opencensus.trace.NetworkEvent;

/**
 * Converts a message event into either of its two concrete event types.
 */
public final class EventConverter {
    /**
     * Returns e unchanged when it is already a MessageEvent. Otherwise e must be a NetworkEvent, or the cast throws
     * ClassCastException. Only RECV maps to RECEIVED, and every other value becomes SENT.
     */
    public static MessageEvent toLocalEvent(BaseMessageEvent e) {
        Utils.checkNotNull(e, "event");
        if (e instanceof MessageEvent) {
            return (MessageEvent) e;
        }
        return MessageEvent.builder(
                        NetworkEvent.Type.RECV == ((NetworkEvent) e).getType()
                                ? MessageEvent.Type.RECEIVED
                                : MessageEvent.Type.SENT,
                        ((NetworkEvent) e).getMessageId())
                .setUncompressedMessageSize(((NetworkEvent) e).getUncompressedMessageSize())
                .setCompressedMessageSize(((NetworkEvent) e).getCompressedMessageSize())
                .build();
    }

    /**
     * Mirror of toLocalEvent. Only RECEIVED maps to RECV and anything else maps to SENT, and an
     * input that is not a MessageEvent fails the cast.
     */
    public static NetworkEvent toRemoteEvent(BaseMessageEvent e) {
        Utils.checkNotNull(e, "event");
        if (e instanceof NetworkEvent) {
            return (NetworkEvent) e;
        }
        return NetworkEvent.builder(
                        MessageEvent.Type.RECEIVED == ((MessageEvent) e).getType()
                                ? NetworkEvent.Type.RECV
                                : NetworkEvent.Type.SENT,
                        ((MessageEvent) e).getMessageId())
                .setUncompressedMessageSize(((MessageEvent) e).getUncompressedMessageSize())
                .setCompressedMessageSize(((MessageEvent) e).getCompressedMessageSize())
                .build();
    }
}
