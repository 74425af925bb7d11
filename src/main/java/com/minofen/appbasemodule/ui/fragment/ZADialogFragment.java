/*
 * A DialogFragment that hands its content view and dialog setup to a callback set through
 * setZADialogFragmentInterface. When a callback is set, onCreateView returns the view it builds,
 * and onCreateDialog passes it the superclass's dialog to adjust. Without a callback, both methods
 * use DialogFragment's defaults. The callback takes effect only if it is set before the dialog and
 * view are created.
 */
package com.minofen.appbasemodule.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ZADialogFragment extends DialogFragment {
    public interface ZADiaogFragmentInterface {
        /**
         * Receives the fragment itself, so the built view can act on it, for example by dismissing
         * it.
         */
        View onCreateView(ZADialogFragment f, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
        void onCreateDialog(Dialog dialog, Bundle savedInstanceState);
    }

    ZADiaogFragmentInterface zaDiaogFragmentInterface;

    public void setZADialogFragmentInterface(ZADiaogFragmentInterface zaDiaogFragmentInterface) {
        this.zaDiaogFragmentInterface = zaDiaogFragmentInterface;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (zaDiaogFragmentInterface != null) {
            return zaDiaogFragmentInterface.onCreateView(this, inflater, container, savedInstanceState);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        if (zaDiaogFragmentInterface != null) {
            zaDiaogFragmentInterface.onCreateDialog(d, savedInstanceState);
        }

        return d;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
