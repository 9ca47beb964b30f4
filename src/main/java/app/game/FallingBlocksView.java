package app.game;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;

/**
 * The falling-blocks rules on the game board: L and R move the piece, D drops it a row, U turns
 * it. A piece that cannot fall further stays, full rows clear for a point each, and a new piece
 * that cannot enter ends the game.
 */
public class FallingBlocksView extends GameView {
  /** Each piece's cells around the one it turns about; the first, the square, does not turn. */
  static final int[][][] SHAPES = {
      {{0, 0}, {1, 0}, {0, 1}, {1, 1}},
      {{-1, 0}, {0, 0}, {1, 0}, {2, 0}},
      {{-1, 0}, {0, 0}, {1, 0}, {0, -1}},
      {{-1, 0}, {0, 0}, {0, -1}, {1, -1}},
      {{-1, -1}, {0, -1}, {0, 0}, {1, 0}},
      {{-1, -1}, {-1, 0}, {0, 0}, {1, 0}},
      {{1, -1}, {-1, 0}, {0, 0}, {1, 0}}};
  private static final int[] COLORS = {
      Color.rgb(255, 213, 79), Color.rgb(77, 208, 225), Color.rgb(186, 104, 200),
      Color.rgb(129, 199, 132), Color.rgb(229, 115, 115), Color.rgb(100, 181, 246),
      Color.rgb(255, 167, 38)};

  // No field initializers: reset runs from the superclass's constructor.
  private int[][] piece;
  private int pieceColumn;
  private int pieceRow;
  private int pieceColor;

  public FallingBlocksView(Context context, GameViewListener listener, String overText,
                           String restartText, String scoreText) {
    super(context, listener, overText, restartText, scoreText, 10, 20, 600);
  }

  @Override
  protected void reset() {
    spawn();
  }

  @Override
  protected boolean advance() {
    if (move(0, 1, piece)) {
      return true;
    }
    int cleared = 0;
    for (int row = rows - 1; row >= 0; row--) {
      if (Arrays.stream(cells[row]).allMatch(color -> color != 0)) {
        // Rows above move down one, and the same row is checked again.
        System.arraycopy(cells, 0, cells, 1, row);
        cells[0] = new int[columns];
        cleared++;
        row++;
      }
    }
    if (cleared > 0) {
      addScore(cleared);
    }
    return spawn();
  }

  @Override
  protected void steer(char key) {
    if (key == 'L' || key == 'R') {
      move(key == 'L' ? -1 : 1, 0, piece);
    } else if (key == 'D') {
      step();
    } else if (key == 'U' && piece != SHAPES[0]) {
      int[][] turned = new int[piece.length][];
      for (int i = 0; i < piece.length; i++) {
        turned[i] = new int[] {-piece[i][1], piece[i][0]};
      }
      move(0, 0, turned);
    }
  }

  /** A random piece at the top; false when it does not fit. */
  private boolean spawn() {
    int index = random.nextInt(SHAPES.length);
    piece = SHAPES[index];
    pieceColor = COLORS[index];
    pieceColumn = columns / 2 - 1;
    pieceRow = 1;
    if (!fits(piece, pieceColumn, pieceRow)) {
      return false;
    }
    paint(pieceColor);
    return true;
  }

  /** Moves the piece, taking the given shape, if it fits there; it stays as it was otherwise. */
  boolean move(int columnStep, int rowStep, int[][] shape) {
    paint(0);
    boolean fits = fits(shape, pieceColumn + columnStep, pieceRow + rowStep);
    if (fits) {
      piece = shape;
      pieceColumn += columnStep;
      pieceRow += rowStep;
    }
    paint(pieceColor);
    return fits;
  }

  private boolean fits(int[][] shape, int column, int row) {
    for (int[] cell : shape) {
      int x = column + cell[0];
      int y = row + cell[1];
      if (x < 0 || y < 0 || x >= columns || y >= rows || cells[y][x] != 0) {
        return false;
      }
    }
    return true;
  }

  private void paint(int color) {
    for (int[] cell : piece) {
      cells[pieceRow + cell[1]][pieceColumn + cell[0]] = color;
    }
  }
}
