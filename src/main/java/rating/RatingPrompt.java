/*
 * Asks at most once while the stored flag remains: show reads "rating-prompted", sets it, then
 * shows an OK/Cancel message whose OK opens the app's store page. configure must be called first,
 * since show and openStorePage use the activity and host it sets.
 */
package rating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.base.BaseActivity;
import config.ShareHost;
import fragments.Message;
import model.ButtonType;
import util.TextResources;

import java.util.EnumSet;

/** Asks once whether the user wants to rate the app; OK opens its store page. */
public class RatingPrompt {
  private BaseActivity activity;
  private ShareHost host;

  public void configure(BaseActivity activity, ShareHost host) {
    this.activity = activity;
    this.host = host;
  }

  public void show() {
    if (host.getConfig().getPreferenceStore().getBoolean("rating-prompted", false)) {
      return;
    }
    // The flag is set before the dialog shows, so pressing Cancel also counts as having asked.
    host.getConfig().getPreferenceStore().putString("rating-prompted", "true");
    Message message = new Message(host.getAppName(),
        TextResources.INSTANCE.lookup("Rating_Prompt"));
    message.setButtons(EnumSet.of(ButtonType.OK, ButtonType.CANCEL));
    message.setListener((dialog, button) -> {
      if (button == ButtonType.OK) {
        openStorePage();
      }
    });
    activity.showMessage(message);
  }

  private void openStorePage() {
    String id = host.getPackageId();
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=" + id)));
    } catch (ActivityNotFoundException e) {
      // When no app handles market links, the same id opens on the Play Store web page.
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
    }
  }
}
