package pl.zenteno.kurswalut;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Keeps one {@link CampaignsResponse} in a file of the app's files dir.
 */
public class ProtoStorage {
    private final File file;

    public ProtoStorage(Application application, String fileName) {
        this.file = new File(application.getFilesDir(), fileName);
    }

    /**
     * Empty when nothing is stored.
     */
    public <T> Maybe<T> read(ValueMapper<byte[], T> parser) {
        return Maybe.fromCallable(() -> file.exists() ? parser.apply(Files.readAllBytes(file.toPath())) : null);
    }

    public Completable write(CampaignsResponse response) {
        return Completable.fromAction(() -> Files.write(file.toPath(), response.toByteArray()));
    }
}
