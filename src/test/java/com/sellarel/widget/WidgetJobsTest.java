/*
 * Exercises the shared widgets directly on a bare Activity built by Robolectric, with no app
 * screens involved. Views are attached with show, which sets them as content and advances the main
 * looper by 100 ms so layout and posted work run. idle is called again wherever a widget posts a
 * callback or a dialog button fires. drag synthesizes a vertical touch gesture, and find walks a
 * view tree to collect views of one type, which lets tests reach pickers inside dialogs and tabs
 * inside indicators. Listeners record calls into local lists or arrays, and the assertions compare
 * them in order.
 */
package com.sellarel.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.medication.utils.ShowDateTimeUtils;
import com.sellarel.widget.numberpicker.NumberPickerUtil;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;
import com.sellarel.widget.wheelview.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widgets' jobs as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets its own activity and no views
	 * carry over.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void idle() {
		// Advances the main looper's clock by 100 ms and runs whatever falls due within that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void show(View view) {
		activity.setContentView(view);
		idle();
	}

	private static void drag(View view, float fromY, float toY) {
		// One down at x 50, five evenly spaced moves and an up, at event times 0 to 60 ms; a drag
		// from 50 to 350 moves through 110, 170, 230, 290 and 350.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Collects in pre-order, the root before its children, so index 0 is the outermost match; the
	 * list passed in is filled and returned.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			find(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void pullFromTheStartRefreshesUntilCompleted() {
		final List<String> calls = new ArrayList<String>();
		PullToRefreshListView pull = new PullToRefreshListView(activity, null);
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
				// Asks the view to mark the refresh completed once it is over, which shows up as
				// isRefreshing turning false after one idle.
				refreshView.setRefreshCompletedWhenRefreshOver();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		pull.setOnPullEventListener((view, state, direction) -> calls.add(state + " " + direction));
		show(pull);
		// Dragging down from the top pulls from the start and in BOTH mode triggers the down
		// refresh; the pull listener sees REFRESHING before onPullDownToRefresh runs and RESET
		// once the refresh ends.
		drag(pull, 50, 350);
		assertTrue(pull.isRefreshing());
		idle();
		assertFalse(pull.isRefreshing());
		assertEquals(Arrays.asList("REFRESHING PULL_FROM_START", "down", "RESET PULL_FROM_START"), calls);
		assertEquals(1, pull.getRefreshableView().getHeaderViewsCount());
	}

	/** Screens with only a pull event listener load on the RESET that ends a pull; the mode bars the other end. */
	@Test
	public void pullWithoutRefreshListenerEndsInResetOnlyAtItsModesEnd() {
		final List<String> calls = new ArrayList<String>();
		PullToRefreshRecyclerView pull = new PullToRefreshRecyclerView(activity, null);
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setOnPullEventListener((view, state, direction) -> calls.add(state + " " + direction));
		show(pull);
		// The downward drag is barred by the PULL_FROM_END mode and records nothing. The upward
		// drag from 350 to 50 pulls from the end and, with no refresh listener, yields a single
		// RESET.
		drag(pull, 50, 350);
		drag(pull, 350, 50);
		assertEquals(Arrays.asList("RESET PULL_FROM_END"), calls);
	}

	@Test
	public void tagClicksToggleTheCheckedTagsAndASingleLineTagShowsItsText() {
		TagView tags = new TagView(activity, null);
		tags.addTags(new Tag[] { new Tag(1, "头晕"), new Tag(2, "运动后") });
		// The plain string tag is added with false; clicking children 1 and 2, 运动后 and 备注, leaves
		// only 运动后 among the checked tags.
		tags.addTags(new String[] { "备注" }, false);
		tags.setOnTagClickListener((tag, position) -> {
			tag.toggle();
			return true;
		});
		show(tags);
		tags.getChildAt(1).performClick();
		tags.getChildAt(2).performClick();
		assertEquals(1, tags.getCheckTags().size());
		assertEquals("运动后", tags.getCheckTags().get(0).text);

		SingleLineTag line = new SingleLineTag(activity, null);
		line.setTag("偏高  饭后");
		// The two tags are separated by a run of two spaces, yet the second child shows 饭后 and the
		// tag list counts two, so no empty tag is produced.
		assertEquals("饭后", ((TextView) line.getChildAt(1)).getText().toString());
		assertEquals(2, line.getTags().size());
	}

	@Test
	public void indicatorTabsSwitchAPagerThatCannotBeSwiped() {
		PageEnableViewPager pager = new PageEnableViewPager(activity, null);
		// A ViewPager needs an id to save its state, and generateViewId supplies one.
		pager.setId(View.generateViewId());
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "页" + position;
			}
		});
		// With paging off, only the indicator can change pages; the final assertion checks that
		// the pager does not consume a touch.
		pager.setPagingEnabled(false);
		final int[] selected = { -1 };
		TabPageRecordIndicator indicator = new TabPageRecordIndicator(activity, null);
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selected[0] = position;
			}
		});
		indicator.setViewPager(pager);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(indicator);
		page.addView(pager);
		show(page);
		// The third TextView under the indicator is taken as page 2's tab, and its title 页2
		// confirms the choice.
		TextView tab = find(indicator, TextView.class, new ArrayList<TextView>()).get(2);
		assertEquals("页2", tab.getText().toString());
		tab.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, selected[0]);
		// Clicking the tab moves the pager, reaches the listener given to the indicator, and marks
		// the tab selected.
		assertTrue(tab.isSelected());
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void dividedPickerConfirmsTheValueWithinItsBounds() {
		final String[] picked = new String[1];
		NumberPickerUtil.onDialogChooseListener listener = new NumberPickerUtil.onDialogChooseListener() {

			@Override
			public void onConfirm(Object value) {
				picked[0] = (String) value;
			}

			@Override
			public void onCancel() {
			}
		};
		NumberPickerUtil.showDivideNumberPicker(activity, 6, 0, 33, 0, 0, 9, new int[] { 0, 6 }, new int[] { 33, 8 },
				"血糖", "mmol/L", listener);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<NumberPicker> pickers = find(dialog.getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
		// The second picker set to 5, with the first left at its start of 6, confirms 6.5.
		pickers.get(1).setValue(5);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("6.5", picked[0]);

		// This call starts the pickers at 33 and 9, and the confirmed value is 33.8, held at the
		// bound given by the last array.
		NumberPickerUtil.showDivideNumberPicker(activity, 33, 0, 33, 9, 0, 9, new int[] { 0, 6 }, new int[] { 33, 8 },
				"血糖", "mmol/L", listener);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("33.8", picked[0]);
	}

	@Test
	public void wheelYieldsTheItemTurnedTo() {
		final int[] changed = new int[2];
		com.sellarel.widget.wheelview.WheelView wheel = new com.sellarel.widget.wheelview.WheelView(activity, null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "第一周", "第二周", "第三周" }));
		wheel.addChangingListener((view, oldValue, newValue) -> {
			changed[0] = oldValue;
			changed[1] = newValue;
		});
		show(wheel);
		// Scrolling by two item heights, measured on the first item view, selects the third entry,
		// and the changing listener reports the move from 0 to 2.
		wheel.scrollTo(0, 2 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("第三周", wheel.getSeletedItem());
		assertEquals(0, changed[0]);
		assertEquals(2, changed[1]);
	}

	@Test
	public void errorDialogCallsBackFromItsButtons() {
		final List<String> calls = new ArrayList<String>();
		ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				calls.add("restart");
			}

			@Override
			public void exit() {
				calls.add("exit");
			}
		};
		// Clicking the negative button of this first dialog records exit, and the positive button
		// of the second records restart. The second dialog, built with 0, also hides its negative
		// button.
		AlertDialog two = (AlertDialog) new ErrorDialog(activity, 1, listener, "提示", "删除这条记录？", "删除", "取消").createDialog();
		two.show();
		assertEquals("删除这条记录？", shadowOf(two).getMessage().toString());
		two.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		AlertDialog one = (AlertDialog) new ErrorDialog(activity, 0, listener, "提示", "设备不支持", "退出测量", null).createDialog();
		one.show();
		one.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("exit", "restart"), calls);
		assertEquals(View.GONE, one.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void timeOfTodayStopsAtNowWhileAReminderTimeIsFree() {
		Calendar now = Calendar.getInstance();
		int[] today = { now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) };
		final int[] set = new int[1];
		// The picked time is encoded as minutes since midnight, so both cases compare a single
		// number.
		TimePickerDialog.OnTimeSetListener listener = (view, hour, minute) -> set[0] = hour * 60 + minute;

		ShowDateTimeUtils.showTime(activity, today, null, listener);
		pickTime(23, 59);
		// For today, showTime keeps the pick at or before now, and the extra minute allows for the
		// clock turning over between reading now and confirming; a reminder time from
		// showUpdateTime takes 23:59 unchanged.
		assertTrue(set[0] <= now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1);

		ShowDateTimeUtils.showUpdateTime(activity, today, new int[] { 8, 0 }, listener);
		pickTime(23, 59);
		assertEquals(23 * 60 + 59, set[0]);
	}

	private static void pickTime(int hour, int minute) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first TimePicker in the dialog's tree is set, and confirming through the positive
		// button hands the time to the listener.
		TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class, new ArrayList<TimePicker>()).get(0);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void webViewAuthorizesItsPagesAndAnswersThePagesCalls() {
		CloudWebView web = new CloudWebView(activity);
		show(web);
		Account account = new Account();
		account.setAccessToken("t1");
		web.setAuthorization(account);
		String base = NetworkClientManagerProxy.getBaseUri();
		// The base URI is swapped so the page counts as the app's own server, and it is restored
		// before any assertion, so a failed check leaves it unchanged for later tests.
		NetworkClientManagerProxy.setBaseUri("https://example.org");
		web.loadUrl("https://example.org/knowledge/bs.html?x=1");
		NetworkClientManagerProxy.setBaseUri(base);
		// The token is appended with an ampersand because the URL already has a query.
		assertEquals("https://example.org/knowledge/bs.html?x=1&access_token=t1", shadowOf(web).getLastLoadedUrl());
		final String[] title = new String[1];
		web.registerHandler("setTitle", (data, function) -> title[0] = data);
		// The handler registered under the same name receives the data only after the looper runs,
		// which is why idle comes before the check.
		web.send("setTitle", "血糖解读");
		idle();
		assertEquals("血糖解读", title[0]);
	}

	/** The token goes only to the app's own server: pages of another host, or of its host over plain http, load without it. */
	@Test
	public void webViewLoadsOtherHostsPagesWithoutTheAccessToken() {
		CloudWebView web = new CloudWebView(activity);
		Account account = new Account();
		account.setAccessToken("t1");
		web.setAuthorization(account);
		String base = NetworkClientManagerProxy.getBaseUri();
		NetworkClientManagerProxy.setBaseUri("https://example.org");
		// A different host over https and the base host over plain http both load exactly as
		// given, with no token added.
		web.loadUrl("https://example.com/knowledge/bs.html?x=1");
		String other = shadowOf(web).getLastLoadedUrl();
		web.loadUrl("http://example.org/knowledge/bs.html");
		String plain = shadowOf(web).getLastLoadedUrl();
		NetworkClientManagerProxy.setBaseUri(base);
		assertEquals("https://example.com/knowledge/bs.html?x=1", other);
		assertEquals("http://example.org/knowledge/bs.html", plain);
	}
}
