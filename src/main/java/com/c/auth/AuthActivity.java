/*
 * An Activity subclass that adds nothing to the platform base class.
 */
package com.c.auth;

import android.app.Activity;

public class AuthActivity extends Activity {

}
