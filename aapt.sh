#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, then runs Debian's aapt over the app's resources and each
# AAR's: writes R.java for the app and for every library package (constant ids) and the resources
# APK that Robolectric loads. The AndroidX AARs (Firebase's) redefine the support library's
# attributes, so only their packages get an R, from the support library's resources.
# Usage: aapt.sh <build directory> <framework-res.apk>
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$build/aar"
for file in "$build"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    test -d "$build/aar/$name" || unzip -q -o "$file" -d "$build/aar/$name"
done
args=(-S "$root/src/main/res")
packages=()
for aar in "$build"/aar/*/; do
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && [[ $(basename "$aar") != androidx.* ]]; then
        args+=(-S "$aar/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    "${args[@]}" -A "$root/src/main/assets" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$build/generated-sources/r" -F "$build/resources.ap_"
