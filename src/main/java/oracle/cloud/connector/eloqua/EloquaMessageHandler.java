/*
 * Prepares each import request and tidies its response. On request, the XML payload is turned into
 * JSON and unwrapped to the business object's own data. The call is then pointed at the session's
 * import URI plus "/data", made a POST for the Import operation and given headers. Without auto
 * sync, a control file is made sure to exist. On response, an optional "uri" is read from the
 * JSON, logged and the payload cleared. handleRequestMessage stores the context and object name in
 * fields that getRequestElementQName and trimMessageToObjectData read, so it must set them before
 * those run.
 */
package oracle.cloud.connector.eloqua;

import java.io.ByteArrayOutputStream;

import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.eloqua.util.EloquaRuntimeUtil;
import oracle.cloud.connector.eloqua.util.SyncControlFileManager;
import oracle.cloud.connector.impl.RESTMessageHandler;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class EloquaMessageHandler extends RESTMessageHandler {

	private String operationName = null; 
	private String objectName = null; 
	private CloudInvocationContext context = null;

	@Override
	public boolean handleRequestMessage(CloudInvocationContext context, CloudMessage message)
			throws CloudInvocationException {
		
		// Only an operation named "Import" (any case) is switched to POST below; other operations
		// keep their existing target operation.
		operationName = context.getTargetOperationName().toString();
		
		// The same value is both the local part of the request QName and the JSON key unwrapped in
		// trimMessageToObjectData.
		objectName = (String) context.getCloudOperationProperties().get("businessObject"); 
		
		this.context = context;
		
		// Absolute import URI that EloquaSessionManager stored on the session when it created it.
		String importURI = (String) context.getSession().getSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_IMPORT_URI);
		context.getLoggingService().logDebug("[EloquaMessageHandler] using import uri : " + importURI);
		
		// Convert the XML payload to JSON
		translateMessageFromXML(context, message, MediaType.APPLICATION_JSON_TYPE);
		// Must follow the XML-to-JSON translation, since it parses the payload as JSON bytes; e.g.
		// {"Contact":{...}} with objectName "Contact" becomes just {...}.
		trimMessageToObjectData(message);
		
		// Data is posted under the import definition; an import URI X gives the path X + "/data".
		context.setContextObject("operationPath", importURI + "/data");
		if(operationName.equalsIgnoreCase("Import")){
			context.setContextObject("targetOperation", "POST");
		}
		
		EloquaRuntimeUtil.addMessageHeaders(context, message);
		
		// Without auto sync, the import is tracked by a control file
		if(!EloquaRuntimeUtil.isAutoSync(context)){
			// The control file is keyed by this flow's unique id and the import URI.
			createControlFile(importURI);
		}
		
		return false;
	}

	@Override
	public boolean handleResponseMessage(CloudInvocationContext context, CloudMessage message)
			throws CloudInvocationException {
		// A missing or non-byte[] payload is left untouched and nothing is parsed.
		if(message.getMessagePayload() == null || !(message.getMessagePayload() instanceof byte[])){
			return false;
		}
		try{
			byte[] messageData = (byte[]) message.getMessagePayload();
			
			// Only the sync uri is needed from the response
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(messageData);
			// A response without "uri" is still consumed; only the log line is skipped.
			if(node.get("uri") != null){
				String uri = node.get("uri").asText();
				
				context.getLoggingService().logDebug("[EloquaMessageHandler] Data synced with sync uri : " + uri);				
			}
			// Clearing the payload means no response body is passed on after a successful parse.
			message.setMessagePayload(null);
		}catch(Exception exp){
			// Here we just want to log it and don't want to move to fault.
			context.getLoggingService().logWarning("[EloquaMessageHandler] Error while getting the sync uri.", exp);
		}
		return false;
	}

	@Override
	public boolean handleErrorMessage(CloudInvocationContext context, CloudMessage message)
			throws CloudInvocationException {
		return false;
	}

	@Override
	protected QName getRequestElementQName() {
		
		// Provide the namespace of submitted XML
		String ns = context.getIntegrationWSDL().getTargetNamespace()
				+ "/types";
		
		// Namespace is the integration WSDL's target namespace plus "/types"; e.g. "urn:x" with
		// object "Contact" gives {urn:x/types}Contact.
		return new QName(ns, objectName);
	}

	@Override
	protected QName getResponseElementQName() {
		return null;
	}

	private void trimMessageToObjectData(CloudMessage message) throws CloudInvocationException{
		try{
			
			byte[] messageData = (byte[]) message.getMessagePayload();
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(messageData);
			JsonNode actualData = node.get(objectName);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JsonFactory jsonFactory = new JsonFactory();
			JsonGenerator generator = jsonFactory.createJsonGenerator(baos);
			mapper.writeTree(generator, actualData);
			message.setMessagePayload(baos.toByteArray());
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}	
	}

	private void createControlFile(String importURI) throws CloudInvocationException{
		try{
			// The first call in a context creates a manager and caches it in the context; later
			// calls reuse the cached one, so both paths end in createControlFileIfNotExists
			// against one manager per context.
			if(context.getContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER) == null){
				SyncControlFileManager scfm = new SyncControlFileManager(EloquaRuntimeUtil.getUniqueFlowId(context), importURI);
				scfm.createControlFileIfNotExists();
				context.setContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER, scfm);
			} else {
				SyncControlFileManager scfm = (SyncControlFileManager) context.getContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER);
				scfm.createControlFileIfNotExists();
			}
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
	}
}
