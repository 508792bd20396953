#!/usr/bin/env bash
# Prepares a machine for the build: Debian's aapt and framework resources, and the Maven extension that puts AAR
# classes on the class paths. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
	apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
jar="${HOME}/.m2/repository/de/dalvorio/build/aar-maven-extension/1.0/aar-maven-extension-1.0.jar"
if [ ! -f "$jar" ] || [ -n "$(find build-support/aar-maven-extension -newer "$jar" -type f -print -quit)" ]; then
	mvn -q -B -f build-support/aar-maven-extension/pom.xml install
fi
