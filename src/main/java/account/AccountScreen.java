package account;

import android.graphics.Color;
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
import common.NavigationCallbacks;

/**
 * The base of the account screens: a column of texts, labelled fields and buttons that build()
 * fills each time the view is made, and the account service and activity the screens talk to.
 */
abstract class AccountScreen extends SettingsDialogBase {
  private LinearLayout column;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    column = new LinearLayout(requireContext());
    column.setOrientation(LinearLayout.VERTICAL);
    int padding = dpToPx(16);
    column.setPadding(padding, padding, padding, padding);
    column.setBackgroundColor(Color.WHITE);
    build();
    return column;
  }

  /** Adds the screen's views. */
  protected abstract void build();

  protected void addText(String text) {
    TextView view = new TextView(requireContext());
    view.setText(text);
    column.addView(view);
  }

  /** A label and a text field of the given variation (an InputType.TYPE_TEXT_VARIATION_*). */
  protected EditText addField(String labelKey, int variation) {
    addText(getLocalized(labelKey));
    EditText field = new EditText(requireContext());
    field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
    column.addView(field);
    return field;
  }

  protected void addButton(String labelKey, View.OnClickListener listener) {
    Button button = new Button(requireContext());
    button.setText(getLocalized(labelKey));
    button.setOnClickListener(listener);
    column.addView(button);
  }

  protected static String textOf(EditText field) {
    return field.getText().toString().trim();
  }

  /** True when every field has text; otherwise asks for it with a message. */
  protected boolean filled(EditText... fields) {
    for (EditText field : fields) {
      if (textOf(field).isEmpty()) {
        showMessage(getLocalized("Account_Empty"));
        return false;
      }
    }
    return true;
  }

  protected AccountService getAccounts() {
    return getServices().getAccountService();
  }

  protected AccountHost.AccountListener getListener() {
    return (AccountHost.AccountListener) requireActivity();
  }

  protected NavigationCallbacks getNavigation() {
    return (NavigationCallbacks) requireActivity();
  }
}
