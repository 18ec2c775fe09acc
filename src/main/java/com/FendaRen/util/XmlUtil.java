/*
 * DOM helpers for XML assets laid out as key/value pairs, where each key element is followed by
 * the element holding its value. LoadFromAsset parses an asset into a Document, FindNodeByKey
 * finds the value element after a matching key, the int and string variants read that element's
 * text, and DocumentToString turns a Document back into text. Parse and transform errors are
 * printed and give a null result.
 */
package com.FendaRen.util;

import android.content.Context;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {
    public static
    Document LoadFromAsset(Context c, String fileName) {
        Document doc = null;

        // try-with-resources closes the asset stream; any failure, such as a missing asset or
        // malformed XML, leaves doc null.
        try (InputStream is = c.getAssets().open(fileName)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(is);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return doc;
    }

    public static
    Node FindNodeByKey(Element e, String key)
    {
        Node n = null;
        // Searches every descendant key element, and the first match wins. Keys compare
        // case-insensitively against the first child's text, and the value is the next sibling,
        // skipping one whitespace text node, e.g. <key>Age</key> <integer>5</integer>.
        NodeList nList = e.getElementsByTagName("key");
        if(nList!=null) {
            for (int i = 0; i < nList.getLength(); i++) {
                Element nod = (Element) nList.item(i);
                if (nod.getChildNodes().item(0).getNodeValue().equalsIgnoreCase(key)) {
                    n = nod.getNextSibling();
                    if(n.getNodeType() != Node.ELEMENT_NODE)
                        n = n.getNextSibling();
                    break;
                }
            }
        }

        return n;
    }

    public static
    Integer FindIntNodeByKey(Element e, String key)
    {
        Node eNode = FindNodeByKey(e, key);
        if(eNode == null)
            return null;
        // Reads the value element's first child text, so <integer>42</integer> gives 42;
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(eNode.getChildNodes().item(0).getNodeValue());
    }

    public static
    String FindStringNodeByKey(Element e, String key)
    {
        Node eNode = FindNodeByKey(e, key);
        if(eNode == null)
            return null;

        // Returns null for a missing key; otherwise returns the raw text of the value's first
        // child.
        return eNode.getChildNodes().item(0).getNodeValue();
    }

    public static
    String DocumentToString(Document doc) {
        String str = null;

        try {
            TransformerFactory transFactory = TransformerFactory.newInstance();
            // A Transformer with no stylesheet copies the tree unchanged, so the buffer receives
            // the document as XML text in the default output settings.
            Transformer transformer = transFactory.newTransformer();
            StringWriter buffer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(buffer));
            str = buffer.toString();
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        return str;
    }
}
