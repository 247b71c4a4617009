// Stand-in for the Oracle Cloud Adapter SDK's message handler interface.
package oracle.cloud.connector.api;

public interface CloudMessageHandler {

	boolean handleRequestMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;

	boolean handleResponseMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;

	boolean handleErrorMessage(CloudInvocationContext context, CloudMessage message) throws CloudInvocationException;
}
