package com.alratix.aiyov;

import android.app.Application;
import android.content.Context;

import com.alratix.aiyov.db.DaoMaster;
import com.alratix.aiyov.db.DaoSession;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The app's Application (named in the manifest). It keeps the application context for code
 * without one of its own (RequestHelper's broadcast), opens the one greenDAO session of the
 * process over the app's SQLite database, and sets up Universal Image Loader once, before any
 * screen loads a picture.
 */
public class CustomApplication extends Application {

    /** File name of the app's SQLite database. */
    private static final String DB_NAME = "aiyov-db";

    private static Context sContext;
    private static DaoSession sDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // A new application starts without a session; getDaoSession opens it on first use.
        sDaoSession = null;
        initImageLoader();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The one DAO session of the process, opened on first call over the database DB_NAME (tables
     * are created when the file is new).
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        if (sDaoSession == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
            sDaoSession = daoMaster.newSession();
        }
        return sDaoSession;
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // On a device onCreate runs once per process. A host that creates a second application
        // in the same process (a test run) gets a loader bound to the new one.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(config);
    }
}
