// Stand-in for the Oracle Cloud Adapter SDK's session: properties by name.
package oracle.cloud.connector.api;

public interface Session {

	Object getSessionProperty(String name);

	void setSessionProperty(String name, Object value);
}
