/*
 * Keeps options as text keyed by int id in a Hashtable, read from and written to record 1 of the
 * "options" RecordStore; number and boolean options are stored as decimal text and parsed on each
 * read. load() must run before any getter, because it clears the table and sets the defaults. The
 * settings form edits three text options and four flag options, and its select command writes them
 * back and saves before returning to the menu.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import jimm.Jimm;

/**
 * Options by int id, kept in a RecordStore, and the settings form.
 */
public final class Features implements CommandListener {
	public static final int LOGIN = 1, PASSWORD = 2, SERVER = 3, ALT_ROUTE = 4, SHOW_TRAFFIC = 5, TRAFFIC = 6;

	public static final int LOG_MESSAGES = 137, LOAD_HISTORY = 142;

	/** Default x-status text */
	public static String defaultText = "";

	/**
	 * Parallel with textNames: index i pairs an option id with its label key, and fields uses the
	 * same index.
	 */
	private static final int[] texts = { LOGIN, PASSWORD, SERVER };

	private static final String[] textNames = { "Login", "Password", "Server" };

	/**
	 * Parallel with flagNames; choice row i of the form stands for flags[i].
	 */
	private static final int[] flags = { ALT_ROUTE, LOG_MESSAGES, LOAD_HISTORY, SHOW_TRAFFIC };

	private static final String[] flagNames = { "AltRoute", "LogMessages", "LoadHistory", "ShowTraffic" };

	private static final Hashtable options = new Hashtable();

	private final TextField[] fields = new TextField[texts.length];

	private final ChoiceGroup choices = new ChoiceGroup(Resources.getString("Options"), Choice.MULTIPLE);

	/** Loads the saved options over the defaults. */
	public static void load() {
		// Defaults are set after clearing, so saved values read next overwrite them, while ids
		// missing from the record keep their defaults.
		options.clear();
		// Stored as the text "-1", so getInt(92) gives -1 until a saved value replaces it.
		setInt(92, -1);
		// A missing property leaves SERVER unset, because setString removes the entry on null.
		setString(SERVER, System.getProperty("messenger.server"));
		try {
			RecordStore store = RecordStore.openRecordStore("options", true);
			if (store.getNumRecords() != 0) {
				// Record layout: an int count, then that many pairs of int id and UTF text.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int count = in.readInt(); count > 0; count--)
					options.put(new Integer(in.readInt()), in.readUTF());
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(options.size());
			for (Enumeration keys = options.keys(); keys.hasMoreElements();) {
				Integer id = (Integer) keys.nextElement();
				out.writeInt(id.intValue());
				out.writeUTF((String) options.get(id));
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("options", true);
			// In a new store the first added record gets id 1, which is the id load() and later
			// saves use.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** @return The option's text, or null */
	public static String getString(int id) {
		return (String) options.get(new Integer(id));
	}

	/** Sets the option's text; null removes it. */
	public static void setString(int id, String value) {
		if (value == null)
			options.remove(new Integer(id));
		else
			options.put(new Integer(id), value);
	}

	public static long getLong(int id) {
		String value = getString(id);
		// An unset option reads as 0; text that is not a number makes parseLong throw.
		return value == null ? 0 : Long.parseLong(value);
	}

	public static void setLong(int id, long value) {
		setString(id, String.valueOf(value));
	}

	public static int getInt(int id) {
		return (int) getLong(id);
	}

	public static void setInt(int id, int value) {
		setLong(id, value);
	}

	public static boolean getBoolean(int id) {
		// Any nonzero value counts as true, for example the -1 stored for option 92.
		return getLong(id) != 0;
	}

	public static boolean isEnabled(int id) {
		return getBoolean(id);
	}

	/** Shows the settings form; OK saves it. */
	public static void showSettings() {
		Features settings = new Features();
		Form form = new Form(Resources.getString("g3"));
		for (int i = 0; i < texts.length; i++) {
			settings.fields[i] = new TextField(Resources.getString(textNames[i]), getString(texts[i]), 64,
					texts[i] == PASSWORD ? TextField.PASSWORD : TextField.ANY);
			form.append(settings.fields[i]);
		}
		for (int i = 0; i < flags.length; i++)
			settings.choices.setSelectedIndex(settings.choices.append(Resources.getString(flagNames[i]), null), getBoolean(flags[i]));
		form.append(settings.choices);
		form.addCommand(MenuUtils.selectCommand);
		form.addCommand(MenuUtils.backCommand);
		form.setCommandListener(settings);
		Jimm.display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == MenuUtils.selectCommand) {
			for (int i = 0; i < texts.length; i++)
				setString(texts[i], fields[i].getString());
			for (int i = 0; i < flags.length; i++)
				setInt(flags[i], choices.isSelected(i) ? 1 : 0);
			save();
		}
		// Runs for Back too, so leaving without select drops the form's edits.
		MenuUtils.back();
	}
}
