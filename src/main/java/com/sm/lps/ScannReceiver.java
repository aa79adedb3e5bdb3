/*
 * Handles Wi-Fi scan broadcasts and keeps a per-BSSID histogram of signal levels across scans in
 * allHistograms, which the listener reads. Each broadcast notifies the listener and stores this
 * scan's level for every access point, using -100 for known ones that did not appear. It then
 * hands itself to the listener, drops histograms whose mean is under -90, and requests another
 * scan. Because each broadcast requests the next scan, scanning goes on for as long as broadcasts
 * keep arriving.
 */
package com.sm.lps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScannReceiver extends BroadcastReceiver
{

  private List<ScanResult>                lastScanResults;

  private OnScanResultListener            scanResultListener;
  /**
   * Holds one histogram per BSSID, with the newest sample at index 0, because both add paths use
   * addFirst.
   */
  ArrayList<AntennaHistogram>             allHistograms = new ArrayList<AntennaHistogram>();

  @Override
  public void onReceive(Context pContext, Intent pIntent)
  {

    if (scanResultListener != null)
    {
      scanResultListener.beforeScan();
    }
    WifiManager mWifiManager = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
    lastScanResults = mWifiManager.getScanResults();

    // First pushes a -100 sample onto every BSSID seen so far, then the second pass overwrites that
    // newest sample with the real level, so one missing from this scan reads -100.
    for (AntennaHistogram antennaHistogram : allHistograms)
    {
      addResult(antennaHistogram.getBSSID(), antennaHistogram.getSSID(), -100);
    }

    for (ScanResult scanResult : lastScanResults)
    {
      setResult(scanResult.BSSID, scanResult.SSID, scanResult.level);
    }

    if (scanResultListener != null)
    {
      scanResultListener.onScanResult(this);
    }

    // Walks backwards so that a removal never shifts an element that has not been visited yet.
    for (int i = allHistograms.size() - 1; i > -1; i--)
    {
      AntennaHistogram antennaHistogram = allHistograms.get(i);
      // Pruning runs after the listener has seen the histograms, so a weak antenna is still
      // reported in the scan that removes it.
      if (antennaHistogram.getMean() < -90)
      {
        allHistograms.remove(antennaHistogram);
      }
    }
    // Requests the next scan, whose results can arrive as a further broadcast to this receiver.
    mWifiManager.startScan();
  }

  private void addResult(String pBSSID, String pSSID, int pLevel)
  {
    AntennaHistogram mHistogram = getHistogramFromAntenna(pBSSID);
    if (mHistogram == null)
    {
      mHistogram = new AntennaHistogram(pBSSID, pSSID);
      allHistograms.add(mHistogram);
    }

    // A BSSID not yet known gets a histogram here whose only sample is the -100 placeholder.
    mHistogram.addFirst(new Sample(pLevel));
  }

  private void setResult(String pBSSID, String pSSID, int pLevel)
  {
    AntennaHistogram mHistogram = getHistogramFromAntenna(pBSSID);
    if (mHistogram == null)
    {
      mHistogram = new AntennaHistogram(pBSSID, pSSID);
      allHistograms.add(mHistogram);
      // A fresh histogram needs a sample here, since the first pass ran only over BSSIDs already
      // present.
      mHistogram.addFirst(new Sample(pLevel));
    }

    // A BSSID seen before got its sample from the first pass; a fresh histogram got one above.
    mHistogram.get(0).setLevel(pLevel);
  }

  public void setOnScanResultListener(OnScanResultListener pListener)
  {
    this.scanResultListener = pListener;
  }

  public interface OnScanResultListener
  {
    void beforeScan();

    void onScanResult(ScannReceiver pReceiver);
  }

  /**
   * Linear search that returns the first histogram with an equal BSSID, or null.
   */
  public AntennaHistogram getHistogramFromAntenna(String pBSSID)
  {
    AntennaHistogram result = null;

    Iterator<AntennaHistogram> it = allHistograms.iterator();
    AntennaHistogram mHistogram;
    while (it.hasNext())
    {
      mHistogram = it.next();
      if (mHistogram.getBSSID().equals(pBSSID))
      {
        result = mHistogram;
        break;
      }
    }

    return result;
  }

  /**
   * @return the allHistograms
   */
  public ArrayList<AntennaHistogram> getAllHistograms()
  {
    return allHistograms;
  }

  /**
   * @return the lastScanResults
   */
  public List<ScanResult> getLastScanResults()
  {
    return lastScanResults;
  }

}
