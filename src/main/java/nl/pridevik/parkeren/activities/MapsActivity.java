package nl.pridevik.parkeren.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashSet;

import nl.pridevik.parkeren.AppController;
import nl.pridevik.parkeren.Constants;
import nl.pridevik.parkeren.R;
import nl.pridevik.parkeren.fragments.NavigateFragment;
import nl.pridevik.parkeren.fragments.ParkingZoneFragment;
import nl.pridevik.parkeren.model.AreaGeometry;
import nl.pridevik.parkeren.utilities.MapOverlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the parking map. It draws area geometries when zoomed in past 13 and tracks whether the
 * user is in a parking zone. A long press plots a route and swaps in a NavigateFragment.
 */
public class MapsActivity extends ActionBarActivity implements
		GooglePlayServicesClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLongClickListener {

	/**
	 * Static, so the zoom-in hint is reused and re-shown rather than stacked each time the camera
	 * moves. It is made with the application context, so it holds no activity.
	 */
	private static Toast toast;

	private static final String TAG = MapsActivity.class.getSimpleName();
	private GoogleMap mMap; // Might be null if Google Play services APK is not available.
	private LocationClient locationClient;
	private MapOverlay mapOverlay;
	/**
	 * Guards the initial camera move. onResume reconnects the client each time, so onConnected
	 * runs repeatedly, but the camera should only jump once.
	 */
	private boolean centeredOnPos = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		setTitle(R.string.parkingmap);

        // Add fragment for position info
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ParkingZoneFragment fragment = new ParkingZoneFragment();

        // The tag is how onNewLocation and onMapLongClick find this fragment later, so it must
        // match their lookups.
        fragmentTransaction.add(R.id.container, fragment, "ParkingZoneFragment");
        fragmentTransaction.commit();
		
		// Not connected here. connect/disconnect are paired with onResume/onPause.
		locationClient = new LocationClient(this, this, this);

		setUpMapIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationClient.connect();
		setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disconnecting also ends the location updates requested in onConnected. The hint toast is
		// cancelled so it does not linger over another screen.
		locationClient.disconnect();
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
		// Handle item selection
		if (item.getItemId() == R.id.action_about) {
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
		} else {
		    result = super.onOptionsItemSelected(item);
        }
        return result;
	}

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play
	 * services APK is correctly installed) and the map has not already been
	 * instantiated.. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * If it isn't installed {@link SupportMapFragment} (and
	 * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt
	 * for the user to install/update the Google Play services APK on their
	 * device.
	 * <p>
	 * A user can return to this FragmentActivity after following the prompt and
	 * correctly installing/updating/enabling the Google Play services. Since
	 * the FragmentActivity may not have been completely destroyed during this
	 * process (it is likely that it would only be stopped or paused),
	 * {@link #onCreate(Bundle)} may not be called again so we should call this
	 * method in {@link #onResume()} to guarantee that it will be called.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {
		mMap.setMyLocationEnabled(true);
		mMap.setTrafficEnabled(true);
		mMap.setOnCameraChangeListener(this);

		mapOverlay = new MapOverlay(mMap);

		mMap.setOnMapLongClickListener(this);

		// Set map padding (80dp) so Google logo is not hidden by white space element.
		int dp = 80;
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		mMap.setPadding(0, 0, 0, (int)px);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Center on users location (if available)
		Location location = locationClient.getLastLocation();
		if (location != null) {
			LatLng currentLoc = new LatLng(location.getLatitude(),
					location.getLongitude());
			if (!centeredOnPos) {
				// Zoom 16 is street level. The fallback below uses 8 to show the whole country.
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 16));
				centeredOnPos = true;
			}
			// Checks the zone immediately instead of waiting for the first location update.
			onNewLocation(currentLoc);
		} else {
			//Move to the center of the Netherlands
			LatLng netherlands = new LatLng(52.50, 5.75);
			if (!centeredOnPos) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(netherlands, 8));
				centeredOnPos = true;
			}
		}

		//Request location updates
		LocationRequest locationRequest = LocationRequest.create();
		// Interval in milliseconds, so a zone check runs about every 10 seconds.
		locationRequest.setInterval(10000);
		locationClient.requestLocationUpdates(locationRequest, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				onNewLocation(latLng);
			}
		});
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onMapLongClick(final LatLng latLng) {
		// The marker is dropped even when no current location is known. In that case no route is
		// requested.
		mapOverlay.dropMarker(latLng);

		//Get route-information between current location and marker position
		Location location = locationClient.getLastLocation();
		if (location != null) {
			String routeUrl = Constants.DIRECTIONS_URL + "?origin="
					+ location.getLatitude()
					+ ","
					+ location.getLongitude()
					+ "&destination=" + latLng.latitude + "," + latLng.longitude;

			JsonObjectRequest routeRequest = new JsonObjectRequest(routeUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONArray routes = response.getJSONArray("routes");
								// Only the first route and its first leg are used. An empty
								// "routes" array throws JSONException here, which is caught below,
								// so nothing is plotted or shown.
								JSONObject route = routes.getJSONObject(0);
								mapOverlay.plotRoute(route);

								// Retrieve end adress for fragment
								JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
								String endAdress = leg.getString("end_address");
								JSONObject distance = leg.getJSONObject("distance");
								String distanceTxt = distance.getString("text");
								JSONObject duration = leg.getJSONObject("duration");
								String durationTxt = duration.getString("text");

								// Update fragment (and create if it doesnt excist)
								NavigateFragment frag = (NavigateFragment) getSupportFragmentManager()
										.findFragmentByTag("NavigateFragment");
								// The fragment is only created on the first route. Later long
								// presses give it their latLng and update its texts.
								if (frag == null) {
									FragmentManager fragManager = getSupportFragmentManager();
									FragmentTransaction ft = fragManager.beginTransaction();
									frag = new NavigateFragment();
									// replace() takes over R.id.container from
									// ParkingZoneFragment. From then on, onNewLocation finds no
									// ParkingZoneFragment and skips its update.
									ft.replace(R.id.container, frag, "NavigateFragment");

									// Remove former fragment
									Fragment parkingZoneFrag = getSupportFragmentManager()
											.findFragmentByTag("ParkingZoneFragment");
									if (parkingZoneFrag != null) {
										ft.remove(parkingZoneFrag);
									}

									ft.commit();
								}
								// The commit above runs asynchronously, so the fragment's views
								// may not exist yet. The update methods buffer the text in that
								// case.
								frag.setLatLng(latLng);
								frag.updateAdressText(endAdress);
								frag.updateTimeText(durationTxt);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, "Error retrieving route information: "
							+ error.getMessage());
				}
			});

			AppController.getInstance().addToRequestQueue(routeRequest);
		}

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Clean up (remove all items)
		mapOverlay.cleanUp();

		// Redraw if zoom > 13.0
		if (cameraPosition.zoom > 13.0f) {
			if (toast != null) {
				toast.cancel();
			}

			drawGeometries();
		} else {
			if (toast == null) {
				toast = Toast.makeText(getApplicationContext(), R.string.zoomin, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				toast.show();
			}
		}
	}

	/**
	 *
	 * @param location latLng of the users current location
	 */
	public void onNewLocation(LatLng location) {
		// Check if current location is withing a parking zone
		final ParkingZoneFragment frag = (ParkingZoneFragment) getSupportFragmentManager()
				.findFragmentByTag("ParkingZoneFragment");
		String urlString = Constants.IN_ZONE_URL + location.latitude + "/"
				+ location.longitude;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlString, null,
				new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Boolean inParkingZone = response.getBoolean("InZone");
                            if (frag != null) frag.updateText(inParkingZone);
                        } catch (JSONException e) {
                            Log.i(TAG, "Unable to parse parking zone JSON");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String err = error.getMessage();
                        // Logged only when a message is present, because a null message cannot be
                        // passed to Log.e.
                        if (err != null) {
                            Log.e(TAG, err);
                        }
                    }
                });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Requests the geometries within the visible region. The URL order is southwest lat/lng, then
	 * northeast lat/lng.
	 */
	private void drawGeometries() {
		final LatLngBounds viewPort = mMap.getProjection().getVisibleRegion().latLngBounds;
		String urlString = Constants.AREAGEOMETRY_URL + viewPort.southwest.latitude
				+ "/" + viewPort.southwest.longitude + "/" + viewPort.northeast.latitude
				+ "/" + viewPort.northeast.longitude;

		JsonArrayRequest getGeometries = new JsonArrayRequest(urlString,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// An empty result leaves the map as cleared by onCameraChange.
						if (response.length() < 1) {
							return;
						}

						// Data to Geometry objects
						HashSet<AreaGeometry> geometryHS = new HashSet<AreaGeometry>();
						for (int i = 0; i < response.length(); i++) {
							try {
								JSONObject geometry = response.getJSONObject(i);
								AreaGeometry areaGeometry = new AreaGeometry(
										geometry.getInt("AREAGEOMETRY_ID"), geometry
										.getInt("AreaManagerId"), geometry
										.getString("AreaId"), geometry.getString("AreaGeometryTxt"));
								geometryHS.add(areaGeometry);
							} catch (JSONException e) {
								// A malformed entry is skipped and the remaining entries are still
								// drawn.
								e.printStackTrace();
							}
						}

						// Draw the polygons
						mapOverlay.drawGeometries(geometryHS);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Error retrieving AreaGeometries: " + error.getMessage());
				Toast.makeText(MapsActivity.this,
						"Parkeerzones laden mislukt. Werkt de internetverbinding?",
						Toast.LENGTH_LONG).show();
			}
		});

		AppController.getInstance().addToRequestQueue(getGeometries);
	}
}
