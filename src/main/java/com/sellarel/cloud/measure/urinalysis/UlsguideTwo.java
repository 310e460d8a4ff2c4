/*
 * Plays a five-frame dip-in guide animation with Handler messages, then posts an event asking for
 * page 2. startAnim clears pending messages and starts at frame 1. Frames advance every 500 ms,
 * and after frame 5, unless the slide flag is set, message 6 posts a UlsAnimBean with nextPage 2
 * 3000 ms later. An EventBus bean naming any page other than 1 cancels the running sequence.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.cloud.measure.urinalysis.cache.UlsAnimBean;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import de.greenrobot.event.EventBus;

public class UlsguideTwo extends BaseFragment implements IStartAnim {

	ImageView iv;
	boolean isSlid = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				UlsAnimBean bean = new UlsAnimBean();
				bean.nextPage = 2;
				EventBus.getDefault().post(bean);
				break;
			case 1:
				iv.setImageResource(R.drawable.uls_dip_in_1);
				sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				iv.setImageResource(R.drawable.uls_dip_in_2);
				sendEmptyMessageDelayed(3, 500);
				break;
			case 3:
				iv.setImageResource(R.drawable.uls_dip_in_3);
				sendEmptyMessageDelayed(4, 500);
				break;
			case 4:
				iv.setImageResource(R.drawable.uls_dip_in_4);
				sendEmptyMessageDelayed(5, 500);
				break;
			case 5:
				iv.setImageResource(R.drawable.uls_dip_in_5);
				// When startAnim was called with slide true, the sequence stops on the last frame
				// without moving on.
				if (!isSlid) {
					sendEmptyMessageDelayed(6,3000);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.uls_guide_2, container, false);
		iv = (ImageView) view.findViewById(R.id.iv_anim);
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void startAnim(boolean slide) {
		// Before onCreateView sets iv, the call does nothing.
		if (iv != null) {
			isSlid = slide;
			// Clearing first keeps a restart from interleaving with a sequence already queued.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDestroyView() {
		// Drops queued frames so none of them sets an image on a view that is gone.
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEventMainThread(UlsAnimBean bean) {
		if (bean.nextPage != 1) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
