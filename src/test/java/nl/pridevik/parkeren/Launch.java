/*
 * One JUnit method runs the app from start to screenshot, and the order of its steps matters. The
 * server goes up before the activity is built, so the app can reach it from its first requests on.
 * The position is simulated before setup, so the first location read already sees it. The main
 * looper is then pumped between sleeps, so answers from the server thread are delivered before
 * anything is printed or drawn.
 */
package nl.pridevik.parkeren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.FileOutputStream;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: with the local server up, opens the app's launcher activity under
 * Robolectric (the host), optionally at a device position (-Dposition=lat,lng), prints what the
 * screen shows and saves it to target/screenshot.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String position = System.getProperty("position");
        if (position != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // The property is split at the comma into latitude, then longitude:
            // -Dposition=52.09,5.12 gives 52.09 north and 5.12 east. A value without a comma fails
            // with an index error.
            location.setLatitude(Double.parseDouble(position.split(",")[0]));
            location.setLongitude(Double.parseDouble(position.split(",")[1]));
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the launcher intent's component, so this follows whatever the
        // manifest names. asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Thirty rounds of idling plus 100 ms sleep, about three seconds, let answers from other
        // threads be posted to and run on the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Scherm: " + activity.getTitle());
        printTexts(screen);
        // Assumes the launcher is a support FragmentActivity holding a SupportMapFragment with id
        // map.
        GoogleMap map = ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        System.out.println("Kaart: zoom " + map.getCameraPosition().zoom + ", " + map.getPolygons().size()
                + " zones, " + map.getMarkers().size() + " markers");

        // The bitmap takes the decor view's laid-out size, and the class's native graphics mode
        // lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermafdruk: target/screenshot.png");
    }

    /**
     * Depth first, this prints each shown, non-empty TextView. Hidden or empty ones print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
