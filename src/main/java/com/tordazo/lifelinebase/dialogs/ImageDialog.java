package com.tordazo.lifelinebase.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tordazo.lifelinebase.AnswersLogger;
import com.tordazo.lifelinebase.AudioEngine;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelineengine.Logger;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Displays a single story related image, loaded remotely or from the raw resources,
 * in an ImageViewTouch. Optionally lets the user save the image to the gallery.
 */
public class ImageDialog extends DialogFragment {
    /**
     * Logs a "gallery_download" event only after a save succeeds.
     */
    private Logger logger = new AnswersLogger();
    /**
     * Either a remote URL containing "http" or the path of a raw resource. It must be set before
     * the dialog is shown, and Glide loads it as a String model.
     */
    String imageUrl; // URL address of single image to load
    /**
     * Read only when the dialog is created (and kept in its saved state), so changing it
     * afterwards does not change whether the button shows.
     */
    boolean canDownload = false; // Boolean of the image is downloadable or not for saving to gallery

    // UI
    @Bind(R.id.gallery_image_view) ImageViewTouch imageView;
    @Bind(R.id.dialog_image_download_button) ImageButton downloadButton;
    @Bind(R.id.image_progress) ProgressBar progressBar;
    /**
     * Optional; when set, it takes over the image view's touch handling.
     */
    GestureDetector gestureDetector;

    final String TAG = "ImageDialog"; // Tag for logging
    final String GALLERY_DIRECTORY = "lifeline_gallery"; // Gallery directory name for image storage


    /**
     * Initializing and displaying the dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog built by the superclass is discarded; the dialog built below is the one
        // returned.
        super.onCreateDialog(savedInstanceState);
        // A dialog recreated after a rotation takes its image back from the saved state.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
            canDownload = savedInstanceState.getBoolean("canDownload");
        }
        // Make sure the screen always rotates
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Initialize and don't show title bar for dialog
        Dialog displayImage = new Dialog(getActivity(), R.style.FullHeightDialog);

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image, null, false);

        // The layout is inflated with a null parent, so the root's layout params are ignored; the
        // window is forced to full screen below to make up for that.
        displayImage.setTitle(null);
        displayImage.setContentView(v);
        displayImage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        displayImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Binding happens after setContentView, so the annotated views exist in the decor view;
        // touching imageView, downloadButton or progressBar before this line would hit null
        // fields.
        ButterKnife.bind(this, displayImage.getWindow().getDecorView());
        AudioEngine.sharedInstance(getContext()).playSound(R.raw.menuclose, getContext());
        progressBar.setVisibility(View.VISIBLE);

        // This lowers Glide's memory budget for the whole app, not just this dialog, and nothing
        // here raises it back afterwards.
        Glide.get(getContext()).setMemoryCategory(MemoryCategory.LOW); // keep memory garbage down

        // Load image using Glide
        Glide.with(this)
                .load(imageUrl) // Load image URL
                .fitCenter() // Scale image to fit the view (maximize one dimension)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on to its default handling of the failure;
                        // the listener only hides the spinner, so on error the view stays empty
                        // with no message.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false leaves Glide to set the drawable on the view, which
                        // keeps the crossFade animation working.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .crossFade()
                .into(imageView);

        // Only want to be able to download if it's called for it. Otherwise just display
        if (!canDownload)
            downloadButton.setVisibility(View.INVISIBLE);

        // If there is a gesture detector, forward the image's touches to it
        if (gestureDetector != null) {
            // The detector's result is returned as the touch result, so when it does not consume
            // an event, ImageViewTouch's own handler never sees that event, which can block pinch
            // zoom.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        return displayImage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
        outState.putBoolean("canDownload", canDownload);
    }

    /**
     * Setting a URL to fetch image at.
     */
    public void setImageURL(String imageURL) {
        this.imageUrl = imageURL;
    }

    /**
     * Setting whether we can download the indicated image or not.
     */
    public void setCanDownload(boolean downloadable) {
        this.canDownload = downloadable;
    }

    /**
     * When the developer indicated the image the user is seeing is downloadable,
     * this indicates that by displaying a download icon button in a corner. Pressing
     * it should save the image, even if it has to be downloaded first.
     */
    @OnClick(R.id.dialog_image_download_button)
    public void downloadImage(View view) {
        // Check permissions and save image
        if (checkPermissions()) {
            // Any URL holding "http" is fetched over the network; everything else is treated as a
            // raw resource name. The file name is the text after the last slash, or the whole
            // string when there is no slash. The network fetch runs on its own thread.
            if (imageUrl.contains("http")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        galleryAddPic(imageUrl, imageUrl.substring(imageUrl.lastIndexOf('/') + 1)); // galleryAddPic(url, filename)
                    }
                }).start();
            } else {
                galleryAddPicDrawable(imageUrl, imageUrl.substring(imageUrl.lastIndexOf('/') + 1)); // galleryAddPicDrawable(fileUrl, filename)
            }
        }

    }

    @OnClick(R.id.dialog_image_close_button)
    public void closeImage(View view) {
        this.dismiss();
    }

    /**
     * Used when the image is downloadable.
     * This function downloads the indicated image into the app's pictures
     * directory, off the UI thread, and registers it with the media store so it can be accessed
     * by the user via gallery applications.
     * @param imageUrl URL link of the remote location
     * @param filename name for reference
     */
    private void galleryAddPic(String imageUrl, String filename) {
        boolean ok = true; // flag for notifying the user. toast.
        try {
            InputStream in;
            URL url = new URL(imageUrl); // URL from imageUrl for http request

            in = url.openStream();
            try {
                // Open output stream for saving the image
                File rootPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File dir = new File(rootPath, GALLERY_DIRECTORY);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // An existing file with the same name is overwritten, because FileOutputStream
                // truncates it.
                File outFile = new File(rootPath, GALLERY_DIRECTORY + "/" + filename);
                OutputStream out = new FileOutputStream(outFile);

                try {
                    // Download URL to out stream
                    byte[] buf = new byte[2048];
                    int len;
                    // read returns -1 only at end of stream; a zero-length read just writes
                    // nothing and loops again.
                    while ((len = in.read(buf, 0, buf.length)) >= 0) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    ok = false;
                    Log.d(TAG, "Error when read from input stream");
                    e.printStackTrace();
                } finally {
                    // The file is closed before the media store insert so the entry points at a
                    // complete file. If the copy failed, the partial file is left on disk and not
                    // registered.
                    out.close();
                    if (ok) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The MIME type is always set to JPEG, whatever format the source has.
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // The raw "_data" column gives the absolute path so gallery apps can find
                        // the file under the app's external files directory.
                        values.put("_data", outFile.getAbsolutePath());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            } catch (Exception e) {
                ok = false;
                Log.d(TAG, "Error when opening output stream");
                e.printStackTrace();
            } finally {
                // If the output stream fails to open, this still closes the input stream, and the
                // error is reported through ok = false.
                in.close();
            }
        } catch (Exception e) {
            ok = false;
            Log.d(TAG, "Error when opening URL");
            e.printStackTrace();
        }

        // Notify user of result, on the UI thread, while the dialog is still attached
        final boolean saved = ok;
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saved) {
                        logger.logCustomEvent("gallery_download");
                        Toast.makeText(activity, "Image saved!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Something went wrong, image not saved!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Used when the image is downloadable.
     * This function copies the indicated raw resource image into the app's
     * pictures directory and registers it with the media store so it can be
     * accessed by the user via gallery applications.
     * @param fileUrl Local file name
     * @param filename name for reference
     */
    private void galleryAddPicDrawable(String fileUrl, String filename) {
        boolean ok = true; // flag for notifying the user. toast.
        try {
            InputStream in;

            // getIdentifier returns 0 when no raw resource has that name; openRawResource(0) then
            // throws and the outer catch reports the failure.
            int resourceId = getResources().getIdentifier("raw/" + filename, null, getContext().getPackageName());
            in = getResources().openRawResource(resourceId);
            try {
                // Open output stream for saving the image
                File rootPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File dir = new File(rootPath, GALLERY_DIRECTORY);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The raw resource name is reused as the file name, so the saved file has no
                // extension unless the name already included one.
                File outFile = new File(rootPath, GALLERY_DIRECTORY + "/" + filename);
                OutputStream out = new FileOutputStream(outFile);

                try {
                    // Copy resource to out stream
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = in.read(buf, 0, buf.length)) >= 0) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    ok = false;
                    Log.d(TAG, "Error when read from input stream");
                    e.printStackTrace();
                } finally {
                    out.close();
                    if (ok) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put("_data", outFile.getAbsolutePath());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            } catch (Exception e) {
                ok = false;
                Log.d(TAG, "Error when opening output stream");
                e.printStackTrace();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            ok = false;
            Log.d(TAG, "Error when opening URL");
            e.printStackTrace();
        }

        // Notify user of result
        if(ok) {
            logger.logCustomEvent("gallery_download");
            Toast.makeText(getActivity(), "Image saved!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Something went wrong, image not saved!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runtime permissions for Android M+ needed to access 'gallery'.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionDenied = (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
            if (permissionDenied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.permissions_alert_message)
                            .setTitle(R.string.permissions_alert_title);
                    final Activity self = getActivity();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Request code 101 goes to the host activity's permission callback,
                            // not to this fragment.
                            ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // we don't have permission and we shouldn't show rationale. put up a dialog asking for permission.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                }
            }
        }
        // This returns true whether or not the permission was granted, so the save is tried at
        // once, even while the request dialog is still open.
        return true;
    }

    /**
     * Setting a gesture detector for the image view
     * @param gestureDetector gesture detector holding the touch gestures
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    // Go back to sensor portrait orientation when closed
    @Override
    public void onDismiss(final DialogInterface dialog) {
        Activity act = getActivity();
        if(act != null) {
            // This runs only while the fragment is still attached; once the activity is gone, the
            // orientation is left unchanged.
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onDismiss(dialog);
    }
}
