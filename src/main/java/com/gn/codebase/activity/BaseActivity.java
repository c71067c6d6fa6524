package com.gn.codebase.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity base of the apps built on this code base.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
