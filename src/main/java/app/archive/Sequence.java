/*
 * Declares an empty final type with no fields or methods.
 */
package app.archive;

public final class Sequence {
}
