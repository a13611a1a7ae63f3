/*
 * Stand-in for pl.aprilapps.easyphotopicker.EasyImage (EasyImage library), used because that
 * library is not served by any registry here. Written from the app's caller (AttachmentsPresenter):
 * opens the camera (photo written through the app's FileProvider, authority
 * "<package>.my.package.name.provider", whose paths cover external storage), the gallery or the
 * document picker; handleActivityResult() turns the result into a java.io.File (picked content is
 * copied into the cache) and reports it to the Callbacks. Request codes it does not own are ignored.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    private static final int REQ_TAKE_PICTURE = 0x3A01;
    private static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x3A02;
    private static final int REQ_PICK_PICTURE_FROM_DOCUMENTS = 0x3A03;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_PHOTO_FILE = "last_photo_file";
    private static final String KEY_TYPE = "last_type";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static void openCamera(Activity activity, int type) {
        activity.startActivityForResult(cameraIntent(activity, type), REQ_TAKE_PICTURE);
    }

    public static void openCamera(Fragment fragment, int type) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity(), type), REQ_TAKE_PICTURE);
    }

    public static void openGallery(Activity activity, int type) {
        saveType(activity, type);
        activity.startActivityForResult(galleryIntent(), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openGallery(Fragment fragment, int type) {
        saveType(fragment.getActivity(), type);
        fragment.startActivityForResult(galleryIntent(), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openDocuments(Activity activity, int type) {
        saveType(activity, type);
        activity.startActivityForResult(documentsIntent(), REQ_PICK_PICTURE_FROM_DOCUMENTS);
    }

    public static void openDocuments(Fragment fragment, int type) {
        saveType(fragment.getActivity(), type);
        fragment.startActivityForResult(documentsIntent(), REQ_PICK_PICTURE_FROM_DOCUMENTS);
    }

    /** The photo file of the last camera request (null if none), e.g. to delete it when the user canceled. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_PHOTO_FILE, null);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        ImageSource source;
        if (requestCode == REQ_TAKE_PICTURE) {
            source = ImageSource.CAMERA;
        } else if (requestCode == REQ_PICK_PICTURE_FROM_GALLERY) {
            source = ImageSource.GALLERY;
        } else if (requestCode == REQ_PICK_PICTURE_FROM_DOCUMENTS) {
            source = ImageSource.DOCUMENTS;
        } else {
            return;
        }
        int type = prefs(activity).getInt(KEY_TYPE, 0);

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA) {
                file = lastlyTakenButCanceledPhoto(activity);
                if (file == null || file.length() == 0) {
                    throw new IOException("The camera returned no photo");
                }
                prefs(activity).edit().remove(KEY_PHOTO_FILE).apply();
            } else {
                if (data == null || data.getData() == null) {
                    throw new IOException("No picked content in the result");
                }
                file = copyToCache(activity, data.getData());
            }
            callbacks.onImagePicked(file, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static Intent cameraIntent(Context context, int type) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "EasyImage_" + System.currentTimeMillis() + ".jpg");
        prefs(context).edit()
                .putString(KEY_PHOTO_FILE, photo.getAbsolutePath())
                .putInt(KEY_TYPE, type)
                .apply();
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".my.package.name.provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private static Intent documentsIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        } else if (resolver.getType(uri) != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        }
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = new File(dir, "EasyImage_" + System.currentTimeMillis() + "." + extension);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    private static void saveType(Context context, int type) {
        prefs(context).edit().putInt(KEY_TYPE, type).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
