/*
 * A game screen with a fixed layout id, an up-arrow label and its description key, and a GameView
 * built from the localised game-over, restart and score strings.
 */
package app.registration;

import android.content.Context;
import android.view.View;

import app.game.GameView;
import app.game.GameViewListener;

public class GameUpScreen extends GameFragment {
  @Override
  public int getLayoutId() {
    return 12;
  }

  @Override
  protected String getUpLabel() {
    return "↑";
  }

  public static GameUpScreen newInstance() {
    return new GameUpScreen();
  }

  @Override
  protected String getUpDescription() {
    return "Game_Up";
  }

  @Override
  protected View createGameView(Context context, GameViewListener listener) {
    return new GameView(context, listener,
        getLocalized("Game_Over"),
        getLocalized("Game_Restart"),
        getLocalized("Game_Score"));
  }
}
