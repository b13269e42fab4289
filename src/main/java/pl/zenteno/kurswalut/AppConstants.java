package pl.zenteno.kurswalut;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class AppConstants {

    /**
     * Writes and reads back "updateDate".
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    /**
     * Update periods in ms, indexed by "actualization_period"; index 0 means no automatic updates.
     */
    public static final long[] PERIODS = {0L, 3600000L, 3 * 3600000L, 6 * 3600000L, 12 * 3600000L, 24 * 3600000L};
}
