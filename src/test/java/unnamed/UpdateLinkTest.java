/*
 * Runs the shared link check against an update that is out but not required.
 */
package unnamed;

import org.junit.Test;

public class UpdateLinkTest extends MidletCase {
	static {
		UpdateTest.serve("0", "1");
	}

	@Test
	public void linkOfAnUpdateOpensItAndExits() throws Exception {
		UpdateTest.linkOpensAndExits();
	}
}
