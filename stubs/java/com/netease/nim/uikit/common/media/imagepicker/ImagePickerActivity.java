// Stand-in for the NetEase NIM UIKit's own album screen (the project's customised kit): a screen
// without a view that opens the system picker for images or videos and returns the picked items as
// local files in ImagePickerLauncher.EXTRA_RESULT_ITEMS.
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {
    private static final String EXTRA_OPTION = "nim_picker_option";
    private static final int REQUEST_SYSTEM_PICKER = 1;
    private ImagePickerOption option;

    static Intent newIntent(Context context, ImagePickerOption option) {
        return new Intent(context, ImagePickerActivity.class).putExtra(EXTRA_OPTION, option);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (ImagePickerOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (option == null) {
            option = DefaultImagePickerOption.getInstance();
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(isVideo() ? "video/*" : "image/*");
        if (option.isMultiMode() && option.getSelectMax() > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (option.getTitle() != null) {
            pick.putExtra(Intent.EXTRA_TITLE, option.getTitle());
        }
        startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        ArrayList<GLImage> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = Math.max(option.getSelectMax(), 1);
            for (Uri uri : pickedUris(data)) {
                if (items.size() >= max) {
                    break;
                }
                File file = ImagePickerLauncher.copyToCache(this, uri);
                if (file != null) {
                    items.add(new GLImage(file.getAbsolutePath()));
                }
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            if (isVideo()) {
                result.putExtra(ImagePickerLauncher.EXTRA_RESULT_ITEMS, items.get(0));
            } else {
                result.putExtra(ImagePickerLauncher.EXTRA_RESULT_ITEMS, items);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private boolean isVideo() {
        return option.getPickType() == ImagePickerOption.PickType.Video;
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
