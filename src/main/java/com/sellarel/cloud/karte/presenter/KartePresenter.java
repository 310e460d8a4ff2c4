/*
 * Keeps each account's charts as one JSON array in a SharedPreferences file named after the
 * current account id, and hands them to the view. Every load and save reads the whole array from
 * storage, and a save rewrites it whole, so nothing is cached between calls. New charts are
 * inserted at index 0, which keeps the newest first. loadKartes filters by type, with 0 letting
 * every chart through, and saveKarte either creates or replaces.
 */
package com.sellarel.cloud.karte.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.cloud.karte.presenter.contract.KarteContract;
import com.sellarel.framework.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历：每个账号的病历存在本机，新的在前。
 */
public class KartePresenter extends BasePresenter<KarteContract.KarteView> {

	public KartePresenter() {
	}

	/**
	 * 读出type类（0为全部）的病历交给界面
	 */
	public void loadKartes(Context context, int type) {
		List<Karte> kartes = new ArrayList<Karte>();
		for (Karte karte : read(context)) {
			if (type == 0 || karte.type == type) {
				kartes.add(karte);
			}
		}
		view.showKartes(type, kartes);
	}

	/**
	 * 新建type类的病历：还没有填写内容的栏目
	 */
	public void loadKarteModules(Context context, int type) {
		view.openKarteModule(type, new ArrayList<KarteModule>());
	}

	/**
	 * 保存一份病历：id为0时新建，否则替换同id的那份
	 */
	public void saveKarte(Context context, Karte karte) {
		List<Karte> kartes = read(context);
		if (karte.id == 0) {
			karte.id = System.currentTimeMillis();
			karte.time = karte.id;
			kartes.add(0, karte);
		} else {
			for (int i = 0; i < kartes.size(); i++) {
				if (kartes.get(i).id == karte.id) {
					// Keeps the original creation time; if no stored chart has this id, nothing is
					// replaced and the list is written back unchanged.
					karte.time = kartes.get(i).time;
					kartes.set(i, karte);
				}
			}
		}
		preferences(context).edit().putString("kartes", new Gson().toJson(kartes)).apply();
	}

	private static List<Karte> read(Context context) {
		List<Karte> kartes = new Gson().fromJson(preferences(context).getString("kartes", "[]"), new TypeToken<List<Karte>>() {
		}.getType());
		return kartes;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("karte_" + AccountProxy.getInstance().getCurrentAccount().getId(), Context.MODE_PRIVATE);
	}
}
