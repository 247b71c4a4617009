// Stand-in for the Oracle Cloud Adapter SDK's connection factory interface, with the members the connector implements.
package oracle.cloud.connector.api;

import java.util.Map;

public interface CloudApplicationConnectionFactory {

	void setConnectionFactoryProperties(Map<String, String> connectionFactoryProperties);

	Map<String, String> getConnectionFactoryProperties();

	CloudApplicationConnection getConnection() throws CloudConnectorException;

	String getCloudConnectorClassName();
}
