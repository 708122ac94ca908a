/*
 * A process-wide singleton holds one image labeller. The labeller is built lazily and can be
 * closed at any time. detector() reopens it if needed, decodes the file into a bitmap, and runs
 * the bitmap through the labeller asynchronously, then joins the label texts of the result.
 * Because the instance is shared, openLabeler and closeLabeler act on the same labeller for every
 * caller.
 */
package com.netease.nim.uikit.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

/**
 * On-device image labelling of a local picture. The labels come back joined by "," (for example
 * "Cat,Pet"), or empty when nothing was recognised; PostImgActivity sends them as the post's
 * "related" field. The callback runs on the main thread.
 */
public class FirebaseDetector {

    /**
     * Created once, under the class lock in getInstance, and never cleared in this class.
     */
    private static FirebaseDetector instance;
    /**
     * Set by openLabeler and set to null by closeLabeler; null means closed.
     */
    private ImageLabeler labeler;

    private FirebaseDetector() {
    }

    /**
     * The on-device labeller needs no context; the parameter is kept for the callers.
     */
    public static synchronized FirebaseDetector getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseDetector();
        }
        return instance;
    }

    public void openLabeler() {
        if (labeler == null) {
            labeler = ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS);
        }
    }

    public void closeLabeler() {
        if (labeler != null) {
            labeler.close();
            // Cleared so that the next openLabeler builds a new client instead of reusing the
            // closed one.
            labeler = null;
        }
    }

    /**
     * ok is false, with null labels, when the image cannot be read or the labeller fails.
     */
    public void detector(String imagePath, DetectorCallback callback) {
        // A screen opened while the previous one was still closing the shared labeller reopens it.
        openLabeler();
        // The whole file is decoded at full size. The rotation passed to fromBitmap below is 0, so
        // the image is labelled as it is stored.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            callback.onResult(false, null);
            return;
        }
        labeler.process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(labels -> {
                    StringBuilder builder = new StringBuilder();
                    for (ImageLabel label : labels) {
                        // A separator goes only between labels: ["Cat", "Pet"] becomes "Cat,Pet".
                        // An empty list leaves the builder empty, and ok is still true.
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(label.getText());
                    }
                    // The StringBuilder itself is passed as the CharSequence.
                    callback.onResult(true, builder);
                })
                .addOnFailureListener(e -> callback.onResult(false, null));
    }

    public interface DetectorCallback {
        void onResult(boolean ok, CharSequence labels);
    }
}
