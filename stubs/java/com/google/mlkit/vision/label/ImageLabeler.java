// Stand-in for com.google.mlkit.vision.label.ImageLabeler (ML Kit image labelling). The members the
// project's FirebaseDetector calls: process and close.
package com.google.mlkit.vision.label;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

public interface ImageLabeler extends Closeable {

    @NonNull
    Task<List<ImageLabel>> process(@NonNull InputImage image);

    @Override
    void close();
}
