/*
 * Listens for Wi-Fi scan result broadcasts. On each result it takes the receiver's histograms and
 * scores that reading against every stored zone. A zone becomes the current zone after it wins
 * several accepted scans in a row. When no zone scores 10 or less, it searches instead for the
 * native level offset between -20 and 20 that scores highest. Zones are loaded from and saved to a
 * JSON file together with the antenna registry and the location and section ids. They are mirrored
 * into the native library, and a single zone can be exported as an XML stream.
 */
package com.sm.lps;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class LPSManager implements ScannReceiver.OnScanResultListener {

	private ScannReceiver scanBroadcastReceiver;
	private boolean scanStarted;
	private Context context;
	private Zones zones;
	private ScannReceiver.OnScanResultListener onScanResultListener;
	private Handler handler;
	private ArrayList<AntennaHistogram> allHistograms;
	private int scancount;
	/**
	 * The confirmed zone returned by getCurrentZone; null until some candidate has survived the
	 * damping countdown.
	 */
	private Zone lastScannedPoint;
	private Zone posibleNextPoint;
	/**
	 * The candidate zone and the number of further matching scans it needs before it is confirmed.
	 */
	private int posibleNextPointCount;
	static private int DAMPING_COUNT =3; 
	/**
	 * Both are -1 until loadZones or a setter changes them, and both are written out by saveZones.
	 */
	private int location;
	private int section;
	private boolean enabledStore;

	public LPSManager(Context context, Handler handler) {
		posibleNextPointCount = DAMPING_COUNT;
		this.context = context;
		this.handler = handler;
		zones = new Zones();
		scanBroadcastReceiver = new ScannReceiver();
		scanBroadcastReceiver.setOnScanResultListener(this);
		location = -1;
		section = -1;
		enabledStore = true;
	}

	public boolean isActive() {
		return scanStarted;
	}

	public void startScan() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Passing the handler makes the receiver's callbacks run on that handler's thread.
		context.registerReceiver(scanBroadcastReceiver, filter, null, handler);
		WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // Obtengo el servicio.
		mainWifi.startScan(); // Inicio el escaneo. Es asíncrono. En este método volvemos.
		scanStarted = true;
	}

	public void stopScan() {
		// The guard avoids unregistering a receiver that was never registered, which would throw
		// IllegalArgumentException.
		if (scanStarted) {
			context.unregisterReceiver(scanBroadcastReceiver);
			scanStarted = false;
		}
	}

	/**
	 * The histograms are stored before scoring, so getAllHistograms and the forwarded listener
	 * both see this scan's data.
	 */
	@Override
	public void onScanResult(ScannReceiver scannReceiver) {
		// Obtengo los histogramas de la última medición.
		allHistograms = scannReceiver.allHistograms;
		// Proceso los histogramas.
		storeScannedPoint();

		if (onScanResultListener != null) {
			onScanResultListener.onScanResult(scannReceiver); // Pasamos el evento
		}
	}

	/**
	 * Runs once per scan result. It counts the scan and pushes the db tolerance preference into
	 * the native library. Only when storing is enabled, zones exist and at least ten results have
	 * arrived does it score the scan.
	 */
	private void storeScannedPoint() {
		scancount++;
		int detTolerance = GlobalPreferences.getDbTolerance();
		LPSLib.getInstance().setDetTolerance(detTolerance);
		if(enabledStore)
		{
			// The first nine results are only counted; scancount keeps rising after that.
			if(zones.size()>0 && scancount>=10)
			{
				// The observation is registered natively so that evaluateRate can score it, and it
				// is deleted again at the end of this block.
				Observation observation = new Observation(allHistograms);											
				observation.observationToCpp();
				
				Zone   minZone;
				float  minPoint;
				minZone = zones.get(0);
				minPoint = zones.get(0).evaluateRate(observation, false);			
				
				
		
				// The lowest evaluateRate wins: with scores 14, 6 and 9 the second zone is picked
				// with 6.
				for (Zone zone : zones) {
					float currentPoint = zone.evaluateRate(observation, false);
					if ( currentPoint < minPoint) {
						minPoint = currentPoint;
						minZone=zone;
					}
				}
		
				// A best score of 10 or less counts toward damping; a higher score runs the offset
				// search instead and leaves the candidate unchanged.
				if(minPoint<=10)
				{
					Zone detZone = minZone;
					if(minPoint > 100)
					{
						detZone = null;
					}
					// A zone is confirmed only after it wins four accepted scans in a row. The
					// first win makes it the candidate with count 3, and the next three count down
					// to 0. A different winner restarts the count at 3.
					if(detZone == posibleNextPoint)
					{
						posibleNextPointCount--;
						if(posibleNextPointCount<=0)
						{
							lastScannedPoint = posibleNextPoint;
							posibleNextPointCount=0;
						}					
					}
					else
					{
						posibleNextPoint = detZone;
						posibleNextPointCount = DAMPING_COUNT;
					}
				}
				else 
				{
					// Busco el offset de nivel entre -20 y 20 que mejor puntúa
					int offset = -20;
					// The baseline is zone 0 at offset -20. For each offset from -20 to 20 and
					// each zone, any score above the best so far records that offset. The offset
					// with the highest score across all zones is kept, and it stays -20 if nothing
					// beats the baseline.
					GlobalPreferences.setLevelOffset(offset);
					minPoint = zones.get(0).evaluateRate(observation, true);			
					
					int maxOffset = -20;
					int minOffset= -20;
					for(int newOffset = minOffset; newOffset<=20; newOffset++)
					{
						GlobalPreferences.setLevelOffset(newOffset);
						for (Zone zone : zones) {
							float currentPoint = zone.evaluateRate(observation, true);
							if ( currentPoint > minPoint) {
								maxOffset = newOffset;
								minPoint = currentPoint;
							}
						}
					}
			
					// The loop leaves the native offset at 20, so this call restores the chosen
					// value for later scans and range checks.
					GlobalPreferences.setLevelOffset(maxOffset);
				}
									
				// Removes the temporary observation from the native side, whichever branch ran.
				LPSLib.getInstance().deleteObservation(observation.getId());
			}	
		}
	}

	public void setOnScanResultListener(ScannReceiver.OnScanResultListener listener) {
		onScanResultListener = listener;
	}

	public ArrayList<AntennaHistogram> getAllHistograms() {
		return allHistograms;
	}

	/**
	 * Devuelve la lista de puntos actual.
	 */
	public synchronized Zones getZones() {
		return zones;
	}

	/**
	 * Establece una listar de puntos.
	 */
	public synchronized void setZones(Zones zones) {
		// Replacing the zones does not update the native copy; zoneToCpp has to be called for
		// that.
		this.zones = zones;
	}

	public Zone getCurrentZone() {
		return lastScannedPoint;
	}

	@Override
	public void beforeScan() {

	}
	
	
	
	/**
	 * Does nothing if the file is missing. A missing key raises JSONException, which skips the
	 * remaining steps, including zoneToCpp.
	 */
	public void loadZones(String path)
	{
		File file = new File(path);
		if (file.exists()) {
			FileReader fr;
			try {
				fr = new FileReader(file);
				try {
					// The buffer is sized from the file's byte length and filled by a single read.
					CharBuffer content = CharBuffer.allocate((int) file.length());
					fr.read(content);
					// Rewinding is required because CharBuffer.toString returns only the
					// characters between position and limit; after the read, position sits at the
					// end.
					content.position(0);

					try {
						JSONObject objeto = new JSONObject(content.toString());
						// Recupero el array de objetos JSON
						JSONArray radioPoints = objeto.getJSONArray(
								"radioPoints");
						this.getZones().putJSONArray(radioPoints);
						JSONArray jAntennas = objeto.getJSONArray("antennas");
						// Zones are loaded before antennas, so antennas named in the measures are
						// created on demand by Mesures.putJSONArray.
						Antennas.putJSONArray(jAntennas);
						location = objeto.getInt("location");
						section = objeto.getInt("section");
						
						// Rebuilds the native store from the zones just loaded.
						zoneToCpp();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears all native state, then pushes every observation of every zone, so the native store
	 * mirrors the current zone list.
	 */
	public void zoneToCpp()
	{
		LPSLib.getInstance().clearAll();
		for (Zone radioPoint : this.getZones()) { // Para cada punto en la lista
			for(Observation observation : radioPoint.getScanObservations())
			{
				observation.observationToCpp();
			}
		}
	}
	
	
	
	
	
	/**
	 * Writes the same four keys that loadZones reads, so a saved file loads back. The file is
	 * replaced and a toast reports the outcome.
	 */
	public synchronized void saveZones(String path)
	{
		JSONObject object = new JSONObject();
		JSONArray points = getZones().getJSONArray();
		JSONArray antennas = Antennas.getJSONArray();
		
		try {
			object.put(	"radioPoints", points);
			object.put("antennas", antennas);
			object.put("location", location);
			object.put("section", section);						
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		FileUtil.saveFileOverride(context, path, object.toString(), true);
	}

	public Context getContext() {
		return context;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	
	/**
	 * Builds the XML in memory: every registered antenna, the sampling minimum level, and one zone
	 * with each observation's per-antenna levels. Returns the resulting bytes as a stream, or null
	 * if serializing throws IllegalStateException or IOException.
	 */
	public InputStream  getInputStream(int zoneIndex){
		InputStream inputStream = null;
		
		XmlSerializer xml = Xml.newSerializer();		
		
		StringWriter xmlContent;
		try 
		{
			xmlContent = new StringWriter();

			xml.setOutput(xmlContent);
			xml.startDocument("UTF-8", true);
			
			xml.startTag("", "Crux");
			xml.startTag("", "Antennas");
					
			for (Antenna antenna : Antennas.getAllAntennas()) {
				xml.startTag("", "Antenna");
				xml.attribute("", "Bssid", antenna.getBSSID());
				xml.attribute("", "Ssid", antenna.getSSID());
				xml.endTag("", "Antenna");
			}
			
			xml.endTag("", "Antennas");
			
			xml.startTag("", "Parameters");			
			xml.attribute("", "SamplingMinLevel", String.valueOf(GlobalPreferences.getSamplingMinlevel()));
			xml.endTag("", "Parameters");
			
			xml.startTag("", "Zones");
			
			// An index out of range throws.
			Zone zone = getZones().get(zoneIndex);
			
			xml.startTag("", "Zone");
			
			xml.attribute("", "ZoneId", String.valueOf(zone.getId()));
			xml.attribute("", "Name",zone.getName());
			xml.attribute("", "PointId", String.valueOf(zone.getPointId()));
			
			for(Observation obs:zone.getScanObservations()){			
				xml.startTag("", "Observation");
				xml.attribute("", "ObservationId", String.valueOf(obs.getId()));
				for(Mesure mesure:obs.getMesures()){
					xml.startTag("","Antenna");
					xml.attribute("","Bssid",mesure.getAntenna().getBSSID());
					xml.attribute("","Level",String.valueOf(mesure.getLevel()));
					xml.endTag("", "Antenna");
				}				
				xml.endTag("", "Observation");
			}
			
			
			xml.endTag("", "Zone");
			
			xml.endTag("", "Zones");
			xml.endTag("", "Crux");
			
			xml.endDocument();
			
			inputStream = new ByteArrayInputStream(xmlContent.toString().getBytes());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * When storing is disabled, scans are still counted but not scored, and the current zone stays
	 * as it is.
	 */
	public boolean isEnabledStore() {
		return enabledStore;
	}
	public void setEnabledStore(boolean enabledStore) {
		this.enabledStore = enabledStore;
	}

}
