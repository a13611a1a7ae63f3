/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper library), used
 * because that library is not served by any registry here. The app only uses its option enums
 * (guidelines and crop shape) when it builds a CropImage request, so only those are here.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop guidelines are drawn. */
    public enum Guidelines {
        ON
    }

    /** Shape of the crop window. */
    public enum CropShape {
        OVAL
    }
}
