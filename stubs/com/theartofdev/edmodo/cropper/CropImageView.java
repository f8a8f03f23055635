// Stand-in for Android-Image-Cropper: only the guideline setting is used (the stand-in does not crop).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
