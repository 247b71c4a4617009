// Stand-in for the Oracle Cloud Adapter SDK's message: a payload, its type and headers.
package oracle.cloud.connector.api;

import java.util.ArrayList;
import java.util.List;

public class CloudMessage {

	private Object payload = null;
	private MessageType payloadType = null;
	private List<MessageHeader> headers = new ArrayList<MessageHeader>();

	CloudMessage(MessageType payloadType) {
		this.payloadType = payloadType;
	}

	public Object getMessagePayload() {
		return payload;
	}

	public void setMessagePayload(Object payload) {
		this.payload = payload;
	}

	public void setPayloadMessageType(MessageType payloadType) {
		this.payloadType = payloadType;
	}

	public void addMessageHeader(MessageHeader header) {
		headers.add(header);
	}

	public List<MessageHeader> getMessageHeaders() {
		return headers;
	}
}
