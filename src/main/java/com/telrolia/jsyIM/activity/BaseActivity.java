/*
 * An Activity subclass that adds no members of its own.
 */
package com.telrolia.jsyIM.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
