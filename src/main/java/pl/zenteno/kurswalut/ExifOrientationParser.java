package pl.zenteno.kurswalut;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Supplies only EXIF orientation; image type is never detected.
 */
public final class ExifOrientationParser implements ImageHeaderParser {

    @Override
    public ImageType getType(ByteBuffer byteBuffer) { return ImageType.UNKNOWN; }

    @Override
    public ImageType getType(InputStream inputStream) { return ImageType.UNKNOWN; }

    @Override
    public int getOrientation(final InputStream is, @SuppressWarnings("unused") final ArrayPool arrayPool) throws IOException {

        // READ THE ORIENTATION ...
        final ExifReader exifReader = new ExifReader(is);
        // A missing tag yields 1. A stored 0 is reported as -1 below.
        final int exifOrientation = exifReader.getAttributeInt("Orientation", 1);

        // RETURN THE ORIENTATION ...
        return (exifOrientation != 0) ? exifOrientation : -1;

    }
}
