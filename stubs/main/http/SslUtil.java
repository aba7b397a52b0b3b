// Stand-in for http.SslUtil, an SSL client-builder helper from a library that no registry serves.
// Its one caller (CloudAndValueaddActivity) fills a Builder with the socket factory built from the
// app's pinned certificate and only checks that a Builder came back; the Builder keeps the factory.
package http;

import javax.net.ssl.SSLSocketFactory;

public class SslUtil {

    public static class Builder {
        private SSLSocketFactory sslSocketFactory;

        public Builder() {
        }

        public Builder setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }
    }
}
