/*
 * Hands out Eloqua connections and keeps the framework's property map. The map is stored and
 * returned as given, and it stays null until setConnectionFactoryProperties is called.
 */
package oracle.cloud.connector.eloqua;

import java.util.Map;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudConnectorException;

/**
 * Eloqua implementation of the CloudApplicationConnectionFactory interface. 
 */
public class EloquaConnectionFactory implements CloudApplicationConnectionFactory {

	private Map<String, String> m_connectionProperties = null;
		
	@Override
	public void setConnectionFactoryProperties(
			Map<String, String> connectionFactoryProperties) {
		m_connectionProperties = connectionFactoryProperties;
	}

	@Override
	public Map<String, String> getConnectionFactoryProperties() {
		return m_connectionProperties;
	}

	@Override
	public CloudApplicationConnection getConnection()
			throws CloudConnectorException {
		// There is no pooling: each call builds a separate connection with its own handler list
		// and session manager.
		return new EloquaConnection(this);
	}

	@Override
	public String getCloudConnectorClassName() {
		// Reports this factory's class name, not the connection's.
		return EloquaConnectionFactory.class.getName();
	}

}
