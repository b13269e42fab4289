package pl.zenteno.kurswalut;

/**
 * Listener called when a {@link Task} completes.
 *
 * @param <ResultT> The result type of the {@link Task}.
 */
public interface CompletionListener<ResultT> {
  /**
   * Called when the {@link Task} is complete.
   */
  void onComplete(Task<ResultT> task);
}
