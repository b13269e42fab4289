package pl.zenteno.kurswalut;

/**
 * Reads the address of a feed item's enclosure.
 */
public class EnclosureParser {
    private String url;

    public void parse(String enclosureUrl) {
        url = enclosureUrl == null ? null : enclosureUrl.trim();
    }

    public String getUrl() {
        return url;
    }
}
