/*
 * Robolectric tests of the two game views, driven directly through pressKey, step, move and
 * performClick. The listener keeps the last score and key it was given so the tests can check the
 * callbacks. The tests set up a case by writing colours into the public cells grid, where 0 means
 * empty. They then read the result back from the same grid or from the text drawn on a recording
 * canvas.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
  /**
   * Written only by the listener below; each test builds a new view, but these fields keep
   * whatever the last callback set.
   */
  private int score;
  private char key;
  private final GameViewListener listener = new GameViewListener() {
    @Override
    public void onScoreChanged(int score) {
      GameViewTest.this.score = score;
    }

    @Override
    public void onLevelChanged(int level) {
    }

    @Override
    public void onBoardUpdated(int level, boolean[][] board) {
    }

    @Override
    public void onKeyPressed(char key) {
      GameViewTest.this.key = key;
    }
  };

  @Test
  public void snakeMovesWithoutReversingAndGrowsOnFood() {
    GameView view = new GameView(RuntimeEnvironment.getApplication(), listener, "Over",
        "Restart", "Score: %d");
    // The asserts expect a three-cell snake in the middle row from head - 2 to head, heading
    // right. Pressing L would reverse it, so that press is ignored. The step still moves the head
    // into head + 1 and frees the tail cell at head - 2.
    int row = view.rows / 2;
    int head = view.columns / 2;
    // The cell ahead is cleared first, so the step lands on an empty cell and not on food that may
    // have been placed there.
    view.cells[row][head + 1] = 0;
    view.pressKey('L');
    view.step();
    assertEquals('L', key);
    assertEquals(GameView.SNAKE_COLOR, view.cells[row][head + 1]);
    assertEquals(0, view.cells[row][head - 2]);

    // Food is put where the next step lands. Eating it scores 1 and keeps the tail, so the snake
    // grows from three cells to four.
    view.cells[row][head + 2] = GameView.FOOD_COLOR;
    view.step();
    assertEquals(1, score);
    assertEquals(4, Arrays.stream(view.cells).flatMapToInt(Arrays::stream)
        .filter(color -> color == GameView.SNAKE_COLOR).count());
  }

  @Test
  public void wallEndsTheSnakeAndATapRestarts() {
    GameView view = new GameView(RuntimeEnvironment.getApplication(), listener, "Over",
        "Restart", "Score: %d");
    view.pressKey('U');
    // The head starts on row rows / 2, so rows / 2 + 1 upward steps take it past row 0. For
    // example, with 20 rows the head starts on row 10, and the eleventh step hits the wall.
    for (int i = 0; i <= view.rows / 2; i++) {
      view.step();
    }
    assertTrue(drawn(view).contains("Over"));
    assertTrue(drawn(view).contains("Restart"));
    // A tap after game over restarts the game: the end texts go and the head is back in the centre
    // cell.
    view.performClick();
    assertFalse(drawn(view).contains("Over"));
    assertEquals(GameView.SNAKE_COLOR, view.cells[view.rows / 2][view.columns / 2]);
  }

  @Test
  public void fullRowClearsAndScores() {
    FallingBlocksView view = new FallingBlocksView(RuntimeEnvironment.getApplication(), listener,
        "Over", "Restart", "Score: %d");
    int bottom = view.rows - 1;
    // With the bottom row full, rows presses of D is enough to drop the falling piece from the top
    // onto it, whatever row the piece starts on. The asserts expect the full row to clear for a
    // score of 1. The bottom row is then left part filled by the landed piece, which moves down.
    Arrays.fill(view.cells[bottom], Color.GRAY);
    for (int i = 0; i < view.rows; i++) {
      view.pressKey('D');
    }
    assertEquals(1, score);
    long filled = Arrays.stream(view.cells[bottom]).filter(color -> color != 0).count();
    assertTrue(filled > 0 && filled < view.columns);
  }

  @Test
  public void upTurnsThePiece() {
    FallingBlocksView view = new FallingBlocksView(RuntimeEnvironment.getApplication(), listener,
        "Over", "Restart", "Score: %d");
    // Places the third shape at the start offset so the turn below acts on a known piece; the
    // asserts expect the cell at row 1 left of centre to empty and row 2 at centre to fill.
    view.move(0, 0, FallingBlocksView.SHAPES[2]);
    int column = view.columns / 2 - 1;
    view.pressKey('U');
    assertEquals(0, view.cells[1][column - 1]);
    assertTrue(view.cells[2][column] != 0);
  }

  /** The texts the view draws, a line each. */
  private static String drawn(GameView view) {
    // ShadowCanvas records each drawText call, so the drawn strings can be read back without
    // rendering any pixels.
    Canvas canvas = new Canvas();
    view.draw(canvas);
    ShadowCanvas shadow = Shadows.shadowOf(canvas);
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
      texts.append(shadow.getDrawnTextEvent(i).text).append('\n');
    }
    return texts.toString();
  }
}
