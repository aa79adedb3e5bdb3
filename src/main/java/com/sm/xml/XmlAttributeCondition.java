package com.sm.xml;

import org.w3c.dom.Node;

/**
 * This class provides a <code>Condition</code> which checks for a specific
 * attribute.
 */
public class XmlAttributeCondition extends XmlCondition {
	private String iAttributeName;

	private String iAttributeValue;

	/**
	 * Creates an evaluable condition which checks for an specific Attribute Name
	 * with a specific value.
	 * 
	 * @param pAttributeName
	 *            AttributeName
	 * @param pAttributeValue
	 *            Wanted Attribute Value
	 */
	public XmlAttributeCondition(final String pAttributeName,
			final String pAttributeValue) {
		iAttributeName = pAttributeName;
		iAttributeValue = pAttributeValue;
	}

	@Override
	public boolean Evaluate(final Node pNode) {
		// Throws NullPointerException when the node has no attribute of this name or is not an
		// element, since getAttributes() then returns null; comparison is exact and
		// case-sensitive.
		final boolean mReturnValue = pNode.getAttributes()
				.getNamedItem(iAttributeName).getNodeValue()
				.compareTo(iAttributeValue) == 0;
		return mReturnValue;
	}
}
