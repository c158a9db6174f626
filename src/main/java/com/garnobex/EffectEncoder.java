/*
 * Drives a video encoder through an EncoderFilter. start configures and starts the filter,
 * launches a thread that keeps draining its output, then wraps the filter's input surface in an
 * EGL window surface and makes it current. Callers draw into that surface and call encode with a
 * presentation time for each frame, using nextTimestamp to keep times increasing. release stops
 * the drain thread before freeing the filter, the window surface and the input surface, in that
 * order, and drain errors reach the callback from the drain thread.
 */
package com.garnobex;

import android.view.Surface;

import com.hw.egl.EglEnv;
import com.hw.egl.EglWindowSurface;
import com.hw.filter.EncoderFilter;
import com.hw.filter.EncoderFilterFactory;
import com.interf.EncoderListener;
import com.nativecore.log.NativeLog;

import java.nio.ByteBuffer;

public class EffectEncoder {
	private static final String TAG = "EffectEncode";
    private EglWindowSurface encoder = null;
    private EncoderFilter filter = null;
    private Surface inputSurface = null;
    private EncoderListener callback = null;
    private EncodeThread thread = null;
    private int width = 0;
    private int height = 0;
    private EglEnv eglContext = null;
    /**
     * Spacing added when a timestamp does not advance past the last one issued.
     */
    private static final long FRAME_INTERVAL_NS = 5000000L; // 5ms
	private long lastTimestampNs = -1;
	/**
	 * -1 means setTimestamp was never called, so nextTimestamp falls back to the wall clock.
	 */
	private long timestampNs = -1;
	public EglEnv getEglContext() {
		return eglContext;
	}
	
	public int start(
			EglEnv egl,
			EncoderListener callback, 
			int width, int height, 
			int videoBitRate, int frameRate,int gopSize) 
	{
		// Stays -1 unless the filter is created, so a missing filter yields -1.
		int ret = -1;
		// A null egl makes start create its own context.
		eglContext = egl;
		
		if(eglContext == null) {
			//create  a new gles context
			eglContext = new EglEnv(null, 1);			
			if(eglContext == null)
				return -1;
		}

		this.width = width;
		this.height = height;			
		filter = EncoderFilterFactory.create(0,0);
		if(filter != null) {
			filter.configure(width, height, videoBitRate, frameRate,gopSize);
			filter.setListener(callback);
			filter.prepare();
			ret = filter.start();
			// A negative start result is returned unchanged, and no thread or surface is set up.
			if(ret >= 0){
				
				thread = new EncodeThread(filter, callback);
				thread.start();
				// wait until the drain thread is running
				while(!thread.isStarted()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// The final result comes from makeCurrent on the new window surface, or is -1 if
				// the filter had no input surface.
				ret = setupEncoder(eglContext);
			}
		}
		
		return ret;
	}
	
	public int getEncoderState(){
		// encoder is set only by setupEncoder, so this needs start to have reached that step.
		return encoder.makeCurrent();
	}
	
	public void setTimestamp(long newTimestamp) {
		// Input is milliseconds; for example, 40 becomes 40,000,000 ns.
		timestampNs = newTimestamp * 1000000;
	}
	
	public long nextTimestamp() {
		long ret;
		
		// Once setTimestamp has been called, results never decrease: after returning 40,000,000, a
		// repeated 40 ms gives 45,000,000, another repeat gives 50,000,000, and 60 ms gives
		// 60,000,000. Wall-clock results do not update lastTimestampNs.
		if (timestampNs == -1) {
			ret = System.currentTimeMillis() * 1000000L;
		} else {
			if (timestampNs <= lastTimestampNs) {
				ret = lastTimestampNs + FRAME_INTERVAL_NS;
			} else {
				ret = timestampNs;
			}
			lastTimestampNs = ret;
		}
		
		return ret;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int encode(long timestampNs) {
		// The time must be set before swapBuffers, which submits the drawn frame to the input
		// surface.
		encoder.setPresentationTime(timestampNs);
		encoder.swapBuffers();
		return 0;
	}
	
	public ByteBuffer getOutputBuffer() {
		return filter != null ? filter.getOutputBuffer() : null;
	}
	
	public int process(int timestamp) {
		return filter != null ? filter.process(timestamp) : -1;
	}
	
    public void stopFilter() {
        if(filter != null)
        	filter.stop();
    }
	
	public class EncodeThread extends Thread {
		/**
		 * These flags are written on one thread and read on the other, hence volatile.
		 */
		private volatile boolean started = false;
		private volatile boolean stopRequested = false;
		EncoderFilter filter = null;
		EncoderListener callback = null;
		private volatile boolean done = false;
		
		public EncodeThread(EncoderFilter filter, EncoderListener callback) {
			this.filter = filter;
			this.callback =  callback;
		}
		
		public boolean isStarted(){
			return started;
		}
		
		public void requestStop(){
			stopRequested = true;
		}
		
		public boolean isDone() {
			return done;
		}
		
		@Override
		public void run() {
			started = true;
			while(!stopRequested) {
				// Status 1 ends the loop as done and 3 waits 5 ms; a negative status is reported
				// while draining continues, and any other value loops again at once.
				int status = filter.drain();
				if(status < 0) {//error
			        if (callback != null) {
			        	callback.onError(status);
			        }
				}else if(status == 1) {
					done = true;
					break;					
				}else if(status == 3) {//wait for 5ms
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from release ends the thread even while it is sleeping.
						break;
					}
				}
			}
		}    	
	} 

    private int setupEncoder(EglEnv egl) {
    	int ret = -1;
    	inputSurface = filter.getInputSurface();
    	if(inputSurface != null) {
    		encoder = new EglWindowSurface(egl, inputSurface, false);
	    	if(encoder != null) {
	        	ret = encoder.makeCurrent();
	    	}
    	}

    	return ret;
    }
        
    public int release() {
    	if(thread != null) {
    		try {
				thread.requestStop();
				// The interrupt wakes the 5 ms sleep so join does not have to wait for it.
				thread.interrupt();
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
    	
        // release encoder, filter, and input surface
        if(filter != null) {
        	// The filter is released only after the drain thread has stopped, so drain is no
        	// longer being called on it.
        	filter.release();
            filter = null;
        }

        if (encoder != null) {
        	NativeLog.log(TAG,"mInputSurface hash " + encoder.hashCode());
            encoder.release();
            encoder = null;
        }
        
        if (inputSurface != null) {
        	inputSurface.release();
            inputSurface = null;
        }

        return 0;
    }   
    
    public boolean isFinished() {
    	// With no thread, for example when start failed before creating one, encoding counts as
    	// finished.
    	return thread == null ? true : thread.isDone();
    }
   
}
