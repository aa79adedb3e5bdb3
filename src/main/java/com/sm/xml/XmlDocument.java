package com.sm.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Wraps a XML-Document into a more easier to use schema.
 */
public class XmlDocument {
	
	private Document iDocument;
	
	/**
	 * Creates an instance of the XmlDocument with the given InputStream.
	 * 
	 * @param pXmlStream
	 *            InputStream containing the XML-Data
	 * @throws Exception
	 */
	public XmlDocument(final InputStream pXmlStream) throws Exception {
		// Feature names not supported by the parser raise ParserConfigurationException, which is
		// swallowed so parsing still proceeds with the parser defaults.
		final DocumentBuilderFactory mFactory = DocumentBuilderFactory
				.newInstance();
		// Keep external entities from being resolved where the parser allows it
		try {
			mFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final ParserConfigurationException e) {
		}
		final DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
		// Parse errors propagate to the caller; the stream is not closed here.
		iDocument = mBuilder.parse(pXmlStream);
	}

	/**
	 * Creates an instance of the XmlDocument with the given xml string.
	 *
	 * @param pInputString the xml string
	 * @throws Exception the exception
	 */
	public XmlDocument(final String pInputString) throws Exception {
		// Uses the platform default charset, so non-ASCII text is only read correctly when it
		// matches the encoding the parser detects.
		this(new ByteArrayInputStream(pInputString.getBytes()));
	}
	
	/**
	 * Returns the root-Node
	 * 
	 * @return Root-Node
	 * @throws Exception
	 */
	public XmlNode GetRootNode() throws Exception {
		XmlNode mReturnValue = null;
		// Takes the first document child, which may be a comment or processing instruction rather
		// than the document element; returns null for a document with no children.
		if (iDocument.getChildNodes().getLength() > 0) {
			final Node mNode = iDocument.getChildNodes().item(0);
			mReturnValue = new XmlNode(mNode, iDocument);
		}
		return mReturnValue;
	}

	/**
	 * Creates a new XmlNode with the given nodename.
	 *
	 * @param pNodename the nodename
	 * @return the new XmlNode
	 */
	public XmlNode createNode(String pNodename) {
		// The created element is detached until added to a parent with AddChildNode.
		return new XmlNode(iDocument.createElement(pNodename), iDocument);
	}

	/**
	 * Creates a new XmlNode with the given nodename and value.
	 *
	 * @param pNodeName the node name
	 * @param pValue node value
	 * @return the new XmlNode
	 */
	public XmlNode createNode(final String pNodeName, final String pValue) {
		final Element mNewNode = iDocument.createElement(pNodeName);
		final Text mTextNode = iDocument.createTextNode(pValue);
		mNewNode.appendChild(mTextNode);

		return new XmlNode(mNewNode, iDocument);
	}

	/**
	 * Serializes the XmlDocument to an XML-String.
	 *
	 * @return String containing serialized XML-Data
	 * @throws Exception In case of Problems during serialization
	 */
	public String serializeXml() throws Exception {
		// Throws NullPointerException if the document has no children.
		return GetRootNode().serializeXml();
	}
}
