package com.sm.xml;

import org.w3c.dom.Node;

/**
 * Thin wrapper around a DOM attribute node; the wrapped node may be null, in which case both
 * getters throw NullPointerException.
 */
public class XmlAttribute {
	private Node iAttributeNode;

	@SuppressWarnings("javadoc")
	XmlAttribute(final Node pAttributeNode) {
		iAttributeNode = pAttributeNode;
	}

	/**
	 * Returns the name of the XML-Attribute.
	 * 
	 * @return Name of the Attribute
	 */
	public String GetNodeName() {
		return iAttributeNode.getNodeName();
	}

	/**
	 * Returns the value of the XML-Attribute.
	 * 
	 * @return Value of the attribute
	 */
	public String GetNodeValue() {
		return iAttributeNode.getNodeValue();
	}
}
