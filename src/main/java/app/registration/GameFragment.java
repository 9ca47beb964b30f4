/*
 * Builds the game screen in code: a header with score and level, a board view supplied by a
 * subclass, and on-screen direction buttons. It places them side by side or stacked whenever the
 * root view's size changes. The board's listener feeds score and level changes into the header,
 * passes board updates to onBoardUpdate, and forwards key presses to the host activity when it
 * implements GameListener. Buttons send keys to the board through pressKey and can auto-repeat on
 * a main-thread Handler. The game view starts in onResume and stops in onPause, and onDestroyView
 * drops every view reference so a recreated view gets a fresh layout.
 */
package app.registration;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.game.GameView;
import app.game.GameViewListener;

public abstract class GameFragment extends GameBaseFragment {
  /**
   * Delay before auto-repeat starts, then the gap between repeats. A button held for one second
   * sends one key on touch, then repeats at 280, 355, 430 … 955 ms, which is ten repeats and
   * eleven keys in all.
   */
  private static final long REPEAT_INITIAL_DELAY_MS = 280;
  private static final long REPEAT_INTERVAL_MS = 75;

  /**
   * Implemented by the host activity to observe keys the game view reports; if the attached
   * context does not implement it, the game still runs without a host callback.
   */
  public interface GameListener {
    void onKeyPressed(char key);
  }

  /**
   * Runs only the auto-repeat runnables. Its whole queue is cleared on every repeat press, on
   * release and on pause, so nothing else may be posted to it.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private GameListener listener;
  private GameView gameView;
  private TextView scoreView;
  private TextView levelView;
  private LinearLayout rootLayout;
  private LinearLayout sidePanel;
  private LinearLayout controlsLayout;
  private LinearLayout topRow;
  private LinearLayout bottomRow;
  private View headerView;
  private View boardView;
  /**
   * Together with panelsBuilt, records the arrangement updateLayout last built, so a resize that
   * keeps the orientation skips the rebuild.
   */
  private boolean isLandscape;
  private boolean panelsBuilt;
  /**
   * Set while updateLayout is moving children, so a nested call during that work returns at once.
   */
  private boolean relayouting;
  /**
   * Last level shown. Zero means none yet, which keeps the first level set after a view is created
   * from being animated.
   */
  private int lastLevel;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is optional; it stays null unless the context implements GameListener.
    if (context instanceof GameListener) {
      this.listener = (GameListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final Context context = requireContext();

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.rgb(24, 26, 32));

    this.scoreView = new TextView(context);
    this.scoreView.setGravity(Gravity.CENTER);
    this.scoreView.setTextColor(Color.WHITE);
    this.scoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    int scorePadding = dpToPx(8);
    this.scoreView.setPadding(dpToPx(16), scorePadding, dpToPx(16), scorePadding);
    GradientDrawable scoreBg = new GradientDrawable();
    scoreBg.setColor(Color.rgb(31, 37, 45));
    scoreBg.setCornerRadius(dpToPx(16));
    scoreBg.setStroke(dpToPx(1), Color.rgb(57, 67, 79));
    this.scoreView.setBackground(scoreBg);
    // Must run after the view is assigned, because setScore and setLevel do nothing when their
    // view is null. setLevel(1) here also moves lastLevel from 0 to 1 without animating.
    setScore(0);

    this.levelView = new TextView(context);
    this.levelView.setGravity(Gravity.CENTER);
    this.levelView.setTextColor(Color.rgb(218, 227, 233));
    this.levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    this.levelView.setTypeface(Typeface.DEFAULT_BOLD);
    this.levelView.setPadding(dpToPx(14), scorePadding, dpToPx(14), scorePadding);
    setLevel(1);

    // Overridable; the default header takes both text views, replaces the score view's own rounded
    // background with a transparent one and draws a shared background instead.
    this.headerView = createHeaderRow(context, scoreView, levelView);

    // The subclass builds the board, and it must be a GameView because of the cast below. The
    // listener passed in is the only route from game events back into this fragment.
    View board = createGameView(context, new GameViewListener() {
      @Override
      public void onScoreChanged(int score) {
        setScore(score);
      }

      @Override
      public void onLevelChanged(int level) {
        setLevel(level);
      }

      @Override
      public void onBoardUpdated(int level, boolean[][] board) {
        onBoardUpdate(level, board);
      }

      @Override
      public void onKeyPressed(char key) {
        // The listener is null before attach and after detach, so key events in those windows
        // reach nobody.
        if (GameFragment.this.listener != null) {
          GameFragment.this.listener.onKeyPressed(key);
        }
      }
    });
    this.gameView = (GameView) board;
    this.boardView = board;

    LinearLayout controls = new LinearLayout(context);
    this.controlsLayout = controls;
    controls.setOrientation(LinearLayout.VERTICAL);
    controls.setGravity(Gravity.CENTER);
    controls.setPadding(scorePadding, scorePadding, scorePadding, scorePadding);
    // Bottom padding grows by the navigation bar inset so the buttons sit above it. With a 48 px
    // bar the bottom padding becomes 48 px plus 8 dp, while the other sides stay at 8 dp.
    ViewCompat.setOnApplyWindowInsetsListener(controls, (v, insets) -> {
      Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
      v.setPadding(scorePadding, scorePadding, scorePadding, navigationBars.bottom + scorePadding);
      return insets;
    });

    LinearLayout upRow = new LinearLayout(context);
    this.topRow = upRow;
    upRow.setGravity(Gravity.CENTER);
    // Forced left-to-right so the arrow buttons keep their on-screen directions under
    // right-to-left locales.
    ViewCompat.setLayoutDirection(upRow, ViewCompat.LAYOUT_DIRECTION_LTR);
    // Spacers of weight 1 on both sides leave the up button the middle third of the row, lining it
    // up with the down button below.
    addSpacer(upRow);
    addControlButton(upRow, getUpLabel(), 'U', getUpDescription());
    addSpacer(upRow);
    // Provisional width from the display size; updateLayout later replaces it with a width based
    // on the root's real size.
    LinearLayout.LayoutParams upRowParams = new LinearLayout.LayoutParams(computeControlWidth(), dpToPx(76));
    controls.addView(upRow, upRowParams);

    LinearLayout bottom = new LinearLayout(context);
    this.bottomRow = bottom;
    bottom.setGravity(Gravity.CENTER);
    ViewCompat.setLayoutDirection(bottom, ViewCompat.LAYOUT_DIRECTION_LTR);
    // Keys 'L', 'D' and 'R' are sent to the board through the click listener set in
    // addControlButton, and 'U' above works the same way.
    addControlButton(bottom, "←", 'L', "Game_Left");
    addControlButton(bottom, "↓", 'D', "Game_Down");
    addControlButton(bottom, "→", 'R', "Game_Right");
    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(computeControlWidth(), dpToPx(76));
    controls.addView(bottom, bottomParams);

    this.rootLayout = layout;
    // Arranges children once from the display size so the view has a structure before its first
    // measure; the listener below redoes this with the root's measured size.
    updateLayout(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

    // Runs on every layout pass of the root. updateLayout rebuilds only when the orientation flips
    // and otherwise just adjusts widths.
    layout.addOnLayoutChangeListener((v, left, top, right, bottom2,
        oldLeft, oldTop, oldRight, oldBottom) ->
            updateLayout(right - left, bottom2 - top));

    ViewCompat.setOnApplyWindowInsetsListener(layout, (v, insets) -> {
      Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
      // Side insets keep content clear of a navigation bar on the left or right in landscape.
      // Vertical padding stays zero because the controls already take the bottom inset.
      v.setPadding(navigationBars.left, 0, navigationBars.right, 0);
      return insets;
    });
    // Asks for insets now so both listeners run with the current bars before the first layout.
    ViewCompat.requestApplyInsets(controls);
    ViewCompat.requestApplyInsets(layout);

    return layout;
  }

  @Override
  public void onDestroyView() {
    this.gameView = null;
    this.scoreView = null;
    this.levelView = null;
    this.rootLayout = null;
    this.sidePanel = null;
    this.controlsLayout = null;
    this.topRow = null;
    this.bottomRow = null;
    this.headerView = null;
    this.boardView = null;
    // Reset with the references so the next onCreateView builds the arrangement from scratch and
    // does not animate its first level.
    this.panelsBuilt = false;
    this.lastLevel = 0;
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    this.listener = null;
    super.onDetach();
  }

  @Override
  public void onPause() {
    // Pending repeats are cancelled before stopping the game, so no key reaches a paused board.
    this.handler.removeCallbacksAndMessages(null);
    if (this.gameView != null) {
      this.gameView.stop();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (this.gameView != null) {
      this.gameView.start();
    }
  }

  private boolean handleButtonTouch(Button button, MotionEvent event) {
    // Fires the click on finger-down for immediate response. Returning true for every event keeps
    // the button's own touch handling from also clicking on release.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      button.setPressed(true);
      button.performClick();
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      button.setPressed(false);
    }
    return true;
  }

  // Keeps sending the key while the button stays pressed.
  private boolean handleRepeatTouch(Button button, char key, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Clearing the queue first drops a repeater left by another button, so at most one key
      // repeats at a time.
      this.handler.removeCallbacksAndMessages(null);
      button.setPressed(true);
      // The click sends the first key at once with haptic feedback; later repeats call pressKey
      // directly, without feedback.
      button.performClick();
      Runnable repeater = new Runnable() {
        @Override
        public void run() {
          // The repeater stops by itself once the button is released or the view is destroyed;
          // otherwise it reschedules itself every interval.
          if (button.isPressed() && gameView != null) {
            gameView.pressKey(key);
            handler.postDelayed(this, REPEAT_INTERVAL_MS);
          }
        }
      };
      handler.postDelayed(repeater, REPEAT_INITIAL_DELAY_MS);
    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      button.setPressed(false);
      this.handler.removeCallbacksAndMessages(null);
    }
    return true;
  }

  private void setLevel(int level) {
    if (this.levelView != null) {
      // Only a real rise after some level was shown is highlighted: 0 to 1 is not, 2 to 3 is, and
      // 3 to 3 or 3 to 1 are not.
      boolean shouldHighlight = this.lastLevel > 0 && level > this.lastLevel;
      this.lastLevel = level;
      this.levelView.setText(localizeFormat("Game_Level", level));
      if (shouldHighlight) {
        // Cancelling first restarts the pulse from the enlarged state if levels rise faster than
        // the 420 ms animation can finish.
        this.levelView.animate().cancel();
        this.levelView.setScaleX(1.14f);
        this.levelView.setScaleY(1.14f);
        this.levelView.setAlpha(0.65f);
        this.levelView.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(420)
            .start();
      }
    }
  }

  private void setScore(int score) {
    if (this.scoreView != null) {
      this.scoreView.setText(localizeFormat("Game_Score", score));
    }
  }

  private void addControlButton(LinearLayout row, String label, char key, String contentDescription) {
    Button button = new Button(requireContext());
    button.setText(label);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
    button.setTextColor(Color.rgb(238, 244, 247));
    button.setPadding(0, 0, 0, 0);
    button.setGravity(Gravity.CENTER);
    button.setIncludeFontPadding(false);
    // Both pairs of minimum sizes are zeroed so only the 68 dp height and the row weights below
    // set the button's size.
    button.setMinWidth(0);
    button.setMinHeight(0);
    button.setMinimumWidth(0);
    button.setMinimumHeight(0);
    button.setBackground(createButtonBackground());
    ViewCompat.setElevation(button, dpToPx(2));
    button.setContentDescription(getLocalized(contentDescription));
    button.setOnClickListener(v -> {
      v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
      if (this.gameView != null) {
        this.gameView.pressKey(key);
      }
    });
    // Subclasses choose which keys auto-repeat; with the default isRepeatable every button sends
    // one key per touch.
    if (isRepeatable(key)) {
      button.setOnTouchListener((v, event) -> handleRepeatTouch(button, key, event));
    } else {
      button.setOnTouchListener((v, event) -> handleButtonTouch(button, event));
    }
    // Zero width with weight 1 makes the buttons in a row split its width evenly, three ways in
    // the bottom row.
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(0, dpToPx(68), 1f);
    int margin = dpToPx(4);
    params.setMargins(margin, margin, margin, margin);
    row.addView(button, params);
  }

  private void addSpacer(LinearLayout row) {
    View spacer = new View(requireContext());
    row.addView(spacer, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
  }

  private StateListDrawable createButtonBackground() {
    StateListDrawable drawable = new StateListDrawable();
    GradientDrawable pressed = createButtonShape(Color.rgb(70, 84, 99), Color.rgb(122, 144, 164));
    // The pressed entry has to be added before the empty state set, because StateListDrawable
    // takes the first match and an empty set matches every state.
    drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    GradientDrawable normal = createButtonShape(Color.rgb(43, 51, 61), Color.rgb(78, 93, 108));
    drawable.addState(new int[] {}, normal);
    return drawable;
  }

  private GradientDrawable createButtonShape(int fillColor, int strokeColor) {
    GradientDrawable shape = new GradientDrawable();
    shape.setShape(GradientDrawable.RECTANGLE);
    shape.setCornerRadius(dpToPx(18));
    shape.setColor(fillColor);
    shape.setStroke(dpToPx(1), strokeColor);
    return shape;
  }

  private void setLayoutWidth(LinearLayout layout, int widthPx) {
    if (layout != null) {
      // Changes only a row that already has layout parameters, and only when the width differs,
      // since setLayoutParams requests another layout; a row not yet attached is left alone.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
      if (params != null && params.width != widthPx) {
        params.width = widthPx;
        layout.setLayoutParams(params);
      }
    }
  }

  private void detachFromParent(View view) {
    // A view can be added to only one parent, so each piece is removed from the root or the side
    // panel before it is placed again.
    if (view != null && view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }

  /**
   * Default header: score on the left taking the spare width, a 1 dp by 32 dp divider, then the
   * level at its natural width.
   */
  protected View createHeaderRow(Context context, TextView scoreView, TextView levelView) {
    LinearLayout header = new LinearLayout(context);
    header.setOrientation(LinearLayout.HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.rgb(31, 37, 45));
    background.setCornerRadius(dpToPx(16));
    background.setStroke(dpToPx(1), Color.rgb(57, 67, 79));
    header.setBackground(background);

    scoreView.setBackgroundColor(Color.TRANSPARENT);
    scoreView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    header.addView(scoreView, new LinearLayout.LayoutParams(
        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

    View divider = new View(context);
    divider.setBackgroundColor(Color.rgb(57, 67, 79));
    header.addView(divider, new LinearLayout.LayoutParams(dpToPx(1), dpToPx(32)));

    header.addView(levelView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    return header;
  }

  // Board and side panel next to each other when wider than tall, stacked otherwise;
  // the panels are only rebuilt when the orientation changes.
  private void updateLayout(int width, int height) {
    // Skips nested calls, calls after the view is gone, and zero sizes reported before the first
    // measure.
    if (this.relayouting || this.rootLayout == null || width <= 0 || height <= 0) {
      return;
    }

    // A square size counts as portrait.
    boolean landscape = width > height;
    int panelWidth = computePanelWidth(width);
    // Controls are capped by the side panel width in landscape and by the full width otherwise. At
    // 2000 by 1000 px and density 2, panelWidth is 720, so controlWidth is min(720, 720 - 32) =
    // 688.
    int controlWidthLimit = landscape ? panelWidth : width;
    int controlWidth = Math.min(dpToPx(360), Math.max(0, controlWidthLimit - dpToPx(16)));
    setLayoutWidth(this.topRow, controlWidth);
    setLayoutWidth(this.bottomRow, controlWidth);

    // With the orientation unchanged, only the landscape panel width is updated, and only when it
    // differs, since setLayoutParams requests another layout that calls back into this method.
    if (this.panelsBuilt && this.isLandscape == landscape) {
      if (landscape && this.sidePanel != null) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.sidePanel.getLayoutParams();
        if (params != null && params.width != panelWidth) {
          params.width = panelWidth;
          this.sidePanel.setLayoutParams(params);
        }
      }
      return;
    }

    this.relayouting = true;
    try {
      detachFromParent(this.headerView);
      detachFromParent(this.boardView);
      detachFromParent(this.controlsLayout);

      // Clears leftovers such as the landscape panel itself before the pieces are re-added in the
      // new order.
      this.rootLayout.removeAllViews();

      // The side panel is created once and reused across rebuilds, emptied each time so it can
      // take the pieces again.
      if (this.sidePanel == null) {
        this.sidePanel = new LinearLayout(requireContext());
        this.sidePanel.setOrientation(LinearLayout.VERTICAL);
        this.sidePanel.setGravity(Gravity.CENTER_HORIZONTAL);
      } else {
        this.sidePanel.removeAllViews();
      }

      int margin = dpToPx(16);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      rowParams.setMargins(margin, margin, margin, 0);

      if (landscape) {
        this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.rootLayout.addView(this.boardView, new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        this.sidePanel.addView(this.headerView, rowParams);
        // Equal-weight empty views above and below the controls centre them vertically in the
        // space left under the header.
        this.sidePanel.addView(new View(requireContext()), new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        this.sidePanel.addView(this.controlsLayout, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.sidePanel.addView(new View(requireContext()), new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        this.rootLayout.addView(this.sidePanel, new LinearLayout.LayoutParams(
            panelWidth, LinearLayout.LayoutParams.MATCH_PARENT));
      } else {
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.addView(this.headerView, rowParams);
        this.rootLayout.addView(this.boardView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        this.rootLayout.addView(this.controlsLayout, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      }

      this.isLandscape = landscape;
      this.panelsBuilt = true;
      // The controls have a new parent, so insets are requested again to restore their bottom
      // padding.
      ViewCompat.requestApplyInsets(this.controlsLayout);
    } finally {
      // Cleared even if a step throws, so later size changes still reach this method.
      this.relayouting = false;
    }
  }

  /**
   * Width of the landscape side panel: 36% of the parent, clamped to 220 to 360 dp and never more
   * than half the parent. For 800 px at density 1 this gives round(288) = 288 px, within 220 to
   * 360 and under 400.
   */
  private int computePanelWidth(int parentWidth) {
    int preferredWidth = Math.round(parentWidth * 0.36f);
    int minWidth = dpToPx(220);
    int maxWidth = dpToPx(360);
    int clamped = Math.min(Math.max(minWidth, preferredWidth), maxWidth);
    return Math.min(clamped, parentWidth / 2);
  }

  /**
   * Screen width less 16 dp, capped at 360 dp; used only for the rows' provisional widths.
   */
  private int computeControlWidth() {
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    return Math.min(screenWidth - dpToPx(16), dpToPx(360));
  }

  /**
   * Default: no key auto-repeats.
   */
  protected boolean isRepeatable(char key) {
    return false;
  }

  /**
   * Hook for subclasses; board updates are otherwise ignored.
   */
  protected void onBoardUpdate(int level, boolean[][] board) {
  }

  /**
   * Text shown on the up button; the other three labels are fixed arrows.
   */
  protected abstract String getUpLabel();

  /**
   * Key for the up button's content description, unlike the fixed keys used for the other three
   * buttons.
   */
  protected abstract String getUpDescription();

  /**
   * Must return a GameView that reports through the given listener.
   */
  protected abstract View createGameView(Context context, GameViewListener listener);
}
