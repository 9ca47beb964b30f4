package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.registration.SettingsDialogBase;

/**
 * Asks for the access code of this device, showing the device id to quote when asking for one.
 * A wrong code is refused with a message and the dialog stays; a right one is saved. Cancel is
 * the only other way out.
 */
public class AccessCodeDialog extends SettingsDialogBase {
  /** Supplies the device id, judges and saves the code, and hears a cancel. */
  public interface AccessCodeListener {
    String getInitialCode();

    boolean isValidCode(String code);

    void onCodeSaved(String code);

    void onCancelled();
  }

  private AccessCodeListener listener;

  public static AccessCodeDialog newInstance(int statusBarHeight) {
    AccessCodeDialog dialog = new AccessCodeDialog();
    Bundle args = new Bundle();
    args.putInt("top-offset", statusBarHeight);
    dialog.setArguments(args);
    dialog.setCancelable(false);
    return dialog;
  }

  public void setListener(AccessCodeListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = dpToPx(20);
    layout.setPadding(padding, padding, padding, 0);
    TextView deviceId = new TextView(requireContext());
    deviceId.setText(localizeFormat("Access_Device_Id", listener.getInitialCode()));
    deviceId.setTextIsSelectable(true);
    layout.addView(deviceId);
    EditText input = new EditText(requireContext());
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    input.setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789 "));
    input.setHint(getLocalized("Access_Code_Hint"));
    layout.addView(input);

    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setTitle(getLocalized("Access_Code_Title"))
        .setView(layout)
        .setPositiveButton(getLocalized("Button_OK"), null)
        .setNegativeButton(getLocalized("Button_Cancel"), (d, which) -> listener.onCancelled())
        .create();
    // The OK button is wired after showing, so a wrong code leaves the dialog open.
    dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        .setOnClickListener(v -> {
          String code = input.getText().toString();
          if (listener.isValidCode(code)) {
            listener.onCodeSaved(code.replace(" ", ""));
            dismiss();
          } else {
            ((BaseActivity) requireActivity()).showInfo(getLocalized("Access_Code_Wrong"));
          }
        }));
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.TOP;
      params.y = requireArguments().getInt("top-offset");
      window.setAttributes(params);
    }
    return dialog;
  }
}
