/*
 * Plays a six-frame guide animation at 500 ms per frame. Unless the page was slid to, it waits 3 s
 * after the last frame and then posts a UlsAnimBean with nextPage 1 on the event bus. The page is
 * registered on the same bus from onCreateView to onDestroyView, and any event with a non-zero
 * nextPage, including its own, cancels its pending frames.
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

public class UlsGuideOne extends BaseFragment implements IStartAnim {

	
	ImageView iv;
	boolean isSlid=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.uls_guide_1, container, false);
		iv = (ImageView) v.findViewById(R.id.iv_anim);
		 EventBus.getDefault().register(this);
		return v;
	}

	/**
	 * Each message from 1 to 6 shows one frame and schedules the next, and message 7 posts the
	 * page-advance event.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iv.setImageResource(R.drawable.uls_prepare_container_1);
				sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				iv.setImageResource(R.drawable.uls_prepare_container_2);
				sendEmptyMessageDelayed(3, 500);
				break;
			case 3:
				iv.setImageResource(R.drawable.uls_prepare_container_3);
				sendEmptyMessageDelayed(4, 500);
				break;
			case 4:
				iv.setImageResource(R.drawable.uls_prepare_container_4);
				sendEmptyMessageDelayed(5, 500);
				break;
			case 5:
				iv.setImageResource(R.drawable.uls_prepare_container_5);
				sendEmptyMessageDelayed(6, 500);
				break;
			case 6:
				iv.setImageResource(R.drawable.uls_prepare_container_6);
				// When slid, the chain ends on the last frame and no advance event is posted.
				if(!isSlid){
				sendEmptyMessageDelayed(7, 3000);
				}
				break;
			case 7:
				UlsAnimBean bean=new UlsAnimBean();
				bean.nextPage = 1;
				EventBus.getDefault().post(bean);
				break;
			}
		}
	};

	@Override
	public void startAnim(boolean isSlid) {
		// Does nothing before the view exists. Clearing pending messages first keeps a restart
		// from running two chains at once.
		if(iv!=null){
			this.isSlid=isSlid;
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onDestroyView() {
		mHandler.removeCallbacksAndMessages(null);
		 EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	public void onEventMainThread(UlsAnimBean bean) {
		// An event with nextPage 0 leaves the animation running.
		if(bean.nextPage!=0){
			mHandler.removeCallbacksAndMessages(null);
		}
    }

}
