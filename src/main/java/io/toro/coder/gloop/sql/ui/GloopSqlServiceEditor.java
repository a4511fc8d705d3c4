/*
 * Runs a two-page workbench editor for a .gloop SQL service file: a read-only JSON source page and
 * a design page where the connection, service type and SQL statement are chosen. init parses the
 * file's document into an observable CustomSqlService. Design-page edits go through
 * SetPropertyOperation, and the service's "changed" events schedule a short-delayed job that
 * marshalls the service back into the document and the source view. Changes to connection, type or
 * query also send the service settings to an Integrate instance over HTTP in a background job,
 * whose reply fills the service's input and output models or shows a warning label. A tree of
 * database metadata supplies tables and columns, which context actions or drag and drop turn into
 * SQL text. init must run before createPages, because page creation reads gloopService,
 * databaseMngr, instanceManager and the outlines that init sets up.
 */
package io.toro.coder.gloop.sql.ui;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.database.ui.sql.DatabaseMetadata;
import io.toro.coder.database.ui.sql.DatabaseMetadataLabelProvider;
import io.toro.coder.database.ui.sql.LazyDatabaseMetadataContentProvider;
import io.toro.coder.database.ui.sql.SqlQueryBuilder;
import io.toro.coder.database.ui.sql.SqlSourceViewerConfiguration;
import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.operation.SetPropertyOperation;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.sql.core.GloopSqlObservableFactory;
import io.toro.coder.gloop.sql.core.GloopSqlServiceObservable;
import io.toro.coder.gloop.sql.ui.outline.GloopSqlTableOutline;
import io.toro.coder.gloop.ui.serviceviewer.GloopInputOutputProvider;
import io.toro.coder.gloop.ui.serviceviewer.GloopServiceIOProvider;
import io.toro.coder.gloop.ui.util.ContextActivatingFocusListener;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.APIResponse;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.job.FutureCoderJob;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.MenuFilter;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.tab.TabbedPropertySheetPage;
import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.coder.ui.editor.AbstractCoderMultipageEditor;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.ui.util.GridUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.sql.CustomSqlService;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.Database;
import io.toro.martini.database.SchemaTableDatabase;

import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableEditor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.internal.console.IConsoleHelpContextIds;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * The editor is also the selection provider of its own site and the contributor for tabbed
 * property pages; getAdapter is how other views reach its service, file, project, IO provider and
 * quick outline.
 */
public class GloopSqlServiceEditor extends AbstractCoderMultipageEditor implements IPersistableEditor, ITabbedPropertySheetPageContributor{

	/**
	 * Memento key under which saveState stores the active page index and from which
	 * getStoredActivePage reads it back.
	 */
	private static final String KEY_ACTIVE_PAGE = "activePage";

	/**
	 * These indices match the order createPages adds the pages: the source page is added first,
	 * then the design page.
	 */
	public static final int SOURCE_PAGE_INDEX = 0;
	public static final int DESIGN_PAGE_INDEX = 1;

	/**
	 * Edited file; it is replaced when the input is moved, and it supplies the project name,
	 * namespace, read-only flag and Integrate package path.
	 */
	private IFile gloopFile;
	/**
	 * Backing document from editorSupport holding the marshalled JSON; updateDocument writes into
	 * it, and the source viewer only receives a copy of its text.
	 */
	private IDocument document;

	/**
	 * Pending document-sync job; scheduleDocumentUpdate cancels it before scheduling a new one,
	 * and the job clears the field when it runs.
	 */
	private UpdateDocumentJob updateDocumentJob;

	/**
	 * Mutex rule keyed on this editor, so that two document update jobs of one editor never run at
	 * the same time.
	 */
	private ISchedulingRule updateDocumentRule = new MutexSchedulingRule(this);

	/**
	 * Registered on the service's "changed" property; every change restarts the 200 ms document
	 * update delay.
	 */
	private PropertyChangeListener modelChangeListener = e -> scheduleDocumentUpdate();
	private SourceViewer sourceViewer;

	/**
	 * Design-page widgets: a combo of database pool names, the lazy metadata tree, the SQL
	 * statement editor and a warning label that stays out of the layout while there is no error.
	 */
	private ComboViewer conNameViewer;
	private TreeViewer dbMetadataViewer;
	private SourceViewer sqlViewer;
	private  CLabel errorLbl;


	/**
	 * Set by restoreState before the pages exist; while it is null, getStoredActivePage opens the
	 * design page.
	 */
	private IMemento memento;
	/**
	 * A separate rule from updateDocumentRule; it makes runs of GenerateOutputModelJob for this
	 * editor wait for each other.
	 */
	private MutexSchedulingRule mutexRule = new MutexSchedulingRule(this);
	private IntegrateDatabaseManager databaseMngr;
	private IntegrateInstanceManager instanceManager;
	private CoderHttpService httpService;
	private IEventBroker eventBroker;
	/**
	 * Kept in a field so that dispose unsubscribes the same handler object that init subscribed.
	 */
	private EventHandler databaseEventHandler;
	/**
	 * Replaced on every setUpGloopService call, so listeners and jobs read this field at the
	 * moment they run instead of holding an earlier service.
	 */
	private GloopSqlServiceObservable gloopService;
	private GloopServiceIOProvider ioProvider;
	/**
	 * A single instance is shared by the tree, the SQL viewer configuration, the table outline and
	 * the quick outline, so clearing it empties what each of them reads.
	 */
	private DatabaseMetadata databaseMetadata = new DatabaseMetadata();
	private TextViewerAction cutAction;
	private TextViewerAction copyAction;
	private TextViewerAction pasteAction;
	/**
	 * Actions whose state follows the SQL viewer; every IUpdate among them is updated on each
	 * selection or text change.
	 */
	protected List<IAction> textSelectionActions = new ArrayList<IAction>();
	private FindReplaceAction frAction;
	private GloopSqlTableOutline tablesOutline;
	private GloopSqlQuickContentOutlineAdapter quickOutlineAdapter;

	@Override
	protected void createPages() {
		createSourcePage();
		createDesignPage();

		setActivePage(getStoredActivePage());
		requestIOModels();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input type is checked before super.init, so a non-file input is rejected without
		// initialising the part.
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("The input must be an existing .gloop file");
		}

		super.init(site, input);

		// ResourceUtil can return null here, which the next check treats the same as a non-gloop
		// or missing file.
		IFile file = ResourceUtil.getFile(input);
		if (file == null || !GloopUtil.isGloopServiceFile(file) || !file.exists()) {
			throw new PartInitException("The input file must be an existing .gloop file");
		}else {
			this.gloopFile = file;

			// Both a failed document load and a failed parse end in PartInitException, so the
			// editor never opens without a service.
			try {
				document = editorSupport.createDocument(input);
				setUpGloopService();
			} catch (CoreException e) {
				throw new PartInitException(e.getStatus());
			} catch (GloopException e) {
				throw new PartInitException("Failed to create Gloop service", e);
			}

			// The IO provider wraps the first service; handleEditorInputChanged rebinds it
			// whenever the service is rebuilt.
			ioProvider = new GloopServiceIOProvider(gloopService);

			// The editor selects its own service, so property views show the service as soon as
			// the editor is active.
			site.setSelectionProvider(this);
			setSelection(new StructuredSelection(gloopService));
			setPartName(FilenameUtils.getBaseName(file.getName()));

			databaseMngr = site.getService(IntegrateDatabaseManager.class);
			instanceManager = site.getService(IntegrateInstanceManager.class);
			httpService = site.getService(CoderHttpService.class);
			eventBroker = site.getService(IEventBroker.class);
			// The method reference is created once and stored, because unsubscribe must receive
			// the same object that subscribe got.
			databaseEventHandler = this::handleDatabaseEvent;
			// Every database change on this topic arrives here; handleDatabaseEvent drops those
			// that belong to other projects.
			eventBroker.subscribe("coder/integrate/database/changed", databaseEventHandler);

			// Both outlines are created empty; createDesignPage later hands them the tree and the
			// shared metadata.
			tablesOutline = new GloopSqlTableOutline();
			quickOutlineAdapter = new GloopSqlQuickContentOutlineAdapter();
		}
	}

	@Override
	public IDocument getDocument() {
		return document;
	}

	@Override
	public void setFocus() {
		super.setFocus();

		// sqlViewer is still null until createDesignPage has run, so focus stays with the default
		// behaviour until then.
		if (sqlViewer != null) {
			sqlViewer.getTextWidget().setFocus();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class) {
			return (T) new TabbedPropertySheetPage(this);
		}else if (adapter == AbstractGloopServiceObservable.class) {
			return (T) gloopService;
		} else if (adapter == IFile.class) {
			return (T) gloopFile;
		}else if (adapter  == IProject.class) {
			return (T) gloopFile.getProject();
		}else if (adapter ==  GloopResolver.class) {
			return (T)CoderGloopResolver.empty();
		}else if (adapter == GloopInputOutputProvider.class) {
			return (T)ioProvider;
		}else if (adapter == IFindReplaceTarget.class) {
			return (T) sqlViewer.getFindReplaceTarget();
		}else if (adapter == QuickContentOutlineAdapter.class) {
			return (T) quickOutlineAdapter;
		}
		return super.getAdapter(adapter);
	}


	@Override
	public void saveState(IMemento memento) {
		memento.putInteger(KEY_ACTIVE_PAGE, getActivePage());
	}

	@Override
	public void restoreState(IMemento memento) {
		this.memento = memento;
	}

	@Override
	public String getContributorId() {
		return "io.toro.coder.gloop.ui.property.GloopPropertyContributor";
	}

	@Override
	protected void handleEditorInputChanged(IEditorInput input, IDocument document, boolean moved) {
		// The new input and document are stored before branching, so both the rebuild path and the
		// move path read them.
		setInput(input);
		this.document = document;

		// An unmoved input means the content changed: the service is rebuilt from the new
		// document, undo history is dropped, ioProvider is rebound to the new service, and the
		// source page shows the new document. Content that does not parse closes the editor
		// without saving, so the file keeps it. A move only updates the file reference and title.
		if (!moved) {
			try {
				setUpGloopService();
			} catch (GloopException e) {
				// Closed with save set to false, so nothing is written back over the file.
				getSite().getPage().closeEditor(this, false);
				return;
			}
			flushUndoContext();
			setDirty(false);
			ioProvider.setGloopService(gloopService);
			sourceViewer.getDocument().set(document.get());
		} else {
			gloopFile = ResourceUtil.getFile(input);
			setPartName(FilenameUtils.getBaseName(gloopFile.getName()));
		}
	}

	@Override
	public void dispose() {
		// eventBroker stays null if init threw before fetching it, and in that case there is
		// nothing to unsubscribe.
		if (eventBroker != null) {
			eventBroker.unsubscribe(databaseEventHandler);
		}

		super.dispose();
	}

	public GloopSqlTableOutline getTableOutline() {
		return this.tablesOutline;
	}

	private void createSourcePage() {
		// The viewer is read-only with scroll bars, and it gets a copy of the document text
		// instead of sharing the editor document.
		sourceViewer = SourceViewerFactory.makeJSONSourceViewer(getContainer(), true, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.getDocument().set(document.get());
		SourceViewerFactory.addBasicReadOnlySourceViewerActions(sourceViewer);

		setPageText(addPage(sourceViewer.getControl()), "Source");
	}

	private void createDesignPage() {
		Composite designPage = new Composite(getContainer(), SWT.NONE);
		// Four columns hold the label and combo for the connection, then the label and combo for
		// the type; the sash below spans all four.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(designPage);

		LabelBuilder.newLabel(designPage, "Connection Name:").layoutData(GridDataFactory.swtDefaults().create()).build();
		conNameViewer= new ComboViewer(designPage);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(conNameViewer.getCombo());
		conNameViewer.setLabelProvider(new LabelProvider());
		conNameViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The combo lists the names of every database pool of this file's project.
		List<String> databases = databaseMngr.getDatabases(gloopFile.getProject().getName())
				.stream()
				.map(Database::name)
				.collect(Collectors.toList());
		conNameViewer.setInput(databases);

		// A stored connection is preselected only while it still exists among the pools; otherwise
		// the combo starts empty.
		if (gloopService.getConnectionName()!= null && databases.contains(gloopService.getConnectionName())) {
			conNameViewer.setSelection(new StructuredSelection(gloopService.getConnectionName()));
		}
		// Added after the preselection, so showing the stored name neither writes a property nor
		// sends a request. Only a real change acts: the name is written through an executed
		// operation, the metadata is pointed at the new pool and emptied, and then models are
		// requested.
		conNameViewer.addSelectionChangedListener(e -> {
			Object selection = e.getStructuredSelection().getFirstElement();
			if (!Objects.equals(selection, gloopService.getConnectionName())) {
				execute(new SetPropertyOperation(gloopService, "connectionName", conNameViewer.getStructuredSelection().getFirstElement()));
				databaseMetadata.setConnectionPoolName(gloopService.getConnectionName());
				clearDatabaseMetadata();
				generateModels();
			}
		});

		LabelBuilder.newLabel(designPage, "Type:").layoutData(GridDataFactory.swtDefaults().create()).build();
		ComboViewer typeViewer = new ComboViewer(designPage);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(typeViewer.getCombo());
		// Labels are lower-cased, underscores become spaces and each word is capitalised; a
		// constant spelled ABC_DEF shows as "Abc Def".
		typeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return WordUtils.capitalize(element.toString().toLowerCase().replace("_", " "));
			}
		});
		typeViewer.setContentProvider(ArrayContentProvider.getInstance());
		typeViewer.setInput(SqlServiceType.values());
		if (gloopService.getSqlType() != null) {
			typeViewer.setSelection(new StructuredSelection(gloopService.getSqlType()));
		}
		// Added after the stored type is preselected, so that preselection triggers nothing; any
		// later selection writes sqlType and requests new models, even when the type is unchanged.
		typeViewer.addSelectionChangedListener(e -> {
			execute(new SetPropertyOperation(gloopService, "sqlType", typeViewer.getStructuredSelection().getFirstElement()));
			generateModels();
		});

		SashForm sashForm = new SashForm(designPage, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).span(4, 1).applyTo(sashForm);

		Composite leftSashComposite = new Composite(sashForm, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(leftSashComposite);

		LabelBuilder.newLabel(leftSashComposite, "Database:").layoutData(GridDataFactory.swtDefaults().create()).build();
		// This toolbar's refresh button reloads only the tree nodes that are selected, through
		// refreshSelectedElements.
		ToolBar toolBar = new ToolBar(leftSashComposite, SWT.FLAT);
		CoderStyleUtil.styleFlatButton(toolBar);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).span(1, 1).applyTo(toolBar);

		ToolItem refreshBtn = new ToolItem(toolBar, SWT.NONE);

		refreshBtn.setImage(CoderUIPlugin.getImage(Images.REFRESH));
		refreshBtn.setToolTipText("Refresh Database Info");

		refreshBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelectedElements()));

		// A virtual tree with a lazy content provider, so children are fetched as nodes are shown,
		// from the Integrate instance found by this file's location.
		dbMetadataViewer = new TreeViewer(leftSashComposite, SWT.MULTI | SWT.VIRTUAL);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(dbMetadataViewer.getTree());

		// Becomes null when no instance matches the file location; the content provider is given
		// that null.
		IntegrateInstance integrateInstance = instanceManager.getIntegrateInstanceStore().getInstanceByLocation(gloopFile.getFullPath().toString()).orElse(null);
		dbMetadataViewer.setContentProvider(new LazyDatabaseMetadataContentProvider(integrateInstance, instanceManager));
		dbMetadataViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseMetadataLabelProvider()));
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(dbMetadataViewer.getControl());
		// While the tree has focus, the Coder and Gloop contexts are active, so key bindings tied
		// to those contexts apply.
		dbMetadataViewer.getTree().addFocusListener(new ContextActivatingFocusListener(getSite().getService(IContextService.class), "io.toro.coder.ui.contexts.CoderContext", "io.toro.coder.gloop.ui.contexts.GloopContext"));


		// The dragged tree selection travels through LocalSelectionTransfer:
		// DatabaseMetadataDragListener puts it there and SqlViewerDropListener reads it back.
		dbMetadataViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE, new Transfer[] {LocalSelectionTransfer.getTransfer()}, new DatabaseMetadataDragListener());

		tablesOutline.setDatabaseMetadataViewer(dbMetadataViewer);

		Composite rightSashComposite = new Composite(sashForm, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(rightSashComposite);

		LabelBuilder.newLabel(rightSashComposite, "SQL Statement:").layoutData(GridDataFactory.swtDefaults().create()).build();
		// The second toolbar reuses the toolBar and refreshBtn variables; its button requests new
		// input and output models instead of refreshing the tree.
		toolBar = new ToolBar(rightSashComposite, SWT.FLAT);
		CoderStyleUtil.styleFlatButton(toolBar);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);
		refreshBtn = new ToolItem(toolBar, SWT.NONE);
		refreshBtn.setImage(CoderUIPlugin.getImage(Images.REFRESH));
		refreshBtn.setToolTipText("Refresh input and output Models");
		refreshBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> generateModels()));

		// The viewer configuration is given the shared metadata, the same object the tree
		// displays.
		sqlViewer = new SourceViewer(rightSashComposite, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sqlViewer.configure(new SqlSourceViewerConfiguration(databaseMetadata));
		sqlViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		sqlViewer.setDocument(new Document());
		GridDataFactory.fillDefaults().grab(true, true).span(2,1).applyTo(sqlViewer.getControl());
		// The stored query is loaded before the document listener is attached, so loading it does
		// not write the property back; resetting the undo manager keeps the loaded text from being
		// undone.
		sqlViewer.getDocument().set(gloopService.getQuery());
		sqlViewer.getUndoManager().reset();
		// Each change that reaches documentChanged stores the whole text as the query through an
		// executed operation and then requests new models.
		sqlViewer.getDocument().addDocumentListener(new DelayedDocumentListener(1000, new IDocumentListener() {
			@Override
			public void documentChanged(DocumentEvent event) {
				execute(new SetPropertyOperation(gloopService, "query", event.getDocument().get()));
				generateModels();
			}

			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				//do nothing
			}
		}));
		SourceViewerFactory.supportUndo(sqlViewer);
		// Three transfer types are accepted, but SqlViewerDropListener acts only when the dropped
		// data is a local selection.
		DropTarget dropTarget = new DropTarget(sqlViewer.getTextWidget(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_TARGET_MOVE);
		dropTarget.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer(),TextTransfer.getInstance(), FileTransfer.getInstance()});
		dropTarget.addDropListener(new SqlViewerDropListener());

		errorLbl = new CLabel(rightSashComposite, SWT.NONE);
		// exclude(true) keeps the label out of the layout until setErrorMessage gives it a
		// message.
		GridDataFactory.fillDefaults().grab(true, false).exclude(true).applyTo(errorLbl);
		errorLbl.setImage(CoderUIPlugin.getImage(Images.WARNING));

		// The tree side gets 40 parts of the width and the SQL side 60.
		sashForm.setWeights(new int[] {40, 60});

		// createActions needs both dbMetadataViewer and sqlViewer, so it runs only after both
		// exist.
		createActions();
		// Input is set after the content and label providers are in place, so the first fill uses
		// them.
		dbMetadataViewer.setInput(databaseMetadata);

		tablesOutline.setDatabaseMetadata(databaseMetadata);
		quickOutlineAdapter.setDatabaseMetadata(databaseMetadata);

		setPageText(addPage(designPage), "Design");
	}


	private void createActions() {
		// The tree gets a context menu with four SQL-generating actions plus Refresh; each action
		// listens to the tree selection to enable itself. The SQL viewer gets a site-registered
		// context menu that is rebuilt each time it opens.
		SelectAllAction selectAllAction = new SelectAllAction();
		SelectAndAction selectAndAction = new SelectAndAction();
		SelectOrAction selectOrAction = new SelectOrAction();
		InsertAction insertAction = new InsertAction();

		MenuManager mngr = new MenuManager();
		mngr.add(selectAllAction);
		mngr.add(selectAndAction);
		mngr.add(selectOrAction);
		mngr.add(insertAction);
		// The label carries a tab and the formatted F5 key so the menu shows the shortcut; the key
		// itself is handled by the listener below.
		mngr.add(ActionUtil.newAction("Refresh\t" + KeyStroke.getInstance(SWT.NONE, SWT.F5).format())
				.image(CoderUIPlugin.getImageDescriptor(Images.REFRESH))
				.onRun(this::refreshSelectedElements).build());

		dbMetadataViewer.addSelectionChangedListener(selectAllAction);
		dbMetadataViewer.addSelectionChangedListener(selectAndAction);
		dbMetadataViewer.addSelectionChangedListener(selectOrAction);
		dbMetadataViewer.addSelectionChangedListener(insertAction);

		dbMetadataViewer.getTree().setMenu(mngr.createContextMenu(dbMetadataViewer.getTree()));

		dbMetadataViewer.getTree().addKeyListener(KeyListener.keyReleasedAdapter(e -> {
			// Only F5 with no modifier held refreshes; with any modifier the key is ignored.
			if (e.keyCode == SWT.F5 && e.stateMask == SWT.NONE) {
				refreshSelectedElements();
			}
		}));


		// text actions
		cutAction = new TextViewerAction(sqlViewer, ITextOperationTarget.CUT);
		cutAction.configureAction(ConsoleMessages.TextConsolePage_CutText, ConsoleMessages.TextConsolePage_CutDescrip, ConsoleMessages.TextConsolePage_CutDescrip);
		cutAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		cutAction.setActionDefinitionId(ActionFactory.CUT.getCommandId());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(cutAction, IConsoleHelpContextIds.CONSOLE_CUT_ACTION);
		textSelectionActions.add(cutAction);

		copyAction = new TextViewerAction(sqlViewer, ITextOperationTarget.COPY);
		copyAction.configureAction(ConsoleMessages.TextConsolePage_CopyText, ConsoleMessages.TextConsolePage_CopyDescrip, ConsoleMessages.TextConsolePage_CopyDescrip);
		copyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		copyAction.setActionDefinitionId(ActionFactory.COPY.getCommandId());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(copyAction, IConsoleHelpContextIds.CONSOLE_COPY_ACTION);
		textSelectionActions.add(copyAction);

		pasteAction = new TextViewerAction(sqlViewer, ITextOperationTarget.PASTE);
		pasteAction.configureAction(ConsoleMessages.TextConsolePage_PasteText, ConsoleMessages.TextConsolePage_PasteDescrip, ConsoleMessages.TextConsolePage_PasteDescrip);
		pasteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		pasteAction.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pasteAction, IConsoleHelpContextIds.CONSOLE_PASTE_ACTION);

		ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();

		frAction = new FindReplaceAction(bundle, "find_replace_action_", getSite().getPart()); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(frAction, IConsoleHelpContextIds.CONSOLE_FIND_REPLACE_ACTION);
		textSelectionActions.add(frAction);

		//init global action handlers
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.FIND.getId(), frAction);

		//context menu
		MenuManager menuManager= new MenuManager("#ContextMenu", getSite().getId()); //$NON-NLS-1$
		// Remove-all-when-shown empties the menu before each opening, so contributeContextMenu
		// fills it anew every time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(this::contributeContextMenu);

		Menu menu= menuManager.createContextMenu(getControl(SOURCE_PAGE_INDEX));
		sqlViewer.getTextWidget().setMenu(menu);

		// Updating on selection changes lets actions such as cut and copy follow whether any text
		// is selected.
		sqlViewer.addSelectionChangedListener(e->{
			textSelectionActions.forEach(action -> {
				if (action instanceof IUpdate) {
					((IUpdate)action).update();
				}
			});
		});

		// Updating on text changes as well keeps the actions current when the text changes with no
		// selection event.
		sqlViewer.addTextListener(e->{
			textSelectionActions.forEach(action -> {
				if (action instanceof IUpdate) {
					((IUpdate)action).update();
				}
			});
		});

		// Registering with the site lets other contributions add to this menu; MenuFilter.filter
		// is then applied with the id ValidationAction.
		getSite().registerContextMenu(menuManager, this);
		MenuFilter.filter(menuManager, new String[] {"ValidationAction"});
	}

	private void contributeContextMenu(IMenuManager menuManager) {
		//copy group
		menuManager.add(new Separator("copy")); //$NON-NLS-1$
		menuManager.appendToGroup("copy", cutAction); //$NON-NLS-1$
		menuManager.appendToGroup("copy", copyAction); //$NON-NLS-1$

		menuManager.appendToGroup("copy", pasteAction); //$NON-NLS-1$

		//edit group
		menuManager.add(new Separator("edit")); //$NON-NLS-1$
		menuManager.appendToGroup("edit", frAction); //$NON-NLS-1$
	}

	private void handleDatabaseEvent(Event event) {
		// The pool list is read on the calling thread and widget work is handed to the UI thread.
		// Events for other projects are ignored. Example: an event for this project naming pool
		// "db1" while the service uses "db1" refills the combo, empties the tree and sends a new
		// model request.
		String projectName = (String) event.getProperty("projectName");
		if (!Objects.equals(projectName, gloopFile.getProject().getName())) {
			return;
		}
		String databaseName = (String)event.getProperty("databaseName");

		List<String> databases = databaseMngr.getDatabases(gloopFile.getProject().getName())
				.stream()
				.map(Database::name)
				.collect(Collectors.toList());

		getContainer().getDisplay().asyncExec(() -> {
			conNameViewer.setInput(databases);

			String connectionName = gloopService.getConnectionName();
			if (connectionName != null) {
				// Reselecting the unchanged name passes the combo listener's equality check, so no
				// operation is executed.
				conNameViewer.setSelection(new StructuredSelection(connectionName));
			}
			gloopService.setConnectionName(connectionName);

			if (Objects.equals(gloopService.getConnectionName(), databaseName)) {
				clearDatabaseMetadata();
				requestIOModels();
			}
		});

	}

	private void clearDatabaseMetadata() {
		// The tree is refreshed right after the clear so that it stops showing nodes taken from
		// the old metadata.
		databaseMetadata.clear();
		dbMetadataViewer.refresh();

	}

	private void refreshSelectedElements() {
		// Passing true also updates labels, so each selected node and its subtree reload from the
		// content provider.
		for (Object element: dbMetadataViewer.getStructuredSelection().toArray()) {
			dbMetadataViewer.refresh(element, true);
		}
	}
	/**
	 * Changes close together collapse into a single document update: each change cancels the
	 * waiting job and schedules a new one. Example: three changes 50 ms apart leave only the last
	 * job, which runs 200 ms after the third change.
	 */
	private void scheduleDocumentUpdate() {
		if (updateDocumentJob != null) {
			updateDocumentJob.cancel();
		}

		updateDocumentJob =  new UpdateDocumentJob();
		updateDocumentJob.schedule(200);
	}
	/**
	 * Runs on the UI thread. The marshalled service replaces the document only when it differs,
	 * which also marks the editor dirty; the source viewer gets the new text while its selection
	 * and scroll position are put back. Text equal to the document leaves the dirty flag
	 * unchanged.
	 */
	private void updateDocument() {
		Display.getDefault().asyncExec(() -> {
			// An editor closed before this runs has nothing left to update.
			if (sourceViewer.getControl().isDisposed()) {
				return;
			}
			String content = gloopService.getGloopService().marshall();
			if (!content.equals(document.get())) {
				setDirty(true);
				document.set(content);

				ISelection oldSelection = sourceViewer.getSelection();
				int oldIndex = sourceViewer.getTopIndex();

				sourceViewer.getDocument().set(document.get());
				sourceViewer.setSelection(oldSelection);
				sourceViewer.setTopIndex(oldIndex);
			}
		});
	}

	/**
	 * The listener moves from the old service to the new one, so edits on a discarded service no
	 * longer schedule document updates.
	 */
	private void setUpGloopService() throws GloopException {
		if (gloopService != null) {
			gloopService.removePropertyChangeListener("changed", modelChangeListener);
		}

		gloopService = createGloopService();
		gloopService.addPropertyChangeListener("changed", modelChangeListener);
	}
	/**
	 * A null or empty document is parsed as an empty JSON object. The service name is always set
	 * from the file's namespace, whatever the content holds, and read-only follows the file. As a
	 * side effect, the metadata's pool name is set from the parsed service.
	 */
	private GloopSqlServiceObservable createGloopService() throws GloopException {
		String documentContent = document.get();
		if (documentContent == null || documentContent.isEmpty()) {
			documentContent = "{\n}";
		}

		// A parse failure is thrown to the caller, so the content is never taken for an empty service.
		CustomSqlService sqlService = null;
		AbstractGloopService abstractService =AbstractGloopService.unmarshall(documentContent);
		if (abstractService instanceof CustomSqlService) {
			sqlService =(CustomSqlService) abstractService;
		}
		// Content that is not a CustomSqlService falls back to a new empty CustomSqlService.
		if (sqlService == null ) {
			sqlService = new CustomSqlService();
		}

		sqlService.setName(CoderResourceUtil.getNamespace(gloopFile));

		GloopSqlServiceObservable gloopServiceObservable = GloopSqlObservableFactory.make(CoderGloopResolver.empty(), sqlService);
		gloopServiceObservable.setReadOnly(gloopFile.isReadOnly());
		databaseMetadata.setConnectionPoolName(sqlService.getConnectionPoolName());
		return gloopServiceObservable;

	}

	/**
	 * Without a memento the design page opens; otherwise the stored index is used.
	 */
	private int getStoredActivePage() {
		if (memento == null) {
			return DESIGN_PAGE_INDEX;
		}

		return memento.getInteger(KEY_ACTIVE_PAGE);
	}
	/**
	 * Output properties are always cleared first; they are refilled only from a model that has
	 * properties, so a null or empty model leaves the output empty. The observable's child
	 * properties are copied in, not the observable itself.
	 */
	private void addOutputModel(GloopModel outputModel) {
		gloopService.getOutputModel().getProperties().clear();
		if (outputModel != null && !outputModel.getGloopProperties().isEmpty()) {
			GloopModelObservable output = (GloopModelObservable)GloopObservableFactory.make(CoderGloopResolver.empty(), false, gloopService.getOutputModel(), outputModel);
			gloopService.getOutputModel().getProperties().addAll(output.getProperties());
		}
	}
	/**
	 * Input properties are always cleared first; a non-null model is then added as one property
	 * wrapping the whole model, unlike the output, whose children are copied in one by one.
	 */
	private void addInputModel(GloopModel inputModel) {
		gloopService.getInputModel().getProperties().clear();
		if (inputModel != null) {
			GloopModelObservable input = (GloopModelObservable)GloopObservableFactory.make(CoderGloopResolver.empty(), false, gloopService.getInputModel(), inputModel);
			gloopService.getInputModel().getProperties().add(input);
		}
	}

	/**
	 * A null message removes the label from the layout; a non-null message shows it, with the
	 * description as its tooltip, and the parent is laid out again.
	 */
	private void setErrorMessage(String message, String description) {
		// A model request can end after the editor has closed.
		if (errorLbl.isDisposed()) {
			return;
		}
		errorLbl.setText(message);
		errorLbl.setToolTipText(description);
		GridUtil.setExcluded(errorLbl, message == null);
		errorLbl.getParent().layout();
	}

	/**
	 * Nothing is sent unless type, connection and query are all set. The instance is looked up by
	 * project name, and with no instance the request is skipped and the current models stay. The
	 * path is command, package, gloop, getSqlIOModels and the namespace, with the service settings
	 * as query parameters.
	 */
	private void requestIOModels() {
		if (gloopService.getSqlType() == null || gloopService.getConnectionName() == null || gloopService.getQuery() == null) {
			return ;
		}

		Optional<IntegrateInstance> instance = instanceManager.getIntegrateInstanceStore().getInstanceByName(gloopFile.getProject().getName());
		if (instance.isPresent()) {
			String packageName = CoderResourceUtil.getIntegratePackageName(gloopFile.getFullPath());
			CoderHttpClient httpClient = httpService.from(instance.get())
					.acceptJSON()
					.get().url(url -> url.withCoderApi().paths("command", packageName, "gloop", "getSqlIOModels", CoderResourceUtil.getNamespace(gloopFile))
									.param("connection", gloopService.getConnectionName())
									.param("name", GloopModel.getNameFromReference(gloopService.getName()))
									.param("sqlServiceType", gloopService.getSqlType())
									.param("sqlStatement", gloopService.getQuery()));

			GenerateOutputModelJob  job = new GenerateOutputModelJob(httpClient);
			CoderJobRunner.getInstance().runJob("Generating input and output models", job);

		}
	}

	/**
	 * The single entry point used by the combos, the refresh button and query edits to request new
	 * models.
	 */
	private void generateModels() {
		requestIOModels();
	}

	/**
	 * Chooses which SqlQueryBuilder statement insertTable and insertTableColumn produce for a
	 * selection.
	 */
	enum QueryType{
		INSERT,
		SELECT,
		SELECT_AND,
		SELECT_OR
	}

	/**
	 * True as soon as any selected element is a column, even when tables or other nodes are
	 * selected with it.
	 */
	private boolean isTableColumnSelection(ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			List<Object> list = ((IStructuredSelection) selection).toList();

			Optional<SchemaTableDatabase.Table.Column> column = list.stream().filter(SchemaTableDatabase.Table.Column.class::isInstance).map(SchemaTableDatabase.Table.Column.class::cast).findFirst();
			return column.isPresent();

		}
		return false;
	}
	/**
	 * True as soon as any selected element is a TableElement.
	 */
	private boolean isTableSelection(ISelection selection) {

		if (selection instanceof IStructuredSelection) {
			List<Object> list = ((IStructuredSelection) selection).toList();

			Optional<TableElement> table = list.stream().filter(TableElement.class::isInstance).map(TableElement.class::cast).findFirst();
			return table.isPresent();

		}
		return false;
	}

	/**
	 * Text is inserted at the caret without replacing any selected text; an offset the document
	 * rejects inserts nothing.
	 */
	private void insertText(String text) {
		int offset = sqlViewer.getTextWidget().getCaretOffset();

		try {
			sqlViewer.getDocument().replace(offset, 0, text);
		} catch (BadLocationException e) {
			//do nothing
		}
	}
	/**
	 * A table wins over columns: the first TableElement found produces a whole-table statement and
	 * the columns are ignored. Otherwise all selected columns go into one statement. Returns true
	 * whenever a table or column was found, even when the query type produced no text.
	 */
	private boolean insertSelectionAsText(ISelection selection, QueryType queryType) {
		if (selection instanceof IStructuredSelection) {
			List<Object> list = ((IStructuredSelection) selection).toList();

			Optional<TableElement> table = list.stream().filter(TableElement.class::isInstance).map(TableElement.class::cast).findFirst();
			if (table.isPresent()) {
				insertTable(table.get().getTable(), queryType);
				return true;
			}
			List<SchemaTableDatabase.Table.Column> tableColumns = list.stream().filter(SchemaTableDatabase.Table.Column.class::isInstance).map(SchemaTableDatabase.Table.Column.class::cast).collect(Collectors.toList());
			if (!tableColumns.isEmpty()) {
				insertTableColumn(tableColumns, queryType);
				return true;
			}
		}

		return false;
	}
	/**
	 * All three select variants produce the same whole-table SELECT; INSERT produces an insert for
	 * the table.
	 */
	private void insertTable(SchemaTableDatabase.Table table, QueryType queryType) {
		if (queryType == QueryType.SELECT || queryType == QueryType.SELECT_AND || queryType == QueryType.SELECT_OR) {
			insertText(SqlQueryBuilder.generateSelectStatement(table));
		}else if (queryType == QueryType.INSERT){
			insertText(SqlQueryBuilder.generateInsertStatement(table));
		}
	}
	/**
	 * SELECT is not handled for columns, so that type inserts nothing here.
	 */
	private void insertTableColumn(List<SchemaTableDatabase.Table.Column> tableColumns, QueryType queryType) {
		if (queryType == QueryType.SELECT_OR) {
			insertText(SqlQueryBuilder.generateSelectOrStatement(tableColumns));
		}else if (queryType == QueryType.SELECT_AND) {
			insertText(SqlQueryBuilder.generateSelectAndStatement(tableColumns));
		}else if (queryType == QueryType.INSERT) {
			insertText(SqlQueryBuilder.generateInsertStatement(tableColumns));
		}
	}

	/**
	 * Each popup builds a fresh table outline on the shared metadata; choosing an entry selects
	 * and reveals it in the main tree and closes the popup.
	 */
	private class GloopSqlQuickContentOutlineAdapter implements QuickContentOutlineAdapter{
		private DatabaseMetadata databaseMetadata;

		@Override
		public void createContentOutline(Composite parent, ISelection selection, Runnable closeListener) {
			GloopSqlTableOutline outline = new GloopSqlTableOutline();
			outline.createControl(parent);
			if (databaseMetadata !=null) {
				outline.setDatabaseMetadata(databaseMetadata);
			}

			GridDataFactory.fillDefaults().grab(true, true).applyTo(outline.getControl());

			TableViewer  outlineViewer = outline.getOutlineViewer();
			// Mouse-up, Enter in the table and Enter in the search box all go through
			// doSelectionAndClose; holding MOD1 also expands the chosen table.
			outlineViewer.getTable().addMouseListener(MouseListener.mouseUpAdapter(e -> doSelectionAndClose(outlineViewer.getStructuredSelection(), (e.stateMask & SWT.MOD1) != 0, closeListener)));
			outlineViewer.getTable().addKeyListener(KeyListener.keyPressedAdapter(e ->{
				if (e.keyCode == SWT.CR) {
					doSelectionAndClose(outlineViewer.getStructuredSelection(), (e.stateMask & SWT.MOD1) != 0, closeListener);
				}
			}));
			outline.getSearchText().addKeyListener(KeyListener.keyPressedAdapter(e ->{
				if (e.keyCode == SWT.CR) {
					doSelectionAndClose(outlineViewer.getStructuredSelection(), (e.stateMask & SWT.MOD1) != 0, closeListener);
				}
			}));

			// Focus is set asynchronously, after the current event has been processed.
			parent.getDisplay().asyncExec(outline::setFocus);
		}

		@Override
		public String getInfoText(ISelection selection) {
			return "Navigate to a Table, click or press enter, " + KeyStroke.getInstance(SWT.MOD1).format() + " to expand";
		}

		public void setDatabaseMetadata(DatabaseMetadata databaseMetadata) {
			this.databaseMetadata = databaseMetadata;
		}

		/**
		 * An empty selection still clears the tree's selection and closes the popup; reveal and
		 * expand use only the first element.
		 */
		private void doSelectionAndClose(IStructuredSelection selection, boolean expand, Runnable closeListener) {
			dbMetadataViewer.setSelection(selection);
			if (!selection.isEmpty()) {
				dbMetadataViewer.reveal(selection.getFirstElement());

				if (expand) {
					dbMetadataViewer.expandToLevel(selection.getFirstElement(), 1);
				}
			}
			closeListener.run();
		}

	}
	/**
	 * A system job, so it is hidden from the progress UI; updateDocumentRule keeps two of these
	 * jobs from overlapping. run only posts the work to the UI thread and returns, so the rule
	 * covers posting, not the document write itself.
	 */
	private class UpdateDocumentJob extends Job{

		public UpdateDocumentJob() {
			super("Update document " + getEditorInput().getName());
			setSystem(true);
			setRule(updateDocumentRule);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			updateDocument();
			// Clearing the field means the next scheduleDocumentUpdate has nothing to cancel.
			updateDocumentJob = null;

			return Status.OK_STATUS;
		}

	}

	private class SqlViewerDropListener extends DropTargetAdapter {
		@Override
		public void drop(DropTargetEvent event) {
			if (CoderDNDUtil.isLocalTransfer(event.currentDataType)) {
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				// A copy drop builds an OR condition, any other drop an AND condition; example: a
				// copy-drop of two columns inserts a SELECT whose columns are joined with OR.
				if (insertSelectionAsText(selection, CoderDNDUtil.isDropCopy(event.detail)? QueryType.SELECT_OR : QueryType.SELECT_AND)) {
					event.feedback = DND.FEEDBACK_SELECT;
				}else {
					event.feedback = DND.FEEDBACK_NONE;
				}
			}
		}
	}
	private class DatabaseMetadataDragListener extends DragSourceAdapter{
		@Override
		public void dragSetData(DragSourceEvent event) {
			// The selection is put both in LocalSelectionTransfer and in the event data.
			LocalSelectionTransfer.getTransfer().setSelection(dbMetadataViewer.getSelection());
			event.data = dbMetadataViewer.getSelection();
		}
	}
	/**
	 * The job first checks that the pool exists and is not stopped; if it fails, it shows the
	 * reason and returns null. Otherwise it sends the request and waits for the reply.
	 * jobCompleted turns the reply into models or an error message and applies them on the UI
	 * thread.
	 */
	private class GenerateOutputModelJob extends FutureCoderJob<CoderHttpResponse<String>> {

		private CoderHttpClient httpClient;

		public GenerateOutputModelJob(CoderHttpClient httpClient) {
			this.httpClient = httpClient;
			// Uses mutexRule, so runs for this editor wait for each other.
			setSchedulingRule(mutexRule);
		}
		@Override
		public CoderHttpResponse<String> executeJob(IProgressMonitor monitor) throws Exception {
			SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
			subMonitor.setTaskName("Verifying database connection");
			// A missing connection name is looked up as an empty name, which ends in the "does not
			// exist" message.
			String connectionName = StringUtils.defaultString(gloopService.getConnectionName(), "");
			Optional<Database> database = databaseMngr.getDatabase(gloopFile.getProject().getName(), connectionName);
			subMonitor.worked(1);

			String errorMessage;
			if (!database.isPresent()) {
				errorMessage = String.format("Database pool '%s' does not exist", connectionName);
			}else if (database.get().status() == Database.Status.STOPPED)  {
				errorMessage = String.format("Database pool '%s' is stopped", connectionName);
			}else {
				errorMessage = null;
			}
			subMonitor.worked(1);
			subMonitor.done();

			if (errorMessage != null) {
				// Returning null makes jobCompleted stop early, so the label keeps the pool
				// message and the current models stay.
				monitor.setCanceled(true);
				getContainer().getDisplay().asyncExec(() -> setErrorMessage(errorMessage, errorMessage));
				return null;
			}else {

				CompletableFuture<CoderHttpResponse<String>> futureResponse = httpClient.executeAsync(String.class);
				// The future is handed to the base class before this thread blocks on the reply.
				setFuture(futureResponse);

				return futureResponse.get();
			}

		}

		@Override
		public void jobCompleted(IProgressMonitor monitor, CoderHttpResponse<String> jobResult) {
			super.jobCompleted(monitor, jobResult);
			// A null result comes from the failed pool check, whose message is already shown.
			if (jobResult == null) {
				return;
			}

			GloopModel inputModel = null;
			GloopModel outputModel = null;
			String errorMessage = null;
			// On HTTP 200 the reply holds a model keyed by "input$Gloop" and "output$Gloop". The
			// input is renamed after the file: "FindUsers.gloop" gives "FindUsersInput",
			// decapitalised to "findUsersInput", while "SQLQuery.gloop" stays "SQLQueryInput",
			// because decapitalize leaves names that start with two capitals.
			if (jobResult.getStatus() == HttpURLConnection.HTTP_OK) {
				try {
					GloopModel ioModel =(GloopModel) GloopModel.unmarshall(jobResult.getContent());

					if (!ioModel.getGloopProperties().isEmpty()) {
						inputModel = (GloopModel) ioModel.get("input$Gloop");
						if (inputModel != null) {
							String inputModelName = FilenameUtils.getBaseName(gloopFile.getName()) + "Input";
							inputModelName = Introspector.decapitalize(inputModelName);
							inputModel.setName(inputModelName);
						}

						outputModel = (GloopModel) ioModel.get("output$Gloop");
					}
				} catch (GloopException e) {

				}
			}else {
				// A reply other than 200 is read as an APIResponse, and its message becomes the
				// error.
				ObjectMapper mapper = PlatformUI.getWorkbench().getService(ObjectMapper.class);
				try {
					APIResponse response = mapper.readValue(jobResult.getContent(), APIResponse.class);
					errorMessage = response.getMessage();
				} catch (IOException e) {
					// A reply that is no APIResponse is still shown, with its status and body.
					errorMessage = String.format("Status %d: %s", jobResult.getStatus(), jobResult.getContent());
				}
			}

			// Copied to unchanging locals so the UI lambda can capture them.
			String message = errorMessage;
			GloopModel finalInputModel = inputModel;
			GloopModel finalOutputModel = outputModel;
			Display.getDefault().asyncExec(() -> {
				// The label shows a fixed "Invalid SQL statement" with the server message as
				// tooltip, or is hidden when there is none; both models are replaced every time,
				// so a later good reply clears an earlier error.
				setErrorMessage(message == null ? null : "Invalid SQL statement", message);
				addInputModel(finalInputModel);
				addOutputModel(finalOutputModel);
			});
		}

	}
	/**
	 * Enabled when any table is selected; it inserts the table's SELECT statement.
	 */
	private class SelectAllAction extends SelectionListenerAction {

		public SelectAllAction() {
			super("Select All Statement");
			setToolTipText("Generate a SELECT all SQL statement");
		}

		@Override
		protected boolean updateSelection(IStructuredSelection selection) {
			return  isTableSelection(selection);
		}

		@Override
		public void run() {
			insertSelectionAsText(dbMetadataViewer.getSelection(), QueryType.SELECT);
		}

	}
	/**
	 * Enabled when any column is selected; if a table is also selected, the whole-table SELECT
	 * wins.
	 */
	private class SelectAndAction extends SelectionListenerAction {

		public SelectAndAction() {
			super("Select AND Statement");
			setToolTipText("Generate a SELECT SQL statement with the selected column(s) as AND condition");
		}

		@Override
		protected boolean updateSelection(IStructuredSelection selection) {
			return isTableColumnSelection(selection);
		}

		@Override
		public void run() {
			insertSelectionAsText(dbMetadataViewer.getSelection(), QueryType.SELECT_AND);
		}

	}
	/**
	 * Enabled when any column is selected; the selected columns become an OR condition unless a
	 * table in the selection takes precedence.
	 */
	private class SelectOrAction extends SelectionListenerAction {

		public SelectOrAction() {
			super("Select OR Statement");
			setToolTipText("Generate a SELECT SQL statement with the selected column(s) as OR condition");
		}

		@Override
		protected boolean updateSelection(IStructuredSelection selection) {
			return isTableColumnSelection(selection);
		}

		@Override
		public void run() {
			insertSelectionAsText(dbMetadataViewer.getSelection(), QueryType.SELECT_OR);
		}

	}
	/**
	 * Enabled for tables or columns; a selected table gives its whole-table INSERT, otherwise the
	 * columns give one.
	 */
	private class InsertAction extends SelectionListenerAction {

		public InsertAction() {
			super("Insert Statement");
			setToolTipText("Generate an INSERT SQL statement");
		}

		@Override
		protected boolean updateSelection(IStructuredSelection selection) {
			return isTableSelection(selection) || isTableColumnSelection(selection);
		}

		@Override
		public void run() {
			insertSelectionAsText(dbMetadataViewer.getSelection(), QueryType.INSERT);
		}

	}
}
