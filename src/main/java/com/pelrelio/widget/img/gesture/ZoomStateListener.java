package com.pelrelio.widget.img.gesture;

/**
 * Declares no methods, so implementing it requires no code.
 */
public interface ZoomStateListener {

}
