/*
 * Fills an ArticleShare.ArticEntity from a JSON string and starts sharing it. convertJSON copies
 * the title, desc and url fields at once. It then downloads the image on a new thread and sets the
 * decoded bitmap later, so the bitmap may still be null when share runs. share stores the entity
 * in TemporaryData under the entity class name before calling ArticleShare.doShare. With no
 * network it shows an error dialog instead.
 */
package com.sellarel.cloud.home.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.framework.util.NetUtil;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class ArticleShareController {
	public static final String TITLE = "title";

	public static final String IMAGE_URL = "image";

	public static final String CONTENT = "desc";

	public static final String SHARE_URL = "url";

	private ArticleShareController() {
	}

	public static void convertJSON(final String entity,
			final Context activity, final ArticleShare.ArticEntity mArticleEntity) {
		try {
			JSONObject object = new JSONObject(entity);
			// getString throws JSONException on a missing key, leaving earlier fields set and
			// skipping the image download.
			mArticleEntity.title = object.getString(TITLE);
			mArticleEntity.content = object.getString(CONTENT);
			mArticleEntity.shareUrl = object.getString(SHARE_URL);
			final String imageUrl = object.getString(IMAGE_URL);
			if (!TextUtils.isEmpty(imageUrl)) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						InputStream is = null;
						URI uri = null;
						try {
							uri = URI.create(imageUrl);
							BaseImageDownloader downloader = new BaseImageDownloader(
									activity);
							is = downloader.getStream(uri.toString(), null);
							// decodeStream returns null for data it cannot decode, and that null
							// then replaces the bitmap field.
							Bitmap imageBitmap = BitmapFactory
									.decodeStream(is);
							mArticleEntity.bitmap = imageBitmap;
						} catch (IOException | IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void share(Context context, ArticleShare.ArticEntity entity) {

		// Without a connection nothing is saved and no share starts.
		if (!NetUtil.isConnect(context)) {
			ErrorDialogUtil.showErrorDialog(context, 13, 18100, true);
		} else {
			TemporaryData.save(ArticleShare.ArticEntity.class.getName(), entity);
			new ArticleShare(context).doShare();
		}
	}
}
