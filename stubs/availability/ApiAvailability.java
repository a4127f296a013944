// Stand-in for the Google Play services availability checker.
package availability;

public class ApiAvailability {
    public static final ApiAvailability instance = new ApiAvailability();
}
