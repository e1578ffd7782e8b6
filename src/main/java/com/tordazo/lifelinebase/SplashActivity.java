/*
 * Shows a full-screen image taken from the assets, with the file chosen by ContentManager for the
 * current game and the screen density. After SPLASH_TIME milliseconds it opens StoryActivity with
 * a fade and finishes itself, so pressing back does not return to the splash.
 */
package com.tordazo.lifelinebase;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.tordazo.lifelineengine.ContentManager;
import com.tordazo.lifelineengine.GameManager;

/**
 * Shows the game's splash, then opens its story.
 */
public class SplashActivity extends com.bigfishgames.bfglib.bfgActivity {
    /**
     * Two seconds, in the milliseconds that postDelayed expects.
     */
    static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setBackgroundColor(Color.BLACK);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String file = ContentManager.getInstance().splashSizedImageFilename(
                GameManager.getInstance().getGame(true), getResources().getDisplayMetrics().density);
        // If the asset is missing or cannot be opened, the error is printed and the black
        // background shows instead.
        try {
            splash.setImageDrawable(Drawable.createFromStream(getAssets().open(file), null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(splash);

        // The Handler is created on the main thread, so the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, StoryActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, SPLASH_TIME);
    }
}
