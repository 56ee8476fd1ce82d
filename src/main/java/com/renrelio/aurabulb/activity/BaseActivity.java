package com.renrelio.aurabulb.activity;

import android.app.Activity;

/**
 * The plain Activity that most of the app's screens extend.
 */
public class BaseActivity extends Activity {

}
