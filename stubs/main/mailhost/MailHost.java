package mailhost;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the mail server the feedback mail goes to (no mail host can be reached here).
 * It accepts every message and keeps it as an .eml file in the app's files folder,
 * mail-outbox/, where a test or a person can read it.
 */
public class MailHost {

    /**
     * @param to      the recipient
     * @param message the whole RFC 822 message
     * @return true when the message was stored
     */
    public static synchronized boolean submit(Context context, String to, byte[] message) {
        if (to == null || to.isEmpty() || message == null) {
            return false;
        }
        File outbox = new File(context.getFilesDir(), "mail-outbox");
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            return false;
        }
        File mail = new File(outbox, "mail-" + System.currentTimeMillis() + "-" + outbox.list().length + ".eml");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mail);
            out.write(message);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
