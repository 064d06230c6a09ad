/*
 * Builds the server endpoint strings and keeps them in static fields shared by the whole process.
 * initUrls fills the fields, and each format method drops its arguments into one stored pattern
 * with String.format, inserting them as given with no URL encoding. Two patterns use a fixed host
 * and three take their base as the first argument. The rest were prefixed with TransitData.baseUrl
 * at the last initUrls call.
 */
package com.taltaro.cityss.network;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;

public class ApiUrls {

	private static String citiesUrl;
	private static String installationsUrl;
	private static String cityDataFormat;
	private static String versionUrl;
	private static String stopVehiclesFormat;
	private static String stopVehiclesFilteredFormat;
	private static String stopVehiclesByIdFormat;
	private static String salesPointsFormat;
	private static String lineSchedulesFormat;
	private static String walkingSchedulesFormat;
	private static String lineVariantsFormat;
	private static String linesNearbyFormat;
	private static String linePositionFormat;
	private static String linePositionBaseFormat;
	private static String vehiclePositionsUrl;
	private static String routeTraceFormat;
	private static String experiencesFormat;
	private static String experienceFormat;

	/**
	 * Unlike the private patterns, these two are read directly by other code and hold no
	 * placeholders.
	 */
	public static String stopVehiclesBaseUrl;
	public static String stopStatusUrl;

	/**
	 * Must run after TransitData.baseUrl is set and before any other method here. Until then every
	 * pattern is null, and String.format throws NullPointerException on a null format. Run it
	 * again after baseUrl changes.
	 */
	public static void initUrls(){
		boolean appLoaded = DebugFlags.mapsOff && TransitData.cityId != null;

		buildUrls(appLoaded);
	}

	// The city-specific URLs are always built on TransitData.baseUrl, whatever appLoaded says
	private static void buildUrls(boolean appLoaded){
		// These two ignore baseUrl: formatCities("40.4", "-3.7") ends in
		// ciudades?lat=40.4&lon=-3.7.
		citiesUrl = "http://api.transit-backend.example:8080/App_Cityss-Project-context-root/jersey/" + "ciudades?lat=%1$s&lon=%2$s";
		installationsUrl = "http://api.transit-backend.example:8080/App_Cityss-Project-context-root/jersey/" + "instalaciones?c=%1$s&lat=%2$s&lon=%3$s&s=%4$s&os=and";

		String baseUrl = TransitData.baseUrl;
		// A null baseUrl becomes empty, which gives relative paths such as citydata/version rather
		// than ones starting with the text null.
		if (baseUrl == null) {
			baseUrl = "";
		}
		cityDataFormat = "%1$s/citydata";
		// baseUrl is joined with no separator, so it must end in a slash: b/ gives
		// b/citydata/version, but b gives bcitydata/version.
		versionUrl = baseUrl + "citydata/version";
		stopVehiclesFormat = baseUrl + "paradas/%1$s/vehiculoscercanos";
		stopVehiclesFilteredFormat = baseUrl + "paradas/%1$s/vehiculoscercanos?concesion=%2$s&variante=%3$s";
		stopVehiclesByIdFormat = baseUrl + "paradas/vehiculoscercanos/%1$s?lat=%2$s&lon=%3$s&lang=%4$s";
		stopVehiclesBaseUrl = baseUrl + "paradas/vehiculoscercanos";
		salesPointsFormat = baseUrl + "puntosventa?lat=%1$s&lon=%2$s&dist=%3$s";
		lineSchedulesFormat = baseUrl + "lineas/%1$s/horarios?lang=%2$s";
		walkingSchedulesFormat = baseUrl + "rutaspie/horarios?lang=%1$s";
		lineVariantsFormat = baseUrl + "lineas/%1$s?opcion=solovariantes";
		linesNearbyFormat = baseUrl + "lineas?lat=%1$s&lon=%2$s&dist=%3$s";
		linePositionFormat = baseUrl + "lineas/detalleposicion/%1$s?lat=%2$s&lon=%3$s";
		linePositionBaseFormat = baseUrl + "lineas/detalleposicion/%1$s";
		vehiclePositionsUrl = baseUrl + "posicionvehiculos";
		// Like cityDataFormat and experiencesFormat, this takes the base as its first argument:
		// ("c", "12", "3") gives c/lineas/12/variantes/3/trazado.
		routeTraceFormat = "%1$s/lineas/%2$s/variantes/%3$s/trazado";
		experiencesFormat = "%1$s/experiencias";
		experienceFormat = baseUrl + "experiencias?id=%1$s";
		stopStatusUrl = baseUrl + "estadoparadas";
	}

	public static String formatCities(String lat, String lon){
		return String.format(citiesUrl,lat,lon);
	}

	public static String formatStopVehicles(String stopId){
		return String.format(stopVehiclesFormat,stopId);
	}

	public static String formatStopVehiclesFiltered(String stopId, String concesion, String variante){
		// A null filter is sent as the text NULL: ("7", null, "2") ends in
		// vehiculoscercanos?concesion=NULL&variante=2.
		if(concesion == null) concesion = "NULL";
		if(variante == null) variante = "NULL";
		return String.format(stopVehiclesFilteredFormat,stopId,concesion,variante);
	}

	public static String formatRouteTrace(String city, String lineId, String variantId){
		return String.format(routeTraceFormat,city,lineId,variantId);
	}

	public static String formatSalesPoints(String lat,String lon,String dist){
		return String.format(salesPointsFormat,lat,lon,dist);
	}

	public static String getVehiclePositionsUrl(){
		return vehiclePositionsUrl;
	}

	public static String getVersionUrl(){
		return versionUrl;
	}

	public static String formatCityDataVersion(String city){
		return String.format(cityDataFormat,city);
	}

	public static String formatStopVehiclesById(String idParada, String lat,String lon,String locale){
		// One missing coordinate drops both, and String.format writes null for each: ("9", "1.5",
		// null, "es") ends in 9?lat=null&lon=null&lang=es.
		if(lat == null || lon == null){
			return String.format(stopVehiclesByIdFormat,idParada,null,null,locale);
		} else {
			return String.format(stopVehiclesByIdFormat,idParada,lat,lon,locale);
		}
	}

	public static String formatLinePosition(String lineId,String lat,String lon){
		// Here a missing coordinate removes the query instead: ("5", null, "2.1") gives a path
		// ending in detalleposicion/5.
		if(lat == null || lon == null){
			return String.format(linePositionBaseFormat,lineId);
		} else {
			return String.format(linePositionFormat,lineId,lat,lon);
		}
	}

	public static String formatLineVariants(String lineId){
		return String.format(lineVariantsFormat,lineId);
	}

	public static String formatLinesNearby(String lat,String lon,String dist){
		return String.format(linesNearbyFormat, lat, lon, dist);
	}

	public static String formatInstallations(String c,String lat,String lon,String s){
		return String.format(installationsUrl,c,lat,lon,s);
	}

	public static String formatWalkingSchedules(String lang){
		return String.format(walkingSchedulesFormat,lang);
	}

	public static String formatLineSchedules(String lineId, String lang){
		return String.format(lineSchedulesFormat,lineId,lang);
	}

	public static String formatExperience(String id){
		return String.format(experienceFormat,id);
	}

	public static String formatExperiences(String baseUrl){
		return String.format(experiencesFormat,baseUrl);
	}


}
