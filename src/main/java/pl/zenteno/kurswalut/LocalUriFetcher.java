package pl.zenteno.kurswalut;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens data of type T behind a local Uri through a ContentResolver.
 */
public abstract class LocalUriFetcher<T> {
    public final ContentResolver contentResolver;
    public final Uri uri;

    public LocalUriFetcher(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    public abstract void close(T data) throws IOException;

    public abstract Class<T> getDataClass();

    public abstract T openDescriptor(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;
}
