package com.evvania.katalon.onboarding.domain.tour;

import com.evvania.katalon.composer.components.log.LoggerSingleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A step of a tour. It ends once, completed, left or failed, and tells every listener how.
 */
public abstract class StepHandler {
    /**
     * Whether the step has ended.
     */
    public volatile boolean isDisposed;

    private final String id;

    private StepGroupHandler group;

    private final List<IStepListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param id the step's id.
     */
    protected StepHandler(String id) {
        this.id = id;
    }

    /**
     * @return the step's id.
     */
    public String getId() {
        return id;
    }

    /**
     * @return the step's group.
     */
    public StepGroupHandler getGroup() {
        return group;
    }

    void setGroup(StepGroupHandler group) {
        this.group = group;
    }

    /**
     * Adds a listener told how the step ends.
     */
    public void addStepListener(IStepListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts the step.
     */
    public abstract void setUp();

    /**
     * Ends the step as done.
     */
    public void completeStep() {
        if (end()) {
            notifyListeners(listener -> {
                try {
                    listener.onActionCompleted();
                } catch (Exception e) {
                    LoggerSingleton.logError(e);
                }
            });
        }
    }

    /**
     * Ends the step as failed.
     */
    public void error(Exception e) {
        if (end()) {
            notifyListeners(listener -> listener.onError(e));
        }
    }

    /**
     * Ends the step as left by the user.
     */
    protected void exit() {
        if (end()) {
            notifyListeners(IStepListener::onExit);
        }
    }

    /**
     * Tells the listeners that the user stays in the tour.
     */
    protected void resume() {
        notifyListeners(IStepListener::onResume);
    }

    /**
     * Marks the step ended and releases what it shows.
     *
     * @return false when it had ended already.
     */
    protected boolean end() {
        if (isDisposed) {
            return false;
        }
        isDisposed = true;
        return true;
    }

    private void notifyListeners(Consumer<IStepListener> call) {
        listeners.forEach(call);
    }
}
