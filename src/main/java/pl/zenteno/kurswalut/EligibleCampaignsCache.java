package pl.zenteno.kurswalut;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Maybe;
/**
 * A memory cache of campaigns backed by a {@link ProtoStorage}.
 */
public class EligibleCampaignsCache {

    public CampaignsResponse cachedCampaigns;
    public final ProtoStorage localStore;
    public final Application application;
    public final Clock clock;

    public EligibleCampaignsCache(ProtoStorage localStore, Application application, Clock clock) {
        this.localStore = localStore;
        this.application = application;
        this.clock = clock;
    }

    private CampaignsResponse getCachedCampaigns() throws Exception {
        return cachedCampaigns;
    }

    private void cacheCampaigns(CampaignsResponse campaigns) throws Exception {
        this.cachedCampaigns = campaigns;
    }

    /**
     * Drops the in-memory value after an error so it is not served again from memory.
     */
    private void clearCachedCampaigns(Throwable e) throws Exception {
        this.cachedCampaigns = null;
    }

    /**
     * Updates memory only. persistAsync calls it after the storage write completes.
     */
    private void persistCampaigns(CampaignsResponse campaigns) throws Exception {
        this.cachedCampaigns = campaigns;
    }

    /**
     * This method fetches the eligible campaigns from the memory cache.
     * In case of a cache miss, it attempts to fetch them from the persistent cache.
     *
     * @return campaigns that have not expired
     */
    public Maybe<CampaignsResponse> fetchEligibleCampaigns() {
        // Reads the in-memory cache.
        return Maybe.fromCallable(
                        this::getCachedCampaigns)
                // On a miss, reads the persistent storage and updates the in-memory cache.
                .switchIfEmpty(localStore.read(CampaignsResponse.parser())
                        .doOnSuccess(this::cacheCampaigns))
                // Keeps only campaigns that have not expired.
                .filter(this::shouldRefresh)
                // Clears the in-memory cache on errors.
                .doOnError(this::clearCachedCampaigns);
    }

    /**
     * Returns true while the campaigns are still usable. A zero expiration timestamp means none
     * was stored, so the legacy file's age decides instead.
     */
    public final boolean shouldRefresh(CampaignsResponse response) {

        long expirationTimestamp = response.getExpirationTimestamp();
        long now = clock.now();

        File legacyCache = new File(application.getApplicationContext().getFilesDir(), "fiam_eligible_campaigns_cache_file");

        // a stored expiration timestamp decides whether the campaigns are still valid
        if (expirationTimestamp != 0) {
            // Strict comparison, so the campaigns count as expired at exactly their expiration
            // time.
            return now < expirationTimestamp;

            // otherwise the legacy cache file is valid for one day after it was written
        } else if (legacyCache.exists()) {
            // A file modified at time t stays valid until t + 86,400,000 ms.
            return now < legacyCache
                    .lastModified() + TimeUnit.DAYS.toMillis(1);
        } else {
            // No expiration timestamp and no legacy file means the campaigns are kept.
            return true;
        }
    }

    public Completable persistAsync(final CampaignsResponse response) {
        // Memory is updated only after the storage write completes, so a failed write leaves the
        // memory cache unchanged.
        return localStore.write(response).doOnComplete(() -> persistCampaigns(response));
    }

}
