/*
 * Plays one video full screen in a black dialog. The caller sets the path, and optionally portrait
 * mode, before showing it. onCreateDialog then locks the orientation, binds the views, seeks,
 * starts playback and pauses the app's music. Saved state carries the path, orientation and
 * position across recreation, and onResume resumes from that position. Completion or the close
 * button dismisses the dialog, and onDismiss restarts music and requests sensor portrait.
 */
package com.tordazo.lifelinebase.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;

public class VideoPlayerDialog extends DialogFragment {
    private String mVideoFilename;
    private MediaController mMediaController;
    /**
     * Playback offset in milliseconds, passed to seekTo. It is replaced by the saved value on
     * recreation and by the current position whenever state is saved.
     */
    private int position = 1;
    /**
     * Read only in onCreateDialog, so calling setLandscape after the dialog is built does not
     * change the requested orientation.
     */
    private boolean landscape = true;

    @Bind(R.id.video_view)
    VideoView mVideoView;

    @Bind(R.id.video_close_button)
    ImageButton videoCloseButton;

    public VideoPlayerDialog() { }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // A recreated dialog takes its video and orientation back from the saved state.
        if (savedInstanceState != null) {
            mVideoFilename = savedInstanceState.getString("filename");
            landscape = savedInstanceState.getBoolean("landscape");
        }

        // Orientation is requested before the dialog is built. A change here may recreate the
        // activity, which is why the path, orientation and position go into the saved state.
        if (landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        Dialog d = new Dialog(getActivity(), R.style.FullHeightDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_video_player, null, false);
        d.setTitle(null);
        d.setContentView(content);

        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        ButterKnife.bind(this, d.getWindow().getDecorView());

        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());


        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        // Puts the video surface above the dialog window so the black background does not cover
        // it.
        mVideoView.setZOrderOnTop(true);
        mVideoView.setVideoPath(mVideoFilename);
        mMediaController = new MediaController(getContext());
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dismiss();
            }


        });


        mVideoView.setMediaController(mMediaController);
        // The controller is attached but hidden, so playback starts without visible controls.
        mMediaController.hide();
        mVideoView.requestFocus();
        mVideoView.seekTo(position);
        mVideoView.start();

        // Music stays paused while the video plays; onDismiss starts it again.
        AudioEngine.sharedInstance(getActivity()).pauseMusic(getActivity(), false);


        return d;
    }

    public void setFilename(String filename) {
        mVideoFilename = filename;
    }


    @Override
    public void onPause() {
        Log.d("VideoDialog", "On Pause Called");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("VideoDialog", "On Resume Called");
        // Runs after onCreateDialog has bound the views. Restarting here picks up the position
        // recorded when state was saved and playback paused.
        mVideoView.seekTo(position);
        mVideoView.start();

        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Dismissal can arrive after the fragment has left its activity; in that case music and
        // orientation are left alone.
        if (getActivity() != null) {
            AudioEngine.sharedInstance(getActivity()).playMusic(getActivity(), "");

            // Sensor portrait is requested whatever orientation the screen had before the dialog
            // opened.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Records the current position both in the field and in the bundle, with the video and
        // its orientation, and pauses playback while the state is saved.
        position = mVideoView.getCurrentPosition();
        if (mVideoView != null) {
            savedInstanceState.putInt("position", position);
        }
        savedInstanceState.putString("filename", mVideoFilename);
        savedInstanceState.putBoolean("landscape", landscape);
        mVideoView.pause();
    }

    @OnClick(R.id.video_close_button)
    public void closeVideo() {
        mVideoView.stopPlayback();
        dismiss();
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }
}
