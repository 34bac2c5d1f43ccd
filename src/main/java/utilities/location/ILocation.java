/*
 * Read-only accessors for a position fix: coordinates, accuracy, provider name and timestamp.
 */
package utilities.location;

public interface ILocation {
	public abstract double getLatitude();
	public abstract double getLongitude();
	public abstract float getAccuracy();
	public abstract String getProvider();
	public abstract long getTime();
}
