package com.baidu.mapapi.search.geocode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 百度地理编码 SDK 的替身（stand-in）：百度的服务器在此不可得，改由随附的地点表
 * （类路径资源 /baidu_places.txt：每行 名称|地址|纬度|经度）作答，结果在主线程回调。
 * reverseGeoCode 答最近地点的地址；geocode 答名称或地址含所给文字的第一个地点，没有则 RESULT_NOT_FOUND。
 */
public class GeoCoder
{
	private static List<String[]> places;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder()
	{
	}

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option)
	{
		LatLng ll = option.location;
		if (ll == null)
		{
			return false;
		}
		String address = null;
		double best = Double.MAX_VALUE;
		for (String[] p : places())
		{
			double d = DistanceUtil.getDistance(ll, location(p));
			if (d < best)
			{
				best = d;
				address = p[1];
			}
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(ll, address);
		handler.post(new Runnable() {
			public void run()
			{
				if (listener != null)
				{
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean geocode(GeoCodeOption option)
	{
		String text = option.address == null ? "" : option.address.trim();
		String city = option.city == null ? "" : option.city.trim();
		// Unlike the SDK, which resolves the city on Baidu's servers, the city here is only a
		// substring filter: a trailing 市 is dropped and the place's address must contain the rest,
		// so an empty city matches every place.
		if (city.endsWith("市"))
		{
			city = city.substring(0, city.length() - 1);
		}
		GeoCodeResult found = new GeoCodeResult(null, null);
		for (String[] p : places())
		{
			if (text.length() > 0 && p[1].contains(city) && (p[0].contains(text) || p[1].contains(text)))
			{
				found = new GeoCodeResult(location(p), p[1]);
				break;
			}
		}
		final GeoCodeResult result = found;
		handler.post(new Runnable() {
			public void run()
			{
				if (listener != null)
				{
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** 销毁后不再回调 */
	public void destroy()
	{
		listener = null;
	}

	private static LatLng location(String[] p)
	{
		return new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
	}

	/** 地点表只读一次 */
	private static synchronized List<String[]> places()
	{
		if (places == null)
		{
			List<String[]> list = new ArrayList<String[]>();
			InputStream in = GeoCoder.class.getResourceAsStream("/baidu_places.txt");
			if (in == null)
			{
				throw new IllegalStateException("baidu_places.txt not on the classpath");
			}
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#"))
					{
						list.add(line.split("\\|"));
					}
				}
				reader.close();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			places = list;
		}
		return places;
	}
}
