package app.callback;

/**
 * Result of an asynchronous task: a value on success, a code and an error otherwise.
 */
public interface Callback<T, E> {
    void onSuccess(T result);

    void onFailure(int code, E error);
}
