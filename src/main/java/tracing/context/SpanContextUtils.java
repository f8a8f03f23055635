package tracing.context;

import io.grpc.Context;

import io.opencensus.internal.Utils;

import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

/**
 * Utility methods for propagating {@code Span} contexts.
 */
public final class SpanContextUtils {
    /**
     * Single key shared by both methods, so a span stored by withSpan is the one getSpan reads
     * back.
     */
    private static final Context.Key<Span> spanKey = Context.key("opencensus-trace-span-key");
    /**
     * Returns the currently active {@code Span}.
     *
     * @param context the current context.
     * @return the currently active {@code Span} or {@link BlankSpan} if no {@code Span} was found.
     */
    public static Span getSpan(Context context) {
        Span span = spanKey.get(Utils.checkNotNull(context, "context"));
        // Never returns null; callers can use the result without checking.
        return span == null ? BlankSpan.INSTANCE : span;
    }
    /**
     * Attaches a {@code Span} to the given context in order to propagate it.
     *
     * @param context the parent context of current context.
     * @param span the {@code Span} to be set in the current context.
     * @return the current context with the {@code Span} attached.
     */
    public static Context withSpan(Context context, Span span) {
        return Utils.checkNotNull(context, "context").withValue(spanKey, span);
    }
}
