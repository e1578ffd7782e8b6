/*
 * Shows a full-height black dialog that offers a teaser video. Opening it plays a menu sound. The
 * trailer button logs an event and opens a VideoPlayerDialog on a bundled video, and the close
 * button plays the current game's button sound before dismissing. Views are bound inside
 * onCreateDialog, so the click handlers work only after that has run.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.UiAudioHelper;
import com.tordazo.lifelineengine.GameManager;
import com.tordazo.lifelineengine.Logger;

public class TrailerDialog extends DialogFragment {
    private String mVideoFilename;
    private Logger logger = new AnswersLogger();

    @Bind(R.id.trailer_button)
    ImageButton trailerImageButton;

    public TrailerDialog() { }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Dialog d = new Dialog(getActivity(), R.style.FullHeightDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trailer_wo2, null, false);
        d.setTitle(null);
        d.setContentView(content);

        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Binds to the decor view of the Dialog built here, because the layout lives in that
        // Dialog rather than in a fragment view.
        ButterKnife.bind(this, d.getWindow().getDecorView());

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());

        return d;
    }

    @OnClick(R.id.trailer_button)
    public void playTrailer(View v) {
        logger.logCustomEvent("whiteout2_teaser_play");

        String video = "android.resource://" + getResources().getResourcePackageName(R.raw.wo2_teaser_h264_phone) + "/" + R.raw.wo2_teaser_h264_phone;

        VideoPlayerDialog d = new VideoPlayerDialog();
        d.setFilename(video);
        d.show(getActivity().getSupportFragmentManager(), "videoPlayerDialog");
    }

    @OnClick(R.id.trailer_close_button)
    public void closeTrailerDialog(View v) {
        // The tap sound depends on which game GameManager currently holds.
        int buttonTapSound = UiAudioHelper.sharedInstance().getGameButtonAudio(GameManager.getInstance().getGame());
        AudioEngine.sharedInstance(getContext()).playSound(buttonTapSound, getContext());

        dismiss();
    }
}
