// Plays the Oracle SOA runtime that hosts the connector: one invocation of operation Import on the records of an
// XML file. Arguments: WSDL, records XML, businessObject, identifierField, syncTimeInterval, company, username, password.
package host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.eloqua.EloquaConnectionFactory;
import oracle.cloud.connector.impl.BasicAuthenticationManager;
import oracle.cloud.connector.impl.DefaultCloudInvocationContext;
import oracle.tip.adapter.api.LifecycleAware;
import oracle.xml.parser.schema.XMLSchema;

public class ImportContacts {

	/**
	 * Any of the eight arguments missing throws ArrayIndexOutOfBoundsException at its index.
	 * Because args[1] is read only inside the try, a missing or unreadable records file still
	 * reaches onUnload and close.
	 */
	public static void main(String[] args) throws Exception {
		// The tests show how the connector reads these. A null or "auto"/"Auto" syncTimeInterval
		// means the rows are synced on import. A number means a timed sync.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("businessObject", args[2]);
		properties.put("identifierField", args[3]);
		properties.put("syncTimeInterval", args[4]);
		CloudInvocationContext context = newContext(args[0], properties, args[5], args[6], args[7]);

		EloquaConnectionFactory factory = new EloquaConnectionFactory();
		factory.setConnectionFactoryProperties(new HashMap<String, String>());
		CloudApplicationConnection connection = factory.getConnection();
		// The listener is bound to this context. The tests show that, with a long timed interval,
		// rows staged by invoke reach Eloqua only when onUnload runs.
		LifecycleAware listener = connection.getLifeCycleListener(context);
		listener.onLoad();
		try{
			CloudMessage request = CloudMessageFactory.newInstance().createCloudMessage(MessageType.XML);
			request.setMessagePayload(Files.readAllBytes(Paths.get(args[1])));
			CloudMessage response = connection.invoke(context, request);
			// String concatenation prints "null" when the connector set no importURI on the
			// session.
			System.out.println("Import URI: " + context.getSession().getSessionProperty("importURI"));
			// The tests expect null here for an auto-synced import.
			System.out.println("Response payload: " + response.getMessagePayload());
		}finally{
			// The finally block runs this even when invoke throws, so staged rows of a timed flow
			// are still handed to the sync.
			listener.onUnload();
			connection.close();
		}
	}

	/** The context the host creates: the integration WSDL and its schema (context object 'inputSchema'), the operation's properties and the account. */
	public static CloudInvocationContext newContext(String wsdl, Map<String, Object> properties, String company,
			String username, String password) throws WSDLException {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// With verbose off, WSDL4J does not print its retrieval messages to standard output.
		reader.setFeature("javax.wsdl.verbose", false);
		Definition definition = reader.readWSDL(wsdl);
		// The operation name is fixed to "Import", the operation whose endpoint type the tests
		// expect to be "REST".
		CloudInvocationContext context = new DefaultCloudInvocationContext("Import", properties, definition,
				new BasicAuthenticationManager(company, username, password));
		context.setContextObject("inputSchema", new XMLSchema(definition));
		return context;
	}
}
