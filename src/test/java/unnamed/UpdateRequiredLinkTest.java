/*
 * Runs the shared link check when the update server reports version 1 as the minimum.
 */
package unnamed;

import org.junit.Test;

public class UpdateRequiredLinkTest extends MidletCase {
	static {
		UpdateTest.serve("1", "1");
	}

	@Test
	public void linkOfARequiredUpdateOpensItAndExits() throws Exception {
		UpdateTest.linkOpensAndExits();
	}
}
