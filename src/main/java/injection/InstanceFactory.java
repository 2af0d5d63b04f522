/*
 * Supplies a T through get; nothing here fixes whether instances are shared.
 */
package injection;

public interface InstanceFactory<T> {
    T get();
}
