/*
 * Works in two steps that must run in order. fetch only builds the request URL and stores it in a
 * field. fetchAsync later sends whatever URL the last fetch stored on an io thread, parses the
 * JSON body with Gson, and delivers each item and then the outcome on the main thread.
 */
package app.rate;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.wellatra.mytravelnote.server.vo.ExchangeRateItem;
import com.wellatra.mytravelnote.server.vo.ExchangeRateResponse;

import java.util.HashSet;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the rate server (base URL in Remote Config "remote_rate_server") for the rates of the
 * given currencies against the standard one: GET rates?base=STD&symbols=A,B[&key=K] answers an
 * ExchangeRateResponse whose items carry the currency code in exid.
 */
public class ExchangeRateService implements RateSource<String> {
    private HttpUrl url;

    @Override
    public void fetch(HashSet<String> codes, String standard, String apiKey) {
        // The codes are joined with commas in the HashSet's iteration order, so with base KRW the
        // query is base=KRW&symbols=EUR,USD or USD,EUR, whichever order the set yields.
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseRemoteConfig.getInstance().getString("remote_rate_server"))
                .newBuilder().addPathSegment("rates")
                .addQueryParameter("base", standard)
                .addQueryParameter("symbols", String.join(",", codes));
        // The key is optional; without one the parameter is left out entirely.
        if (apiKey != null) {
            builder.addQueryParameter("key", apiKey);
        }
        url = builder.build();
    }

    private ExchangeRateResponse load(HttpUrl url) throws Exception {
        // Runs synchronously on the caller's thread; try-with-resources closes the response after
        // Gson has read the body stream.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("rate server answered " + response.code());
            }
            return new Gson().fromJson(response.body().charStream(), ExchangeRateResponse.class);
        }
    }

    @Override
    public Subscription fetchAsync(final RateCallback<String> callback) {
        // The URL is copied when fetchAsync is called, so a later fetch does not change a request
        // already under way.
        final HttpUrl target = url;
        return Observable.fromCallable(() -> load(target))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ExchangeRateResponse>() {
                    @Override
                    public void onNext(ExchangeRateResponse response) {
                        // Each item is reported with its exid as the currency code; onCompleted
                        // then reports success.
                        for (ExchangeRateItem item : response.getRates()) {
                            callback.onRate(item.getExid(), item.getRate());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        callback.onFinished(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors, a non-2xx status and parse failures all end here as
                        // onFinished(false).
                        callback.onFinished(false);
                    }
                });
    }
}
