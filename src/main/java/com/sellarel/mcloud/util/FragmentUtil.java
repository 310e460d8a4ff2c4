/*
 * Replaces the fragment in a container view. show() does it in one step; beginTransaction()
 * returns a Transaction that can first take custom animations and then commits the replace in
 * commitTo().
 */
package com.sellarel.mcloud.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 在容器中显示界面。
 */
public class FragmentUtil {

	/**
	 * 用 fragment 替换 containerId 中的界面。
	 */
	public static void show(FragmentManager manager, Fragment fragment, int containerId) {
		beginTransaction(manager, fragment).commitTo(containerId);
	}

	public static Transaction beginTransaction(FragmentManager manager, Fragment fragment) {
		return new Transaction(manager.beginTransaction(), fragment);
	}

	/**
	 * Wraps one FragmentTransaction for one fragment. setAnimations must come before commitTo,
	 * which adds the replace and commits, after which the transaction cannot be reused.
	 */
	public static class Transaction {

		private final FragmentTransaction transaction;
		private final Fragment fragment;

		Transaction(FragmentTransaction transaction, Fragment fragment) {
			this.transaction = transaction;
			this.fragment = fragment;
		}

		public Transaction setAnimations(int enter, int exit, int popEnter, int popExit) {
			transaction.setCustomAnimations(enter, exit, popEnter, popExit);
			return this;
		}

		public void commitTo(int containerId) {
			// commit() schedules the change on the main thread instead of running it at once, and
			// it throws if the activity has already saved its state.
			transaction.replace(containerId, fragment).commit();
		}
	}
}
