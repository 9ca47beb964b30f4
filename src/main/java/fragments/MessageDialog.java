package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import model.ButtonType;
import util.TextResources;

/**
 * Shows a Message: title, body, a progress bar that appears with the first setProgress, and a
 * button per ButtonType that tells the message's listener. Only a button closes it.
 */
public class MessageDialog extends DialogFragment {
  private Message message;
  private ProgressBar progressBar;

  public static MessageDialog newInstance(Message message) {
    MessageDialog dialog = new MessageDialog();
    dialog.message = message;
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (message == null) {
      // Recreated by the system without its message (not kept across recreation): nothing to show.
      message = new Message("", "");
      dismissAllowingStateLoss();
    }
    LinearLayout layout = new LinearLayout(requireContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = Math.round(20 * getResources().getDisplayMetrics().density);
    layout.setPadding(padding, padding, padding, 0);
    TextView body = new TextView(requireContext());
    body.setText(message.getBody());
    layout.addView(body);
    progressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setMax(100);
    progressBar.setVisibility(View.GONE);
    layout.addView(progressBar);

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(layout);
    if (message.hasTitle()) {
      builder.setTitle(message.getTitle());
    }
    if (message.getButtons().contains(ButtonType.OK)) {
      builder.setPositiveButton(TextResources.INSTANCE.lookup("Button_OK"),
          (dialog, which) -> notifyListener(ButtonType.OK));
    }
    if (message.getButtons().contains(ButtonType.CANCEL)) {
      builder.setNegativeButton(TextResources.INSTANCE.lookup("Button_Cancel"),
          (dialog, which) -> notifyListener(ButtonType.CANCEL));
    }
    return builder.create();
  }

  private void notifyListener(ButtonType button) {
    if (message.getListener() != null) {
      message.getListener().onButtonClicked(this, button);
    }
  }

  public Message getMessage() {
    return message;
  }

  /** Shows the progress bar at the percentage. */
  public void setProgress(int percentage) {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(percentage);
    }
  }
}
