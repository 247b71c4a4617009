// Stand-in for the Oracle Cloud Adapter SDK's authentication manager, which the context hands out.
package oracle.cloud.connector.api;

import java.util.Map;

public interface AuthenticationManager {

	Map<String, Object> getAuthenticationProperties();
}
