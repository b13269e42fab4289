package com.google.firebase.installations.local;

/**
 * Stand-in for the installations library's stored entry (not served here): the four values that
 * TokenResultListener reads.
 */
public class PersistedInstallationEntry {
    private final boolean registered;
    private final String token;
    private final long tokenExpirationTimestamp;
    private final long tokenCreationTimestamp;

    /**
     * Public constructor in this stub; the library's class is abstract and built through its
     * builder.
     */
    public PersistedInstallationEntry(boolean registered, String token, long tokenExpirationTimestamp, long tokenCreationTimestamp) {
        this.registered = registered;
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
    }

    /** Whether the entry passes its check (is registered). */
    public boolean k() {
        return registered;
    }

    /** The token. */
    public String b() {
        return token;
    }

    /** The token's expiration timestamp. */
    public long c() {
        return tokenExpirationTimestamp;
    }

    /** The token's creation timestamp. */
    public long h() {
        return tokenCreationTimestamp;
    }
}
