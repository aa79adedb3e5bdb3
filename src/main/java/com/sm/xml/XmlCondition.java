package com.sm.xml;

import org.w3c.dom.Node;

/**
 * Base-class for XmlConditions.
 */
abstract public class XmlCondition {
	/**
	 * Evaluates / checks if the condition is met.
	 * 
	 * @param pNode
	 *            Node that will be checked
	 * @return <code>true</code> if the condition is met, otherwise
	 *         <code>false</code>.
	 */
	abstract public boolean Evaluate(Node pNode);
}
