// Stand-in for the Oracle SOA runtime's basic authentication manager: the account's company, username and password.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connector.api.AuthenticationManager;

public class BasicAuthenticationManager implements AuthenticationManager {

	private Map<String, Object> properties = new HashMap<String, Object>();

	public BasicAuthenticationManager(String company, String username, String password) {
		properties.put("company", company);
		properties.put("username", username);
		properties.put("password", password);
	}

	@Override
	public Map<String, Object> getAuthenticationProperties() {
		return properties;
	}
}
