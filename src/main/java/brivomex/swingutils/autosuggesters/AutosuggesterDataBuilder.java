/*
 * Supplies suggestion items for typed text and an offset, plus a total count.
 */
package brivomex.swingutils.autosuggesters;

import java.util.ArrayList;

public interface AutosuggesterDataBuilder {

    public long getCount();

    public ArrayList<AutosuggesterItem> buildItems(String suggestionText, Integer offset);
}
