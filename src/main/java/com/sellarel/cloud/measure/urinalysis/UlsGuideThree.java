/*
 * Plays a five-frame guide animation at 600 ms per frame. Unless the page was slid to, it waits 3
 * s after the last frame and then posts a UlsAnimBean with nextPage 3. The page listens on the
 * same bus between onCreateView and onDestroyView and cancels its pending frames on any event
 * whose nextPage is not 2.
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

public class UlsGuideThree extends BaseFragment implements IStartAnim {

	ImageView iv;
	boolean isSlid=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.uls_guide_3, container, false);
		iv = (ImageView) v.findViewById(R.id.iv_anim);
		 EventBus.getDefault().register(this);
		return v;
	}

	/**
	 * Messages 1 to 5 each show a frame and, up to frame 5, schedule the next, and message 6 posts
	 * the advance event.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iv.setImageResource(R.drawable.uls_dry_1);
				sendEmptyMessageDelayed(2, 600);
				break;
			case 2:
				iv.setImageResource(R.drawable.uls_dry_2);
				sendEmptyMessageDelayed(3, 600);
				break;
			case 3:
				iv.setImageResource(R.drawable.uls_dry_3);
				sendEmptyMessageDelayed(4, 600);
				break;
			case 4:
				iv.setImageResource(R.drawable.uls_dry_4);
				sendEmptyMessageDelayed(5, 600);
				break;
			case 5:
				iv.setImageResource(R.drawable.uls_dry_5);
				// When slid, the chain stops at the fifth frame and no advance event is posted.
				if(!isSlid){
				sendEmptyMessageDelayed(6, 3000);
				}
				break;
			case 6:
				UlsAnimBean bean=new UlsAnimBean();
				bean.nextPage = 3;
				EventBus.getDefault().post(bean);
				break;
			}

		}
	};

	@Override
	public void startAnim(boolean isSlid) {
		// Ignored until the view exists. Removing queued messages first restarts the sequence from
		// frame one.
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
		// Its own posted event has nextPage 3, so it also clears this handler.
		if(bean.nextPage!=2){
			mHandler.removeCallbacksAndMessages(null);
		}
    }

}
