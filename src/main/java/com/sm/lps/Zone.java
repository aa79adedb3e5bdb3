/*
 * A named zone that holds reference observations and can be saved to and loaded from JSON.
 * evaluateRate first checks that the live observation shares at least one BSSID with the zone's
 * reference antennas. If it does, and both sides have data, it averages match or matchRange over
 * every stored observation. Otherwise it returns a fallback value. The result is kept for
 * getLastRate.
 */
package com.sm.lps;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zone
{

  /**
   * A random hash assigned at construction. It is not written to JSON, so a zone loaded from JSON
   * gets a new value unless setId is called.
   */
  private int       Id;
  private String    name;
  private float     lastRate;
  private Observations scanObservations;
  private int       pointId;
  private float     mesuresCount;


  public Zone(String pName)
  {
    super();
    name = pName;
    scanObservations = new Observations();
    pointId = -1;
    Id = UUID.randomUUID().hashCode();
  }

  public String getName()
  {
    return name;
  }

  public Observations getScanObservations()
  {
    return scanObservations;
  }

  public float evaluateRate(Observation pObservation, boolean range)
  {
    // Fallback score when nothing can be compared: 0 in range mode, 5000 otherwise.
    float defaultRate = range ? 0 : 5000;
    boolean compare = false;
    // compare only goes from false to true. The inner break leaves just the inner loop, so the
    // outer loop still checks the remaining antennas.
    for (Mesure savedMesure : scanObservations.getBestAntennas())
    {
      if (savedMesure!=null)
      {
        for (Mesure testedMesure :  pObservation.getMesures())
        {
          if (testedMesure.getAntenna().getBSSID().equals(savedMesure.getAntenna().getBSSID()))
          {
            compare = true;
            break;
          }
        }
      }
    }
    if (compare)
    {
      if ((scanObservations.size() > 0) && (pObservation.getMesures().size() > 0))
      {
        float matched = 0;
        for (Observation scanObservation : scanObservations)
        {
          // Each call selects the stored observation's id on LPSLib before comparing it with
          // pObservation.
          matched += range ? scanObservation.matchRange(pObservation) : scanObservation.match(pObservation);
        }
        // Plain mean: three stored observations scoring 10, 20 and 30 give 20.
        lastRate = matched / scanObservations.size();
      }
      else
      {
        lastRate = defaultRate;
      }
    }
    else
    {
      lastRate = defaultRate;
    }
    return lastRate;
  }

  @Override
  public boolean equals(Object o)
  {
    // Equality depends on the name alone, and the argument is cast to Zone without a type check.
    return this.name.equals(((Zone) o).name);
  }

  public Object getJSONObject()
  {
    JSONObject result = new JSONObject();
    try
    {
      result
        .put("name", name)
        .put("pointId", pointId)
        .put("mesuresCount", getMesuresCount())
        .put("scanObservations", scanObservations.getJSONArray());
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
      // Fields are assigned in order, so a missing key leaves the earlier fields already updated
      // and the later ones unchanged.
      name = jsonObject.getString("name");
      pointId = jsonObject.getInt("pointId");
      mesuresCount = (float) jsonObject.getDouble("mesuresCount");
      JSONArray jsonArray = jsonObject.getJSONArray("scanObservations");
      // Loading the observations also recomputes the reference antennas that evaluateRate checks.
      scanObservations.putJSONArray(jsonArray);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  public float getLastRate()
  {
    return lastRate;
  }

  /**
   * @return the pointId
   */
  public int getPointId()
  {
    return pointId;
  }

  /**
   * @param pointId
   *          the pointId to set
   */
  public void setPointId(int pointId)
  {
    this.pointId = pointId;
  }

  /**
   * @return the id
   */
  public int getId()
  {
    return Id;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(int id)
  {
    Id = id;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * @return the mesuresCount
   */
  public float getMesuresCount()
  {
    return mesuresCount;
  }

  /**
   * @param mesuresCount
   *          the mesuresCount to set
   */
  public void setMesuresCount(float mesuresCount)
  {
    this.mesuresCount = mesuresCount;
  }

}
