/*
 * Holds a latitude, a longitude and a distance as doubles.
 */
package in.cyvaza.data;

public class LocationInfo
{
	public double mLatitude;
	public double mLongitude;
	public double mDistance;
}
