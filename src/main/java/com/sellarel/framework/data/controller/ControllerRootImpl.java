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
		if (!controllers.contains(controller))
			controllers.add(isTaskTail ? controllers.size() : 0, controller);
	}

	/**
	 * 在主线程空闲时移除（见 {@link ControllerRoot.RunQueue}）。
	 */
	@Override
	public void removeController(final AbstractController<?> controller) {
		ControllerRoot.RunQueue queue = ControllerRoot.getRunQueue();
		queue.post(controller.getClass().getName(), new Runnable() {
			@Override
			public void run() {
				removeControllerImmediate(controller);
			}
		});
		queue.executeActions();
	}

	@Override
	public synchronized boolean containController(AbstractController<?> controller) {
		return controllers.contains(controller);
	}

	@Override
	public void removeControllerImmediate(AbstractController<?> controller) {
		synchronized (this) {
			if (!controllers.remove(controller))
				return;
		}
		controller.onDetached();
	}

	public void removeAllController() {
		List<AbstractController<?>> all;
		synchronized (this) {
			all = new ArrayList<>(controllers);
		}
		for (AbstractController<?> controller : all)
			removeControllerImmediate(controller);
	}
}
