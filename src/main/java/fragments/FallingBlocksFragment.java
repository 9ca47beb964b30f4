package fragments;

import android.content.Context;
import android.view.View;

import app.game.GameView;
import app.game.GameViewListener;
import app.registration.GameFragment;

/** PLACEHOLDER (issue 4 completes it). */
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
  protected View createGameView(Context context, GameViewListener listener) {
    return new GameView(context, listener, getLocalized("Game_Over"),
        getLocalized("Game_Restart"), getLocalized("Game_Score"));
  }
}
