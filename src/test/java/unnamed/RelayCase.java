package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

import jimm.Jimm;
import server.RelayServer;

/**
 * A MidletCase with the relay stand-in running and the server option pointing at it.
 */
public abstract class RelayCase extends MidletCase {
	/**
	 * Reset before each test so matches come only from that test's output.
	 */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	RelayServer relay;

	@Before
	public void startRelay() throws Exception {
		printed.reset();
		// Port 0 takes a free port. The contacts are listed out of order; the tree is expected to
		// show Ann before Bob.
		relay = new RelayServer(0, Arrays.asList("200,Bob,Friends,-1", "100,Ann,Friends,0", "300,Carol,Work,1"),
				new PrintStream(printed, true));
		Features.setString(Features.SERVER, "localhost:" + relay.getPort());
	}

	@After
	public void stopRelay() throws Exception {
		// Ends the session and goes back to the menu so the next test starts offline.
		SessionState.disconnect(true);
		Dispatcher.check(); // here, not later by the timer while the next test picks a row
		relay.close();
		UpdateMenuController.reopenMenu();
		awaitShown(mainMenu);
	}

	static Matcher awaitPrinted(String pattern) {
		Matcher[] found = new Matcher[1];
		// The array lets the lambda hand back the match; all output so far is searched each time.
		await(() -> (found[0] = Pattern.compile(pattern).matcher(printed.toString())).find());
		return found[0];
	}

	static TreeView connect() {
		choose(mainMenu, 1);
		TreeView tree = awaitScreen(TreeView.class);
		// Five rows: two groups and three contacts.
		await(() -> rows(tree).length == 5);
		return tree;
	}

	/** Reads the rows under the list's lock, as painting does. */
	static String[] rows(ListBase list) {
		synchronized (list) {
			String[] texts = new String[list.getItemCount()];
			for (int i = 0; i < texts.length; i++)
				texts[i] = row(list, i).text;
			return texts;
		}
	}

	static void fire(Canvas screen) {
		MIDletBridge.getMIDletAccess(Jimm.midlet).getDisplayAccess().keyPressed(screen.getKeyCode(Canvas.FIRE));
	}

}
