// Stand-in for the Oracle Cloud Adapter SDK's invocation context, with the members the connector and the runtime call.
package oracle.cloud.connector.api;

import java.util.Map;

import javax.wsdl.Definition;

public interface CloudInvocationContext {

	CloudAdapterLoggingService getLoggingService();

	Map<String, Object> getCloudOperationProperties();

	String getTargetOperationName();

	Session getSession();

	void setSession(Session session);

	void setContextObject(String name, Object value);

	Object getContextObject(String name);

	Definition getIntegrationWSDL();

	AuthenticationManager getAuthenticationManager();
}
