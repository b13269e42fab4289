/*
 * Glide header parser that reports only EXIF orientation. Both getType overloads answer UNKNOWN,
 * leaving type detection to other parsers. The ByteBuffer overload wraps the buffer in a stream
 * and defers to the stream overload, which reads the orientation tag with ExifInterface.
 */
package pl.zenteno.kurswalut;

import android.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ExifOrientationParser implements ImageHeaderParser {

    @Override
    public ImageType getType(ByteBuffer byteBuffer) { return ImageType.UNKNOWN; }

    @Override
    public ImageType getType(InputStream inputStream) { return ImageType.UNKNOWN; }

    @Override
    public int getOrientation(final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        return getOrientation(ByteBufferUtil.toStream(byteBuffer), arrayPool);
    }

    @Override
    public int getOrientation(final InputStream is, @SuppressWarnings("unused") final ArrayPool arrayPool) throws IOException {

        // READ THE ORIENTATION ...
        final ExifInterface exifReader = new ExifInterface(is);
        // A missing tag defaults to ORIENTATION_NORMAL, so only an explicit undefined value
        // becomes Glide's UNKNOWN_ORIENTATION.
        final int exifOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // RETURN THE ORIENTATION ...
        return (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) ? exifOrientation : UNKNOWN_ORIENTATION;

    }
}
