/*
 * Loads one URL's bitmap from the shared network image cache as a channel task. If reading runs
 * out of memory, it retries after a delay, up to five times. The URL serves as the task key.
 */
package jp.lanmezo.android.prcm.worker;

import android.graphics.Bitmap;

import java.io.IOException;

import jp.lanmezo.android.prcm.cache.ImageCache;
import jp.lanmezo.android.prcm.exception.OutOfMemoryException;
import jp.lanmezo.android.prcm.util.Log;

public class ImageCacheReadTask extends ChannelTask<Bitmap>{
    private final String url;
    /**
     * Retries left for this task object, counted down once per out-of-memory failure.
     */
    private int retry = 5;

    public ImageCacheReadTask(String url){
        this.url = url;
    }

    @Override
    public Bitmap doTask() throws IOException, Channel.RetryTaskDelayedSignal{
        Bitmap image = null;
        try {
            image  =  readFromDiskCache();
        } catch (OutOfMemoryException e) {
            Log.printStackTrace(e);
            // With retries spent, the null image falls through to the IOException below.
            if( retry > 0 ){
                retry--;
                throw new Channel.RetryTaskDelayedSignal(1000L);
            }
        }
        if( image == null ){
            throw new IOException("Failed to load image.");
        }
        return image;
    }

    public final Bitmap readFromDiskCache() throws OutOfMemoryException {
        return ImageCache.net.getImage(url);
    }

    public final Bitmap readFromMemoryCache(){
        return  ImageCache.net.getMemoryCachedImage(url);
    }

    @Override
    public String getKey(){
        return this.url;
    }
 }
