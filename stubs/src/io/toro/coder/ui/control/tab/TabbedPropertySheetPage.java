/* Stand-in for the IDE's TabbedPropertySheetPage: the platform's tabbed property sheet page. */
package io.toro.coder.ui.control.tab;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class TabbedPropertySheetPage extends org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage {
    public TabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
        super(contributor);
    }
}
