/*
 * Holds process-wide static state: flags, advertising settings, the current place and the map
 * size. PlaceInfo keeps the location on the map, the ordered tier ids, zoom ratios, Wi-Fi networks
 * and zones, and its helpers step through tiers and zoom levels. addEnabledNetworks and
 * removeEnabledNetworks work as a pair that shares EnabledNetworksIds. GetMapWidth and
 * GetMapHeight scale the base map size by the current zoom ratio, so setZoomLevels and ZoomLevel
 * must be set before they are called.
 */
package com.sm.crux;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.sm.category.CategorySet;
import com.sm.crux.advertisement.Action;
import com.sm.crux.lps.Punto;
import com.sm.crux.lps.Red;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.section.Tier;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.Coordinates;
import com.sm.crux.venue.Venue;
import com.sm.lps.Zone;
import com.sm.lps.Zones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GlobalSpace {

  public static final boolean DEBUG = false;
  
  public static final boolean LAZY_PIN_LOAD = false;
  
  public static boolean CenterLocation = false;
  
  public static class Advertising {
    public static int Span;
    public static android.R.string ImageURL;
    public static Action AdvertismentAction;
  }
  
  public static class PlaceInfo {
    public static int LocationId;
    public static String MenuDesc;
    public static int SectionId;
    public static int TierId;
    public static int X;
    public static int Y;
    public static int PointId;
    public static ArrayList<SinglePin> PinList;
    public static ArrayList<Venue> VenueAdList;
    public static HashSet<Punto> SectionPoints;
    public static HashSet<Red> SectionAntennas;
    public static HashSet<Punto> SectionBeacons;
    public static Punto CurrentPoint;
    public static boolean SectionPointsLoaded = false;
    /**
     * Ordered tier ids; upperTier and lowerTier move one index up or down in this list.
     */
    public static ArrayList<Integer> Tiers;
    public static HashMap<Integer, Tier> TiersData;
    public static int PointDestinationId;
    public static boolean TiersLoaded = false;
    public static Coordinates AvatarPosition;
    public static Float ZoomRatio;
    public static ArrayList<WifiConfiguration> EnabledNetworks;
    public static ArrayList<Integer> EnabledNetworksIds;
    public static List<CategorySet> CategorySets;
    public static ArrayList<PinGroup> PinGroupList;
    /**
     * Maps each zoom level to its scale ratio. The zoom helpers treat levels as consecutive
     * integer keys, and GetMapWidth and GetMapHeight read the ratio.
     */
    private static  HashMap<Integer, Float> ZoomLevels;
    public static int ZoomLevel;
    public static boolean LPSMode;
    private static Zones zones;
        
    public static int upperTier()
    {
      return upperTier(PlaceInfo.TierId);
    }
    
    /**
     * Finds pTier in Tiers and returns the next entry; when pTier is last or absent, it comes back
     * unchanged. With Tiers [1, 2, 5], upperTier(2) gives 5 and upperTier(5) gives 5. The Integer
     * element is unboxed before ==, so values are compared, not references.
     */
    public static int upperTier(int pTier)
    {
      int tier = pTier;
      
      for(int i=0; i<PlaceInfo.Tiers.size(); i++)
      {
        if(Tiers.get(i) == pTier && i+1 < Tiers.size())
        {
          tier = Tiers.get(i+1);
          break;
        }
      }
      return tier;
    }

    public static int lowerTier()
    {
      return lowerTier(PlaceInfo.TierId);
    }
    

    
    /**
     * Mirror of upperTier that steps to the previous entry: with Tiers [1, 2, 5], lowerTier(5)
     * gives 2 and lowerTier(1) gives 1.
     */
    public static int lowerTier(int pTier)
    {
      int tier = pTier;
      
      for(int i=0; i<PlaceInfo.Tiers.size(); i++)
      {
        if(Tiers.get(i) == pTier && i>0 )
        {
          tier = Tiers.get(i-1);
          break;
        }
      }      
      return tier;
    }
    
    public static int getZoomInLevel()
    {
      return getZoomInLevel(ZoomLevel);
    }    
    
    /**
     * Steps up only if the next level is a key in ZoomLevels: with keys {1, 2, 3}, 2 gives 3 and 3
     * stays 3.
     */
    public static int getZoomInLevel(int pZoomLevel)
    {
      if(ZoomLevels.containsKey(pZoomLevel + 1))
      {
        return pZoomLevel + 1;        
      }
      else
        return pZoomLevel;
    }    
    
    /**
     * Steps down the same way: with keys {1, 2, 3}, 1 stays 1.
     */
    public static int getZoomOutLevel(int pZoomLevel)
    {
      if(ZoomLevels.containsKey(pZoomLevel - 1))
      {
        return pZoomLevel - 1;        
      }
      else
        return pZoomLevel;
    }
    
    public static int getZoomOutLevel()
    {
      return getZoomOutLevel(ZoomLevel);
    }     
    
      /**
       * Both accessors lock PlaceInfo.class, while the zoom helpers read the map directly.
       */
      public synchronized static void setZoomLevels(HashMap<Integer, Float> pZoomLevels)
      {
        ZoomLevels = pZoomLevels;
      }      

      public synchronized static HashMap<Integer, Float> getZoomLevels()
      {
        return ZoomLevels;
      } 
      
      /**
       * Runs only while EnabledNetworksIds is null, so repeated calls do nothing until
       * removeEnabledNetworks clears it. When EnabledNetworks is null, it returns without creating
       * the list.
       */
      public static void addEnabledNetworks(){
        
        if(EnabledNetworksIds == null) {
          WifiManager mWiFiManager = (WifiManager) CruxApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
          if(EnabledNetworks != null) {
            EnabledNetworksIds = new ArrayList<Integer>();
            
            for(WifiConfiguration bWC : EnabledNetworks) {
              // Reuses an already configured network with the same SSID, compared
              // case-insensitively, before adding a new one. Only ids added here are recorded, so
              // removeEnabledNetworks leaves the user's own networks.
              int bWiFiId = getNetworkId(bWC.SSID);
              boolean bConfigured = bWiFiId != -1;
              
              // addNetwork returns -1 on failure; that network is skipped.
              if(bWiFiId == -1)
                bWiFiId = mWiFiManager.addNetwork(bWC);
              if(bWiFiId == -1)
                continue;
              // Keeps each id only once, inserting it at the front of the list.
              boolean mFound = false;
              for(Integer bId : EnabledNetworksIds){
                if(bId == bWiFiId) {
                  mFound = true;
                  break;
                }
              }
              if(!mFound && !bConfigured)
                EnabledNetworksIds.add(0, bWiFiId);
              // Passing false enables this network without disabling the others.
              mWiFiManager.enableNetwork(bWiFiId, false);
            }
            // The configuration is saved and reconnected once after the loop, not once per
            // network.
            mWiFiManager.saveConfiguration();
            mWiFiManager.reconnect();
          }
        }
      }

      private static int getNetworkId(String pNetworkSSID){
        WifiManager mWiFiManager = (WifiManager) CruxApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> bWifiConfList = mWiFiManager.getConfiguredNetworks();
        // The list is null while Wi-Fi is off.
        if(bWifiConfList == null)
          return -1;
        
        // The first configured network whose SSID matches wins.
        for(WifiConfiguration bWifiConf : bWifiConfList) {
          if(0 == bWifiConf.SSID.compareToIgnoreCase(pNetworkSSID)) {
            return bWifiConf.networkId;
          }
        }
        return -1;
      }

      /**
       * Removes every id recorded by addEnabledNetworks, the networks that it added.
       */
      public static void removeEnabledNetworks() {
        // Uses AppContext, which must already be set, whereas addEnabledNetworks goes through
        // CruxApp.
        WifiManager mWiFiManager = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
        if(EnabledNetworksIds != null) {
          if(EnabledNetworks != null) { 
            for(int bNetworkId : EnabledNetworksIds) {
              mWiFiManager.removeNetwork(bNetworkId);
            }
            mWiFiManager.saveConfiguration();
            mWiFiManager.reconnect();
          }
          // Cleared even when EnabledNetworks is null, so a later addEnabledNetworks call runs
          // again.
          EnabledNetworksIds = null;
        }
      }
      
      public synchronized static Zones getZones() {
        return zones;
      }

      /**
       * The field is assigned before the loop, and each zone's best antennas are calculated while
       * the lock is held. A null argument is stored first, and then the loop throws
       * NullPointerException.
       */
      public synchronized static void setZones(Zones zones) {
        PlaceInfo.zones = zones;
        for (Zone zone : zones){
          zone.getScanObservations().calculateBestAntennas();
        }
      }  
      
  }
  
  /**
   * Truncates MapWidth times the ratio for the current ZoomLevel: MapWidth 1200 at ratio 0.5 gives
   * 600. A ZoomLevel missing from ZoomLevels yields a null Float, and unboxing it throws
   * NullPointerException.
   */
  public static int GetMapWidth() {
    return (int)(MapWidth * PlaceInfo.ZoomLevels.get(PlaceInfo.ZoomLevel));
  }
  
  /**
   * Applies the same scaling to MapHeight.
   */
  public static int GetMapHeight() {
    return (int)(MapHeight * PlaceInfo.ZoomLevels.get(PlaceInfo.ZoomLevel));
  }


  
  
  public static TierActivity TierActivityGlobal;
  
  public static final int ChunkWidth = 300;
  public static final int ChunkHeight = 300;  
  public static int MaxChunkRadius = 3;
  public static android.content.Context AppContext;
  public static ImageView Avatar;
  public static String ApplicationInstanceId;
  public static int MapWidth;
  public static int MapHeight;
  public static boolean UseCache = false;

  

  


}
