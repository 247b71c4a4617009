// Stand-in for the Oracle SOA runtime's remote session manager: keeps sessions by key, opening one by a REST call.
package oracle.cloud.connector.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.api.SessionManager;

public abstract class AbstractRemoteSessionManager implements SessionManager {

	private static final Map<String, Session> globalSessions = new HashMap<String, Session>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private CloudInvocationContext context = null;

	protected abstract CloudMessage getSessionRequestMessage() throws CloudInvocationException;

	protected abstract Session createSessionInstance(CloudMessage sessionResponse) throws CloudInvocationException;

	@Override
	public Session getSession(CloudInvocationContext context) throws CloudInvocationException {
		this.context = context;
		setContext(context);
		Map<String, Session> store = isGlobal() ? globalSessions : sessions;
		synchronized(store){
			String key = getSessionKeyPrefix();
			Session session = store.get(key);
			if(session == null){
				CloudMessage response = CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON);
				int status = AbstractCloudApplicationConnection.sendAsREST(context, getSessionRequestMessage(), response);
				if(status >= 400){
					throw new CloudInvocationException("Session request failed with HTTP " + status);
				}
				session = createSessionInstance(response);
				store.put(key, session);
			}
			return session;
		}
	}

	protected CloudInvocationContext getContext() {
		return context;
	}
}
