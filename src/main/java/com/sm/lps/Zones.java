/*
 * A list of zones with lookup by name and conversion to and from a JSON array of zone objects,
 * each handled by Zone's own JSON methods.
 */
package com.sm.lps;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zones extends ArrayList<Zone>
{

  private static final long serialVersionUID = 1L;

  /**
   * Returns the first zone whose name equals pName, or null when none matches.
   */
  public Zone getRadioPointByName(String pName)
  {
    Zone result = null;

    Iterator<Zone> it = this.iterator();
    Zone zone;
    while (it.hasNext())
    {
      zone = it.next();
      if (zone.getName().equals(pName))
      {
        result = zone;
        break;
      }
    }

    return result;
  }

  public JSONArray getJSONArray()
  {
    JSONArray result = new JSONArray();
    for (Zone radioPoint : this)
    {
      result.put(radioPoint.getJSONObject());
    }
    return result;
  }

  public void putJSONArray(JSONArray jsonArray)
  {
    // Old contents are cleared first. An element that fails to parse is skipped, so the list can
    // end up shorter than the array.
    this.clear();
    for (int i = 0; i < jsonArray.length(); i++)
    {      
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i); 
        // Zone's constructor needs a name, so the name is read here. putJSONObject then sets it
        // again from the same key.
        Zone radioPoint = new Zone(jsonObject.getString("name"));
        radioPoint.putJSONObject(jsonObject);
        this.add(radioPoint);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }

    }
  }

}
