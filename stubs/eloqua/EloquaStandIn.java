// Stand-in for Eloqua (Bulk API 2.0), which can't be reached from here: a small HTTP server on 127.0.0.1 for one
// account. It serves the login endpoint /id, field lists from the files {object}_fields.json of a folder, import
// definitions, staged rows, and syncs that move them into the records it keeps by identifier field. It prints each
// request and each sync's records. Arguments: port, field folder, company, username, password.
package eloqua;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EloquaStandIn implements HttpHandler {

	/** The synced records: by object, then by the value of the import's identifier field. */
	public final Map<String, Map<String, JsonNode>> records = new ConcurrentHashMap<String, Map<String, JsonNode>>();
	/** The import definitions by uri, as /{object}/imports/{id}. */
	public final Map<String, ObjectNode> imports = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, List<JsonNode>> staged = new LinkedHashMap<String, List<JsonNode>>();
	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer server;
	private final File fieldFolder;
	private final String authorization;
	private int syncs = 0;

	public EloquaStandIn(int port, File fieldFolder, String company, String username, String password) throws IOException {
		this.fieldFolder = fieldFolder;
		authorization = "Basic " + Base64.getEncoder().encodeToString(
				(company + "\\" + username + ":" + password).getBytes("UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new EloquaStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], args[4]);
		System.out.println("Eloqua stand-in listening on http://127.0.0.1:" + args[0] + "/id");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String body = read(exchange.getRequestBody());
		System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
		String resource = path.replaceFirst("^/API/Bulk/2\\.0", "");
		if(!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))){
			reply(exchange, 401, null);
		} else if(path.equals("/id")){
			reply(exchange, 200, "{\"urls\":{\"apis\":{\"rest\":{\"bulk\":\"http://127.0.0.1:" + getPort()
					+ "/API/Bulk/{version}/\"}}}}");
		} else if(resource.endsWith("/fields")){
			File fields = new File(fieldFolder, resource.substring(1, resource.length() - 7).replace('/', '_') + "_fields.json");
			reply(exchange, fields.exists() ? 200 : 404, fields.exists() ? read(Files.newInputStream(fields.toPath())) : null);
		} else if(resource.endsWith("/imports")){
			ObjectNode definition = (ObjectNode) mapper.readTree(body);
			String uri = resource + "/" + (imports.size() + 1);
			definition.put("uri", uri);
			imports.put(uri, definition);
			staged.put(uri, new ArrayList<JsonNode>());
			reply(exchange, 201, definition.toString());
		} else if(resource.endsWith("/data") && imports.containsKey(resource.substring(0, resource.length() - 5))){
			String uri = resource.substring(0, resource.length() - 5);
			ObjectNode definition = imports.get(uri);
			JsonNode rows = mapper.readTree(body);
			for(JsonNode row : rows){
				for(Iterator<String> names = row.getFieldNames(); names.hasNext();){
					String name = names.next();
					if(!definition.get("fields").has(name)){
						reply(exchange, 400, "{\"failures\":[\"" + name + " is not a field of the import\"]}");
						return;
					}
				}
			}
			for(JsonNode row : rows){
				staged.get(uri).add(row);
			}
			boolean syncOnImport = definition.get("isSyncTriggeredOnImport").asBoolean();
			reply(exchange, syncOnImport ? 201 : 204, syncOnImport ? sync(uri) : null);
		} else if(resource.equals("/syncs")){
			String uri = mapper.readTree(body).path("syncedInstanceUri").asText().replaceAll("/+", "/");
			reply(exchange, imports.containsKey(uri) ? 201 : 404, imports.containsKey(uri) ? sync(uri) : null);
		} else {
			reply(exchange, 404, null);
		}
	}

	/** Moves the import's staged rows into the records of its object, by its identifier field. */
	private String sync(String uri) {
		String object = uri.substring(1, uri.lastIndexOf("/imports/"));
		if(!records.containsKey(object)){
			records.put(object, new ConcurrentHashMap<String, JsonNode>());
		}
		String identifier = imports.get(uri).path("identifierFieldName").asText();
		for(JsonNode row : staged.get(uri)){
			records.get(object).put(row.path(identifier).asText(), row);
		}
		staged.get(uri).clear();
		System.out.println("Synced " + uri + "; " + object + " now holds " + records.get(object).values());
		return "{\"syncedInstanceUri\":\"" + uri + "\",\"status\":\"success\",\"uri\":\"/syncs/" + (++syncs) + "\"}";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for(int read; (read = in.read(buffer)) > 0;){
			data.write(buffer, 0, read);
		}
		in.close();
		return data.toString("UTF-8");
	}

	private static void reply(HttpExchange exchange, int status, String answer) throws IOException {
		byte[] data = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
