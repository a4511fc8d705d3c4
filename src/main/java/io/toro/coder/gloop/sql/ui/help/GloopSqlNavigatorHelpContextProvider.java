/*
 * Maps a navigator selection to a help context. Only a file with the gloop extension whose content
 * description marks it as a SQL gloop service gets the navigator SQL service file ID; any other
 * node yields null.
 */
package io.toro.coder.gloop.sql.ui.help;

import com.google.common.base.Objects;

import io.toro.coder.gloop.sql.core.contenttype.SqlGloopServiceContentDescriber;
import io.toro.coder.help.provider.StructuredSelectionContextProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class GloopSqlNavigatorHelpContextProvider implements StructuredSelectionContextProvider {

    @Override
    public String getContextId(final Object node, final IStructuredSelection selection) {
        // getContentDescription throws a checked CoreException; the catch rethrows it through
        // sneakyThrow so the interface method needn't declare it.
        try {
            String contextId = null;

            if (node instanceof IFile) {
                IFile file = (IFile) node;
                // Objects.equal tolerates a null extension on files without one; the property is
                // compared by identity with Boolean.TRUE, so a missing property (null) never
                // matches.
                if (Objects.equal(file.getFileExtension(), "gloop") //$NON-NLS-1$
                    && file.getContentDescription().getProperty(SqlGloopServiceContentDescriber.SQL_GLOOP_CONTENT_TYPE) == Boolean.TRUE) {
                    contextId = GloopSqlHelpContexts.NAVIGATOR_GLOOP_SQL_SERVICE_FILE;
                }
            }
            return contextId;
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }
}
