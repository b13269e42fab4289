package pl.zenteno.kurswalut;

public class TokenResult {
    private final String token;
    private final long tokenExpirationTimestamp;
    private final long tokenCreationTimestamp;

    private TokenResult(String token, long tokenExpirationTimestamp, long tokenCreationTimestamp) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.tokenCreationTimestamp = tokenCreationTimestamp;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }

    public long getTokenCreationTimestamp() {
        return tokenCreationTimestamp;
    }

    public static class Builder {
        private String token;
        private long tokenExpirationTimestamp;
        private long tokenCreationTimestamp;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            return this;
        }

        public Builder setTokenCreationTimestamp(long tokenCreationTimestamp) {
            this.tokenCreationTimestamp = tokenCreationTimestamp;
            return this;
        }

        public TokenResult build() {
            return new TokenResult(token, tokenExpirationTimestamp, tokenCreationTimestamp);
        }
    }
}
