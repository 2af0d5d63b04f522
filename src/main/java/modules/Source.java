/*
 * Has no fields or methods of its own, so its instances differ only by identity.
 */
package modules;

public final class Source {
}
