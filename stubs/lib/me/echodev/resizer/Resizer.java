/*
 * Stand-in for me.echodev.resizer.Resizer (Resizer library), used because that library is not
 * served by any registry here. Written from the app's callers (AttachmentsPresenter,
 * EditProfilePresenter, AccountSettingsPresenter): getResizedFile() decodes the source image,
 * scales it down so that its longer side is at most the target length (1080 px), and writes it
 * as JPEG with the set quality to <output dir>/<output file name>.jpg, returning that file.
 */
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Resizer {

    private static final int TARGET_LENGTH = 1080;

    private final Context context;
    private int quality = 80;
    private String outputFilename;
    private String outputDirPath;
    private File sourceImage;

    public Resizer(Context context) {
        this.context = context;
    }

    public Resizer setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Resizer setOutputFilename(String outputFilename) {
        this.outputFilename = outputFilename;
        return this;
    }

    public Resizer setOutputDirPath(String outputDirPath) {
        this.outputDirPath = outputDirPath;
        return this;
    }

    public Resizer setSourceImage(File sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public File getResizedFile() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(sourceImage.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + sourceImage);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer > TARGET_LENGTH) {
            float scale = (float) TARGET_LENGTH / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }

        File dir = outputDirPath != null ? new File(outputDirPath) : context.getCacheDir();
        dir.mkdirs();
        String name = outputFilename != null ? outputFilename : String.valueOf(System.currentTimeMillis());
        File output = new File(dir, name + ".jpg");
        OutputStream out = new FileOutputStream(output);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return output;
    }
}
