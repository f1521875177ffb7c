/*
 * Handles the commands of the second update alert. The link command asks the platform to open the
 * stored link and then exits, going back to the last list screen only if the request fails. Cancel
 * also exits, and other commands do nothing.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

final class UpdateListener
  implements CommandListener
{
  private final UpdateMenuController owner;

  UpdateListener(UpdateMenuController owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Displayable dis) {
    if (command == UpdateMenuController.getLinkCommand(this.owner))
      try {
        Jimm.midlet.platformRequest(UpdateMenuController.getLink(this.owner));
        UpdateMenuController.exitAppFrom(this.owner, true);
      } catch (ConnectionNotFoundException e) {
        Jimm.display.setCurrent(ListBase.lastScreen);
      }
    else if (command == UpdateMenuController.getCancelCommand(this.owner)) {
      UpdateMenuController.exitAppFrom(this.owner, true);
    }
  }
}
