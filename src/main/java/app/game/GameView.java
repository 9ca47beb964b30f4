package app.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

/**
 * A game board of coloured cells that steps on a main-looper tick between start() and stop(). It
 * keeps the score and level, reports them and each step to its listener, and draws the over and
 * restart texts once the game ends; a tap then restarts. Its own rules are snake: U, D, L and R
 * turn it, food makes it grow, and a wall or its own body ends the game. A subclass may replace
 * the rules through reset, advance and steer.
 */
public class GameView extends View {
  static final int SNAKE_COLOR = Color.rgb(102, 187, 106);
  static final int FOOD_COLOR = Color.rgb(239, 83, 80);
  private static final int EMPTY_COLOR = Color.rgb(38, 44, 52);
  private static final String DIRECTIONS = "UDLR";
  private static final int[] DELTA_X = {0, 0, -1, 1};
  private static final int[] DELTA_Y = {-1, 1, 0, 0};

  /** Each cell's colour, 0 when empty; rows first. */
  protected final int[][] cells;
  protected final int columns;
  protected final int rows;
  protected final Random random = new Random();
  private final GameViewListener listener;
  private final String overText;
  private final String restartText;
  private final String scoreText;
  private final long baseDelay;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      step();
      handler.postDelayed(this, getDelay());
    }
  };
  /** The snake's cells as row * columns + column, head first. */
  private final ArrayDeque<Integer> snake = new ArrayDeque<>();
  private char heading;
  private char turn;
  private int score;
  private int level;
  private boolean over;

  public GameView(Context context, GameViewListener listener, String overText,
                  String restartText, String scoreText) {
    this(context, listener, overText, restartText, scoreText, 16, 16, 250);
  }

  /** A board of the given size whose tick starts at baseDelay ms and shortens as levels rise. */
  protected GameView(Context context, GameViewListener listener, String overText,
                     String restartText, String scoreText, int columns, int rows, long baseDelay) {
    super(context);
    this.listener = listener;
    this.overText = overText;
    this.restartText = restartText;
    this.scoreText = scoreText;
    this.columns = columns;
    this.rows = rows;
    this.baseDelay = baseDelay;
    this.cells = new int[rows][columns];
    setOnClickListener(v -> {
      if (over) {
        restart();
      }
    });
    restart();
  }

  public void start() {
    handler.removeCallbacks(tick);
    handler.postDelayed(tick, getDelay());
  }

  public void stop() {
    handler.removeCallbacks(tick);
  }

  /** Reports the key to the listener and, while the game runs, lets the rules steer. */
  public void pressKey(char key) {
    listener.onKeyPressed(key);
    if (!over) {
      steer(key);
      invalidate();
    }
  }

  /** One move of the rules; the tick calls it. The board is reported after it. */
  public void step() {
    if (over) {
      return;
    }
    over = !advance();
    boolean[][] board = new boolean[rows][columns];
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        board[row][column] = cells[row][column] != 0;
      }
    }
    listener.onBoardUpdated(level, board);
    invalidate();
  }

  /**
   * Sets up a new game on the emptied cells. The constructor calls it too, before a subclass's
   * field initializers run.
   */
  protected void reset() {
    snake.clear();
    heading = 'R';
    turn = 'R';
    for (int offset = 2; offset >= 0; offset--) {
      int cell = (rows / 2) * columns + columns / 2 - offset;
      snake.addFirst(cell);
      cells[cell / columns][cell % columns] = SNAKE_COLOR;
    }
    placeFood();
  }

  /** Moves the game on by one step; returns false when the game is over. */
  protected boolean advance() {
    heading = turn;
    int direction = DIRECTIONS.indexOf(heading);
    int head = snake.getFirst();
    int column = head % columns + DELTA_X[direction];
    int row = head / columns + DELTA_Y[direction];
    if (column < 0 || row < 0 || column >= columns || row >= rows) {
      return false;
    }
    boolean eats = cells[row][column] == FOOD_COLOR;
    // The tail leaves its cell first, so the head may take it.
    if (!eats) {
      int tail = snake.removeLast();
      cells[tail / columns][tail % columns] = 0;
    }
    if (cells[row][column] == SNAKE_COLOR) {
      return false;
    }
    snake.addFirst(row * columns + column);
    cells[row][column] = SNAKE_COLOR;
    if (eats) {
      addScore(1);
      placeFood();
    }
    return true;
  }

  /** Takes a direction key as the next turn, unless it would reverse into the body. */
  protected void steer(char key) {
    int direction = DIRECTIONS.indexOf(key);
    if (direction >= 0 && "DURL".charAt(direction) != heading) {
      turn = key;
    }
  }

  /** Adds points; the level rises every 5 points. */
  protected void addScore(int points) {
    score += points;
    listener.onScoreChanged(score);
    if (1 + score / 5 != level) {
      level = 1 + score / 5;
      listener.onLevelChanged(level);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int size = Math.min(getWidth() / columns, getHeight() / rows);
    int left = (getWidth() - size * columns) / 2;
    int top = (getHeight() - size * rows) / 2;
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        paint.setColor(cells[row][column] != 0 ? cells[row][column] : EMPTY_COLOR);
        int x = left + column * size;
        int y = top + row * size;
        canvas.drawRect(x + 1, y + 1, x + size - 1, y + size - 1, paint);
      }
    }
    if (over) {
      canvas.drawColor(Color.argb(160, 0, 0, 0));
      float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
          getResources().getDisplayMetrics());
      paint.setColor(Color.WHITE);
      paint.setTextSize(textSize);
      paint.setTextAlign(Paint.Align.CENTER);
      float centerX = getWidth() / 2f;
      float centerY = getHeight() / 2f;
      canvas.drawText(overText, centerX, centerY - textSize * 1.5f, paint);
      canvas.drawText(String.format(scoreText, score), centerX, centerY, paint);
      canvas.drawText(restartText, centerX, centerY + textSize * 1.5f, paint);
    }
  }

  private void restart() {
    for (int[] row : cells) {
      Arrays.fill(row, 0);
    }
    score = 0;
    level = 1;
    over = false;
    reset();
    listener.onScoreChanged(score);
    listener.onLevelChanged(level);
    invalidate();
  }

  private void placeFood() {
    int cell;
    do {
      cell = random.nextInt(rows * columns);
    } while (cells[cell / columns][cell % columns] != 0);
    cells[cell / columns][cell % columns] = FOOD_COLOR;
  }

  /** Ten levels halve the delay. */
  private long getDelay() {
    return baseDelay * 10 / (9 + level);
  }
}
