// Stand-in for com.google.mlkit.vision.common.InputImage (ML Kit): an image handed to a detector.
// Only the member the project's FirebaseDetector calls, fromBitmap.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    @NonNull
    public static InputImage fromBitmap(@NonNull Bitmap bitmap, int rotationDegrees) {
        // Passes 360 or -90 too; ML Kit takes only 0, 90, 180, 270.
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("rotationDegrees must be 0, 90, 180 or 270");
        }
        return new InputImage(bitmap, rotationDegrees);
    }
}
