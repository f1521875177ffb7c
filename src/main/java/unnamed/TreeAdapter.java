package unnamed;

/**
 * Supplies per-node display layout to TreeView, which also passes it to node sorting.
 */
public interface TreeAdapter {
	/**
	 * Determine the position of a child node
	 * 
	 * @param parent Parent Node
	 * @param find Find child position
	 * @return Index position
	 */
	public int childIndex(TreeNode parent, TreeNode find);
	
	/**
	 * Layout node object for display
	 * 
	 * @param node Node Object
	 * @param item Layout Information
	 */
	public void layoutItem(TreeNode node, ItemInfo item);
}
