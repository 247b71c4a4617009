// Stand-in for the Oracle Cloud Adapter SDK's connection exception.
package oracle.cloud.connector.api;

public class CloudConnectorException extends Exception {
}
