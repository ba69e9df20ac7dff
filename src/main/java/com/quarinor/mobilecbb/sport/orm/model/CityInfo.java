/*
 * Parses a place-lookup XML response from a stream into a CityInfo holding a name and a woeid,
 * with one pull-parser routine for each response layout. Both routines close the stream in every
 * case and print any parse error. They return whatever city was built so far, or null if the
 * expected element never appeared.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityInfo {
	private static final String TAG = "CityInfo";
	
    private String name;
    private String woeid;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getWoeid() {
        return woeid;
    }
    
    /**
     * Each Result start tag begins a fresh CityInfo, so with several results the last one wins.
     * Neighborhood and woeid tags are read only after a Result has been seen.
     */
    public static CityInfo parse(InputStream is) {
		CityInfo city = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("Result")) {
						city = new CityInfo();
					} else if (city != null) {

						if (nodeName.equalsIgnoreCase("neighborhood")) {
							city.setName(parser.nextText());
						} else if (nodeName.equalsIgnoreCase("woeid")) {
							city.setWoeid(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return city;
	}
    
    //解析新的Url
    public static CityInfo parseForNewUrl(InputStream is){
    	// maxStep tracks nesting depth below woe: other start tags raise it and their end tags
    	// lower it, so name and id are taken only from direct children. For example, in woe >
    	// country > name, that name is at depth 1 and is skipped. nextText consumes the end tag of
    	// a captured child, so no decrement happens for it.
    	CityInfo city = null;
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			int maxStep = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();

				if (eventType == XmlPullParser.START_TAG){//起始节点
					if (nodeName.equalsIgnoreCase("woe")){
						city = new CityInfo();
						maxStep = 0;
					} else if (city != null){
						if (maxStep == 0 && nodeName.equalsIgnoreCase("name")){
							city.setName(parser.nextText());
						} else if(maxStep == 0 && nodeName.equalsIgnoreCase("id")){
							city.setWoeid(parser.nextText());
						} else {
							maxStep++;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG){//结束节点
					if (nodeName.equals("woe")){
						// The closing woe tag ends the loop, so later elements cannot overwrite
						// the result.
						break;
					} else if (city != null){
						maxStep--;
					}
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return city;
	} 
}
