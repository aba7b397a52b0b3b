/*
 * Model for a country element that carries code and value attributes, filled by the XmlParser
 * annotations and read through getters; it is marked deprecated, and its parse start and end hooks
 * do nothing.
 */
package com.pelrelio.myutil.location;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.model.XmlNode;

@PwXmlElement(xmlTag = "country")
@Deprecated
public class CountryEntry extends XmlNode {

    @PwXmlAttr(xmlAttr = "code")
    private String code;

    @PwXmlAttr(xmlAttr = "value")
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void onParseEnd(Object param) {

    }

    @Override
    public void onParseStart(Object param) {

    }
}
