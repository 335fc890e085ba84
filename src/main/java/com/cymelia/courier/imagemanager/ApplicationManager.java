package com.cymelia.courier.imagemanager;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.Toast;

import com.prilero.androidshared.utils.MMLogger;

/**
 * Application class
 * holds the application context and an app level bitmap memory cache
 * 
 */
public class ApplicationManager extends Application {
	 /**
	  * Set in onCreate, so getAppContext returns null if it is called before the application has
	  * been created.
	  */
	 private static ApplicationManager mApplicationContext = null; 
	 /*LRU Cache Implementation*/
	 private LruCache<String, Bitmap> mMemoryCache;
	 String TAG="ApplicationManager";
	 @Override
     public void onCreate() { 
          super.onCreate();
          mApplicationContext = this;
          MMLogger.logInfo(TAG, "In Control App onCreate");
     }
	 
	 @Override
    /**
     * in the event that system exhausted for memory
     */
    public void onLowMemory() {
            super.onLowMemory();
            System.gc();
            Toast.makeText(this,"Memory Low Please Perform GC", Toast.LENGTH_SHORT).show();
    }
     
     public void ControlApplication(){
          MMLogger.logInfo(TAG, "in ControlApplication constructor");
          mApplicationContext = this;    
     }
     /*created for ondemand method call to fetch the context*/
     public Context getInstance(){
          return mApplicationContext;
     }
     /*created for now as static method to fetch the context to avoid all
       changes to Application calls to getAplication Method*/
     public static Context getAppContext(){
        return mApplicationContext;
     }
     
     /* Functions for doing L1 loader chaching*/
     /*Initialize function for L1 cache*/
    public void initCache() 
    {
        // maxMemory is in bytes, and the cache measures each bitmap in kilobytes, so the limit is
        // in kilobytes.
        final int maxMemoryK = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 64 MB heap gives 65536 K, which becomes a limit of 13107.
        final int cacheSize = maxMemoryK / 5; // a fifth of the maximum heap size of the App

        mMemoryCache = null;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
            }
        };
        MMLogger.logInfo(TAG, "In initCache");
    }
    /**App level memory cache implemented **/
    public void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        // The cache is created lazily, so callers never have to call initCache first.
        if (mMemoryCache == null) 
        {
            initCache();
        }
        // An existing entry is removed before the new one is put, so the key ends up holding the
        // new bitmap.
        if (getBitmapFromMemCache(key) == null) 
        {
            mMemoryCache.put(key, bitmap);
            MMLogger.logInfo(TAG, "newly added");
        }
        else
        {
            mMemoryCache.remove(key);
            mMemoryCache.put(key, bitmap);
            MMLogger.logInfo(TAG, "replacing");
        }
    }
    
    /**
     * Does nothing if the key is absent, or if the cache has not been created yet.
     */
    public void removeBitmapToMemoryCache(String key)
    {
        if (getBitmapFromMemCache(key)!= null)
        {
            MMLogger.logInfo(TAG, "key exists for remove ");
            mMemoryCache.remove(key);
        }
    }
    
    public void clearAllBitmapCache() 
    {
        if (mMemoryCache != null)
        {
            MMLogger.logInfo(TAG, "clearAllBitmapCache before size "+mMemoryCache.size() );
            mMemoryCache.evictAll();
            MMLogger.logInfo(TAG, "clearAllBitmapCache after size "+mMemoryCache.size() );
        }
    }
    
    /**
     * On first use this creates the cache and returns null, because a freshly created cache cannot
     * hold the key.
     */
    public Bitmap getBitmapFromMemCache(String key) 
    {
        if (mMemoryCache == null) 
        {
            initCache();
            return null;
        } 
        else 
        {
            return mMemoryCache.get(key);
        }
    }
}
