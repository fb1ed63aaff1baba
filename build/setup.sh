#!/bin/sh
# Installs the two Debian packages the build needs (aapt1 from Android 10 + API 29 framework-res.apk).
set -e
if ! command -v aapt >/dev/null || ! command -v gcc >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res gcc
fi
