package pl.zenteno.kurswalut;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class RobotoFontHelper {

    /**
     * Roboto is Android's sans-serif; style is a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
     */
    public static void applyFont(Context context, TextView textView, int style) {
        textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
    }
}
