// Stand-in for OneSignal 3.x's OSNotificationPayload (OneSignal 3.x cannot run here): the fields
// the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public String bigPicture;
    public JSONObject additionalData;
}
