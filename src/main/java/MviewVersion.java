/**
 * The build version string, which is separate from STRING_VERSION in MviewDef.
 */
class MviewVersion {

	// This is the Mview version string
	public static String getVersion() {
		return "V1.1-143";
	}
}
