/*
 * Stand-in for pl.aprilapps.easyphotopicker.DefaultCallback (EasyImage library), used because that
 * library is not served by any registry here. EasyImage.Callbacks with empty error and cancel
 * handlers; subclasses implement onImagePicked.
 */
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
