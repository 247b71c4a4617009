// Stand-in for the Oracle Cloud Adapter SDK's logger.
package oracle.cloud.connector.api;

public interface CloudAdapterLoggingService {

	void logDebug(String message);

	void logDebug(String message, Throwable cause);

	void logWarning(String message, Throwable cause);
}
