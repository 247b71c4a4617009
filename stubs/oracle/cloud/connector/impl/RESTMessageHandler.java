// Stand-in for the Oracle SOA runtime's REST message handler: turns the XML request into JSON.
package oracle.cloud.connector.impl;

import java.io.ByteArrayInputStream;

import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.MessageType;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Node;

public abstract class RESTMessageHandler implements CloudMessageHandler {

	protected abstract QName getRequestElementQName();

	protected abstract QName getResponseElementQName();

	/**
	 * Each child of the XML payload's root named getRequestElementQName() becomes one JSON object of its
	 * child elements' names and texts: the payload becomes {"<local name>": [ those objects ]}.
	 */
	protected void translateMessageFromXML(CloudInvocationContext context, CloudMessage message, MediaType mediaType)
			throws CloudInvocationException {
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node root = factory.newDocumentBuilder().parse(
					new ByteArrayInputStream((byte[]) message.getMessagePayload())).getDocumentElement();
			QName recordName = getRequestElementQName();
			ObjectMapper mapper = new ObjectMapper();
			ObjectNode result = mapper.createObjectNode();
			ArrayNode records = result.putArray(recordName.getLocalPart());
			for(Node record = root.getFirstChild(); record != null; record = record.getNextSibling()){
				if(record.getNodeType() == Node.ELEMENT_NODE
						&& recordName.equals(new QName(record.getNamespaceURI(), record.getLocalName()))){
					ObjectNode row = records.addObject();
					for(Node field = record.getFirstChild(); field != null; field = field.getNextSibling()){
						if(field.getNodeType() == Node.ELEMENT_NODE){
							row.put(field.getLocalName(), field.getTextContent());
						}
					}
				}
			}
			message.setMessagePayload(mapper.writeValueAsBytes(result));
			message.setPayloadMessageType(MessageType.JSON);
		}catch(Exception exp){
			throw new CloudInvocationException(exp);
		}
	}
}
