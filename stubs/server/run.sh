#!/usr/bin/env bash
# Starts the stand-in for the survey and sign-in servers in the foreground: run.sh <port> <datadir>
# Builds it first when the jar is missing or older than its sources.
set -euo pipefail
if [ $# -ne 2 ]; then echo "usage: $0 <port> <datadir>" >&2; exit 2; fi
here="$(cd "$(dirname "$0")" && pwd)"
jar="$here/target/survey-server-stand-in.jar"
if [ ! -f "$jar" ] || [ -n "$(find "$here/src" "$here/pom.xml" -newer "$jar" -print -quit)" ]; then
	mvn -q -f "$here/pom.xml" package >&2
fi
exec java -jar "$jar" "$1" "$2"
