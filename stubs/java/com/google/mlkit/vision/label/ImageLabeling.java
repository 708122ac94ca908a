// Stand-in for com.google.mlkit.vision.label.ImageLabeling (ML Kit image labelling).
//
// PLAIN STAND-IN: the real labeller runs an on-device image classification model, which is not in
// this build and is not rebuilt here. This labeller cannot recognise anything: every image it is
// given is answered with an empty label list (a successful task with no labels). After close(),
// process() fails its task, as the real client does once closed.
package com.google.mlkit.vision.label;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

import java.util.ArrayList;
import java.util.List;

public class ImageLabeling {

    private ImageLabeling() {
    }

    @NonNull
    public static ImageLabeler getClient(@NonNull ImageLabelerOptions options) {
        // The options are ignored here; ML Kit's client applies them, such as the default
        // labeller's confidence threshold.
        return new NoModelLabeler();
    }

    private static class NoModelLabeler implements ImageLabeler {
        private volatile boolean closed;

        @NonNull
        @Override
        public Task<List<ImageLabel>> process(@NonNull InputImage image) {
            TaskCompletionSource<List<ImageLabel>> source = new TaskCompletionSource<>();
            if (closed) {
                source.setException(new IllegalStateException("This detector is already closed"));
            } else {
                Log.w("ImageLabeling", "no image-labelling model in this build: the image cannot be recognised, no labels");
                source.setResult(new ArrayList<>());
            }
            return source.getTask();
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
