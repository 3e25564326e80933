/*
 * Answers lookups on a province, city and county XML hierarchy in which each element carries id
 * and name attributes, read with a pull parser. Each method takes its own InputStream, parses it
 * from the start as UTF-8, and consumes it, so a stream serves one call only. Start tags create or
 * match objects and record the current province or city, while end tags attach finished counties
 * and cities to their parents. All methods except getAllCity stop reading once their answer is
 * complete. Parse and I/O errors are only logged, and the method returns whatever it had built up
 * to that point.
 */
package com.evrorix.unit;

import android.util.Xml;

import com.evrorix.bean.City;
import com.evrorix.bean.County;
import com.evrorix.bean.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml文档获取省市县信息
 * 
 *
 */
public class PullCitys {
	
	/**
	 * 根据市ID获取区县信息
	 * @param is  文件输入流
	 * @param cityID  市ID
	 * @return  信息
	 */
	public static City getAllCounty(InputStream is,int cityID){
		// Returns the city whose id equals cityID, or else the city that contains a county with
		// that id, with its counties attached; returns null if neither is found. Example: cityID
		// 101, where city 100 holds county 101, yields city 100 with all of its counties.
		City city = null;
		City tempCity = null;
		List<County> countys = new ArrayList<County>();
		County county = null;
		boolean isCity = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Read for every start tag; it serves as the city id or the county id
					// depending on which tag is being handled.
					int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
					if("city".equals(nodeName)){
						// The next city's start tag closes the matched city, so its county list is
						// complete and the method returns at once.
						if(isCity){//已经找到市表
							city.setCountys(countys);
							return city;
						}
						String cityName = parser.getAttributeValue(null,"name");
						tempCity = new City();
						tempCity.setId(id);
						tempCity.setName(cityName);
						// A new list for each city, so after a match the list holds only that
						// city's counties until the next city tag arrives.
						countys = new ArrayList<County>();
						if(cityID==id){
							city = tempCity;
							isCity = true;
						}
					}
					if(tempCity!=null&&"county".equals(nodeName)){
						String countyName = parser.getAttributeValue(null,"name");
						county = new County();
						county.setId(id);
						county.setName(countyName);
						if((cityID==id)&&city==null){//找到市的区县特殊处理
							city = tempCity;
							isCity = true;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A pending county is appended on the next end tag and then cleared, so later
					// end tags such as the city's do not add it twice.
					if(tempCity!=null){
						if(county!=null){
							countys.add(county);
						}
						county = null;
					}
					break;

				}
				eventType = parser.next();
			}
			// Without this step, a match in the final city would be returned with no county list
			// attached.
			if(isCity){//找到的市是文档中最后一个市
				city.setCountys(countys);
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}
	
	/**
	 * 根据区县ID获取地址
	 * @param is 输入流
	 * @param countyId 区县Id
	 * @return 地址
	 */
	public static String getAddress(InputStream is,int countyId) {
		// Builds "province.city" when a city id matches, or "province.city.county" when a county
		// id matches, and returns an empty string when nothing matches. Example: province A, city
		// B and county C with id 5, with countyId 5, gives "A.B.C".
		String provName = "";
		String cityName = "";
		StringBuffer address = new StringBuffer();
		boolean isOK = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					int id;
					if("province".equals(nodeName)){
						provName = parser.getAttributeValue(null,"name");
					}
					// City ids and county ids are compared against the same countyId, and a city
					// tag is seen before its counties, so a city whose id matches is found first.
					if(!StringUnit.isEmpty(provName)&&"city".equals(nodeName)){
						cityName = parser.getAttributeValue(null,"name");
						id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						if (countyId==id) {//找到市表，但是下级区或县未知
							address.append(provName).append(".").append(cityName);
							isOK = true;
						}
					}
					if(!StringUnit.isEmpty(cityName)&&"county".equals(nodeName)){
						id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String countyName = parser.getAttributeValue(null,"name");
						if (countyId==id) {//找到区县，无下级
							address.append(provName).append(".").append(cityName).append(".").append(countyName);
							isOK = true;
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// Checked after every event, so the scan ends right after the first match and
				// nothing more is appended.
				if(isOK){
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address.toString();
	}
	
	 /**
     * 根据省和市得到cityid
     * @param is 输入流
     * @param provName 省名称
     * @param cityName 市名称
     * @return 市信息
     */
    public static City getCityId(InputStream is,String provName,String cityName){
    	// Returns a City holding the id and name of the first city named cityName that comes after
    	// the province named provName, or null if there is none. Both names must be non-null:
    	// equals is called on them for province and city tags, and the resulting
    	// NullPointerException is not caught here.
    	City city = null;
    	Province province = null;
    	boolean isOK = false;
    	try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					int id;
					if("province".equals(nodeName)){
						id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String pName = parser.getAttributeValue(null,"name");
						if(provName.equals(pName)){
							
							province = new Province();
							province.setId(id);
							province.setName(pName);
						}
					}
					if(province!=null&&"city".equals(nodeName)){
						id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String cName = parser.getAttributeValue(null,"name");
						if(cityName.equals(cName)){
							city = new City();
							city.setId(id);
							city.setName(cName);
							
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					// The scan stops at the first city end tag after a match and leaves the rest
					// of the document unread.
					if(province!=null&&city!=null&&"city".equals(nodeName)){
						isOK = true;
					}
					break;
				}
				if(isOK){
					break;
				}
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return city;
    }
	
	/**
	 * 根据输入流，获取所有市记录
	 * @param is 输入流
	 * @return ArrayList集合
	 */
	public static ArrayList<Province> getAllCity(InputStream is){
		// Builds the whole hierarchy in document order. Each county, city and province is added to
		// its parent list when its end tag is read, so a list is complete only after the matching
		// end tag has been passed.
		Province province = null;
		ArrayList<Province> provinces = new ArrayList<Province>();
		List<City> citys = null;
		City city = null;
		List<County> countys = null;
		County county = null;
		boolean isOK = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("province".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						// Fresh lists at each province start, and at each city start below, keep
						// children from being added to the next sibling.
						citys = new ArrayList<City>();
						province = new Province();
						province.setId(id);
						province.setName(name);
					}
					if(province!=null&&"city".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						countys = new ArrayList<County>();
						city = new City();
						city.setId(id);
						city.setName(name);
					}
					if(city!=null&&"county".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						county = new County();
						county.setId(id);
						county.setName(name);
					}
					break;
				case XmlPullParser.END_TAG:
					if(province!=null){
						// End tags are routed by name: a county joins the current city's list, a
						// city takes its list and joins the province, and a province joins the
						// result.
						if("county".equals(nodeName)){
							countys.add(county);
							county = null;
						}else if("city".equals(nodeName)){
							city.setCountys(countys);
							citys.add(city);
							city = null;
						}else if("province".equals(nodeName)){
							province.setCitys(citys);
							provinces.add(province);
							province = null;
						}
					}
					break;
				}
				if(isOK){
					break;
				}
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return provinces;
	}
	
	 /**
     * 根据区ID得到区县名称，返回provName,cityName,countyName
     * @param is 输入流
     * @param countyID 区县ID
     * @return 省、市、区县名称
     */
    public static ArrayList<String> getCountyName(InputStream is,String countyID){
    	// Returns a list of province name, city name and county name for the county whose id
    	// attribute equals countyID as text, or an empty list when none matches. The comparison is
    	// textual, so "05" does not match "5". A null countyID throws NullPointerException at the
    	// first county tag.
    	String provName = "";
    	String cityName = "";
    	ArrayList<String> name = new ArrayList<String>(); 
    	boolean isOK = false;
    	try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("province".equals(nodeName)){
						// Holds the names of the latest enclosing province and city, which are
						// paired with any county that matches.
						provName = parser.getAttributeValue(null,"name");
					}
					if("city".equals(nodeName)){
						cityName = parser.getAttributeValue(null,"name");
					}
					if("county".equals(nodeName)){
						String id= parser.getAttributeValue(null,"id");
						if(countyID.equals(id)){
							name.add(provName);
							name.add(cityName);
							name.add(parser.getAttributeValue(null,"name"));
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					// The first end tag after a match, normally the county's own, ends the scan,
					// so the list keeps exactly three names.
					if(name!=null&&name.size()>0){
						isOK = true;
					}
						
					break;
				}
				if(isOK){
					break;
				}
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return name;
    	
    }
    
	/**
	 * 根据省名称和市名称，获取市及其区县信息
	 * @param is 输入流
	 * @param provName 省名称
	 * @param cityName 市名称
	 * @return 市信息
	 */
	public static City getAllCounty(InputStream is,String provName,String cityName){
		// Returns the city named cityName inside the province named provName, with its counties
		// and the province id and name set on it, or null when either name is not found.
		Province province = null;
		City city = null;
		List<City> citys = null;
		List<County> countys = null;
		County county = null;
		boolean isOK = false;
		boolean isCity = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != parser.END_DOCUMENT){
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("province".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						if(provName.equals(name)){
							
							citys = new ArrayList<City>();
							province = new Province();
							province.setId(id);
							province.setName(name);
						}
					}
					if(province!=null&&"city".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						if(cityName.equals(name)){
							countys = new ArrayList<County>();
							city = new City();
							city.setId(id);
							city.setName(name);
							city.setProvID(province.getId());
							city.setProvName(province.getName());
						}
					}
					if(city!=null&&"county".equals(nodeName)){
						int id = StringUnit.toInt(parser.getAttributeValue(null,"id"));
						String name = parser.getAttributeValue(null,"name");
						county = new County();
						county.setId(id);
						county.setName(name);
						
					}
					break;
				case XmlPullParser.END_TAG:
					if(province!=null){
						// isCity freezes the county list once the matched city closes, so counties
						// of later cities in the same province are ignored.
						if("county".equals(nodeName)&&city!=null&&!isCity){
							countys.add(county);
							county = null;
						}
						if("city".equals(nodeName)&&city!=null&&!isCity){
							city.setCountys(countys);
							citys.add(city);
							isCity = true;
						}
						// The matched province's end tag stops the scan; its city list holds only
						// the matched city.
						if("province".equals(nodeName)){
							province.setCitys(citys);
							isOK = true;
						}
					}
					break;
				}
				if(isOK){
					break;
				}
				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}
}
