/*
 * Shows a destination's address and travel time, and hands stored coordinates to an external
 * navigation app when its button is pressed. The host may call updateAdressText and updateTimeText
 * before the view is inflated. Such text is held in fields and applied in onViewCreated; once the
 * views exist, it goes straight to them. setLatLng must be called before launchNavigation can do
 * anything.
 */
package nl.pridevik.parkeren.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import nl.pridevik.parkeren.R;

public class NavigateFragment extends Fragment {

    private TextView textView;
    private ImageButton navButton;
    private TextView timeTV;
    /**
     * adressText and timeTxt hold text that arrives before onCreateView has looked up the views;
     * they are only read in onViewCreated.
     */
    private String adressText;
    private String timeTxt;
    /**
     * Destination for launchNavigation; it stays null until the host calls setLatLng.
     */
    private LatLng latLng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigate, container, false);

        textView = (TextView) view.findViewById(R.id.textView);
        navButton = (ImageButton) view.findViewById(R.id.navButton);
        timeTV = (TextView) view.findViewById(R.id.tvTime);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no text has been set yet, adressText may be null
        if (adressText != null && !adressText.isEmpty()) {
            textView.setText(adressText);
        }

        // If no text has been set yet, timeTxt may be null
        if (timeTxt != null && !timeTxt.isEmpty()) {
            timeTV.setText(timeTxt);
        }

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNavigation();
            }
        });
    }

    /**
     * Once textView is set, the text goes to it directly. Before that, it is stored for
     * onViewCreated, and a later call overwrites an earlier one.
     */
    public void updateAdressText(String text) {
        if (textView != null) {
            textView.setText(text);
        } else {
            adressText = text;
        }
    }

    public void updateTimeText(String text) {
        if (timeTV != null) {
            timeTV.setText(text);
        } else {
            timeTxt = text;
        }
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * Needs the fragment to be attached, since it uses getActivity(). Returns true when at least
     * one activity resolves the intent with the default category.
     */
    public boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void launchNavigation() {
        // Without coordinates, a button press does nothing.
        if (latLng != null) {
            String navUri = "google.navigation:ll=%s,%s";
            // For latitude 52.5 and longitude 5.75 this yields "google.navigation:ll=52.5,5.75".
            navUri = String.format(navUri, formatCoordinate(latLng.latitude), formatCoordinate(latLng.longitude));
            Log.i("NavigateFragment", navUri);
            Intent navIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(navUri));
            // If no app handles the URI, the user gets a toast instead of a started activity.
            if (canHandleIntent(navIntent)) {
                startActivity(navIntent);
            } else {
                Toast.makeText(getActivity(), R.string.install_maps, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String formatCoordinate(Double in) {
        return in.toString().replaceAll(",",".");
    }
}
