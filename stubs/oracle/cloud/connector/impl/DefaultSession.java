// Stand-in for the Oracle SOA runtime's session: an id and properties by name.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connector.api.Session;

public class DefaultSession implements Session {

	private String id = null;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public DefaultSession(String id) {
		this.id = id;
	}

	@Override
	public Object getSessionProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setSessionProperty(String name, Object value) {
		properties.put(name, value);
	}
}
