package feedview;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import feed.FeedEntry;
import feed.FeedInfo;
import fragments.DocumentFragment;

import java.util.List;

/**
 * A feed of the configuration: with no entry index, the list of its entries, each of which the
 * host opens (internal ones in the app); with one, that entry's page, whose links work as on a
 * document page.
 */
public class FeedFragment extends DocumentFragment {
  /** Opens a feed entry, in the app or in the browser. */
  public interface FeedListener {
    void openFeedOrLink(String feedId, int linkIndex);
  }

  public static FeedFragment newInstance(String feedId, int linkIndex) {
    FeedFragment fragment = new FeedFragment();
    Bundle args = new Bundle();
    args.putString("feed-id", feedId);
    args.putInt("link-index", linkIndex);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    String feedId = requireArguments().getString("feed-id");
    int index = requireArguments().getInt("link-index");
    FeedInfo info = getShareHost().getFeeds().findInfo(feedId);
    if (index >= 0) {
      return super.onCreateView(inflater, container, state);
    }
    LinearLayout list = new LinearLayout(requireContext());
    list.setOrientation(LinearLayout.VERTICAL);
    int padding = dpToPx(16);
    List<FeedEntry> entries = info.getEntries();
    for (int i = 0; i < entries.size(); i++) {
      int entryIndex = i;
      TextView row = new TextView(requireContext());
      row.setPadding(padding, padding, padding, padding);
      row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      row.setText(entries.get(i).getTitle());
      row.setOnClickListener(v ->
          ((FeedListener) requireActivity()).openFeedOrLink(feedId, entryIndex));
      list.addView(row);
    }
    ScrollView scroll = new ScrollView(requireContext());
    scroll.setBackgroundColor(android.graphics.Color.WHITE);
    scroll.addView(list);
    return scroll;
  }

  @Override
  protected void loadContent() {
    int index = requireArguments().getInt("link-index");
    if (index >= 0) {
      showPage(getShareHost().getFeeds().find(requireArguments().getString("feed-id"), index)
          .getUrl());
    }
  }
}
