/*
 * Base class for dialog fragments that cover the whole screen. onCreateDialog inflates a shared
 * layout, sets the subclass's getTitle on the toolbar with a close icon, and keeps the content
 * LinearLayout for subclasses to fill. The fragment is the toolbar's navigation listener, so each
 * subclass's onClick handles the close icon.
 */
package com.gn.codebase.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gn.codebase.R;
import com.gn.codebase.customview.DrawShadowFrameLayout;

public abstract class FullScreenFragment extends DialogFragment implements View.OnClickListener {

    protected abstract String getTitle();

    /**
     * contentLayout is assigned only in onCreateDialog, so it is null before the dialog is built.
     */
    protected LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent because the Dialog becomes its container through
        // setContentView.
        View view = inflater.inflate(R.layout.fragment_full_screen_dialog, null, false);

        DrawShadowFrameLayout drawFrameLayout = (DrawShadowFrameLayout) view.findViewById(R.id.frame_content);
        // The shadow frame is optional in the layout. The toolbar is not null-checked, so the
        // layout must contain R.id.toolbar.
        if (drawFrameLayout != null) {
            drawFrameLayout.setShadowVisible(true, false);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(this);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);

        Dialog fullScreenDialog = new Dialog(getActivity(), R.style.FullScreenDialogWithStatusBarTheme);
        // requestWindowFeature has to run before setContentView. Android throws if a window
        // feature is requested after content is set.
        fullScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenDialog.setContentView(view);
        // The transparent background and MATCH_PARENT size let the inflated layout fill the whole
        // window.
        fullScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullScreenDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The exit and enter animation comes from a style resource set directly on the window
        // attributes.
        fullScreenDialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialogAnim;

        return fullScreenDialog;
    }
}
