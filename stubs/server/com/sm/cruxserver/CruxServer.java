/*
 * CruxServer: a small working replacement of the Crux web service, for running and testing the
 * app. Own code, written from the app's requests and parsers; JDK only.
 *
 * It answers under "/crux" (the app's serverUrl is "http://host:port/crux"), matching paths
 * without regard to case: the Service/*.aspx answers, computed on each request from
 * <dataDir>/crux.xml (read again every time, so a test may change it between requests), the
 * images of <dataDir>/images/ that the data names for the asked place, and the map chunks
 * (solid 300 x 300 PNG images made from the data). XML is written with no whitespace between
 * elements. Unknown paths, places and files answer 404.
 *
 * Start: java stubs/server/com/sm/cruxserver/CruxServer.java <port> <dataDir>
 * In tests: CruxServer.start(0, new File("stubs/server/data")), getAddress() for the server
 * address setting, stop().
 */
package com.sm.cruxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CruxServer implements HttpHandler {

	private static final String XML_TYPE = "text/xml; charset=utf-8";
	private static final String PNG_TYPE = "image/png";
	private static final int CHUNK_SIZE = 300;
	private static final Pattern CHUNK = Pattern.compile("z(\\d{1,9})t(\\d{1,9})r(\\d{1,9})c(\\d{1,9})\\.crx");
	/** The answer of a service whose data element names it in its Fault attribute: not Crux XML. */
	private static final String FAULT_ANSWER = "<html><body>Service unavailable</body></html>";

	private final File iDataDir;
	private final HttpServer iServer;
	private final ExecutorService iExecutor;

	private CruxServer(HttpServer pServer, File pDataDir) {
		iServer = pServer;
		iDataDir = pDataDir;
		iExecutor = Executors.newCachedThreadPool(pRunnable -> {
			Thread mThread = new Thread(pRunnable, "CruxServer");
			mThread.setDaemon(true);
			return mThread;
		});
		iServer.setExecutor(iExecutor);
		iServer.createContext("/", this);
	}

	public static void main(String[] pArgs) throws IOException {
		if (pArgs.length != 2) {
			System.err.println("usage: java CruxServer.java <port> <dataDir>");
			System.exit(2);
		}
		CruxServer mServer = start(Integer.parseInt(pArgs[0]), new File(pArgs[1]));
		System.out.println("CruxServer: http://" + mServer.getAddress() + "/crux");
	}

	/**
	 * Starts the server on 127.0.0.1; port 0 takes a free port.
	 */
	public static CruxServer start(int pPort, File pDataDir) throws IOException {
		HttpServer mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
		CruxServer mServer = new CruxServer(mHttpServer, pDataDir);
		mHttpServer.start();
		return mServer;
	}

	public int getPort() {
		return iServer.getAddress().getPort();
	}

	/**
	 * "127.0.0.1:port", the value of the app's server address setting.
	 */
	public String getAddress() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		iServer.stop(0);
		iExecutor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange pExchange) throws IOException {
		try {
			String mPath = pExchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			String mHost = pExchange.getRequestHeaders().getFirst("Host");
			if (mHost == null) mHost = getAddress();
			String[] mParts = mPath.split("/", -1);
			Element mData = null;
			if (mParts.length > 2 && mParts[0].isEmpty() && mParts[1].equals("crux")) {
				mData = readData();
			}
			if (mData == null) {
				send(pExchange, 404, null, null);
			} else if (mParts.length == 4 && mParts[2].equals("service")) {
				String mXml = service(mParts[3], query(pExchange.getRequestURI().getRawQuery()), mData, mHost);
				if (mXml == null) send(pExchange, 404, null, null);
				else send(pExchange, 200, mXml.startsWith("<Crux>") ? XML_TYPE : "text/html",
						mXml.getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] mImage = file(mParts, mData);
				if (mImage == null) send(pExchange, 404, null, null);
				else send(pExchange, 200, PNG_TYPE, mImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(pExchange, 500, null, null);
		}
	}

	private static void send(HttpExchange pExchange, int pCode, String pType, byte[] pBody) throws IOException {
		if (pBody == null) {
			pExchange.sendResponseHeaders(pCode, -1);
		} else {
			pExchange.getResponseHeaders().set("Content-Type", pType);
			pExchange.sendResponseHeaders(pCode, pBody.length);
			try (OutputStream mOut = pExchange.getResponseBody()) {
				mOut.write(pBody);
			}
		}
		pExchange.close();
	}

	// ---------------------------------------------------------------- the services

	private String service(String pName, Map<String, String> pQuery, Element pData, String pHost) throws Exception {
		String mName = pName.endsWith(".aspx") ? pName.substring(0, pName.length() - 5) : pName;
		Element mServer = child(pData, "Server");
		Element mWorld = child(pData, "World");
		Element mAdvertising = child(pData, "Advertising");
		Element mLocation = find(mWorld, "Location", pQuery.get("locationid"));
		Element mSection = find(mLocation, "Section", pQuery.get("sectionid"));
		Xml mXml = new Xml();
		mXml.open("Crux");
		switch (mName) {
		case "getserverstatus":
			if (faulty(mServer, mName)) return FAULT_ANSWER;
			mXml.open("Server").leaf("ServerStatusCod", attr(mServer, "StatusCode"))
					.leaf("ActualVersionCode", attr(mServer, "ActualVersionCode"))
					.leaf("SupportedVersionCode", attr(mServer, "SupportedVersionCode")).close("Server");
			mXml.open("Messages");
			for (Element bMessage : children(mServer, "Message")) {
				mXml.open("Message").leaf("MessageDes", bMessage.getTextContent().trim()).close("Message");
			}
			mXml.close("Messages");
			break;
		case "getlocations":
			if (faulty(mWorld, mName)) return FAULT_ANSWER;
			revision(mXml, "WorldRevision", mWorld);
			mXml.leaf("LPSMode", attr(mWorld, "LPSMode")).open("Locations");
			for (Element bLocation : children(mWorld, "Location")) {
				mXml.open("Location").leaf("Id", attr(bLocation, "Id")).leaf("Name", attr(bLocation, "Name"))
						.leaf("Latitude", attr(bLocation, "Latitude")).leaf("Longitude", attr(bLocation, "Longitude"))
						.close("Location");
			}
			mXml.close("Locations");
			break;
		case "getworldrevision":
			if (faulty(mWorld, mName)) return FAULT_ANSWER;
			revision(mXml, "WorldRevision", mWorld);
			break;
		case "getsections":
			if (mLocation == null) return null;
			if (faulty(mLocation, mName)) return FAULT_ANSWER;
			revision(mXml, "LocationRevision", mLocation);
			backgrounds(mXml, mLocation);
			mXml.open("Sections");
			for (Element bSection : children(mLocation, "Section")) {
				mXml.open("Section").leaf("Id", attr(bSection, "Id")).leaf("Name", attr(bSection, "Name"))
						.leaf("NameColor", attr(bSection, "NameColor")).leaf("ImagePortrait", attr(bSection, "ImagePortrait"))
						.leaf("ImageLandscape", attr(bSection, "ImageLandscape")).open("Connections");
				for (Element bConnection : children(bSection, "Connection")) {
					mXml.open("Connection").leaf("SSID", attr(bConnection, "SSID"))
							.leaf("Password", attr(bConnection, "Password")).close("Connection");
				}
				mXml.close("Connections").close("Section");
			}
			mXml.close("Sections");
			break;
		case "getlocationrevision":
			if (mLocation == null) return null;
			if (faulty(mLocation, mName)) return FAULT_ANSWER;
			revision(mXml, "LocationRevision", mLocation);
			break;
		case "gettiers":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			tiers(mXml, mSection);
			break;
		case "getsectionrevision":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			revision(mXml, "SectionRevision", mSection);
			break;
		case "getsectionantennas":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			mXml.open("Antennas");
			for (Element bAntenna : children(mSection, "Antenna")) {
				mXml.open("Antenna").leaf("AntennaBSSID", attr(bAntenna, "BSSID"))
						.leaf("AntennaSSID", attr(bAntenna, "SSID")).close("Antenna");
			}
			mXml.close("Antennas");
			break;
		case "getsectionpointantennalevel":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			points(mXml, mSection);
			break;
		case "getcategories":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			categories(mXml, mSection);
			break;
		case "getsectionbywifi":
			if (faulty(mWorld, mName)) return FAULT_ANSWER;
			sectionByWiFi(mXml, mWorld, pQuery.get("antennasxml"));
			break;
		case "getpath":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			path(mXml, mSection, pQuery.get("pointidsource"), pQuery.get("pointiddestination"));
			break;
		case "getadvertisement":
			if (faulty(mAdvertising, mName)) return FAULT_ANSWER;
			advertisement(mXml, mAdvertising, mLocation, mSection, pHost);
			break;
		case "getvenueadvertisement":
			if (mSection == null) return null;
			if (faulty(mSection, mName)) return FAULT_ANSWER;
			venues(mXml, mAdvertising, mSection);
			break;
		default:
			return null;
		}
		return mXml.close("Crux").toString();
	}

	private static void revision(Xml pXml, String pName, Element pElement) {
		pXml.open(pName).leaf("RevisionNumber", attr(pElement, "Revision")).close(pName);
	}

	private static void backgrounds(Xml pXml, Element pElement) {
		pXml.leaf("BackgroundImagePortrait", attr(pElement, "BackgroundImagePortrait"))
				.leaf("BackgroundImageLandscape", attr(pElement, "BackgroundImageLandscape"));
	}

	private static void tiers(Xml pXml, Element pSection) {
		revision(pXml, "SectionRevision", pSection);
		backgrounds(pXml, pSection);
		pXml.leaf("MapWidth", attr(pSection, "MapWidth")).leaf("MapHeight", attr(pSection, "MapHeight")).open("ZoomLevels");
		for (Element bZoom : children(pSection, "ZoomLevel")) {
			pXml.open("ZoomLevel").leaf("Level", attr(bZoom, "Level")).leaf("Ratio", attr(bZoom, "Ratio")).close("ZoomLevel");
		}
		pXml.close("ZoomLevels").open("Tiers");
		for (Element bTier : children(pSection, "Tier")) {
			pXml.open("Tier").leaf("Id", attr(bTier, "Id")).leaf("Name", attr(bTier, "Name"))
					.leaf("NameColor", attr(bTier, "NameColor")).leaf("ImagePortrait", attr(bTier, "ImagePortrait"))
					.leaf("ImageLandscape", attr(bTier, "ImageLandscape")).close("Tier");
		}
		pXml.close("Tiers").open("PinGroups");
		for (Element bGroup : children(pSection, "PinGroup")) {
			pXml.open("PinGroup").leaf("PinGroupId", attr(bGroup, "Id")).leaf("PinGroupDes", attr(bGroup, "Des")).open("Pins");
			for (Element bPin : children(bGroup, "Pin")) {
				pXml.open("Pin").leaf("PinId", attr(bPin, "Id")).leaf("PinTypeId", attr(bPin, "TypeId"))
						.leaf("TierId", attr(bPin, "TierId")).leaf("PinName", attr(bPin, "Name"))
						.leaf("PinDes", attr(bPin, "Des")).leaf("X", attr(bPin, "X")).leaf("Y", attr(bPin, "Y"))
						.leaf("PinImage", attr(bPin, "PinImage")).leaf("PopUpImage", attr(bPin, "PopUpImage")).open("Actions");
				for (Element bAction : children(bPin, "Action")) {
					pXml.open("Action").leaf("PinActionId", attr(bAction, "Id")).leaf("TypeId", attr(bAction, "TypeId"));
					if (bAction.hasAttribute("URL")) pXml.leaf("URL", attr(bAction, "URL"));
					if (bAction.hasAttribute("PointId")) pXml.leaf("PointId", attr(bAction, "PointId"));
					pXml.close("Action");
				}
				pXml.close("Actions").close("Pin");
			}
			pXml.close("Pins").close("PinGroup");
		}
		pXml.close("PinGroups");
	}

	/**
	 * Points with their observations as attributes (the app reads this answer with SAX), then the
	 * beacon-marked points.
	 */
	private static void points(Xml pXml, Element pSection) {
		pXml.open("Points");
		for (Element bPoint : children(pSection, "Point")) {
			pXml.start("Point", "ZoneName", "Z" + attr(bPoint, "Id"), "ZoneId", attr(bPoint, "Id"), "PointId", attr(bPoint, "Id"),
					"PointName", attr(bPoint, "Name"), "PointLeft", attr(bPoint, "Left"), "PointTop", attr(bPoint, "Top"),
					"TierId", attr(bPoint, "TierId"), "ZoneRadius", attr(bPoint, "ZoneRadius"));
			for (Element bObservation : children(bPoint, "Observation")) {
				pXml.open("Observation");
				for (Element bAntenna : children(bObservation, "Antenna")) {
					pXml.start("Antenna", "AntennaBSSID", attr(bAntenna, "BSSID"), "AntennaSSID", attr(bAntenna, "SSID"),
							"AntennaLevel", attr(bAntenna, "Level")).close("Antenna");
				}
				pXml.close("Observation");
			}
			pXml.close("Point");
		}
		pXml.close("Points").open("BeaconMarkedPoints");
		for (Element bBeacon : children(pSection, "Beacon")) {
			pXml.start("Point", "PointName", attr(bBeacon, "Name"), "PointId", attr(bBeacon, "Id"),
					"AntennaBSSID", attr(bBeacon, "BSSID"), "AntennaSSID", attr(bBeacon, "SSID"),
					"BeaconLimit", attr(bBeacon, "BeaconLimit"), "PointLeft", attr(bBeacon, "Left"), "PointTop", attr(bBeacon, "Top"),
					"TierId", attr(bBeacon, "TierId"), "ZoneRadius", attr(bBeacon, "ZoneRadius")).close("Point");
		}
		pXml.close("BeaconMarkedPoints");
	}

	private static void categories(Xml pXml, Element pSection) {
		pXml.open("CategorySets");
		for (Element bSet : children(pSection, "CategorySet")) {
			pXml.open("CategorySet").leaf("CategorySetId", attr(bSet, "Id")).leaf("CategorySetDes", attr(bSet, "Des")).open("Categories");
			for (Element bCategory : children(bSet, "Category")) {
				pXml.open("Category").leaf("CategoryId", attr(bCategory, "Id")).leaf("CategoryDes", attr(bCategory, "Des"))
						.open("SubCategories");
				for (Element bSub : children(bCategory, "SubCategory")) {
					pXml.open("SubCategory").leaf("SubCategoryId", attr(bSub, "Id")).leaf("SubCategoryDes", attr(bSub, "Des"))
							.leaf("PinGroupId", attr(bSub, "PinGroupId")).close("SubCategory");
				}
				pXml.close("SubCategories").close("Category");
			}
			pXml.close("Categories").close("CategorySet");
		}
		pXml.close("CategorySets");
	}

	/**
	 * The location and section whose antennas share the most BSSIDs with the asked ones (the first
	 * in the data on a tie); nothing inside Crux when none shares any.
	 */
	private static void sectionByWiFi(Xml pXml, Element pWorld, String pAntennasXml) {
		Set<String> mAsked = new HashSet<String>();
		try {
			Element mRoot = parse(pAntennasXml.getBytes(StandardCharsets.UTF_8));
			NodeList mBssids = mRoot.getElementsByTagName("AntennaBSSID");
			for (int bI = 0; bI < mBssids.getLength(); bI++) {
				mAsked.add(mBssids.item(bI).getTextContent().trim().toLowerCase(Locale.ROOT));
			}
		} catch (Exception e) {
			// a missing or broken AntennasXml matches nothing
		}
		int mBest = 0;
		Element mBestSection = null;
		for (Element bLocation : children(pWorld, "Location")) {
			for (Element bSection : children(bLocation, "Section")) {
				int bShared = 0;
				for (Element bAntenna : children(bSection, "Antenna")) {
					if (mAsked.contains(attr(bAntenna, "BSSID").toLowerCase(Locale.ROOT))) bShared++;
				}
				if (bShared > mBest) {
					mBest = bShared;
					mBestSection = bSection;
				}
			}
		}
		if (mBestSection != null) {
			pXml.leaf("LocationId", attr((Element) mBestSection.getParentNode(), "Id")).leaf("SectionId", attr(mBestSection, "Id"));
		}
	}

	/**
	 * The shortest route over the section's links (Dijkstra over the euclidean lengths of the
	 * points' Left/Top), from source to destination, and its length in centimetres (CmPerPixel).
	 * Same point, unknown points or no route: an empty Path and PathSize 0.
	 */
	private static void path(Xml pXml, Element pSection, String pSource, String pDestination) {
		Map<Integer, Element> mPoints = new HashMap<Integer, Element>();
		for (Element bPoint : children(pSection, "Point")) mPoints.put(number(attr(bPoint, "Id")), bPoint);
		for (Element bBeacon : children(pSection, "Beacon")) mPoints.put(number(attr(bBeacon, "Id")), bBeacon);
		Integer mSource = number(pSource);
		Integer mDestination = number(pDestination);
		Map<Integer, List<Integer>> mLinks = new HashMap<Integer, List<Integer>>();
		for (Element bLink : children(pSection, "Link")) {
			Integer bFrom = number(attr(bLink, "From"));
			Integer bTo = number(attr(bLink, "To"));
			if (mPoints.containsKey(bFrom) && mPoints.containsKey(bTo)) {
				mLinks.computeIfAbsent(bFrom, k -> new ArrayList<Integer>()).add(bTo);
				mLinks.computeIfAbsent(bTo, k -> new ArrayList<Integer>()).add(bFrom);
			}
		}
		List<Integer> mRoute = new ArrayList<Integer>();
		double mLength = 0;
		if (mPoints.containsKey(mSource) && mPoints.containsKey(mDestination) && !mSource.equals(mDestination)) {
			Map<Integer, Double> mDistance = new HashMap<Integer, Double>();
			Map<Integer, Integer> mPrevious = new HashMap<Integer, Integer>();
			Set<Integer> mDone = new HashSet<Integer>();
			mDistance.put(mSource, 0.0);
			while (true) {
				Integer bNearest = null;
				for (Map.Entry<Integer, Double> bEntry : mDistance.entrySet()) {
					if (!mDone.contains(bEntry.getKey()) && (bNearest == null || bEntry.getValue() < mDistance.get(bNearest))) {
						bNearest = bEntry.getKey();
					}
				}
				if (bNearest == null || bNearest.equals(mDestination)) break;
				mDone.add(bNearest);
				for (Integer bNext : mLinks.getOrDefault(bNearest, new ArrayList<Integer>())) {
					double bDistance = mDistance.get(bNearest) + length(mPoints.get(bNearest), mPoints.get(bNext));
					if (!mDone.contains(bNext) && (!mDistance.containsKey(bNext) || bDistance < mDistance.get(bNext))) {
						mDistance.put(bNext, bDistance);
						mPrevious.put(bNext, bNearest);
					}
				}
			}
			if (mDistance.containsKey(mDestination)) {
				mLength = mDistance.get(mDestination);
				for (Integer bId = mDestination; bId != null; bId = mPrevious.get(bId)) mRoute.add(0, bId);
			}
		}
		pXml.open("Path");
		for (int bI = 1; bI < mRoute.size(); bI++) {
			pXml.open("Segment");
			pathPoint(pXml, "SourcePoint", mPoints.get(mRoute.get(bI - 1)));
			pathPoint(pXml, "DestinationPoint", mPoints.get(mRoute.get(bI)));
			pXml.close("Segment");
		}
		double mCmPerPixel = Double.parseDouble(attr(pSection, "CmPerPixel").isEmpty() ? "1" : attr(pSection, "CmPerPixel"));
		pXml.close("Path").leaf("PathSize", String.valueOf(Math.round(mLength * mCmPerPixel)));
	}

	private static double length(Element pFrom, Element pTo) {
		return Math.hypot(number(attr(pTo, "Left")) - number(attr(pFrom, "Left")), number(attr(pTo, "Top")) - number(attr(pFrom, "Top")));
	}

	private static void pathPoint(Xml pXml, String pName, Element pPoint) {
		pXml.open(pName).leaf("PointLeft", attr(pPoint, "Left")).leaf("PointTop", attr(pPoint, "Top"))
				.leaf("TierId", attr(pPoint, "TierId")).leaf("PointId", attr(pPoint, "Id"))
				.leaf("PointName", attr(pPoint, "Name")).close(pName);
	}

	/**
	 * The one ad of the data, whatever the place; its URL is an absolute url of its image on this
	 * server.
	 */
	private static void advertisement(Xml pXml, Element pAdvertising, Element pLocation, Element pSection, String pHost) {
		pXml.leaf("RerequestTime", attr(pAdvertising, "RerequestTime"));
		Element mAd = child(pAdvertising, "Advertisement");
		if (mAd == null) {
			pXml.open("Advertisement").close("Advertisement").open("Action").leaf("TypeId", "1").close("Action");
			return;
		}
		pXml.open("Advertisement").leaf("URL", "http://" + pHost + "/crux/ads/" + attr(mAd, "Image"))
				.leaf("Span", attr(mAd, "Span")).close("Advertisement");
		Element mAction = child(mAd, "Action");
		String mType = attr(mAction, "TypeId");
		pXml.open("Action").leaf("TypeId", mType);
		if (mType.equals("2")) {
			pXml.leaf("URL", attr(mAction, "URL"));
		} else if (mType.equals("3")) {
			pXml.leaf("X", attr(mAction, "X")).leaf("Y", attr(mAction, "Y")).leaf("TierId", attr(mAction, "TierId"));
		} else if (mType.equals("4")) {
			pXml.open("Pins");
			Element mGroup = find(pSection, "PinGroup", attr(mAction, "PinGroupId"));
			for (Element bPin : children(mGroup, "Pin")) {
				pXml.open("Pin").leaf("LocationId", attr(pLocation, "Id")).leaf("SectionId", attr(pSection, "Id"))
						.leaf("TierId", attr(bPin, "TierId")).leaf("PinId", attr(bPin, "Id")).leaf("PinDes", attr(bPin, "Des"))
						.leaf("PinName", attr(bPin, "Name")).leaf("PinTypeId", attr(bPin, "TypeId"))
						.leaf("PopUpImage", attr(bPin, "PopUpImage")).leaf("PinImage", attr(bPin, "PinImage"))
						.leaf("X", attr(bPin, "X")).leaf("Y", attr(bPin, "Y")).close("Pin");
			}
			pXml.close("Pins");
		}
		pXml.close("Action");
	}

	private static void venues(Xml pXml, Element pAdvertising, Element pSection) {
		pXml.leaf("RerequestTime", attr(pAdvertising, "VenueRerequestTime")).open("VenueAdvertisements");
		for (Element bVenue : children(pSection, "VenueAdvertisement")) {
			pXml.open("VenueAdvertisement").leaf("VenueAdvertisementId", attr(bVenue, "Id"))
					.leaf("VenueAdvertisementDes", attr(bVenue, "Des")).leaf("TierId", attr(bVenue, "TierId"))
					.leaf("X", attr(bVenue, "X")).leaf("Y", attr(bVenue, "Y")).leaf("Span", attr(bVenue, "Span"))
					.leaf("PopUpImage", attr(bVenue, "PopUpImage")).open("Points");
			for (Element bPoint : children(bVenue, "Point")) pXml.leaf("PointId", attr(bPoint, "Id"));
			pXml.close("Points").open("Animation");
			for (Element bFrame : children(bVenue, "Frame")) {
				pXml.open("Frame").leaf("FrameOrder", attr(bFrame, "Order")).leaf("Image", attr(bFrame, "Image"))
						.leaf("Span", attr(bFrame, "Span")).close("Frame");
			}
			pXml.close("Animation").open("Actions");
			for (Element bAction : children(bVenue, "Action")) {
				pXml.open("Action").leaf("VenueAdvertisementActionId", attr(bAction, "Id"))
						.leaf("VenueAdvertisementActionTypeId", attr(bAction, "TypeId")).leaf("URL", attr(bAction, "URL"))
						.close("Action");
			}
			pXml.close("Actions").close("VenueAdvertisement");
		}
		pXml.close("VenueAdvertisements");
	}

	// ---------------------------------------------------------------- the files

	/**
	 * An image that the data names for the asked place, or a map chunk; null when there is none.
	 * pParts is the lower-case path: "", "crux", ...
	 */
	private byte[] file(String[] pParts, Element pData) throws IOException {
		int mLength = pParts.length;
		String mName = pParts[mLength - 1];
		if (mLength == 4 && pParts[2].equals("ads")) {
			Element mAd = child(child(pData, "Advertising"), "Advertisement");
			return image(mName, values(list(mAd), "Image"));
		}
		if (mLength < 5 || !pParts[2].equals("locations")) return null;
		Element mLocation = find(child(pData, "World"), "Location", pParts[3]);
		if (mLength == 5) {
			return image(mName, values(list(mLocation), "BackgroundImagePortrait", "BackgroundImageLandscape"));
		}
		if (mLength < 7 || !pParts[4].equals("sections")) return null;
		Element mSection = find(mLocation, "Section", pParts[5]);
		if (mLength == 7) {
			return image(mName, values(list(mSection), "ImagePortrait", "ImageLandscape",
					"BackgroundImagePortrait", "BackgroundImageLandscape"));
		}
		String mFolder = pParts[6];
		if (mLength == 8 && mFolder.equals("tiers")) return chunk(mSection, mName);
		if (mLength == 9 && mFolder.equals("tiers")) {
			return image(mName, values(list(find(mSection, "Tier", pParts[7])), "ImagePortrait", "ImageLandscape"));
		}
		if (mLength != 8) return null;
		List<Element> mPins = new ArrayList<Element>();
		for (Element bGroup : children(mSection, "PinGroup")) mPins.addAll(children(bGroup, "Pin"));
		List<Element> mVenues = children(mSection, "VenueAdvertisement");
		switch (mFolder) {
		case "pinimages":
			return image(mName, values(mPins, "PinImage"));
		case "popupimages":
			mPins.addAll(mVenues);
			return image(mName, values(mPins, "PopUpImage"));
		case "venueanimations":
			List<Element> mFrames = new ArrayList<Element>();
			for (Element bVenue : mVenues) mFrames.addAll(children(bVenue, "Frame"));
			return image(mName, values(mFrames, "Image"));
		default:
			return null;
		}
	}

	/**
	 * The bytes of images/<name> when pName is one of pNames (without regard to case).
	 */
	private byte[] image(String pName, List<String> pNames) throws IOException {
		for (String bName : pNames) {
			if (!bName.isEmpty() && bName.equalsIgnoreCase(pName)) {
				File mFile = new File(new File(iDataDir, "images"), bName);
				return mFile.isFile() ? Files.readAllBytes(mFile.toPath()) : null;
			}
		}
		return null;
	}

	/**
	 * A map chunk z{zoom}t{tier}r{row}c{col}.crx: a 300 x 300 PNG in the tier's ChunkColor, darker
	 * at each further zoom level; null outside the map at that zoom.
	 */
	private static byte[] chunk(Element pSection, String pName) throws IOException {
		Matcher mMatcher = CHUNK.matcher(pName);
		if (pSection == null || !mMatcher.matches()) return null;
		Element mTier = find(pSection, "Tier", mMatcher.group(2));
		List<Element> mZooms = children(pSection, "ZoomLevel");
		int mZoomIndex = -1;
		for (int bI = 0; bI < mZooms.size(); bI++) {
			if (number(mMatcher.group(1)).equals(number(attr(mZooms.get(bI), "Level")))) mZoomIndex = bI;
		}
		if (mTier == null || mZoomIndex < 0) return null;
		double mRatio = Double.parseDouble(attr(mZooms.get(mZoomIndex), "Ratio"));
		long mRow = Long.parseLong(mMatcher.group(3));
		long mColumn = Long.parseLong(mMatcher.group(4));
		if (mColumn * CHUNK_SIZE >= Math.floor(number(attr(pSection, "MapWidth")) * mRatio)
				|| mRow * CHUNK_SIZE >= Math.floor(number(attr(pSection, "MapHeight")) * mRatio)) {
			return null;
		}
		int mColor = Integer.parseInt(attr(mTier, "ChunkColor").replace("#", ""), 16);
		double mShade = Math.max(0.2, 1.0 - 0.2 * mZoomIndex);
		int mRed = (int) (((mColor >> 16) & 0xFF) * mShade);
		int mGreen = (int) (((mColor >> 8) & 0xFF) * mShade);
		int mBlue = (int) ((mColor & 0xFF) * mShade);
		return png(CHUNK_SIZE, CHUNK_SIZE, (mRed << 16) | (mGreen << 8) | mBlue);
	}

	/**
	 * A solid-colour RGB PNG image.
	 */
	static byte[] png(int pWidth, int pHeight, int pRgb) throws IOException {
		ByteArrayOutputStream mPixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream mDeflater = new DeflaterOutputStream(mPixels)) {
			byte[] mRow = new byte[1 + pWidth * 3];
			for (int bX = 0; bX < pWidth; bX++) {
				mRow[1 + bX * 3] = (byte) (pRgb >> 16);
				mRow[2 + bX * 3] = (byte) (pRgb >> 8);
				mRow[3 + bX * 3] = (byte) pRgb;
			}
			for (int bY = 0; bY < pHeight; bY++) mDeflater.write(mRow);
		}
		ByteArrayOutputStream mHeader = new ByteArrayOutputStream();
		DataOutputStream mHeaderData = new DataOutputStream(mHeader);
		mHeaderData.writeInt(pWidth);
		mHeaderData.writeInt(pHeight);
		mHeaderData.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream mPng = new ByteArrayOutputStream();
		DataOutputStream mOut = new DataOutputStream(mPng);
		mOut.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		pngChunk(mOut, "IHDR", mHeader.toByteArray());
		pngChunk(mOut, "IDAT", mPixels.toByteArray());
		pngChunk(mOut, "IEND", new byte[0]);
		return mPng.toByteArray();
	}

	private static void pngChunk(DataOutputStream pOut, String pType, byte[] pData) throws IOException {
		byte[] mType = pType.getBytes(StandardCharsets.US_ASCII);
		CRC32 mCrc = new CRC32();
		mCrc.update(mType);
		mCrc.update(pData);
		pOut.writeInt(pData.length);
		pOut.write(mType);
		pOut.write(pData);
		pOut.writeInt((int) mCrc.getValue());
	}

	// ---------------------------------------------------------------- data and requests

	private Element readData() throws Exception {
		File mFile = new File(iDataDir, "crux.xml");
		return mFile.isFile() ? parse(Files.readAllBytes(mFile.toPath())) : null;
	}

	private static Element parse(byte[] pXml) throws Exception {
		DocumentBuilderFactory mFactory = DocumentBuilderFactory.newDefaultInstance();
		try {
			mFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
		return mBuilder.parse(new ByteArrayInputStream(pXml)).getDocumentElement();
	}

	/**
	 * Query parameters, names in lower case, values percent-decoded.
	 */
	private static Map<String, String> query(String pRawQuery) {
		Map<String, String> mQuery = new HashMap<String, String>();
		if (pRawQuery == null) return mQuery;
		for (String bPair : pRawQuery.split("&")) {
			int bEquals = bPair.indexOf('=');
			String bName = bEquals < 0 ? bPair : bPair.substring(0, bEquals);
			String bValue = bEquals < 0 ? "" : bPair.substring(bEquals + 1);
			mQuery.put(URLDecoder.decode(bName, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
					URLDecoder.decode(bValue, StandardCharsets.UTF_8));
		}
		return mQuery;
	}

	private static boolean faulty(Element pElement, String pService) {
		for (String bName : attr(pElement, "Fault").split(",")) {
			if (bName.trim().equalsIgnoreCase(pService) || bName.trim().equalsIgnoreCase(pService + ".aspx")) return true;
		}
		return false;
	}

	private static List<Element> children(Element pParent, String pName) {
		List<Element> mChildren = new ArrayList<Element>();
		if (pParent == null) return mChildren;
		for (Node bNode = pParent.getFirstChild(); bNode != null; bNode = bNode.getNextSibling()) {
			if (bNode instanceof Element && bNode.getNodeName().equals(pName)) mChildren.add((Element) bNode);
		}
		return mChildren;
	}

	private static Element child(Element pParent, String pName) {
		List<Element> mChildren = children(pParent, pName);
		return mChildren.isEmpty() ? null : mChildren.get(0);
	}

	/**
	 * The child pName whose Id is the number pId; null when none or pId is no number.
	 */
	private static Element find(Element pParent, String pName, String pId) {
		Integer mId = number(pId);
		if (mId == null) return null;
		for (Element bChild : children(pParent, pName)) {
			if (mId.equals(number(attr(bChild, "Id")))) return bChild;
		}
		return null;
	}

	private static List<Element> list(Element pElement) {
		List<Element> mList = new ArrayList<Element>();
		if (pElement != null) mList.add(pElement);
		return mList;
	}

	private static List<String> values(List<Element> pElements, String... pAttributes) {
		List<String> mValues = new ArrayList<String>();
		for (Element bElement : pElements) {
			for (String bAttribute : pAttributes) mValues.add(attr(bElement, bAttribute));
		}
		return mValues;
	}

	private static String attr(Element pElement, String pName) {
		return pElement == null ? "" : pElement.getAttribute(pName);
	}

	private static Integer number(String pText) {
		try {
			return Integer.valueOf(pText.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes XML with no whitespace between elements.
	 */
	private static final class Xml {
		private final StringBuilder iText = new StringBuilder();

		Xml open(String pName) {
			iText.append('<').append(pName).append('>');
			return this;
		}

		/**
		 * Opens pName with the attributes given as name, value, name, value, ...
		 */
		Xml start(String pName, String... pAttributes) {
			iText.append('<').append(pName);
			for (int bI = 0; bI + 1 < pAttributes.length; bI += 2) {
				iText.append(' ').append(pAttributes[bI]).append("=\"").append(escape(pAttributes[bI + 1])).append('"');
			}
			iText.append('>');
			return this;
		}

		Xml close(String pName) {
			iText.append("</").append(pName).append('>');
			return this;
		}

		Xml leaf(String pName, String pValue) {
			iText.append('<').append(pName).append('>').append(escape(pValue)).append("</").append(pName).append('>');
			return this;
		}

		private static String escape(String pText) {
			return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		@Override
		public String toString() {
			return iText.toString();
		}
	}
}
