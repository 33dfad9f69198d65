#!/usr/bin/env bash
# Installs what the build needs beside Java and Maven: Debian's aapt, the API-29 framework it
# compiles against, and unzip. Does nothing when they are already there.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update -qq
$SUDO apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip
