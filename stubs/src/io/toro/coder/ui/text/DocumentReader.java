/* Stand-in for the IDE's DocumentReader: the document of a workspace file, through its file buffer. */
package io.toro.coder.ui.text;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

public final class DocumentReader implements AutoCloseable {
    private final IPath path;
    private final IDocument document;

    private DocumentReader(IPath path) throws CoreException {
        this.path = path;
        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        manager.connect(path, LocationKind.IFILE, null);
        document = manager.getTextFileBuffer(path, LocationKind.IFILE).getDocument();
    }

    public static DocumentReader read(IFile file) throws CoreException {
        return new DocumentReader(file.getFullPath());
    }

    public IDocument getDocument() {
        return document;
    }

    @Override
    public void close() throws CoreException {
        FileBuffers.getTextFileBufferManager().disconnect(path, LocationKind.IFILE, null);
    }
}
