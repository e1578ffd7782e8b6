/*
 * Runs a web page as a full-screen game inside a black dialog locked to sensor landscape. The
 * caller supplies the URL through setWebUrl. onCreateDialog binds the views, sets the header and
 * logo images, enables JavaScript and DOM storage, and loads the URL. onSaveInstanceState keeps
 * the URL so a recreated dialog loads it again. Any dismissal, including the close button,
 * requests sensor portrait on the activity if the fragment is still attached.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;

public class WebGameDialog extends DialogFragment {
    private String mWebUrl;

    @Bind(R.id.web_game_view)
    WebView mWebView;

    @Bind(R.id.web_game_header_frame)
    FrameLayout headerFrame;

    @Bind(R.id.web_game_logo)
    ImageView gameLogo;

    public WebGameDialog() { }

    @Override
    @NonNull
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // A recreated dialog takes its URL back from the saved state.
        if (savedInstanceState != null) {
            mWebUrl = savedInstanceState.getString("url");
        }

        // Landscape is requested before the dialog is built. If that change recreates the
        // activity, the URL is restored from the saved state.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Dialog d = new Dialog(getActivity(), R.style.FullHeightDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_web_game_player, null, false);
        d.setTitle(null);
        d.setContentView(content);

        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        ButterKnife.bind(this, d.getWindow().getDecorView());

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());

        // These calls rely on the bind above; before it runs, the fields are null.
        headerFrame.setBackgroundResource(R.drawable.jump_header);
        gameLogo.setImageResource(R.drawable.jump_logo);

        // JavaScript and DOM storage are switched on before loadUrl, so the page's scripts and
        // localStorage are available from the first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // setWebUrl must be called before show, because the URL is read only here and from the
        // saved state.
        mWebView.loadUrl(mWebUrl);

        return d;
    }

    public void setWebUrl(String url) {
        mWebUrl = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL is saved, not the page's own state, so a recreated dialog loads the page
        // from the start.
        outState.putString("url", mWebUrl);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @OnClick(R.id.web_game_close_button)
    public void closeGame(View v) {
        dismiss();
    }


}
