/*
 * Documents in configuration order; find returns the first with exactly that file name, or null.
 */
package document;

import java.util.ArrayList;

public class DocumentList extends ArrayList<DocumentInfo> {
  public DocumentInfo find(String filename) {
    for (DocumentInfo info : this) {
      if (info.getFilename().equals(filename)) {
        return info;
      }
    }
    return null;
  }
}
