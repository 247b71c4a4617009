/*
 * Static helpers for a connector that calls a bulk REST API. getBaseURL builds Basic credentials
 * with getAuthToken, sends a GET to a login endpoint through invokeGetRequest and reads the bulk
 * URL from the JSON reply. getCherryPickedFieldsFromWSDL uses that URL to find the input schema's
 * namespace and list a type's element names. Requests go through getBuilder, which attaches a
 * header map to a Jersey client whose connections come from NetworkUtil. A system property, read
 * once at class load, switches getBaseURL, getAuthToken and invokeGetRequest to fixed values and
 * local JSON files.
 */
package oracle.cloud.connector.eloqua.util;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.DatatypeConverter;

import oracle.cloud.adapter.api.util.NetworkUtil;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.eloqua.EloquaRuntimeConstants;
import oracle.cloud.connector.impl.BasicAuthenticationManager;
import oracle.cloud.connector.impl.HTTPHeaderBuilder;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDGroup;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class EloquaRuntimeUtil {

	/**
	 * Set only by the static block below; it stays false unless the isTestContext system property
	 * equals true ignoring case, and it is never re-read afterwards.
	 */
	private static boolean isTestContext = false;
	
	static
	{
		// The null check must come first because calling equalsIgnoreCase on a missing property
		// would throw.
		if (System.getProperty("isTestContext") != null &&
				System.getProperty("isTestContext").equalsIgnoreCase("true")) {
			isTestContext = true;
		}
	}
	
	public static String getBaseURL(CloudInvocationContext context) throws MalformedURLException, IOException, 
	JsonProcessingException {
		
		if (isTestContext) {
			return EloquaRuntimeConstants.TEST_BASE_URL;
		}
		
		Map headerMap = new HashMap();
		headerMap.put("Authorization", getAuthToken(context));
		headerMap.put("Content-Type", EloquaRuntimeConstants.ELOQUA_CONTENT_TYPE);
		
		
		MediaType acceptMediaType = MediaType.APPLICATION_JSON_TYPE;
		
		// The eloqua.adapter.loginURL system property overrides the login endpoint; without it the
		// constant is used.
		URL targetURL = new URL(System.getProperty("eloqua.adapter.loginURL", EloquaRuntimeConstants.LOGIN_ID_ENDPOINT_URL));
   		
		ByteArrayInputStream response = invokeGetRequest(targetURL, headerMap, acceptMediaType);
		ObjectMapper mapper = new ObjectMapper();
		
		JsonNode node = mapper.readTree(response);
		
		// Walks urls.apis.rest.bulk in the reply; if any level is absent, get returns null and the
		// next call throws NullPointerException.
		String baseURL = node.get("urls").get("apis").get("rest").get("bulk").asText();
		
		// The returned URL carries a {version} placeholder, which is filled with BULK_API_VERSION
		// before returning.
		baseURL = baseURL.replace("{version}", EloquaRuntimeConstants.BULK_API_VERSION);
		
		return baseURL;
	}
    
    public static String getAuthToken(CloudInvocationContext context) {

    	if (isTestContext) {
    		// Fixed header value returned in test mode without reading the context.
    		return "Basic RWxvcU1laVxNZWkuWmh1OldlbGNvbWUx";
    	}
    	
    	Properties connectionProperties = getConnectionProperties(context);
    	
    	String company = connectionProperties.getProperty(EloquaRuntimeConstants.CRED_COMPANY);
    	String userName = connectionProperties.getProperty(EloquaRuntimeConstants.CRED_USERNAME);
    	String password = connectionProperties.getProperty(EloquaRuntimeConstants.CRED_PASSWORD);
    	
    	String authString = company + "\\" + userName + ":" + password;

    	return "Basic " + DatatypeConverter.printBase64Binary(
                authString.getBytes());
    }
    
    public static ByteArrayInputStream invokeGetRequest(URL targetURL, Map headerMap, MediaType acceptMediaType) {
		
		// In test mode the URL and headers are ignored and the body comes from a local file chosen
		// by the testObject property.
		if (isTestContext)
		{
			return invokeMockGetRequest();
		}
    	      //
		// In prod invoke get request as normal
		//
		WebResource.Builder builder = getBuilder(targetURL.toString(), headerMap, acceptMediaType);
		ClientResponse response = null;
		byte[] metadataBytes = null;
		
		try {
			// No status check is made; the body bytes are read whatever the status, and the
			// finally block closes the response even if reading the entity throws.
			response = builder.get(ClientResponse.class);
			metadataBytes = response.getEntity(byte[].class);
			
		} finally {
			if (response != null) {
				response.close();
			}
		}
		
		// The whole body is buffered in memory, so the stream stays readable after the response is
		// closed.
		return new ByteArrayInputStream(metadataBytes);
	}
    
    private static WebResource.Builder getBuilder(String targetURL, Map headerMap, MediaType acceptMediaType) {
    	// A new Client is built for each request, and its connection factory delegates to
    	// NetworkUtil.createConnectionWithSunHandler to open every connection.
    	Client client = new Client(new URLConnectionClientHandler(
                new HttpURLConnectionFactory() {
                    public HttpURLConnection getHttpURLConnection(URL url) throws IOException {

                        return (HttpURLConnection) NetworkUtil
                                .createConnectionWithSunHandler(url);
                    }
            }));
    	WebResource webResource = client.resource(targetURL);
    	WebResource.Builder requestBuilder = webResource.accept(acceptMediaType);
    	
    	// Each map entry becomes one request header with its value passed as an object; the map
    	// itself is not changed.
    	Iterator<String> keySet = headerMap.keySet().iterator();
    	
    	while (keySet.hasNext()) {
    		String key = keySet.next();
    		Object value = headerMap.get(key);
    		requestBuilder.header(key, value);
    	}
    	
    	return requestBuilder;
    }
    
    public static void addMessageHeaders(CloudInvocationContext context, CloudMessage message) {
		
    	// Sends the same Authorization and Content-Type values that getBaseURL uses, plus a JSON
    	// Accept header; a fresh HTTPHeaderBuilder per header keeps each built header to its own
    	// name and value.
    	HTTPHeaderBuilder builder = new HTTPHeaderBuilder();
		
    	//
		// Add Authorization header
		//
		builder.setName("Authorization");
		builder.addValue(getAuthToken(context));

		message.addMessageHeader(builder.build());

		//
		// Add Content-Type header
		//
		builder = new HTTPHeaderBuilder();
		builder.setName("Content-Type");
		builder.addValue(EloquaRuntimeConstants.ELOQUA_CONTENT_TYPE);

		message.addMessageHeader(builder.build());
		
		//
		// Add Accept header
		//
		builder = new HTTPHeaderBuilder();
		builder.setName("Accept");
		builder.addValue("application/json");

		message.addMessageHeader(builder.build());
    }
    
	private static Properties getConnectionProperties(CloudInvocationContext context) {

    	// The cast requires a basic authentication manager; any other kind throws
    	// ClassCastException.
    	BasicAuthenticationManager authManager = (BasicAuthenticationManager)context.getAuthenticationManager();
    	String username = (String) authManager.getAuthenticationProperties().get(EloquaRuntimeConstants.CRED_USERNAME);
    	String password = (String) authManager.getAuthenticationProperties().get(EloquaRuntimeConstants.CRED_PASSWORD);
    	String company = (String) authManager.getAuthenticationProperties().get(EloquaRuntimeConstants.CRED_COMPANY);
    	
    	Properties connectionProperties = new Properties();
    	// Properties extends Hashtable, so put throws NullPointerException if any of the three
    	// credentials is missing.
    	connectionProperties.put(EloquaRuntimeConstants.CRED_COMPANY, company);
    	connectionProperties.put(EloquaRuntimeConstants.CRED_USERNAME, username);
    	connectionProperties.put(EloquaRuntimeConstants.CRED_PASSWORD, password);

    	return connectionProperties;
    }
	
	public static String getParsedBusinessObject(CloudInvocationContext context)
	{
		String businessObject = (String)context.getCloudOperationProperties().get("businessObject");
		
		// Custom object names arrive with underscores, e.g. customObjects_12 becomes
		// customObjects/12; every underscore is replaced, not just the first.
		if (businessObject.contains("customObjects_")) {
			businessObject = businessObject.replace("_", "/");
		}
		
		return businessObject;
	}
	
	public static boolean isAlphaMode() {
		
		boolean alphaModeBoolean = false;
		
		String alphaMode = System.getProperty(EloquaRuntimeConstants.ELOQUA_ALPHA_MODE);
		
		// A missing property yields false, and so does any value other than true ignoring case.
		if (alphaMode != null) {
			alphaModeBoolean = Boolean.parseBoolean(alphaMode);
		}
		
		return alphaModeBoolean;
	}
	
	private static  ByteArrayInputStream invokeMockGetRequest()
	{
		String objectName = System.getProperty("testObject");
		
		byte[] data = null;
		try {
			// The path is relative to the working directory; a null testObject gives
			// null_fields.json, and any read failure is printed and rethrown unchecked.
			Path path = Paths.get("src/test/resources/"  + objectName +"_fields.json");
			data = Files.readAllBytes(path);
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new IllegalStateException(exp);
		}
	
		return new ByteArrayInputStream(data);
	}
	
	public static boolean isAutoSync(CloudInvocationContext context)
	{
		
		Object syncTimeInterval = context.getCloudOperationProperties().get(EloquaRuntimeConstants.SYNC_TIME_INTERVAL);
		// A missing interval counts as automatic, as does Auto in any case; any other string
		// returns false, and a non-String value throws ClassCastException.
		if (syncTimeInterval == null) {
			return true;
		}
		String syncTimeString = (String)syncTimeInterval;
		
		if (syncTimeString.equalsIgnoreCase("Auto")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same flow as invokeGetRequest but with no test-mode branch, so the payload is always sent
	 * over the network.
	 */
	public static ByteArrayInputStream invokePostRequest(URL targetURL, byte[] payload, Map headerMap, 
			MediaType acceptMediaType) {
   		
		WebResource.Builder builder = getBuilder(targetURL.toString(), headerMap, acceptMediaType);
		ClientResponse response = null;
		byte[] metadataBytes = null;
		
		try {
			response = builder.post(ClientResponse.class, payload);
			metadataBytes = response.getEntity(byte[].class);
			
		} finally {
			if (response != null) {
				response.close();
			}
		}
		
		return new ByteArrayInputStream(metadataBytes);
	}
	
	public static String getUniqueFlowId(CloudInvocationContext context)
	{
		// The flow is identified by the hash of its integration WSDL location
		String wsdlURI = context.getIntegrationWSDL().getDocumentBaseURI();
		
		// The hash is turned into decimal text, possibly with a minus sign; different URIs can
		// share a hash.
		return wsdlURI.hashCode() + "";
	}
	
	public static List<String> getCherryPickedFieldsFromWSDL(CloudInvocationContext context) 
			throws CloudInvocationException {
		
		String businessObject = EloquaRuntimeUtil.getParsedBusinessObject(context);
		
		// Turns the slash form from getParsedBusinessObject back into underscores, e.g.
		// customObjects/12 to customObjects_12, to match the schema's type key.
		if (businessObject.contains("customObjects")) {
			businessObject = businessObject.replace("/", "_");
		}

		List<String> fieldNameList = new ArrayList<String>();

		try {
			XMLSchema schema = (XMLSchema) context.getContextObject("inputSchema");
			// The namespace is urn: plus the bulk base URL, so this step sends a login request
			// unless test mode is on.
			String targetNameSpace = "urn:" + getBaseURL(context);
			
			XMLSchemaNode schemaNode = schema.getSchemaByTargetNS(targetNameSpace); 
			
			// If the type is not in the table, complexType is null and the resulting exception is
			// wrapped below.
			XSDComplexType complexType = (XSDComplexType) schemaNode.getTypeDefinitionTable().get(businessObject);

			XSDGroup fieldGroup = complexType.getTypeGroup();
			
			if (fieldGroup != null) {

				Vector childNodes = fieldGroup.getNodeVector();

				// Every child of the group is cast to XSDElement, and only the names are kept, in
				// schema order.
				for (Object childNode : childNodes) {

					XSDElement child = (XSDElement) childNode;

					fieldNameList.add(child.getName());

				}
			}
			return fieldNameList;
		} catch (Exception exp) {
			// Any failure, including one from getBaseURL or a missing schema, is logged at debug
			// level and rethrown as CloudInvocationException.
			context.getLoggingService().logDebug("Exception in cherry picking attributes at runtime.");
			throw new CloudInvocationException(exp);
		}

	}

}
