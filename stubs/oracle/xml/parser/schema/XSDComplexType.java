// Stand-in for Oracle XDK's complex type: its sequence.
package oracle.xml.parser.schema;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XSDComplexType {

	private XSDGroup group = null;

	XSDComplexType(Element type) {
		NodeList sequences = type.getElementsByTagNameNS(XMLSchema.XSD_NS, "sequence");
		if(sequences.getLength() > 0){
			group = new XSDGroup((Element) sequences.item(0));
		}
	}

	public XSDGroup getTypeGroup() {
		return group;
	}
}
