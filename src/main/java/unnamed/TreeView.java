package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * TreeView - Hierarchical data viewer with multi-level expansion
 * 
 * This component provides a tree-structured interface for navigating
 * hierarchical data. The tree is shown as a flat list of the nodes
 * that are currently visible (all ancestors expanded).
 * 
 * Features:
 * - Multi-level expansion (nested nodes)
 * - Click or select-key activation
 */
public final class TreeView extends ListBase {
	// ============ STATE ============
	
	/** Root node of the tree (invisible, holds top-level children) */
	private TreeNode root = new TreeNode(null);

	/** Flat list of visible nodes (depth-first order) */
	private Vector visibleNodes;
	
	/** Set when visibleNodes must be rebuilt */
	private boolean dirty = false;
	
	/** Pixels per indentation level */
	private int indentWidth = 6;
	
	/** Show expand/collapse icons */
	private boolean showIcons = true;
	
	/** If set, activation toggles expansion instead of firing the action */
	private boolean selectOnly = true;
	
	/** Row height captured at construction */
	private int itemHeight;
	
	/** Layouts for Adapting Tree Nodes for Display */
	public TreeAdapter layout;
	
	/** Previous selected node before changes */
	private TreeNode pendingSelection;

	// ============ CONSTRUCTOR ============

	/**
	 * Create new tree view.
	 * 
	 * @param caption Tree caption (unused)
	 * @param isRoot Root flag (unused)
	 */
	public TreeView(String caption, boolean isRoot) {
		// Overrides the field default of true, so activateSelected fires the activation branch
		// instead of toggling expansion.
		super(null);
		
		// Expand the invisible root
		root.expanded = true;
		
		// Set itemHeight
		itemHeight = getRowHeight();
		
		// Setup values
		pendingSelection = null;
		selectOnly = false;
	}

	// ============ DATA ACCESS ============

	/**
	 * Get node at specified flat index (depth-first traversal).
	 * 
	 * @param index Flat index
	 * @return Node at that index
	 */
	private TreeNode nodeAt(int index) {
		// Callers must make sure visibleNodes is built and that index lies in 0..size-1, or Vector
		// throws.
		return (TreeNode)visibleNodes.elementAt(index);
	}

	/**
	 * Ensure visibleNodes is rebuilt if dirty.
	 */
	private void ensureRebuilt() {
		// The null test covers the first access, which can come before any change has set dirty.
		if (this.dirty || this.visibleNodes == null)
			rebuildNodes();
	}

	// ============ CONFIGURATION ============

	/**
	 * Set indentation width.
	 * 
	 * @param pixels Pixels per indentation level
	 */
	public final void setIndentWidth(int pixels) {
		// measureItem, paintItem and handlePointer offset each depth by this width.
		indentWidth = pixels;
		refresh();
	}

	/**
	 * Set whether expand/collapse icons are shown.
	 * 
	 * @param show Show icons
	 */
	public final void setShowIcons(boolean show) {
		// Skip the refresh when nothing changes.
		if (show == showIcons) return;
		showIcons = show;
		refresh();
	}

	/**
	 * Get currently selected node.
	 * 
	 * @return Selected node, or null
	 */
	public final TreeNode getSelected() {
		// An index of -1, or one past the end of a shrunken list, yields null rather than an
		// exception.
		if (getSelectedIndex() >= 0 && getSelectedIndex() < visibleNodes.size())
			return nodeAt(getSelectedIndex());
		return null;
	}

	/**
	 * Select specific node.
	 * Expands path to node if necessary.
	 * 
	 * @param node Node to select
	 */
	public final void select(TreeNode node) {
		// While busy only the last requested node is kept; applyPendingSelection selects it once
		// the view is idle.
		if (isBusy()) {
			pendingSelection = node;
			return;
		}
		
		// The visible list must be current before it is searched by identity.
		ensureRebuilt();

		// Already selected?
		if (getSelected() == node) return;

		// Find in visible nodes
		for (int i = 0, len = visibleNodes.size(); i < len; i++) {
			if (nodeAt(i) == node) {
				setSelectedIndex(i);
				return;
			}
		}

		// Not visible - expand path to it!
		Vector path = new Vector();
		// path receives the ancestors between root and node, deepest first; root and node
		// themselves are excluded.
		findPath(path, root, node);
		int pathLen; 
		// Top-level nodes are always visible, so an empty path means node is not under root and
		// nothing changes.
		if ((pathLen = path.size()) != 0) {
			for (int i = 0; i < pathLen; i++)
				((TreeNode)path.elementAt(i)).expanded = true;

			// Rebuild before recursing so the nested select finds node in the list and returns
			// from the loop; recursion is one level deep.
			rebuildNodes();
			select(node);
			dirty = true;
			refresh();
		}
	}

	/**
	 * Find path from root to target node.
	 * 
	 * @param path [OUT] Vector to store path
	 * @param node Current node
	 * @param find Target node
	 * @return true if found in this subtree
	 */
	private boolean findPath(Vector path, TreeNode node, TreeNode find) {
		// Example: root > A > B > target leaves path as [B, A]. Order does not matter, since
		// select expands every entry.
		for (int i = 0, len = node.childCount(); i < len; i++) {
			TreeNode child;
			if ((child = node.child(i)) == find)
				return true;
			if (findPath(path, child, find)) {
				path.addElement(child);
				return true;
			}
		}
		return false;
	}

	/**
	 * Get root node.
	 * 
	 * @return Root (invisible parent of all nodes)
	 */
	public final TreeNode getRoot() {
		return root;
	}

	// ============ EVENT HANDLING ============

	/**
	 * Activate currently selected node.
	 * Expands/collapses or fires activation event.
	 */
	protected final boolean activateSelected() {
		TreeNode selected;
		
		if ((selected = getSelected()) == null)
			return false;

		// If 'selectOnly' only selected nodes with child nodes can be expanded
		if (selectOnly) {
			// Leaf nodes are ignored in this mode, and the call returns false even after toggling.
			if (selected.childCount() != 0) {
				selected.expanded = !selected.expanded;
				rebuildNodes();
				refresh();
			}
			return false;
		}
			
		// Otherwise fire the activation
		select(lookupNode(Command.OK));
		// Reports the activation as handled after selecting the node from lookupNode(Command.OK).
		return true;
	}

	/**
	 * Handle pointer input - toggle expand icon if clicked.
	 * 
	 * @param x Pointer X position
	 */
	protected final boolean handlePointer(int x) {
		TreeNode selected; 
		if ((selected = getSelected()) == null)
			return false;
		
		// The hit area spans the indent plus 1.5 row heights. Example: depth 2, indentWidth 6 and
		// row height 20 give x < 12 + 30 = 42.
		int pos = selected.depth * indentWidth;

		// Clicked on expand icon?
		if (selected.childCount() > 0 && x < pos + getRowHeight() * 3 / 2) {
			// This toggles only while selectOnly is set; otherwise it fires the activation.
			activateSelected();
			return true;
		}
		return false;
	}

	// ============ NODE MANAGEMENT ============

	/**
	 * Get total number of visible items.
	 */
	protected final int getItemCount() {
		ensureRebuilt();
		return visibleNodes.size();
	}

	/**
	 * Rebuild flat list of visible nodes.
	 */
	private void rebuildNodes() {
		// Clear the flag first; the same Vector is reused across rebuilds.
		dirty = false;
		if (visibleNodes == null)
			visibleNodes = new Vector();
		visibleNodes.removeAllElements();

		// Recursively collect visible nodes (depth-first)
		int rootLen = root.childCount();
		// The invisible root is not listed, and its children sit at depth 0.
		for (int i = 0; i < rootLen; i++)
			collectNodes(root.child(i), 0);
		updateLayout();
	}

	/**
	 * Recursively collect visible nodes from tree.
	 * 
	 * @param node Current node
	 * @param depth Depth (0=root, 1=first level, etc.)
	 */
	private void collectNodes(TreeNode node, int depth) {
		visibleNodes.addElement(node);
		// depth is rewritten on every rebuild and is only meaningful for nodes in the current
		// list; measureItem, paintItem and handlePointer read it.
		node.depth = depth;

		// Recurse into expanded children
		if (node.isExpanded()) {
			for (int i = 0, len = node.childCount(); i < len; i++)
				collectNodes(node.child(i), depth + 1);
		}
	}

	// ============ PAINTING ============

	/**
	 * Get display information for item.
	 */
	protected final void measureItem(int index, ItemInfo item) {
		ensureRebuilt();
		TreeNode node = nodeAt(index);

		// layout must be assigned before the first row is measured; it is used without a null
		// check.
		layout.layoutItem(node, item);
		// Example: depth 2, indentWidth 6 and itemHeight 16 on a node with children give 12 +
		// 16*3/4 = 24 pixels. The extra part leaves room for the expand box.
		item.indent = node.depth * indentWidth;
		if (showIcons && node.childCount() != 0)
			item.indent += 3 * itemHeight / 4;
	}

	/**
	 * Paint item.
	 */
	protected final void paintItem(Graphics g, int index, int x0, int y0, int x1, int y1, int ascent) {
		ensureRebuilt();
		// The base row is painted first so the expand box is drawn over it.
		super.paintItem(g, index, x0, y0, x1, y1, ascent);

		if (showIcons) {
			TreeNode node = nodeAt(index);
			
			// Same base offset as measureItem, so the box sits inside the space reserved there.
			x0 += node.depth * indentWidth;
			// Example: a 16px row gives 10, lowered to odd 9; a 9px row gives 6, raised to the 7px
			// minimum.
			int boxSize = (y1 - y0) * 2 / 3;
			if (boxSize < 7) boxSize = 7; // '+' sign must be at least 7px wide/tall
			// An odd size gives the box an exact centre pixel at boxSize >> 1.
			if (boxSize % 2 == 0)
				boxSize--; // Ensure odd size for centered '+'

			// Draw expand icon
			if (node.childCount() != 0) {
				int ix = x0;
				int iy = (y0 + y1 - boxSize) / 2;
				// The caller's colour is saved and restored after the icon is drawn.
				int pal = g.getColor();
	
				// Draw box
				g.setColor(0x808080);
				// Width and height of boxSize - 1 make the outline cover exactly boxSize pixels.
				g.drawRect(ix, iy, boxSize - 1, boxSize - 1);
	
				// Draw horizontal bar
				int cx = ix + (boxSize >> 1);
				int cy = iy + (boxSize >> 1);
				// Bars stop 2 pixels inside each edge. Example: boxSize 9 draws from ix+2 to ix+6
				// around centre ix+4.
				g.drawLine(ix + 2, cy, ix + boxSize - 3, cy);
	
				// Draw vertical bar (only if collapsed)
				if (!node.isExpanded())
					g.drawLine(cx, iy + 2, cx, iy + boxSize - 3);
	
				// Restore colour
				g.setColor(pal);
			}
		}
	}

	// ============ TREE MANIPULATION ============

	/**
	 * Add child node to parent and refresh the control.
	 * 
	 * @param parent Parent node (null for root level)
	 * @param item Item to add as child node
	 * @return Newly created node
	 */
	public final TreeNode addNode(TreeNode parent, Object item) {
		// A null parent adds the node at top level.
		if (parent == null) parent = root;
		TreeNode node = new TreeNode(item);
		parent.addChild(node);

		// The rebuild is deferred to the next ensureRebuilt.
		dirty = true;
		refresh();
		return node;
	}

	/**
	 * Find node containing target child.
	 * 
	 * @param node Current node
	 * @param child Child to find
	 * @return Parent containing child, or null
	 */
	private TreeNode findOwner(TreeNode node, TreeNode child) {
		// Found in this children list?
		if (node.indexOf(child) != -1) return node;

		// Search recursively
		for (int i = 0, len = node.childCount(); i < len; i++) {
			TreeNode owner;
			if ((owner = findOwner(node.child(i), child)) != null)
				return owner;
		}
		return null;
	}

	/**
	 * Remove node from its parent.
	 * 
	 * @param node Node to remove
	 * @return true if found and removed
	 */
	public final boolean removeNode(TreeNode node) {
		// The selection is held by node rather than index, because removal shifts the indices of
		// later rows.
		saveSelection();
		
		TreeNode parent;

		// Find parent
		if ((parent = findOwner(root, node)) == null)
			return false;

		// Remove from parent
		int index;
		if ((index = parent.indexOf(node)) == -1)
			return false;

		parent.removeChild(index);
		updateLayout();
		dirty = true;
		refresh();
		applyPendingSelection();
		return true;
	}

	/**
	 * Sort children of specified node.
	 * 
	 * @param node Node whose children to sort
	 */
	public final void sortChildren(TreeNode node) {
		saveSelection();
		
		if (node == null) node = root;
		node.sort(layout);

		// Only refresh if node is currently expanded
		if (node.isExpanded()) {
			dirty = true;
			refresh();
		}
		applyPendingSelection();
	}

	/**
	 * Insert child node at specified index.
	 * 
	 * @param parent Parent node
	 * @param child Child to insert
	 * @param index Insert position
	 */
	public final void insertNode(TreeNode parent, TreeNode child, int index) {
		if (parent == null) parent = root;
		saveSelection();
		parent.insertChild(child, index);

		// Refresh if parent is visible
		if (parent.isExpanded()) {
			dirty = true;
			refresh();
		}
		applyPendingSelection();
	}

	/**
	 * Remove child node at specified index.
	 * 
	 * @param parent Parent node
	 * @param childIndex Index of child to remove
	 */
	public final void removeChild(TreeNode parent, int childIndex) {
		if (parent == null) parent = root;
		saveSelection();
		// childIndex must lie within the children Vector, or removeElementAt throws.
		parent.children.removeElementAt(childIndex);

		// Refresh if parent is visible
		if (parent.isExpanded()) {
			dirty = true;
			refresh();
		}
		applyPendingSelection();
	}

	/**
	 * Find index of child node in parent.
	 * 
	 * @param parent Parent node
	 * @param child Child to find
	 * @return Index in children vector, or -1 if not found
	 */
	public static int indexOfChild(TreeNode parent, TreeNode child) {
		// A node with no children Vector yet reports -1 rather than failing.
		if (parent.children == null) return -1;
		return parent.children.indexOf(child);
	}

	/**
	 * Set expansion state of node.
	 * 
	 * @param node Node to expand/collapse
	 * @param expand true to expand, false to collapse
	 */
	public final void setExpanded(TreeNode node, boolean expand) {
		// No-op when unchanged, which avoids a rebuild and repaint.
		if (node.expanded == expand) return;
		node.expanded = expand;
		dirty = true;
		refresh();
	}
	
	/**
	 * Clear all nodes.
	 * Root itself remains, but all children are removed.
	 */
	public final void clearTree() {
		// Clear all children from root
		root.clearChildren();
		// Rebuilt immediately rather than through dirty, then the scroll offset is reset for the
		// empty list.
		rebuildNodes();
		updateLayout();
		resetScroll();
		refresh();
	}

	/**
	 * Save the current selected node before changes
	 */
	private void saveSelection() {
		pendingSelection = getSelected();
	}
	
	/**
	 * Apply pending selection when the view is finished
	 */
	protected final void finishPending() {
		applyPendingSelection();
	}
	
	private void applyPendingSelection() {
		// While busy the node stays pending; finishPending or a later call applies it.
		if (isBusy())
			return;
		
		// select(null) changes nothing, because no visible row or path matches null.
		select(pendingSelection);
		pendingSelection = null;
	}
	
	// ============ HELPER METHODS ============

	public final TreeNode findNode(TreeNode node, Object data) {
		// Nodes match by reference, not equals. With node null the search starts at root, whose
		// data is null.
		if (node == null)
			node = root;
		
		// Found matching node
		if (node.data == data)
			return node;
		
		// Search recursively
		for (int i = 0, len = node.childCount(); i < len; i++) {
			TreeNode child;
			if ((child = findNode(node.child(i), data)) != null)
				return child;
		}
		
		// Not in this node.
		return null;
	}
}
