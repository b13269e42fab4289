package pl.zenteno.kurswalut;

import android.graphics.Typeface;

/**
 * Callback to be invoked when font fetch requests complete.
 */
public abstract class FontCallback {
    /**
     * Called when there's a failure while attempting to fetch the font.
     *
     * @param reason the failure reason
     */
    public abstract void onFontRetrievalFailed(int reason);

    /**
     * Called when the font has been retrieved.
     *
     * @param typeface the font ready for use.
     */
    public abstract void onFontRetrieved(Typeface typeface, boolean sync);

}
