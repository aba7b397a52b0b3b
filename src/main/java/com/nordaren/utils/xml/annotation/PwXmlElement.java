package com.nordaren.utils.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The tag whose every occurrence XmlParser turns into one object of the annotated class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PwXmlElement {
    /**
     * This is compared case-sensitively with each element's name, at any depth.
     */
    String xmlTag();
}
