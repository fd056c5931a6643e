/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;

/**
 * A small mutable XML element. A namespace is kept as the attribute "xmlns" on the element where
 * it changes. Stanzas go to and come from Smack as XML text (toXml, parse).
 */
public class Element {
	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Element> children = new ArrayList<Element>();
	private String value;

	protected Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() throws XMLException {
		return value;
	}

	public void setValue(String value) throws XMLException {
		this.value = value;
	}

	public String getAttribute(String attName) throws XMLException {
		return attributes.get(attName);
	}

	/** A null value removes the attribute. */
	public void setAttribute(String attName, String attValue) throws XMLException {
		if (attValue == null) {
			attributes.remove(attName);
		} else {
			attributes.put(attName, attValue);
		}
	}

	public Element addChild(Element child) throws XMLException {
		children.add(child);
		return child;
	}

	public void removeChild(Element child) throws XMLException {
		children.remove(child);
	}

	/** A copy: removing children while going through it is safe. */
	public List<Element> getChildren() throws XMLException {
		return new ArrayList<Element>(children);
	}

	public List<Element> getChildren(String childName) throws XMLException {
		List<Element> list = new ArrayList<Element>();
		for (Element c : children) {
			if (c.name.equals(childName)) {
				list.add(c);
			}
		}
		return list;
	}

	public Element getFirstChild() throws XMLException {
		return children.isEmpty() ? null : children.get(0);
	}

	public Element getFirstChild(String childName) throws XMLException {
		for (Element c : children) {
			if (c.name.equals(childName)) {
				return c;
			}
		}
		return null;
	}

	/** The first child with that name and namespace, or null. */
	public Element getChildrenNS(String childName, String xmlns) throws XMLException {
		for (Element c : children) {
			if (c.name.equals(childName) && xmlns.equals(c.attributes.get("xmlns"))) {
				return c;
			}
		}
		return null;
	}

	protected String getChildValue(String childName) throws XMLException {
		Element c = getFirstChild(childName);
		return c == null ? null : c.value;
	}

	/** Replaces the child's text; null removes the child. */
	protected void setChildValue(String childName, String childValue) throws XMLException {
		Element c = getFirstChild(childName);
		if (childValue == null) {
			if (c != null) {
				children.remove(c);
			}
		} else {
			if (c == null) {
				c = addChild(new Element(childName));
			}
			c.value = childValue;
		}
	}

	/** The XML text, with xmlns='defaultNamespace' on this element when it has none. */
	public String toXml(String defaultNamespace) {
		StringBuilder sb = new StringBuilder();
		write(sb, attributes.containsKey("xmlns") ? null : defaultNamespace);
		return sb.toString();
	}

	@Override
	public String toString() {
		return toXml(null);
	}

	private void write(StringBuilder sb, String xmlns) {
		sb.append('<').append(name);
		if (xmlns != null) {
			sb.append(" xmlns=\"").append(escape(xmlns)).append('"');
		}
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (value == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		writeContent(sb);
		sb.append("</").append(name).append('>');
	}

	/** The XML text between this element's start and end tags. */
	public String contentToXml() {
		StringBuilder sb = new StringBuilder();
		writeContent(sb);
		return sb.toString();
	}

	private void writeContent(StringBuilder sb) {
		if (value != null) {
			sb.append(escape(value));
		}
		for (Element c : children) {
			c.write(sb, null);
		}
	}

	/** Attribute names and values (the namespace as "xmlns"). */
	public Map<String, String> getAttributes() {
		return new LinkedHashMap<String, String>(attributes);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/** Reads XML text into root (which has the name of the document's root element). */
	public static <E extends Element> E parse(String xml, E root) throws XMLException {
		try {
			XmlPullParser parser = PacketParserUtils.getParserFor(xml);
			Deque<Element> elements = new ArrayDeque<Element>();
			Deque<String> namespaces = new ArrayDeque<String>();
			XmlPullParser.Event event = parser.getEventType();
			while (event != XmlPullParser.Event.END_DOCUMENT) {
				if (event == XmlPullParser.Event.START_ELEMENT) {
					Element e = elements.isEmpty() ? root : new Element(parser.getName());
					String ns = parser.getNamespace() == null ? "" : parser.getNamespace();
					if (!ns.isEmpty() && !ns.equals(namespaces.peek())) {
						e.attributes.put("xmlns", ns);
					}
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String prefix = parser.getAttributePrefix(i);
						String attName = prefix == null || prefix.isEmpty() ? parser.getAttributeName(i)
								: prefix + ":" + parser.getAttributeName(i);
						e.attributes.put(attName, parser.getAttributeValue(i));
					}
					if (!elements.isEmpty()) {
						elements.peek().children.add(e);
					}
					elements.push(e);
					namespaces.push(ns);
				} else if (event == XmlPullParser.Event.TEXT_CHARACTERS && !elements.isEmpty()) {
					Element e = elements.peek();
					e.value = e.value == null ? parser.getText() : e.value + parser.getText();
				} else if (event == XmlPullParser.Event.END_ELEMENT) {
					elements.pop();
					namespaces.pop();
					if (elements.isEmpty()) {
						break;
					}
				}
				event = parser.next();
			}
			return root;
		} catch (Exception e) {
			throw new XMLException("bad xml: " + xml, e);
		}
	}
}
