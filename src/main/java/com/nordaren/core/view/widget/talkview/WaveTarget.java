/*
 * Defines the two inputs a talk waveform view takes: a colour and a stream of float samples.
 */
package com.nordaren.core.view.widget.talkview;

public interface WaveTarget {

  public void setWaveColor(int color);

  public void pushSample(float sample);
}
