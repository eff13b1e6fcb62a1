// Stand-in for the Facebook Audience Network SDK (not served here): SDK initialisation, done at once
// and remembered for the application that was initialised.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static Context initializedApplication;

    public static boolean isInitialized(Context context) {
        return initializedApplication == context.getApplicationContext();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context);
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final boolean success;
        private final String message;

        public InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private final Context context;
        private InitListener initListener;

        InitSettingsBuilder(Context context) {
            this.context = context;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        /**
         * Completes at once with a fixed success result, whereas the real SDK initializes in the
         * background and reports to the listener later.
         */
        public void initialize() {
            initializedApplication = context.getApplicationContext();
            if (initListener != null) {
                initListener.onInitialized(new InitResult(true, "Initialized"));
            }
        }
    }
}
