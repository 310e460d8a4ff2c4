package com.sellarel.stub.host;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sellarel.stub.device.Device;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.server.AccountEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program's start (host side): with the server stand-in, launches the manifest's launcher
 * activity, lets it settle, prints the screen's texts and writes target/shots/start.png; then
 * takes the user's steps, -Dsteps="type id=text; enter id; click id-or-text; longclick id-or-text;
 * back; wait [ms]; shot [name];
 * device NAME on|off [field=value ...]" (a device stand-in of Devices, e.g. "device FETAL on bpm=150"),
 * printing the screen after each. {code} in a step stands for the verification code the server
 * stand-in sent last. Also "click id#n" (the n-th shown view of that id), "scroll id" (a list down
 * by its height), "swipe id" (left to right across it); a device's int[] field takes
 * comma-separated values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + Host.start());
		String launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()).getComponent().getClassName();
		Host.launch(Class.forName(launcher).asSubclass(Activity.class));
		Host.settle(3000);
		System.out.println(Host.screen() + "(" + Host.shot("start") + ")");
		for (String step : System.getProperty("steps", "").split(";")) {
			String verb = step.trim().split(" ")[0];
			String arg = step.trim().substring(verb.length()).trim().replace("{code}", String.valueOf(AccountEndpoints.lastCode));
			if (verb.equals("type")) {
				Host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (verb.equals("enter")) {
				Host.enter(arg);
			} else if (verb.equals("click") && arg.contains("#")) {
				view(arg).performClick();
			} else if (verb.equals("click")) {
				Host.click(arg);
			} else if (verb.equals("longclick")) {
				Host.longClick(arg);
			} else if (verb.equals("device")) {
				device(arg.split(" +"));
			} else if (verb.equals("scroll")) {
				View v = view(arg);
				if (v instanceof AbsListView)
					((AbsListView) v).scrollListBy(v.getHeight());
				else
					v.scrollBy(0, v.getHeight());
			} else if (verb.equals("swipe")) {
				View v = view(arg);
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, v.getHeight() / 2, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth(), v.getHeight() / 2, 0));
			} else if (verb.equals("back")) {
				Host.back();
			} else if (verb.equals("shot")) {
				System.out.println("(" + Host.shot(arg.isEmpty() ? "shot" : arg) + ")");
			} else if (!verb.equals("wait") && !verb.isEmpty()) {
				throw new IllegalArgumentException("unknown step: " + step);
			}
			if (!verb.isEmpty()) {
				Host.settle(verb.equals("wait") && !arg.isEmpty() ? Long.parseLong(arg) : 1500);
				System.out.println("> " + step.trim() + "\n" + Host.screen());
			}
		}
	}

	/** The shown view of that id name; "name#n" the n-th (from 1) of those, where the rows of a list repeat it. */
	private static View view(String name) {
		String[] p = name.split("#");
		List<View> found = new ArrayList<>();
		views(Host.current().getWindow().getDecorView(), Host.app().getResources().getIdentifier(p[0], "id", Host.app().getPackageName()), found);
		return found.get(p.length > 1 ? Integer.parseInt(p[1]) - 1 : 0);
	}

	private static void views(View v, int id, List<View> found) {
		if (v.isShown() && v.getId() == id)
			found.add(v);
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), id, found);
	}

	/** Switches a device stand-in (a field of Devices) on or off, with the values it is to give. */
	private static void device(String[] words) throws ReflectiveOperationException {
		Device device = (Device) Devices.class.getField(words[0]).get(null);
		for (int i = 2; i < words.length; i++) {
			Field f = device.getClass().getField(words[i].substring(0, words[i].indexOf('=')));
			String value = words[i].substring(words[i].indexOf('=') + 1);
			f.set(device, f.getType() == int.class ? Integer.valueOf(value) : f.getType() == double.class ? Double.valueOf(value)
					: f.getType() == float.class ? Float.valueOf(value) : f.getType() == boolean.class ? Boolean.valueOf(value)
					: f.getType() == int[].class ? Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray() : value);
		}
		device.on(words[1].equals("on"));
	}
}
