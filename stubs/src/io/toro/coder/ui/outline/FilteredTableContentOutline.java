/*
 * Stand-in for the IDE's FilteredTableContentOutline: an outline page with a search field over a table
 * viewer; the page is the selection provider of its site (the Outline view).
 */
package io.toro.coder.ui.outline;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import io.toro.coder.ui.util.SearchPatternFilter;
import org.eclipse.core.runtime.ListenerList;

public abstract class FilteredTableContentOutline extends Page implements IContentOutlinePage {
    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();
    private Composite control;
    private Text searchText;
    private TableViewer outlineViewer;

    public abstract void init();

    public abstract SearchPatternFilter makeFilter();

    public abstract IStructuredContentProvider makeContentProvider();

    public abstract IBaseLabelProvider makeLabelProvider();

    public abstract String getSearchMessage();

    @Override
    public void createControl(Composite parent) {
        control = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(control);
        searchText = new Text(control, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        searchText.setMessage(getSearchMessage());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(searchText);
        outlineViewer = new TableViewer(control, SWT.SINGLE | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outlineViewer.getControl());
        outlineViewer.setContentProvider(makeContentProvider());
        outlineViewer.setLabelProvider(makeLabelProvider());
        SearchPatternFilter filter = makeFilter();
        outlineViewer.addFilter(filter);
        searchText.addModifyListener(e -> {
            filter.setPattern(searchText.getText());
            outlineViewer.refresh();
            // a row stays selected while filtering: the first one left when the selection is filtered out
            if (outlineViewer.getStructuredSelection().isEmpty() && outlineViewer.getTable().getItemCount() > 0) {
                outlineViewer.setSelection(new StructuredSelection(outlineViewer.getElementAt(0)), true);
            }
        });
        outlineViewer.addSelectionChangedListener(e -> {
            SelectionChangedEvent event = new SelectionChangedEvent(this, e.getSelection());
            listeners.forEach(l -> l.selectionChanged(event));
        });
        init();
    }

    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public void setFocus() {
        searchText.setFocus();
    }

    public TableViewer getOutlineViewer() {
        return outlineViewer;
    }

    public Text getSearchText() {
        return searchText;
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public ISelection getSelection() {
        return outlineViewer == null ? StructuredSelection.EMPTY : outlineViewer.getSelection();
    }

    @Override
    public void setSelection(ISelection selection) {
        outlineViewer.setSelection(selection);
    }
}
