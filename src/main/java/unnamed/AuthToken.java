/*
 * An empty final class with no fields, methods or supertype.
 */
package unnamed;

public final class AuthToken {
}
