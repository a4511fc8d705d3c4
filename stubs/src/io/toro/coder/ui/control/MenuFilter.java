/* Stand-in for the IDE's MenuFilter: keeps contributions with the given ids out of a menu. */
package io.toro.coder.ui.control;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;

public final class MenuFilter {
    private MenuFilter() {
    }

    public static void filter(MenuManager menuManager, String[] ids) {
        List<String> filtered = Arrays.asList(ids);
        menuManager.addMenuListener(manager -> {
            for (IContributionItem item : manager.getItems()) {
                if (item.getId() != null && filtered.stream().anyMatch(item.getId()::contains)) {
                    manager.remove(item);
                }
            }
        });
    }
}
