// Stand-in for the Oracle Cloud Adapter SDK's network utility.
package oracle.cloud.adapter.api.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtil {

	/** Opens the URL with the JDK's own protocol handler, which is the JVM's default outside the SOA server. */
	public static URLConnection createConnectionWithSunHandler(URL url) throws IOException {
		return url.openConnection();
	}
}
