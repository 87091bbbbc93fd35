/*
 * Static helpers for org.w3c DOM elements: finding a direct child by tag, reading or replacing an
 * element's first text node, reading attributes, and serializing an element tree to a string.
 * writeElementTo walks the tree recursively, and elementToString runs it against a StringWriter.
 */
package com.obletix.help;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XmlHelper {
	
	/**
	 * Only direct children are checked, not deeper descendants; the first Element whose node name
	 * equals tagName is returned, or null if none matches.
	 */
	public static Element getChildByName(Element parent, String tagName) {
	    NodeList children = parent.getChildNodes();
	    if (children == null || children.getLength() == 0) {
	       return null;
	    }

	    for(int i = 0; i < children.getLength(); i++) {
	       Node node = children.item(i);
	       if (node instanceof Element && node.getNodeName().equals(tagName)) {
	          return (Element) node;
	       }
	    }
	    return null;
	 }
	
	/**
	 * Only the first direct text child is read: for <a>x<b/>y</a> the result is "x". CDATA
	 * children are not TEXT_NODE, so they are skipped, and "" is returned when no text child
	 * exists.
	 */
	public static String getInnerText(Element nodeValue) {
	    NodeList children = nodeValue.getChildNodes();
	    if (children == null || children.getLength() == 0) {
	       return "";
	    }
	    for (int idx = 0; idx < children.getLength(); ++idx) {
	       if (children.item(idx).getNodeType() == Node.TEXT_NODE) {
	          return children.item(idx).getNodeValue();
	       }
	    }
	    return "";
	 }
	
	/**
	 * Unlike getChildByName, this searches all descendants in document order. When none matches,
	 * item(0) is null and getInnerText throws NullPointerException.
	 */
	public static String getInnerTextFromChild(Element nodeValue, String podpicje) {
	    Element podpicjeElement = (Element) nodeValue.getElementsByTagName(podpicje).item(0);
	    return getInnerText(podpicjeElement);
	}
	
	/**
	 * Per DOM, getAttribute returns an empty string, not null, when the attribute is missing.
	 */
	public static String getTextFromAttribute(Element nodeValue, String atributeName) {

		String attributeValue = nodeValue.getAttribute(atributeName);
	    return attributeValue;
	}

	/**
	 * Only the first text child is replaced and the other children are left as they are; if no
	 * text child exists, the new text node is appended as the last child.
	 */
	public static void setInnerText(Element nodeValue, String val) {
		NodeList children = nodeValue.getChildNodes();
		if (children != null && children.getLength() > 0) {
			for (int idx = 0; idx < children.getLength(); ++idx) {
				Node node = children.item(idx);
				if (node.getNodeType() == Node.TEXT_NODE) {
					Node textNode = nodeValue.getOwnerDocument()
							.createTextNode(val);
					nodeValue.replaceChild(textNode, node);
					return;
				}
			}
		}

		Node textNode = nodeValue.getOwnerDocument().createTextNode(val);
		nodeValue.appendChild(textNode);
	}

	
	/**
	 * Writes the start tag and all attributes, then the element and text children in document
	 * order, recursing into elements. Comments, CDATA and other node types are skipped, and every
	 * tag and attribute uses an empty namespace.
	 */
	public static void writeElementTo(Element element, XmlSerializer serializer) throws IOException { 
		
		serializer.startTag("", element.getNodeName());
		
		if (element.hasAttributes()) {
			NamedNodeMap map = element.getAttributes();
		    for (int i = 0; i < map.getLength(); i++) {
		    	Node att = map.item(i);
		    	serializer.attribute("", att.getNodeName(), att.getNodeValue());
		    }
		}
		
		if (element.hasChildNodes()) {
			NodeList kids = element.getChildNodes();
		    for (int i = 0; i < kids.getLength(); i++) {
		    	Node kid = kids.item(i);
		    	
		        switch (kid.getNodeType()) {
                case Node.ELEMENT_NODE:
                    writeElementTo((Element)kid, serializer);
                    break; 
                case Node.TEXT_NODE:
                	serializer.text(kid.getNodeValue()); 
                    break;
		    	}
		    	
		    }
		}
		serializer.endTag("", element.getNodeName());
	}
	
	/**
	 * No startDocument call is made, so the output has no XML declaration. The flush moves
	 * buffered output into the StringWriter before it is read.
	 */
	public static String elementToString(Element element) throws IOException {
		StringWriter stringOut  = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(stringOut);
		
		writeElementTo(element, serializer);
		
		serializer.flush();
		String reuslt = stringOut.toString();
		
		return reuslt;
	}
}
