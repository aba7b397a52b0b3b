/*
 * Turns every occurrence of one XML tag into an instance of a node class. It reads the tag name
 * and the attribute fields from the class's annotations through reflection. The asset overloads
 * open the file and pass it to the stream overload. That overload builds the list in document
 * order and calls each node's start and end hooks around the filling of its attributes.
 */
package com.nordaren.utils.xml;

import android.content.Context;
import android.util.Xml;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.model.XmlNode;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an XML file from the assets into objects: one object of the node class for each element
 * named by its @PwXmlElement, with each @PwXmlAttr field set from the attribute of that name
 * (fields whose attribute is absent stay null).
 */
public class XmlParser {

    public static <T extends XmlNode> List<T> parse(Context context, String assetName, Class<T> nodeClass, Object param)
            throws Exception {
        // The stream is closed here even when parsing throws. The stream overload itself leaves
        // closing to its caller.
        InputStream in = context.getAssets().open(assetName);
        try {
            return parse(in, nodeClass, param);
        } finally {
            in.close();
        }
    }

    public static <T extends XmlNode> List<T> parseList(Context context, String assetName, Class<T> nodeClass, Object param)
            throws Exception {
        return parse(context, assetName, nodeClass, param);
    }

    public static <T extends XmlNode> List<T> parseAsset(Context context, String assetName, Class<T> nodeClass, Object param)
            throws Exception {
        return parse(context, assetName, nodeClass, param);
    }

    public static <T extends XmlNode> List<T> parse(InputStream in, Class<T> nodeClass, Object param) throws Exception {
        String tag = nodeClass.getAnnotation(PwXmlElement.class).xmlTag();
        List<Field> fields = new ArrayList<Field>();
        // getDeclaredFields gives only the class's own fields, so annotated fields of a superclass
        // are not filled.
        for (Field field : nodeClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(PwXmlAttr.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }

        List<T> nodes = new ArrayList<T>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Only start tags count, so nested matching elements each become a node in the order
            // they open. End tags and text are skipped.
            if (event != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
                continue;
            }
            // newInstance needs an accessible no-argument constructor.
            T node = nodeClass.newInstance();
            node.onParseStart(param);
            for (Field field : fields) {
                String name = field.getAnnotation(PwXmlAttr.class).xmlAttr();
                field.set(node, parser.getAttributeValue(null, name));
            }
            node.onParseEnd(param);
            nodes.add(node);
        }
        return nodes;
    }
}
