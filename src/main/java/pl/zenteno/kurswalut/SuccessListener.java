package pl.zenteno.kurswalut;

/**
 * Called when a {@link Task} completes successfully.
 */
public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
