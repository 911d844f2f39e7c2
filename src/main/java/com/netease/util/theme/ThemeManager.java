/*
 * Keeps one weakly held manager that loads the saved theme name from preferences and resolves it
 * to a Context. The default and night themes resolve to the application context; any other name
 * resolves to the installed package of that name. Per-context overrides are looked up in
 * themeInfoCache by the context's hash code, and checkNightMode compares the resolved names with
 * the night theme. resolveThemeContext also updates themeName, so night checks follow the last
 * applied theme.
 */
package com.netease.util.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.util.prefs.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ThemeManager
{

    private static WeakReference instanceRef;
    private static final String[] nightThemeNames = { "night_theme" };
    private static final String[] nightPrefixes = { "night_" };
    private Context context;
    private String themeName;
    private final SparseArray themeInfoCache = new SparseArray();
    private LinkedList observers = new LinkedList();

    private final int maxCacheSize = 50;

    private ThemeManager(Context context)
    {

        String theme = PrefsHelper.getString(context, "theme_pref", "theme",
                "default_theme");
        applyTheme(context, theme);
    }

    public static final ThemeManager getInstance(Context context)
    {
        // The instance is held only weakly: once no strong reference remains, the next call builds
        // a new manager and rereads the saved theme.
        ThemeManager instance = instanceRef != null ? (ThemeManager) instanceRef.get() : null;
        if (instance == null)
            instanceRef = new WeakReference(instance = new ThemeManager(context));
        return instance;
    }

    private Context resolveThemeContext(Context context, String newTheme)
    {
        Context themeContext = null;
        // Set before resolving so that the night and package branches keep newTheme; only a
        // missing package resets it to default_theme.
        themeName = newTheme;
        if (!"default_theme".equals(newTheme))
        {
            String[] arr = nightThemeNames;
            int i = 0;
            for (int length = arr.length; i < length; i++)
            {
                String nightTheme = arr[i];
                if (nightTheme.equals(newTheme))
                {
                    themeContext = context.getApplicationContext();
                    return themeContext;
                }
            }
            try
            {
                // Any name other than the default or a night theme is treated as a package name,
                // and the flags include that package's code.
                themeContext = context.createPackageContext(newTheme,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                themeName = "default_theme";
                themeContext = context.getApplicationContext();
            }
        }
        else
            themeContext = context.getApplicationContext();
        return themeContext;
    }

    private String getThemeName(Context context)
    {
        String theme;
        if (context != null)
        {
            int hashCode = context.hashCode();
            ThemeInfo ti = (ThemeInfo) themeInfoCache.get(hashCode);
            if (ti == null)
            {
                theme = null;
            }
            else
            {
                // With no cache entry for the context, null is returned, meaning the context has
                // no theme of its own.
                theme = !TextUtils.isEmpty(ti.packageName) ? ti.packageName : themeName;
            }
        }
        else
            theme = null;
        return theme;
    }

    public boolean isNightMode(Context context)
    {
        return checkNightMode(context, true);
    }

    public boolean checkNightMode(Context context, boolean fallback)
    {
        String theme = getThemeName(context);
        boolean isNight = false;
        if (fallback)
        {
            // With fallback, a context that has no cache entry still counts as night when the
            // manager's themeName is night_theme. Without fallback, only a cached entry that
            // resolves to night_theme does.
            isNight = "night_theme".equals(theme)
                    || "night_theme".equals(themeName);
        }
        else
        {
            isNight = "night_theme".equals(theme);
        }
        return isNight;
    }

    /**
     * apply theme to context
     */
    private void applyTheme(Context context, String newTheme)
    {
        this.context = resolveThemeContext(context, newTheme);
        // Observers are dropped on every apply, so none registered earlier survive a theme change.
        observers.clear();
    }
}
