/*
 * Process-wide registry of controllers, kept in a list guarded by the instance lock. It also
 * fronts ControllerRoot's run queue, where actions are keyed by the controller's class name.
 * removeController queues the removal and then calls executeActions. removeControllerImmediate
 * takes the controller out of the list under the lock and calls onDetached outside it.
 */
package com.sellarel.framework.data.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有存活控制器的登记处；移除时控制器收到 onDetached。
 */
public final class ControllerRootImpl implements ControllerManager {

	private static final ControllerRootImpl instance = new ControllerRootImpl();

	private final List<AbstractController<?>> controllers = new ArrayList<>();

	private ControllerRootImpl() {
	}

	public static ControllerRootImpl getInstance() {
		return instance;
	}

	@Override
	public void addController(AbstractController<?> controller) {
		addController(controller, true);
	}

	@Override
	public synchronized void addController(AbstractController<?> controller, boolean isTaskTail) {
		// A controller already in the list is ignored. isTaskTail chooses between appending it and
		// inserting it at the front.
		if (!controllers.contains(controller))
			controllers.add(isTaskTail ? controllers.size() : 0, controller);
	}

	/**
	 * 在主线程空闲时移除。
	 */
	@Override
	public void removeController(final AbstractController<?> controller) {
		post(controller, new Runnable() {
			@Override
			public void run() {
				removeControllerImmediate(controller);
			}
		});
		executeActions();
	}

	/**
	 * 为控制器排入一个动作，{@link #executeActions()} 时交给主线程（见 {@link ControllerRoot.RunQueue}）。
	 */
	public void post(AbstractController<?> controller, Runnable action) {
		postDelayed(controller, action, 0);
	}

	public void postDelayed(AbstractController<?> controller, Runnable action, long delayMillis) {
		// Actions are keyed by class name, so two controllers of the same class share one key.
		ControllerRoot.getRunQueue().postDelayed(controller.getClass().getName(), action, delayMillis);
	}

	public void removeCallbacks(AbstractController<?> controller, Runnable action) {
		ControllerRoot.getRunQueue().removeCallbacks(action);
	}

	public void executeActions() {
		ControllerRoot.getRunQueue().executeActions();
	}

	@Override
	public synchronized boolean containController(AbstractController<?> controller) {
		return controllers.contains(controller);
	}

	@Override
	public void removeControllerImmediate(AbstractController<?> controller) {
		synchronized (this) {
			// A controller that is not in the list returns early, so onDetached runs at most once
			// for each successful removal.
			if (!controllers.remove(controller))
				return;
		}
		// onDetached runs outside the lock, so observer cleanup does not block other registry
		// calls.
		controller.onDetached();
	}

	public void removeAllController() {
		List<AbstractController<?>> all;
		synchronized (this) {
			// Loops over a snapshot, so removing controllers does not change the list being
			// iterated.
			all = new ArrayList<>(controllers);
		}
		for (AbstractController<?> controller : all)
			removeControllerImmediate(controller);
	}
}
