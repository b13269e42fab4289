/*
 * Holds a button's text model and color string as final fields. The nested builder collects both
 * values and refuses to build unless the color is non-empty and the text is non-null. Equality and
 * hashing are based on both fields.
 */
package pl.zenteno.kurswalut;

import android.text.TextUtils;

/**
 * Model object for a button with text and a color.
 */
public class ButtonModel {
    /**
     * Text to display be on the button.
     */
    public final TextModel text;

    /**
     * Color of the button.
     */
    public final String color;

    public static ButtonModelBuilder builder() {
        return new ButtonModelBuilder();
    }

    public ButtonModel(TextModel text, String color) {
        this.text = text;
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public TextModel getText() {
        return text;
    }

    /**
     * Compares hash codes first as a quick reject, then text and color. Both fields are
     * dereferenced, so a model made through the constructor with a null field throws here;
     * builder-made models never have one.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ButtonModel)) return false;
        ButtonModel model = (ButtonModel) o;
        if (this.hashCode() != model.hashCode()) return false;
        if (!this.text.equals(model.text)) return false;
        if (!this.color.equals(model.color)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Sums the two field hashes, so equal models always hash alike, which the early hash check
        // in equals depends on.
        return this.text.hashCode() + this.color.hashCode();
    }

    /**
     * Builder for the ButtonModel.
     */
    public static class ButtonModelBuilder {

        public TextModel text;
        public String color;

        /**
         * Color is checked before text, so a builder missing both reports the color error.
         */
        public ButtonModel build() {
            if (TextUtils.isEmpty(color)) throw new IllegalArgumentException("Button model must have a color");
            if (text == null) throw new IllegalArgumentException("Button model must have text");
            return new ButtonModel(text, color);
        }

        public ButtonModelBuilder setColor(String color) {
            this.color = color;
            return this;
        }

        public ButtonModelBuilder setText(TextModel text) {
            this.text = text;
            return this;
        }
    }
}
