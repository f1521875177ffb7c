/*
 * Handles the commands of the first update alert. The link command asks the platform to open the
 * stored link and then exits; a failed request is ignored. After any command, the last list screen
 * is restored and events 22 and 20 are posted.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

final class LinkListener
  implements CommandListener
{
  private final UpdateMenuController owner;

  LinkListener(UpdateMenuController owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Displayable dis) {
    if (command == UpdateMenuController.getLinkCommand(this.owner)) {
      try
      {
        Jimm.midlet.platformRequest(UpdateMenuController.getLink(this.owner));
        UpdateMenuController.exitAppFrom(this.owner, true);
      } catch (ConnectionNotFoundException e) {
      }
    }
    Jimm.display.setCurrent(ListBase.lastScreen);
    Dispatcher.post(22, null);
    Dispatcher.post(20, null);
  }
}
