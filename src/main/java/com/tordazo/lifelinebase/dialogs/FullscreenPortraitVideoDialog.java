/*
 * Plays a video in a fullscreen, non-cancelable dialog that hides the system bars, pauses the game
 * music and ignores the back key. The video path is set with setVideoFilename before showing, or
 * defaults to the wo2_intro raw resource. When playback completes, the dialog dismisses itself and
 * recreates the hosting activity. onPause and onResume keep the playback position across pauses of
 * the same instance.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;

public class FullscreenPortraitVideoDialog extends DialogFragment {

    /**
     * Kept in onPause, so onResume goes on from where the video was left.
     */
    private int position = 0;
    private String videoFilename;

    @Bind(R.id.fullscreen_video_view)
    VideoView videoView;

    /**
     * Creates the Dialog that plays the video fullscreen
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The default is the android.resource URI of the intro resource, built from its package
        // name and resource id.
        if (videoFilename == null) {
            videoFilename = "android.resource://" + getActivity().getResources().getResourcePackageName(R.raw.wo2_intro) + "/" + R.raw.wo2_intro;
        }

        //Hide top bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            View decorView = getActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        Dialog videoDialog = new Dialog(getActivity(), R.style.FullHeightDialog);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View layout = inflater.inflate(R.layout.dialog_video_fullscreen_portrait, null, false);

        videoDialog.setTitle(null);
        videoDialog.setContentView(layout);
        videoDialog.setCancelable(false);
        // MATCH_PARENT on both sides makes the dialog window fill the screen rather than wrap its
        // content.
        videoDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        videoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true for the back key consumes it, so the video cannot be left that
                // way; other keys are passed on.
                return(keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        ButterKnife.bind(this, videoDialog.getWindow().getDecorView());

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());

        // Putting the video surface on top keeps it visible above the dialog window's black
        // background.
        videoView.setZOrderOnTop(true);
        videoView.setVideoPath(videoFilename);

        MediaController mediaController = new MediaController(getContext());
        // Captured here so the completion listener recreates the activity that showed the video.
        final Activity activity = getActivity();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dismiss();
                activity.recreate();
            }
        });
        videoView.setMediaController(mediaController);
        // The controller is attached but hidden, so no playback controls show until the video view
        // is touched.
        mediaController.hide();
        videoView.requestFocus();

        videoView.start();

        // Pause game music so we can hear our sweet sweet video
        AudioEngine.sharedInstance(getActivity()).pauseMusic(getActivity(), false);

        return videoDialog;
    }

    @Override
    public void onPause() {
        Log.d("FullscreenVideoDialog", "On Pause Called");
        // The position is kept only in this field, so it survives a pause of this instance but not
        // recreation of the fragment.
        position = videoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("FullscreenVideoDialog", "On Resume Called");
        // On the first resume the position is still 0, just after start was called in
        // onCreateDialog.
        videoView.seekTo(position);
        videoView.start();
        super.onResume();
    }

    public String getVideoFilename() {
        return videoFilename;
    }

    public void setVideoFilename(String videoFilename) {
        this.videoFilename = videoFilename;
    }
}
