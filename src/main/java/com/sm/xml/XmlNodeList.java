package com.sm.xml;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Works as a List for Comfortable Node-Traversing thru Xml-Nodes.
 */
public class XmlNodeList implements Iterable<XmlNode> {
	/**
	 * Holds raw DOM nodes; wrappers are created fresh on each access, so two accesses to the same
	 * index give distinct XmlNode objects.
	 */
	private ArrayList<Node> iNodeList = new ArrayList<Node>();
	private Document iDocument;

	@SuppressWarnings("javadoc")
	XmlNodeList(final Document pDocument) {
		iDocument = pDocument;
	}

	/**
	 * Adds node into the Node-List.
	 * 
	 * @param pNode
	 *            Node that should be added
	 */
	void AddNode(final Node pNode) {
		iNodeList.add(pNode);
	}

	/**
	 * Returns an Item of the list by specifying its index.
	 * 
	 * @param pIndex
	 *            0-Based Index
	 * @return XmlNode
	 */
	public XmlNode Item(final int pIndex) {
		// Out-of-range indices throw IndexOutOfBoundsException, which callers such as hasValue
		// rely on.
		return new XmlNode(iNodeList.get(pIndex), iDocument);
	}

	/**
	 * Returns the size of the list.
	 * 
	 * @return size of the list.
	 */
	public int Size() {
		return iNodeList.size();
	}

	@Override
	public Iterator<XmlNode> iterator() {
		return new XmlNodeIterator(iNodeList, iDocument);
	}

	private class XmlNodeIterator implements Iterator<XmlNode> {

		private ArrayList<Node> iNodes;
		private Document iDocument;
		private int pos = 0;

		/**
		 * Shares the list rather than copying it, so nodes added during iteration become visible.
		 */
		XmlNodeIterator(final ArrayList<Node> pNodes, final Document pDocument) {
			iNodes = pNodes;
			iDocument = pDocument;
		}

		@Override
		public boolean hasNext() {
			return iNodes.size() > pos;
		}

		@Override
		public XmlNode next() {
			// Reading past the end throws IndexOutOfBoundsException rather than
			// NoSuchElementException.
			final XmlNode mNode = new XmlNode(iNodes.get(pos), iDocument);
			pos++;
			return mNode;
		}

		@Override
		public void remove() {
		}

	}
}
