/*
 * Receives commands from the OK button item on the number-entry form and passes each, with its
 * owner, to UpdateMenuController.onInputCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class ItemListener
  implements ItemCommandListener
{
  private final UpdateMenuController owner;

  ItemListener(UpdateMenuController owner)
  {
    this.owner = owner;
  }

  public final void commandAction(Command command, Item item) {
    UpdateMenuController.onInputCommand(this.owner, command);
  }
}
