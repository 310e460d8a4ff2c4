/*
 * Full-screen image viewer that pages through a list of image URLs and opens on a chosen one.
 * start passes a single URL, and startWithImageList also passes the whole list. onCreate builds a
 * PictureAdapter over the list, with deletion enabled only by a "del" extra equal to "Y", and
 * moves the pager to the page holding the current URL.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellarel.cloud.archive.adapter.PictureAdapter;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity {
	private ViewPager viewPager;
	private String currentUrl;
	private List<String> imageUrls;
	PictureAdapter adapter;
	private boolean deletable;

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, PictureActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void startWithImageList(Context context, String currentUrl,
			ArrayList<String> imageUrls) {
		Intent intent = new Intent(context, PictureActivity.class);
		intent.putExtra("url", currentUrl);
		intent.putStringArrayListExtra("img_url_list", imageUrls);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		viewPager = (ViewPager) findViewById(R.id.view_pager_imgs);

		currentUrl = getIntent().getStringExtra("url");
		imageUrls = getIntent().getStringArrayListExtra("img_url_list");
		String value=getIntent().getStringExtra("del");
		deletable=TextUtils.equals(value, "Y");
		// Without a list, the pager shows just the single URL, so a plain start call still gets
		// one page.
		if (imageUrls == null || imageUrls.isEmpty()) {
			imageUrls = new ArrayList<String>();
			imageUrls.add(currentUrl);
		}

		adapter = new PictureAdapter(getSupportFragmentManager());
		adapter.setData(imageUrls, deletable);
		viewPager.setAdapter(adapter);
		// 获取当前页
		int currentPage = 0;
		// The search picks the first page whose URL equals currentUrl. For the list a, b, c with
		// current b it stops at index 1, and a URL not in the list leaves the pager on page 0.
		if (imageUrls.size() > 1) {
			for (int i = 0; i < imageUrls.size(); i++) {
				String url = imageUrls.get(i);
				if (TextUtils.equals(currentUrl, url)) {
					currentPage = i;
					break;
				}
			}
		}

		viewPager.setCurrentItem(currentPage);
	}

}
