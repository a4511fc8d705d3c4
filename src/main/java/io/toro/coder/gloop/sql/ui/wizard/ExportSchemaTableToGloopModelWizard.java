/*
 * Generates a gloop model from a database table chosen in a schema browser. init takes the
 * connection pool name and the table's schema, catalog and name from the selected table element,
 * and the single page asks for a location and a model name. On finish, a GET request to the
 * command API of the owning Integrate instance asks the server to generate the model. On success
 * the target folder is refreshed and the new model file opened; on failure the status carried in
 * the response body is shown to the user.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.coder.integrate.api.http.APIResponse;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.integrate.ui.resource.NewFileWizardPage;
import io.toro.coder.job.ui.CoderUIJobBuilder;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.martini.database.SchemaTableDatabase;

import java.net.HttpURLConnection;
import java.util.function.Consumer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class ExportSchemaTableToGloopModelWizard extends AbstractCoderWizard {

    private NewFileWizardPage filePage;

    /**
     * These four values are set in init and sent as request parameters on finish.
     */
    private String connectionName;
    private String schemaName;
    private String catalogName;
    private String tableName;

    public ExportSchemaTableToGloopModelWizard() {
        super(GloopSqlMessages.exportSchemaTableWizardTitle(), CoderUIPlugin.getImageDescriptor("gloop_model_wizard"));
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        super.init(workbench, selection);
        final Object firstElement = selection.getFirstElement();
        // Any selection other than a table element is rejected with IllegalArgumentException.
        if (firstElement instanceof TableElement) {
            final SchemaTableDatabase.Table table = ((TableElement) firstElement).getTable();

            // The connection pool name is reached by walking up from the table list through the
            // schema to the database metadata.
            connectionName = ((TableElement) firstElement).getTableList().getSchemaElement().getSchemaMetadata().getSchemaList().getDatabaseMetadata()
                .getConnectionPoolName();

            schemaName = table.schemaName();
            catalogName = table.catalogName();
            tableName = table.name();
        } else {
            throw new IllegalArgumentException(GloopSqlMessages.schemaTableMustBeSelected());
        }
    }

    @Override
    public void addPages() {
        // The page creates files with the model extension; its default name is the table name
        // sanitised into a valid object name.
        filePage = new NewFileWizardPage(GloopSqlMessages.exportSchemaTableWizardTitle(), Messages.enterLocationName(), "model");
        filePage.setDefaultName(GloopObjectUtils.sanitiseObjectName(tableName));

        addPage(filePage);
    }

    @Override
    public boolean performFinish() {
        try {
            boolean result = false;

            final String location = filePage.getLocation();

            // Drops the first two segments of the workspace location and makes the path relative,
            // so /a/b/c/d gives c/d, which ends the request path.
            final String codePath = new Path(location).removeFirstSegments(2).toString();
            // The instance name and the package name both come from the same location, so the
            // request goes to the instance that owns it.
            final String integrateInstanceName = CoderResourceUtil.getInstanceName(location);
            final String packageName = CoderResourceUtil.getIntegratePackageName(location);
            final String modelName = filePage.getFilename();

            // The URL is the coder API base plus
            // command/package/gloop/genGloopModelFromSQLTable/codePath, with the table coordinates
            // and the model name as query parameters.
            final Consumer<CoderURIBuilder> configureUri = (final CoderURIBuilder it) -> {
                it.withCoderApi();
                it.paths("command", packageName, "gloop", "genGloopModelFromSQLTable", codePath);
                it.param("dataSourceName", connectionName);
                it.param("schema", schemaName);
                it.param("catalog", catalogName);
                it.param("table", tableName);
                it.param("modelName", modelName);
            };

            // The client is only configured here; the request itself runs inside the job below.
            final CoderHttpClient httpClient =
                httpService.from(integrateInstanceName)
                           .get()
                           .acceptJSON()
                           .url(configureUri);

            // The request runs inside a job named by exportingSchemaTable. Checked exceptions from
            // execute are rethrown unchecked from the lambda, and getResult yields the response
            // the lambda returned.
            final CoderHttpResponse<APIResponse> response =
                CoderUIJobBuilder.createJob(GloopSqlMessages.exportingSchemaTable())
                                 .runSync((final IProgressMonitor it) -> {
                                     try {
                                         return httpClient.execute(APIResponse.class);
                                     } catch (Throwable e) {
                                         throw Exceptions.sneakyThrow(e);
                                     }
                                 })
                                 .getResult();

            // Only status 200 counts as success. Any other status, including other 2xx codes,
            // shows the error status from the response body and returns false, so the wizard stays
            // open.
            if (response.getStatus() == HttpURLConnection.HTTP_OK) {
                final IResource member = ResourcesPlugin
                    .getWorkspace()
                    .getRoot()
                    .findMember(location);

                if (member != null) {
                    // Refreshing one level picks up the file the server wrote, so findFile below
                    // can see it; when the folder isn't found, the refresh is skipped.
                    member.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                }

                // The expected file is the model name plus the model extension inside the
                // location; if it can't be found nothing opens, but finish still succeeds.
                CoderResourceUtil
                    .findFile(
                        new Path(location)
                            .append(modelName)
                            .addFileExtension("model"))
                    .ifPresent(this::openFileInEditor);

                result = true;
            } else {
                StatusManager
                    .getManager()
                    .handle(
                        response
                            .getContent()
                            .toStatus(),
                        StatusManager.SHOW);
            }

            return result;
        } catch (Throwable e) {
            throw Exceptions.sneakyThrow(e);
        }
    }
}
