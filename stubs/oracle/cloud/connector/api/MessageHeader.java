// Stand-in for the Oracle Cloud Adapter SDK's message header, as HTTPHeaderBuilder builds it.
package oracle.cloud.connector.api;

import java.util.List;

public class MessageHeader {

	private String name = null;
	private List<String> values = null;

	public MessageHeader(String name, List<String> values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public List<String> getValues() {
		return values;
	}
}
