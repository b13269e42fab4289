/*
 * Opens content URIs as ParcelFileDescriptors by filling in the open, close and data-class hooks
 * of the LocalUriFetcher base, using the resolver and URI given to the constructor.
 */
package pl.zenteno.kurswalut;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/** A fetcher for {@link ParcelFileDescriptor}s from {@link ContentResolver}s using content URIs. */
public class ParcelFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {

    public ParcelFileDescriptorFetcher(final ContentResolver contentResolver, final Uri uri) {
        super(contentResolver, uri);
    }

    @Override
    public void close(final ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    public ParcelFileDescriptor openDescriptor(final Uri uri, final ContentResolver contentResolver) throws FileNotFoundException {
        // Opens the URI read-only. A null result from the resolver becomes a
        // FileNotFoundException, so callers see one failure type.
        AssetFileDescriptor assetFd = contentResolver.openAssetFileDescriptor(uri, "r");
        if (assetFd == null) {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        }
        // Only the ParcelFileDescriptor is handed on; the asset descriptor's start offset and
        // length are not passed along. close later closes this descriptor.
        return assetFd.getParcelFileDescriptor();
    }
}
