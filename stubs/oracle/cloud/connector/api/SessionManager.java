// Stand-in for the Oracle Cloud Adapter SDK's session manager interface.
package oracle.cloud.connector.api;

public interface SessionManager {

	Session getSession(CloudInvocationContext context) throws CloudInvocationException;

	boolean isGlobal();

	String getSessionKeyPrefix() throws CloudInvocationException;

	void setContext(CloudInvocationContext context);
}
