/*
 * Text view that sets a Roboto typeface through RobotoFontHelper as soon as it is constructed.
 * Views created in code get the normal style, while views inflated from XML take their style from
 * the custom robotoStyle attribute.
 */
package pl.zenteno.kurswalut.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import pl.zenteno.kurswalut.RobotoFontHelper;
import pl.zenteno.kurswalut.R;

public class TextViewRoboto extends AppCompatTextView {

    public TextViewRoboto(Context context) {
        super(context);
        RobotoFontHelper.applyFont(context, this, Typeface.NORMAL);
    }

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRobotoStyle(context, attrs);
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoStyle(context, attrs);
    }

    private void applyRobotoStyle(Context context, AttributeSet attrs) {
        TypedArray styleArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewRoboto, 0, 0);
        // Falls back to Typeface.NORMAL when the attribute is absent.
        int typefaceValue = styleArray.getInt(R.styleable.TextViewRoboto_robotoStyle, Typeface.NORMAL);
        // The style value has already been copied out, so the TypedArray can be recycled before
        // the font is applied.
        styleArray.recycle();
        RobotoFontHelper.applyFont(context, this, typefaceValue);
    }
}
