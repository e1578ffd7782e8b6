package com.bigfishgames.bfglib;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the publisher SDK's base activity, which the app's activities extend. It adds
 * nothing to AppCompatActivity.
 */
public class bfgActivity extends AppCompatActivity {
}
