package app.rate;

import java.util.HashSet;

import rx.Subscription;

/**
 * A source of exchange rates against one standard currency. fetch sets up the request and
 * fetchAsync runs it, reporting each rate and then whether it succeeded.
 */
public interface RateSource<K> {

    void fetch(HashSet<K> codes, K standard, String apiKey);

    Subscription fetchAsync(RateCallback<K> callback);

    interface RateCallback<K> {
        /** rate is how many units of the standard currency one unit of code is worth. */
        void onRate(K code, double rate);

        void onFinished(boolean success);
    }
}
