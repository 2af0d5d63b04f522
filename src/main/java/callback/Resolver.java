/*
 * Defines a resolver that turns a Task<T> into a result of type T.
 */
package callback;

public interface Resolver {
    <T> T resolve(Task<T> task);

    interface Task<T> {
        T run();
    }
}
