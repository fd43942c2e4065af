/*
 * Callback with no argument and no result, invoked through run().
 */
package app.function;

public interface Action<T> {
    void run();
}
