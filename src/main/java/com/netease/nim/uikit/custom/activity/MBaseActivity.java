/*
 * Keeps at most one loading dialog per activity in the public loading field, which subclasses
 * share. The showLoading variants may build a new LoadingDialog, while endLoading and onDestroy
 * dismiss it. The field is never reset to null, so it still points at the last dialog after
 * dismissal.
 */
package com.netease.nim.uikit.custom.activity;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.custom.weidget.LoadingDialog;

public class MBaseActivity extends AppCompatActivity {
    public LoadingDialog loading;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * Calls show only when it creates the dialog; once a dialog exists, even a dismissed one, only
     * its tips change.
     */
    public void setLoading(final String tips) {
        if (loading == null) {
            loading = new LoadingDialog(this);
            loading.setTips(tips);
            loading.show();
        } else {
            loading.setTips(tips);
        }
    }

    public void showLoading(final String tips) {
        // A titled dialog left by the title overload is replaced by a plain one here; a plain
        // dialog is reused.
        if (loading == null || loading.isWithTitle()) {
            endLoading();
            loading = new LoadingDialog(this);
        }

        // The dialog is built on the calling thread; only setting tips and showing move to the UI
        // thread when called from elsewhere.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loading.setTips(tips);
            loading.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setTips(tips);
                    loading.show();
                }
            });
        }
    }

    public void showLoading(final String tips, final boolean cancelable) {
        if (isDestroyed()) {
            return;
        }
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so each
        // call gets a fresh dialog either way.
        runOnUiThread(() -> {
                endLoading();
                loading = new LoadingDialog(MBaseActivity.this, tips, cancelable);
                loading.show();
        });
    }

    public void showLoading(final String tips, final String title) {
        endLoading();
        loading = new LoadingDialog(MBaseActivity.this, tips, title);
        loading.show();
    }

    public void setLoadingCancelable(boolean cancelable) {
        if (loading != null) {
            loading.setCancelable(cancelable);
        }
    }

    public void endLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * False both before any dialog exists and after the last one was dismissed.
     */
    public boolean isLoading() {
        return loading != null && loading.isShowing();
    }
}
