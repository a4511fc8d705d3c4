/*
 * Builds a searchable table outline of database metadata inside a popup and applies the chosen row
 * to an externally owned tree viewer. createContentOutline creates a GloopSqlTableOutline and
 * hands it whatever metadata setDatabaseMetadata stored earlier. It wires mouse-up and Enter on
 * the table, and Enter in the search field, to doSelectionAndClose. That method selects and
 * reveals the item in the tree, optionally expands it one level, and then runs the close callback.
 * setDatabaseMetadata must be called before createContentOutline for the outline to show any
 * metadata.
 */
package io.toro.coder.gloop.sql.ui;

import io.toro.coder.database.ui.sql.DatabaseMetadata;
import io.toro.coder.gloop.sql.ui.outline.GloopSqlTableOutline;
import io.toro.coder.ui.outline.QuickContentOutlineAdapter;
import io.toro.coder.xtend.common.ui.control.Controls;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;

@Accessors(AccessorType.NONE)
class GloopSqlQuickContentOutlineAdapter implements QuickContentOutlineAdapter {
  private final TreeViewer treeViewer;
  
  @Accessors(AccessorType.PUBLIC_SETTER)
  private DatabaseMetadata databaseMetadata;
  
  @Override
  public void createContentOutline(final Composite parent, final ISelection selection, final Runnable closeListener) {
    GloopSqlTableOutline outline = new GloopSqlTableOutline();
    outline.createControl(parent);
    if (this.databaseMetadata != null) {
      outline.setDatabaseMetadata(this.databaseMetadata);
    }
    Controls.grabBoth(Controls.fillGridData(outline.getControl()));
    final TableViewer outlineViewer = outline.getOutlineViewer();
    Controls.onMouseUp(outlineViewer.getTable(), (MouseEvent it) -> {
      // MOD1 is SWT's primary modifier (Ctrl, or Command on macOS); holding it while clicking also
      // expands the chosen node.
      this.doSelectionAndClose(outlineViewer.getStructuredSelection(), (it.stateMask & SWT.MOD1) != 0, closeListener);
    });
    Controls.onKeyPressed(outlineViewer.getTable(), 0, SWT.CR, (KeyEvent it) -> {
      this.doSelectionAndClose(outlineViewer.getStructuredSelection(), false, closeListener);
    });
    Controls.onKeyPressed(outlineViewer.getTable(), SWT.MOD1, SWT.CR, (KeyEvent it) -> {
      this.doSelectionAndClose(outlineViewer.getStructuredSelection(), true, closeListener);
    });
    Controls.onKeyPressed(outline.getSearchText(), 0, SWT.CR, (KeyEvent it) -> {
      this.doSelectionAndClose(outlineViewer.getStructuredSelection(), false, closeListener);
    });
    // Focus is set after the current event finishes, and this step is skipped if the popup has
    // already been disposed by then.
    parent.getDisplay().asyncExec(() -> {
      if (!outline.getControl().isDisposed()) {
        outline.setFocus();
      }
    });
  }
  
  @Override
  public String getInfoText(final ISelection selection) {
    // The hint names the platform's MOD1 key, the same modifier that triggers expansion.
    return GloopSqlMessages.quickOutlineNavigate(KeyStroke.getInstance(SWT.MOD1).format());
  }
  
  public void doSelectionAndClose(final IStructuredSelection selection, final boolean expand, final Runnable closeListener) {
    // The selection is applied even when it is empty, which clears the tree's selection; reveal
    // and expand need a first element.
    this.treeViewer.setSelection(selection);
    if (!selection.isEmpty()) {
      this.treeViewer.reveal(selection.getFirstElement());
      if (expand) {
        this.treeViewer.expandToLevel(selection.getFirstElement(), 1);
      }
    }
    closeListener.run();
  }
  
  public GloopSqlQuickContentOutlineAdapter(final TreeViewer treeViewer) {
    super();
    this.treeViewer = treeViewer;
  }
  
  public void setDatabaseMetadata(final DatabaseMetadata databaseMetadata) {
    this.databaseMetadata = databaseMetadata;
  }
}
