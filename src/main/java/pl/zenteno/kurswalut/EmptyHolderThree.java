/*
 * Declares an empty final class with no members or behavior.
 */
package pl.zenteno.kurswalut;

public final class EmptyHolderThree {
}
