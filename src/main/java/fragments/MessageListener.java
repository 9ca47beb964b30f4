/*
 * Callback for a message dialog's button taps, given the dialog and the button.
 */
package fragments;

import model.ButtonType;

public interface MessageListener {
  void onButtonClicked(MessageDialog dialog, ButtonType button);
}
