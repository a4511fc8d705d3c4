/*
 * Stand-in for the database plug-in's SqlSourceViewerConfiguration: SQL keywords in bold colour and
 * completion of the metadata's table and column names (MOD1+Space, or after a '.').
 */
package io.toro.coder.database.ui.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import io.toro.martini.database.SchemaTableDatabase;

public class SqlSourceViewerConfiguration extends SourceViewerConfiguration {
    static final String[] KEYWORDS = { "select", "from", "where", "and", "or", "not", "insert", "into", "values", "update", "set",
            "delete", "join", "inner", "left", "right", "on", "group", "by", "order", "having", "as", "distinct", "null", "is", "in", "like",
            "between", "limit", "asc", "desc" };

    private final DatabaseMetadata databaseMetadata;

    public SqlSourceViewerConfiguration(DatabaseMetadata databaseMetadata) {
        this.databaseMetadata = databaseMetadata;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        IWordDetector words = new IWordDetector() {
            @Override
            public boolean isWordStart(char c) {
                return Character.isLetter(c);
            }

            @Override
            public boolean isWordPart(char c) {
                return Character.isLetterOrDigit(c) || c == '_';
            }
        };
        WordRule rule = new WordRule(words, Token.UNDEFINED, true);
        Token keyword = new Token(new TextAttribute(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA), null, SWT.BOLD));
        for (String k : KEYWORDS) {
            rule.addWord(k, keyword);
        }
        RuleBasedScanner scanner = new RuleBasedScanner();
        scanner.setRules(rule);
        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
        reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant assistant = new ContentAssistant();
        assistant.setContentAssistProcessor(new NameProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
        assistant.enableAutoActivation(true);
        sourceViewer.getTextWidget().addVerifyKeyListener(e -> {
            if (e.stateMask == SWT.MOD1 && e.character == ' ') {
                e.doit = false;
                ((ITextOperationTarget) sourceViewer).doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
            }
        });
        return assistant;
    }

    /** Table and column names of the metadata that start with the word before the caret. */
    List<String> proposals(String prefix) {
        List<String> names = new ArrayList<>();
        String lower = prefix.toLowerCase(Locale.ROOT);
        for (SchemaMetadata schema : databaseMetadata.getSchemas()) {
            schema.getTables().forEach((table, columns) -> {
                names.add(table.name());
                columns.stream().map(SchemaTableDatabase.Table.Column::name).forEach(names::add);
            });
        }
        return names.stream().distinct().filter(n -> n.toLowerCase(Locale.ROOT).startsWith(lower)).sorted().toList();
    }

    private class NameProcessor implements IContentAssistProcessor {
        @Override
        public ICompletionProposal[] computeCompletionProposals(org.eclipse.jface.text.ITextViewer viewer, int offset) {
            String text = viewer.getDocument().get();
            int start = offset;
            while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_')) {
                start--;
            }
            int wordStart = start;
            return proposals(text.substring(start, offset)).stream()
                    .map(n -> new CompletionProposal(n, wordStart, offset - wordStart, n.length())).toArray(ICompletionProposal[]::new);
        }

        @Override
        public IContextInformation[] computeContextInformation(org.eclipse.jface.text.ITextViewer viewer, int offset) {
            return null;
        }

        @Override
        public char[] getCompletionProposalAutoActivationCharacters() {
            return new char[] { '.' };
        }

        @Override
        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        @Override
        public String getErrorMessage() {
            return null;
        }

        @Override
        public IContextInformationValidator getContextInformationValidator() {
            return null;
        }
    }
}
