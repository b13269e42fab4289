package pl.zenteno.kurswalut;

/**
 * Called when a {@link Task} fails.
 */
public interface FailureListener {
    void onFailure(Exception e);
}
