// Stand-in for the Oracle Cloud Adapter SDK's message factory.
package oracle.cloud.connector.api;

public class CloudMessageFactory {

	public static CloudMessageFactory newInstance() {
		return new CloudMessageFactory();
	}

	public CloudMessage createCloudMessage(MessageType payloadType) {
		return new CloudMessage(payloadType);
	}
}
