// Stand-in for voice.StringEncoder of the vendor's sound-wave Wi-Fi configuration SDK (a jar no
// registry serves): the charset hook DataEncoder encodes strings through.
package voice;

public interface StringEncoder {
    byte[] string2Bytes(String str);

    String bytes2String(byte[] str, int offset, int len);
}
