/*
 * Represents one Eloqua connection for the connector framework. It reports every target operation
 * as a REST endpoint and creates a fresh lifecycle listener for each invocation context. The
 * message handler list and the session manager are each built on first request and then reused for
 * the life of this connection. close() sets a flag that isValid() reads, so once closed the
 * connection stays invalid.
 */
package oracle.cloud.connector.eloqua;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.SessionManager;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.tip.adapter.api.LifecycleAware;

/**
 * Eloqua implementation of the CloudApplicationConnection.
 */
public class EloquaConnection extends AbstractCloudApplicationConnection {

	private CloudApplicationConnectionFactory m_connectionFactory = null;
	private boolean m_closed = false;
	private List<CloudMessageHandler> messageHandlers = null;
	private SessionManager sessionManager = null;
	
	public EloquaConnection(CloudApplicationConnectionFactory connectionFactory){
		m_connectionFactory = connectionFactory;
	}

	@Override
	protected List<CloudMessageHandler> getMessageHandlers() {
		// Built on the first call only, and later calls return this same list holding one
		// EloquaMessageHandler.
		if(messageHandlers == null){
			messageHandlers = new ArrayList<CloudMessageHandler>();
			messageHandlers.add(new EloquaMessageHandler());
		}
		return messageHandlers;
	}

	@Override
	public String getEndpointType(String targetOperation) {
		return "REST";
	}
 
	@Override
	public LifecycleAware getLifeCycleListener(CloudInvocationContext context) {
		return new EloquaLifeCycleListener(context);
	}
	
	@Override
	public void close() {
		m_closed = true;
	}

	@Override
	public boolean isValid() {
		return !m_closed;
	}
	
	@Override
	public SessionManager getSessionManager() {
		// Created lazily, so every caller on this connection shares one EloquaSessionManager.
		if(sessionManager == null){
			sessionManager = new EloquaSessionManager();
		}
		return sessionManager;
	}
	
}
