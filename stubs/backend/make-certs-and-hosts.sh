#!/bin/bash
# Backend stand-in (the real backend is a server that cannot be had): certificate and hosts file for it.
# Usage: make-certs-and-hosts.sh <outdir>   (keytool only)
# Writes <outdir>/server.p12 (key + self-signed certificate whose SANs list every host below),
# <outdir>/truststore.p12 (that certificate; password changeit) and <outdir>/hosts.txt (one line
# "127.0.0.1 host ...", the file -Djdk.net.hosts.file reads).
set -e
OUT=${1:?usage: $0 <outdir>}
mkdir -p "$OUT"
HOSTS="api-proxy.example identitytoolkit.proxy.example securetoken.proxy.example storage.proxy.example
googleapis-com.proxy.example hls.proxy.example media.proxy.example oss.proxy.example dh-avatars.oss.proxy.example
sign-dot-player-dev.appspot.example sign-dot-player-pilot.appspot.example sign-dot-player-prod.uc.r.appspot.example
admin-dot-player-dev.appspot.example admin-dot-player-dev.uc.r.appspot.example admin-dot-player-pilot.uc.r.appspot.example admin-dot-player-prod.uc.r.appspot.example
search-dot-player-dev.appspot.example search-dot-player-pilot.uc.r.appspot.example search-dot-player-prod.uc.r.appspot.example
video-dot-player-dev.appspot.example video-dot-player-pilot.uc.r.appspot.example video-dot-player-prod.uc.r.appspot.example
views-likes-dot-player-dev.appspot.example views-likes-dot-player-pilot.uc.r.appspot.example views-likes-dot-player-prod.uc.r.appspot.example
storage.googleapis.com ip-api.com"
HOSTS=$(echo $HOSTS)
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1,dns:localhost
rm -f "$OUT/server.p12" "$OUT/server.crt" "$OUT/truststore.p12"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api-proxy.example" \
  -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt"
keytool -importcert -noprompt -alias standin -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit
echo "127.0.0.1 $HOSTS" > "$OUT/hosts.txt"
