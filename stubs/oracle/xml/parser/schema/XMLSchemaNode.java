// Stand-in for Oracle XDK's schema: its named complex types.
package oracle.xml.parser.schema;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLSchemaNode {

	private Hashtable<String, XSDComplexType> types = new Hashtable<String, XSDComplexType>();

	XMLSchemaNode(Element schema) {
		NodeList complexTypes = schema.getElementsByTagNameNS(XMLSchema.XSD_NS, "complexType");
		for(int i = 0; i < complexTypes.getLength(); i++){
			Element type = (Element) complexTypes.item(i);
			if(type.hasAttribute("name")){
				types.put(type.getAttribute("name"), new XSDComplexType(type));
			}
		}
	}

	public Hashtable<String, XSDComplexType> getTypeDefinitionTable() {
		return types;
	}
}
