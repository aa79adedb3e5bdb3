package com.sm.lps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sm.crux.CruxTestRunner;
import com.sm.xml.XmlDocument;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * LPSManager with zones of section 1's points: its zone files and its scans.
 */
@RunWith(CruxTestRunner.class)
public class LPSManagerTest
{
	private static final String[] cBssids = { "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03" };
	private Context iContext;

	/**
	 * The library keeps zones and settings across tests, so each test starts and ends with it
	 * cleared.
	 */
	@Before
	@After
	public void reset()
	{
		iContext = RuntimeEnvironment.getApplication();
		LPSLib.getInstance().clearAll();
		LPSLib.getInstance().setDetTolerance(0);
		LPSLib.getInstance().setLevelOffset(0);
	}

	/**
	 * An observation of antennas 01, 02, 03 at the levels given.
	 */
	private static Observation observation(int... pLevels)
	{
		Observation mObservation = new Observation();
		for (int i = 0; i < pLevels.length; i++)
		{
			Mesure mMesure = new Mesure(Antennas.antennaByBSSID(cBssids[i], "crux" + (i + 1), true));
			mMesure.setLevel(pLevels[i]);
			mObservation.getMesures().add(mMesure);
		}
		return mObservation;
	}

	/**
	 * A manager with the zones of points 1 Entrada, 2 Pasillo and 3 Escalera PB, in the library.
	 */
	private LPSManager manager()
	{
		LPSManager mManager = new LPSManager(iContext, null);
		String[] mNames = { "Entrada", "Pasillo", "Escalera PB" };
		int[][] mLevels = { { -45, -70, -85 }, { -65, -50, -75 }, { -80, -62, -55 } };
		for (int i = 0; i < 3; i++)
		{
			Zone bZone = new Zone(mNames[i]);
			bZone.setPointId(i + 1);
			bZone.getScanObservations().add(observation(mLevels[i]));
			bZone.getScanObservations().calculateBestAntennas();
			mManager.getZones().add(bZone);
		}
		// The three zones go to the library in one push after all are added; the rates below are
		// matched against it.
		mManager.zoneToCpp();
		return mManager;
	}

	/**
	 * Each zone's name, point and rate for the observation.
	 */
	private static String rates(LPSManager pManager, Observation pObservation)
	{
		String mRates = "";
		for (Zone bZone : pManager.getZones())
			mRates += bZone.getName() + " " + bZone.getPointId() + " " + bZone.evaluateRate(pObservation, false) + ", ";
		return mRates;
	}

	@Test
	public void savedZonesLoadIntoANewManagerWithTheSameMatchesAndGiveTheirXml() throws Exception
	{
		// The minimum level set here comes back in the zone XML as SamplingMinLevel=-85.
		PreferenceManager.getDefaultSharedPreferences(iContext).edit().putString("sampling_min_Level", "-85").commit();
		GlobalPreferences.setContext(iContext);
		GlobalPreferences.reload();
		LPSManager mSaved = manager();
		mSaved.setLocation(1);
		mSaved.setSection(1);
		Observation mNear = observation(-66, -51, -73);
		mNear.observationToCpp();
		String mRates = rates(mSaved, mNear);
		// Each rate is the mean level difference over the three antennas: Pasillo 1, 1, 2 gives 4
		// / 3 = 1.33; Entrada 21, 19, 12 gives 17.33; Escalera PB 14, 11, 18 gives 14.33.
		assertEquals("Entrada 1 17.333334, Pasillo 2 1.3333334, Escalera PB 3 14.333333, ", mRates);

		// The zonas folder does not exist in the fresh temporary directory, so saveZones has to
		// create it.
		File mFile = new File(Files.createTempDirectory("lps").toFile(), "zonas/zones.json");
		mSaved.saveZones(mFile.getPath());
		assertEquals("Archivo guardado en " + mFile.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		JSONObject mJson = new JSONObject(new String(Files.readAllBytes(mFile.toPath()), "UTF-8"));
		JSONObject mPasillo = mJson.getJSONArray("radioPoints").getJSONObject(1);
		assertEquals("Pasillo", mPasillo.getString("name"));
		assertEquals(2, mPasillo.getInt("pointId"));
		assertTrue(mJson.getJSONArray("antennas").toString().contains(cBssids[2]));

		LPSManager mLoaded = new LPSManager(iContext, null);
		mLoaded.loadZones(mFile.getPath());
		assertEquals(1, mLoaded.getLocation());
		assertEquals(1, mLoaded.getSection());
		// Loading pushed the loaded zones to the library in place of the others.
		mNear.observationToCpp();
		assertEquals(mRates, rates(mLoaded, mNear));

		// The second zone as XML under one Crux root, read as Android reads XML: depth, element,
		// attribute and value.
		assertEquals("Crux", new XmlDocument(mLoaded.getInputStream(1)).GetRootNode().GetNodeName());
		XmlPullParser mParser = Xml.newPullParser();
		mParser.setInput(mLoaded.getInputStream(1), "UTF-8");
		ArrayList<String> mXml = new ArrayList<String>();
		while (mParser.next() != XmlPullParser.END_DOCUMENT)
		{
			for (int i = 0; mParser.getEventType() == XmlPullParser.START_TAG && i < mParser.getAttributeCount(); i++)
				mXml.add(mParser.getDepth() + mParser.getName() + "." + mParser.getAttributeName(i) + "=" + mParser.getAttributeValue(i));
		}
		// Depth counts from Crux at 1: Parameters at 2, Zone and the antenna list at 3, an
		// observation at 4 and its antennas at 5.
		assertTrue(mXml.toString(), mXml.containsAll(Arrays.asList("3Antenna.Bssid=" + cBssids[2], "2Parameters.SamplingMinLevel=-85",
			"3Zone.ZoneId=" + mLoaded.getZones().get(1).getId(), "3Zone.Name=Pasillo", "3Zone.PointId=2",
			"4Observation.ObservationId=" + mLoaded.getZones().get(1).getScanObservations().get(0).getId(),
			"5Antenna.Bssid=" + cBssids[1], "5Antenna.Level=-50", "5Antenna.Level=-75")));
	}

	/**
	 * Feeds pCount scans with antennas 01, 02, 03 at the levels given; gives the zone taken after
	 * each, null for none.
	 */
	private ArrayList<String> scans(LPSManager pManager, ScannReceiver pReceiver, int pCount, int... pLevels)
	{
		ArrayList<ScanResult> mResults = new ArrayList<ScanResult>();
		for (int i = 0; i < pLevels.length; i++)
		{
			ScanResult bResult = new ScanResult();
			bResult.BSSID = cBssids[i];
			bResult.SSID = "crux" + (i + 1);
			bResult.level = pLevels[i];
			mResults.add(bResult);
		}
		// Every onReceive reads these same results, so each pass of the loop below is one
		// identical scan.
		shadowOf((WifiManager) iContext.getSystemService(Context.WIFI_SERVICE)).setScanResults(mResults);
		ArrayList<String> mZones = new ArrayList<String>();
		for (int i = 0; i < pCount; i++)
		{
			pReceiver.onReceive(iContext, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			mZones.add(pManager.getCurrentZone() == null ? null : pManager.getCurrentZone().getName());
		}
		return mZones;
	}

	@Test
	public void aZoneIsTakenFromTheTenthScanAfterTheDampingCount() throws Exception
	{
		GlobalPreferences.setContext(iContext);
		GlobalPreferences.reload();
		LPSManager mManager = manager();
		ScannReceiver mReceiver = new ScannReceiver();
		mReceiver.setOnScanResultListener(mManager);
		// The tenth scan makes Pasillo the candidate, three more take it.
		ArrayList<String> mZones = scans(mManager, mReceiver, 13, -66, -51, -73);
		// Index 11 is the twelfth scan, still none; index 12, the thirteenth, takes Pasillo.
		assertNull(mZones.get(11));
		assertEquals("Pasillo", mZones.get(12));

		// A phone reading 15 dB higher than the zones matches none: the level offset that fits
		// best is searched on the tenth scan, then its scans are matched.
		mManager = manager();
		mReceiver = new ScannReceiver();
		mReceiver.setOnScanResultListener(mManager);
		mZones = scans(mManager, mReceiver, 10, -50, -35, -60);
		assertNull(mZones.get(9));
		// These levels are each 15 above Pasillo's (-50 against -65), so the offset found is near
		// -15.
		assertTrue(GlobalPreferences.getLevelOffset() >= -20 && GlobalPreferences.getLevelOffset() <= -10);
		mZones = scans(mManager, mReceiver, 4, -50, -35, -60);
		assertEquals("[null, null, null, Pasillo]", mZones.toString());

		// Antenna 03 no longer seen reads -100 a scan: its ten samples of -60 fall under a mean of
		// -90 at the eighth scan, and it is dropped.
		scans(mManager, mReceiver, 7, -50, -35);
		// Ten samples, three of -60 and seven of -100: -880 / 10 = -88; one more scan gives -92,
		// under -90.
		assertEquals(-88, mReceiver.getHistogramFromAntenna(cBssids[2]).getMean());
		scans(mManager, mReceiver, 1, -50, -35);
		assertNull(mReceiver.getHistogramFromAntenna(cBssids[2]));
	}
}
