/*
 * Package-private contract for adding, checking and removing AbstractController instances, with an
 * optional task-tail flag on add and an immediate removal variant; BadTokenException is an
 * unchecked error type implementations can throw.
 */
package com.sellarel.framework.data.controller;

interface ControllerManager {

	public void addController(AbstractController<?> controller);
	public void addController(AbstractController<?> controller, boolean isTaskTail);
	public void removeController(AbstractController<?> Controller);
	public boolean containController(AbstractController<?> controller);
	public void removeControllerImmediate(AbstractController<?> Controller);

	public static class BadTokenException extends RuntimeException {
		private static final long serialVersionUID = 527690517424095372L;

		public BadTokenException() {
			super();
		}

		public BadTokenException(String detailMessage) {
			super(detailMessage);
		}
	}

}
