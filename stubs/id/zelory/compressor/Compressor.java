// Stand-in for Compressor (id.zelory.compressor) 1.x, the image compressor with a Builder and
// rx (RxJava 1) Observables; Maven Central serves only 2.x, whose API has neither.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Scales an image file down to a maximum height (keeping its aspect and turning it upright by its
 * EXIF orientation) and writes it as a JPEG of the same name into the app's cache directory.
 */
public class Compressor {
    private static final int QUALITY = 80;

    private final Context context;
    private final float maxHeight;

    private Compressor(Context context, float maxHeight) {
        this.context = context;
        this.maxHeight = maxHeight;
    }

    /**
     * Compresses file when subscribed to and emits the written file.
     */
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(file);
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }

        // Decode at the largest power-of-two reduction that stays at least maxHeight high.
        int sampleSize = 1;
        while (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode " + file);
        }

        Matrix matrix = new Matrix();
        if (decoded.getHeight() > maxHeight) {
            float scale = maxHeight / decoded.getHeight();
            matrix.postScale(scale, scale);
        }
        int orientation = new ExifInterface(file.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File directory = new File(context.getCacheDir(), "images");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File output = new File(directory, file.getName());
        FileOutputStream out = new FileOutputStream(output);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
        }
        if (result != decoded) {
            result.recycle();
        }
        decoded.recycle();
        return output;
    }

    public static class Builder {
        private final Context context;
        private float maxHeight = Float.MAX_VALUE;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The height in pixels the image is scaled down to if it is higher.
         */
        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Compressor build() {
            return new Compressor(context, maxHeight);
        }
    }
}
