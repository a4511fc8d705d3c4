/*
 * Wizard page where the user picks a workspace folder and a name for the new service file.
 * Location starts from the folder selected when the wizard opened, or empty, and can be typed or
 * chosen with Browse. Each edit or browse runs validate, which checks location then name and shows
 * the first problem. The wizard reads getFilename, getFileExtension and getLocation when it builds
 * the file.
 */
package io.toro.coder.gloop.sql.ui.wizard;

import io.toro.coder.integrate.ui.resource.AbstractNewFileWizardPage;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.coder.ui.util.ISelectionListener;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NewGloopSqlServiceWizardLocationPage extends AbstractNewFileWizardPage {

    private Text locationText;
    private Text nameText;

    protected NewGloopSqlServiceWizardLocationPage() {
        super("Location Page", "New Gloop SQL Service", "Enter location and name");
        // Starts incomplete so Next and Finish stay off until the fields have been checked.
        setPageComplete(false);
    }

    @Override
    protected Composite createPage(Composite composite) {
        // Three columns: label, text, Browse button; the name row's text spans the last two
        // columns so both fields line up.
        Composite page = CompositeBuilder.newComposite(composite, SWT.NONE)
                .layout(GridLayoutFactory.fillDefaults().numColumns(3).create())
                .build();

        LabelBuilder.newLabel(page, "Location:").build();

        locationText = TextBuilder.newText(page)
                .text(getCoderWizard().getSelectedFolder()
                        .map(f -> f.getFullPath().toString())
                        .orElse(""))
                .modifyListener(e -> validate())
                .layoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create())
                .build();

        ButtonBuilder.newButton(page, "Browse...")
                .selectionListener((ISelectionListener) e -> browseWorkspace())
                .build();

        LabelBuilder.newLabel(page, "Name:").build();

        nameText = TextBuilder.newText(page)
                .modifyListener(e -> validate())
                .layoutData(GridDataFactory.fillDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).create())
                .build();

        return page;
    }

    @Override
    public String getFilename() {
        return nameText.getText();
    }

    @Override
    public String getFileExtension() {
        // Given without a leading dot and passed as is to createFile.
        return "gloop";
    }

    @Override
    public String getLocation() {
        return locationText.getText();
    }

    protected Text getLocationText() {
        return locationText;
    }

    protected Text getNameText() {
        return nameText;
    }

    /**
     * Checks run in order and stop at the first failure, so a blank location hides any name
     * problem; the error clears only when isValidateName accepts the name.
     */
    private void validate() {
        if (StringUtils.isBlank(locationText.getText())) {
            updateErrorMessage("Location cannot be blank");
        } else if (!isValidLocation(locationText.getText())) {
            updateErrorMessage("Not a valid location, must be inside a code folder");
        } else if (StringUtils.isBlank(nameText.getText())) {
            updateErrorMessage("Name cannot be blank");
        } else if (isValidateName(nameText.getText())) {
            updateErrorMessage(null);
        }
    }

    private void browseWorkspace() {
        // A cancelled browse leaves the text unchanged; a choice sets it, which also fires the
        // modify listener, then validates again.
        selectWorkspaceLocation().ifPresent(location -> {
            locationText.setText(location);
            validate();
        });
    }
}
