package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.registration.GameBaseFragment;

/** PLACEHOLDER (issue 4 completes it). */
public class CalculatorFragment extends GameBaseFragment {
  public interface CalculatorHost {
    void onAccessCodeChanged(String code);
  }

  private CalculatorHost listener;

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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    return new TextView(requireContext());
  }
}
