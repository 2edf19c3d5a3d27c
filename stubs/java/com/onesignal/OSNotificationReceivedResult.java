// Stand-in for OneSignal 3.x's OSNotificationReceivedResult (OneSignal 3.x cannot run here).
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
