/*
 * Creates the session that holds an Eloqua import definition and, when needed, its periodic sync.
 * getSessionRequestMessage points the call at baseURL + businessObject + "/imports" as a POST. Its
 * body is the import definition built by EloquaImportDefManager. createSessionInstance reads "uri"
 * from the reply and makes it absolute with baseURL. It wraps that URI in a DefaultSession and
 * restores the caller's target operation. The two steps share context, baseURL and
 * originalOperation through fields, so the request step must run first. When auto sync is off, a
 * Timer runs a SyncTimerTask at the configured interval.
 */
package oracle.cloud.connector.eloqua;

import java.util.List;
import java.util.Timer;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.api.Session;
import oracle.cloud.connector.eloqua.util.EloquaRuntimeUtil;
import oracle.cloud.connector.impl.AbstractRemoteSessionManager;
import oracle.cloud.connector.impl.DefaultSession;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Manages the import definition session for Eloqua application.
 */
public class EloquaSessionManager extends AbstractRemoteSessionManager{

	private String invocationPath = null;
	private Object originalOperation = null;
	private String baseURL = null;
	private CloudInvocationContext context = null;
	
	@Override
	protected CloudMessage getSessionRequestMessage()
			throws CloudInvocationException {
		context =  getContext();
		// Also sets the baseURL field, which EloquaImportDefManager below and
		// createSessionInstance both read.
		invocationPath = getInvocationPath();
		context.setContextObject("operationPath", invocationPath);
		
		// The operation which is being invoked
		originalOperation = context.getContextObject("targetOperation");
		// Saves the caller's operation so createSessionInstance can put it back after the import
		// definition POST.
		context.setContextObject("targetOperation", "POST");
		
		CloudMessage message = CloudMessageFactory.newInstance().createCloudMessage(MessageType.JSON);
		
		EloquaImportDefManager importDefManager = new EloquaImportDefManager(context, baseURL);
		
		message.setMessagePayload(importDefManager.getImportElementDefinition());
		message.setPayloadMessageType(MessageType.JSON);
		
		EloquaRuntimeUtil.addMessageHeaders(context, message);
		
		return message;
	}

	@Override
	protected Session createSessionInstance(CloudMessage sessionResponse)
			throws CloudInvocationException {
		
		// Only byte[] payloads can be parsed as JSON here; anything else stops session creation.
		if(!(sessionResponse.getMessagePayload() instanceof byte[])){
			throw new CloudInvocationException("EloquaSessionManager expects byte[] " +
					"as message payload type.");
		}
		byte[] responseMessage = (byte[]) sessionResponse.getMessagePayload();
		
		// Read the import definition uri and create a session with it.
		String importURI = getImportURI(responseMessage);
		
		// The sync body needs the relative URI, while the session stores the absolute one; with
		// baseURL B and reply uri U, the session holds B+U and syncs send U.
		String syncURI = importURI; // The URI used in sync requests.
		if(baseURL != null){
			importURI = baseURL + importURI;
		}
		
		// Set back the original operation to the context
		context.setContextObject("targetOperation", originalOperation);
		
		// The session id is the decimal hashCode of "EloquaSession" + import URI, so the same
		// import URI always yields the same id, which may be negative.
		String sessionId = "EloquaSession" + importURI;
		Session eloquaSession = new DefaultSession("" + sessionId.hashCode());
		eloquaSession.setSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_IMPORT_URI, importURI);
		context.getLoggingService().logDebug("[EloquaSessionManager] Eloqua session created with import id : " + importURI);
		// Schedule periodic syncs unless Eloqua syncs on import
		if(!EloquaRuntimeUtil.isAutoSync(context)){
			startSyncScheduler(syncURI, eloquaSession);
		}
		return eloquaSession;
	}

	@Override
	public boolean isGlobal() {
		// true marks sessions from this manager as global.
		return true;
	}
	
	/**
	 * Returns the unique import definition for Eloqua.
	 * @param response
	 * @return
	 * @throws CloudInvocationException
	 */
	private String getImportURI(byte[] response) throws CloudInvocationException{
		String uri = null;
		try{
			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(response);
			// A reply without "uri" makes node.get return null, and the resulting exception
			// surfaces as CloudInvocationException.
			uri = node.get("uri").asText();
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
		return uri;
	}
	
	/**
	 * Returns the url to which invocation of import definition needs to be done.
	 * @return
	 * @throws CloudInvocationException 
	 */
	private String getInvocationPath() throws CloudInvocationException {
		// Parse object name
		String businessObject =  EloquaRuntimeUtil.getParsedBusinessObject(context);
		try {
			baseURL =  EloquaRuntimeUtil.getBaseURL(context);
		} catch (Exception exp) {
			throw new CloudInvocationException(exp);
		} 
		// The parts are joined with no separator, so the result depends on how baseURL ends.
		return baseURL + businessObject + "/imports";
	}
	
	@Override
	public String getSessionKeyPrefix() throws CloudInvocationException {
		CloudInvocationContext context = getContext();
		
		StringBuilder keyData = new StringBuilder();
		
		// The key joins the WSDL base URI, business object and each cherry-picked field in order,
		// with no separators; picking different fields yields a different key and so a separate
		// import definition.
		String documentBaseURI = context.getIntegrationWSDL().getDocumentBaseURI();
		keyData.append(documentBaseURI);
		keyData.append(EloquaRuntimeUtil.getParsedBusinessObject(context));
		List<String> cherryPickedFieldsFromWSDL = 
			EloquaRuntimeUtil.getCherryPickedFieldsFromWSDL(context);
		for(String field : cherryPickedFieldsFromWSDL){
			keyData.append(field);
		}
		return keyData.toString();
	}
	
	@Override
	public void setContext(CloudInvocationContext context) {
		// getSessionRequestMessage replaces this value with getContext() before using it.
		this.context = context;
	}
	
	private void startSyncScheduler(String syncURI, Session eloquaSession) throws CloudInvocationException {
		// Created outside the try so the catch can cancel it if scheduling fails.
		Timer syncTimer = new Timer();
		try{
			String syncTimeIntervalString = (String) context.getCloudOperationProperties().get(EloquaRuntimeConstants.SYNC_TIME_INTERVAL); 
			double syncTimeInterval = Double.parseDouble(syncTimeIntervalString);
			// The property is in hours; e.g. "0.5" gives 0.5 × 3,600,000 = 1,800,000 ms. A missing
			// or non-numeric value throws, cancelling the timer.
			long syncTimeIntervalMillis = (long) (syncTimeInterval * 60 * 60 * 1000); // Hours converted to milliseconds.
			SyncTimerTask task = new SyncTimerTask(syncURI, baseURL, context);
			// The first sync fires after one full interval, then repeats at that interval.
			syncTimer.schedule(task, syncTimeIntervalMillis, syncTimeIntervalMillis);
			
			// Task and timer are kept on the session so they stay reachable after this method
			// returns.
			eloquaSession.setSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_TIMER_TASK, task);
			eloquaSession.setSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_TIMER, syncTimer);
		}catch(Exception exp){
			syncTimer.cancel();
			throw new CloudInvocationException(exp);
		}
	}
	
}
