#!/usr/bin/env bash
# Puts the AARs' classes on the classpath and compiles the Android resources with Debian's aapt:
# R.java for the app and every library package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/android $T/generated-sources/r $T/aar-unpacked

extract() { # aar, unpack dir, classes dir
  local dir=$2/$(basename "$1" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$3"
  done
  return 0
}

res_args=(); packages=()
for aar in $T/aar/main/*.aar; do
  extract "$aar" $T/aar-unpacked/main $T/classes
  dir=$T/aar-unpacked/main/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    # Two no-op edits aapt v1 needs: no format on android: attrs in styleables, <item type="id">.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || extract "$aar" $T/aar-unpacked/test $T/test-classes
done

cp src/main/AndroidManifest.xml $T/android/AndroidManifest.xml
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --custom-package com.galdaria.thrremote --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/app.ap_
