/* Stand-in for the IDE's ActionUtil: builds an action. */
package io.toro.coder.ui.util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public final class ActionUtil {
    private ActionUtil() {
    }

    public static ActionBuilder newAction(String text) {
        return new ActionBuilder(text);
    }

    public static final class ActionBuilder {
        private final String text;
        private ImageDescriptor image;
        private Runnable onRun;

        private ActionBuilder(String text) {
            this.text = text;
        }

        public ActionBuilder image(ImageDescriptor image) {
            this.image = image;
            return this;
        }

        public ActionBuilder onRun(Runnable onRun) {
            this.onRun = onRun;
            return this;
        }

        public IAction build() {
            Action action = new Action(text, image) {
                @Override
                public void run() {
                    onRun.run();
                }
            };
            return action;
        }
    }
}
