/*
 * Base editor for an SQL service, combining a database metadata tree with an SQL statement editor
 * in one design page. The service type is picked in a toolbar combo. A listener registered in
 * doInit regenerates the input and output models when the type or query changes, and points the
 * shared DatabaseMetadata at the service's connection. When tree items are dropped into the
 * statement viewer, the service type and drop operation select a StatementType, and the
 * overridable toStatement hooks build the statement. The Show System flag is saved and restored
 * through the editor memento and pushed into the tree's content provider.
 */
package io.toro.coder.gloop.sql.ui;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;
import io.toro.coder.core.util.StringUtil;
import io.toro.coder.database.ui.sql.DatabaseMetadata;
import io.toro.coder.database.ui.sql.DatabaseMetadataLabelProvider;
import io.toro.coder.database.ui.sql.LazyDatabaseMetadataContentProvider;
import io.toro.coder.database.ui.sql.SqlSourceViewerConfiguration;
import io.toro.coder.database.ui.sql.TableElement;
import io.toro.coder.gloop.sql.core.AbstractGloopSqlServiceObservable;
import io.toro.coder.gloop.sql.ui.outline.GloopSqlTableOutline;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.MenuFilter;
import io.toro.coder.ui.control.SourceViewerFactory;
import io.toro.coder.ui.dnd.CoderDNDUtil;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.xtend.common.ui.control.ConfigurableLabelProvider;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.sql.AbstractSqlService;
import io.toro.gloop.service.sql.SqlServiceType;
import io.toro.martini.database.SchemaTableDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

@SuppressWarnings("all")
public abstract class AbstractGloopSqlServiceEditor<T extends AbstractGloopSqlServiceObservable<S>, S extends AbstractSqlService> extends AbstractConnectionServiceEditor<T, S> implements IPersistableEditor, ITabbedPropertySheetPageContributor {
  /**
   * Statement kinds passed to the toStatement hooks. INSERT is used for insert services, while
   * select, delete and update services get an _AND or _OR variant depending on the drop operation.
   */
  public static enum StatementType {
    INSERT,
    
    SELECT,
    
    SELECT_AND,
    
    SELECT_OR,
    
    DELETE,
    
    DELETE_AND,
    
    DELETE_OR,
    
    UPDATE,
    
    UPDATE_AND,
    
    UPDATE_OR;
  }
  
  /**
   * Memento key under which the Show System checkbox state is saved and restored.
   */
  private static final String KEY_SHOW_SYSTEM = "showSystem";
  
  /**
   * Shared by the tree input, the quick outline adapter and the SQL source viewer configuration.
   * Its connection pool name follows the service's connectionName.
   */
  protected DatabaseMetadata databaseMetadata = new DatabaseMetadata();
  
  /**
   * Created in doInit and given the database tree viewer once the design page is built.
   */
  @Accessors
  private GloopSqlTableOutline tableOutline;
  
  /**
   * Stays null until doCreateDesignPage runs, so getAdapter returns null for the quick outline
   * before then.
   */
  private GloopSqlQuickContentOutlineAdapter quickOutlineAdapter;
  
  /**
   * Mirrors the tree's current selection and starts empty. Drag support reads it rather than
   * querying the viewer.
   */
  protected final IObservableValue<IStructuredSelection> databaseTreeSelection = new WritableValue<IStructuredSelection>(StructuredSelection.EMPTY, IStructuredSelection.class);
  
  /**
   * Defaults to false, may be overwritten by restoreState, and is bound two-way to the Show System
   * checkbox.
   */
  protected final IObservableValue<Boolean> showSystem = new WritableValue<Boolean>(Boolean.valueOf(false), Boolean.class);
  
  private SourceViewer statementViewer;
  
  private TreeViewer databaseTreeViewer;
  
  @Override
  protected void doInit(@Extension final IEditorSite site, final IEditorInput input) throws PartInitException {
    super.doInit(site, input);
    this.tableOutline = new GloopSqlTableOutline();
    final ModelPropertyChangeListener listener = (ModelPropertyChangeEvent event) -> {
      String propertyName = event.getSourcePropertyName();
      if (propertyName != null) {
        switch (propertyName) {
          case "sqlType":
          case "query":
            this.generateModels();
            break;
          case "connectionName":
            // Blank names are skipped here, so the metadata keeps pointing at the previous pool.
            // The initial assignment after registration copies the name even when it is blank.
            if (!StringUtils.isBlank(this.gloopService.getConnectionName())) {
              this.databaseMetadata.setConnectionPoolName(this.gloopService.getConnectionName());
              this.databaseTreeViewer.refresh();
            }
            break;
          default:
            break;
        }
      }
    };
    this.gloopService.addModelPropertyChangeListener("changed", listener);
    this.databaseMetadata.setConnectionPoolName(this.gloopService.getConnectionName());
  }
  
  @Override
  public void saveState(final IMemento memento) {
    // Stores the checkbox state so the Show System choice survives editor restarts.
    super.saveState(memento);
    memento.putBoolean(AbstractGloopSqlServiceEditor.KEY_SHOW_SYSTEM, this.showSystem.getValue().booleanValue());
  }
  
  @Override
  public void restoreState(final IMemento memento) {
    super.restoreState(memento);
    // If the key is missing, showSystem keeps its default of false, because setValue is only
    // reached with a non-null stored value.
    if (memento.getBoolean(AbstractGloopSqlServiceEditor.KEY_SHOW_SYSTEM) != null) {
      this.showSystem.setValue(memento.getBoolean(AbstractGloopSqlServiceEditor.KEY_SHOW_SYSTEM));
    }
  }
  
  @Override
  protected void handleInputGloopServiceChanged(final T it) {
    // After the base handling, copies the connection name, SQL type and query from the new input
    // into this editor's service. It then adds the input's input and output model properties to
    // the service's own models.
    super.handleInputGloopServiceChanged(it);
    ObjectExtensions.<AbstractGloopSqlServiceObservable<S>>operator_doubleArrow(this.gloopService, ((Procedures.Procedure1<AbstractGloopSqlServiceObservable<S>>) (AbstractGloopSqlServiceObservable<S> it_1) -> {
      it_1.setConnectionName(it.getConnectionName());
      it_1.setSqlType(it.getSqlType());
      it_1.setQuery(it.getQuery());
      this.addProperties(((GloopModel) it.getInputModel().getGloopObject()), it_1.getInputModel());
      this.addProperties(((GloopModel) it.getOutputModel().getGloopObject()), it_1.getOutputModel());
    }));
  }
  
  /**
   * Empty hook for subclasses. It runs before the Refresh action is added, so anything added here
   * appears above Refresh in the tree's context menu.
   */
  protected void createDatabaseTreeMenu(final MenuManager menuManager) {
  }
  
  /**
   * Empty hook, called after both providers are installed on the tree but before its input is set.
   */
  protected void configureDatabaseTree(final LazyDatabaseMetadataContentProvider contentProvider, final DatabaseMetadataLabelProvider labelProvider) {
  }
  
  /**
   * Used by the toolbar refresh button. It refreshes only the selected elements, or the whole tree
   * when nothing is selected.
   */
  protected void refreshDatabaseTree() {
    this.refreshSelectedElements();
  }
  
  /**
   * True when at least one selected element is a column. A null or empty selection gives false.
   */
  protected boolean isTableColumnSelection(final IStructuredSelection selection) {
    if (((selection != null) && IterableExtensions.<Object>exists(selection.toList(), ((Functions.Function1<Object, Boolean>) (Object it) -> {
      return (it instanceof SchemaTableDatabase.Table.Column);
    })))) {
      return true;
    }
    return false;
  }
  
  /**
   * True when at least one selected element is a TableElement. A null or empty selection gives
   * false.
   */
  protected boolean isTableSelection(final IStructuredSelection selection) {
    if (((selection != null) && IterableExtensions.<Object>exists(selection.toList(), ((Functions.Function1<Object, Boolean>) (Object it) -> {
      return (it instanceof TableElement);
    })))) {
      return true;
    }
    return false;
  }
  
  /**
   * Inserts at the caret with a replace length of 0, so any selected text is kept. A failing
   * document replace is rethrown unchecked. Requires the statement viewer to exist.
   */
  protected void insertStatementText(final String text) {
    try {
      final int offset = this.statementViewer.getTextWidget().getCaretOffset();
      this.statementViewer.getDocument().replace(offset, 0, text);
    } catch (Throwable e) {
      throw Exceptions.sneakyThrow(e);
    }
  }
  
  /**
   * A table takes priority over columns, and only the first table is used. For a selection of
   * column a, table t and column b, only t is passed on. Without a table, all selected columns are
   * collected in selection order. queryType may be null when the service matches no known type,
   * and it is passed through unchanged.
   */
  protected boolean insertSelectionAsText(final IStructuredSelection selection, final AbstractGloopSqlServiceEditor.StatementType queryType) {
    boolean inserted = false;
    if (selection != null) {
      final List<?> list = selection.toList();
      final TableElement tableElem = IterableExtensions.<TableElement>head(Iterables.<TableElement>filter(list, TableElement.class));
      if (tableElem != null) {
        // The result is true once a hook is called, even if the hook adds no text.
        this.toStatement(tableElem.getTable(), queryType);
        inserted = true;
      } else {
        final List<SchemaTableDatabase.Table.Column> tableColumns = IterableExtensions.<SchemaTableDatabase.Table.Column>toList(Iterables.<SchemaTableDatabase.Table.Column>filter(list, SchemaTableDatabase.Table.Column.class));
        if (!tableColumns.isEmpty()) {
          this.toStatement(tableColumns, queryType);
          inserted = true;
        }
      }
    }
    return inserted;
  }
  
  /**
   * Empty here, so a table drop reports success without changing the statement unless a subclass
   * overrides this.
   */
  protected void toStatement(final SchemaTableDatabase.Table table, final AbstractGloopSqlServiceEditor.StatementType queryType) {
  }
  
  /**
   * Empty here, so a column drop likewise reports success without text unless overridden.
   */
  protected void toStatement(final List<SchemaTableDatabase.Table.Column> tableColumns, final AbstractGloopSqlServiceEditor.StatementType queryType) {
  }
  
  @Override
  public <A extends Object> A getAdapter(final Class<A> adapter) {
    // Serves the quick outline adapter built in the design page and delegates every other adapter
    // type to the base editor.
    if (Objects.equal(adapter, QuickContentOutlineAdapter.class)) {
      return (A) this.quickOutlineAdapter;
    }
    return super.<A>getAdapter(adapter);
  }
  
  @Override
  protected void createToolBar(final Composite parent) {
    // Lays out a two-column row: a label and a read-only combo that grabs the remaining width.
    Controls.fillGridLayout(parent, 2);
    Controls.newLabel(parent, "Type:");
    Controls.newComboViewer(parent, SWT.READ_ONLY, ((Procedures.Procedure1<ComboViewer>) (ComboViewer it) -> {
      Controls.hGrab(Controls.fillHGridData(it.getControl()));
      it.setContentProvider(ArrayContentProvider.getInstance());
      Controls.<SqlServiceType>labelProvider(it, SqlServiceType.class, ((Procedures.Procedure1<ConfigurableLabelProvider<SqlServiceType>>) (ConfigurableLabelProvider<SqlServiceType> it_1) -> {
        final Functions.Function1<SqlServiceType, String> _function = (SqlServiceType it_2) -> {
          return StringUtil.prettifyEnum(it_2);
        };
        it_1.setText(_function);
      }));
      // Lists every SqlServiceType with prettified labels. The selection is bound two-way to the
      // service's sqlType property.
      it.setInput(SqlServiceType.values());
      this.bindingContext.bindSelection(it, this.bindingContext.<SqlServiceType>beanValue(this.gloopService, "sqlType"));
    }));
  }
  
  @Override
  public void doCreateDesignPage(final Composite parent) {
    // The page is a horizontal sash with the database tree on the left and the statement editor on
    // the right.
    Controls.newHSash(parent, ((Procedures.Procedure1<SashForm>) (SashForm it) -> {
      Controls.grabBoth(Controls.fillGridData(it));
      Controls.newComposite(it, ((Procedures.Procedure1<Composite>) (Composite parentContainer) -> {
        // Three columns hold the label, the Show System checkbox and the refresh toolbar. The tree
        // below spans all three.
        Controls.fillGridLayout(parentContainer, 3);
        Controls.newLabel(parentContainer, "Database:");
        Controls.newCheckButton(parentContainer, "Show System", ((Procedures.Procedure1<Button>) (Button it_1) -> {
          Controls.rightCenter(Controls.hGrab(Controls.defaultGridData(it_1)));
          this.bindingContext.bind(it_1, this.showSystem);
        }));
        Controls.newFlatToolBar(parentContainer, ((Procedures.Procedure1<ToolBar>) (ToolBar it_1) -> {
          CoderStyleUtil.styleFlatButton(it_1);
          Controls.rightCenter(Controls.defaultGridData(it_1));
          Controls.newPushToolItem(it_1, ((Procedures.Procedure1<ToolItem>) (ToolItem it_2) -> {
            it_2.setImage(CoderUIPlugin.getImage("refresh"));
            it_2.setToolTipText(GloopSqlMessages.refreshDbInfo());
            Controls.onSelection(it_2, ((Procedures.Procedure1<SelectionEvent>) (SelectionEvent it_3) -> {
              this.refreshDatabaseTree();
            }));
          }));
        }));
        // VIRTUAL suits the lazy content provider, and MULTI lets several columns be selected and
        // dragged together.
        this.databaseTreeViewer = Controls.<TreeViewer>newTree(parentContainer, ((SWT.VIRTUAL | SWT.MULTI) | SWT.BORDER), ((Procedures.Procedure1<TreeViewer>) (TreeViewer treeViewer) -> {
          Controls.hSpan(Controls.grabBoth(Controls.fillGridData(treeViewer.getControl())), 3);
          final LazyDatabaseMetadataContentProvider dbContentProvider = new LazyDatabaseMetadataContentProvider(this.integrateInstance, this.instanceMngr);
          treeViewer.setContentProvider(dbContentProvider);
          final DatabaseMetadataLabelProvider dbLabelProvider = new DatabaseMetadataLabelProvider();
          treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(dbLabelProvider));
          this.configureDatabaseTree(dbContentProvider, dbLabelProvider);
          // Dragging uses the mirrored selection observable as the drag payload.
          final Functions.Function1<DragSourceEvent, IStructuredSelection> _function = (DragSourceEvent it_1) -> {
            return ((IStructuredSelection) this.databaseTreeSelection.getValue());
          };
          Controls.localDragSupport(treeViewer, _function);
          // The input is set only after configureDatabaseTree has run, so subclass adjustments
          // apply before the first load.
          treeViewer.setInput(this.databaseMetadata);
          this.tableOutline.setDatabaseMetadataViewer(treeViewer);
          final ISelectionChangedListener _function_1 = (SelectionChangedEvent it_1) -> {
            this.databaseTreeSelection.setValue(it_1.getStructuredSelection());
          };
          treeViewer.addSelectionChangedListener(_function_1);
          this.quickOutlineAdapter = new GloopSqlQuickContentOutlineAdapter(treeViewer);
          this.quickOutlineAdapter.setDatabaseMetadata(this.databaseMetadata);
          // Resolves to the private TreeViewer overload, which in turn calls the protected
          // MenuManager hook.
          this.createDatabaseTreeMenu(treeViewer);
          // Because showSystem is read inside the side effect, toggling the checkbox pushes the
          // new flag to the provider and refreshes the tree again.
          ISideEffect.create(Controls.guard(treeViewer.getControl(), ((Runnable) () -> {
            dbContentProvider.setShowSystem(this.showSystem.getValue().booleanValue());
            treeViewer.refresh();
          })));
        }));
      }));
      Controls.newComposite(it, ((Procedures.Procedure1<Composite>) (Composite parentContainer) -> {
        // Two columns hold the Statement label and its toolbar. The bordered editor container
        // below spans both.
        Controls.fillGridLayout(parentContainer, 2);
        Controls.newLabel(parentContainer, "Statement:");
        Controls.newFlatToolBar(parentContainer, ((Procedures.Procedure1<ToolBar>) (ToolBar it_1) -> {
          CoderStyleUtil.styleFlatButton(it_1);
          Controls.rightCenter(Controls.defaultGridData(it_1));
          Controls.newPushToolItem(it_1, ((Procedures.Procedure1<ToolItem>) (ToolItem it_2) -> {
            it_2.setImage(CoderUIPlugin.getImage("refresh"));
            it_2.setToolTipText(GloopSqlMessages.refreshIoModels());
            Controls.onSelection(it_2, ((Procedures.Procedure1<SelectionEvent>) (SelectionEvent it_3) -> {
              // Lets the user regenerate the I/O models on demand. This is still subject to the
              // guard in generateModels.
              this.generateModels();
            }));
          }));
        }));
        Controls.newComposite(parentContainer, SWT.BORDER, ((Procedures.Procedure1<Composite>) (Composite statementContainer) -> {
          Controls.fillGridLayout(statementContainer);
          Controls.hSpan(Controls.grabBoth(Controls.fillGridData(statementContainer)), 2);
          final SourceViewer viewer = SourceViewerFactory.makeSourceViewer(statementContainer, true, (SWT.H_SCROLL | SWT.V_SCROLL), null);
          this.statementViewer = ObjectExtensions.<SourceViewer>operator_doubleArrow(viewer, ((Procedures.Procedure1<SourceViewer>) (SourceViewer viewer_1) -> {
            Controls.grabBoth(Controls.fillGridData(viewer_1.getControl()));
            final MenuManager menuMngr = new MenuManager();
            SourceViewerFactory.addBasicSourceViewerActions(viewer_1, menuMngr);
            menuMngr.add(new Separator("launch"));
            viewer_1.getTextWidget().setMenu(menuMngr.createContextMenu(viewer_1.getTextWidget()));
            this.getSite().registerContextMenu(menuMngr, viewer_1);
            // Removes the listed contributions from the statement context menu after other
            // plug-ins register theirs.
            MenuFilter.filter(menuMngr, new String[] { "ValidationCommand", "team.main", "org.eclipse.debug.ui.contextualLaunch.run.submenu", "org.eclipse.debug.ui.contextualLaunch.debug.submenu" });
            SourceViewerFactory.supportUndo(viewer_1);
            viewer_1.configure(new SqlSourceViewerConfiguration(this.databaseMetadata));
            viewer_1.getTextWidget().setFont(JFaceResources.getTextFont());
            // A fresh document is installed and the undo history is reset before binding, so undo
            // starts from an empty history.
            viewer_1.setDocument(new Document());
            viewer_1.getUndoManager().reset();
            // Keeps the statement text and the service's query property in sync through a delayed
            // binding.
            this.bindingContext.bindDelayed(viewer_1, this.bindingContext.<String>beanValue(this.gloopService, "query"));
            // Copy drops join the conditions with OR, other drops with AND
            final Procedures.Procedure2<DropTargetEvent, ISelection> _function_1 = (DropTargetEvent event, ISelection selection) -> {
              // Starts at 0, which is DND.DROP_NONE, so the drop is rejected unless text was
              // inserted. On success the original operation is kept.
              int detail = 0;
              if (selection instanceof IStructuredSelection) {
                AbstractGloopSqlServiceEditor.StatementType queryType = null;
                // Insert services use INSERT whatever the drop operation.
                if (this.gloopService.isInsert()) {
                  queryType = AbstractGloopSqlServiceEditor.StatementType.INSERT;
                } else if (this.gloopService.isSelect()) {
                  queryType = CoderDNDUtil.isDropCopy(event.detail) ? AbstractGloopSqlServiceEditor.StatementType.SELECT_OR : AbstractGloopSqlServiceEditor.StatementType.SELECT_AND;
                } else if (this.gloopService.isDelete()) {
                  queryType = CoderDNDUtil.isDropCopy(event.detail) ? AbstractGloopSqlServiceEditor.StatementType.DELETE_OR : AbstractGloopSqlServiceEditor.StatementType.DELETE_AND;
                } else if (this.gloopService.isUpdate()) {
                  queryType = CoderDNDUtil.isDropCopy(event.detail) ? AbstractGloopSqlServiceEditor.StatementType.UPDATE_OR : AbstractGloopSqlServiceEditor.StatementType.UPDATE_AND;
                }
                if (this.insertSelectionAsText((IStructuredSelection) selection, queryType)) {
                  event.feedback = DND.FEEDBACK_SELECT;
                  detail = event.detail;
                }
              }
              event.detail = detail;
            };
            Controls.localDropSupport(viewer_1.getTextWidget(), _function_1);
          }));
        }));
        // Error row with an error icon. The side effect hides it from the grid when errorMessage
        // is null. Otherwise it shows the pair's key as the text and its value as the tooltip.
        // requestLayout then lets the parent reflow around the row.
        Controls.newCLabel(parentContainer, "", ((Procedures.Procedure1<CLabel>) (CLabel it_1) -> {
          it_1.setImage(CoderUIPlugin.getImage("error"));
          Controls.hSpan(Controls.hGrab(Controls.fillHGridData(it_1)), 2);
          ISideEffect.create(Controls.guard(it_1, ((Runnable) () -> {
            if (this.errorMessage.getValue() == null) {
              GridUtil.exclude(it_1);
            } else {
              it_1.setText(this.errorMessage.getValue().getKey());
              it_1.setToolTipText(this.errorMessage.getValue().getValue());
              GridUtil.include(it_1);
            }
            it_1.getParent().requestLayout();
          })));
        }));
      }));
      // Equal weights give both panes half of the sash width.
      it.setWeights(new int[] { 500, 500 });
    }));
  }
  
  @Override
  protected void generateModels() {
    if (((this.gloopService.getSqlType() == null) || StringUtils.isBlank(this.gloopService.getQuery()))) {
      return;
    }
    super.generateModels();
  }
  
  @Override
  protected Map<String, Object> getGloopServiceAttributes() {
    return Collections.<String, Object>unmodifiableMap(CollectionLiterals.<String, Object>newHashMap(
      Pair.<String, SqlServiceType>of("sqlServiceType", this.gloopService.getSqlType()), Pair.<String, String>of("sqlStatement", this.gloopService.getQuery())));
  }
  
  /**
   * Builds the tree's context menu: subclass items first, then a Refresh action. Releasing F5 on
   * the tree calls the same refresh as the menu action.
   */
  private void createDatabaseTreeMenu(final TreeViewer treeViewer) {
    final Consumer<ActionUtil.ActionBuilder> _function = (ActionUtil.ActionBuilder a) -> {
      a.setText("Refresh");
      a.setImage(CoderUIPlugin.getImageDescriptor("refresh"));
      a.setAccelerator(SWT.F5);
      a.onRun(() -> {
        this.refreshSelectedElements();
      });
    };
    final Action refreshAction = ActionUtil.ActionBuilder.build(_function);
    final MenuManager mngr = new MenuManager();
    this.createDatabaseTreeMenu(mngr);
    mngr.add(refreshAction);
    treeViewer.getTree().setMenu(mngr.createContextMenu(treeViewer.getTree()));
    final Procedures.Procedure1<KeyEvent> _function_1 = (KeyEvent it) -> {
      this.refreshSelectedElements();
    };
    Controls.onKeyReleased(treeViewer.getTree(), 0, SWT.F5, _function_1);
  }
  
  private void refreshSelectedElements() {
    // Each selected element is refreshed along with its labels, so two selected schemas cause two
    // refresh calls. With an empty selection the whole tree is refreshed.
    final Object[] elements = this.databaseTreeViewer.getStructuredSelection().toArray();
    if (elements.length != 0) {
      final Consumer<Object> _function = (Object it) -> {
        this.databaseTreeViewer.refresh(it, true);
      };
      Arrays.<Object>asList(elements).forEach(_function);
    } else {
      this.databaseTreeViewer.refresh();
    }
  }
  
  @Pure
  public GloopSqlTableOutline getTableOutline() {
    return this.tableOutline;
  }
  
  public void setTableOutline(final GloopSqlTableOutline tableOutline) {
    this.tableOutline = tableOutline;
  }
}
