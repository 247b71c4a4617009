// Stand-in for the Oracle SOA runtime's base connection: runs one invocation and sends its request as REST.
package oracle.cloud.connector.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.MessageHeader;
import oracle.cloud.connector.api.MessageType;

public abstract class AbstractCloudApplicationConnection implements CloudApplicationConnection {

	protected abstract List<CloudMessageHandler> getMessageHandlers();

	@Override
	public CloudMessage invoke(CloudInvocationContext context, CloudMessage request) throws CloudInvocationException {
		context.setSession(getSessionManager().getSession(context));
		for(CloudMessageHandler handler : getMessageHandlers()){
			handler.handleRequestMessage(context, request);
		}
		CloudMessage response = CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON);
		int status = sendAsREST(context, request, response);
		for(CloudMessageHandler handler : getMessageHandlers()){
			if(status >= 400){
				handler.handleErrorMessage(context, response);
			} else {
				handler.handleResponseMessage(context, response);
			}
		}
		if(status >= 400){
			throw new CloudInvocationException("HTTP " + status + " from " + context.getContextObject("operationPath"));
		}
		return response;
	}

	/**
	 * Sends the request to the context object 'operationPath' with the HTTP method in 'targetOperation'.
	 * The response body (null when empty) becomes the response's payload; returns the HTTP status.
	 */
	static int sendAsREST(CloudInvocationContext context, CloudMessage request, CloudMessage response)
			throws CloudInvocationException {
		try{
			URL url = new URL((String) context.getContextObject("operationPath"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod((String) context.getContextObject("targetOperation"));
			for(MessageHeader header : request.getMessageHeaders()){
				connection.setRequestProperty(header.getName(), String.join(", ", header.getValues()));
			}
			if(request.getMessagePayload() != null){
				connection.setDoOutput(true);
				connection.getOutputStream().write((byte[]) request.getMessagePayload());
			}
			int status = connection.getResponseCode();
			InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for(int read; body != null && (read = body.read(buffer)) > 0;){
				data.write(buffer, 0, read);
			}
			response.setMessagePayload(data.size() == 0 ? null : data.toByteArray());
			return status;
		}catch(IOException exp){
			throw new CloudInvocationException(exp);
		}
	}
}
