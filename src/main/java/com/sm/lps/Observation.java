/*
 * Holds one set of per-antenna signal levels plus an int id that names it on the native side
 * reached through LPSLib. The levels come either from scan histograms or from JSON.
 * observationToCpp registers them under the id. match and matchRange select this id on LPSLib,
 * then compare it with the other observation's id, so they use whatever levels were registered
 * under both ids.
 */
package com.sm.lps;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Observation
{

  private Mesures mesures;
  private int     id;

  public Observation()
  {
    super();
    mesures = new Mesures();
    // The id is the hash of a random UUID, so it is an arbitrary 32-bit int.
    id = UUID.randomUUID().hashCode();
  }

  public Observation(ArrayList<AntennaHistogram> allHistograms)
  {
    this();
    for (AntennaHistogram histo : allHistograms)
    {
      // A histogram whose BSSID yields no antenna is skipped, so the observation can hold fewer
      // measures than there are histograms.
      Antenna antenna = Antennas.antennaByBSSID(histo.getBSSID(), histo.getSSID(), false);
      if (antenna != null)
      {
        Mesure newMesure = new Mesure(antenna);
        newMesure.setLevel(histo.getMean());
        mesures.add(newMesure);
      }
    }
  }

  public float match(Observation pObservation)
  {
    // Selecting this id must come first, because match compares against the LPSLib's currently
    // selected observation, which this call replaces for every caller.
    LPSLib.getInstance().setObservation(id);
    return LPSLib.getInstance().match(pObservation.id);
  }

  public float matchRange(Observation pObservation)
  {
    LPSLib.getInstance().setObservation(id);
    return LPSLib.getInstance().matchRange(pObservation.id);

  }

  public Mesures getMesures()
  {
    return mesures;
  }

  public Object getJSONObject()
  {
    JSONObject result = new JSONObject();
    try
    {
      // If put fails, the trace is printed and the object is returned without a "mesures" key.
      result.put("mesures", mesures.getJSONArray());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public void putJSONObject(JSONObject jsonObject)
  {
    try
    {
      // If the key is missing, the exception is caught and the existing measures are left
      // untouched.
      mesures.putJSONArray(jsonObject.getJSONArray("mesures"));
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

  }

  public void observationToCpp()
  {
    // Selects the id before adding, so every level goes to this observation's native record.
    LPSLib.getInstance().setObservation(this.id);
    for (Mesure mesure : this.getMesures())
    {
      LPSLib.getInstance().addMesure(mesure.getId(), mesure.getLevel());
    }
  }

  /**
   * @return the id
   */
  public int getId()
  {
    return id;
  }

}
