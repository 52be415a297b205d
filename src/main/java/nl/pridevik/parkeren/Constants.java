package nl.pridevik.parkeren;

/**
 * Contains global variables for urls and such and such
 *
 */
public class Constants {
	/**
	 * Base address for the API; the endpoint URLs below append path segments to it.
	 */
	public final static String API_URL = System.getProperty("parkeren.api_url", "http://api.example");
	public final static String AREAGEOMETRY_URL = API_URL + "/v1/areageometry/";
	/**
	 * Callers append "lat/lng", e.g. ".../v1/inzone/52.1/5.3".
	 */
	public final static String IN_ZONE_URL = API_URL + "/v1/inzone/";
	/**
	 * Directions service; callers append "?origin=lat,lng&destination=lat,lng".
	 */
	public final static String DIRECTIONS_URL = System.getProperty("parkeren.directions_url",
			"https://maps.googleapis.com/maps/api/directions/json");
}
