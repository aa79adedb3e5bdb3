package com.sm.xml;

import android.util.Xml;

import java.io.StringWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class provides the functionality of a Node based, XML-Document.
 */
public class XmlNode {

	/**
	 * Every wrapper carries the owning document so that new elements are created by the same
	 * document and can be appended without a wrong-document error.
	 */
	private Node iNode;
	private Document iDocument;

	@SuppressWarnings("javadoc")
	XmlNode(final Node pNode, final Document pDocument) {
		iNode = pNode;
		iDocument = pDocument;
	}

	/**
	 * Returns internal DOM-Node.
	 * 
	 * @return internal Node
	 */
	private Node getNode() {
		return iNode;
	}

	/**
     * Adds an XmlNode as child-node to the current node.
     * 
     * @param pNode Node that will be added
     */
    public void AddChildNode(final XmlNode pNode) {
        final Node mChildNode = pNode.getNode();
        // Appending a node that already has a parent moves it, removing it from its previous
        // position.
        iNode.appendChild(mChildNode);
    }

    /**
     * Adds a Node with the given name as child-node of to the current node.
     *
     * @param pNodeName
     *            Name of the node that will be added
     */
    public void AddChildNode(final String pNodeName) {
        final Element mNewNode = iDocument.createElement(pNodeName);
        iNode.appendChild(mNewNode);
    }
	
    /**
     * Adds a Node with the given name and the given value as text node to the
     * current node.
     *
     * @param pNodeName the node name
     * @param pNodeValue the node value
     */
    public void AddChildNode(final String pNodeName, final String pNodeValue) {
        final Element mNewNode = iDocument.createElement(pNodeName);
        final Text mTextNode = iDocument.createTextNode(pNodeValue);
        mNewNode.appendChild(mTextNode);
        iNode.appendChild(mNewNode);
    }

	/**
	 * Returns the first child-node with the given name.
	 * 
	 * @param pNodeName
	 *            Name of the Node
	 * @return First found node, otherwise <code>null</code>.
	 * @throws Exception In case of internal Problems
	 */
	public XmlNode GetChild(final String pNodeName) throws Exception {
		XmlNode mReturnValue = null;
		// Child list length is re-read each pass; comparison of names is exact and includes text
		// nodes named "#text".
		for (int bI = 0; bI < iNode.getChildNodes().getLength(); bI++) {
			final Node mNode = iNode.getChildNodes().item(bI);
			if (mNode.getNodeName().compareTo(pNodeName) == 0) {
				mReturnValue = new XmlNode(mNode, iDocument);
				break;
			}
		}
		return mReturnValue;
	}

	/**
	 * Returns the first child-node with the given name so that all of the given
	 * conditions applies to this node.
	 * 
	 * @param pNodeName
	 *            Name of the Node
	 * @param pCondition
	 *            Condition(s) that apply to the wanted Node
	 * @return First found node, otherwise <code>null</code>.
	 * @throws Exception
	 */
	public XmlNode GetChild(final String pNodeName,
			final XmlCondition... pCondition) throws Exception {
		XmlNode mReturnValue = null;
		for (int bI = 0; bI < iNode.getChildNodes().getLength(); bI++) {
			final Node mNode = iNode.getChildNodes().item(bI);
			if (mNode.getNodeName().compareTo(pNodeName) == 0) {
				// With no conditions passed, the conjunction stays true and this behaves like the
				// single-argument overload; evaluation stops at the first failing condition.
				boolean mEvaluationConjuction = true;
				for (final XmlCondition bCondition : pCondition) {
					mEvaluationConjuction = mEvaluationConjuction
							&& bCondition.Evaluate(mNode);
					if (!mEvaluationConjuction) {
						break;
					}
				}
				if (mEvaluationConjuction) {
					mReturnValue = new XmlNode(mNode, iDocument);
					break;
				}
			}
		}
		return mReturnValue;
	}

	/**
	 * Returns all Child-Nodes with the given name.
	 * 
	 * @param pNodeName
	 *            Name of the Nodes
	 * @return Returns an XmlNodeList with all found elements
	 * @throws Exception
	 */
	public XmlNodeList GetChilds(final String pNodeName) throws Exception {
		final XmlNodeList mReturnValue = new XmlNodeList(iDocument);
		for (int bI = 0; bI < iNode.getChildNodes().getLength(); bI++) {
			final Node mNode = iNode.getChildNodes().item(bI);
			if (mNode.getNodeName().compareTo(pNodeName) == 0) {
				mReturnValue.AddNode(mNode);
			}
		}
		return mReturnValue;
	}

	/**
	 * Returns all Child-Nodes with the given name which meet all provided
	 * conditions
	 * 
	 * @param pNodeName
	 *            Name of the Nodes
	 * @param pCondition
	 *            Condition(s) that apply
	 * @return Returns an XmlNodeList with all found elements
	 * @throws Exception
	 */
	public XmlNodeList GetChilds(final String pNodeName,
			final XmlCondition... pCondition) throws Exception {
		final XmlNodeList mReturnValue = new XmlNodeList(iDocument);
		for (int bI = 0; bI < iNode.getChildNodes().getLength(); bI++) {
			final Node mNode = iNode.getChildNodes().item(bI);
			if (mNode.getNodeName().compareTo(pNodeName) == 0) {
				boolean mEvaluationConjuction = true;
				for (final XmlCondition bCondition : pCondition) {
					mEvaluationConjuction = mEvaluationConjuction
							&& bCondition.Evaluate(mNode);
					if (!mEvaluationConjuction) {
						break;
					}
				}
				if (mEvaluationConjuction) {
					mReturnValue.AddNode(mNode);
				}
			}
		}
		return mReturnValue;
	}

	/**
	 * Returns a <code>XmlNodeList</code> containing ALL available childs.
	 * 
	 * @return <code>XmlNodeList</code> containing all child nodes.
	 * @throws Exception
	 */
	public XmlNodeList GetChilds() throws Exception {
		final XmlNodeList mReturnValue = new XmlNodeList(iDocument);
		for (int bI = 0; bI < iNode.getChildNodes().getLength(); bI++) {
			final Node mNode = iNode.getChildNodes().item(bI);
			mReturnValue.AddNode(mNode);
		}
		return mReturnValue;
	}

	/**
	 * Returns the XML-Attribute with the given name
	 * 
	 * @param pAttributeName
	 *            Name of the Attribute
	 * @return XML-Attribute wrapping the attribute with this given name; it
	 *         wraps <code>null</code> if no such attribute exists.
	 */
	public XmlAttribute GetAttribute(final String pAttributeName) {
		// The returned wrapper is never null itself, but wraps null when the attribute is absent,
		// so its getters then throw.
		return new XmlAttribute(iNode.getAttributes()
				.getNamedItem(pAttributeName));
	}
	
	/**
	 * Return the attribute value of the given attribute.
	 *
	 * @param pAttributeName the attribute name
	 * @return the attribute value
	 */
	public String getAttributeValue(final String pAttributeName) {
		// Unlike GetAttribute, this throws NullPointerException directly when the attribute is
		// absent.
		return iNode.getAttributes().getNamedItem(pAttributeName)
				.getNodeValue();
	}

	/**
	 * Sets the attribute of the node.
	 *
	 * @param pAttributeName
	 *            name of the new attribute or the existing attribute to modify
	 * @param pValue
	 *            value to be set
	 */
	public void setAttribute(final String pAttributeName, final String pValue) {
	    ((Element) iNode).setAttribute(pAttributeName, pValue);
	}

	/**
	 * Returns the Name of the Node.
	 * 
	 * @return Name of the Node
	 */
	public String GetNodeName() {
		return iNode.getNodeName();
	}

	/**
	 * Returns the value of the Node. Note: The return-string will be empty if
	 * this node is has no value. In this case please used <code>hasValue()
	 * </code> to check if this node as any value assigned.
	 * 
	 * @return Value of the Node or String.Empty if not set
	 */
	public String GetNodeValue() {
		String mNodeValue = new String();
		if (hasValue()) {
			// Concatenates the values of all children; for mixed content, element children
			// contribute the string "null" since their node value is null.
			for (int mI = 0; mI < iNode.getChildNodes().getLength(); mI++) {
				mNodeValue += iNode.getChildNodes().item(mI).getNodeValue();
			}
			return mNodeValue;
		} else {
			return mNodeValue;
		}
	}

	/**
	 * Sets the nodeValue for the node.
	 *
	 * @param pNodeValue new node value
	 */
	public void setNodeValue(final String pNodeValue) {
        // Only replaces the first child's value; throws NullPointerException when the node has no
        // children.
        iNode.getChildNodes().item(0).setNodeValue(pNodeValue);
    }

	/**
	 * Checks if this node has a value.
	 * 
	 * @return True if this node has a value
	 */
	public boolean hasValue() {
		boolean mReturnValue = false;
		try {
			// Only the first child decides: an element whose first child is a text node counts as
			// having a value even if element children follow. An empty child list makes Item(0)
			// throw, which is caught and reported as false.
			final String mChildNodeName = GetChilds().Item(0).GetNodeName();
			if ("#text".compareTo(mChildNodeName) == 0) {
				mReturnValue = true;
			}
		} catch (final Exception e) {
			mReturnValue = false;
		}
		return mReturnValue;
	}

	/**
	 * Gets if this node has child nodes.
	 * 
	 * @return true if node has child nodes
	 */
	public boolean hasChilds() {
	    return iNode.getChildNodes().getLength() > 0;
	}

	/**
	 * Serializes the XmlNode to an XML-String.
	 * 
	 * @return String containing serialized XML
	 * @throws Exception
	 */
	public String serializeXml() throws Exception {
		final XmlSerializer mSerializer = Xml.newSerializer();
		final StringWriter mWriter = new StringWriter();
		mSerializer.setOutput(mWriter);
		// Writes an XML declaration with UTF-8 and standalone="yes" ahead of the root tag.
		mSerializer.startDocument("UTF-8", true);
		serializeNode(mSerializer);
		mSerializer.endDocument();
		return mWriter.toString();
	}
	
	/**
	 * Serializes the XmlNode.
	 * 
	 * @param pSerializer
	 *            Serializer that should be used
	 * @throws Exception
	 */
	void serializeNode(final XmlSerializer pSerializer) throws Exception {
		pSerializer.startTag(null, GetNodeName());

		if (iNode.hasAttributes()) {
			final NamedNodeMap bAttrs = iNode.getAttributes();

			for (int i = 0; i < bAttrs.getLength(); i++) {
				final Attr bAttribute = (Attr) bAttrs.item(i);
				pSerializer
						.attribute(null, bAttribute.getName(),
								bAttribute.getValue());
			}
		}

		// When a value is present, only text is written and any element children are skipped, so
		// mixed content is not round-tripped.
		if (hasValue()) {
			pSerializer.text(GetNodeValue());
		} else {
			// Text children reached here, such as whitespace between elements, are also written as
			// start and end tags named "#text".
			for (final XmlNode bNode : GetChilds()) {
				bNode.serializeNode(pSerializer);
			}
		}

		pSerializer.endTag(null, GetNodeName());
	}
}
