/*
 * Holds the shared string keys and fixed values for the Eloqua connector. These include credential
 * names, the JSON content type, field-listing paths, the bulk API version and the login lookup
 * endpoint. It also names the session properties that hold the import URI, the timer and the sync
 * task.
 */
package oracle.cloud.connector.eloqua;

public interface EloquaRuntimeConstants {

	public static final String CRED_COMPANY = "company";
	public static final String CRED_USERNAME = "username";
	public static final String CRED_PASSWORD = "password";

	public static final String ELOQUA_CONTENT_TYPE = "application/json";
	
	public static final String CONTACTS_FIELDS_URL = "contacts/fields"; 
	public static final String ACCOUNTS_FIELDS_URL = "accounts/fields"; 
	public static final String BULK_API_VERSION = "2.0";
	
	public static final String LOGIN_ID_ENDPOINT_URL = "https://login.eloqua.com/id";
	
	/**
	 * EloquaLifeCycleListener casts these session values, so the timer must be a java.util.Timer
	 * and the task a SyncTimerTask.
	 */
	public static final String ELOQUA_SESSION_IMPORT_URI = "importURI";
	public static final String ELOQUA_SESSION_TIMER = "timer";
	public static final String ELOQUA_SESSION_TIMER_TASK = "timerTask";
	
	public static final String FIELD_INTERNAL_NAME = "internalName";
	public static final String FIELD_STATEMENT = "statement";
	public static final String FIELD_CREATED_BY = "createdBy";
	
	public static final String ELOQUA_ALPHA_MODE = "eloqua.adapter.alphaMode";
	
	public static final String SYNC_TIME_INTERVAL = "syncTimeInterval";
	public static final String SYNC_CONTROL_FILE_MANAGER = "syncControlFileManager";
	
	// Test constants
	public static final String TEST_BASE_URL = "https://secure.eloqua.com/api/bulk/2.0/";
}
