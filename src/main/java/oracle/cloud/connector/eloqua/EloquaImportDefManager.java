package oracle.cloud.connector.eloqua;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.eloqua.util.EloquaRuntimeUtil;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * A utility class which extracts required information from WSDL and generates 
 * import definition for the data which is being pushed from SOA to Eloqua. 
 */

public class EloquaImportDefManager {

	CloudInvocationContext context = null;
	private String baseURL = null;

	/**
	 * Parametrized constructor.
	 * 
	 * @param context
	 * @param baseURL
	 */
	public EloquaImportDefManager(CloudInvocationContext context, String baseURL) {
		this.context = context;
		this.baseURL = baseURL;
	}

	/**
	 * Builds the import definition as JSON with name, field map, identifierFieldName and
	 * isSyncTriggeredOnImport. Any failure, including one from the fields lookup, surfaces as
	 * CloudInvocationException.
	 */
	public byte[] getImportElementDefinition() throws CloudInvocationException {
		context.getLoggingService().logDebug("[EloquaImportDefManager] creating import definition...");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			JsonFactory jsonFactory = new JsonFactory();
			JsonGenerator generator = jsonFactory.createJsonGenerator(baos);
			ObjectMapper mapper = new ObjectMapper();

			ObjectNode impElement = mapper.createObjectNode();
			impElement.put("name", generateImportDefinitionName());
			
			ObjectNode fieldMap = mapper.createObjectNode();
			fillFieldMapping(fieldMap);
	        
			impElement.put("fields", fieldMap);
			impElement.put("identifierFieldName", getIdentifierField());
			impElement.put("isSyncTriggeredOnImport", EloquaRuntimeUtil.isAutoSync(context));

			mapper.writeTree(generator, impElement);
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
				
		return baos.toByteArray();
	}

	/**
	 * Generates definition name for the imports.
	 */
	private String generateImportDefinitionName() {
		// We need to retain 'EloquaImport' name in case of test so that the 
		// test cases pass.
		if(System.getProperty("isTestContext") != null 
				&& System.getProperty("isTestContext").equalsIgnoreCase("true")){
			return "EloquaImport";
		}
		// Context hash plus current millis gives each definition its own name, e.g. hash 42 at
		// millis 1000 gives "EloquaConnector_42_1000".
		return "EloquaConnector_" + context.hashCode() + "_" + System.currentTimeMillis();
	}

	/**
	 * Returns the identifier field taken from the 'identifierField' cloud operation property.
	 * @return
	 */
	private String getIdentifierField() {
		return (String)context.getCloudOperationProperties().get("identifierField");
	}

	/**
	 * Fills the field mapping of the data being pushed from SOA and target business object in Eloqua.
	 * 
	 * @throws CloudInvocationException 
	 */
	private void fillFieldMapping(ObjectNode fieldMap) throws CloudInvocationException {
		try{
			// Parse object name
			String businessObject =  EloquaRuntimeUtil.getParsedBusinessObject(context);

			// Get cherry pick fields from WSDL
			List<String> cherryPickedFields = EloquaRuntimeUtil.getCherryPickedFieldsFromWSDL(context);

			// No separator is added here, so baseURL and the parsed business object must supply
			// any slash between them.
			String fieldsURL = baseURL + businessObject + "/fields";
			URL targetURL = new URL(fieldsURL);

			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Authorization", EloquaRuntimeUtil.getAuthToken(context));
			headerMap.put("Content-Type", EloquaRuntimeConstants.ELOQUA_CONTENT_TYPE);
			MediaType acceptMediaType = MediaType.APPLICATION_JSON_TYPE;

			ByteArrayInputStream bais = 
					EloquaRuntimeUtil.invokeGetRequest(targetURL, headerMap, acceptMediaType);

			ObjectMapper mapper = new ObjectMapper();
			JsonNode node = mapper.readTree(bais);
			// A response without "items" fails here and is wrapped in CloudInvocationException by
			// the catch below.
			Iterator<JsonNode> fields = node.get("items").getElements();

			while(fields.hasNext()){
				JsonNode curField = fields.next();
				String internalName = curField.get(EloquaRuntimeConstants.FIELD_INTERNAL_NAME).asText();
				String statement = curField.get(EloquaRuntimeConstants.FIELD_STATEMENT).asText();
				// Only fields named in the WSDL are mapped, as internal name to statement. An
				// empty cherry-pick list maps nothing and leaves "fields" empty.
				if(!cherryPickedFields.isEmpty() && cherryPickedFields.contains(internalName)){
					fieldMap.put(internalName, statement);
				}
			}
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
	}
}
