#!/bin/sh
# Starts the content server stand-in (stubs/server) on this machine: it serves stubs/data at the address that
# src/main/assets/configuration/config.plist names (server_url, http://127.0.0.1:8089).
# Usage: stubs/start-server.sh [port] [dataDir]   (Ctrl-C stops it)
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-8089}
data=${2:-"$here/data"}
plist_jar=${DD_PLIST_JAR:-"$HOME/.m2/repository/com/googlecode/plist/dd-plist/1.28/dd-plist-1.28.jar"}
if [ ! -f "$plist_jar" ]; then
	echo "dd-plist not found at $plist_jar (set DD_PLIST_JAR, or run mvn dependency:resolve once)" >&2
	exit 1
fi
exec java -cp "$plist_jar" "$here/server/com/zalralor/stubs/server/ContentServer.java" "$port" "$data"
