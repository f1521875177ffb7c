package unnamed;

/**
 * A screen that MenuUtils.back() returns to.
 */
public interface MenuScreen {
	/** Shows the screen again */
	public void resume();

	/** @return Whether the main menu is on screen */
	public boolean isMainMenuActive();
}
