/*
 * StreamFilter that also reports an integer type through getType.
 */
package com.nordaren.core.view.decoderView;

public interface TypedDecoder extends StreamFilter {

    int getType();

}
