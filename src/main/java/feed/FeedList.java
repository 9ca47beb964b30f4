package feed;

import java.util.ArrayList;

public class FeedList extends ArrayList<FeedInfo> {
  public FeedInfo findInfo(String feedId) {
    for (FeedInfo info : this) {
      if (info.getId().equals(feedId)) {
        return info;
      }
    }
    return null;
  }

  /** The feed's entry at the index, or null when the feed or the entry is missing. */
  public FeedEntry find(String feedId, int index) {
    FeedInfo info = findInfo(feedId);
    if ((info != null) && (index >= 0) && (index < info.getEntries().size())) {
      return info.getEntries().get(index);
    }
    return null;
  }
}
