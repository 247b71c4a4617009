// Stand-in for the Oracle Cloud Adapter SDK's invocation exception.
package oracle.cloud.connector.api;

public class CloudInvocationException extends Exception {

	public CloudInvocationException(String message) {
		super(message);
	}

	public CloudInvocationException(Throwable cause) {
		super(cause);
	}
}
