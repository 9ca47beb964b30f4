/*
 * Builds complete HTML pages as strings for the registration form, the registered-user and
 * access-code notices, the users table and a list setting, plus a CSV export of the users. Every
 * page goes through page(), which wraps the body in a UTF-8 document whose body class names the
 * screen. Labels come from the current registration step or from TextResources, and all text is
 * HTML-escaped. The table and the CSV share getColumns and getRow, so both show the same columns
 * in the same order.
 */
package app.registration;

import app.base.DeviceStore;
import app.config.RegistrationMode;
import app.config.RegistrationStep;
import app.settings.SettingItem;
import app.users.Field;
import app.users.Registration;
import app.users.UserList;
import app.util.StringUtil;
import config.ShareHost;
import util.TextResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Writes the HTML pages of the registration, access-code, users and list-setting screens, and the
 * users as CSV. Links carry the words the screens act on (SKIP, SHARE, CLOSE, L-n); the form
 * submits "?input-<field>=...&device-id=...".
 */
public class HtmlCodec {
  private final ShareHost host;
  private final DeviceStore deviceStore;

  public HtmlCodec(ShareHost host, DeviceStore deviceStore) {
    this.host = host;
    this.deviceStore = deviceStore;
  }

  /** The registration form of the current step. */
  public String getInitialContent() {
    RegistrationStep step = host.getConfig().getCurrentStep();
    // Each field becomes a text input named "input-" plus the field's name; a required field gets
    // " *" after its label.
    StringBuilder body = new StringBuilder("<form method=\"get\" action=\"\">");
    for (Field field : step.getFields()) {
      body.append("<p><label>").append(escape(field.getLabel().getText()))
          .append(field.isRequired() ? " *" : "").append("</label><br>")
          .append("<input type=\"text\" name=\"input-").append(escape(field.getName()))
          .append("\"></p>");
    }
    // In REGISTER mode the device id is sent hidden, taken from the first stored id, or an empty
    // string when the store holds none. In CODE_REQUIRED mode the user must type it instead.
    boolean register = step.getMode() == RegistrationMode.REGISTER;
    if (register) {
      List<String> ids = deviceStore.getDeviceIds();
      body.append("<input type=\"hidden\" name=\"device-id\" value=\"")
          .append(escape(ids.isEmpty() ? "" : ids.get(0))).append("\">");
    } else {
      body.append("<p><label>").append(text("Security_Device_Id")).append(" *</label><br>")
          .append("<input type=\"text\" name=\"device-id\"></p>");
    }
    body.append("<p><input type=\"submit\" value=\"").append(text("User_Submit"))
        .append("\"></p></form>");
    // Only REGISTER mode offers the SKIP link.
    if (register) {
      body.append("<p><a href=\"SKIP\">").append(text("User_Skip")).append("</a></p>");
    }
    return page("users-add", body.toString());
  }

  public String serializeRegistration(Registration registration) {
    return page("users-registered", "<p>" + text("User_Registered") + "</p><p>"
        + escape(registration.getUserId()) + "</p><p><a href=\"CLOSE\">" + text("User_Close")
        + "</a></p>");
  }

  public String serializeAccessCode(String accessCode) {
    // The access code is formatted before escaping, so escaping also covers any characters the
    // formatting adds.
    return page("access-code", "<h2>" + text("User_Access_Code") + "</h2><p class=\"code\">"
        + escape(StringUtil.formatAccessCode(accessCode, 2)) + "</p><p><a href=\"SHARE\">"
        + text("Share_Via") + "</a></p>");
  }

  public String serializeUsers(UserList users) {
    // The columns are worked out once over all users, so every row has one cell per column in the
    // header's order.
    List<String> columns = getColumns(users);
    StringBuilder table = new StringBuilder("<table><tr>");
    for (String column : columns) {
      table.append("<th>").append(escape(column)).append("</th>");
    }
    table.append("</tr>");
    for (Registration user : users) {
      table.append("<tr>");
      for (String value : getRow(user, columns)) {
        table.append("<td>").append(escape(value)).append("</td>");
      }
      table.append("</tr>");
    }
    return page("users", table.append("</table>").toString());
  }

  /** One line of column names, then one line per user; lines end with "\n". */
  public String serializeUsersCsv(UserList users) {
    List<String> columns = getColumns(users);
    StringBuilder csv = new StringBuilder(csvLine(columns));
    for (Registration user : users) {
      csv.append(csvLine(getRow(user, columns)));
    }
    return csv.toString();
  }

  /** The entries as links "L-n", the current value's marked. */
  public String buildListSettingHtml(SettingItem item) {
    StringBuilder body = new StringBuilder("<h3>").append(text(item.getTitle()))
        .append("</h3><ul>");
    String[] entries = item.getEntries();
    String[] values = item.getValues();
    for (int i = 0; i < entries.length; i++) {
      // An entry is marked only when a value exists at its index and equals the current value. The
      // link carries the entry's index: the third entry links to "L-2".
      boolean current = (i < values.length) && values[i].equals(item.getValue());
      body.append("<li><a href=\"L-").append(i).append("\">").append(current ? "&#10003; " : "")
          .append(escape(entries[i])).append("</a></li>");
    }
    return page("settings-list", body.append("</ul>").toString());
  }

  /** The created date, then every field name used by any user, in first-seen order. */
  private static List<String> getColumns(UserList users) {
    // LinkedHashSet drops duplicate names and keeps first-seen order, and "created" is added first
    // so it stays the first column. If a user has a field named "created", that column still shows
    // the date.
    Set<String> names = new LinkedHashSet<>();
    names.add("created");
    for (Registration user : users) {
      names.addAll(user.getFieldSet().keySet());
    }
    return new ArrayList<>(names);
  }

  private static List<String> getRow(Registration user, List<String> columns) {
    List<String> row = new ArrayList<>();
    // Locale.ROOT keeps the date digits and format independent of the device's language.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
    for (String column : columns) {
      row.add(column.equals("created") ? format.format(user.getCreated())
          : user.getFieldSet().getValue(column));
    }
    return row;
  }

  private static String csvLine(List<String> values) {
    StringBuilder line = new StringBuilder();
    for (String value : values) {
      if (line.length() > 0) {
        line.append(',');
      }
      // A value is quoted only when it holds a comma, a quote or a line break, and inner quotes
      // are doubled: a"b,c becomes "a""b,c".
      boolean quote = value.contains(",") || value.contains("\"") || value.contains("\n");
      line.append(quote ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
    }
    return line.append('\n').toString();
  }

  /**
   * The body class is inserted without escaping; every caller here passes a fixed name.
   */
  private static String page(String bodyClass, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
        + "content=\"width=device-width\"></head><body class=\"" + bodyClass + "\">" + body
        + "</body></html>";
  }

  /**
   * Texts from the resources are escaped the same way as user data.
   */
  private static String text(String key) {
    return escape(TextResources.INSTANCE.lookup(key));
  }

  /**
   * The ampersand is replaced first, so the entities added afterwards are not escaped twice: "<"
   * becomes "&lt;", not "&amp;lt;".
   */
  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
