package com.sellarel.stub.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.CloudMeasurePreference;
import com.sellarel.cloud.base.controller.module.CloudModuleSpecificationManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.RegisterByPhoneTask;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.measure.MeasureHelper;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.upload.UploadExecutor;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.server.AccountEndpoints;
import com.sellarel.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side (the device the app runs on, not app code): runs the app under Robolectric as a user
 * would. Starts the server stand-in and points the app at it, installs the device stand-ins; keeps
 * the activities open as the app starts and finishes them; clicks, types, goes back and lets the
 * app's clock and background tasks run; reads the visible screen's texts and writes a PNG of it.
 */
public final class Host {

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
	/** Each activity the app opened: the one that opened it and the intent, for the result it may ask for. */
	private static final Map<ActivityController<? extends Activity>, Object[]> callers = new HashMap<>();
	private static Toast lastToast;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the server stand-in with no data, points the app at it, and restarts the app. */
	public static String start() {
		awaitLeftTasks();
		String base = StubServer.start();
		StubServer.reset();
		NetworkClientManagerProxy.setBaseUri(base);
		Devices.install(app());
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(Host::wavInfo);
		// Robolectric answers a binding it does not know with a null binder: MeasureHelper binds the real service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MMeasureService.class),
				Robolectric.setupService(MMeasureService.class).onBind(null));
		restart();
		return base;
	}

	/**
	 * What the phone's player finds in a recording (a WAV file, or one the server stand-in serves): its
	 * length, from the header's data size and byte rate; null (the player's error) for anything else.
	 */
	private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo wavInfo(org.robolectric.shadows.util.DataSource source) {
		try {
			Field f = source.getClass().getDeclaredField("dataSource");
			f.setAccessible(true);
			String path = (String) f.get(source);
			try (java.io.InputStream in = path.startsWith("http") ? new java.net.URL(path).openStream() : new java.io.FileInputStream(path)) {
				java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(in.readNBytes(44)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
				return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
			}
		} catch (ReflectiveOperationException | IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Waits (5 s at most) for the app's tasks that a previous test left running: they then get their answers
	 * from the server that still knows their account, and a stale token's answer does not log out the next
	 * test's account.
	 */
	private static void awaitLeftTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * As if the app's process ended: its activities close and the logged-in account it holds in
	 * memory is dropped (the app's statics outlive a test under Robolectric); what it stored stays.
	 */
	public static void restart() {
		for (ActivityController<? extends Activity> c : stack)
			try {
				c.close();
			} catch (RuntimeException e) {
				// an activity of a previous test's application: nothing left to close
			}
		stack.clear();
		stopped.clear();
		callers.clear();
		try {
			Field f = AccountProxy.class.getDeclaredField("controller");
			f.setAccessible(true);
			f.getType().getMethod("setAccountAttached", Account.class).invoke(f.get(null), (Account) null);
			// the service (its context and handler) is set up anew by start(); its helpers and workers go
			forget(BFactory.class, "mWorkers", "mDiscoverys", "mBt2Discovery", "mBleDiscovery");
			forget(MultiClickUtil.class, "lastRun");
			// a task the test's end cut off stays RUNNING, and TaskPool would then drop every later one
			forget(TaskPool.class, "mGetAccountTask", "mEditAccountTask", "mGetOtherAccountTask", "mGetMessageCountTask",
					"mMarkAccountMessageReadedTask", "mLoginTask", "mLogoutTask", "mSendMailTask");
			// the check-list module, its controller bound to the previous account
			forget(CheckListProxy.class, "module");
			// each account's modules and specification files, held with a previous test's context
			forget(CloudMeasureModuleCentreRoot.class, "instance");
			forget(CloudModuleSpecificationManager.class, "managers");
			forget(CloudMeasurePreference.class, "instance");
			// and the controllers the process made (a task the test's end cut off may hold one's lock for
			// good); the account's controller is the app's static one and stays
			Object accountController = f.get(null);
			f = ControllerRootImpl.class.getDeclaredField("controllers");
			f.setAccessible(true);
			((List<?>) f.get(ControllerRootImpl.getInstance())).clear();
			ControllerRootImpl.getInstance().addController((AbstractController<?>) accountController);
			// the screens that listen for the app's property changes go with it
			f = PropertyCenter.class.getDeclaredField("support");
			f.setAccessible(true);
			PropertyChangeSupport listeners = (PropertyChangeSupport) f.get(PropertyCenter.getInstance());
			for (PropertyChangeListener l : listeners.getPropertyChangeListeners())
				listeners.removePropertyChangeListener(l);
			// the events waiting for the main thread: a test's end drops the looper's message that
			// would deliver them, and each bus would then hold back every later one
			drop(EventBus.getDefault());
			drop(org.greenrobot.eventbus.EventBus.getDefault());
			f = MeasureHelper.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
			// the upload thread ends with the process
			f = UploadClient.class.getDeclaredField("instance");
			f.setAccessible(true);
			Object uploads = f.get(null);
			f.set(null, null);
			f = UploadClient.class.getDeclaredField("executor");
			f.setAccessible(true);
			if (uploads != null && f.get(uploads) != null)
				((UploadExecutor) f.get(uploads)).quit();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		AccountProxy.getPermission().release();
	}

	/** Empties an event bus's queue for the main thread and lets it post to the looper again. */
	private static void drop(Object bus) throws ReflectiveOperationException {
		Field f = bus.getClass().getDeclaredField("mainThreadPoster");
		f.setAccessible(true);
		Object poster = f.get(bus);
		synchronized (poster) {
			f = poster.getClass().getDeclaredField("handlerActive");
			f.setAccessible(true);
			f.setBoolean(poster, false);
			f = poster.getClass().getDeclaredField("queue");
			f.setAccessible(true);
			Object queue = f.get(poster);
			java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
			poll.setAccessible(true);
			while (poll.invoke(queue) != null)
				;
		}
	}

	/** The statics the app's process loses when it ends: maps are emptied, the rest set to null. */
	private static void forget(Class<?> owner, String... names) throws ReflectiveOperationException {
		for (String name : names) {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			if (f.get(null) instanceof java.util.Map)
				((java.util.Map<?, ?>) f.get(null)).clear();
			else if (f.get(null) instanceof SparseArray)
				((SparseArray<?>) f.get(null)).clear();
			else
				f.set(null, null);
		}
	}

	/** Registers an account by phone through the app's own tasks (with its code) and logs it in. */
	public static Account login(String phone, String password) {
		AtomicReference<Object> done = new AtomicReference<>();
		TaskPool.doVerifyAccountTask(app(), phone, null, null, null, host(done));
		await(done);
		Account account = new Account();
		account.setPhone(phone);
		account.setPasswordUnEncoded(password);
		account.setNickname("用户" + phone.substring(phone.length() - 4));
		account.setTag(AccountEndpoints.CODES.get(phone));
		RegisterByPhoneTask register = new RegisterByPhoneTask(account);
		register.setTaskHost(host(done));
		register.execute();
		await(done);
		AccountProxy.getInstance();
		EventBus.getDefault().post(AccountProxy.EventLogin.obtainLoginEvent(account, new ITaskCallback() {
			@Override
			public void onComplete(int code, Object data) {
				done.set(code);
			}
		}));
		if (!Integer.valueOf(0).equals(await(done)))
			throw new AssertionError("login failed: " + done);
		return AccountProxy.getInstance().getCurrentAccount();
	}

	private static TaskHost host(AtomicReference<Object> done) {
		return new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				if (result.getErrorCode() != 0)
					throw new AssertionError("code " + result.getErrorCode() + ": " + result.getErrorMessage());
				done.set(result);
			}
		};
	}

	private static Object await(AtomicReference<Object> done) {
		if (!until(() -> done.get() != null, 30000))
			throw new AssertionError("no answer");
		return done.getAndSet(null);
	}

	public static Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(app(), cls));
	}

	/** Opens the activity the intent names, as another app or the launcher would. */
	public static Activity launch(Intent intent) {
		open(intent);
		return current();
	}

	/** The activity on top, as the user sees it. */
	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static void open(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : stack)
				c.close();
			stack.clear();
			stopped.clear();
		} else if (!stack.isEmpty() && stopped.add(top())) {
			top().pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> caller = stack.isEmpty() ? null : top();
			// the phone parcels the intent: the new screen gets a copy of the extras, not the caller's objects
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			stack.add(Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup());
			parcel.recycle();
			if (caller != null)
				callers.put(top(), new Object[]{caller, intent});
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Opens the activities the app started and closes those it finished. */
	private static void follow() {
		for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (next.getComponent() == null)
				System.out.println("(the app opens " + next + ")");
			else
				open(next);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stopped.remove(stack.get(i));
				ActivityController<? extends Activity> done = stack.remove(i);
				done.close();
				result(done);
			}
		}
		if (!stack.isEmpty() && stopped.remove(top()))
			top().restart().resume();
	}

	/** Hands a finished activity's result to the activity that opened it for one, as Android does. */
	private static void result(ActivityController<? extends Activity> done) {
		Object[] caller = callers.remove(done);
		if (caller == null || !stack.contains(caller[0]))
			return;
		Activity to = ((ActivityController<?>) caller[0]).get();
		try {
			shadowOf(to).receiveResult((Intent) caller[1], shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
		} catch (NullPointerException e) {
			if (!String.valueOf(e.getMessage()).startsWith("No intent matches"))
				throw e; // else it was not opened for a result
		}
	}

	/** Lets the app run for ms: its main looper and clock, and its background tasks. */
	public static void settle(long ms) {
		until(() -> false, ms);
	}

	public static void shows(String text) {
		shows(text, 15000);
	}

	/** Lets the app run until the screen (or a toast since) shows text; fails with the screen if it does not. */
	public static void shows(String text, long timeoutMs) {
		StringBuilder seen = new StringBuilder();
		if (!until(() -> seen.append(screen()).indexOf(text) >= 0, timeoutMs))
			throw new AssertionError(text + " not in:\n" + screen());
	}

	public static void on(Class<?> activity) {
		on(activity, 15000);
	}

	/** Lets the app run until an activity of that class is on top; fails with what is if it is not. */
	public static void on(Class<?> activity, long timeoutMs) {
		if (!until(() -> activity.isInstance(current()), timeoutMs))
			throw new AssertionError("not " + activity.getSimpleName() + " but " + current() + ":\n" + screen());
	}

	/** Lets the app run until done holds; false if it still does not after timeoutMs. */
	public static boolean until(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs, last = System.currentTimeMillis();
		while (true) {
			// the app's clock keeps pace with the wall clock that the devices and the app's time stamps follow
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(10, now - last))));
			last = now;
			follow();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The dialog showing over the screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private static List<View> roots() {
		List<View> roots = new ArrayList<>();
		if (dialog() != null)
			roots.add(dialog().getWindow().getDecorView());
		if (current() != null)
			roots.add(current().getWindow().getDecorView());
		return roots;
	}

	/** Clicks the view of that id name or, failing that, the clickable view showing that text. */
	public static void click(String idOrText) {
		View v = find(idOrText);
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			// a list's row: the list hands the tap to its item listener
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else
			v.performClick();
	}

	/** Presses the view of that id name or text long; a list's row hands it to the list's long-press listener. */
	public static void longClick(String idOrText) {
		View v = find(idOrText);
		while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		v.performLongClick();
	}

	public static void type(String id, String text) {
		((EditText) find(id)).setText(text);
	}

	/** The keyboard's action key (search, go, done) on the text field of that id name. */
	public static void enter(String id) {
		TextView field = (TextView) find(id);
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
	}

	/** The back key: closes a dialog, else goes to the activity. */
	public static void back() {
		if (dialog() != null)
			dialog().cancel();
		else
			current().onBackPressed();
	}

	private static View find(String idOrText) {
		int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
		for (View root : roots()) {
			View v = id == 0 ? null : root.findViewById(id);
			if (v == null)
				v = byText(root, idOrText);
			if (v != null)
				return v;
		}
		throw new AssertionError("no view " + idOrText + " on the screen:\n" + screen());
	}

	private static View byText(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && clickable(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean clickable(View v) {
		return v.isClickable() || v.getParent() instanceof View && clickable((View) v.getParent());
	}

	/** The texts of the visible screen, one a line: the activity, a dialog over it, a new toast. */
	public static String screen() {
		StringBuilder sb = new StringBuilder();
		if (current() != null)
			texts(current().getWindow().getDecorView(), sb);
		if (dialog() != null)
			texts(dialog().getWindow().getDecorView(), sb.append("-- dialog --\n"));
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof EditText)
			sb.append('[').append(v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())).append("] ")
					.append(((EditText) v).getText()).append(" (").append(((EditText) v).getHint()).append(")\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Writes target/shots/name.png of the screen (real pixels under @GraphicsMode(NATIVE)). */
	public static File shot(String name) throws IOException {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File file = new File("target/shots", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
