package com.sm.lps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The native lps library through Observation, as Zone and LPSManager use it.
 */
public class LPSLibTest
{
	private static final String[] cBssids = { "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03" };

	/**
	 * The library is one instance for the whole run, so its observations, tolerance and offset are
	 * cleared before and after each test.
	 */
	@Before
	@After
	public void reset()
	{
		LPSLib.getInstance().clearAll();
		LPSLib.getInstance().setDetTolerance(0);
		LPSLib.getInstance().setLevelOffset(0);
	}

	/**
	 * An observation pushed to the library; pLevels[i] is the level of antenna cBssids[i], null for
	 * an antenna not heard.
	 */
	private static Observation observation(Integer... pLevels)
	{
		Observation mObservation = new Observation();
		for (int i = 0; i < pLevels.length; i++)
		{
			if (pLevels[i] != null)
			{
				Mesure mMesure = new Mesure(new Antenna(cBssids[i], "crux" + i));
				mMesure.setLevel(pLevels[i]);
				mObservation.getMesures().add(mMesure);
			}
		}
		// Each observation is pushed to the library as it is built, before any match uses it.
		mObservation.observationToCpp();
		return mObservation;
	}

	@Test
	public void matchIsTheMeanDistanceBeyondTolerance()
	{
		Observation mSaved = observation(-60, -70);
		assertEquals(0, mSaved.match(observation(-60, -70)), 0);

		Observation mScanned = observation(-60, -76);
		// Differences 0 and 6 over two antennas give 3; a tolerance of 2 takes up to 2 off each,
		// giving 4 / 2; a tolerance of 6 covers both.
		assertEquals(6 / 2f, mSaved.match(mScanned), 0);
		LPSLib.getInstance().setDetTolerance(2);
		assertEquals(4 / 2f, mSaved.match(mScanned), 0);
		LPSLib.getInstance().setDetTolerance(6);
		assertEquals(0, mSaved.match(mScanned), 0);

		// The offset is added to the other observation's levels.
		LPSLib.getInstance().setDetTolerance(0);
		LPSLib.getInstance().setLevelOffset(3);
		assertEquals(0, mSaved.match(observation(-63, -73)), 0);
	}

	@Test
	public void matchCountsAMissingAntennaAtMinus100()
	{
		Observation mSaved = observation(-60, -80);
		// Heard only on the current side: |-80 - -100| = 20 over two antennas.
		assertEquals(10, mSaved.match(observation(-60, null)), 0);
		// Heard only on the other side: |-100 - -90| = 10 over three antennas.
		assertEquals(10 / 3f, mSaved.match(observation(-60, -80, -90)), 0.0001);
		// An unknown observation is far away: no zone is taken (LPSManager takes one at 10 or less).
		assertTrue(mSaved.match(new Observation()) > 10);
	}

	@Test
	public void matchRangeCountsAntennasWithin5AfterOffset()
	{
		Observation mSaved = observation(-60, -70, -80);
		Observation mScanned = observation(-58, -74, -90);
		// Differences 2, 4 and 10: only the first two are within 5.
		assertEquals(2, mSaved.matchRange(mScanned), 0);
		// -55, -71, -87: 5 away still counts.
		LPSLib.getInstance().setLevelOffset(3);
		assertEquals(2, mSaved.matchRange(mScanned), 0);
		// -48, -64, -80.
		LPSLib.getInstance().setLevelOffset(10);
		assertEquals(1, mSaved.matchRange(mScanned), 0);
		// An antenna the current observation lacks never counts.
		LPSLib.getInstance().setLevelOffset(0);
		assertEquals(1, observation(-60, null, null).matchRange(observation(-60, null, -80)), 0);
	}
}
