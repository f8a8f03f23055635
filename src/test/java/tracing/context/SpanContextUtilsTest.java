/*
 * Checks that SpanContextUtils.withSpan stores a span in a gRPC Context so getSpan returns that
 * same instance, and that a context holding no span gives BlankSpan.INSTANCE.
 */
package tracing.context;

import static org.junit.Assert.assertSame;

import io.grpc.Context;
import io.opencensus.trace.Annotation;
import io.opencensus.trace.AttributeValue;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.EndSpanOptions;
import io.opencensus.trace.Link;
import io.opencensus.trace.Span;
import io.opencensus.trace.SpanContext;

import java.util.Map;

import org.junit.Test;

public class SpanContextUtilsTest {

    @Test
    public void aSpanAttachedToAContextIsReadBackAndNoneGivesTheBlankSpan() {
        // A minimal Span with empty bodies for the abstract methods; only its identity is
        // compared, so an invalid context and null options are enough.
        Span span = new Span(SpanContext.INVALID, null) {
            @Override public void addAnnotation(String description, Map<String, AttributeValue> attributes) { }
            @Override public void addAnnotation(Annotation annotation) { }
            @Override public void addLink(Link link) { }
            @Override public void end(EndSpanOptions options) { }
        };
        // The check on ROOT below relies on withSpan leaving ROOT itself without the span.
        Context withSpan = SpanContextUtils.withSpan(Context.ROOT, span);

        assertSame(span, SpanContextUtils.getSpan(withSpan));
        assertSame(BlankSpan.INSTANCE, SpanContextUtils.getSpan(Context.ROOT));
    }
}
