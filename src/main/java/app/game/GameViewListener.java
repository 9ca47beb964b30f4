package app.game;

/** What a game board reports to its screen. */
public interface GameViewListener {
  void onScoreChanged(int score);

  void onLevelChanged(int level);

  void onBoardUpdated(int level, boolean[][] board);

  void onKeyPressed(char key);
}
