/*
 * Contract for reading and writing the local users and programs through the content provider at
 * AUTHORITY. Callers get an implementation from Factory.get, which delegates to a replaceable
 * Factory singleton.
 */
package com.belrivik.uptvlib.bdd.locale;

import android.content.Context;
import android.database.Cursor;

import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.User;

/**
 * Configuration tu gestionnaire de contenue
 */
public interface UpTvProviderUtils {
    /**
     * Autorite du gestionnaire de contenue
     */
    public static final String AUTHORITY = "com.belrivik.uptv";

    public User getUser();

    public void insertUser(String name, String firstname, String email,
                            String password, String uid, String birthday, String pictureFile);

    public void insertProgram(String id, String start, String stop,
                               String channelId, int channelNumber, String channelName, String title,
                               String category, String thumbnail, int likes);

    public void insertProgram(Program program);

    public void updateUser(String uid, String name, String firstname, String pictureFile);

    public void clearPrograms(Context context);

    public void clearUsers(Context context);

    public User createUser(Cursor cursor);

    public Program createProgram(Cursor item);

    /**
     * Factory that returns a new instance of the content utilities. You can override
     * the instance in tests to return a mock implementation.
     */
    class Factory {
        /**
         * One process-wide factory; get always goes through whichever instance is stored here.
         */
        private static Factory sInstance = new Factory();

        public static Factory getInstance() {
            return sInstance;
        }

        public static void overrideInstance(Factory instance) {
            // Replaces the factory for every later get call in the process, for example with a
            // subclass that overrides newForContext.
            sInstance = instance;
        }

        public static UpTvProviderUtils get(Context context) {
            // A new UpTvProviderUtils is built on every call; callers that want one instance must
            // keep it themselves.
            return sInstance.newForContext(context);
        }

        protected UpTvProviderUtils newForContext(Context context) {
            // Only the context's ContentResolver is kept, so the result talks to the provider
            // through that resolver.
            return new UpTvProviderUtilsImpl(context.getContentResolver());
        }
    }
}
