/*
 * Supplies the game fragment base with the falling-blocks view, the label and description key for
 * the up key, and the rule for which keys repeat while held.
 */
package fragments;

import android.content.Context;
import android.view.View;

import app.game.FallingBlocksView;
import app.game.GameViewListener;
import app.registration.GameFragment;

/** The falling-blocks cover screen: up turns the piece, and left, right and down repeat. */
public class FallingBlocksFragment extends GameFragment {
  public static FallingBlocksFragment newInstance() {
    return new FallingBlocksFragment();
  }

  @Override
  public int getLayoutId() {
    return 11;
  }

  @Override
  protected String getUpLabel() {
    return "\u21bb";
  }

  @Override
  protected String getUpDescription() {
    return "Game_Rotate";
  }

  @Override
  protected boolean isRepeatable(char key) {
    // Only 'U' is excluded, so any other key character the base asks about counts as repeatable.
    return key != 'U';
  }

  @Override
  protected View createGameView(Context context, GameViewListener listener) {
    // The over, restart and score texts are looked up here and handed to the view already
    // localized.
    return new FallingBlocksView(context, listener, getLocalized("Game_Over"),
        getLocalized("Game_Restart"), getLocalized("Game_Score"));
  }
}
