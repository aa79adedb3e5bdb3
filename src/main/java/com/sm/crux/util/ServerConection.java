/*
 * Keeps the app's network state in static fields and wraps its server requests. initialize must
 * run first: it stores the context and connectivity manager, builds serverUrl from settings and
 * reads the app version code, and the later calls read those fields. Resource URLs are built under
 * serverUrl from the location and section ids in GlobalSpace.PlaceInfo and fetched through
 * getInputStream. Some results are then saved locally through FileManager. checkServerReachability
 * asks the server for its status and, on the splash screen, passes the server's messages back to
 * it.
 */
package com.sm.crux.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.sd.Interpreter;
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.splash.SplashActivity;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;
import com.sm.xml.XmlNodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ServerConection {

    public static final int XML_ERROR = 5;
    public static final int DOWNLOAD_ERROR = 6;
    public static final int SERVER_ERROR = 7;
    public static final int OK = 0;
    public static final int NO_CONNECTION = 1;
    public static final int CANNOT_REACH_HOST = 2;
    public static final int FILE_NOT_FOUND = 3;
    public static final int BAD_URL = 4;
    /**
     * The value of ServerStatusCod in the status reply that means the server is up.
     */
    static final int SERVER_STATUS_OK = 1;
    private static Context iContext;
    private static ConnectivityManager cConnMng;
    private static NetworkInfo cNetNfo;
    private static String iVersionName;
    private static int iVersionCode;


    public static String serverUrl;

    /**
     * If the package info cannot be read, iVersionCode keeps its default of 0, and version checks
     * run with that value.
     */
    public static void initialize(Context pContext) {
        iContext = pContext;
        cConnMng = (ConnectivityManager) iContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        cNetNfo = cConnMng.getActiveNetworkInfo();
        loadServerIP(iContext);
        try {
            PackageInfo mPackageInfo = iContext.getPackageManager().getPackageInfo(iContext.getPackageName(), 0);
            iVersionName = mPackageInfo.versionName;
            iVersionCode = mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Initialize", "Can't get package name");
            e.printStackTrace();
        }
    }

    public static void loadServerIP(Context pContext) {

        // The stored preference holds only the host part. It gets an http scheme in front and
        // /crux after it, and serverUrl keeps that value until this method runs again.
        String mAddressString = SettingsManager.getStringPreference(pContext, "server_url");
        serverUrl = "http://" + mAddressString + "/crux";

    }

    /**
     * Packs the first four address bytes with the first byte in the lowest bits, so bytes a.b.c.d
     * become d<<24 | c<<16 | b<<8 | a. A name that cannot be resolved returns -1.
     */
    public static int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
            byte[] addrBytes;
            int addr;
            addrBytes = inetAddress.getAddress();
            addr = ((addrBytes[3] & 0xff) << 24)
                    | ((addrBytes[2] & 0xff) << 16)
                    | ((addrBytes[1] & 0xff) << 8)
                    | (addrBytes[0] & 0xff);
            return addr;
        } catch (UnknownHostException e) {
            return -1;
        }
    }

    public static boolean checkConnection() {
        // Read now, as the network may have come or gone since initialize.
        cNetNfo = cConnMng.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both available and connected.
        return ((cNetNfo != null) && (cNetNfo.isAvailable()) && (cNetNfo.isConnected()));
    }

    /**
     * Sends the installed version code with the status request. The connection and read timeouts
     * are 8 and 10 seconds. Any failure, from a network error to an unreadable reply, leaves the
     * result false, and the client is shut down before returning.
     */
    public static boolean checkServerReachability(String pURL, Activity pActivity) {
        String mURL = pURL + "/Service/GetServerStatus.aspx?VersionCode=" + iVersionCode;

        HttpGet httpGet = new HttpGet(mURL);
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 8000;
        int timeoutSocket = 10000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        boolean mReachable = false;
        try {
            HttpResponse mResponse = httpClient.execute(httpGet);
            InputStream mReplyContent = mResponse.getEntity().getContent();
            mReachable = goodServerStatusCode(mReplyContent, pActivity);
            mReplyContent.close();
        } catch (Exception e) {
        }
        httpClient.getConnectionManager().shutdown();
        return mReachable;
    }

    /**
     * Reads the status code and the supported version code from the Server node. A missing node or
     * a non-numeric value throws, which is caught and gives false. Any messages are joined under a
     * Crux heading, separated by blank lines.
     */
    public static boolean goodServerStatusCode(InputStream pInputStream, Activity pActivity) {
        XmlDocument mStatusXml;
        try {
            String mMessage = "";
            final Activity mActivity = pActivity;
            mStatusXml = new XmlDocument(pInputStream);
            XmlNode mCruxNode = mStatusXml.GetRootNode();

            int mStatusCode = Integer.parseInt(mCruxNode.GetChild("Server").GetChild("ServerStatusCod").GetNodeValue());
            // parsed only to validate the reply
            Integer.parseInt(mCruxNode.GetChild("Server").GetChild("ActualVersionCode").GetNodeValue());
            int mSupportedVersionCode = Integer.parseInt(mCruxNode.GetChild("Server").GetChild("SupportedVersionCode").GetNodeValue());

            //Load messages
            XmlNode mMessagesNode = mCruxNode.GetChild("Messages");
            if (mMessagesNode.hasChilds()) {
                mMessage = "Crux\n\n";
                //iterate all messages
                XmlNodeList mMessagesList = mMessagesNode.GetChilds();
                for (XmlNode mMessageNode : mMessagesList) {
                    mMessage += mMessageNode.GetChild("MessageDes").GetNodeValue();
                    mMessage += "\n\n";
                }
            }
            // Messages are shown only for an OK status and only when the caller's class is exactly
            // SplashActivity. The dialog is posted to the UI thread and asks to close the app when
            // the installed version code is below the supported one: installed 3 with supported 5
            // closes, while 5 with 5 does not.
            if ((mStatusCode == SERVER_STATUS_OK)) {
                if (mActivity.getClass() == SplashActivity.class) {
                    //show dialog and stop
                    final String bFinalMessage = mMessage;
                    boolean mCloseApplication;
                    if (iVersionCode < mSupportedVersionCode) {
                        mCloseApplication = true;
                    } else {
                        mCloseApplication = false;
                    }
                    final boolean bCloseApplication = mCloseApplication;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((SplashActivity) mActivity).ShowMessages(bFinalMessage, bCloseApplication);
                        }
                    });
                }
            }
            return mStatusCode == SERVER_STATUS_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Applies 10-second connect and read timeouts. Any status other than 200 is logged and null is
     * returned, so callers must handle a null stream. Connection failures throw IOException.
     */
    public static InputStream getInputStream(String pPath) throws IOException {
        URL mUrl;
        HttpURLConnection mHttpUrlConection;
        InputStream mInputStream = null;

        mUrl = new URL(pPath);
        mHttpUrlConection = (HttpURLConnection) mUrl.openConnection();
        int mTimeOut = 10 * 1000;
        mHttpUrlConection.setConnectTimeout(mTimeOut);
        mHttpUrlConection.setReadTimeout(mTimeOut);

        if (mHttpUrlConection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            mInputStream = mHttpUrlConection.getInputStream();
        } else {
            Log.w("getInputStream", "URL: " + pPath + " Error code: " + mHttpUrlConection.getResponseCode());
        }

        return mInputStream;
    }

    public static InputStream getLocationsXml() throws IOException {
        return getInputStream(serverUrl + "/service/getlocations.aspx");
    }

    public static InputStream getSectionsImage() throws IOException {
        return getInputStream(serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/Sections.crx");
    }

    public static InputStream getTiersImage() throws IOException {
        return getInputStream(
                serverUrl + "/locations/" +
                        GlobalSpace.PlaceInfo.LocationId + "/Sections/" +
                        GlobalSpace.PlaceInfo.SectionId + "/tiers.crx");
    }

    /**
     * Downloads the tier list and saves it locally, then reopens the local copy and returns that
     * instead of the download. A copy saved earlier is therefore still returned when the download
     * fails. Download errors are swallowed, and null comes back only when no local file can be
     * opened. The server path uses Sections, while the local path uses sections.
     */
    public static InputStream getTiersXml() throws IOException {

        InputStream mTiersXML = null;
        try {
            mTiersXML = getInputStream(
                    serverUrl +
                            "/locations/" + GlobalSpace.PlaceInfo.LocationId +
                            "/Sections/" + GlobalSpace.PlaceInfo.SectionId +
                            "/tiers.xml"
            );
            FileManager.saveStream(mTiersXML,
                    "locations/" + GlobalSpace.PlaceInfo.LocationId +
                            "/sections/" + GlobalSpace.PlaceInfo.SectionId,
                    "tiers.xml");// guardar
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTiersXML = null;
        try {
            mTiersXML = new FileInputStream(Environment.getExternalStorageDirectory() + "/Crux/locations/" +
                    GlobalSpace.PlaceInfo.LocationId + "/sections/" +
                    GlobalSpace.PlaceInfo.SectionId + "/" + "tiers.xml");
        } catch (Exception e) {
        }
        return mTiersXML;
    }

    /**
     * Gets the chunk file name from Interpreter using the current zoom level in PlaceInfo, and
     * requests it from the Tiers folder of the current section.
     */
    public static InputStream image(int pX, int pY, int pTier) throws IOException {
        String mChunkFileName;
        mChunkFileName = Interpreter.ChunkFileName(GlobalSpace.PlaceInfo.ZoomLevel, pX, pY, pTier);
        return getInputStream(
                serverUrl + "/locations/" +
                        GlobalSpace.PlaceInfo.LocationId + "/Sections/" +
                        GlobalSpace.PlaceInfo.SectionId + "/Tiers/" + mChunkFileName);
    }

    /**
     * Uses only the local file's name, so a local chunk file and its server copy share the same
     * name.
     */
    public static InputStream image(File pFile) throws IOException {
        return getInputStream(
                serverUrl + "/locations/" +
                        GlobalSpace.PlaceInfo.LocationId + "/Sections/" +
                        GlobalSpace.PlaceInfo.SectionId + "/Tiers/" + pFile.getName());
    }

    public static InputStream getAvatarXml() throws IOException {
        String avatar = serverUrl +
                "/locations/" + GlobalSpace.PlaceInfo.LocationId +
                "/avatars/avatar.xml";
        return getInputStream(avatar);
    }

    /**
     * Returns the folder URL without a trailing slash, so callers must add the separator before a
     * file name.
     */
    public static String getAvatarPath() {
        return serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/avatars";
    }

    public static InputStream getImageAvatar(String pImage) throws IOException {
        return getInputStream(
                serverUrl + "/locations/" +
                        GlobalSpace.PlaceInfo.LocationId + "/avatars/" + pImage);
    }

    /**
     * Turns on GlobalSpace.UseCache for the rest of the app.
     */
    public static void useCache() {
        GlobalSpace.UseCache = true;
    }

    /**
     * Stops scanning around the download and restarts it in finally, so scanning resumes even when
     * fetching fails. The bitmap is decoded as RGB_565. Its raw pixels are copied into a
     * fixed-size direct buffer and written over the chunk file, and force(true) pushes the bytes
     * to storage before returning. Any failure, including a null stream or a null bitmap, is
     * printed and null is returned.
     */
    public static Bitmap getChunkFromServer(File pChunkToLoad) {
        Bitmap bitmap = null;
        try {
            Log.d("getChunk", String.format("%s", pChunkToLoad.getName()));
            FileOutputStream fos;

            try {
                ScanBroadcastReceiver.stopScan();
                InputStream image = ServerConection.image(pChunkToLoad);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(image, null, opts);
                image.close();
            } finally {
                ScanBroadcastReceiver.startScan();
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(600 * 100 * 3);
            bb.position(0);
            bitmap.copyPixelsToBuffer(bb);
            fos = new FileOutputStream(pChunkToLoad);
            try {
                FileChannel fc = fos.getChannel();
                // copyPixelsToBuffer advances the buffer position, so it is rewound here;
                // otherwise the channel would write from where the copying stopped.
                bb.position(0);
                fc.write(bb);
                fc.force(true);
                fc.close();
            } finally {
                fos.close();
            }
            Log.d("getChunk", String.format("OK:%s", pChunkToLoad.getName()));
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
