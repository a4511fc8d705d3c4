/*
 * Builds a wizard that turns a selected .sql query file into a Gloop custom SQL service. init
 * reads and deserializes the file, then stores the query text, the file's base name and the
 * connection name. It also guesses the service type from keywords in the query and picks a target
 * folder. The page factories seed the file page with the query name and the config page with the
 * connection and type, so init must run before those pages are created. createGloopService then
 * combines the file page's name, the stored query and the config page's final choices.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.database.jdbc.ui.query.SqlQuery;
import io.toro.coder.database.ui.query.DatabaseQuerySerializer;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.sql.ui.GloopSqlMessages;
import io.toro.coder.gloop.sql.ui.help.GloopSqlHelpContexts;
import io.toro.coder.integrate.ui.resource.NewFileWizardPage;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.text.DocumentReader;
import io.toro.gloop.service.sql.AbstractSqlService;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;

import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;

public class ExportSqlQueryToGloopSqlServiceWizard extends AbstractNewGloopSqlServiceWizard {

	private String connectionName;
	private String queryName;
	private String query;
	private SqlServiceType sqlServiceType;

	public ExportSqlQueryToGloopSqlServiceWizard() {
		super(GloopSqlMessages.exportSqlQueryWizardTile(), CoderUIPlugin.getImageDescriptor(Images.GLOOP_SQL_WIZARD));
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);

		// get selected .sql file
		var object = selection.getFirstElement();
		// Only a first element that is an IFile with extension "sql" is accepted; any other
		// selection, including an empty one, ends in the IllegalArgumentException below.
		if (object instanceof IFile && Objects.equal(((IFile) object).getFileExtension(), "sql") ) {
			var sqlFile = (IFile) object;
			var serializer = getService(DatabaseQuerySerializer.class);
			SqlQuery sqlQuery;
			// try-with-resources closes the reader; any read or deserialization failure is
			// rethrown unchecked through sneakyThrow.
			try (var reader = DocumentReader.read(sqlFile)) {
				sqlQuery = serializer.deserialize(reader.getDocument().get(), SqlQuery.class);
			} catch (Throwable e) {
				throw Exceptions.sneakyThrow(e);
			}

			query = sqlQuery.getQuery();
			// For "orders.sql" this gives "orders", later used as the default service file name.
			queryName = FilenameUtils.getBaseName(sqlFile.getName());
			connectionName = sqlQuery.getConnection();
			
			// determine SQL service type from query
			var lowerQuery = query.toLowerCase();
			
			// Keywords are matched as substrings of the lowercased text, in this order, so "INSERT
			// INTO t SELECT * FROM s" becomes SELECT_SINGLE because "select" is tested first.
			if (lowerQuery.contains("select")) {
				sqlServiceType = SqlServiceType.SELECT_SINGLE;
			} else if (lowerQuery.contains("insert")) {
				sqlServiceType = SqlServiceType.INSERT;
			} else if (lowerQuery.contains("update")) {
				sqlServiceType = SqlServiceType.UPDATE;
			} else if (lowerQuery.contains("delete")) {
				sqlServiceType = SqlServiceType.DELETE;
			} else {
				// A query with none of the four keywords also defaults to SELECT_SINGLE.
				sqlServiceType = SqlServiceType.SELECT_SINGLE;
			}

			// keep a selected code folder, otherwise fall back to the code folder of the first non-core package
			selectedFolder = Optional.ofNullable(selectedFolder.filter(folder -> CoderResourceUtil.isCodeFolder(folder)
							|| CoderResourceUtil.isCodePackageFolder(folder)).orElseGet(() -> {
								try {
									// Fallback: takes the first top-level project folder that is
									// an integrate package but not the core package, and returns
									// its "code" subfolder; head yields null when none match,
									// which Optional.ofNullable turns into an empty Optional.
									return IterableExtensions.head(IterableExtensions.map(IterableExtensions.filter(Iterables.filter((Iterable<Object>) Conversions.doWrapArray(sqlFile.getProject().members()), IFolder.class), (IFolder it) -> {
										return !CoderResourceUtil.isIntegrateCorePackage(it) && CoderResourceUtil.isIntegratePackage(it);
									}), (IFolder it) -> {
										return it.getFolder("code");
									}));
								} catch (Throwable e) {
									throw Exceptions.sneakyThrow(e);
								}
							}));
						} else {
							throw new IllegalArgumentException(GloopSqlMessages.selectionMustBeSqlFile());
						}
					}
				
				@Override
				protected NewFileWizardPage createFilePage() {
					// operator_doubleArrow runs the lambda on the new page and then returns that
					// page.
					return ObjectExtensions.operator_doubleArrow(
						new NewFileWizardPage(GloopSqlMessages.exportSqlQueryWizardTile(), Messages.enterLocationName(), "gloop"),
						(NewFileWizardPage ins) -> {
							ins.setDefaultName(queryName);
							ins.setHelpContextId(GloopSqlHelpContexts.EXPORT_SQL_QUERY_TO_GLOOP_SQL_SERVICE_WIZARD);
						});
				}
				
				@Override
				protected AbstractNewGloopSqlServiceWizardConfigPage createConfigPage() {
					return ObjectExtensions.operator_doubleArrow(
						new NewGloopSqlServiceWizardConfigPage(GloopSqlMessages.exportSqlQueryWizardTile(), GloopSqlMessages.wizardDesc(), connectionName, sqlServiceType),
						(NewGloopSqlServiceWizardConfigPage ins) -> {
							ins.setHelpContextId(GloopSqlHelpContexts.EXPORT_SQL_QUERY_TO_GLOOP_SQL_SERVICE_WIZARD);
						});
				}
				
				@Override
				protected AbstractSqlService createGloopService() {
					var service = new CustomSqlService();
					service.setName(locationPage.getFilename());
					service.setQuery(query);
					// Type and connection are read from the config page, so any user changes to
					// the values detected in init take effect here.
					service.setSqlType(configPage.getQueryType());
					service.setConnectionPoolName(configPage.getConnectionName());
					return service;
				}
			}
