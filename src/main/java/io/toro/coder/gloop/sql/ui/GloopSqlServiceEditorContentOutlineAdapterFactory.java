/*
 * Supplies the editor's table outline when a GloopSqlServiceEditor is asked for an
 * IContentOutlinePage, and null for any other object or adapter type.
 */
package io.toro.coder.gloop.sql.ui;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class GloopSqlServiceEditorContentOutlineAdapterFactory implements IAdapterFactory {

    /**
     * Only type announced to the platform, matching the single case getAdapter handles.
     */
    private static final Class<?>[] ADAPTER_LIST = new Class[] { IContentOutlinePage.class };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == IContentOutlinePage.class && adaptableObject instanceof GloopSqlServiceEditor) {
            return adapterType.cast(((GloopSqlServiceEditor) adaptableObject).getTableOutline());
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return ADAPTER_LIST;
    }
}
