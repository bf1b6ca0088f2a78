/*
 * Registers interface-to-implementation bindings for the onboarding repositories, manager,
 * controllers and tour registry on the default injector, then waits for the application
 * startup-complete event. When that event arrives, it builds the welcome dialog through the
 * Eclipse context saved during init and opens it. init must run before handleEvent, because
 * handleEvent relies on the stored context.
 */
package com.evvania.katalon.onboarding.addons;

import com.evvania.katalon.composer.components.event.EventBrokerSingleton;
import com.evvania.katalon.onboarding.application.controller.KnowledgeController;
import com.evvania.katalon.onboarding.application.controller.KnowledgeHubNavigationController;
import com.evvania.katalon.onboarding.application.service.KnowledgeManager;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeController;
import com.evvania.katalon.onboarding.core.application.controller.IKnowledgeHubNavigationController;
import com.evvania.katalon.onboarding.core.application.service.IKnowledgeManager;
import com.evvania.katalon.onboarding.core.domain.repository.IKnowledgeRepository;
import com.evvania.katalon.onboarding.core.domain.repository.ITourRepository;
import com.evvania.katalon.onboarding.domain.repository.KnowledgeRepository;
import com.evvania.katalon.onboarding.domain.repository.TourRepository;
import com.evvania.katalon.onboarding.onboardingtour.IOnboardingTourRegistry;
import com.evvania.katalon.onboarding.onboardingtour.OnboardingTourRegistry;
import com.evvania.katalon.onboarding.presentation.dialog.WelcomeDialog;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.InjectorFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class OnboardingAddon implements EventHandler {
    private IEventBroker eventBroker;
    /**
     * Holds the most recently created welcome dialog, replaced on each handled event.
     */
    private WelcomeDialog dialog;
    private IEclipseContext context;

    @PostConstruct
    public void init(IEclipseContext context) {
        // Takes the broker from the shared singleton rather than from the injected context.
        eventBroker = EventBrokerSingleton.getInstance().getEventBroker();
        this.context = context;
        // Bindings go onto the shared default injector, so they apply to later injections made
        // through it, not only to this context.
        IInjector injector = InjectorFactory.getDefault();
        injector.addBinding(ITourRepository.class).implementedBy(TourRepository.class);
        injector.addBinding(IKnowledgeRepository.class).implementedBy(KnowledgeRepository.class);
        injector.addBinding(IKnowledgeManager.class).implementedBy(KnowledgeManager.class);
        injector.addBinding(IKnowledgeController.class).implementedBy(KnowledgeController.class);
        injector.addBinding(IKnowledgeHubNavigationController.class).implementedBy(KnowledgeHubNavigationController.class);
        injector.addBinding(IOnboardingTourRegistry.class).implementedBy(OnboardingTourRegistry.class);
        // Subscribing after the bindings are added means they are already in place when the
        // startup event opens the dialog.
        eventBroker.subscribe("org/eclipse/e4/ui/LifeCycle/appStartupComplete", this);
    }

    @Override
    public void handleEvent(Event event) {
        // Creating the dialog through the stored context lets it receive injected services, and
        // each event builds a new dialog instance.
        dialog = ContextInjectionFactory.make(WelcomeDialog.class, context);
        dialog.open();
    }
}
