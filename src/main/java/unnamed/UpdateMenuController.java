/*
 * Builds and drives the main menu and its status and options submenus, dispatching each selection
 * in commandAction by item id, or by menuState when a submenu is shown. It also fetches an HTTP
 * update reply and keeps its message and link for the two update alerts, whose commands the
 * listener classes route back through the static accessors. mainMenu, activeMenu, textBox and
 * instance are static and shared, and instance stays null until the constructor runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

import jimm.Jimm;

public final class UpdateMenuController implements UpdateMenu, MenuScreen, CommandListener
{
  /**
   * Set to 1 while activeMenu holds the status list and to 2 while it holds the options list, so
   * commandAction can interpret a submenu selection.
   */
  private static int menuState = 0;
  public static UpdateMenuController instance;
  /**
   * The open status or options submenu; set to null when the user backs out or finishes entering
   * the status text.
   */
  private static ChatView activeMenu;
  private static ChatView mainMenu;
  /**
   * Status-text editor; commandAction recognises its select command by comparing the displayable
   * with this field.
   */
  private static TextBox textBox;
  public static ImageLoader iconLoader;
  private UpdateRequester updateRequester = new UpdateRequester(this);
  private String appVersion = "0";
  /**
   * Built at construction from appVersion's initial value, so later changes to appVersion do not
   * alter this URL.
   */
  public String updateUrl = "http://messenger.example/script/update.php?appversion=" + this.appVersion;
  /**
   * Filled by fetchUpdateStatus for reply types 1 and 2, and read by the update alerts and their
   * listeners.
   */
  private String link;
  private String message;
  private String gamesUrl = "http://wap.messenger.example/games/";
  private String siteUrl = "http://wap.messenger.example/";
  private Command linkCommand = new Command(Resources.getString("00"), Command.OK, 0);
  private Command sendCommand = new Command(Resources.getString("96"), Command.OK, 0);
  private Command cancelCommand = new Command(Resources.getString("Y"), Command.CANCEL, 0);
  private CommandListener linkListener = new LinkListener(this);
  private CommandListener updateListener = new UpdateListener(this);
  private TextField inputField;
  private CommandListener formListener = new FormListener(this);
  private ItemCommandListener itemListener = new ItemListener(this);

  static
  {
    mainMenu = new ChatView(Resources.getString("N2"));
    mainMenu.setMode(3);
    iconLoader = new ImageLoader();
    try {
      iconLoader.load("/micons.png", -1, -1, Jimm.getPlatformId() == 1001);
    }
    catch (IOException e) {
    }
  }

  public UpdateMenuController()
  {
    instance = this;
  }

  /**
   * Rebuilds the items in place. The selected id is read before clearing and restored afterwards,
   * so the cursor stays on the same entry while that id still exists. Each item id is the case
   * number commandAction switches on; for example, id 7 opens the status list.
   */
  public static void showMainMenu()
  {
    MenuUtils.prepareList(mainMenu, false, -1, true);
    boolean isActive = SessionState.isConnected();
    mainMenu.beginUpdate();
    int activeIndex = mainMenu.getSelectedId();
    mainMenu.clearItems();
    mainMenu.clearCommands();
    if (isActive) {
      MenuUtils.addItem(mainMenu, "m1", iconLoader.getIcon(1), 2, true, -1, 0);
    } else {
      MenuUtils.addItem(mainMenu, "W0", iconLoader.getIcon(0), 1, true, -1, 0);
    }
    if (isActive) {
      MenuUtils.addItem(mainMenu, "x2", null, 6, true, -1, 0);
    }
    // The status and options entries show the icon of the saved status (long 192) and of the saved
    // option (int 92).
    MenuUtils.addItem(mainMenu, "c4", SessionRegistry.getStatusIcons().getIcon(MenuUtils.getStatusIconIndex(Features.getLong(192))), 7, true, -1, 0);
    MenuUtils.addItem(mainMenu, "d4", SessionRegistry.optionIcons.getIcon(Features.getInt(92)), 8, true, -1, 0);
    if (SessionRegistry.getContactCount() != 0) {
      MenuUtils.addItem(mainMenu, "01", iconLoader.getIcon(2), 3, true, -1, 0);
    }
    MenuUtils.addItem(mainMenu, "g3", iconLoader.getIcon(4), 4, true, -1, 0);
    boolean isMessenger = Features.getBoolean(150);
    MenuUtils.addItem(mainMenu, Resources.getString(isMessenger ? "s4" : "t4"), isMessenger ? iconLoader.getIcon(6) : iconLoader.getIcon(5), 12, true, -1, 0);
    MenuUtils.addItem(mainMenu, "35", iconLoader.getIcon(7), 5, true, -1, 0);
    MenuUtils.addItem(mainMenu, "1", iconLoader.getIcon(8), 17, true, -1, 0);
    MenuUtils.addItem(mainMenu, "e0", iconLoader.getIcon(8), 10, true, -1, 0);
    // The minimize entry (id 11) is offered only on platform id 1000.
    if (Jimm.getPlatformId() == 1000) {
      MenuUtils.addItem(mainMenu, "V2", iconLoader.getIcon(9), 11, true, -1, 0);
    }
    MenuUtils.addItem(mainMenu, "s1", iconLoader.getIcon(10), 14, true, -1, 0);
    mainMenu.addCommand(MenuUtils.selectCommand, 2);
    if (SessionRegistry.getContactCount() != 0) {
      mainMenu.addCommand(MenuUtils.contactsCommand, 1);
    }
    mainMenu.setSelectedId(activeIndex);
    mainMenu.setWrap(true);
    mainMenu.endUpdate();
    mainMenu.setListener(instance);
  }

  public static void showAlert(Alert alert) {
    showMainMenu();
    mainMenu.show(Jimm.display, alert);
  }

  /**
   * Counts as user activity, rebuilds and shows the menu, and registers this controller as the
   * current screen.
   */
  public static void reopenMenu() {
    Jimm.onUserAction();
    showMainMenu();
    mainMenu.show(Jimm.display);
    MenuUtils.setCurrentScreen(instance, true);
  }

  public final void resume()
  {
    reopenMenu();
  }

  public final boolean isMainMenuActive()
  {
    return MenuUtils.isShown(mainMenu);
  }

  /**
   * With ask false and active sessions, only a confirmation is shown, with this controller as its
   * listener, and the method returns; commandAction calls exitApp(true) for command type 3.
   * Otherwise the method disconnects, pauses half a second, and destroys the MIDlet.
   */
  private static void exitApp(boolean ask)
  {
    if ((!ask) && (SessionRegistry.hasActiveSessions()))
    {
      MenuUtils.showConfirm(Resources.getString("w0"), Resources.getString("d2"), 1, instance, 1);

      return;
    }

    SessionState.disconnect(false);
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException e) {
    }
    try {
      Jimm.midlet.destroyApp(true);
    }
    catch (MIDletStateChangeException e) {
    }
  }

  /**
   * Lists available options before unavailable ones by making two passes. Item id is the index i,
   * while availability and icon use i - 1, so a stored option of 3 appears as item 4. That is why
   * commandAction adds 1 when restoring the selection and subtracts 1 when saving.
   */
  private static void buildOptionsMenu() {
    activeMenu = new ChatView(Resources.getString("d4"));
    activeMenu.setMode(3);
    activeMenu.setWrap(true);
    activeMenu.beginUpdate();
    MenuUtils.prepareList(activeMenu, false, -1, true);
    // first pass lists the available options, second pass the rest
    for (int pass = 0; pass < 2; pass++)
      for (int i = 0; i < MenuUtils.optionNames.length; i++) {
        int flagIndex = i - 1;
        boolean active = SessionState.isOptionAvailable(flagIndex);
        // Available maps to pass 0 and unavailable to pass 1, so each entry is added exactly once.
        if ((active ? 0 : 1) == pass)
          MenuUtils.addItem(activeMenu, MenuUtils.optionNames[i], SessionRegistry.optionIcons.getIcon(flagIndex), i, true, -1, active ? 1 : 0);
      }
    activeMenu.endUpdate();
    menuState = 2;
  }

  /**
   * Returns the first byte of a 200 reply. Types 1 and 2 also carry two UTF strings read into
   * message and link, and other types leave both unchanged. A non-200 status throws IOException
   * with the code, and a non-HTTP connection throws IllegalArgumentException. The finally block
   * closes whichever variables are set, stream first.
   */
  public final int fetchUpdateStatus(String url) throws IOException
  {
    HttpConnection connection = null;
    InputStream is = null;
    byte messageType;
    try {
      connection = (HttpConnection)Connector.open(url);

      int responseCode;
      if ((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK) {
        throw new IOException("HTTP response code: " + responseCode);
      }
      is = connection.openInputStream();
      DataInputStream dis = new DataInputStream(is);
      messageType = dis.readByte();
      System.out.println("Http code " + messageType);
      // reply types 1 and 2 carry a message followed by a link
      if (messageType == 1 || messageType == 2) {
        System.out.println("Read message");
        this.message = dis.readUTF();
        System.out.println(this.message);

        this.link = dis.readUTF();
        System.out.println(this.link);

      }
    }
    catch (ClassCastException e)
    {
      throw new IllegalArgumentException("Not an HTTP URL");
    } finally {
      if (is != null) {
        is.close();
      }
      if (connection != null) {
        connection.close();
      }
    }
    return messageType;
  }

  /**
   * Identical to showSecondUpdateAlert except for the listener: LinkListener returns to the last
   * screen after any command, while UpdateListener exits on cancel.
   */
  public final void showFirstUpdateAlert()
  {
    Alert alert = new Alert(Resources.getString("56"));
    alert.setString(this.message);
    alert.addCommand(this.linkCommand);
    alert.addCommand(this.cancelCommand);
    alert.setCommandListener(this.linkListener);

    Jimm.display.setCurrent(alert);
  }

  public final void showSecondUpdateAlert()
  {
    Alert alert = new Alert(Resources.getString("56"));
    alert.setString(this.message);
    alert.addCommand(this.linkCommand);
    alert.addCommand(this.cancelCommand);
    alert.setCommandListener(this.updateListener);

    Jimm.display.setCurrent(alert);
  }

  /**
   * Tests run in a fixed order and the first match returns: cancel, back on a menu, contacts,
   * command types 3 and 4, then select, which is read according to whether the main menu, the
   * submenu or the text box is shown.
   */
  public final void commandAction(Command command, Displayable dis) {
    Jimm.onUserAction();

    if (command == MenuUtils.cancelCommand) {
      MenuUtils.back();

      return;
    }

    // Back is handled here only while a menu is shown; it also drops the submenu reference.
    if ((command == MenuUtils.backCommand) && ((MenuUtils.isShown(activeMenu)) || (MenuUtils.isShown(mainMenu)))) {
      MenuUtils.back();
      activeMenu = null;

      return;
    }

    if (command == MenuUtils.contactsCommand) {
      SessionRegistry.showContactList();

      return;
    }

    if (MenuUtils.getCommandType(command, 1) == 3) {
      exitApp(true);

      return;
    }

    if (MenuUtils.getCommandType(command, 1) == 4) {
      MenuUtils.back();

      return;
    }

    if (((command == List.SELECT_COMMAND) || (command == MenuUtils.selectCommand)) && (MenuUtils.isShown(mainMenu))) {
      int selected = mainMenu.getSelectedId();
      switch (selected) {
      case 1:
        // The startup status is the saved int 91 only when flag 149 is set, and 0 otherwise; it is
        // assigned before connect is called.
        SessionState.startupStatus = Features.getBoolean(149) ? Features.getInt(91) : 0;

        SessionRegistry.prepareConnect();
        Navigator.show(null);

        SessionState.connect();

        break;
      case 2:
        // Disconnects, yields once, then rebuilds the menu, whose first entry depends on
        // SessionState.isConnected().
        SessionState.disconnect(true);
        Thread.yield();
        reopenMenu();

        break;
      case 3:
        SessionRegistry.showContactList();

        break;
      case 4:
        Features.showSettings();

        break;
      case 5:
        TrafficList traffic = TrafficList.instance;
        traffic.refresh(true);

        MenuUtils.prepareList(traffic.list, false, -1, true);

        traffic.list.show(Jimm.display);

        break;
      case 6:
        Navigator.showChats();

        break;
      case 7:
      case 8:
        int activeIndex;
        // Each status item's id is the value that saveSetting stores under long 192, and the saved
        // value is read back as the initial selection.
        if (selected == 7) {
          activeMenu = new ChatView(Resources.getString("c4"));
          activeMenu.setMode(3);
          activeMenu.setWrap(true);
          activeMenu.beginUpdate();
          MenuUtils.prepareList(activeMenu, false, -1, true);
          MenuUtils.addItem(activeMenu, "N4", SessionRegistry.onlineIcon, 0, true, -1, 1);

          MenuUtils.addItem(activeMenu, "G4", SessionRegistry.freeForChatIcon, 32, true, -1, 1);
          MenuUtils.addItem(activeMenu, "F4", SessionRegistry.awayIcon, 1, true, -1, 1);

          MenuUtils.addItem(activeMenu, "K4", SessionRegistry.naIcon, 4, true, -1, 1);
          MenuUtils.addItem(activeMenu, "L4", SessionRegistry.occupiedIcon, 16, true, -1, 1);

          MenuUtils.addItem(activeMenu, "H4", SessionRegistry.dndIcon, 2, true, -1, 1);
          MenuUtils.addItem(activeMenu, "I4", SessionRegistry.invisibleIcon, 256, true, -1, 1);
          MenuUtils.addItem(activeMenu, "J4", SessionRegistry.invisibleIcon, 512, true, -1, 1);

          MenuUtils.addItem(activeMenu, "O4", SessionRegistry.evilIcon, 12288, true, -1, 0);

          MenuUtils.addItem(activeMenu, "P4", SessionRegistry.depressionIcon, 16384, true, -1, 0);

          MenuUtils.addItem(activeMenu, "Q4", SessionRegistry.homeIcon, 20480, true, -1, 0);

          MenuUtils.addItem(activeMenu, "R4", SessionRegistry.workIcon, 24576, true, -1, 0);

          MenuUtils.addItem(activeMenu, "S4", SessionRegistry.lunchIcon, 8193, true, -1, 0);

          activeMenu.endUpdate();
          menuState = 1;

          activeIndex = (int)Features.getLong(192);
        } else {
          buildOptionsMenu();

          // Stored option plus 1, because buildOptionsMenu ids run one above the option index.
          activeIndex = Features.getInt(92) + 1;
        }

        activeMenu.setSelectedId(activeIndex);
        activeMenu.setListener(instance);

        activeMenu.addCommand(MenuUtils.backCommand, 1);
        activeMenu.addCommand(MenuUtils.selectCommand, 2);

        activeMenu.show(Jimm.display);

        break;
      case 10:
        MenuUtils.showInfo();

        break;
      case 11:
        Jimm.minimize(true);

        break;
      case 12:
        // Rebuilds the main menu, which reads flag 150 again for the mode entry's label and icon.
        SessionRegistry.toggleMessengerMode(SessionState.isConnected());
        showMainMenu();

        break;
      case 14:
        exitApp(false);
        break;
      case 15:
        try
        {
          Jimm.midlet.platformRequest(this.gamesUrl);
        } catch (ConnectionNotFoundException e) {
        }
        break;
      case 16:
        Form form = new Form(null);
        // Phone-number field capped at 15 characters. The button and the form both carry
        // sendCommand, so either listener reaches onInputCommand.
        this.inputField = new TextField(Resources.getString("86"), null, 15, TextField.PHONENUMBER);
        form.append(this.inputField);
        StringItem okItem = new StringItem("", Resources.getString("96"), Item.BUTTON);

        okItem.setLayout(Item.LAYOUT_CENTER);
        form.append(okItem);
        okItem.setDefaultCommand(this.sendCommand);
        okItem.setItemCommandListener(this.itemListener);

        form.addCommand(this.sendCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this.formListener);
        Jimm.display.setCurrent(form);

        break;
      case 17:
        ViewLauncher.open(Jimm.display);
        break;
      }
    }
    else if (((command == List.SELECT_COMMAND) || (command == MenuUtils.selectCommand)) && (MenuUtils.isShown(activeMenu)))
    {
      switch (menuState) {
      case 1:
        int index = activeMenu.getSelectedId();
        // Ids 1, 2, 16 and 4 ask for a status text before saving; other statuses are saved and
        // sent at once.
        if ((index == 1) || (index == 2) || (index == 16) || (index == 4)) {

          String statusText;
          // Falls back to resource E4 when string 7 is null or empty.
          if (((statusText = Features.getString(7)) == null) || (statusText.length() == 0)) {
            statusText = Resources.getString("E4");
          }
          textBox = new TextBox(Resources.getString("D4"), statusText, 255, TextField.INITIAL_CAPS_SENTENCE);

          textBox.addCommand(MenuUtils.cancelCommand);
          textBox.addCommand(MenuUtils.selectCommand);
          textBox.setCommandListener(instance);
          Jimm.display.setCurrent(textBox);

          // Returns before MenuUtils.back so the text box stays on screen; the status is saved
          // when its select command arrives.
          Jimm.setEditing(true);
          return; }
        saveSetting(true);

        break;
      case 2:
        Features.setString(22, Features.defaultText);

        // Selected id minus 1; for example, item 4 stores option 3.
        int xStatus = activeMenu.getSelectedId() - 1;
        Features.setInt(92, xStatus);
        if (SessionState.isConnected())
        {
          try
          {
            // A fatal storage error returns before saving and before leaving the submenu; a
            // non-fatal one still saves.
            SessionState.resetStatus();
            SessionState.sendStatus(-1, xStatus);
          } catch (StorageException e) {
            StorageException.handle(e);
            if (e.isFatal()) {
              return;
            }
          }
        }

        Features.save();
      }

      MenuUtils.back();
    } else if ((command == MenuUtils.selectCommand) && (dis == textBox))
    {
      // Passing false skips saveSetting's own save, because the text is stored next and one
      // Features.save() then writes both.
      saveSetting(false);
      Features.setString(7, textBox.getString());

      Features.save();
      MenuUtils.back();
      activeMenu = null;
    }
  }

  /**
   * Stores the selected status id under long 192 and, when connected, sends it with 255 as the
   * second argument. fromCommon decides whether to save at once.
   */
  private static void saveSetting(boolean fromCommon)
  {
    int item = activeMenu.getSelectedId();
    Features.setLong(192, item);
    if (fromCommon) {
      Features.save();
    }
    if (SessionState.isConnected())
      try {
        SessionState.sendStatus(item, 255);
      } catch (StorageException e) {
        StorageException.handle(e);
        if (e.isFatal()) {
          return;
        }
      }
  }

  public final void showErrorAlert()
  {
    Alert alert = new Alert("");
    alert.setString(Resources.getString("b6"));
    Jimm.display.setCurrent(alert, ListBase.lastScreen);
  }

  public final void showWarningAlert()
  {
    Alert alert = new Alert("");
    alert.setString(Resources.getString("c6"));
    Jimm.display.setCurrent(alert, ListBase.lastScreen);
  }

  static Command getLinkCommand(UpdateMenuController controller)
  {
    return controller.linkCommand;
  }

  static String getLink(UpdateMenuController controller) {
    return controller.link;
  }

  /**
   * Calls exitApp(true), so the update listeners disconnect and destroy the MIDlet without the
   * active-session confirmation.
   */
  static void exitAppFrom(UpdateMenuController controller, boolean ask) {
    exitApp(true);
  }

  static Command getCancelCommand(UpdateMenuController controller) {
    return controller.cancelCommand;
  }

  /**
   * The send command passes the typed number, resource a6 followed by siteUrl, and false to
   * updateRequester; any other command returns to the last list screen.
   */
  static void onInputCommand(UpdateMenuController controller, Command command) {
    if (command == controller.sendCommand)
      controller.updateRequester.send(controller.inputField.getString(), Resources.getString("a6") + controller.siteUrl, false);
    else
      Jimm.display.setCurrent(ListBase.lastScreen);
  }
}
