/*
 * Exercises TreeView without a screen through an adapter that shows each node's string as its text
 * and gives childIndex as the string's length, so sorting orders siblings by length.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class TreeViewTest extends MidletCase {
	TreeView tree;

	@Before
	public void createTree() {
		tree = new TreeView(null, true);
		tree.layout = new TreeAdapter() {
			public int childIndex(TreeNode parent, TreeNode find) {
				return ((String) find.data).length();
			}

			public void layoutItem(TreeNode node, ItemInfo item) {
				item.text = (String) node.data;
			}
		};
	}

	@Test
	public void selectExpandsThePathToAHiddenNode() {
		TreeNode deep = tree.addNode(tree.addNode(tree.addNode(null, "a"), "b"), "c");
		// While collapsed only the top node counts as a row; selecting the deep node expands its
		// whole path, giving three rows.
		assertEquals(1, tree.getItemCount());
		tree.select(deep);
		assertSame(deep, tree.getSelected());
		assertEquals(3, tree.getItemCount());
	}

	@Test
	public void removeKeepsTheSelection() {
		TreeNode first = tree.addNode(null, "a");
		tree.addNode(null, "b");
		TreeNode last = tree.addNode(null, "c");
		tree.select(last);
		assertEquals(2, tree.getSelectedIndex());
		// Removing a row above the selection shifts its index but keeps the same node selected;
		// removing it again returns false.
		tree.removeNode(first);
		assertSame(last, tree.getSelected());
		assertFalse(tree.removeNode(first));
	}

	@Test
	public void sortIsStableByTheAdapter() {
		for (String data : new String[] { "ccc", "a", "bb", "x" })
			tree.addNode(null, data);
		tree.sortChildren(null);
		// "a" and "x" tie at length 1 and keep their insertion order.
		assertEquals("a x bb ccc", String.join(" ", SessionTest.rows(tree)));
	}

	@Test
	public void indentWidthIsTheOneGiven() {
		TreeNode parent = tree.addNode(null, "a");
		tree.addNode(parent, "b");
		tree.setExpanded(parent, true);
		tree.setIndentWidth(10);
		// The expanded child's row is indented by exactly the width set, 10.
		assertEquals(10, row(tree, 1).indent);
	}
}
