/*
 * Provides a single public static Context that subclasses read without holding their own.
 */
package com.prilero.androidshared.utils;

import android.content.Context;

public abstract class MMAbstractApplicationAdapter {
    public static Context context;
}
