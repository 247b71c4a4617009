// Stand-in for the invocation context that the Oracle SOA runtime creates; its logger writes to standard error.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;

import oracle.cloud.connector.api.AuthenticationManager;
import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.Session;

public class DefaultCloudInvocationContext implements CloudInvocationContext, CloudAdapterLoggingService {

	private String targetOperationName = null;
	private Map<String, Object> operationProperties = null;
	private Definition integrationWSDL = null;
	private AuthenticationManager authenticationManager = null;
	private Session session = null;
	private Map<String, Object> contextObjects = new HashMap<String, Object>();

	public DefaultCloudInvocationContext(String targetOperationName, Map<String, Object> operationProperties,
			Definition integrationWSDL, AuthenticationManager authenticationManager) {
		this.targetOperationName = targetOperationName;
		this.operationProperties = operationProperties;
		this.integrationWSDL = integrationWSDL;
		this.authenticationManager = authenticationManager;
	}

	@Override
	public CloudAdapterLoggingService getLoggingService() {
		return this;
	}

	@Override
	public Map<String, Object> getCloudOperationProperties() {
		return operationProperties;
	}

	@Override
	public String getTargetOperationName() {
		return targetOperationName;
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	public void setContextObject(String name, Object value) {
		contextObjects.put(name, value);
	}

	@Override
	public Object getContextObject(String name) {
		return contextObjects.get(name);
	}

	@Override
	public Definition getIntegrationWSDL() {
		return integrationWSDL;
	}

	@Override
	public AuthenticationManager getAuthenticationManager() {
		return authenticationManager;
	}

	@Override
	public void logDebug(String message) {
		System.err.println("[DEBUG] " + message);
	}

	@Override
	public void logDebug(String message, Throwable cause) {
		logDebug(message + " " + cause);
	}

	@Override
	public void logWarning(String message, Throwable cause) {
		System.err.println("[WARNING] " + message + " " + cause);
	}
}
