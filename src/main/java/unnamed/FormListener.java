/*
 * Receives commands from the number-entry form and passes each, with its owner, to
 * UpdateMenuController.onInputCommand, whatever screen raised it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FormListener
  implements CommandListener
{
  private final UpdateMenuController owner;

  FormListener(UpdateMenuController owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Displayable dis) {
    UpdateMenuController.onInputCommand(this.owner, command);
  }
}
