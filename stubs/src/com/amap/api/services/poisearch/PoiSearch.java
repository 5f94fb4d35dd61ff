/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (not served by any Maven
 * registry): searches a small tab-separated file of places instead of the AMap service. The file is
 * the system property "poi.data" if set, else "stubs/places.tsv" under the working directory (the project root).
 * Columns: title, address, latitude, longitude, city code, city name, adcode; '#' starts a comment line.
 * A keyword matches a place's title or address within the query's city, or in another city when the keyword
 * starts with that city's name (as the app's tip asks the user to add it).
 * Results reach the listener on the main thread with rCode 0; an unreadable file gives 27 (as a network error).
 */
package com.amap.api.services.poisearch;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String queryString;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		/** ctgr: 类别, 这里不区分; city: 城市编码、城市名或adcode, 空串为全国 */
		public Query(String query, String ctgr, String city) {
			this.queryString = query;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}
	}

	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	/** 在后台线程里查, 结果回到主线程 */
	public void searchPOIAsyn() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int code = 0;
				try {
					result = search(mQuery);
				} catch (IOException e) {
					code = 27;
				}
				final PoiResult r = result;
				final int c = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onPoiSearched(r, c);
						}
					}
				});
			}
		}).start();
	}

	private static PoiResult search(Query q) throws IOException {
		String keyword = q.queryString == null ? "" : q.queryString.trim();
		String city = q.city == null ? "" : q.city.trim();
		ArrayList<PoiItem> inCity = new ArrayList<PoiItem>();
		Map<String, SuggestionCity> otherCities = new LinkedHashMap<String, SuggestionCity>();
		if (!"".equals(keyword)) {
			for (String[] f : readPlaces()) {
				PoiItem item = new PoiItem(new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[0], f[1], f[4], f[6]);
				// 关键字前加了所属城市名("厦门中山路"、"厦门市中山路")时, 在那个城市里查其余部分
				String shortName = f[5].endsWith("市") ? f[5].substring(0, f[5].length() - 1) : f[5];
				boolean named = keyword.startsWith(shortName);
				String key = !named ? keyword : keyword.substring(keyword.startsWith(f[5]) ? f[5].length() : shortName.length());
				if (!item.getTitle().contains(key) && !item.getSnippet().contains(key)) {
					continue;
				}
				String cityAdCode = item.getAdCode().substring(0, 4) + "00";
				if (named || "".equals(city) || city.equals(item.getCityCode()) || city.equals(f[5]) || city.equals(cityAdCode)) {
					inCity.add(item);
				} else if (!otherCities.containsKey(item.getCityCode())) {
					otherCities.put(item.getCityCode(), new SuggestionCity(f[5], item.getCityCode()));
				}
			}
		}
		// 分页, 页码从0开始
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int from = q.pageNum * q.pageSize;
		for (int i = from; i >= 0 && i < inCity.size() && i < from + q.pageSize; i++) {
			page.add(inCity.get(i));
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (inCity.isEmpty()) {
			suggestions.addAll(otherCities.values());
		}
		return new PoiResult(q, page, suggestions);
	}

	private static List<String[]> readPlaces() throws IOException {
		String path = System.getProperty("poi.data", "stubs/places.tsv");
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f.length >= 7) {
					rows.add(f);
				}
			}
		} finally {
			in.close();
		}
		return rows;
	}
}
