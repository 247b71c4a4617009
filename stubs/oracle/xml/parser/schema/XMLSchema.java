// Stand-in for Oracle XDK's schema set: the xsd:schema elements of a WSDL's types, read from the JDK's DOM.
package oracle.xml.parser.schema;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.extensions.schema.Schema;

import org.w3c.dom.Element;

public class XMLSchema {

	static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	private Map<String, XMLSchemaNode> schemas = new HashMap<String, XMLSchemaNode>();

	public XMLSchema(Definition wsdl) {
		for(Object extension : wsdl.getTypes().getExtensibilityElements()){
			if(extension instanceof Schema){
				Element schema = ((Schema) extension).getElement();
				schemas.put(schema.getAttribute("targetNamespace"), new XMLSchemaNode(schema));
			}
		}
	}

	public XMLSchemaNode getSchemaByTargetNS(String targetNamespace) {
		return schemas.get(targetNamespace);
	}
}
