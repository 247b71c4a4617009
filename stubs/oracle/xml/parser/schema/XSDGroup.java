// Stand-in for Oracle XDK's model group: the elements it holds.
package oracle.xml.parser.schema;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSDGroup {

	private Vector<XSDElement> nodes = new Vector<XSDElement>();

	XSDGroup(Element group) {
		for(Node child = group.getFirstChild(); child != null; child = child.getNextSibling()){
			if("element".equals(child.getLocalName())){
				nodes.add(new XSDElement(((Element) child).getAttribute("name")));
			}
		}
	}

	public Vector<XSDElement> getNodeVector() {
		return nodes;
	}
}
