package app.ui;

/**
 * Receives the result of a dialog or picker.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
