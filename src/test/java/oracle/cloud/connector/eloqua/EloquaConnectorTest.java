package oracle.cloud.connector.eloqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import eloqua.EloquaStandIn;
import host.ImportContacts;
import oracle.cloud.connector.api.CloudApplicationConnection;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageFactory;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.eloqua.util.EloquaRuntimeUtil;
import oracle.cloud.connector.eloqua.util.SyncControlFileManager;
import oracle.tip.adapter.api.LifecycleAware;

import org.codehaus.jackson.JsonNode;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connector's jobs, run as the host joins them, against the Eloqua stand-in.
 */
public class EloquaConnectorTest {

	/**
	 * Started once in startEloqua. Its imports and records keep growing for the whole class.
	 */
	private static EloquaStandIn eloqua = null;
	/**
	 * Temporary folder for the per-flow WSDL copies that context writes.
	 */
	private static File wsdlFolder = null;

	@BeforeClass
	public static void startEloqua() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back. Company and username
		// must match the ones context passes. Only the password varies between tests, so a request
		// is refused by changing it alone.
		eloqua = new EloquaStandIn(0, new File("src/test/resources"), "Acme", "ada", "secret");
		System.setProperty("eloqua.adapter.loginURL", "http://127.0.0.1:" + eloqua.getPort() + "/id");
		wsdlFolder = Files.createTempDirectory("flows").toFile();
	}

	@Test
	public void importSyncsOnImportAndSharesTheImport() throws Exception {
		CloudApplicationConnection connection = new EloquaConnectionFactory().getConnection();
		assertEquals("REST", connection.getEndpointType("Import"));
		// Counted first so the final check ignores imports made by other tests.
		int imports = eloqua.imports.size();
		CloudMessage response = connection.invoke(context("auto", "contacts", "C_EmailAddress", "Auto", "secret"),
				request("contacts", "<C_EmailAddress>ada@example.com</C_EmailAddress><C_FirstName>Ada</C_FirstName>"));
		assertNull(response.getMessagePayload());
		assertEquals("Ada", record("contacts", "ada@example.com").get("C_FirstName").asText());
		assertEquals("{\"C_EmailAddress\":\"{{Contact.Field(C_EmailAddress)}}\",\"C_FirstName\":\"{{Contact.Field(C_FirstName)}}\"}",
				eloqua.imports.get("/contacts/imports/" + eloqua.imports.size()).get("fields").toString());
		assertTrue(connection.isValid());
		connection.close();
		assertFalse(connection.isValid());

		// A second connection for the same flow "auto". The count check below then expects exactly
		// one new import across both invokes, which means the second invoke reused the first one's
		// import.
		new EloquaConnectionFactory().getConnection().invoke(context("auto", "contacts", "C_EmailAddress", "Auto", "secret"),
				request("contacts", "<C_EmailAddress>bo@example.com</C_EmailAddress>"));
		assertNotNull(record("contacts", "bo@example.com"));
		assertEquals(imports + 1, eloqua.imports.size());
	}

	@Test
	public void timedSyncSyncsStagedRowsAndPendingImports() throws Exception {
		// An earlier run of the flow left a control file for its staged import
		new EloquaConnectionFactory().getConnection().invoke(context("timed", "customObjects_7", "Email", "1000", "secret"),
				request("customObjects_7", "<Email>old@example.com</Email>"));
		// Same flow name "timed" as above, so the same WSDL path is used. This time the interval
		// is tiny, so a timed sync follows soon after invoke.
		CloudInvocationContext context = context("timed", "contacts", "C_EmailAddress", "0.0005", "secret");
		CloudApplicationConnection connection = new EloquaConnectionFactory().getConnection();
		connection.invoke(context, request("contacts", "<C_EmailAddress>tim@example.com</C_EmailAddress>"));
		File flow = new File("eloquaTemp", EloquaRuntimeUtil.getUniqueFlowId(context));
		// Two files: the earlier customObjects_7 import and this contacts import. The count relies
		// on both invokes landing in one flow folder.
		assertEquals(2, flow.list().length);
		// Polls at most 100 times at 100 ms each, about 10 seconds, for the background sync to
		// reach the older pending import.
		for(int i = 0; i < 100 && record("customObjects/7", "old@example.com") == null; i++){
			Thread.sleep(100);
		}
		assertNotNull(record("contacts", "tim@example.com"));
		assertNotNull(record("customObjects/7", "old@example.com"));
		// Both pending imports were synced, so no control file is left for the flow.
		assertEquals(0, flow.list().length);
		connection.getLifeCycleListener(context).onUnload();
	}

	@Test
	public void unloadSyncsTheStagedRows() throws Exception {
		CloudApplicationConnection connection = new EloquaConnectionFactory().getConnection();
		// Interval 1000 keeps the row staged through invoke, so only onUnload can sync it.
		CloudInvocationContext context = context("unload", "contacts", "C_EmailAddress", "1000", "secret");
		LifecycleAware listener = connection.getLifeCycleListener(context);
		listener.onLoad();
		connection.invoke(context, request("contacts", "<C_EmailAddress>una@example.com</C_EmailAddress>"));
		assertNull(record("contacts", "una@example.com"));
		listener.onUnload();
		assertNotNull(record("contacts", "una@example.com"));
	}

	@Test
	public void customObjectsUseTheirPaths() throws Exception {
		new EloquaConnectionFactory().getConnection().invoke(context("custom", "customObjects_7", "Email", null, "secret"),
				request("customObjects_7", "<Email>cy@example.com</Email>"));
		assertNotNull(record("customObjects/7", "cy@example.com"));
	}

	@Test
	public void wrongPasswordEndsInExceptionAndCreatesNoImport() throws Exception {
		int imports = eloqua.imports.size();
		try{
			new EloquaConnectionFactory().getConnection().invoke(context("denied", "contacts", "C_EmailAddress", "Auto", "wrong"),
					request("contacts", "<C_EmailAddress>eve@example.com</C_EmailAddress>"));
			fail("CloudInvocationException expected");
		}catch(CloudInvocationException expected){
		}
		assertEquals(imports, eloqua.imports.size());
	}

	@Test
	public void syncModeAndAuthTokenFollowTheProperties() throws Exception {
		// null and "auto" both count as auto sync, while "2" makes the flow timed.
		assertTrue(EloquaRuntimeUtil.isAutoSync(context("rules", "contacts", "C_EmailAddress", null, "secret")));
		assertTrue(EloquaRuntimeUtil.isAutoSync(context("rules", "contacts", "C_EmailAddress", "auto", "secret")));
		CloudInvocationContext timed = context("rules", "contacts", "C_EmailAddress", "2", "secret");
		assertFalse(EloquaRuntimeUtil.isAutoSync(timed));
		assertEquals("Basic QWNtZVxhZGE6c2VjcmV0", EloquaRuntimeUtil.getAuthToken(timed));
	}

	@Test
	public void controlFileIsCreatedOnceAndOtherFilesArePending() throws Exception {
		// nanoTime keeps the flow name unique, so control files from earlier runs cannot change
		// the results.
		String flow = "test" + System.nanoTime();
		SyncControlFileManager own = new SyncControlFileManager(flow, "http://h/API/Bulk/2.0//contacts/imports/1");
		assertTrue(own.createControlFileIfNotExists());
		// A second create for the same flow and import reports that the file already exists.
		assertFalse(own.createControlFileIfNotExists());
		new SyncControlFileManager(flow, "http://h/API/Bulk/2.0//contacts/imports/2").createControlFileIfNotExists();
		// Once a second manager has added a file for import 2, a delete through the first manager
		// returns import 2's URI. A further delete returns null.
		assertEquals("http://h/API/Bulk/2.0//contacts/imports/2", own.deleteControlFileIfExists());
		assertNull(own.deleteControlFileIfExists());
	}

	/** The host's context for a flow, whose integration WSDL is the tests' one with the stand-in's port. */
	private static CloudInvocationContext context(String flow, String object, String identifierField,
			String syncTimeInterval, String password) throws Exception {
		// One file per flow name, rewritten on every call. Two contexts with the same flow name
		// therefore share one WSDL path.
		File wsdl = new File(wsdlFolder, flow + ".wsdl");
		Files.write(wsdl.toPath(), new String(Files.readAllBytes(Paths.get("src/test/resources/Import.wsdl")), "UTF-8")
				.replace("PORT", "" + eloqua.getPort()).getBytes("UTF-8"));
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("businessObject", object);
		properties.put("identifierField", identifierField);
		properties.put("syncTimeInterval", syncTimeInterval);
		return ImportContacts.newContext(wsdl.getPath(), properties, "Acme", "ada", password);
	}

	private static CloudMessage request(String object, String record) throws Exception {
		CloudMessage request = CloudMessageFactory.newInstance().createCloudMessage(MessageType.XML);
		// The record is inserted as raw XML and must be well formed. For example, ("contacts",
		// "<C_EmailAddress>x</C_EmailAddress>") gives <Import
		// xmlns='urn:eloqua:Import/types'><contacts><C_EmailAddress>x</C_EmailAddress></contacts></Import>.
		request.setMessagePayload(("<Import xmlns='urn:eloqua:Import/types'><" + object + ">" + record + "</" + object
				+ "></Import>").getBytes("UTF-8"));
		return request;
	}

	private static JsonNode record(String object, String identifier) {
		Map<String, JsonNode> records = eloqua.records.get(object);
		return records == null ? null : records.get(identifier);
	}
}
