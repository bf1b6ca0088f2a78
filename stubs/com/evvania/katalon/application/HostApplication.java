/*
 * Stands in for the host IDE: its start. It creates the display and the host window, a context
 * holding the broker and the host's services, makes the onboarding add-on with it, posts the
 * start-up topic and shows the Knowledge Hub part in the window.
 */
package com.evvania.katalon.application;

import com.evvania.katalon.composer.components.event.EventBrokerSingleton;
import com.evvania.katalon.onboarding.addons.OnboardingAddon;
import com.evvania.katalon.onboarding.core.presentation.part.KnowledgeHubPart;
import com.evvania.katalon.testops.core.services.ITestOpsController;
import com.katalon.execution.controller.IExecutionController;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class HostApplication {
    /**
     * Starts the host and runs its event loop until the window closes.
     */
    public static void main(String[] args) {
        Display display = new Display();
        HostWindow window = start(display);
        while (!window.getShell().isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    /**
     * Opens the host window with the plug-in loaded.
     */
    public static HostWindow start(Display display) {
        HostWindow window = new HostWindow(display);
        IEventBroker eventBroker = EventBrokerSingleton.getInstance().getEventBroker();
        IEclipseContext context = EclipseContextFactory.create("host");
        context.set(IEventBroker.class, eventBroker);
        context.set(IExecutionController.class, window);
        context.set(ITestOpsController.class, window);
        ContextInjectionFactory.make(OnboardingAddon.class, context);
        eventBroker.post("org/eclipse/e4/ui/LifeCycle/appStartupComplete", null);
        IEclipseContext partContext = context.createChild("knowledge-hub");
        partContext.set(Composite.class, window.getHubArea());
        ContextInjectionFactory.make(KnowledgeHubPart.class, partContext);
        window.open();
        return window;
    }
}
