package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MainMenuTest extends MidletCase {
	@Test
	public void offlineMenuShowsItsItems() {
		assertEquals(Arrays.asList(1, 7, 8, 4, 12, 5, 17, 10, 11, 14), ids(mainMenu));
		assertEquals("W0", row(mainMenu, 0).text);
	}
}
