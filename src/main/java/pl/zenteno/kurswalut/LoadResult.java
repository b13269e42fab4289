package pl.zenteno.kurswalut;

/**
 * Declares no members; only the implicit public constructor exists.
 */
public final class LoadResult {
}
