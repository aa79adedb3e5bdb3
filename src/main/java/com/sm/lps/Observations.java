/*
 * A list of observations that converts to and from a JSON array and keeps the first three measures
 * of its largest observation as reference antennas. putJSONArray replaces the contents and then
 * recomputes them. Adding observations through the list methods leaves the reference antennas
 * unchanged until calculateBestAntennas is called.
 */
package com.sm.lps;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Observations extends ArrayList<Observation>
{

  private static final long serialVersionUID = 1L;
  /**
   * Three slots. A slot beyond the measure count of the chosen observation is not written, so it
   * stays null or keeps an earlier value.
   */
  private Mesure[] bestAntennas = new Mesure[3];

  public Object getJSONArray()
  {
    JSONArray result = new JSONArray();
    for (Observation scanObservation : this)
    {
      result.put(scanObservation.getJSONObject());
    }
    return result;
  }

  public void putJSONArray(JSONArray jsonArray)
  {
    this.clear();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      Observation scanObservation = new Observation();
      try
      {
        // A malformed element still adds an empty observation, so the list length always matches
        // the array length.
        scanObservation.putJSONObject(jsonArray.getJSONObject(i));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      this.add(scanObservation);
    }
    calculateBestAntennas();
  }

  public Mesure[] getBestAntennas()
  {
    return bestAntennas;
  }

  public void calculateBestAntennas()
  {
    if (this.size() > 0)
    {
      Observation bestObservation = this.get(0);
      for (Observation observation : this)
      {
        // Strict comparison keeps the earliest of equal sizes: with sizes 2, 4, 4 the second
        // observation wins.
        if (observation.getMesures().size() > bestObservation.getMesures().size())
          bestObservation = observation;

      }
      for (int i = 0; i < bestAntennas.length; i++)
      {
        if (bestObservation.getMesures().size() > i)
        {
          // Builds new Mesure objects rather than sharing the observation's own, copying antenna
          // and level.
          bestAntennas[i] = new Mesure(bestObservation.getMesures().get(i).getAntenna());
          bestAntennas[i].setLevel(bestObservation.getMesures().get(i).getLevel());
        }
      }
    }
  }

}
