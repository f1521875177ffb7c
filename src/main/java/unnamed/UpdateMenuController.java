package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import jimm.Jimm;

public final class UpdateMenuController implements UpdateMenu, MenuScreen, CommandListener
{
  private static int menuState = 0;
  public static UpdateMenuController instance;
  private static ChatView activeMenu;
  private static ChatView mainMenu;
  private static TextBox textBox;
  public static ImageLoader iconLoader;
  private UpdateRequester updateRequester = new UpdateRequester(this);
  private String appVersion = "0";
  public String updateUrl = new StringBuffer().append("http://messenger.example/script/update.php?appversion=").append(this.appVersion).toString();
  private String link;
  private String message;
  private String gamesUrl = "http://wap.messenger.example/games/";
  private String siteUrl = "http://wap.messenger.example/";
  private Command linkCommand = new Command(unnamed.Resources.getString("00"), 4, 0);
  private Command sendCommand = new Command(unnamed.Resources.getString("96"), 4, 0);
  private Command cancelCommand = new Command(unnamed.Resources.getString("Y"), 3, 0);
  private CommandListener linkListener = new LinkListener(this);
  private CommandListener updateListener = new UpdateListener(this);
  private TextField inputField;
  private CommandListener formListener = new FormListener(this);
  private ItemCommandListener itemListener = new ItemListener(this);

  static
  {
    mainMenu = new ChatView(unnamed.Resources.getString("N2"));
    mainMenu.setMode(3);
    iconLoader = new ImageLoader();
    try {
      iconLoader.load("/micons.png", -1, -1, Jimm.getPlatformId() == 1001);
    }
    catch (IOException ___e) {
    }
  }

  public UpdateMenuController()
  {
    this.instance = this;
  }

  public static void showMainMenu()
  {
    unnamed.MenuUtils.prepareList(mainMenu, false, -1, true);
    boolean isActive = unnamed.SessionState.isConnected();
    mainMenu.beginUpdate();
    int activeIndex = mainMenu.getSelectedId();
    mainMenu.clearItems();
    mainMenu.clearCommands();
    if (isActive) {
      unnamed.MenuUtils.addItem(mainMenu, "m1", iconLoader.getIcon(1), 2, true, -1, 0);
    } else {
      unnamed.MenuUtils.addItem(mainMenu, "W0", iconLoader.getIcon(0), 1, true, -1, 0);
    }
    if (isActive) {
      unnamed.MenuUtils.addItem(mainMenu, "x2", null, 6, true, -1, 0);
    }
    unnamed.MenuUtils.addItem(mainMenu, "c4", unnamed.SessionRegistry.getStatusIcons().getIcon(unnamed.MenuUtils.getStatusIconIndex(unnamed.Features.getLong(192))), 7, true, -1, 0);
    unnamed.MenuUtils.addItem(mainMenu, "d4", unnamed.SessionRegistry.optionIcons.getIcon(unnamed.Features.getInt(92)), 8, true, -1, 0);
    if (unnamed.SessionRegistry.getContactCount() != 0) {
      unnamed.MenuUtils.addItem(mainMenu, "01", iconLoader.getIcon(2), 3, true, -1, 0);
    }
    unnamed.MenuUtils.addItem(mainMenu, "g3", iconLoader.getIcon(4), 4, true, -1, 0);
    boolean isMessenger = unnamed.Features.getBoolean(150);
    unnamed.MenuUtils.addItem(mainMenu, unnamed.Resources.getString(isMessenger ? "s4" : "t4"), isMessenger ? iconLoader.getIcon(6) : iconLoader.getIcon(5), 12, true, -1, 0);
    unnamed.MenuUtils.addItem(mainMenu, "35", iconLoader.getIcon(7), 5, true, -1, 0);
    unnamed.MenuUtils.addItem(mainMenu, "1", iconLoader.getIcon(8), 17, true, -1, 0);
    unnamed.MenuUtils.addItem(mainMenu, "e0", iconLoader.getIcon(8), 10, true, -1, 0);
    if (Jimm.getPlatformId() == 1000) {
      unnamed.MenuUtils.addItem(mainMenu, "V2", iconLoader.getIcon(9), 11, true, -1, 0);
    }
    unnamed.MenuUtils.addItem(mainMenu, "s1", iconLoader.getIcon(10), 14, true, -1, 0);
    mainMenu.addCommand(unnamed.MenuUtils.selectCommand, 2);
    if (unnamed.SessionRegistry.getContactCount() != 0) {
      mainMenu.addCommand(unnamed.MenuUtils.contactsCommand, 1);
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

  public static void reopenMenu() {
    Jimm.onUserAction();
    showMainMenu();
    mainMenu.show(Jimm.display);
    unnamed.MenuUtils.setCurrentScreen(instance, true);
  }

  public final void resume()
  {
    reopenMenu();
  }

  public final boolean isMainMenuActive()
  {
    return unnamed.MenuUtils.isShown(mainMenu);
  }

  private static void exitApp(boolean ask)
  {
    if ((!ask) && (unnamed.SessionRegistry.hasActiveSessions()))
    {
      unnamed.MenuUtils.showConfirm(unnamed.Resources.getString("w0"), unnamed.Resources.getString("d2"), 1, instance, 1);

      return;
    }

    unnamed.SessionState.disconnect(false);
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException ___e) {
    }
    try {
      Jimm.midlet.destroyApp(true);
    }
    catch (MIDletStateChangeException ___e) {
    }
  }

  private static void buildOptionsMenu() {
    activeMenu = new ChatView(unnamed.Resources.getString("d4"));
    activeMenu.setMode(3);
    activeMenu.setWrap(true);
    activeMenu.beginUpdate();
    unnamed.MenuUtils.prepareList(activeMenu, false, -1, true);
    // first pass lists the available options, second pass the rest
    for (int pass = 0; pass < 2; pass++)
      for (int i = 0; i < unnamed.MenuUtils.optionNames.length; i++) {
        int flagIndex = i - 1;
        boolean active = unnamed.SessionState.isOptionAvailable(flagIndex);
        if ((active ? 0 : 1) == pass)
          unnamed.MenuUtils.addItem(activeMenu, unnamed.MenuUtils.optionNames[i], unnamed.SessionRegistry.optionIcons.getIcon(flagIndex), i, true, -1, active ? 1 : 0);
      }
    activeMenu.endUpdate();
    menuState = 2;
  }

  public final int fetchUpdateStatus(String url) throws IOException
  {
    HttpConnection connection = null;
    InputStream is = null;
    byte messageType;
    try {
      connection = (HttpConnection)Connector.open(url);

      int responseCode;
      if ((responseCode = connection.getResponseCode()) != 200) {
        throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
      }
      is = ((InputConnection)connection).openInputStream();
      DataInputStream dis;
      messageType = (dis = new DataInputStream(is)).readByte();
      System.out.println(new StringBuffer().append("Http code ").append(messageType).toString());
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

  public final void showFirstUpdateAlert()
  {
    Alert alert = new Alert(unnamed.Resources.getString("56"));
    alert.setString(this.message);
    alert.addCommand(this.linkCommand);
    alert.addCommand(this.cancelCommand);
    alert.setCommandListener(this.linkListener);

    Jimm.display.setCurrent(alert);
  }

  public final void showSecondUpdateAlert()
  {
    Alert alert = new Alert(unnamed.Resources.getString("56"));
    alert.setString(this.message);
    alert.addCommand(this.linkCommand);
    alert.addCommand(this.cancelCommand);
    alert.setCommandListener(this.updateListener);

    Jimm.display.setCurrent(alert);
  }

  public final void commandAction(Command command, Displayable dis) {
    Jimm.onUserAction();

    if (command == unnamed.MenuUtils.cancelCommand) {
      unnamed.MenuUtils.back();

      return;
    }

    if ((command == unnamed.MenuUtils.backCommand) && ((unnamed.MenuUtils.isShown(activeMenu)) || (unnamed.MenuUtils.isShown(mainMenu)))) {
      unnamed.MenuUtils.back();
      activeMenu = null;

      return;
    }

    if (command == unnamed.MenuUtils.contactsCommand) {
      unnamed.SessionRegistry.showContactList();

      return;
    }

    if (unnamed.MenuUtils.getCommandType(command, 1) == 3) {
      exitApp(true);

      return;
    }

    if (unnamed.MenuUtils.getCommandType(command, 1) == 4) {
      unnamed.MenuUtils.back();

      return;
    }

    if (((command == List.SELECT_COMMAND) || (command == unnamed.MenuUtils.selectCommand)) && (unnamed.MenuUtils.isShown(mainMenu))) {
      int selected = mainMenu.getSelectedId();
      switch (selected) {
      case 1:
        unnamed.SessionState.startupStatus = unnamed.Features.getBoolean(149) ? unnamed.Features.getInt(91) : 0;

        unnamed.SessionRegistry.prepareConnect();
        unnamed.Navigator.show((String) null);

        unnamed.SessionState.connect();

        break;
      case 2:
        unnamed.SessionState.disconnect(true);
        Thread.yield();
        reopenMenu();

        break;
      case 3:
        unnamed.SessionRegistry.showContactList();

        break;
      case 4:
        unnamed.Features.showSettings();

        break;
      case 5:
        unnamed.Task task = unnamed.Tasks.instance;
        task.refresh(true);

        unnamed.MenuUtils.prepareList(task.list, false, -1, true);

        task.list.show(Jimm.display);

        break;
      case 6:
        unnamed.Navigator.showChats();

        break;
      case 7:
      case 8:
        int activeIndex;
        if (selected == 7) {
          activeMenu = new ChatView(unnamed.Resources.getString("c4"));
          activeMenu.setMode(3);
          activeMenu.setWrap(true);
          activeMenu.beginUpdate();
          unnamed.MenuUtils.prepareList(activeMenu, false, -1, true);
          unnamed.MenuUtils.addItem(activeMenu, "N4", unnamed.SessionRegistry.onlineIcon, 0, true, -1, 1);

          unnamed.MenuUtils.addItem(activeMenu, "G4", unnamed.SessionRegistry.freeForChatIcon, 32, true, -1, 1);
          unnamed.MenuUtils.addItem(activeMenu, "F4", unnamed.SessionRegistry.awayIcon, 1, true, -1, 1);

          unnamed.MenuUtils.addItem(activeMenu, "K4", unnamed.SessionRegistry.naIcon, 4, true, -1, 1);
          unnamed.MenuUtils.addItem(activeMenu, "L4", unnamed.SessionRegistry.occupiedIcon, 16, true, -1, 1);

          unnamed.MenuUtils.addItem(activeMenu, "H4", unnamed.SessionRegistry.dndIcon, 2, true, -1, 1);
          unnamed.MenuUtils.addItem(activeMenu, "I4", unnamed.SessionRegistry.invisibleIcon, 256, true, -1, 1);
          unnamed.MenuUtils.addItem(activeMenu, "J4", unnamed.SessionRegistry.invisibleIcon, 512, true, -1, 1);

          unnamed.MenuUtils.addItem(activeMenu, "O4", unnamed.SessionRegistry.evilIcon, 12288, true, -1, 0);

          unnamed.MenuUtils.addItem(activeMenu, "P4", unnamed.SessionRegistry.depressionIcon, 16384, true, -1, 0);

          unnamed.MenuUtils.addItem(activeMenu, "Q4", unnamed.SessionRegistry.homeIcon, 20480, true, -1, 0);

          unnamed.MenuUtils.addItem(activeMenu, "R4", unnamed.SessionRegistry.workIcon, 24576, true, -1, 0);

          unnamed.MenuUtils.addItem(activeMenu, "S4", unnamed.SessionRegistry.lunchIcon, 8193, true, -1, 0);

          activeMenu.endUpdate();
          menuState = 1;

          activeIndex = (int)unnamed.Features.getLong(192);
        } else {
          buildOptionsMenu();

          activeIndex = unnamed.Features.getInt(92) + 1;
        }

        activeMenu.setSelectedId(activeIndex);
        activeMenu.setListener(instance);

        activeMenu.addCommand(unnamed.MenuUtils.backCommand, 1);
        activeMenu.addCommand(unnamed.MenuUtils.selectCommand, 2);

        activeMenu.show(Jimm.display);

        break;
      case 10:
        unnamed.MenuUtils.showInfo();

        break;
      case 11:
        Jimm.minimize(true);

        break;
      case 12:
        unnamed.SessionRegistry.toggleMessengerMode(unnamed.SessionState.isConnected());
        showMainMenu();

        break;
      case 14:
        exitApp(false);
        break;
      case 15:
        try
        {
          ((MIDlet)Jimm.midlet).platformRequest(this.gamesUrl);
        } catch (ConnectionNotFoundException ___e) {
        }
        break;
      case 16:
        Form form = new Form(null);
        this.inputField = new TextField(unnamed.Resources.getString("86"), null, 15, 3);
        form.append(this.inputField);
        StringItem okItem = new StringItem("", unnamed.Resources.getString("96"), 2);

        okItem.setLayout(3);
        form.append(okItem);
        okItem.setDefaultCommand(this.sendCommand);
        okItem.setItemCommandListener(this.itemListener);

        form.addCommand(this.sendCommand);
        form.addCommand(this.cancelCommand);
        form.setCommandListener(this.formListener);
        Jimm.display.setCurrent(form);

        break;
      case 17:
        unnamed.ViewLauncher.open(Jimm.display);
        break;
      }
    }
    else if (((command == List.SELECT_COMMAND) || (command == unnamed.MenuUtils.selectCommand)) && (unnamed.MenuUtils.isShown(activeMenu)))
    {
      switch (menuState) {
      case 1:
        int index = activeMenu.getSelectedId();
        if ((index == 1) || (index == 2) || (index == 16) || (index == 4)) {

          String delim;
          if (((delim = unnamed.Features.getString(7)) == null) || (delim.length() == 0)) {
            delim = unnamed.Resources.getString("E4");
          }
          textBox = new TextBox(unnamed.Resources.getString("D4"), delim, 255, 2097152);

          textBox.addCommand(unnamed.MenuUtils.cancelCommand);
          textBox.addCommand(unnamed.MenuUtils.selectCommand);
          textBox.setCommandListener(instance);
          Jimm.display.setCurrent(textBox);

          Jimm.setEditing(true);
          return; }
        saveSetting(true);

        break;
      case 2:
        unnamed.Features.setString(22, unnamed.Features.defaultText);

        int themesItem = activeMenu.getSelectedId() - 1;
        unnamed.Features.setInt(92, themesItem);
        if (unnamed.SessionState.isConnected())
        {
          try
          {
            unnamed.SessionState.resetStatus();
            unnamed.SessionState.sendStatus(-1, themesItem);
          } catch (StorageException e) {
            unnamed.StorageException.handle(e);
            if (e.isFatal()) {
              return;
            }
          }
        }

        unnamed.Features.save();
      }

      unnamed.MenuUtils.back();
    } else if ((command == unnamed.MenuUtils.selectCommand) && (dis == textBox))
    {
      saveSetting(false);
      unnamed.Features.setString(7, textBox.getString());

      unnamed.Features.save();
      unnamed.MenuUtils.back();
      activeMenu = null;
    }
  }

  private static void saveSetting(boolean fromCommon)
  {
    int item = activeMenu.getSelectedId();
    unnamed.Features.setLong(192, item);
    if (fromCommon) {
      unnamed.Features.save();
    }
    if (unnamed.SessionState.isConnected())
      try {
        unnamed.SessionState.sendStatus(item, 255);
      } catch (StorageException e) {
        unnamed.StorageException.handle(e);
        if (e.isFatal()) {
          return;
        }
      }
  }

  public final void showErrorAlert()
  {
    Alert alert = new Alert("");
    alert.setString(unnamed.Resources.getString("b6"));
    Jimm.display.setCurrent(alert, unnamed.ListBase.lastScreen);
  }

  public final void showWarningAlert()
  {
    Alert alert = new Alert("");
    alert.setString(unnamed.Resources.getString("c6"));
    Jimm.display.setCurrent(alert, unnamed.ListBase.lastScreen);
  }

  static Command getLinkCommand(UpdateMenuController this$0)
  {
    return this$0.linkCommand;
  }

  static String getLink(UpdateMenuController this$0) {
    return this$0.link;
  }

  static void exitAppFrom(UpdateMenuController this$0, boolean ask) {
    exitApp(true);
  }

  static Command getCancelCommand(UpdateMenuController this$0) {
    return this$0.cancelCommand;
  }

  static void onInputCommand(UpdateMenuController this$0, Command command) {
    if (command == this$0.sendCommand)
      this$0.updateRequester.send(this$0.inputField.getString(), new StringBuffer().append(unnamed.Resources.getString("a6")).append(this$0.siteUrl).toString(), false);
    else
      Jimm.display.setCurrent(unnamed.ListBase.lastScreen);
  }
}
