/*
 * Checks that creating and starting FcmInstanceIDService obtains the FirebaseInstanceId singleton,
 * by clearing its static instance field through reflection first and finding it set again after
 * one start command.
 */
package com.cysavan.android.gpulumera.util;

import static org.junit.Assert.*;

import com.cysavan.android.gpulumera.Host;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FcmInstanceIDServiceTest {

    @Test
    public void startingTheServiceAsksForTheToken() {
        Host.setUpDevice();
        // Clearing the cached singleton makes the later non-null check prove the service itself
        // created it, not an earlier test.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);
        // create() followed by startCommand(0, 1) runs the service's onCreate and onStartCommand
        // in order, as the system would.
        Robolectric.buildService(FcmInstanceIDService.class).create().startCommand(0, 1);
        assertNotNull(ReflectionHelpers.getStaticField(FirebaseInstanceId.class, "instance"));
    }
}
