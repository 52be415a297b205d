package nl.pridevik.parkeren;

/**
 * Contains global variables for urls and such and such
 *
 */
public class Constants {
	/**
	 * Base address for the API; the endpoint URLs below append path segments to it.
	 */
	public final static String API_URL = "http://api.example";
	public final static String AREAGEOMETRY_URL = API_URL + "/v1/areageometry/";
	/**
	 * Callers append "lat/lng", e.g. ".../v1/inzone/52.1/5.3".
	 */
	public final static String IN_ZONE_URL = API_URL + "/v1/inzone/";
}
