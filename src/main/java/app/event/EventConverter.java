package app.event;

import v3.b_2;

import w3.g_2;
import w3.l_2;
import w3.m_2;

/**
 * Converts a message event into either of its two concrete event types.
 */
public final class EventConverter {
    /**
     * Returns e unchanged when it is already l_2. Otherwise e must be m_2, or the cast throws
     * ClassCastException. Only RECV maps to RECEIVED, and every other value becomes SENT.
     */
    public static l_2 toLocalEvent(g_2 e) {
        b_2.b(e, "event");
        if (e instanceof l_2) {
            return (l_2) e;
        }
        return l_2.a(
                        m_2.b_2.RECV == ((m_2) e).e()
                                ? l_2.b_2.RECEIVED
                                : l_2.b_2.SENT,
                        ((m_2) e).d())
                .d(((m_2) e).f())
                .b(((m_2) e).b())
                .a();
    }

    /**
     * Mirror of toLocalEvent. Only RECEIVED maps to RECV and anything else maps to SENT, and an
     * input that is not l_2 fails the cast.
     */
    public static m_2 toRemoteEvent(g_2 e) {
        b_2.b(e, "event");
        if (e instanceof m_2) {
            return (m_2) e;
        }
        return m_2.a(
                        l_2.b_2.RECEIVED == ((l_2) e).d()
                                ? m_2.b_2.RECV
                                : m_2.b_2.SENT,
                        ((l_2) e).c())
                .d(((l_2) e).e())
                .b(((l_2) e).b())
                .a();
    }
}
