package com.obvetix.radiolikemee.push;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;

/**
 * Stand-in (tests and the app's start) for Google's services, which aren't here: no Firebase app is set up (that is
 * the google-services build step's) and no instance-ID server can be reached, so the instance id can't be had, as a
 * phone without Google's services answers. Needs the package instrumented: instrumentedPackages = "com.google.firebase.iid".
 */
@Implements(FirebaseInstanceId.class)
public class InstanceIdShadow {

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
