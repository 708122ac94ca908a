/*
 * Holds one loading dialog per fragment in the public loading field, built with getContext. Calls
 * from other threads reach the UI thread through getActivity().runOnUiThread. A titled dialog is
 * swapped for a plain one by showLoading(tips), every call of the cancelable and title overloads
 * creates a fresh dialog, and endLoading and onDestroy dismiss the current one. The field is not
 * cleared after dismissal.
 */
package com.netease.nim.uikit.custom.fragment;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.custom.weidget.LoadingDialog;

public class MBaseFragment extends Fragment {
    public LoadingDialog loading;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * Shows the dialog only when creating it; an existing dialog, even a dismissed one, only gets
     * new tips.
     */
    public void setLoading(final String tips) {
        if (loading == null) {
            loading = new LoadingDialog(getContext());
            loading.setTips(tips);
            loading.show();
        } else {
            loading.setTips(tips);
        }
    }

    public void showLoading(final String tips) {
        // Rebuilds only when there is no dialog yet or the current one has a title; a plain dialog
        // is reused.
        if (loading == null || loading.isWithTitle()) {
            endLoading();
            loading = new LoadingDialog(getContext());
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loading.setTips(tips);
            loading.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setTips(tips);
                    loading.show();
                }
            });
        }
    }

    public void showLoading(final String tips, final boolean cancelable) {
        // A detached fragment shows nothing.
        if (isDetached()) {
            return;
        }
        // The previous dialog is dismissed on the calling thread; the new one is then built on the
        // UI thread, directly or by posting.
        endLoading();
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loading = new LoadingDialog(getContext(), tips, cancelable);
            loading.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = new LoadingDialog(getContext(), tips, cancelable);
                    loading.show();
                }
            });
        }
    }

    public void showLoading(final String tips, final String title) {
        endLoading();
        loading = new LoadingDialog(getContext(), tips, title);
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
     * True only while a dialog exists and is on screen.
     */
    public boolean isLoading() {
        return loading != null && loading.isShowing();
    }

}
