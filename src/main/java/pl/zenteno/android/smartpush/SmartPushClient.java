package pl.zenteno.android.smartpush;

public enum SmartPushClient {
    ZENTENO
}
