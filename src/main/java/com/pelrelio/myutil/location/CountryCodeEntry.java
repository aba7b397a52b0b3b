/*
 * Model for a country element filled by the XmlParser annotations, with its code attribute bound
 * to code; resolveCountryCode reads these entries from serverMap.xml, and both parse hooks do
 * nothing.
 */
package com.pelrelio.myutil.location;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.model.XmlNode;

@PwXmlElement(xmlTag = "country")
public class CountryCodeEntry extends XmlNode {

    @PwXmlAttr(xmlAttr = "code")
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public void onParseEnd(Object param) {

    }

    @Override
    public void onParseStart(Object param) {

    }
}
