// Stand-in for the Oracle Cloud Adapter SDK's payload types.
package oracle.cloud.connector.api;

public enum MessageType {
	JSON, XML
}
