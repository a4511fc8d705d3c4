/* Stand-in for the IDE's SearchPatternFilter: a viewer filter driven by a search field's pattern. */
package io.toro.coder.ui.util;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.dialogs.SearchPattern;

public abstract class SearchPatternFilter extends ViewerFilter {
    private SearchPattern searchPattern;

    /** The text typed in the search field; blank lets everything through. */
    public void setPattern(String text) {
        if (text == null || text.isBlank()) {
            searchPattern = null;
        } else {
            searchPattern = new SearchPattern(SearchPattern.RULE_PATTERN_MATCH | SearchPattern.RULE_PREFIX_MATCH | SearchPattern.RULE_BLANK_MATCH);
            searchPattern.setPattern(text.toLowerCase());
        }
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return searchPattern == null || select(viewer, searchPattern, parentElement, element);
    }

    public abstract boolean select(Viewer viewer, SearchPattern searchPattern, Object parentElement, Object element);
}
