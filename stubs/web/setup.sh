#!/usr/bin/env bash
# Prepares, at build time, what the web-service stand-in (stubs/test/com/pelrelio/webstub) and the
# test JVM need, in <dir> (default target/webstub):
#   hosts       the test JVM's name table (-Djdk.net.hosts.file): stubs/web/hosts, plus this
#               machine's own name (so that InetAddress.getLocalHost still works);
#   server.p12  the stand-in's key and certificate, for 127.0.0.1 and the names in stubs/web/hosts;
#   trust.p12   that certificate only: the tests' trust store (-Djavax.net.ssl.trustStore).
# Both stores are PKCS12 with password "webstub"; they are kept when they are there already.
# Usage: stubs/web/setup.sh [dir]
set -eu
cd "$(dirname "$0")/../.."
dir=${1:-target/webstub}
mkdir -p "$dir"
{ cat stubs/web/hosts; echo "127.0.0.1 $(hostname)"; } > "$dir/hosts"
[ -s "$dir/server.p12" ] && [ -s "$dir/trust.p12" ] && exit 0
kt=keytool; [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && kt="$JAVA_HOME/bin/keytool"
san="ip:127.0.0.1,dns:localhost"
for n in $(grep -v '^#' stubs/web/hosts | awk '{for (i = 2; i <= NF; i++) print $i}' | grep -vx localhost | sort -u); do
  san="$san,dns:$n"
done
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.crt"
"$kt" -genkeypair -alias webstub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=webstub" \
  -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass webstub -keypass webstub
"$kt" -exportcert -alias webstub -keystore "$dir/server.p12" -storepass webstub -rfc -file "$dir/server.crt"
"$kt" -importcert -noprompt -alias webstub -file "$dir/server.crt" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass webstub
