/*
 * Shows a full-screen, transparent, non-cancelable loading dialog with a spinning image and an
 * optional caption. All three constructors lead to init(String), which inflates the layout, fills
 * and shows the caption only for a non-null string, and sets up the window. show restarts the
 * animation each time the dialog appears.
 */
package com.melvirix.fuzew.screen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvirix.fuzew.R;

public class LoadingDialog extends AlertDialog {

    private ImageView mLoadingImage;

    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    public LoadingDialog(Context context, String str) {
        super(context);
        init(str);
    }

    public LoadingDialog(Context context, int stringId) {
        super(context);
        init(stringId);
    }

    private void init() {
        init(null);
    }

    /**
     * Calling either init again inflates a fresh layout, replaces the view and points
     * mLoadingImage at the new image.
     */
    public void init(int stringId) {
        String str = getContext().getString(stringId);
        init(str);
    }

    public void init(String str) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        mLoadingImage = contentView.findViewById(R.id.loading_image);

        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_indefinitely);
        mLoadingImage.startAnimation(loadingAnimation);

        if(str != null) {
            TextView explainText = contentView.findViewById(R.id.loading_explain);
            explainText.setText(str);
            explainText.setVisibility(View.VISIBLE);
        }

        setView(contentView);
        // The back key and outside touches are both blocked, so only a dismiss from code closes
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        super.show();

        // A fresh animation is started on every show, so the image spins again after a dismiss and
        // a later show.
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_indefinitely);
        mLoadingImage.startAnimation(loadingAnimation);
    }
}
