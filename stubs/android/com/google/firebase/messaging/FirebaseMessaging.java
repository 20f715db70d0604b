// Stand-in for Google's push service (not served here): a subscription is only logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** getInstance */
    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** subscribeToTopic */
    public void a(String topic) {
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
    }
}
