/*
 * Drives the location callback of LocationFusedClientService with fixes whose geocoded state the
 * test controls through a Robolectric shadow of Geocoder. The test launches the app and keeps the
 * service intent that the launch started. For each fix it builds a service from that intent, calls
 * onLocationChanged, and checks CommanVar.isValidState and the location the server recorded for
 * the mobile number. The static addresses list is shared by every Geocoder, so geocodesTo must run
 * before each fix.
 */
package com.welveza.skill.snd;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.luckylitepreview.LocationFusedClientService;
import com.welveza.skill.snd.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The location check of LocationFusedClientService, which the start runs once permission is held. */
@Config(shadows = LocationCheckTest.StateGeocoder.class)
public class LocationCheckTest extends AppTestBase {

    /** The device's geocoding service, absent here: every Geocoder answers the addresses set last. */
    @Implements(Geocoder.class)
    public static class StateGeocoder {
        /**
         * Static, so one value serves every Geocoder the service creates; geocodesTo sets it
         * before each fix.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private static Location fix(boolean mock) {
        Location location = new Location("fused");
        // Fixed coordinates; the no-address case expects the report to contain "Lat-19.07" from
        // this latitude.
        location.setLatitude(19.07);
        location.setLongitude(72.87);
        // The last check passes true here and expects the server to record "Mock Location" for
        // that fix.
        location.setMock(mock);
        return location;
    }

    /** The state the next fixes are geocoded to; null: no address is found. */
    private static void geocodesTo(String state) {
        Address address = new Address(Locale.US);
        address.setAdminArea(state);
        // An empty list, not null, stands for no address found.
        StateGeocoder.addresses = state == null ? Collections.emptyList() : Collections.singletonList(address);
    }

    private Intent started;

    /** A fix delivered to the location callback of the service the app started. */
    private void check(Location fix) {
        // Each call builds a new service from the intent the app started and runs create and
        // startCommand before the fix is delivered.
        Robolectric.buildService(LocationFusedClientService.class, started).create().startCommand(0, 1).get().onLocationChanged(fix);
    }

    @Test
    public void fixOutsideTheAllowedStatesIsReported() throws Exception {
        PreferencesHelper.setUserMobile(app, "9876543210");
        // Reset before launch, so the later wait for the flag to turn true shows that the
        // Maharashtra fix was accepted.
        CommanVar.isValidState = false;
        launchToHome();
        started = shadowOf(app).getNextStartedService();
        assertEquals(LocationFusedClientService.class.getName(), started.getComponent().getClassName());

        geocodesTo("Maharashtra");
        check(fix(false));
        waitUntil(() -> CommanVar.isValidState);
        // An allowed state sets the flag and reports no location for the number.
        assertNull(server.locationOf("9876543210"));

        geocodesTo("Gujarat");
        check(fix(false));
        waitUntil(() -> server.locationOf("9876543210") != null);
        assertEquals("Gujarat", server.locationOf("9876543210"));
        // A state outside the allowed set is reported by its name and turns the flag back to
        // false.
        assertFalse(CommanVar.isValidState);

        geocodesTo(null);
        check(fix(false));
        // With no address, the report starts with "Unknown Location 1:" followed by the
        // coordinates.
        waitUntil(() -> server.locationOf("9876543210").startsWith("Unknown Location 1:Lat-19.07"));

        check(fix(true));
        waitUntil(() -> "Mock Location".equals(server.locationOf("9876543210")));
    }
}
