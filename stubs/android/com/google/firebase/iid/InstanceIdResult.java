package com.google.firebase.iid;

/** Stand-in for FirebaseInstanceId's InstanceIdResult (see FirebaseInstanceId). */
public interface InstanceIdResult {
    String getToken();
}
