package app.game;

import android.content.Context;
import android.view.View;

/** PLACEHOLDER (issue 4 completes it). */
public class GameView extends View {
  private final GameViewListener listener;

  public GameView(Context context, GameViewListener listener, String overText,
                  String restartText, String scoreText) {
    super(context);
    this.listener = listener;
  }

  public void start() {
  }

  public void stop() {
  }

  public void pressKey(char key) {
    listener.onKeyPressed(key);
  }
}
