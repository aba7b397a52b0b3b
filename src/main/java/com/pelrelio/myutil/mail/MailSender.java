/*
 * Builds one multipart/mixed MIME message in memory and passes its UTF-8 bytes to MailHost.submit,
 * returning that call's result. The headers come first, then a base64 text part, then one base64
 * part for each attachment path that names a readable file, then the closing boundary. The order
 * of appends is the message's wire order. readFile and base64 are the only helpers, and each is
 * used only while the message is being built.
 */
package com.pelrelio.myutil.mail;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mailhost.MailHost;

/**
 * 发送邮件: composes a MIME message (the text plus each attachment that exists) and hands it to
 * the mail host. Blocks, so call it off the main thread.
 */
public class MailSender {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return true when the host accepted the message
     */
    public static boolean send(Context context, String subject, String content, String to, String[] attachmentPaths) {
        // Every part is framed by "--" plus this value. It is the millisecond clock after a fixed
        // prefix, so two calls made in different milliseconds get different boundaries.
        String boundary = "----=_Part_" + System.currentTimeMillis();
        StringBuilder mail = new StringBuilder();
        mail.append("To: ").append(to).append("\r\n");
        // An RFC 2047 encoded-word keeps a non-ASCII subject inside a plain header. NO_WRAP
        // matters here because a line break inside the encoded text would split the header.
        mail.append("Subject: =?UTF-8?B?").append(Base64.encodeToString(subject.getBytes(UTF8), Base64.NO_WRAP)).append("?=\r\n");
        // Locale.US keeps the day and month names in English whatever the device language is, as
        // the mail Date header expects.
        mail.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
        mail.append("MIME-Version: 1.0\r\n");
        // The empty line after this header ends the top-level headers, and the multipart body
        // starts after it.
        mail.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
        mail.append("--").append(boundary).append("\r\n");
        mail.append("Content-Type: text/plain; charset=UTF-8\r\n");
        mail.append("Content-Transfer-Encoding: base64\r\n\r\n");
        mail.append(base64(content.getBytes(UTF8))).append("\r\n");
        if (attachmentPaths != null) {
            for (String path : attachmentPaths) {
                File file = new File(path);
                // Paths that are missing or name a directory are skipped without notice. A file
                // that fails to read is skipped after its stack trace is printed. Either way the
                // message is still sent with the remaining parts.
                if (!file.isFile()) {
                    continue;
                }
                byte[] data;
                try {
                    data = readFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                mail.append("--").append(boundary).append("\r\n");
                mail.append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n");
                mail.append("Content-Transfer-Encoding: base64\r\n");
                mail.append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n");
                mail.append(base64(data)).append("\r\n");
            }
        }
        // The boundary with a trailing "--" closes the multipart body. It must come last.
        mail.append("--").append(boundary).append("--\r\n");
        return MailHost.submit(context, to, mail.toString().getBytes(UTF8));
    }

    private static String base64(byte[] data) {
        // The CRLF flag breaks the base64 output into lines ended by CRLF, so long attachments do
        // not form one huge line.
        return Base64.encodeToString(data, Base64.CRLF);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop. The whole file is held in
            // memory, and the message grows by about 4/3 of its size once encoded.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The finally block closes the stream even when a read throws. The IOException still
            // reaches send, which skips that attachment.
            in.close();
        }
    }
}
