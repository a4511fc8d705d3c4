/*
 * Edits a SQL connection GLOOP service file as a multi-page editor. It keeps the file's JSON in an
 * editor document, parses that into a typed observable service model, shows the JSON on a
 * read-only source page, and offers a connection combo plus subclass content on a design page.
 * doInit sets up the document, the model, the owning instance and the connection list, so it has
 * to run before createPages, which reads the document and binds to the model. A "changed" listener
 * on the model schedules updateDocument, which marshals the model back into the document. A
 * connectionName change first calls requestIOModels, which checks that the database is running,
 * fetches the input/output models over HTTP and loads them into the model. Subclasses supply the
 * observable wrapper, the database type, extra request attributes, a toolbar and the design
 * content.
 */
package io.toro.coder.gloop.sql.ui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.core.util.StringUtil;
import io.toro.coder.database.api.IntegrateDatabaseManager;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.sql.core.AbstractConnectionServiceObservable;
import io.toro.coder.gloop.ui.serviceviewer.GloopInputOutputProvider;
import io.toro.coder.gloop.ui.serviceviewer.GloopServiceIOProvider;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.integrate.api.http.APIResponse;
import io.toro.coder.integrate.api.http.CoderHttpClient;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.job.MutexSchedulingRule;
import io.toro.coder.job.ui.CoderUIJobBuilder;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.control.tab.TabbedPropertySheetPage;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.editor.AbstractCoderMultipageEditor;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractConnectionService;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.martini.database.Database;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.StringExtensions;
import org.osgi.service.event.Event;

/**
 * T is the observable that wraps the parsed connection service S, and subclasses build it in
 * createGloopServiceObservable.
 */
@SuppressWarnings("all")
public abstract class AbstractConnectionServiceEditor<T extends AbstractConnectionServiceObservable<S>, S extends AbstractConnectionService> extends AbstractCoderMultipageEditor implements IPersistableEditor, ITabbedPropertySheetPageContributor {
  /**
   * Memento key that saveState writes and restoreState reads for the active page index.
   */
  private static final String KEY_ACTIVE_PAGE = "activePage";
  
  /**
   * The page indices match the order of creation in createPages, where the source page is added
   * first and the design page second.
   */
  public static final int SOURCE_PAGE_INDEX = 0;
  
  public static final int DESIGN_PAGE_INDEX = 1;
  
  /**
   * Used both to list the instance's databases by type and to check a database's status before a
   * model request.
   */
  @Inject
  protected IntegrateDatabaseManager databaseMngr;
  
  /**
   * Finds the instance that owns the edited file by its workspace path.
   */
  @Inject
  @Extension
  protected IntegrateInstanceManager instanceMngr;
  
  /**
   * Builds the HTTP client that sends the input/output model request to the owning instance.
   */
  @Inject
  protected CoderHttpService httpService;
  
  /**
   * Reads a non-200 response body as an APIResponse to get its error message.
   */
  @Inject
  protected ObjectMapper objectMapper;
  
  /**
   * Used in doInit to activate the coder and GLOOP UI contexts.
   */
  @Inject
  private IContextService contextService;
  
  /**
   * The GLOOP service file.
   */
  protected IFile gloopFile;
  
  /**
   * Holds the file's JSON. createGloopService parses it and updateDocument writes the marshalled
   * model back into it. handleEditorInputChanged replaces it.
   */
  private IDocument document;
  
  /**
   * The GLOOP service file model.
   */
  protected T gloopService;
  
  /**
   * The {@link IntegrateInstance}.
   */
  protected IntegrateInstance integrateInstance;
  
  /**
   * The {@link GloopServiceIOProvider}
   */
  private GloopServiceIOProvider ioProvider;
  
  /**
   * The job rule used for generating input/output models.
   */
  private final MutexSchedulingRule genIoSchedRule = new MutexSchedulingRule();
  
  /**
   * The job rule used for updating the document from model changes.
   */
  private final MutexSchedulingRule updateDocSchedRule = new MutexSchedulingRule();
  
  /**
   * The page index used in {@link #restoreState(IMemento)}.
   */
  private int prevActivePage = AbstractConnectionServiceEditor.DESIGN_PAGE_INDEX;
  
  /**
   * The {@link DataBindingContext}.
   */
  @Extension
  protected final DataBindingContext bindingContext = new DataBindingContext();
  
  /**
   * The available connection names.
   */
  protected final IObservableList<String> availableConnectionNames = new WritableList<String>();
  
  /**
   * The error message of the last input/output model request, as a short and a full text.
   */
  protected final IObservableValue<Pair<String, String>> errorMessage = new WritableValue<Pair<String, String>>();
  
  /**
   * The viewer keeps its own document, holding a copy of the editor document, so updateDocument
   * has to set both.
   */
  private SourceViewer sourceViewer;
  
  /**
   * Initializes the editor from an existing .gloop file input.
   * 
   * @param site  the editor site
   * @param input  the editor input
   * @throws PartInitException if the input is not an existing .gloop file or cannot be loaded
   */
  protected void doInit(@Extension final IEditorSite site, final IEditorInput input) throws PartInitException {
    // Only file inputs pass. A non-file input, a null file, a file that is not a GLOOP service
    // file, or a file that does not exist falls through to the PartInitException at the end.
    if ((input instanceof IFileEditorInput)) {
      IFile _file = ResourceUtil.getFile(input);
      final IFile file = _file;
      // _and is true only for a non-null GLOOP service file, and existence is checked only in that
      // case, so file is never dereferenced while null.
      boolean _and = false;
      if (!(file != null)) {
        _and = false;
      } else {
        boolean _isGloopServiceFile = GloopUtil.isGloopServiceFile(file);
        _and = _isGloopServiceFile;
      }
      boolean _exists = false;
      if (_and) {
        _exists = file.exists();
      }
      if (_exists) {
        this.gloopFile = file;
        try {
          // The document is created before setUpGloopService because createGloopService parses
          // this.document.
          IDocument _createDocument = this.editorSupport.createDocument(input);
          this.document = _createDocument;
          this.setUpGloopService();
        } catch (final Throwable _t) {
          // A CoreException keeps its own status, a GloopException is wrapped with a failure
          // message, and any other throwable is rethrown unchanged.
          if (_t instanceof CoreException) {
            final CoreException e = (CoreException)_t;
            IStatus _status = e.getStatus();
            PartInitException _partInitException = new PartInitException(_status);
            throw _partInitException;
          } else if (_t instanceof GloopException) {
            final GloopException e_1 = (GloopException)_t;
            IStatus _status_1 = ExceptionUtil.toStatus("Failed to create Gloop service", e_1);
            PartInitException _partInitException_1 = new PartInitException(_status_1);
            throw _partInitException_1;
          } else {
            throw Exceptions.sneakyThrow(_t);
          }
        }
        // This is null when no instance owns the file's path. In that case getDatabases returns an
        // empty list and requestIOModels returns without a request.
        IntegrateInstance _orElse = (IntegrateInstance) this.instanceMngr.getIntegrateInstanceStore()
          .getInstanceByLocation(this.gloopFile.getFullPath().toString()).orElse(null);
        this.integrateInstance = _orElse;
        // The provider wraps the current observable, and handleEditorInputChanged re-points it
        // whenever the content is reloaded.
        GloopServiceIOProvider _gloopServiceIOProvider = new GloopServiceIOProvider(this.gloopService);
        this.ioProvider = _gloopServiceIOProvider;
        // The editor is its own selection provider, and it selects the service model so that
        // selection-driven views receive it.
        site.setSelectionProvider(this);
        StructuredSelection _structuredSelection = new StructuredSelection(this.gloopService);
        this.setSelection(_structuredSelection);
        // The part name drops the extension, so "orders.gloop" is shown as "orders".
        String _name = file.getName();
        String _baseName = FilenameUtils.getBaseName(_name);
        this.setPartName(_baseName);
        // The list is filled once here and is rebuilt by refreshConnections when a
        // database-changed event arrives.
        List<String> _databases = this.getDatabases();
        Iterables.<String>addAll(this.availableConnectionNames, _databases);
        // A connectionName change regenerates the input/output models and then rewrites the
        // document. Any other property name, or a null name, only rewrites the document.
        final ModelPropertyChangeListener _function = (ModelPropertyChangeEvent it) -> {
          String _sourcePropertyName = it.getSourcePropertyName();
          if (_sourcePropertyName != null) {
            switch (_sourcePropertyName) {
              case "connectionName":
                this.generateModels();
                this.updateDocument();
                return;
              default:
                this.updateDocument();
                break;
            }
          } else {
            this.updateDocument();
          }
        };
        // The listener is registered for the model's "changed" events, so every model edit ends in
        // a scheduled document update.
        this.gloopService.addModelPropertyChangeListener("changed", _function);
        this.contextService.activateContext("io.toro.coder.ui.contexts.CoderContext");
        this.contextService.activateContext("io.toro.coder.gloop.ui.contexts.GloopContext");
        return;
      }
    }
    // Reached by every input that fails the checks above, since the success path returns early.
    throw new PartInitException("The input must be an existing .gloop file");
  }
  
  @Override
  protected void createPages() {
    // Creating source before design gives indices 0 and 1. The active page is DESIGN_PAGE_INDEX
    // unless restoreState has already stored another value.
    this.createSourcePage();
    this.createDesignPage();
    this.setActivePage(this.prevActivePage);
  }
  
  @Override
  public String getContributorId() {
    return "io.toro.coder.gloop.ui.property.GloopPropertyContributor";
  }
  
  /**
   * Returns the editor document.
   * 
   * @return the document
   */
  @Override
  public IDocument getDocument() {
    return this.document;
  }
  
  /**
   * Saves the active page.
   */
  @Override
  public void saveState(final IMemento memento) {
    // Stores the index of the currently shown page so that restoreState can reopen it.
    int _activePage = this.getActivePage();
    memento.putInteger(AbstractConnectionServiceEditor.KEY_ACTIVE_PAGE, Integer.valueOf(_activePage));
  }
  
  @Override
  public void restoreState(final IMemento memento) {
    // When the key is absent, prevActivePage keeps its default of the design page.
    final Integer activePage = memento.getInteger(AbstractConnectionServiceEditor.KEY_ACTIVE_PAGE);
    final boolean notNull = activePage != null;
    if (notNull) {
      Integer _integer = memento.getInteger(AbstractConnectionServiceEditor.KEY_ACTIVE_PAGE);
      this.prevActivePage = (_integer).intValue();
    }
  }
  
  @Override
  public void handleEditorInputChanged(final IEditorInput input, final IDocument document, final boolean moved) {
    // The moved branch only follows the new file location and name and regenerates the models,
    // keeping the current model. The other branch treats the document as changed content and
    // reloads it.
    this.setInput(input);
    this.document = document;
    if (moved) {
      // The file reference, part name and namespace used in requests now follow the new location,
      // for example "a/orders.gloop" moved to "b/orders.gloop".
      this.gloopFile = ResourceUtil.getFile(input);
      String _name = this.gloopFile.getName();
      String _baseName = FilenameUtils.getBaseName(_name);
      this.setPartName(_baseName);
      this.generateModels();
    } else {
      try {
        // The new observable is only a data source. Its values are copied into the existing
        // gloopService, so the combo binding and the "changed" listener stay attached.
        T _createGloopService = this.createGloopService();
        this.handleInputGloopServiceChanged(_createGloopService);
        // Undo history and the dirty flag are reset because the model now matches the reloaded
        // document.
        this.flushUndoContext();
        this.setDirty(false);
        this.ioProvider.setGloopService(this.gloopService);
        this.generateModels();
      } catch (final Throwable _t) {
        // A GloopException from parsing stops the steps above, so the model, undo history and
        // dirty flag stay as they were.
        if (_t instanceof GloopException) {
          final GloopException ge = (GloopException)_t;
        } else {
          throw Exceptions.sneakyThrow(_t);
        }
      }
    }
  }
  
  /**
   * Copies the connection name and the input and output model properties from the freshly parsed
   * service into the current observable, rather than replacing gloopService.
   */
  protected void handleInputGloopServiceChanged(final T updatedGloopService) {
    ObjectExtensions.<T>operator_doubleArrow(this.gloopService, ((Procedures.Procedure1<T>) (T it) -> {
      it.setConnectionName(updatedGloopService.getConnectionName());
      GloopModel _object = (GloopModel) updatedGloopService.getInputModel().getGloopObject();
      this.addProperties(_object, it.getInputModel());
      GloopModel _object_1 = (GloopModel) updatedGloopService.getOutputModel().getGloopObject();
      this.addProperties(_object_1, it.getOutputModel());
    }));
  }
  
  /**
   * Wraps the unmarshalled service S in the subclass's observable type. It is called each time the
   * document is parsed.
   */
  protected abstract T createGloopServiceObservable(final S model);
  
  /**
   * Only databases of this type are offered in the connection combo.
   */
  protected abstract Database.Type getDatabaseType();
  
  /**
   * These entries are added as extra query parameters to the input/output model request. The
   * default adds none.
   */
  protected Map<String, Object> getGloopServiceAttributes() {
    return CollectionLiterals.<String, Object>emptyMap();
  }
  
  /**
   * The toolbar hook adds nothing by default, and an empty toolbar composite is then excluded from
   * the layout.
   */
  protected void createToolBar(final Composite parent) {
  }
  
  /**
   * Subclass content is placed on the design page below the connection row.
   */
  public abstract void doCreateDesignPage(final Composite parent);
  
  /**
   * Subclasses can override this. By default it sends the input/output model request.
   */
  protected void generateModels() {
    this.requestIOModels();
  }
  
  /**
   * The base name plus "Input" with a lowercased first letter, so "Orders.gloop" gives
   * "ordersInput". parseIoModel gives this name to the fetched input model.
   */
  protected String getGeneratedInputModelName() {
    String _name = this.gloopFile.getName();
    String _baseName = FilenameUtils.getBaseName(_name);
    return StringExtensions.toFirstLower((_baseName + "Input"));
  }
  
  /**
   * The target is always cleared first, so a null model or one with no properties leaves it empty.
   * Otherwise the model becomes an observable tree built with an empty resolver. Its top-level
   * properties move into the target and are re-parented to it, so they no longer belong to the
   * temporary converted model.
   */
  protected void addProperties(final GloopModel model, final GloopModelObservable modelObservable) {
    modelObservable.getProperties().clear();
    boolean _and = false;
    boolean _notEquals = (!Objects.equal(model, null));
    if (!_notEquals) {
      _and = false;
    } else {
      boolean _isEmpty = model.getGloopProperties().isEmpty();
      boolean _not = (!_isEmpty);
      _and = _not;
    }
    if (_and) {
      GloopObjectObservable<?> _make = GloopObservableFactory.make(CoderGloopResolver.empty(), false, modelObservable, model);
      final GloopModelObservable convertedModel = ((GloopModelObservable) _make);
      IObservableList<GloopObjectObservable<?>> _properties = modelObservable.getProperties();
      IObservableList<GloopObjectObservable<?>> _properties_1 = convertedModel.getProperties();
      Iterables.<GloopObjectObservable<?>>addAll(_properties, _properties_1);
      final Consumer<GloopObjectObservable<?>> _function = (GloopObjectObservable<?> it) -> {
        it.setParent(modelObservable);
      };
      modelObservable.getProperties().forEach(_function);
    }
  }
  
  /**
   * Only databases of the instance whose type equals getDatabaseType() are listed, by name. With
   * no instance owning the file, none are listed.
   */
  protected List<String> getDatabases() {
    if ((this.integrateInstance == null)) {
      return CollectionLiterals.<String>emptyList();
    }
    // Keeps only databases whose type equals the subclass's type and maps each to its name. For
    // example, with "a" of that type and "b" of another, the result is ["a"].
    final Functions.Function1<Database<?>, Boolean> _function = (Database<?> it) -> {
      Database.Type _type = it.type();
      Database.Type _databaseType = this.getDatabaseType();
      return Boolean.valueOf(Objects.equal(_type, _databaseType));
    };
    Iterable<Database<?>> _filter = IterableExtensions.filter(this.databaseMngr.getDatabases(this.integrateInstance.getName()), _function);
    final Functions.Function1<Database<?>, String> _function_1 = (Database<?> it) -> {
      return it.name();
    };
    Iterable<String> _map = IterableExtensions.map(_filter, _function_1);
    return IterableExtensions.<String>toList(_map);
  }
  
  /**
   * Rebuilds the combo list and keeps the previously chosen connection even if it is no longer
   * listed. Only when none was chosen does it pick the first available name, or null when the list
   * is empty.
   */
  protected void refreshConnections() {
    final String oldConnectionName = this.gloopService.getConnectionName();
    this.availableConnectionNames.clear();
    List<String> _databases = this.getDatabases();
    Iterables.<String>addAll(this.availableConnectionNames, _databases);
    String newConnectionName = null;
    if (oldConnectionName != null) {
      newConnectionName = oldConnectionName;
    } else {
      newConnectionName = IterableExtensions.<String>head(this.availableConnectionNames);
    }
    this.gloopService.setConnectionName(newConnectionName);
  }
  
  /**
   * Each supported class maps to one editor value, and any other class goes to the superclass. A
   * new property sheet page is made on every request, and GloopResolver always gets an empty
   * resolver.
   */
  @Override
  public <A extends Object> A getAdapter(final Class<A> adapter) {
    Object _switchResult = null;
    boolean _matched = false;
    final Class<IPropertySheetPage> _class = IPropertySheetPage.class;
    if (Objects.equal(adapter, _class)) {
      _matched=true;
      TabbedPropertySheetPage _tabbedPropertySheetPage = new TabbedPropertySheetPage(this);
      _switchResult = _tabbedPropertySheetPage;
    }
    if (!_matched) {
      if (Objects.equal(adapter, AbstractGloopServiceObservable.class)) {
        _matched=true;
        _switchResult = this.gloopService;
      }
    }
    if (!_matched) {
      if (Objects.equal(adapter, IFile.class)) {
        _matched=true;
        _switchResult = this.gloopFile;
      }
    }
    if (!_matched) {
      if (Objects.equal(adapter, IProject.class)) {
        _matched=true;
        // Needs gloopFile, which is only set once doInit has accepted the input.
        IProject _project = this.gloopFile.getProject();
        _switchResult = _project;
      }
    }
    if (!_matched) {
      if (Objects.equal(adapter, GloopResolver.class)) {
        _matched=true;
        _switchResult = CoderGloopResolver.empty();
      }
    }
    if (!_matched) {
      if (Objects.equal(adapter, GloopInputOutputProvider.class)) {
        _matched=true;
        _switchResult = this.ioProvider;
      }
    }
    if (!_matched) {
      _switchResult = super.getAdapter(adapter);
    }
    return ((A)_switchResult);
  }
  
  /**
   * The source page is a read-only JSON viewer with scroll bars. It starts as a copy of the editor
   * document, and updateDocument keeps it in step afterwards.
   */
  private void createSourcePage() {
    Composite _container = this.getContainer();
    SourceViewer _makeJSONSourceViewer = SourceViewerFactory.makeJSONSourceViewer(_container, true, 
      ((SWT.H_SCROLL | SWT.V_SCROLL) | SWT.READ_ONLY));
    this.sourceViewer = _makeJSONSourceViewer;
    IDocument _document = this.sourceViewer.getDocument();
    String _get = this.document.get();
    _document.set(_get);
    // Read-only viewer actions are added after the content so they act on the loaded text.
    SourceViewerFactory.addBasicReadOnlySourceViewerActions(this.sourceViewer);
    Control _control = this.sourceViewer.getControl();
    int _addPage = this.addPage(_control);
    this.setPageText(_addPage, "Source");
  }
  
  /**
   * The design page has a one-column layout. Its top row has three columns: the label, the
   * connection combo and the optional toolbar.
   */
  private void createDesignPage() {
    Composite _container = this.getContainer();
    final Procedures.Procedure1<Composite> _function = (Composite page) -> {
      Controls.margins(Controls.defaultGridLayout(page, 1), 5, 5, 5, 0);
      final Procedures.Procedure1<Composite> _function_1 = (Composite it) -> {
        Controls.hGrab(Controls.fillHGridData(it));
        Controls.fillGridLayout(it, 3);
        Controls.newLabel(it, "Connection:");
        final Procedures.Procedure1<ComboViewer> _function_2 = (ComboViewer it_1) -> {
          Control _control = it_1.getControl();
          Controls.hGrab(Controls.fillHGridData(_control));
          ObservableListContentProvider<Object> _observableListContentProvider = new ObservableListContentProvider<Object>();
          it_1.setContentProvider(_observableListContentProvider);
          it_1.setInput(this.availableConnectionNames);
          // The combo lists availableConnectionNames and is bound to gloopService's
          // connectionName, so choosing a name reaches the "changed" listener registered in
          // doInit.
          this.bindingContext.bindSelection(it_1, this.bindingContext.beanValue(this.gloopService, "connectionName"));
        };
        Controls.newComboViewer(it, SWT.READ_ONLY, _function_2);
        final Procedures.Procedure1<Composite> _function_3 = (Composite it_1) -> {
          Controls.hGrab(Controls.fillHGridData(it_1));
          this.createToolBar(it_1);
          // When createToolBar added no children, the composite is excluded from the grid so it
          // takes no space in the row.
          int _length = it_1.getChildren().length;
          boolean _isEmpty = (_length == 0);
          if (_isEmpty) {
            GridUtil.exclude(it_1);
          }
        };
        Controls.newComposite(it, _function_3);
      };
      Controls.newComposite(page, _function_1);
      // Subclass content is created after the connection row so it sits below it. The page is only
      // added to the editor once it is fully built.
      this.doCreateDesignPage(page);
      int _addPage = this.addPage(page);
      this.setPageText(_addPage, "Design");
    };
    Controls.newComposite(_container, _function);
  }
  
  /**
   * Stores the parsed model as the editor's gloopService. It is only used on first load, while
   * later reloads copy into this instance.
   */
  private void setUpGloopService() throws GloopException {
    T _createGloopService = this.createGloopService();
    this.gloopService = _createGloopService;
  }
  
  private T createGloopService() throws GloopException {
    T _xblockexpression = null;
    {
      // A null or empty document is parsed as "{\n}", so a new empty file still gives a service
      // object.
      String content = this.document.get();
      boolean _or = false;
      if ((content == null)) {
        _or = true;
      } else {
        boolean _isEmpty = content.isEmpty();
        _or = _isEmpty;
      }
      if (_or) {
        content = "{\n}";
      }
      AbstractGloopService _unmarshall = AbstractGloopService.unmarshall(content);
      final S gloopService = ((S) _unmarshall);
      // The service is named after the file's namespace and not after anything stored in the JSON.
      String _namespace = CoderResourceUtil.getNamespace(this.gloopFile);
      gloopService.setName(_namespace);
      T _createGloopServiceObservable = this.createGloopServiceObservable(gloopService);
      final Procedures.Procedure1<T> _function = (T it) -> {
        // Marks the model read-only when the workspace file is read-only.
        boolean _isReadOnly = this.gloopFile.isReadOnly();
        it.setReadOnly(_isReadOnly);
      };
      ObjectExtensions.<T>operator_doubleArrow(_createGloopServiceObservable, _function);
      _xblockexpression = _createGloopServiceObservable;
    }
    return _xblockexpression;
  }
  
  /**
   * Runs for each database-changed event so that the connection combo reflects databases added,
   * removed or changed.
   */
  @Inject
  @Optional
  private void handleDatabaseChanged(@UIEventTopic("coder/integrate/database/changed") final Event event) {
    this.refreshConnections();
  }
  
  /**
   * With no connection chosen, or no instance owning the file, no request is made and the current
   * models stay.
   */
  private void requestIOModels() {
    final String connectionNameValue = this.gloopService.getConnectionName();
    final boolean isNull = connectionNameValue == null;
    if ((isNull || (this.integrateInstance == null))) {
      return;
    }
    // The package name from the file path and the file's namespace form the request path.
    final IPath fullPath = this.gloopFile.getFullPath();
    final String packageName = CoderResourceUtil.getIntegratePackageName(fullPath);
    final String connectionName = this.gloopService.getConnectionName();
    // The request is a GET to command/<package>/gloop/getSqlIOModels/<namespace> with the
    // connection, the file's base name as "name", and any subclass attributes as query parameters.
    final Consumer<CoderURIBuilder> _function = (CoderURIBuilder it) -> {
      it.withCoderApi();
      it.paths("command", packageName, "gloop", "getSqlIOModels", 
        CoderResourceUtil.getNamespace(this.gloopFile));
      it.param("connection", this.gloopService.getConnectionName());
      String _baseName = FilenameUtils.getBaseName(this.gloopFile.getName());
      it.param("name", _baseName);
      Map<String, Object> _gloopServiceAttributes = this.getGloopServiceAttributes();
      it.params(_gloopServiceAttributes);
    };
    final CoderHttpClient httpClient = this.httpService.from(this.integrateInstance).acceptJSON().get().url(_function);
    IPath _fullPath = this.gloopFile.getFullPath();
    // genIoSchedRule serializes generation jobs so they run one at a time. The editor container is
    // passed to the job builder as its control.
    final Procedures.Procedure1<CoderUIJobBuilder<CoderHttpResponse<String>>> _function_1 = (CoderUIJobBuilder<CoderHttpResponse<String>> jobBuilder) -> {
      jobBuilder.setRule(this.genIoSchedRule);
      Composite _container = this.getContainer();
      jobBuilder.setControl(_container);
      final Procedures.Procedure2<IProgressMonitor, CoderHttpResponse<String>> _function_2 = (IProgressMonitor monitor, CoderHttpResponse<String> response) -> {
        // A null response changes nothing. A 200 response replaces the models and clears the
        // error. Any other status sets the error and empties both models.
        if ((response == null)) {
          return;
        }
        final int status = response.getStatus();
        boolean _equals = (status == HttpURLConnection.HTTP_OK);
        if (_equals) {
          String _content = response.getContent();
          this.parseIoModel(_content);
          this.errorMessage.setValue(null);
        } else {
          try {
            String _content_1 = response.getContent();
            // The error body is read as an APIResponse. If the body is not valid JSON, the
            // IOException is dropped, and the error and models keep their previous values.
            APIResponse _readValue = this.objectMapper.<APIResponse>readValue(_content_1, APIResponse.class);
            final APIResponse apiResponse = _readValue;
            String _xifexpression = null;
            int _length = apiResponse.getMessage().length();
            // A message shorter than 80 characters is kept as it is. Longer ones go through
            // StringUtil.truncate with a limit of 80, so a 120-character message gives an 80-limit
            // short text and the full 120-character text.
            boolean _lessThan = (_length < 80);
            if (_lessThan) {
              _xifexpression = apiResponse.getMessage();
            } else {
              _xifexpression = StringUtil.truncate(apiResponse.getMessage(), 80);
            }
            final String msg = _xifexpression;
            // The "Unhandled Error: " prefix is removed from both texts. Since the short text is
            // cut before the prefix is removed, it can end up shorter than 80 characters.
            final String msg1 = msg.replace("Unhandled Error: ", "");
            String _message = apiResponse.getMessage();
            final String msg2 = _message.replace("Unhandled Error: ", "");
            Pair<String, String> _mappedTo = Pair.<String, String>of(msg1, msg2);
            this.errorMessage.setValue(_mappedTo);
            // Both models are cleared on failure so that models fetched for an earlier connection
            // are not shown with the error.
            this.addProperties(null, this.gloopService.getInputModel());
            this.addProperties(null, this.gloopService.getOutputModel());
          } catch (final Throwable _t) {
            if (_t instanceof IOException) {
              final IOException e = (IOException)_t;
            } else {
              throw Exceptions.sneakyThrow(_t);
            }
          }
        }
      };
      jobBuilder.onComplete(_function_2);
      // A failed job puts the throwable's message into both the short and the full error text.
      final Procedures.Procedure2<IProgressMonitor, Throwable> _function_3 = (IProgressMonitor monitor, Throwable e) -> {
        String _message = e.getMessage();
        String _message_1 = e.getMessage();
        Pair<String, String> _mappedTo = Pair.<String, String>of(_message, _message_1);
        this.errorMessage.setValue(_mappedTo);
      };
      jobBuilder.onError(_function_3);
    };
    final Functions.Function1<IProgressMonitor, CoderHttpResponse<String>> _function_2 = (IProgressMonitor monitor) -> {
      try {
        CoderHttpResponse<String> _xblockexpression = null;
        {
          // The check passes only for a database that exists and is not STOPPED. A missing
          // database also yields an empty Optional, so it throws the same not-started error.
          final Predicate<Database<?>> _function_3 = (Database<?> it) -> {
            Database.Status _status = it.status();
            return Boolean.valueOf((!Objects.equal(_status, Database.Status.STOPPED)));
          };
          final Supplier<IllegalArgumentException> _function_4 = () -> {
            String _dbConnectionNotStarted = GloopSqlMessages.dbConnectionNotStarted(connectionName);
            return new IllegalArgumentException(_dbConnectionNotStarted);
          };
          // fails early when the selected connection is not running
          this.databaseMngr.getDatabase(this.integrateInstance.getName(), connectionName).filter(_function_3).<IllegalArgumentException>orElseThrow(_function_4);
          // The HTTP request runs only after the status check, inside the job, and the body is
          // returned as a string.
          CoderHttpResponse<String> _execute = httpClient.<String>execute(String.class);
          _xblockexpression = _execute;
        }
        return _xblockexpression;
      } catch (Throwable _e) {
        throw Exceptions.sneakyThrow(_e);
      }
    };
    // The job is titled with the file path and run with the configuration and body built above.
    CoderUIJobBuilder.<CoderHttpResponse<String>>createJob(GloopSqlMessages.generatingIoModels(_fullPath), _function_1).run(_function_2);
  }
  
  /**
   * The response is a GLOOP model with "input" and "output" properties. A response with no
   * properties leaves both editor models unchanged.
   */
  private void parseIoModel(final String content) {
    try {
      final GloopModel ioModel = GloopModel.unmarshall(content);
      boolean _isEmpty = ioModel.getGloopProperties().isEmpty();
      boolean _not = (!_isEmpty);
      if (_not) {
        // The input model is renamed, for example to "ordersInput", and wrapped in a new parent.
        // The input observable therefore gets that one named model as its only property, not the
        // model's fields. A missing "input" leaves the input side unchanged.
        GloopObject _gloopProperty = ioModel.getGloopProperty("input");
        final GloopModel inputModel = ((GloopModel) _gloopProperty);
        if ((inputModel != null)) {
          String _generatedInputModelName = this.getGeneratedInputModelName();
          inputModel.setName(_generatedInputModelName);
          GloopModel _gloopModel = new GloopModel();
          final Procedures.Procedure1<GloopModel> _function = (GloopModel it) -> {
            it.addChild(inputModel);
          };
          GloopModel _operator_doubleArrow = ObjectExtensions.<GloopModel>operator_doubleArrow(_gloopModel, _function);
          this.addProperties(_operator_doubleArrow, this.gloopService.getInputModel());
        }
        // The output's own children are added directly. A missing "output" passes null, which
        // clears the output model.
        GloopObject _gloopProperty_1 = ioModel.getGloopProperty("output");
        this.addProperties(((GloopModel) _gloopProperty_1), this.gloopService.getOutputModel());
      }
    } catch (final Throwable _t) {
      throw Exceptions.sneakyThrow(_t);
    }
  }
  
  /**
   * Updates this editor's document content from the {@link AbstractConnectionService}.
   */
  private void updateDocument() {
    // Runs as a system job delayed by 300 ms under updateDocSchedRule, so document updates run one
    // at a time and never overlap.
    final String editorName = this.getEditorInput().getName();
    String _plus = ("Updating document of " + editorName);
    final IJobFunction _function = (IProgressMonitor it) -> {
      IStatus _xblockexpression = null;
      {
        // Once the editor's container is disposed, the job does nothing and still reports OK.
        final boolean isDisposed = this.getContainer().isDisposed();
        boolean _not = (!isDisposed);
        if (_not) {
          Composite _container = this.getContainer();
          Display _display = _container.getDisplay();
          Composite _container_1 = this.getContainer();
          // The update runs synchronously on the UI thread through Controls.guard on the
          // container, and the job waits for it to finish.
          Runnable _guard = Controls.guard(_container_1, () -> {
            String _marshall = this.gloopService.getGloopService().marshall();
            final String content = _marshall;
            final String current = this.document.get();
            // When the marshalled JSON equals the document, nothing is written and the dirty flag
            // is left as it is.
            boolean _equals = Objects.equal(content, current);
            boolean _not_1 = (!_equals);
            if (_not_1) {
              this.setDirty(true);
              this.document.set(content);
              // The viewer's selection and top line are saved before its text is replaced and
              // restored afterwards, so the source page keeps the same place.
              final ISelection oldSelection = this.sourceViewer.getSelection();
              final int oldIndex = this.sourceViewer.getTopIndex();
              IDocument _document = this.sourceViewer.getDocument();
              _document.set(content);
              this.sourceViewer.setSelection(oldSelection);
              this.sourceViewer.setTopIndex(oldIndex);
            }
          });
          _display.syncExec(_guard);
        }
        _xblockexpression = Status.OK_STATUS;
      }
      return _xblockexpression;
    };
    final Job job = Job.createSystem(_plus, _function);
    final Procedures.Procedure1<Job> _function_1 = (Job it) -> {
      it.setRule(this.updateDocSchedRule);
    };
    Job _operator_doubleArrow = ObjectExtensions.<Job>operator_doubleArrow(job, _function_1);
    // Each change schedules its own job after 300 ms. Each job marshals the model at the moment it
    // runs, so the last job writes the latest state.
    _operator_doubleArrow.schedule(300);
  }
}
