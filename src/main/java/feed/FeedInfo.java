/*
 * Reads a feed's id, title and entries from its JSON object. Entries keep their array order, which
 * the indexes of FeedList.find rely on.
 */
package feed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A feed of the configuration: its id, title and entries. */
public class FeedInfo {
  private final String id;
  private final String title;
  private final List<FeedEntry> entries = new ArrayList<>();

  public FeedInfo(JSONObject json) {
    id = json.optString("id");
    title = json.optString("title");
    JSONArray items = json.optJSONArray("entries");
    // A missing entries array leaves the feed empty.
    for (int i = 0; (items != null) && (i < items.length()); i++) {
      entries.add(new FeedEntry(items.optJSONObject(i)));
    }
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public List<FeedEntry> getEntries() {
    return entries;
  }
}
