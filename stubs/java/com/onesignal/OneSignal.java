// Stand-in for OneSignal 3.x's entry point (it needs firebase-messaging, not served, and the old
// support library). It registers with no push service, so init has nothing to do. Pushes reach
// the app's NotificationExtenderService subclass as an Intent (see that class).
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        /**
         * Ignored here; in OneSignal 3.x it sets how pushes show while the app is open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
