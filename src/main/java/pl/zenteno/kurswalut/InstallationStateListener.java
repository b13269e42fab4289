package pl.zenteno.kurswalut;

import com.google.firebase.installations.local.PersistedInstallationEntry;

public interface InstallationStateListener {
    boolean onException(Exception e);

    boolean onStateReached(PersistedInstallationEntry persistedInstallation);
}
