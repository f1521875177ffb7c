package unnamed;

import java.util.Vector;

/**
 * A node of a TreeView: its data and its child nodes.
 */
public final class TreeNode {
	/** Node data */
	public Object data;

	/** Whether the children are shown */
	public boolean expanded;

	/** Depth in the visible list, set by TreeView */
	public int depth;

	/** Child nodes, null until the first child */
	public Vector children;

	public TreeNode(Object data) {
		this.data = data;
	}

	public int childCount() {
		return children == null ? 0 : children.size();
	}

	public TreeNode child(int index) {
		// Valid only for an index below childCount; a node without children has a null Vector.
		return (TreeNode) children.elementAt(index);
	}

	public void addChild(TreeNode node) {
		insertChild(node, childCount());
	}

	public void insertChild(TreeNode node, int index) {
		if (children == null)
			children = new Vector();
		// index must be between 0 and childCount.
		children.insertElementAt(node, index);
	}

	public void removeChild(int index) {
		// A node that has never had children has a null Vector here.
		children.removeElementAt(index);
	}

	/**
	 * @return Index of the child, or -1
	 */
	public int indexOf(TreeNode node) {
		return TreeView.indexOfChild(this, node);
	}

	public void clearChildren() {
		// After this call, childCount is 0 again.
		children = null;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Sorts the children, stable and ascending by adapter.childIndex(this, child).
	 */
	public void sort(TreeAdapter adapter) {
		// This is an insertion sort. It stays stable because only keys strictly greater are
		// shifted. For example, keys 2, 0, 2, 1 give 0, 1, 2, 2, with the two 2s in their original
		// order.
		for (int i = 1, len = childCount(); i < len; i++) {
			TreeNode node = child(i);
			int key = adapter.childIndex(this, node);
			int j = i;
			for (; j > 0 && adapter.childIndex(this, child(j - 1)) > key; j--)
				children.setElementAt(children.elementAt(j - 1), j);
			children.setElementAt(node, j);
		}
	}
}
