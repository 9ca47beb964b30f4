package feed;

import org.json.JSONObject;

/** One entry of a feed: internal entries open in the app, the others in the browser. */
public class FeedEntry {
  private final String title;
  private final String url;
  private final boolean internal;

  public FeedEntry(JSONObject json) {
    title = json.optString("title");
    url = json.optString("url");
    internal = json.optBoolean("internal", false);
  }

  public String getTitle() {
    return title;
  }

  public String getUrl() {
    return url;
  }

  public boolean isInternal() {
    return internal;
  }
}
