/*
 * Holds a place name and a woeid, and builds one from an XML stream in either of two layouts using
 * a pull parser. Both parsers close the stream in a finally block. They print and swallow any
 * exception, then return the CityInfo built so far, or null if the expected start element never
 * appeared.
 */
package com.quarinor.mobilecbb.sport.model;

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
     * Each Result start tag creates a new CityInfo, so the last Result wins. After that, any later
     * neighborhood or woeid element, at any depth, sets the field through nextText.
     */
    public static CityInfo parse(InputStream is) {

        CityInfo city = null;

        XmlPullParser pullParser = Xml.newPullParser();

        try {
            pullParser.setInput(is, "UTF-8");

            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName returns null for non-tag events, but it is only dereferenced under
                // START_TAG.
                String tagName = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Result is matched case-sensitively, while the child names are matched
                        // case-insensitively.
                        if (tagName.equals("Result")) {
                            city = new CityInfo();
                        } else if (city != null) {
                            if (tagName.equalsIgnoreCase("neighborhood")) {
                                city.setName(pullParser.nextText());
                            } else if (tagName.equalsIgnoreCase("woeid")) {
                                city.setWoeid(pullParser.nextText());
                            }
                        }
                        break;
                }
                // After nextText the parser sits on that element's end tag, so next() moves past
                // it.
                eventType = pullParser.next();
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

    /**
     * Example: for a woe element holding a place element with name A inside it, then name B and id
     * 7, place raises nodeDeep to 1 and the inner name raises it to 2. Their end tags bring it
     * back to 0, so the result is name B and woeid 7.
     */
    public static CityInfo parseForNewUrl(InputStream is) {

        CityInfo city = null;
        int nodeDeep = -1;

        XmlPullParser pullParser = Xml.newPullParser();

        try {
            pullParser.setInput(is, "UTF-8");

            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tagName = pullParser.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    // only direct children of <woe> (nodeDeep == 0) are read
                    if (tagName.equalsIgnoreCase("woe")) {
                        city = new CityInfo();
                        nodeDeep = 0;
                    } else if (city != null) {
                        if (nodeDeep == 0 && tagName.equalsIgnoreCase("name")) {
                            // nextText consumes this element's end tag and the loop's next() skips
                            // past it, so elements read here cause no decrement and nodeDeep stays
                            // 0.
                            city.setName(pullParser.nextText());
                        } else if (nodeDeep == 0 && tagName.equalsIgnoreCase("id")) {
                            city.setWoeid(pullParser.nextText());
                        } else {
                            nodeDeep++;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagName.equals("woe")) {
                        // Parsing stops at the first closing woe, so later woe elements are
                        // ignored. The match here is case-sensitive, unlike the start-tag check.
                        break;
                    }
                    // End tags seen before any woe start leave nodeDeep at -1 because city is
                    // still null.
                    if (city != null) {
                        nodeDeep--;
                    }
                }
                eventType = pullParser.next();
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
