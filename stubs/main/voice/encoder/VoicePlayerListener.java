// Stand-in for voice.encoder.VoicePlayerListener of the vendor's sound-wave Wi-Fi configuration
// SDK (a jar no registry serves): told when a VoicePlayer starts and ends playing a packet.
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
