package addon;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Reads an XML answer of the booking API: fetches it, parses it into a DOM and gives the text of a
 * tag. Callers read children by position, so whitespace-only text nodes are dropped when parsing.
 */
public class XMLParser {

	public XMLParser() {
	}

	/** The body of a GET on the URL, or null when the call fails. */
	public String getXmlFromUrl(String url) {
		return UserFunctions.fetch(url);
	}

	/** The parsed document without whitespace-only text nodes, or null when the XML is bad. */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document doc = db.parse(is);
			dropBlank(doc.getDocumentElement());
			return doc;
		} catch (Exception e) {
			Log.e("XMLParser", "getDomElement", e);
			return null;
		}
	}

	private void dropBlank(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
				node.removeChild(child);
			} else {
				dropBlank(child);
			}
		}
	}

	/** The text of the first descendant of item named str, or "" when there is none. */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() == 0) {
			return "";
		}
		return n.item(0).getTextContent();
	}
}
