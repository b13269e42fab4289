package pl.zenteno.kurswalut;

import java.nio.charset.StandardCharsets;

/**
 * Campaigns as {@link ProtoStorage} keeps them; an expiration timestamp of 0 means none was given.
 */
public class CampaignsResponse {
    private final long expirationTimestamp;

    public CampaignsResponse(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public byte[] toByteArray() {
        return Long.toString(expirationTimestamp).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads back what toByteArray wrote.
     */
    public static ValueMapper<byte[], CampaignsResponse> parser() {
        return bytes -> new CampaignsResponse(Long.parseLong(new String(bytes, StandardCharsets.UTF_8)));
    }
}
