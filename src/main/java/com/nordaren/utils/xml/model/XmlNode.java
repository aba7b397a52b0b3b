package com.nordaren.utils.xml.model;

/**
 * Base of the classes XmlParser fills; it calls onParseStart before setting an element's
 * attributes and onParseEnd after, with the param given to the parse call.
 */
public abstract class XmlNode {

    public abstract void onParseStart(Object param);

    /**
     * This runs after the fields are set and before the node is added to the result.
     */
    public abstract void onParseEnd(Object param);
}
