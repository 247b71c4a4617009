// Stand-in for the Oracle SOA runtime's HTTP header builder.
package oracle.cloud.connector.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.connector.api.MessageHeader;

public class HTTPHeaderBuilder {

	private String name = null;
	private List<String> values = new ArrayList<String>();

	public void setName(String name) {
		this.name = name;
	}

	public void addValue(String value) {
		values.add(value);
	}

	public MessageHeader build() {
		return new MessageHeader(name, values);
	}
}
