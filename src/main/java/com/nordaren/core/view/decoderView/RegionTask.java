/*
 * Render task that clears the renderer's frame listener, then moves the native view to regionX,
 * regionY.
 */
package com.nordaren.core.view.decoderView;

class RegionTask implements VideoRenderer.RenderTask {
    int regionX;
    int regionY;
    XmGlView glView;

    @Override
    public void execute() {
        glView.renderer.setFrameListener(null);
        glView.xmGotoGlRegion(regionX, regionY);
    }
}
