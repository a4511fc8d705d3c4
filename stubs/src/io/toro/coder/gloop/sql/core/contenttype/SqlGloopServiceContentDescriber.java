/*
 * Stand-in for the Gloop IDE's describer of the SQL service content type: a .gloop file whose JSON is
 * a SQL service gets SQL_GLOOP_CONTENT_TYPE = Boolean.TRUE in its content description.
 */
package io.toro.coder.gloop.sql.core.contenttype;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.AbstractSqlService;

public class SqlGloopServiceContentDescriber implements IContentDescriber {
    public static final QualifiedName SQL_GLOOP_CONTENT_TYPE = new QualifiedName("io.toro.coder.gloop.sql.core", "sqlGloopService");

    @Override
    public int describe(InputStream contents, IContentDescription description) throws IOException {
        try {
            String json = new String(contents.readAllBytes(), StandardCharsets.UTF_8);
            if (AbstractGloopService.unmarshall(json) instanceof AbstractSqlService) {
                if (description != null) {
                    description.setProperty(SQL_GLOOP_CONTENT_TYPE, Boolean.TRUE);
                }
                return VALID;
            }
        } catch (GloopException e) {
            // not a SQL service
        }
        return INVALID;
    }

    @Override
    public QualifiedName[] getSupportedOptions() {
        return new QualifiedName[] { SQL_GLOOP_CONTENT_TYPE };
    }
}
