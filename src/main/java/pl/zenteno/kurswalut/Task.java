package pl.zenteno.kurswalut;

import java.util.concurrent.Executor;

/**
 * Represents an asynchronous operation.
 *
 * @param <ResultT> The result type of the {@link Task}.
 */
public abstract class Task<ResultT> {
    /**
     * Returns whether this {@link Task} has completed.
     */
    public abstract boolean isComplete();

    /**
     * Returns whether this {@link Task} completed successfully.
     */
    public abstract boolean isSuccessful();

    /**
     * Adds a {@link FailureListener} to this {@link Task}, run on the given {@code executor}.
     *
     * @param executor The executor to run the listener
     * @param listener The listener to be called if the task fails
     * @return This {@link Task}.
     */
    public abstract Task<ResultT> addOnFailureListener(Executor executor, FailureListener listener);

    /**
     * Adds a {@link SuccessListener} to this {@link Task}, run on the given {@code executor}.
     *
     * @param executor The executor to run the listener
     * @param listener The listener to be called if the task completes
     *                 successfully
     * @return This {@link Task}.
     */
    public abstract Task<ResultT> addOnSuccessListener(Executor executor, SuccessListener<? super ResultT> listener);

    /**
     * Returns the result of the {@link Task}.
     *
     * @return The result of the {@link Task}.
     */
    public abstract ResultT getResult();

    /**
     * Returns the exception that caused the {@link Task} to fail.
     *
     * @return The exception that caused the {@link Task} to fail.
     */
    public abstract Exception getException();

    /**
     * Adds a {@link CompletionListener} to the {@link Task}
     * that will be called when the {@link Task} completes.
     */
    public abstract Task<ResultT> addOnCompleteListener(CompletionListener<ResultT> listener);
}
