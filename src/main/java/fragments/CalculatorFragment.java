package fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

import app.registration.GameBaseFragment;

/**
 * The calculator cover screen: digits, a decimal point, the four operations worked left to right,
 * equals and clear. After each key the host is told the number being typed, so a typed code can
 * uncover the content.
 */
public class CalculatorFragment extends GameBaseFragment {
  public interface CalculatorHost {
    void onAccessCodeChanged(String code);
  }

  /** The keypad's rows, one key a character. */
  private static final String[] KEYS = {"789÷", "456×", "123−", "C0.+", "="};

  private CalculatorHost listener;
  private TextView display;
  /** The number being typed, as typed. */
  private String entry = "";
  private BigDecimal result = BigDecimal.ZERO;
  /** The operation waiting for its right-hand number, or 0. */
  private char operation;

  public static CalculatorFragment newInstance() {
    return new CalculatorFragment();
  }

  public void setListener(CalculatorHost listener) {
    this.listener = listener;
  }

  @Override
  public int getLayoutId() {
    return 5;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A screen the system restores has no listener set; its activity is the host then.
    if (listener == null && context instanceof CalculatorHost) {
      listener = (CalculatorHost) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    Context context = requireContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.WHITE);
    int padding = dpToPx(8);
    layout.setPadding(padding, padding, padding, padding);
    display = new TextView(context);
    display.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
    display.setText("0");
    layout.addView(display, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    for (String keys : KEYS) {
      LinearLayout row = new LinearLayout(context);
      for (char key : keys.toCharArray()) {
        Button button = new Button(context);
        button.setText(String.valueOf(key));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setOnClickListener(v -> press(key));
        row.addView(button, new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
      }
      layout.addView(row, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }
    return layout;
  }

  private void press(char key) {
    if (Character.isDigit(key) || key == '.') {
      if (key != '.' || !entry.contains(".")) {
        entry = (key == '.' && entry.isEmpty()) ? "0." : entry + key;
      }
      display.setText(entry);
    } else if (key == 'C') {
      entry = "";
      result = BigDecimal.ZERO;
      operation = 0;
      display.setText("0");
    } else {
      if (!entry.isEmpty()) {
        try {
          BigDecimal number = new BigDecimal(entry);
          result = (operation == 0) ? number : calculate(result, operation, number);
          display.setText(result.stripTrailingZeros().toPlainString());
        } catch (ArithmeticException e) {
          result = BigDecimal.ZERO;
          display.setText(getLocalized("Calculator_Error"));
        }
        entry = "";
      }
      operation = (key == '=') ? 0 : key;
    }
    if (listener != null) {
      listener.onAccessCodeChanged(entry);
    }
  }

  /** Division keeps 16 significant digits; by zero it throws ArithmeticException. */
  private static BigDecimal calculate(BigDecimal left, char operation, BigDecimal right) {
    switch (operation) {
      case '+':
        return left.add(right);
      case '−':
        return left.subtract(right);
      case '×':
        return left.multiply(right);
      default:
        return left.divide(right, MathContext.DECIMAL64);
    }
  }
}
