/*
 * Smooths Wi-Fi scan RSSI values per access point over a short history of scans. Both filters push
 * the new scan into one shared static history and group every reading in that history by BSSID
 * into WifiSignalDeal accumulators. Each then emits one WifiDataResult per BSSID carrying the
 * smoothed level; the weighted filter keeps up to five scans and the plain one keeps three. The
 * accumulator map is emptied after each call. The returned list is a single static list that the
 * next call to either method clears and refills.
 */
package cn.belverel.map.rendering.core.helper;

import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.rendering.core.signal.WifiSignalDeal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * wifi 信号强度各种处理小助手
 *
 */
public class WifiSignalHelper
{

	/**
	 * Scans are stored by reference, oldest first; the list passed in is kept in the history, not
	 * copied.
	 */
	private static List<List<WifiDataResult>> wifiDataLists = new ArrayList<List<WifiDataResult>>();
	private static Map<String, WifiSignalDeal> wifiSignalDealMap;
	private static List<WifiDataResult> avgWifiDataResults;

	/**
	 * 对ap的rssi进行加权滤波
	 *
	 * @param wifiDataResults
	 * @return
	 */
	public static List<WifiDataResult> getWeightedAvgWifiDataResult(List<WifiDataResult> wifiDataResults)
	{

		if (avgWifiDataResults == null)
		{
			avgWifiDataResults = new ArrayList<WifiDataResult>();
		}
		else
		{
			avgWifiDataResults.clear();
		}

		if (wifiSignalDealMap == null)
		{
			wifiSignalDealMap = new HashMap<String, WifiSignalDeal>();
		}

		// The oldest scan is dropped before the new one is added, so at most five stay: the sixth
		// call removes the first scan.
		if (wifiDataLists.size() >= 5)
		{
			wifiDataLists.remove(0);
		}
		wifiDataLists.add(wifiDataResults);

		// Readings are added oldest scan first, so each accumulator sees a BSSID's levels in time
		// order. A BSSID missing from the latest scan still appears in the output if an older kept
		// scan contains it.
		for (List<WifiDataResult> scanResults : wifiDataLists)
		{
			for (WifiDataResult wifiDataResult : scanResults)
			{
				if (wifiSignalDealMap.containsKey(wifiDataResult.getBssid()))
				{
					wifiSignalDealMap.get(wifiDataResult.getBssid()).add(wifiDataResult.getLevel());
				}
				else
				{
					WifiSignalDeal wifiSignalDeal = new WifiSignalDeal();
					wifiSignalDeal.add(wifiDataResult.getLevel());
					wifiSignalDealMap.put(wifiDataResult.getBssid(), wifiSignalDeal);
				}
			}
		}
		for (Map.Entry<String, WifiSignalDeal> entry : wifiSignalDealMap.entrySet())
		{
			WifiDataResult avgWifiDataResult = new WifiDataResult();
			avgWifiDataResult.setBssid(entry.getKey());
			avgWifiDataResult.setLevel(entry.getValue().getWeightedAvgValue());
			avgWifiDataResults.add(avgWifiDataResult);
		}
		wifiSignalDealMap.clear();
		return avgWifiDataResults;
	}

	/**
	 * RSSI 平均值滤波
	 *
	 * @param wifiDataResults
	 * @return
	 */
	public static List<WifiDataResult> getAvgWifiDataResult(List<WifiDataResult> wifiDataResults)
	{

		if (avgWifiDataResults == null)
		{
			avgWifiDataResults = new ArrayList<WifiDataResult>();
		}
		else
		{
			avgWifiDataResults.clear();
		}

		if (wifiSignalDealMap == null)
		{
			wifiSignalDealMap = new HashMap<String, WifiSignalDeal>();
		}

		// This filter keeps only three scans, so after a call to the weighted filter it drops the
		// oldest scans down to three.
		while (wifiDataLists.size() >= 3)
		{
			wifiDataLists.remove(0);
		}
		wifiDataLists.add(wifiDataResults);

		for (List<WifiDataResult> scanResults : wifiDataLists)
		{
			for (WifiDataResult wifiDataResult : scanResults)
			{
				if (wifiSignalDealMap.containsKey(wifiDataResult.getBssid()))
				{
					wifiSignalDealMap.get(wifiDataResult.getBssid()).add(wifiDataResult.getLevel());
				}
				else
				{
					WifiSignalDeal wifiSignalDeal = new WifiSignalDeal();
					wifiSignalDeal.add(wifiDataResult.getLevel());
					wifiSignalDealMap.put(wifiDataResult.getBssid(), wifiSignalDeal);
				}
			}
		}
		for (Map.Entry<String, WifiSignalDeal> entry : wifiSignalDealMap.entrySet())
		{
			WifiDataResult avgWifiDataResult = new WifiDataResult();
			avgWifiDataResult.setBssid(entry.getKey());
			// Integer mean over the kept scans, truncated toward zero: levels -60, -70 and -71
			// give -201 / 3 = -67.
			avgWifiDataResult.setLevel(entry.getValue().getRecAvgValue());
			avgWifiDataResults.add(avgWifiDataResult);
		}
		wifiSignalDealMap.clear();
		return avgWifiDataResults;
	}
}
