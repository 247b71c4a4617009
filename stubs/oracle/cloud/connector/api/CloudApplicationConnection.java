// Stand-in for the Oracle Cloud Adapter SDK's connection interface, with the members the connector and the host use.
package oracle.cloud.connector.api;

import oracle.tip.adapter.api.LifecycleAware;

public interface CloudApplicationConnection {

	String getEndpointType(String targetOperation);

	LifecycleAware getLifeCycleListener(CloudInvocationContext context);

	void close();

	boolean isValid();

	SessionManager getSessionManager();

	/** Runs one invocation: session, request handlers, the call itself and the response handlers. */
	CloudMessage invoke(CloudInvocationContext context, CloudMessage request) throws CloudInvocationException;
}
