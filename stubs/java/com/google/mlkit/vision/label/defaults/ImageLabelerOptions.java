// Stand-in for com.google.mlkit.vision.label.defaults.ImageLabelerOptions (ML Kit image labelling):
// options of the default on-device labeller. Only DEFAULT_OPTIONS, which the project's
// FirebaseDetector uses.
package com.google.mlkit.vision.label.defaults;

public class ImageLabelerOptions {

    public static final ImageLabelerOptions DEFAULT_OPTIONS = new ImageLabelerOptions();

    private ImageLabelerOptions() {
    }
}
