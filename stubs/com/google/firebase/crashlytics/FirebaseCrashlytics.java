// Stand-in for Firebase Crashlytics (not served here): keeps the recorded exceptions in memory.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final FirebaseApp app;
    public final List<Throwable> recordedExceptions = new ArrayList<>();
    public boolean collectionEnabled;

    private FirebaseCrashlytics(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseCrashlytics getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseCrashlytics(app);
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Kept regardless of collectionEnabled, whereas the real library uploads recorded exceptions
     * as non-fatal events only while collection is enabled.
     */
    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
