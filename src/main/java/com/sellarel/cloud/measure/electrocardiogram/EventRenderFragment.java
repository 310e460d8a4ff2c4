/*
 * One page of an event list, built from the events stored in its arguments. newInstance puts the
 * list and the page position into a Bundle. onCreateView turns the list into a ListView backed by
 * ItemListEventAdapter, and a tap hands the chosen event to the listener. The listener lives only
 * in a field, so a re-created fragment ignores taps until setEventSelectedListener is called
 * again.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellarel.cloud.measure.electrocardiogram.adapter.ItemListEventAdapter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;

import java.util.ArrayList;

/**
 * One page of the event tabs: the events of one group; choosing one tells the listener.
 */
public class EventRenderFragment extends Fragment {

	public interface IEventSelectedListener {
		void onSelected(EcgReporter.TypeAndTime selectedItem);
	}

	private IEventSelectedListener mListener;

	public static EventRenderFragment newInstance(ArrayList<EcgReporter.TypeAndTime> events, int position) {
		EventRenderFragment fragment = new EventRenderFragment();
		Bundle args = new Bundle();
		// The events travel in the Bundle, so they are restored with the fragment; this needs
		// TypeAndTime to be Parcelable.
		args.putParcelableArrayList("events", events);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public void setEventSelectedListener(IEventSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is read back from the arguments on each view creation; it is final so the click
		// listener can read it.
		final ArrayList<EcgReporter.TypeAndTime> events = getArguments().getParcelableArrayList("events");
		ListView list = new ListView(getActivity());
		list.setAdapter(new ItemListEventAdapter(getActivity(), events));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap is dropped while no listener is set, or when its position lies past the
				// end of the events list.
				if (mListener != null && position < events.size()) {
					mListener.onSelected(events.get(position));
				}
			}
		});
		return list;
	}
}
