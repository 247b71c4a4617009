/*
 * Runs on a java.util.Timer and POSTs a sync request to baseURL + "/syncs" for one import
 * definition, then handles the sync control file. The request body and auth token are built once
 * in the constructor and reused on every run. After each sync, the first run with no control file
 * manager in the context only registers one. Later runs delete the control file, and if it names a
 * pending import they send one more sync for that import's relative URI. Failures are logged at
 * debug level and never escape run.
 */
package oracle.cloud.connector.eloqua;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import javax.ws.rs.core.MediaType;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.eloqua.util.EloquaRuntimeUtil;
import oracle.cloud.connector.eloqua.util.SyncControlFileManager;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class SyncTimerTask extends TimerTask {

	private String syncURI = null;
	private String baseURL = null;
	private String authToken = null;
	private byte[] syncRequestMessage = null;
	private CloudInvocationContext context = null;
	
	public SyncTimerTask(String syncURI, String baseURL, CloudInvocationContext context) throws CloudInvocationException {
		this.syncURI = syncURI;
		this.baseURL = baseURL;
		this.context = context;
		// Body and token are captured once here, so every later run reuses this token.
		syncRequestMessage = getSyncRequestMessage(syncURI);
		authToken = EloquaRuntimeUtil.getAuthToken(this.context);
	}
	
	@Override
	public void run() {
		try{
			sync(syncRequestMessage);
			// Runs only after sync returns normally; a failed sync skips control file handling for
			// this run.
			deleteControlFile();
		}catch(Exception exp){
			// Catching here keeps the Timer alive, since an exception escaping run ends the timer
			// thread and stops all later syncs.
			context.getLoggingService().logDebug("Eloqua Sync Scheduler threw an exception.", exp);
		}
	}
	
	private void sync(byte[] requestMessage) throws Exception{
		context.getLoggingService().logDebug("Eloqua Sync Scheduler called for : " + new String(requestMessage));
		try{		
			String targetURLString = baseURL + "/syncs";
			URL targetURL = new URL(targetURLString);
	
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Authorization", authToken);
			headerMap.put("Content-Type", EloquaRuntimeConstants.ELOQUA_CONTENT_TYPE);
			MediaType acceptMediaType = MediaType.APPLICATION_JSON_TYPE;
			
			EloquaRuntimeUtil.invokePostRequest(targetURL, requestMessage, headerMap, acceptMediaType);
		}catch(Exception exp){
			context.getLoggingService().logDebug("Eloqua Sync Scheduler threw an exception : " + exp.getMessage());
			// Rethrown so run can skip deleteControlFile.
			throw exp;
		}
	}

	private byte[] getSyncRequestMessage(String uri) throws CloudInvocationException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			JsonFactory jsonFactory = new JsonFactory();
			JsonGenerator generator = jsonFactory.createJsonGenerator(baos);
			ObjectMapper mapper = new ObjectMapper();

			ObjectNode syncElement = mapper.createObjectNode();
			// Produces a body such as {"syncedInstanceUri":"U"}.
			syncElement.put("syncedInstanceUri", uri);
			
			mapper.writeTree(generator, syncElement);
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
				
		return baos.toByteArray();
	}
	
	private void deleteControlFile() throws Exception{
		// Read from the context's session, where EloquaSessionManager stored the absolute import
		// URI.
		String importURI = (String) context.getSession().getSessionProperty(EloquaRuntimeConstants.ELOQUA_SESSION_IMPORT_URI);
		try{
			// Without a control file manager yet, only register one for later runs.
			if(context.getContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER) == null){
				SyncControlFileManager scfm = new SyncControlFileManager(EloquaRuntimeUtil.getUniqueFlowId(context), importURI);
				context.setContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER, scfm);
			} else {
				SyncControlFileManager scfm = (SyncControlFileManager) context.getContextObject(EloquaRuntimeConstants.SYNC_CONTROL_FILE_MANAGER);
				// Returns the import id recorded in the deleted file, or null when there was none.
				String pendingImportId = scfm.deleteControlFileIfExists(); 
				if(pendingImportId != null){
					finishPendingImports(pendingImportId);
				}
			}
		}catch(Exception exp){
			context.getLoggingService().logDebug("Eloqua Sync Scheduler threw an exception : " + exp.getMessage());
			throw exp;
		}
	}

	private void finishPendingImports(String pendingImportId) throws Exception {
		if(pendingImportId != null){
			context.getLoggingService().logDebug("Eloqua pending import found for :" + pendingImportId);
			// Strip everything up to the bulk API version to get the relative import uri
			String[] splitString = pendingImportId.split("Bulk/\\d+(\\.\\d+)?");
			// E.g. ".../Bulk/2.0/contacts/imports/9" splits into two parts and
			// "/contacts/imports/9" is sent; the id must contain a Bulk/<version> segment for
			// index 1 to exist.
			sync(getSyncRequestMessage(splitString[1]));
		}
	}
}
