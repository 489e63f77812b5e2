/*
 * Parses a small xml document into a SourceInfo with Android's pull parser.
 */
package com.mellevia.sdk.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.mellevia.sdk.moduel.init.SourceInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * xml 解析
 */
public class XmlUtil {

    /**
     * 解析资源信息 xml：读取 sourceId、userId、version 三个元素的文本。
     * Returns null when the stream is not readable xml or a number does not parse; a missing
     * element leaves its field at the default.
     */
    public static SourceInfo parseSourceInfo(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            SourceInfo info = new SourceInfo();
            int event = parser.getEventType();
            // Elements are matched by name at any depth; when one repeats, its last value wins.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("sourceId".equals(name)) {
                        // nextText leaves the parser on the element's end tag, so the next call
                        // moves past it. An element with child elements makes nextText throw, and
                        // the method returns null.
                        String text = parser.nextText().trim();
                        if (!TextUtils.isEmpty(text)) {
                            // Text like "12a" throws NumberFormatException, caught below, so one
                            // bad number discards the whole result.
                            info.sourceId = Integer.parseInt(text);
                        }
                    } else if ("userId".equals(name)) {
                        // Unlike the numbers, an empty userId element stores an empty string
                        // instead of keeping the default.
                        info.userId = parser.nextText().trim();
                    } else if ("version".equals(name)) {
                        String text = parser.nextText().trim();
                        if (!TextUtils.isEmpty(text)) {
                            info.version = Float.parseFloat(text);
                        }
                    }
                }
                event = parser.next();
            }
            return info;
        } catch (Exception e) {
            LogUtil.errorLog("XmlUtil", "parseSourceInfo:" + e.getMessage());
            return null;
        }
    }
}
