package nl.pridevik.parkeren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.pridevik.parkeren.R;

/**
 * Tells whether the user's position lies in a parking zone.
 */
public class ParkingZoneFragment extends Fragment {

    private TextView textView;
    private Boolean inParkingZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = (TextView) inflater.inflate(R.layout.fragment_parking_zone, container, false);

        return textView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If no answer has come yet, inParkingZone is null and the view keeps its own text
        if (inParkingZone != null) {
            updateText(inParkingZone);
        }
    }

    /**
     * Before onCreateView the view is null, so the answer is stored and shown in onViewCreated.
     */
    public void updateText(Boolean inParkingZone) {
        this.inParkingZone = inParkingZone;
        if (textView != null) {
            textView.setText(inParkingZone ? R.string.in_zone : R.string.not_in_zone);
        }
    }
}
