// Stand-in for the image-cropper library: holds the crop shapes the builder takes (the crop screen is CropImageActivity).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** OVAL only masks the preview; the saved picture is the whole rectangle. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
