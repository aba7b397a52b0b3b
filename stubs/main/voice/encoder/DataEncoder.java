// Stand-in for voice.encoder.DataEncoder of the vendor's sound-wave Wi-Fi configuration SDK (a jar
// no registry serves). The real encoder turns a string into the tone sequence VoicePlayer plays;
// this one turns it into the bytes of the set StringEncoder written as hex digits, one digit per
// tone.
package voice.encoder;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder stringEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeString(String str) {
        byte[] bytes = stringEncoder != null ? stringEncoder.string2Bytes(str) : str.getBytes();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
