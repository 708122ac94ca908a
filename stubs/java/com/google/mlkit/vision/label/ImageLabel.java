// Stand-in for com.google.mlkit.vision.label.ImageLabel (ML Kit image labelling): one label of an
// image. Only the member the project's FirebaseDetector calls, getText.
package com.google.mlkit.vision.label;

import androidx.annotation.NonNull;

public class ImageLabel {

    private final String text;

    public ImageLabel(@NonNull String text) {
        this.text = text;
    }

    @NonNull
    public String getText() {
        return text;
    }
}
