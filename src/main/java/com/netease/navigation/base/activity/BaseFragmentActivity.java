/*
 * Hosts one support Fragment in android.R.id.content. The fragment is chosen at launch by a class
 * name and an argument Bundle carried as intent extras. Every start and startForResult helper
 * builds its intent through createIntent, and createFragment reads the same two extras back when
 * onCreate finds no existing fragment. The hosted fragment is kept in a field so onBackPressed can
 * offer the press to it first when it is a BaseFragment.
 */
package com.netease.navigation.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.netease.navigation.base.fragment.BaseFragment;

/**
 * 只显示一个Fragment的Activity，Fragment只需要单独写一个，
 * 然后由本Activity进行装载。
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * The fragment in android.R.id.content: either the one the FragmentManager already holds, or
     * the one built in onCreate.
     */
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentById(android.R.id.content);
        // A fragment is built from the intent extras only when findFragmentById returns null for
        // android.R.id.content. Otherwise the returned one is kept, so back presses still reach
        // it.
        if (fragment == null) {
            fragment = createFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
    }

    public static void start(Context context, String className, Bundle bl) {
        Intent intent = createIntent(context, className, bl);
        context.startActivity(intent);
    }
    
    public static void startForResult(Activity activity, String className, Bundle bl, int RequestCode) {
        Intent intent = createIntent(activity, className, bl);
        activity.startActivityForResult(intent, RequestCode);
    }

    /**
     * The context comes from fragment.getActivity(), but the activity is started through the
     * fragment, so the result is delivered to that fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, String className, Bundle bl, int RequestCode) {
        Intent intent = createIntent(fragment.getActivity(), className, bl);
        fragment.startActivityForResult(intent, RequestCode);
    }
    
    public static Intent createIntent(Context context, String className, Bundle bl) {
        Intent intent = new Intent(context, BaseFragmentActivity.class);
        // These two extra keys must match the ones createFragment reads.
        intent.putExtra("fragment_class", className);
        intent.putExtra("fragment_argument", bl);
        return intent;
    }
    
    /**
     * Runs only when no fragment was found. The class name must name a Fragment subclass that
     * Fragment.instantiate can build with a public no-argument constructor.
     */
    protected Fragment createFragment() {
        Intent intent = getIntent();
        return Fragment.instantiate(this, intent.getStringExtra("fragment_class"),
                intent.getBundleExtra("fragment_argument"));
    }

    /**
     * A <fragment> tag in a layout names a support Fragment; the platform Activity would take the
     * tag itself, so it goes to FragmentActivity's own handler.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment that returns true consumes the press. A false return, or any other
        // fragment type, falls back to the default Activity handling.
        if (fragment instanceof BaseFragment) {
            if (!((BaseFragment) fragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
