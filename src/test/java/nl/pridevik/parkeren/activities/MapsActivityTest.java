/*
 * Drives MapsActivity under Robolectric against the local server and checks what ends up on the
 * map and in the fragments. Each test calls open first: it sets the last known GPS location before
 * the activity is built, then keeps the controller, the activity and the fragment's map in fields
 * that the asserts and helpers read. Server answers arrive from another thread, so tests either
 * poll with waitFor or wait a fixed time with settle, and both idle the main looper in between so
 * that posted callbacks run.
 */
package nl.pridevik.parkeren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import nl.pridevik.parkeren.R;
import nl.pridevik.parkeren.fragments.NavigateFragment;
import nl.pridevik.parkeren.fragments.ParkingZoneFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /** Inside the zone 344_CENTRUM of the local server's data. */
    private static final double[] IN_ZONE = {52.090, 5.120};
    /**
     * The tests expect the not-in-zone answer here, and the camera must not jump to it after a
     * resume.
     */
    private static final double[] OUTSIDE = {52.100, 5.200};

    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    private GoogleMap map;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void opensTheParkingMap() {
        open(null);

        assertEquals("Parkeerkaart", activity.getTitle().toString());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.isTrafficEnabled());
        float density = activity.getResources().getDisplayMetrics().density;
        // Index 3 is the bottom padding: 80 dp in pixels, so 80 at density 1.0 and 120 at 1.5.
        assertEquals((int) (80 * density), map.getPadding()[3]);
        ParkingZoneFragment zone = (ParkingZoneFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ParkingZoneFragment");
        // The zone fragment's view must sit directly in the container view, not merely exist.
        assertEquals(activity.findViewById(R.id.container), zone.getView().getParent());
    }

    @Test
    public void centresOnTheUserOnceAndFollowsUpdatesWhileResumed() {
        open(IN_ZONE);

        // The first fix centres the camera on the exact position at zoom 16. A GPS request with a
        // 10 000 ms interval is then registered.
        assertCamera(IN_ZONE, 16);
        assertEquals(10000, locationManager().getLocationRequests(LocationManager.GPS_PROVIDER)
                .get(0).getIntervalMillis());

        // Pausing must drop the GPS request. The last known location then moves to OUTSIDE before
        // the resume, yet the camera must stay on IN_ZONE, so centring happens only once.
        controller.pause();
        assertTrue(locationManager().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(OUTSIDE));
        controller.resume();
        idle();
        assertCamera(IN_ZONE, 16);
    }

    @Test
    public void withoutPositionShowsTheNetherlandsAndAsksToZoomIn() {
        open(null);

        // With no position, the camera must show 52.50, 5.75 at zoom 8 and a zoom-in toast must
        // appear. The toast's private mContext field shows that it was not made with the activity.
        assertCamera(new double[] {52.50, 5.75}, 8);
        assertEquals(activity.getString(R.string.zoomin), ShadowToast.getTextOfLatestToast());
        assertFalse(ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext") instanceof Activity);
    }

    @Test
    public void tellsWhetherTheUserStandsInAParkingZone() {
        open(IN_ZONE);
        // The zone text waits on a server answer, so it is polled until it reads in_zone. A new
        // fix at OUTSIDE must then turn it into not_in_zone.
        waitFor(() -> zoneText().equals(activity.getString(R.string.in_zone)));

        locationManager().simulateLocation(location(OUTSIDE));
        waitFor(() -> zoneText().equals(activity.getString(R.string.not_in_zone)));
    }

    @Test
    public void drawsTheZonesInViewOnce() {
        open(null);

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.089, 5.118), 14));
        // Five polygons: two plain ones (one with a hole), a multipolygon of two and a line string.
        waitFor(() -> map.getPolygons().size() == 5 && map.getMarkers().size() == 1);
        // Of the five polygons, exactly one has a hole, and the only marker uses the garage
        // drawable.
        assertEquals(1, map.getPolygons().stream().mapToInt(polygon -> polygon.getHoles().size()).sum());
        Marker garage = map.getMarkers().get(0);
        assertEquals(R.drawable.parking_garage, garage.getIconResource());

        // A small pan keeps the same zones in view. After settle the counts must still be 5 and 1,
        // so shapes already drawn are not added a second time.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.089, 5.119), 14));
        settle();
        assertEquals(5, map.getPolygons().size());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void failedRequestsAreToldAndLogged() throws Exception {
        // Stopping the server makes the requests fail. The finally block restarts it even if the
        // wait times out, because startServer runs only once for the whole class and the other
        // tests need it.
        LocalServer.stop();
        try {
            open(IN_ZONE);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            LocalServer.start();
        }

        // A failure must give a toast with this fixed prefix, leave the map empty, set the zone
        // text to zone_unknown and log at ERROR under the tag MapsActivity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Parkeerzones laden mislukt"));
        assertTrue(map.getPolygons().isEmpty());
        assertEquals(activity.getString(R.string.zone_unknown), zoneText());
        assertTrue(ShadowLog.getLogsForTag("MapsActivity").stream()
                .anyMatch(log -> log.type == android.util.Log.ERROR));
    }

    @Test
    public void routesToALongPressedPointAndUpdatesOnTheNextPress() {
        open(IN_ZONE);
        CameraPosition before = map.getCameraPosition();

        // The press lands 75% across and 25% down. Screen y grows downward, so the point lies
        // north-east of the camera target, as the next two asserts check.
        longPress(0.75f, 0.25f);
        waitFor(() -> navigateFragment() != null && navigateFragment().getView() != null
                && !map.getPolylines().isEmpty());
        Marker destination = map.getMarkers().get(map.getMarkers().size() - 1);
        assertTrue(destination.getPosition().latitude > before.target.latitude);
        assertTrue(destination.getPosition().longitude > before.target.longitude);
        // The route must be a two-point polyline and the camera must zoom in past its earlier
        // zoom. The zone fragment must be gone, replaced by the navigation one.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.getCameraPosition().zoom > before.zoom);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ParkingZoneFragment"));
        String address = text(R.id.textView);
        // The address must start with the destination latitude to five decimals, so 52.091234
        // gives 52.09123.
        assertTrue(address.startsWith(String.format("%.5f", destination.getPosition().latitude)));
        assertEquals("1 min", text(R.id.tvTime));

        // destination still points at the first marker. Its latitude dropping after the south-west
        // press, with the marker count unchanged, shows the marker is moved, not replaced. The
        // single polyline must end at it, and the fragment must be the same instance.
        NavigateFragment first = navigateFragment();
        double firstLatitude = destination.getPosition().latitude;
        int markers = map.getMarkers().size();
        longPress(0.25f, 0.75f);
        waitFor(() -> !text(R.id.textView).equals(address));
        assertEquals(markers, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        assertTrue(destination.getPosition().latitude < firstLatitude);
        assertEquals(destination.getPosition().latitude,
                map.getPolylines().get(0).getPoints().get(1).latitude, 1e-5);
        assertTrue(first == navigateFragment());
    }

    @Test
    public void longPressWithoutPositionOnlyDropsTheMarker() {
        open(null);

        assertLongPressDropsOnlyTheMarker();
    }

    @Test
    public void answerWithoutRoutesShowsNothingMore() {
        // A position off the globe: the directions service answers with no routes.
        open(new double[] {91, 5.120});
        // Only the user's position is off the globe. The camera is put on the zone by hand so that
        // the long-pressed point is a normal one.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.090, 5.120), 16));
        idle();

        assertLongPressDropsOnlyTheMarker();
    }

    @Test
    public void navigatesWithAnAppThatHandlesItElseAsksToInstallMaps() {
        open(IN_ZONE);
        longPress(0.75f, 0.25f);
        waitFor(() -> navigateFragment() != null && navigateFragment().getView() != null);
        String first = text(R.id.textView);
        longPress(0.5f, 0.5f);
        waitFor(() -> !text(R.id.textView).equals(first));
        // The second press moves the marker to the centre. The expected intent is built from that
        // final position as google.navigation:ll=lat,lng.
        LatLng destination = map.getMarkers().get(map.getMarkers().size() - 1).getPosition();
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "google.navigation:ll=" + destination.latitude + "," + destination.longitude));

        // While nothing resolves that intent, a click must show install_maps and start nothing.
        // Once a Maps activity is registered for exactly that intent, the same click must start a
        // VIEW intent with the same URI.
        activity.findViewById(R.id.navButton).performClick();
        assertEquals(activity.getString(R.string.install_maps), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(navigation, maps);
        activity.findViewById(R.id.navButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(navigation.getData(), started.getData());
    }

    @Test
    public void aboutOpensFromTheMenu() {
        open(null);

        // clickMenuItem gives true when the item was handled. The started intent is then built
        // into an AboutActivity to check that it comes up without finishing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertFalse(about.isFinishing());
    }

    /**
     * A null position clears the last known location, which is how the no-position tests run.
     * setup takes the activity through create and resume, and the idle then runs what was posted
     * meanwhile, such as the first camera change.
     */
    private void open(double[] position) {
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER,
                position == null ? null : location(position));
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMap();
        idle();
    }

    /**
     * Fakes a long press at a fraction of the map view's size. First a DOWN event, then the main
     * looper's clock moves past the long-press timeout plus 100 ms so the pending long click
     * fires, then UP. On a 480x800 view, 0.75 and 0.25 give x 360 and y 200.
     */
    private void longPress(float xPart, float yPart) {
        View view = activity.findViewById(R.id.map);
        float x = view.getWidth() * xPart;
        float y = view.getHeight() * yPart;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
    }

    private void assertLongPressDropsOnlyTheMarker() {
        longPress(0.5f, 0.5f);
        // Here the expected result is that nothing more appears, so the test waits a fixed time
        // instead of a condition. It then checks for one marker, no route and no navigation
        // fragment.
        settle();
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getPolylines().isEmpty());
        assertNull(navigateFragment());
    }

    private void assertCamera(double[] target, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // The tolerance of 1e-9 degrees means the target must be the given position itself.
        assertEquals(target[0], camera.target.latitude, 1e-9);
        assertEquals(target[1], camera.target.longitude, 1e-9);
        assertEquals(zoom, camera.zoom, 1e-6);
    }

    private NavigateFragment navigateFragment() {
        return (NavigateFragment) activity.getSupportFragmentManager().findFragmentByTag("NavigateFragment");
    }

    private String zoneText() {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("ParkingZoneFragment")
                .getView()).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This is the shadow of the application's location manager. Last known and simulated locations
     * set here are what the activity's location client reads.
     */
    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location location(double[] position) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's requests to the local server come back and be delivered. */
    private static void settle() {
        // Twenty rounds of idling plus a 25 ms sleep, about half a second in all.
        for (int i = 0; i < 20; i++) {
            idle();
            sleep(25);
        }
    }

    /**
     * The condition is checked before the clock, so one that already holds passes at once.
     * Otherwise the loop sleeps 10 ms and idles each round, and fails with "timed out" after 10 s.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
            idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption becomes an AssertionError, so the helpers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
