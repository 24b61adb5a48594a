#!/bin/bash
# Backend stand-in (the real backend is a server that cannot be had): builds and starts it.
# Usage: run.sh <outdir> [name=value ...]   (as root: it binds 127.0.0.1:443, :2096 and :80)
# Compiles stubs/backend/java into <outdir>/classes, makes the certificate, trust store and hosts file
# when missing, starts the server in the background with seed.json (log: <outdir>/standin.log, pid:
# <outdir>/standin.pid) and returns once the ports answer. name=value settings go to the server
# (see StandInServer.java), e.g. tokenSeconds=5 minimumVersion=60. Stop it with: kill $(cat <outdir>/standin.pid)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:?usage: $0 <outdir> [name=value ...]}
shift
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)
GSON=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}
[ -f "$GSON" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.8.9
if [ -f "$OUT/standin.pid" ] && kill -0 "$(cat "$OUT/standin.pid")" 2>/dev/null; then
  kill "$(cat "$OUT/standin.pid")"; sleep 1
fi
rm -rf "$OUT/classes"
javac -nowarn -d "$OUT/classes" -cp "$GSON" "$HERE"/java/com/fenvano/standin/*.java
[ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.p12" ] && [ "$OUT/hosts.txt" -nt "$HERE/make-certs-and-hosts.sh" ] || bash "$HERE/make-certs-and-hosts.sh" "$OUT" >/dev/null 2>&1
nohup java -Djava.awt.headless=true --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED -cp "$OUT/classes:$GSON" \
  com.fenvano.standin.StandInServer "$HERE/seed.json" "$OUT" "$@" > "$OUT/standin.log" 2>&1 < /dev/null &
echo $! > "$OUT/standin.pid"
for i in $(seq 1 100); do
  if grep -q '\[standin\] ready' "$OUT/standin.log"; then echo "stand-in running, pid $(cat "$OUT/standin.pid")"; exit 0; fi
  kill -0 "$(cat "$OUT/standin.pid")" 2>/dev/null || break
  sleep 0.2
done
echo "stand-in did not start:" >&2; cat "$OUT/standin.log" >&2; exit 1
