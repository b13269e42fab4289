package pl.zenteno.kurswalut;

/**
 * What SmartPush hands its worker.
 */
public final class PushConfig {
    public final String developerId;
    public final Long interval;
    public final long lifetime;
    public final boolean debug;

    public PushConfig(String developerId, Long interval, long lifetime, boolean debug) {
        this.developerId = developerId;
        this.interval = interval;
        this.lifetime = lifetime;
        this.debug = debug;
    }
}
