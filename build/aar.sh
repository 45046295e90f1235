#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in <target>/aars: classes.jar of the main ones into
# target/classes, of the test ones into target/aar-test-classes (on surefire's class path); then compiles src/main/res with every
# AAR's res through aapt into R classes (app and library packages) and the resource package that
# Robolectric reads (named in com/android/tools/test_config.properties).
set -euo pipefail
target=$1 framework=$2 base=$3
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" "$target/aar"
res=() packages=()
for scope in compile runtime provided test; do
  [ -d "$target/aars/$scope" ] || continue
  out=$target/classes; [ "$scope" = test ] && out=$target/aar-test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --custom-package com.iptv.androidwatch --extra-packages "$extra" \
  -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.iptv.androidwatch
PROPS
