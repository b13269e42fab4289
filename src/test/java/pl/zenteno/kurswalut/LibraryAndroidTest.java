package pl.zenteno.kurswalut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.arch.core.executor.TaskExecutor;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidTest {
    final Application app = RuntimeEnvironment.getApplication();
    final long[] now = {1000000000000L};
    final Clock clock = new Clock() {
        @Override public long now() { return now[0]; }
    };

    @Test
    public void appTaskExecutorRunsOnTheMainAndIoThreadsThroughItsDelegate() throws Exception {
        AppTaskExecutor executor = AppTaskExecutor.getInstance();
        List<String> ran = new ArrayList<>();
        AppTaskExecutor.runOnMainThread(() -> ran.add("main " + executor.isMainThread()));
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch io = new CountDownLatch(1);
        AppTaskExecutor.runOnIoThread(() -> { ran.add("io " + executor.isMainThread()); io.countDown(); });
        assertTrue(io.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("main true", "io false"), ran);

        executor.taskExecutor = new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable runnable) { ran.add("delegate io"); runnable.run(); }
            @Override public void postToMainThread(Runnable runnable) { ran.add("delegate main"); runnable.run(); }
            @Override public boolean isMainThread() { return false; }
        };
        try {
            AppTaskExecutor.getIoExecutor().execute(() -> ran.add("ran"));
            AppTaskExecutor.mainThreadExecutor.execute(() -> ran.add("ran"));
            assertEquals(Arrays.asList("main true", "io false", "delegate io", "ran", "delegate main", "ran"), ran);
        } finally {
            executor.taskExecutor = executor.defaultTaskExecutor;
        }
    }

    @Test
    public void campaignsCacheReadsMemoryFirstThenStorageAndDropsExpired() {
        ProtoStorage storage = new ProtoStorage(app, "campaigns");
        EligibleCampaignsCache cache = new EligibleCampaignsCache(storage, app, clock);
        cache.fetchEligibleCampaigns().test().assertNoValues().assertComplete();

        storage.write(new CampaignsResponse(now[0] + 5000)).blockingAwait();
        CampaignsResponse stored = cache.fetchEligibleCampaigns().blockingGet();
        assertEquals(now[0] + 5000, stored.getExpirationTimestamp());
        assertSame(stored, cache.cachedCampaigns);
        storage.write(new CampaignsResponse(now[0] + 9000)).blockingAwait();
        assertSame(stored, cache.fetchEligibleCampaigns().blockingGet());

        now[0] += 5000;
        assertNull(cache.fetchEligibleCampaigns().blockingGet());
    }

    @Test
    public void campaignsWithoutATimestampLastADayFromTheLegacyFile() throws Exception {
        EligibleCampaignsCache cache = new EligibleCampaignsCache(new ProtoStorage(app, "campaigns"), app, clock);
        cache.persistAsync(new CampaignsResponse(0)).blockingAwait();
        assertEquals(0, cache.fetchEligibleCampaigns().blockingGet().getExpirationTimestamp());

        File legacy = new File(app.getFilesDir(), "fiam_eligible_campaigns_cache_file");
        assertTrue(legacy.createNewFile() && legacy.setLastModified(now[0]));
        now[0] += TimeUnit.DAYS.toMillis(1) - 1000;
        assertFalse(cache.fetchEligibleCampaigns().isEmpty().blockingGet());
        now[0] += 1000;
        assertTrue(cache.fetchEligibleCampaigns().isEmpty().blockingGet());
    }

    @Test
    public void campaignsCacheIsClearedOnErrorAndKeptWhenAWriteFails() {
        ProtoStorage storage = new ProtoStorage(app, "campaigns");
        EligibleCampaignsCache failing = new EligibleCampaignsCache(storage, app, new Clock() {
            @Override public long now() { throw new IllegalStateException("clock"); }
        });
        failing.cachedCampaigns = new CampaignsResponse(1);
        failing.fetchEligibleCampaigns().test().assertError(IllegalStateException.class);
        assertNull(failing.cachedCampaigns);

        EligibleCampaignsCache cache = new EligibleCampaignsCache(new ProtoStorage(app, "missing/campaigns"), app, clock);
        CampaignsResponse kept = new CampaignsResponse(7);
        cache.cachedCampaigns = kept;
        cache.persistAsync(new CampaignsResponse(8)).test().assertError(Exception.class);
        assertSame(kept, cache.cachedCampaigns);
    }

    @Test
    public void tokenTaskIsResolvedOnlyByAValidUnexpiredEntry() throws Exception {
        TaskCompletionSource<TokenResult> source = new TaskCompletionSource<>();
        TokenResultListener listener = new TokenResultListener(new InstallationUtils(clock), source);
        assertFalse(listener.onStateReached(new PersistedInstallationEntry(false, "t", now[0] + 5000, 100)));
        assertFalse(listener.onStateReached(new PersistedInstallationEntry(true, "t", now[0], 100)));
        assertFalse(source.getTask().isComplete());

        assertTrue(listener.onStateReached(new PersistedInstallationEntry(true, "t", now[0] + 5000, 100)));
        TokenResult result = source.getTask().getResult();
        assertEquals("t", result.getToken());
        assertEquals(now[0] + 5000, result.getTokenExpirationTimestamp());
        assertEquals(100, result.getTokenCreationTimestamp());

        TaskCompletionSource<TokenResult> failed = new TaskCompletionSource<>();
        Exception error = new Exception("no network");
        assertTrue(new TokenResultListener(new InstallationUtils(clock), failed).onException(error));
        assertSame(error, failed.getTask().getException());
    }

    static byte[] jpeg(int orientation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        if (orientation > 0) {
            byte[] tiff = {'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
            int length = 2 + 6 + tiff.length;
            out.write(0xFF);
            out.write(0xE1);
            out.write(length >> 8);
            out.write(length & 0xFF);
            out.writeBytes("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(tiff);
        }
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }

    @Test
    public void exifOrientationIsReadFromAJpegAndUnknownWhenAbsent() throws Exception {
        ExifOrientationParser parser = new ExifOrientationParser();
        assertEquals(6, parser.getOrientation(new ByteArrayInputStream(jpeg(6)), null));
        assertEquals(3, parser.getOrientation(ByteBuffer.wrap(jpeg(3)), null));
        // The framework's ExifInterface gives an absent orientation as 0 (undefined), reported as -1.
        assertEquals(-1, parser.getOrientation(new ByteArrayInputStream(jpeg(0)), null));
    }

    public static class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return file.exists() && mode.equals("r") ? openReadOnly(file) : null;
        }

        static ParcelFileDescriptor openReadOnly(File file) {
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
    }

    @Test
    public void fileDescriptorFetcherOpensContentReadOnlyAndFailsOnANullDescriptor() throws Exception {
        Robolectric.setupContentProvider(FilesProvider.class, "pl.zenteno.kurswalut.files");
        Files.write(new File(app.getFilesDir(), "a.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        ParcelFileDescriptorFetcher fetcher = new ParcelFileDescriptorFetcher(app.getContentResolver(), Uri.parse("content://pl.zenteno.kurswalut.files/a.txt"));
        ParcelFileDescriptor descriptor = fetcher.openDescriptor(fetcher.uri, fetcher.contentResolver);
        try (FileInputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
            assertEquals("abc", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        fetcher.close(descriptor);

        Uri missing = Uri.parse("content://pl.zenteno.kurswalut.files/none.txt");
        assertEquals("FileDescriptor is null for: " + missing,
                assertThrows(FileNotFoundException.class, () -> fetcher.openDescriptor(missing, fetcher.contentResolver)).getMessage());
    }
}
