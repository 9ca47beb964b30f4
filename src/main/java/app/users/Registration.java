package app.users;

import java.util.Date;

/** One registered user: the field values, when it was made, and the user and admin ids. */
public class Registration {
  private Date created;
  private FieldSet fields = new FieldSet();
  private String adminId = "";
  private String userId = "";

  public Date getCreated() {
    return created;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public FieldSet getFieldSet() {
    return fields;
  }

  public void setFields(FieldSet fields) {
    this.fields = fields;
  }

  public String getAdminId() {
    return adminId;
  }

  public void setAdminId(String adminId) {
    this.adminId = adminId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
