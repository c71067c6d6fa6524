package com.gn.codebase;

import android.app.Application;

/**
 * Application base of the apps built on this code base.
 */
public class CodebaseApplication extends Application {
}
