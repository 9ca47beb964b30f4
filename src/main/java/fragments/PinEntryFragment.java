package fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.registration.SettingsDialogBase;
import model.PreferenceStore;

/**
 * The admin's PIN. Mode 1 guards the users screens: the first PIN typed becomes the PIN, later
 * ones must match it; then the add-user and user-list actions are offered. Mode 2 sets a new PIN,
 * once the PIN set (if any) is typed.
 */
public class PinEntryFragment extends SettingsDialogBase {
  /** Told which users action the admin chose (1 add user, 2 user list) and of a new PIN. */
  public interface PinEntryHost {
    void onUsersAction(int action);

    /** A new PIN was saved in the given mode. */
    void onKeyChanged(int mode);
  }

  private static final String PIN_KEY = "users-pin";

  private int mode;
  private boolean newPin;
  private LinearLayout layout;

  public static PinEntryFragment newInstance(int mode) {
    PinEntryFragment fragment = new PinEntryFragment();
    Bundle args = new Bundle();
    args.putInt("mode", mode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    mode = requireArguments().getInt("mode");
    layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = dpToPx(16);
    layout.setPadding(padding, padding, padding, padding);
    layout.setBackgroundColor(android.graphics.Color.WHITE);
    newPin = getStore().getString(PIN_KEY, "").isEmpty();
    TextView prompt = new TextView(requireContext());
    prompt.setText(getLocalized(newPin ? "Pin_New" : "Pin_Enter"));
    layout.addView(prompt);
    EditText input = new EditText(requireContext());
    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    layout.addView(input);
    addButton(getLocalized("Button_OK"), v -> submit(input, prompt));
    return layout;
  }

  private void submit(EditText input, TextView prompt) {
    String pin = input.getText().toString().trim();
    if (pin.isEmpty()) {
      showMessage(getLocalized("Pin_Empty"));
    } else if (newPin) {
      getStore().putString(PIN_KEY, pin);
      if (mode == 2) {
        getPinHost().onKeyChanged(mode);
      } else {
        showActions();
      }
    } else if (!pin.equals(getStore().getString(PIN_KEY, ""))) {
      showMessage(getLocalized("Pin_Wrong"));
    } else if (mode == 2) {
      newPin = true;
      prompt.setText(getLocalized("Pin_New"));
      input.setText("");
    } else {
      showActions();
    }
  }

  private void showActions() {
    layout.removeAllViews();
    addButton(getLocalized("Users_Add"), v -> getPinHost().onUsersAction(1));
    addButton(getLocalized("Users_List"), v -> getPinHost().onUsersAction(2));
  }

  private void addButton(String label, View.OnClickListener listener) {
    Button button = new Button(requireContext());
    button.setText(label);
    button.setOnClickListener(listener);
    layout.addView(button);
  }

  private PinEntryHost getPinHost() {
    return (PinEntryHost) requireActivity();
  }

  private PreferenceStore getStore() {
    return getShareHost().getConfig().getPreferenceStore();
  }
}
