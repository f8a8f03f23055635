/*
 * Declares a store of long values keyed by string, with a default value on lookup and a clear
 * operation.
 */
package cache;

public interface LongCache {

    void put(String key, long value);

    long get(String key, long defaultVal);

    void clear();
}
