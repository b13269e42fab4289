package pl.interia.rodo;

import android.util.Pair;

/**
 * Stand-in for the consent library (not served here). No consent is collected, so the ad
 * targeting it gives asks for non-personalised ads.
 */
public final class RodoAppConnector {
    public static final RodoAppConnector INSTANCE = new RodoAppConnector();

    public Pair<String, String> getDFPKeyword() {
        return new Pair<>("npa", "1");
    }
}
