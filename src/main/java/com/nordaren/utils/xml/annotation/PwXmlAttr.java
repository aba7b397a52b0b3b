package com.nordaren.utils.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The attribute of the element whose value XmlParser stores in the annotated String field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PwXmlAttr {
    /**
     * The attribute name is compared exactly, without a namespace.
     */
    String xmlAttr();
}
