package pl.zenteno.kurswalut;

/**
 * The text of a {@link ButtonModel}.
 */
public class TextModel {
    public final String text;

    public TextModel(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextModel && CommonUtils.equalObjects(text, ((TextModel) o).text);
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
