/*
 * Runs the add-user and registration screen. The codec's page submits its form as a clicked URL
 * whose query holds input-* fields and a device id. handleRegistrationUrl parses and validates
 * these values and builds a Registration. It then either completes at once or checks connectivity,
 * signs in, adds the user to the database and commits before completing. Completion either shows
 * the serialised registration (REGISTER) or records it with the admin store and opens the
 * access-code dialog (CODE_REQUIRED). The busy flag blocks clicks while a submission runs and is
 * cleared on each failure path, on REGISTER completion and on reload.
 */
package app.registration;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.AdminStore;
import app.base.UserDatabase;
import app.config.RegistrationMode;
import app.config.RegistrationStep;
import config.ShareHost;
import app.database.Database;
import app.database.DatabaseCallback;
import app.ui.InternetChecker;
import app.users.Field;
import app.users.FieldSet;
import app.users.Registration;
import app.util.DateUtil;
import app.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sil.app.lib.common.analytics.AnalyticsEventAddUser;
import org.sil.app.lib.common.analytics.AnalyticsEventRegisterUser;

public class UserAddFragment extends ShareBaseFragment {
  /**
   * These are host callbacks. The listener must be set before any click, because skip, close and
   * CODE_REQUIRED submission all call it without a null check.
   */
  public interface RegistrationListener {
    void onRegistrationSkipped();

    void onRegistrationComplete();

    String onAccessCodeRequested(String deviceId);
  }

  private int layoutId;
  private RegistrationListener listener;
  private Registration registration;
  /**
   * While this is true, onUrlClicked ignores every click, so a double tap cannot start a second
   * sign-in or add.
   */
  private boolean busy = false;

  public void setListener(RegistrationListener listener) { this.listener = listener; }

  public void setLayoutId(int layoutId) { this.layoutId = layoutId; }

  @Override
  public int getLayoutId() { return layoutId; }

  public static UserAddFragment newInstance(int layoutId) {
    UserAddFragment fragment = new UserAddFragment();
    fragment.setLayoutId(layoutId);
    return fragment;
  }

  @Override
  protected void loadContent() {
    String page = getServices().getCodec().getInitialContent();
    getContentView().clear();
    getContentView().loadHtml(page);
    // Reloading the initial page ends any pending submission state.
    busy = false;
  }

  @Override
  protected void onUrlClicked(String url) {
    if (!busy) {
      // The lower-cased copy serves only the scheme checks. The normalised copy is matched for
      // submissions and SKIP, and openLink and openDialer receive the untouched url.
      String urlToLower = url.toLowerCase();
      String urlInput = StringUtil.normalize(url);
      // Any URL containing device-id= or input- counts as a form submission, whatever its scheme.
      if (urlInput.contains("device-id=") || urlInput.contains("input-")) {
        handleRegistrationUrl(urlInput);
        return;
      }

      if (urlInput.equals("SKIP")) {
        skipRegistration();
      } else if (urlToLower.startsWith("http://") || urlToLower.startsWith("https://")
        || urlToLower.startsWith("mailto:")) {
        openLink(url);
      } else if (urlToLower.startsWith("tel:")) {
        openDialer(url);
      } else {
        closeScreen();
      }
    }
  }

  private void handleRegistrationUrl(String urlInput) {
    busy = true;
    // Read the input-* fields and the device id from the query parameters
    Pattern parameterPattern = Pattern.compile("[?&]([A-Za-z0-9-_]+)=([^=&]+)");
    Matcher matcher = parameterPattern.matcher(urlInput);
    FieldSet inputFieldValues = new FieldSet();
    String deviceId = "";
    while (matcher.find()) {
      String param = matcher.group(1);
      if (param != null) {
        String value = urlDecode(matcher.group(2)).trim();
        if (param.startsWith("input-")) {
          // substring(6) drops the "input-" prefix, so input-city is stored as field "city".
          inputFieldValues.setValue(param.substring(6), value);
        } else if (param.equals("device-id")) {
          deviceId = value;
        }
      }
    }

    boolean allValuesProvided = true;
    List<String> missingFieldNames = new ArrayList<String>();

    RegistrationMode mode = getRegistrationStep().getMode();
    // In CODE_REQUIRED mode a blank device id is reported on its own. Required fields are checked
    // only when a device id is present or in other modes.
    if (StringUtil.isBlank(deviceId) && mode == RegistrationMode.CODE_REQUIRED) {
      missingFieldNames.add(getLocalized("Security_Device_Id"));
      allValuesProvided = false;
    } else {
      ArrayList<Field> fields = getRegistrationStep().getFields();
      for (Field field : fields) {
        // Labels, not field names, are collected, so the message shows user-facing text.
        if (field.isRequired() && !inputFieldValues.hasValue(field.getName())) {
          missingFieldNames.add(field.getLabel().getText());
          allValuesProvided = false;
        }
      }
    }
    if (!allValuesProvided) {
      // For example, the missing labels ["Name", "Email"] become "Name, Email" under the localised
      // heading. Busy is then cleared so the user can submit again.
      String missingFields = joinWithCommas(missingFieldNames);
      showMessage(getLocalized("User_Missing_Fields") + "\n" + missingFields);
      busy = false;
      return;
    }

    if (mode == RegistrationMode.CODE_REQUIRED) {
      // The listener supplies the code for this device. It is grouped by formatAccessCode and
      // stored as the accessCode field, so it travels with the registration and is read back in
      // showAccessCode.
      String accessCode = listener.onAccessCodeRequested(deviceId);
      String formattedAccessCode = StringUtil.formatAccessCode(accessCode, 2);
      inputFieldValues.setValue("accessCode", formattedAccessCode);
    }

    registration = new Registration();
    registration.setCreated(new Date());
    registration.setFields(inputFieldValues);

    AdminStore adminStore = getAdminStore();
    if (adminStore.hasAdmin()) {
      registration.setAdminId(adminStore.getAdminId());
    }

    // REGISTER mode always checks connectivity, signs in and adds the user to the database. Other
    // modes do so only with the require-internet flag, and otherwise complete locally without
    // touching the database.
    boolean requireInternet = needsInternetCheck();
    if (requireInternet) {
      getServices().checkInternet(getActivity(), new InternetChecker.InternetCheckCallback() {
        @Override
        public void onChecked(boolean available) {
          if (available) {
            signIn();
          } else {
            showMessage(getLocalized("User_Check_Internet"));
            busy = false;
          }
        }
      });
    } else {
      completeRegistration();
    }
  }

  private boolean needsInternetCheck() {
    return isRegisterMode() || getRegistrationStep().getSettings().hasFlag("require-internet");
  }

  private boolean isRegisterMode() {
    return getRegistrationStep().getMode() == RegistrationMode.REGISTER;
  }

  private RegistrationStep getRegistrationStep() {
    return getShareHost().getConfig().getCurrentStep();
  }

  private AdminStore getAdminStore() {
    return getServices().getAdminStore();
  }

  private void signIn() {
    Database database = getUserDatabase();
    DatabaseCallback callback = new DatabaseCallback() {
      @Override
      public void onSuccess() {
        Log.i("AddUser", "Signed in.");
        addUser();
      }

      @Override
      public void onError(String errorCode, String message) {
        Log.e("AddUser", "Failed to sign in: " + message);
        showMessage(getLocalized("User_Database_Sign_In_Error"));
        busy = false;
      }
    };

    // An existing session skips sign-in, and both paths end in addUser.
    if (!database.isSignedIn()) {
      database.signIn(callback);
    } else {
      addUser();
    }
  }

  private void addUser() {
    DatabaseCallback callback = new DatabaseCallback() {
      @Override
      public void onSuccess() {
        Log.i("AddUser", "User added to database");
        // The database is committed only after the add succeeds, and only then does completion
        // run.
        getUserDatabase().commit();
        completeRegistration();
      }

      @Override
      public void onError(String errorCode, String message) {
        Log.e("AddUser", "Failed to add user");
        showMessage(getLocalized("User_Database_Add_User_Error"));
        busy = false;
      }
    };

    // Only REGISTER mode assigns a new user id, before the add. REGISTER always passes through
    // here, so saveRegisteredUserId and trackAddUser later see this id.
    if (isRegisterMode()) {
      String userId = getUserDatabase().newUserId();
      registration.setUserId(userId);
    }

    String userName = getShareHost().getUserName();
    getUserDatabase().addUser(userName, registration, callback);
  }

  private void completeRegistration() {
    // Analytics are tracked before the mode-specific completion.
    trackAddUser();

    switch (getRegistrationStep().getMode()) {
      case REGISTER:
        saveRegisteredUserId();
        String registrationDoc = getServices().getCodec().serializeRegistration(registration);
        getContentView().loadHtml(registrationDoc);
        busy = false;
        break;
      case CODE_REQUIRED:
        // The registration is recorded with the current time, the code dialog is opened, and then
        // this screen is backed out of. Busy is not cleared on this path.
        getAdminStore().recordRegistration(registration, new Date());
        showAccessCode();
        ComponentActivity activity = getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
        break;
    }
  }

  private void saveRegisteredUserId() {
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString("registered-user-id", registration.getUserId());
    editor.apply();
  }

  private void saveSkipDate() {
    SharedPreferences.Editor editor = getPreferences().edit();
    Date date = DateUtil.now();
    // The date is written as year-month-day in the default time zone.
    SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd");
    editor.putString("registration-skip-date", isoDate.format(date));
    editor.apply();
  }

  private void showAccessCode() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // The spaces inserted when the code was grouped are stripped, so the dialog receives the
      // bare code.
      String accessCode = registration.getFieldSet().getValue("accessCode")
        .replace(" ", "");
      FragmentManager manager = activity.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      String tag = "Fragment-Users-Show-Access-Code";
      // Any dialog already shown under this tag is removed in the same transaction, so repeated
      // submissions do not stack dialogs.
      Fragment prev = manager.findFragmentByTag(tag);
      if (prev != null)
        transaction.remove(prev);
      AccessCodeFragment dialog = AccessCodeFragment.newInstance(accessCode);
      dialog.show(transaction, tag);
    }
  }

  /**
   * Gives "" for an empty list, and "a, b" for ["a", "b"].
   */
  private String joinWithCommas(List<String> items) {
    StringBuilder builder = new StringBuilder();
    for (String item : items) {
      if (builder.length() > 0)
        builder.append(", ");
      builder.append(item);
    }
    return builder.toString();
  }

  private void skipRegistration() {
    // The skip date is saved before the listener runs, so it is stored even if the listener leaves
    // this screen.
    saveSkipDate();
    listener.onRegistrationSkipped();
  }

  private void closeScreen() {
    listener.onRegistrationComplete();
  }

  private UserDatabase getUserDatabase() {
    return getServices().getUserDatabase();
  }

  private void trackAddUser() {
    ShareHost host = getShareHost();
    // Nothing is sent unless analytics are enabled. REGISTER mode sends a register-user event with
    // the new user id, and every other mode sends an add-user event with the admin id.
    if (host.getConfig().getAnalytics().isEnabled()) {
      String name = host.getAppName();
      String version = host.getAppVersion();

      if (isRegisterMode()) {
        String userId = registration.getUserId();
        Log.i("AB-Analytics", String.format("UsersAddFragment::trackAddUser name=%s, version=%s, user=%s",
          name, version, userId));
        AnalyticsEventRegisterUser event = new AnalyticsEventRegisterUser();
        event.withAttribute("regUserAppName", name)
          .withAttribute("regUserAppVersion", version)
          .withAttribute("regUserId", userId);
        getServices().getAnalytics().trackEvent(event);
      } else {
        String adminId = getAdminStore().getAdminId();
        Log.i("AB-Analytics", String.format("UsersAddFragment::trackAddUser name=%s, version=%s, admin=%s",
          name, version, adminId));
        AnalyticsEventAddUser event = new AnalyticsEventAddUser();
        event.withAttribute("addUserAppName", name)
          .withAttribute("addUserAppVersion", version)
          .withAttribute("addUserAdminId", adminId);
        getServices().getAnalytics().trackEvent(event);
      }
    }
  }
}
