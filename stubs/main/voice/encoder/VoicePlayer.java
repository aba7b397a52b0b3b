// Stand-in for voice.encoder.VoicePlayer of the vendor's sound-wave Wi-Fi configuration SDK (a jar
// no registry serves). The real player sends an encoded packet as sound on the set carrier
// frequencies; this one makes no sound and only reports the start and the end of each play to
// its listener, on a background thread as the real player does.
package voice.encoder;

public class VoicePlayer {
    private VoicePlayerListener listener;
    private int[] freqs;

    public VoicePlayer() {
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void play(String data) {
        final VoicePlayerListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPlayStart(VoicePlayer.this);
                    l.onPlayEnd(VoicePlayer.this);
                }
            }
        }, "VoicePlayer").start();
    }

    /**
     * Nothing is left playing, since each play ends as soon as it has started.
     */
    public void stop() {
    }
}
