/*
 * Shared constants: a resource URI prefix, two input scores and a date key.
 */
package bririmex.ecobiomemo.common;

public interface CommonConst {
	public static String RESOURCE_URL = "android.resource://bririmex.ecobiomemo/";

	public static float INPUT_NG = 0.5f;
	public static float INPUT_OK = 1f;

	public final static String KEY_DATE = "date";
}
