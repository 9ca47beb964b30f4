package app.users;

import java.util.ArrayList;

/** The users an admin has added, oldest first. */
public class UserList extends ArrayList<Registration> {
}
