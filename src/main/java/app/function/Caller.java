/*
 * Callback whose call() produces and returns a value of type T.
 */
package app.function;

public interface Caller<T> {
    T call();
}
