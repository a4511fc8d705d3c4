/* Stand-in for the IDE's NewFileWizardPage: location (a code folder) and name of a file with a fixed extension. */
package io.toro.coder.integrate.ui.resource;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.util.ISelectionListener;

/**
 * Lays out a location text and Browse button, then a name text spanning two columns; each edit
 * re-runs validate, which reports the first of blank location, invalid location or blank name.
 */
public class NewFileWizardPage extends AbstractNewFileWizardPage {
    private final String extension;
    private String defaultName = "";
    private Text locationText;
    private Text nameText;

    public NewFileWizardPage(String title, String message, String extension) {
        super("File Page", title, message);
        this.extension = extension;
        setPageComplete(false);
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = StringUtils.defaultString(defaultName);
    }

    @Override
    protected Composite createPage(Composite parent) {
        Composite page = CompositeBuilder.newComposite(parent, SWT.NONE).layout(GridLayoutFactory.fillDefaults().numColumns(3).create()).build();
        LabelBuilder.newLabel(page, "Location:").build();
        locationText = TextBuilder.newText(page)
                .text(getCoderWizard().getSelectedFolder().map(f -> f.getFullPath().toString()).orElse(""))
                .layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).build();
        ButtonBuilder.newButton(page, "Browse...")
                .selectionListener((ISelectionListener) e -> selectWorkspaceLocation().ifPresent(locationText::setText)).build();
        LabelBuilder.newLabel(page, "Name:").build();
        // defaultName is read only here, so setDefaultName has to be called before createPage.
        nameText = TextBuilder.newText(page).text(defaultName)
                .layoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create()).build();
        locationText.addModifyListener(e -> validate());
        nameText.addModifyListener(e -> validate());
        validate();
        return page;
    }

    private void validate() {
        if (StringUtils.isBlank(getLocation())) {
            updateErrorMessage("Location cannot be blank");
        } else if (!isValidLocation(getLocation())) {
            updateErrorMessage("Not a valid location, must be inside a code folder");
        } else if (StringUtils.isBlank(getFilename())) {
            updateErrorMessage("Name cannot be blank");
        } else if (isValidateName(getFilename())) {
            updateErrorMessage(null);
        }
    }

    @Override
    public String getFilename() {
        return nameText.getText();
    }

    @Override
    public String getFileExtension() {
        return extension;
    }

    @Override
    public String getLocation() {
        return locationText.getText();
    }
}
