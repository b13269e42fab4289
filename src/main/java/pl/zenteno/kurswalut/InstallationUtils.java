package pl.zenteno.kurswalut;

import com.google.firebase.installations.local.PersistedInstallationEntry;

public class InstallationUtils {
    private final Clock clock;

    public InstallationUtils(Clock clock) {
        this.clock = clock;
    }

    /**
     * A token is expired from its expiration timestamp (ms) on.
     */
    public boolean isTokenExpired(PersistedInstallationEntry entry) {
        return entry.c() <= clock.now();
    }
}
