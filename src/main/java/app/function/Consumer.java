/*
 * Callback that receives one value of type T through accept().
 */
package app.function;

public interface Consumer<T> {
    void accept(T v);
}
