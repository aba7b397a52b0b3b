/*
 * Passes JPEG frames to a RenderSurface, either as in-memory bytes or as a file path, depending on
 * the packet's streamCategory. accept forwards the data for the surface to show, while snapshot
 * decodes a Bitmap with BitmapFactory, draws it and returns it. The lifecycle methods do nothing
 * and report success. uninit only drops the surface, so accept and snapshot must be called before
 * it.
 */
package com.nordaren.core.view.decoderView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmSysDataDef.XmPlayStreamInfo;

public class JpegFrameDecoder implements SnapshotDecoder {
    private RenderSurface renderTarget;

    public JpegFrameDecoder(RenderSurface renderTarget) {
        this.renderTarget = renderTarget;
    }


    @Override
    public boolean uninit() {
        this.renderTarget = null;
        return true;
    }

    @Override
    public boolean accept(XmPlayStreamInfo byteBuffer) {
        com.nordaren.utils.LogUtil.Logger2.log("JpgDecode", "--JpgDecode------" + byteBuffer.streamCategory);
        // Category 4 carries the image bytes in buff; every other category is read from the file
        // named by jpgFilename.
        if(byteBuffer.streamCategory == 4) {
            this.renderTarget.feed(byteBuffer.buff);
        }else{
            this.renderTarget.setPath(byteBuffer.jpgFilename);
        }
        return true;
    }

    @Override
    public Bitmap snapshot(XmPlayStreamInfo byteBuffer) {
        Bitmap theImage = null;
        try{
        if(byteBuffer.streamCategory == 4) {
            theImage = BitmapFactory.decodeByteArray(byteBuffer.buff, 0, byteBuffer.buff.length, new BitmapFactory.Options());
        }else{
            theImage = BitmapFactory.decodeFile(byteBuffer.jpgFilename, new BitmapFactory.Options());
        }
        } catch (Exception e) {}
        // A decode that fails or throws leaves theImage null, and that null is then drawn and
        // returned to the caller.
        this.renderTarget.drawBitmap(theImage);
        return theImage;
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public boolean pause(boolean pause) {
        return true;
    }

}
