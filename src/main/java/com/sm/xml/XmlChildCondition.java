package com.sm.xml;

import org.w3c.dom.Node;

/**
 * This class provides a <code>Condition</code> which checks for a specific
 * child-node with a specific value.
 */
public class XmlChildCondition extends XmlCondition {
	private String iNodeName;

	private String iNodeValue;

	/**
	 * Creates an evaluable condition which checks for an specific child-node
	 * with a specific value.
	 * 
	 * @param pNodeName
	 *            Name of the Node
	 * @param pNodeValue
	 *            Wanted value of the Node
	 */
	public XmlChildCondition(final String pNodeName, final String pNodeValue) {
		iNodeName = pNodeName;
		iNodeValue = pNodeValue;
	}

	@Override
	public boolean Evaluate(final Node pNode) {

		boolean mReturnValue = false;
		// True for the first child whose name matches and whose first child holds exactly the
		// wanted value; an empty matching element has no first child and throws
		// NullPointerException.
		for (int bI = 0; bI < pNode.getChildNodes().getLength(); bI++) {
			final Node mNode = pNode.getChildNodes().item(bI);
			if (mNode.getNodeName().compareTo(iNodeName) == 0
					&& mNode.getChildNodes().item(0).getNodeValue()
							.compareTo(iNodeValue) == 0) {
				mReturnValue = true;
				break;
			}
		}
		return mReturnValue;
	}
}
