// Stand-in for Oracle XDK's element declaration.
package oracle.xml.parser.schema;

public class XSDElement {

	private String name = null;

	XSDElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
